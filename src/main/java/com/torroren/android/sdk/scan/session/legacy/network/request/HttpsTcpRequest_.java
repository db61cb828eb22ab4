/*
 * Singleton subclass that creates a single instance and runs its afterInject setup before handing
 * it out. It also moves processRequest onto a background executor. getInstance_ builds the
 * instance from the application context on the first call and returns the same instance
 * afterwards.
 */
package com.torroren.android.sdk.scan.session.legacy.network.request;

import android.content.Context;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class HttpsTcpRequest_ extends HttpsTcpRequest {


    private Context context_;
    private Object rootFragment_;

    private static HttpsTcpRequest_ instance_;

    private HttpsTcpRequest_(Context context) {
        context_ = context;
    }

    private HttpsTcpRequest_(Context context, Object rootFragment) {
        context_ = context;
        rootFragment_ = rootFragment;
    }

    public static HttpsTcpRequest_ getInstance_(Context context) {
        if (instance_ == null) {
            // The notifier is set to null while the instance is built and restored afterwards.
            OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(null);
            instance_ = new HttpsTcpRequest_(context.getApplicationContext());
            instance_.init_();
            OnViewChangedNotifier.replaceNotifier(previousNotifier);
        }
        return instance_;
    }

    private void init_() {
        afterInject();
    }

    @Override
    public void processRequest(final Context context, final NetworkAppControlLegacy.RequestMetaData metaData) {
        // Queues the work and returns at once; the task has an empty id, zero delay and an empty
        // serial.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
            @Override
            public void execute() {
                try {
                    HttpsTcpRequest_.super.processRequest(context, metaData);
                } catch (Throwable e) {
                    // Anything thrown goes to the default uncaught-exception handler instead of
                    // being lost on the worker thread.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

}
