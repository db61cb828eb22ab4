/*
 * Subclass of NetworkAppControlLegacy that keeps one lazily created instance in a static field and
 * wires its collaborators before first use. getInstance_ builds the instance on the application
 * context while the view-change notifier is cleared. init_ then fills the inherited coreDelegate,
 * coreControlLegacy, httpsTcpRequest and udpRequest fields from their own getInstance_ singletons.
 * httpsTcpRequestDelayed is rerouted so that the parent implementation runs on BackgroundExecutor
 * after a 500 ms delay.
 */
package com.torroren.android.sdk.scan.session.legacy.network.request;

import android.content.Context;

import com.torroren.android.sdk.scan.session.legacy.CoreDelegateLegacy_;
import com.torroren.android.sdk.scan.session.legacy.CoreLegacy_;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class NetworkAppControlLegacy_
  extends NetworkAppControlLegacy
{

  private static NetworkAppControlLegacy_ instance_;
  private Context context_;
  private Object rootFragment_;

  private NetworkAppControlLegacy_(Context context) {
    this.context_ = context;
  }

  private NetworkAppControlLegacy_(Context context, Object rootFragment) {
    this.context_ = context;
    this.rootFragment_ = rootFragment;
  }

  /**
   * Creates the instance only when the static field is still null and returns the cached one after
   * that; it keeps the application context rather than the caller's context.
   */
  public static NetworkAppControlLegacy_ getInstance_(Context context) {
    if (instance_ == null) {
      // The active notifier is swapped for null while the instance is built and restored
      // afterwards, so construction does not report to whatever notifier the caller has installed.
      OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(null);
      instance_ = new NetworkAppControlLegacy_(context.getApplicationContext());
      instance_.init_();
      OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }
    return instance_;
  }

  /**
   * Must run before any inherited method that uses these four fields; each collaborator is fetched
   * through its own getInstance_ with the same application context.
   */
  private void init_() {
    coreDelegate = CoreDelegateLegacy_.getInstance_(context_);
    coreControlLegacy = CoreLegacy_.getInstance_(context_);
    httpsTcpRequest = HttpsTcpRequest_.getInstance_(context_);
    udpRequest = UdpRequest_.getInstance_(context_);
  }

  @Override
  public void httpsTcpRequestDelayed(final Context context, final RequestMetaData requestMetaData) {
    // Queues the parent call with a 500 ms delay and empty id and serial strings; any Throwable it
    // throws goes to the default uncaught-exception handler instead of being lost in the executor.
    BackgroundExecutor.execute(
        new BackgroundExecutor.Task("", 500L, "") {
          @Override
          public void execute() {
            try {
              NetworkAppControlLegacy_.super.httpsTcpRequestDelayed(context, requestMetaData);
            } catch (Throwable e) {
              Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
            }
          }
        });
  }

}
