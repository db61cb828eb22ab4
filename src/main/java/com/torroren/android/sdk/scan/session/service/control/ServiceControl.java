/*
 * Pairs the location service with the network-metrics service so a session starts and stops both
 * together and can ask whether the network is up.
 */
package com.torroren.android.sdk.scan.session.service.control;

import android.content.Context;

import com.torroren.android.sdk.commons.service.LocationServiceLegacy;
import com.torroren.android.sdk.commons.service.NetworkMetricsService;

/**
 * Starts and stops the services a scan session runs with: location updates and network
 * metrics.
 */
public class ServiceControl {
    private final LocationServiceLegacy locationService;
    private final NetworkMetricsService networkMetricsService;

    public ServiceControl(LocationServiceLegacy locationService, NetworkMetricsService networkMetricsService) {
        this.locationService = locationService;
        this.networkMetricsService = networkMetricsService;
    }

    /**
     * Location starts first and takes the caller's context; the metrics service starts without
     * one.
     */
    public void start(Context context) {
        locationService.start(context);
        networkMetricsService.start();
    }

    public void stop(Context context) {
        locationService.stop();
        networkMetricsService.stop();
    }

    /**
     * The answer comes from the network-metrics service alone; location plays no part.
     */
    public boolean isConnected() {
        return networkMetricsService.isConnected();
    }
}
