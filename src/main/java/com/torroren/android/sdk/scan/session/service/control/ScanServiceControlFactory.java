/*
 * Lazily builds one ServiceControl over the singleton location and network-metrics services, and
 * returns that same object to every later caller in the process.
 */
package com.torroren.android.sdk.scan.session.service.control;

import android.content.Context;

import com.torroren.android.sdk.commons.service.LocationServiceLegacy_;
import com.torroren.android.sdk.commons.service.NetworkMetricsService_;

/**
 * The one ServiceControl of the process, over the singleton services.
 */
public final class ScanServiceControlFactory {
    private static ServiceControl instance;

    private ScanServiceControlFactory() {
    }

    /**
     * Synchronized so two threads cannot both see null and build two controls; only the first
     * caller's context reaches the services.
     */
    public static synchronized ServiceControl getInstance(Context context) {
        if (instance == null) {
            instance = new ServiceControl(LocationServiceLegacy_.getInstance_(context),
                    NetworkMetricsService_.getInstance_(context));
        }
        return instance;
    }
}
