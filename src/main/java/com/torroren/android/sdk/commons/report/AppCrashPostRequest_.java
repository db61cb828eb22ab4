/*
 * Singleton subclass that serves AppCrashPostRequest in the AndroidAnnotations singleton scope.
 * getInstance_ creates one instance bound to the application context and runs afterInject on it,
 * so the HTTP client is ready. Later calls return that same instance and ignore their context
 * argument. sendPost is overridden to queue the real work on BackgroundExecutor, so callers return
 * at once.
 */
package com.torroren.android.sdk.commons.report;

import android.content.Context;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.view.OnViewChangedNotifier;

@Deprecated
public final class AppCrashPostRequest_ extends AppCrashPostRequest {

  private static AppCrashPostRequest_ instance_;
  private Context context_;
  private Object rootFragment_;

  private AppCrashPostRequest_(Context context) {
    context_ = context;
  }

  private AppCrashPostRequest_(Context context, Object rootFragment) {
    context_ = context;
    rootFragment_ = rootFragment;
  }

  public static AppCrashPostRequest_ getInstance_(Context context) {
    if (instance_ == null) {
      // The current view-change notifier is cleared while the instance is built and initialised,
      // then put back.
      OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(null);
      instance_ = new AppCrashPostRequest_(context.getApplicationContext());
      instance_.init_();
      OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }
    return instance_;
  }

  private void init_() {
    afterInject();
  }

  @Override
  public void sendPost(final Context context, final String message, final int appEdition,
                       final String incidentEndpoint) {
    // The task has an empty id and serial and no delay. Any Throwable escaping the superclass
    // method goes to the default uncaught exception handler.
    BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
      @Override
      public void execute() {
        try {
          AppCrashPostRequest_.super.sendPost(context, message, appEdition, incidentEndpoint);
        } catch (Throwable throwable) {
          Thread.getDefaultUncaughtExceptionHandler()
                  .uncaughtException(Thread.currentThread(), throwable);
        }
      }
    });
  }
}
