/*
 * Singleton subclass that fills LocationServiceLegacy's injected fields. getInstance_ builds one
 * instance on the application context, and init_ takes locationManager from the system service and
 * coreControlLegacy from the CoreLegacy_ singleton. Later calls return the same instance and
 * ignore their context.
 */
package com.torroren.android.sdk.commons.service;

import android.content.Context;
import android.location.LocationManager;

import com.torroren.android.sdk.scan.session.legacy.CoreLegacy_;

import org.androidannotations.api.view.OnViewChangedNotifier;

@Deprecated
public final class LocationServiceLegacy_ extends LocationServiceLegacy {

  private static LocationServiceLegacy_ instance_;
  private Context context_;
  private Object rootFragment_;

  private LocationServiceLegacy_(Context context) {
    context_ = context;
  }

  private LocationServiceLegacy_(Context context, Object rootFragment) {
    context_ = context;
    rootFragment_ = rootFragment;
  }

  public static LocationServiceLegacy_ getInstance_(Context context) {
    if (instance_ == null) {
      // The view-change notifier is cleared while the instance is created and initialised, then
      // restored.
      OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(null);
      instance_ = new LocationServiceLegacy_(context.getApplicationContext());
      instance_.init_();
      OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }
    return instance_;
  }

  private void init_() {
    locationManager = (LocationManager) context_.getSystemService(Context.LOCATION_SERVICE);
    coreControlLegacy = CoreLegacy_.getInstance_(context_);
  }
}
