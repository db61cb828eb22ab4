/*
 * Feeds device location into CoreLegacy, choosing between the Google Play Services fused provider
 * and the platform LocationManager. start checks the fine-location permission first. When Play
 * Services is available it asks for the last known location plus high-accuracy fused updates;
 * otherwise it subscribes this object to GPS and network provider updates. Both paths end in
 * onLocationChanged, which tags each fix by provider name and passes latitude and longitude as
 * floats to setLocation, while telemetry records starts, updates and provider changes. stop
 * removes whichever subscription start created, using a non-null fusedLocationClient to tell the
 * two apart.
 */
package com.torroren.android.sdk.commons.service;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import logging.AppLogger;

import com.torroren.android.sdk.scan.session.telemetry.TelemetryKey;
import com.torroren.android.sdk.scan.session.legacy.CoreLegacy;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;

import java.util.List;
import java.util.Locale;
import java.util.concurrent.Executor;

import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.SystemService;

@Deprecated
@EBean(scope = EBean.Scope.Singleton)
public class LocationServiceLegacy extends LocationCallback
        implements Executor, LocationListener {

  /**
   * Injected by the bean framework and used only on the fallback path in start and in stop.
   */
  @SystemService
  protected LocationManager locationManager;

  @Bean
  protected CoreLegacy coreControlLegacy;

  /**
   * Set only when start finds Play Services available and stays null otherwise; stop relies on
   * that to pick its branch.
   */
  private FusedLocationProviderClient fusedLocationClient;

  // Forwards the newest location of each fused update.
  private LocationCallback locationCallback = new LocationCallback() {
    @Override
    public void onLocationResult(LocationResult locationResult) {
      List<Location> locations = locationResult.getLocations();
      // Batched results are ordered oldest first, so the last entry is the newest fix. An empty
      // batch is ignored.
      if (locations.size() > 0) {
        Location location = locations.get(locations.size() - 1);
        if (location != null) {
          onLocationChanged(location);
          CoreLegacy.telemetryValue(
                  TelemetryKey.A_LOCATION_SERVICE_UPDATE.toString(),
                  location.toString());
        }
      }
    }
  };
  private LocationRequest locationRequest;


  @SuppressLint("MissingPermission")
  private void getLastKnownLocation() {
    // This object serves as the listener's executor, and its execute runs the listener inline. A
    // null last location, as on a device with no cached fix, is skipped.
    fusedLocationClient
            .getLastLocation()
            .addOnSuccessListener(this, location -> {
              if (location != null) {
                onLocationChanged(location);
                CoreLegacy.telemetryValue(
                        TelemetryKey.A_LOCATION_SERVICES_BEGIN.toString(),
                        location.toString());
              }
            });
  }

  @SuppressLint({"MissingPermission", "RestrictedApi"})
  private void startLocationUpdates() {

    // Asks for updates every 500 ms at high accuracy, while accepting them as often as every 1 ms.
    // Callbacks arrive on the main looper.
    locationRequest = new LocationRequest();
    locationRequest.setInterval(500);
    locationRequest.setFastestInterval(1);
    locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);

    fusedLocationClient.requestLocationUpdates(locationRequest,
            locationCallback,
            Looper.getMainLooper());
  }

  @Override
  public void execute(Runnable r) {
    r.run();
  }

  @Override
  public void onLocationChanged(Location location) {
    if (location != null) {
      if (location.getProvider().toLowerCase(Locale.ENGLISH).contains("network")) {
        AppLogger.ErrorLogger.info("LocationService, location update via networkAppDelegate");
        coreControlLegacy.setLocation((float) location.getLatitude(),
                (float) location.getLongitude(),
                com.torroren.avcore.legacy.CoreLegacy.LocationSource.Network);

      } else if (location.getProvider().toLowerCase(Locale.ENGLISH).contains("gps")) {
        AppLogger.ErrorLogger.info("LocationService, location update via GPS");
        coreControlLegacy.setLocation((float) location.getLatitude(),
                (float) location.getLongitude(),
                com.torroren.avcore.legacy.CoreLegacy.LocationSource.GPS);

      } else {
        AppLogger.ErrorLogger.info("LocationService, location update via fused");
        coreControlLegacy.setLocation((float) location.getLatitude(),
                (float) location.getLongitude(),
                com.torroren.avcore.legacy.CoreLegacy.LocationSource.Fused);
      }
    }
  }

  @Override
  public void onStatusChanged(String provider, int status, Bundle extras) {

  }

  @Override
  public void onProviderEnabled(String provider) {
    // The provider name is appended directly to the event text, giving values such as
    // "onProviderEnabledgps".
    CoreLegacy.telemetryValue(TelemetryKey.A_LOCATION_SERVICE_UPDATE.toString(),
            "onProviderEnabled" + provider);
  }

  @Override
  public void onProviderDisabled(String provider) {
    CoreLegacy.telemetryValue(TelemetryKey.A_LOCATION_SERVICE_UPDATE.toString(),
            "onProviderDisabled" + provider);
  }

  @SuppressWarnings("MissingPermission")
  public void start(Context context) {
    AppLogger.ErrorLogger.info("LocationService, start");

    // Only fine-location permission is checked. Without it, start records telemetry and returns
    // without subscribing to anything.
    final boolean hasPermission =
            context.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION)
                    == PackageManager.PERMISSION_GRANTED;

    if (!hasPermission) {
      CoreLegacy.telemetryValue(
              TelemetryKey.A_LOCATION_SERVICES_BEGIN.toString(),
              "Permission not granted");
      return;
    }

    // Any result other than SUCCESS takes the fallback path, including a state that a Play
    // Services update could resolve.
    if (GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context) !=
            ConnectionResult.SUCCESS) {
      CoreLegacy.telemetryValue(
              TelemetryKey.A_LOCATION_SERVICES_BEGIN.toString(),
              "Play Service failed");

      // Without Play Services fall back to the platform GPS and network providers.
      try {
        // Each provider is requested in its own try block, so a missing provider, which throws
        // IllegalArgumentException, does not stop the other one. Updates come at most every 100
        // ms, with no minimum distance.
        locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER,
                100 /*ms*/,
                0 /*m*/,
                this,
                Looper.getMainLooper());
      } catch (IllegalArgumentException ex) {
        AppLogger.ErrorLogger.warn(ex.getMessage());
      }

      try {
        locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER,
                100 /*ms*/,
                0 /*m*/,
                this,
                Looper.getMainLooper());
      } catch (IllegalArgumentException ex) {
        AppLogger.ErrorLogger.warn(ex.getMessage());
      }
    } else {
      // The client is stored before requesting, so stop later removes the fused callback rather
      // than the LocationManager listener.
      fusedLocationClient = LocationServices.getFusedLocationProviderClient(context);

      // The cached fix is asked for before live updates, so it can reach CoreLegacy ahead of the
      // first new fix.
      getLastKnownLocation();
      startLocationUpdates();
    }
  }

  /**
   * Bypasses all providers and always tags the given coordinates as GPS.
   */
  public void setLocationForSimulator(float lat, float lon) {
    coreControlLegacy.setLocation(lat, lon,
            com.torroren.avcore.legacy.CoreLegacy.LocationSource.GPS);
  }

  /**
   * Undoes only the subscription made on start's chosen path: the fused callback, or this object
   * as a LocationManager listener.
   */
  public void stop() {
    if (fusedLocationClient != null) {
      fusedLocationClient.removeLocationUpdates(locationCallback);
    } else {
      locationManager.removeUpdates(LocationServiceLegacy.this);
    }
  }
}
