/*
 * Singleton wrapper around UdpRequest. getInstance_ lazily creates one instance on the application
 * context while the view-change notifier is cleared. processRequest is rerouted so that the
 * parent's blocking resend loop runs on BackgroundExecutor instead of the caller's thread.
 */
package com.torroren.android.sdk.scan.session.legacy.network.request;

import android.content.Context;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class UdpRequest_
  extends UdpRequest
{

  private static UdpRequest_ instance_;
  private Context context_;
  private Object rootFragment_;

  private UdpRequest_(Context context) {
    this.context_ = context;
  }

  private UdpRequest_(Context context, Object rootFragment) {
    this.context_ = context;
    this.rootFragment_ = rootFragment;
  }

  /**
   * Unsynchronized lazy creation; later calls ignore their context and return the first instance.
   */
  public static UdpRequest_ getInstance_(Context context) {
    if (instance_ == null) {
      OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(null);
      instance_ = new UdpRequest_(context.getApplicationContext());
      instance_.init_();
      OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }
    return instance_;
  }

  private void init_() {
  }

  @Override
  public void processRequest(final Context context, final NetworkAppControlLegacy.RequestMetaData requestMetaData) {
    // Queues the parent call with no delay; any Throwable goes to the default uncaught-exception
    // handler.
    BackgroundExecutor.execute(
        new BackgroundExecutor.Task("", 0L, "") {
          @Override
          public void execute() {
            try {
              UdpRequest_.super.processRequest(context, requestMetaData);
            } catch (Throwable e) {
              Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
            }
          }
        });
  }

}
