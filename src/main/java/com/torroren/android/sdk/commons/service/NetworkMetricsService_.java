/*
 * Singleton subclass of NetworkMetricsService that creates one instance on the application context
 * and fills its connectivityManager field from the system connectivity service. The first call
 * decides the instance, and later context arguments are ignored.
 */
package com.torroren.android.sdk.commons.service;

import android.content.Context;
import android.net.ConnectivityManager;

import org.androidannotations.api.view.OnViewChangedNotifier;

@Deprecated
public final class NetworkMetricsService_ extends NetworkMetricsService {

  private static NetworkMetricsService_ instance_;
  private Context context_;
  private Object rootFragment_;

  private NetworkMetricsService_(Context context) {
    context_ = context;
  }

  private NetworkMetricsService_(Context context, Object rootFragment) {
    context_ = context;
    rootFragment_ = rootFragment;
  }

  public static NetworkMetricsService_ getInstance_(Context context) {
    if (instance_ == null) {
      // The previous view-change notifier is set aside while the instance is built and
      // initialised, then put back unchanged.
      OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(null);
      instance_ = new NetworkMetricsService_(context.getApplicationContext());
      instance_.init_();
      OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }
    return instance_;
  }

  private void init_() {
    connectivityManager = (ConnectivityManager) context_.getSystemService(Context.CONNECTIVITY_SERVICE);
  }
}
