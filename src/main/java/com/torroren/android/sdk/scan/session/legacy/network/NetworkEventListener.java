/*
 * Records the timing of each OkHttp call lifecycle event into a JSON array that the caller
 * supplies and reads once the call is over. Every callback goes through writeEvent, which appends
 * a one-key object mapping the event name to the seconds elapsed since the most recent callStart.
 * The start time is held per instance, so calls that share one listener are each timed against
 * whichever callStart came last.
 */
package com.torroren.android.sdk.scan.session.legacy.network;

import logging.AppLogger;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.util.List;

import okhttp3.Call;
import okhttp3.Connection;
import okhttp3.EventListener;
import okhttp3.Handshake;
import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NetworkEventListener extends EventListener {

    /**
     * Owned by the creator, which reads it after the call; entries are appended in the order the
     * events arrive and are never cleared here.
     */
    JSONArray jsonArray;
    /**
     * Zero until callStart runs, so an event arriving earlier would record the raw nanoTime value
     * in seconds.
     */
    long callStartNanos;

    public NetworkEventListener(JSONArray jsonArray) {
        this.jsonArray = jsonArray;
    }

    private void writeEvent(String event) {
        long now = System.nanoTime();

        // Resetting the base here makes the callStart entry itself always record 0.0.
        if (event.equals("callStart")) {
            callStartNanos = now;
        }

        long elapsedNanos = now - callStartNanos;

        //JSON: [{"dnsStart":0.123},{"dnsEnd":0.234}, ... ]
        JSONObject entry = new JSONObject();
        // Converts to seconds, e.g. 234,000,000 ns after callStart gives 0.234.
        double timeS = (double)elapsedNanos / 1e9;
        try {
            // If put fails, the error is logged and an empty object is still appended, so the
            // array keeps one entry per event.
            entry.put(event, timeS);
        } catch (JSONException e) {
            AppLogger.ErrorLogger.error("NetworkEventListener", e);
        }

        jsonArray.put(entry);
    }

    @Override
    public void callEnd(Call call) {
        writeEvent("callEnd");
    }

    @Override
    public void callFailed(Call call, IOException ioe) {
        writeEvent("callFailed");
    }

    @Override
    public void callStart(Call call) {
        writeEvent("callStart");

    }

    @Override
    public void connectEnd(Call call, InetSocketAddress inetSocketAddress, Proxy proxy, Protocol protocol) {
        writeEvent("connectEnd");
    }

    @Override
    public void connectFailed(Call call, InetSocketAddress inetSocketAddress, Proxy proxy, Protocol protocol, IOException ioe) {
        writeEvent("connectFailed");

    }

    @Override
    public void connectStart(Call call, InetSocketAddress inetSocketAddress, Proxy proxy) {
        writeEvent("connectStart");
    }

    @Override
    public void connectionAcquired(Call call, Connection connection) {
        writeEvent("connectionAcquired");
    }

    @Override
    public void connectionReleased(Call call, Connection connection) {
        writeEvent("connectionReleased");

    }

    @Override
    public void dnsEnd(Call call, String domainName, List<InetAddress> inetAddressList) {
        writeEvent("dnsEnd");
    }

    @Override
    public void dnsStart(Call call, String domainName) {
        writeEvent("dnsStart");
    }

    @Override
    public void requestBodyEnd(Call call, long byteCount) {
        writeEvent("requestBodyEnd");
    }

    @Override
    public void requestBodyStart(Call call) {
        writeEvent("requestBodyStart");
    }

    @Override
    public void requestHeadersEnd(Call call, Request request) {
        writeEvent("requestHeadersEnd");
    }

    @Override
    public void requestHeadersStart(Call call) {
        writeEvent("requestHeadersStart");
    }

    @Override
    public void responseBodyEnd(Call call, long byteCount) {
        writeEvent("responseBodyEnd");
    }

    @Override
    public void responseBodyStart(Call call) {
        writeEvent("responseBodyStart");
    }

    @Override
    public void responseHeadersEnd(Call call, Response response) {
        writeEvent("responseHeadersEnd");
    }

    @Override
    public void responseHeadersStart(Call call) {
        writeEvent("responseHeadersStart");
    }

    @Override
    public void secureConnectEnd(Call call, Handshake handshake) {
        writeEvent("secureConnectEnd");
    }

    @Override
    public void secureConnectStart(Call call) {
        writeEvent("secureConnectStart");
    }

}
