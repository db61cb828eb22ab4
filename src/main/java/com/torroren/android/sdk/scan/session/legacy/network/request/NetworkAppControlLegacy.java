/*
 * Sends each session request over UDP, HTTPS or both, and hands the first result to CoreLegacy.
 * sendNetworkRequest stores the metadata in requestMetaDataMap under a fresh idempotency key. A
 * small request to a host with no recorded UDP trouble, under a policy with no transport
 * requirement, goes to UDP first and to HTTPS after 500 ms; any other request goes straight to
 * HTTPS. Both transports report through requestCallback, where handleResponseConnection removes
 * the key so that only the first result per request reaches the core. init must run first, since
 * it creates udpBrokenMap and wires up the transports.
 */
package com.torroren.android.sdk.scan.session.legacy.network.request;

import android.content.Context;

import logging.AppLogger;

import com.torroren.android.sdk.commons.Random;
import com.torroren.android.sdk.integration.configs.AvSecurityPolicy;
import com.torroren.android.sdk.scan.session.telemetry.TelemetryKey;
import com.torroren.android.sdk.scan.session.legacy.CoreDelegateLegacy;
import com.torroren.android.sdk.scan.session.legacy.CoreLegacy;
import com.torroren.android.sdk.scan.session.legacy.network.INetworkAppControl;
import com.torroren.avcore.legacy.INetworkDelegateLegacy;
import com.torroren.avcore.legacy.NetworkControlLegacy;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.concurrent.ConcurrentHashMap;

import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EBean;

/**
 * Coordinates sending requests and handling responses for the session
 */
@EBean(scope = EBean.Scope.Singleton)
public class NetworkAppControlLegacy implements INetworkDelegateLegacy, INetworkAppControl {

    /**
     * Per-request record shared by both transports; the callbacks also lock on it.
     */
    public static class RequestMetaData {
        public long handler;
        public String idempotencyKey;
        public URL requestUrl;
        public byte[] requestData;

        public boolean suitableForUDP;

        public RequestMetaData(long handler, URL url, byte[] data, String idempotencyKey, boolean suitableForUDP) {
            this.handler = handler;
            this.idempotencyKey = idempotencyKey;
            this.requestUrl = url;
            this.requestData = data;
            this.suitableForUDP = suitableForUDP;
        }
    }

    public enum RequestType {
        UDP,
        TCP
    }

    @Bean
    protected UdpRequest udpRequest;

    @Bean
    protected HttpsTcpRequest httpsTcpRequest;

    @Bean
    protected CoreLegacy coreControlLegacy;

    @Bean
    public CoreDelegateLegacy coreDelegate;

    private AvSecurityPolicy.TransportProtocolRequirement transportProtocolRequirement;

    /**
     * Read by HttpsTcpRequest when it builds its base client.
     */
    static int REQUEST_CONNECT_TIMEOUT = 10000; //ms
    static int REQUEST_READ_TIMEOUT = 30000; //ms
    static int REQUEST_WRITE_TIMEOUT = 10000; //ms

    /**
     * A present key means the request is still waiting for its first result; that result removes
     * it.
     */
    protected ConcurrentHashMap<String, RequestMetaData> requestMetaDataMap = new ConcurrentHashMap<>();

    /**
     * Maps a hostname to true when the last delivered result for a UDP-sized request came over
     * TCP; it is null until init runs.
     */
    protected ConcurrentHashMap<String, Boolean> udpBrokenMap;

    RequestCallback requestCallback = new RequestCallback() {
        public void certificateOutOfDate() {
            coreDelegate.getFlowController().showUpdateRequired();
        }

        public void done(RequestType requestType, byte[] responseData, RequestMetaData metaData) {

            // Locking on the request serialises the containsKey and remove check in
            // handleResponseConnection, so only one of two transports reporting the same request
            // gets through.
            synchronized (metaData) {
                if (handleResponseConnection(requestType, metaData)) {
                    AppLogger.ErrorLogger.debug("NetworkAppDelegate, done: " + requestType + " idemp:" + metaData.idempotencyKey);

                    CoreLegacy.telemetryValue(TelemetryKey.A_NETWORK_USED_PROTO.toString(), requestType + "," + metaData.requestUrl.toString());

                    coreControlLegacy.networkRequestDone(metaData.handler, responseData);
                }
            }
        }

        public void failed(RequestType requestType, NetworkControlLegacy.NetworkErrorCode error, int httpCode, RequestMetaData metaData) {

            synchronized (metaData) {
                if (handleResponseConnection(requestType, metaData)) {
                    AppLogger.ErrorLogger.debug("NetworkAppDelegate, failed: " + requestType + " idemp:" + metaData.idempotencyKey);

                    coreControlLegacy.networkRequestFailed(metaData.handler, error, httpCode);
                }
            }
        }
    };

    /**
     * Sums the key, URL and payload byte lengths, using the default charset: 36 + 50 + 1300 = 1386
     * is below 1400 and passes, while a 1320-byte payload gives 1406 and fails.
     */
    private boolean isSuitableForUDP(String idempotencyKey, URL url, byte[] data) {

        final byte[] keyBytes = idempotencyKey.getBytes();
        final byte[] urlBytes = url.toString().getBytes();

        final int total = keyBytes.length + urlBytes.length + data.length;

        if (total < 1400) {

            return true;
        } else {
            return false;
        }
    }

    private boolean isUdpBrokenForHostname(String hostname) {
        synchronized (udpBrokenMap) {
            Boolean isBroken = udpBrokenMap.get(hostname);
            return isBroken != null && isBroken.booleanValue();
        }
    }

    private void updateUdpBrokenIfNotAvailable(String hostname, boolean isUdpBroken) {
        synchronized (udpBrokenMap) {
            udpBrokenMap.put(hostname, isUdpBroken);
        }
    }

    /**
     * Returns false for a key that is already gone, which drops a second result for the same
     * request. Failures count too, so a failure reported over UDP marks the host as working. Once
     * a host is marked, its later requests go over TCP only, so the flag stays set until init
     * creates a new map.
     */
    protected boolean handleResponseConnection(RequestType requestType, RequestMetaData metaData) {


        if (!requestMetaDataMap.containsKey(metaData.idempotencyKey)) {
            AppLogger.ErrorLogger.info("AV-SDK, NetworkAppDelegate: Dropping packet for unkown request; probably a duplicate");

            return false;
        }

        requestMetaDataMap.remove(metaData.idempotencyKey);

        if (metaData.suitableForUDP) {
            //update udp broken status for hostname
            updateUdpBrokenIfNotAvailable(metaData.requestUrl.getHost(), requestType == RequestType.TCP);
        }

        return true;
    }

    /**
     * Runs 500 ms later and is skipped if a result arrived during the delay.
     */
    @Background(delay = 500)
    public void httpsTcpRequestDelayed(final Context context, final RequestMetaData metaData) {
        if (requestMetaDataMap.containsKey(metaData.idempotencyKey)) {
            httpsTcpRequest.processRequest(context, metaData);
        }
    }

    /**
     * Sets up udp request processor
     */
    @Override
    public void init(final String secureUDPAuthenticationKey, final AvSecurityPolicy.TransportProtocolRequirement transportProtocolRequirement) {
        AppLogger.ErrorLogger.debug("NetworkAppDelegate, init");

        this.transportProtocolRequirement = transportProtocolRequirement;

        // Each init starts with an empty host history.
        udpBrokenMap = new ConcurrentHashMap<>();

        // The TCP transport is always wired, while UDP is wired only when the policy sets no
        // transport requirement.
        httpsTcpRequest.init(requestCallback, requestMetaDataMap, null);

        if (transportProtocolRequirement == AvSecurityPolicy.TransportProtocolRequirement.TransportProtocolRequirementNone) {
            String s_secureUDPAuthenticationKey = secureUDPAuthenticationKey;
            //use fallback key if nothing else is set
            if (s_secureUDPAuthenticationKey == null) {
                s_secureUDPAuthenticationKey = "YOUR_UDP_AUTHENTICATION_KEY";
            }
            udpRequest.init(requestCallback, requestMetaDataMap, s_secureUDPAuthenticationKey);
        }

    }

    /**
     * Sends request via UDP & TCP
     */
    @Override
    public void sendNetworkRequest(long handler, String urlString, byte[] data) {

        URL url = null;
        try {
            url = new URL(urlString);


            // A new key for every call, so the same data sent twice counts as two separate
            // requests.
            String idempotencyKey = Random.generateIdempotencyKey();
            AppLogger.ErrorLogger.debug("NetworkAppDelegate, sendSecurePacket to " + url.toString() + "; idemp:" + idempotencyKey);

            final boolean suitableForUDP = isSuitableForUDP(idempotencyKey, url, data);

            RequestMetaData requestMetaData = new RequestMetaData(handler, url, data, idempotencyKey, suitableForUDP);

            // Stored before dispatch, because both transports and the delayed TCP send check the
            // map for this key.
            requestMetaDataMap.put(idempotencyKey, requestMetaData);

            if (requestMetaData.suitableForUDP && !isUdpBrokenForHostname(url.getHost()) && transportProtocolRequirement == AvSecurityPolicy.TransportProtocolRequirement.TransportProtocolRequirementNone) {
                //start udp request first
                udpRequest.processRequest(coreControlLegacy.getContext(), requestMetaData);

                //start a tcp request delayed (depending on success of udp request)
                httpsTcpRequestDelayed(coreControlLegacy.getContext(), requestMetaData);
            } else {
                httpsTcpRequest.processRequest(coreControlLegacy.getContext(), requestMetaData);
            }

        } catch (MalformedURLException e) {

            // A malformed URL stores and sends nothing, and the core is never told about the
            // handler.
            AppLogger.ErrorLogger.error("HttpsTcpRequest, URL exception ", e);
            CoreLegacy.telemetryEvent("HttpsTcpRequest, client setup failed");
        }
    }

    @Override
    public void stop() {
        // Cancels calls in flight; entries already in requestMetaDataMap are left there.
        httpsTcpRequest.stop();
        udpRequest.stop();
    }
}
