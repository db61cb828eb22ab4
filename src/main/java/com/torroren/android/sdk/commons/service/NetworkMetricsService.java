/*
 * Watches connectivity for the SDK as one shared instance with an injected ConnectivityManager.
 * isConnected answers on demand from the active network. start registers a callback on the default
 * network that turns each capability change or loss into a telemetry value, and stop removes it.
 * The callback field is the only state: it is non-null from start until stop, so repeated start
 * calls do nothing and start can run again after stop.
 */
package com.torroren.android.sdk.commons.service;

import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;

import com.torroren.android.sdk.scan.session.legacy.CoreLegacy;
import com.torroren.android.sdk.scan.session.telemetry.TelemetryKey;

import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.SystemService;

/**
 * Reports the device's connectivity: whether a network is up now, and, while started, each
 * change of the default network to telemetry.
 */
@EBean(scope = EBean.Scope.Singleton)
public class NetworkMetricsService {
    @SystemService
    protected ConnectivityManager connectivityManager;

    private ConnectivityManager.NetworkCallback callback;

    public void start() {
        // A second start while the callback is registered returns here, so the system never holds
        // two callbacks from this service.
        if (callback != null) {
            return;
        }
        callback = new ConnectivityManager.NetworkCallback() {
            @Override
            public void onCapabilitiesChanged(Network network, NetworkCapabilities capabilities) {
                // Sends the link bandwidth estimates as a small JSON object; for example 10000
                // down and 2000 up give {"downKbps":10000, "upKbps":2000}.
                CoreLegacy.telemetryValue(TelemetryKey.A_NETWORK_REQUEST_METRICS.toString(),
                        "{\"downKbps\":" + capabilities.getLinkDownstreamBandwidthKbps()
                                + ", \"upKbps\":" + capabilities.getLinkUpstreamBandwidthKbps() + "}");
            }

            @Override
            public void onLost(Network network) {
                CoreLegacy.telemetryValue(TelemetryKey.A_NETWORK_ERROR.toString(), "{\"error\":\"network lost\"}");
            }
        };
        connectivityManager.registerDefaultNetworkCallback(callback);
    }

    public void stop() {
        if (callback != null) {
            connectivityManager.unregisterNetworkCallback(callback);
            // Clearing the field after unregistering lets a later start register a fresh callback.
            callback = null;
        }
    }

    public boolean isConnected() {
        NetworkCapabilities capabilities = connectivityManager.getNetworkCapabilities(connectivityManager.getActiveNetwork());
        // True as soon as the active network reports the internet capability; null capabilities
        // count as not connected.
        return capabilities != null && capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
    }
}
