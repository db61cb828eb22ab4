/*
 * Sends a request as a JSON POST over HTTPS with OkHttp and reports the outcome to the
 * RequestCallback given in init. The client accepts only the certificates loaded from a bundled
 * raw resource. processRequest derives a client for each request from the base client built in
 * afterInject, adding a timing listener, a retry interceptor keyed by the idempotency key, and the
 * pinned socket factory. Calls in flight are tracked in requestCalls so that stop can cancel them;
 * done and failed skip the callback for cancelled calls. init must run before processRequest,
 * because the callback and the metadata map are used without null checks.
 */
package com.torroren.android.sdk.scan.session.legacy.network.request;

import android.content.Context;

import logging.AppLogger;

import com.torroren.android.sdk.R;
import com.torroren.android.sdk.scan.session.telemetry.TelemetryKey;
import com.torroren.android.sdk.scan.session.legacy.CoreLegacy;
import com.torroren.android.sdk.scan.session.legacy.network.NetworkEventListener;
import com.torroren.avcore.legacy.NetworkControlLegacy;

import agent.AgentInfo;
import streams.StreamUtil;
import calls.CallExecutor;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import okhttp3.Call;
import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ConnectionPool;

import org.androidannotations.annotations.AfterInject;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.EBean;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@EBean(scope = EBean.Scope.Singleton)
public class HttpsTcpRequest implements INetworkRequest {

    private static final MediaType CONTENT_TYPE = MediaType.parse("application/json; charset=utf-8");

    /**
     * Guarded by its own monitor: processRequest adds a call before running it, done and failed
     * remove it, and stop cancels every entry and clears the list.
     */
    protected ArrayList<Call> requestCalls = new ArrayList<>();
    RequestCallback requestCallback;
    /**
     * Shared with NetworkAppControlLegacy; a key that is still present means no transport has
     * delivered a result for that request yet.
     */
    ConcurrentHashMap<String, NetworkAppControlLegacy.RequestMetaData> requestMetaDataMap;

    protected OkHttpClient okHttpClient;
    /**
     * Filled lazily by initSslCertificatePinning together with x509TrustManager and reused by
     * later requests.
     */
    protected SSLSocketFactory sslSocketFactory = null;
    protected X509TrustManager x509TrustManager = null;

    /**
     * Retries while the answer is 5xx or an exception, for up to four attempts: tryCount 1 to 3
     * pass the tryCount <= 3 test, and tryCount 4 stops the loop. For example, three 503 answers
     * followed by a 200 return the 200 with tryCount 4, and four 503 answers return the fourth
     * 503.
     */
    private Interceptor getNewInterceptor(final String idempotencyKey) {
        return new Interceptor() {
            @Override
            public Response intercept(Chain chain) throws IOException {


                Request request = chain.request();

                Response response = null;

                int tryCount = 0;
                boolean responseOK = false;
                boolean tryAgain = true;

                // retry on server errors and exceptions while the request is still pending
                while (tryAgain) {

                    tryCount++;

                    try {
                        // A 5xx answer being retried is closed first, so its connection is freed.
                        if (response != null) {
                            response.close();
                            response = null;
                        }
                        response = chain.proceed(request);

                        // Any code below 500, 4xx included, ends the loop, so client errors are
                        // not retried.
                        if (response.code() < 500) {
                            responseOK = true;
                        }
                    }
                    catch (Exception e) {
                        CoreLegacy.telemetryValue(TelemetryKey.A_NETWORK_ERROR.toString(), "{\"error\":" + JSONObject.quote(e.getMessage()) + ", \"tryCount\":" + tryCount + "}");
                        AppLogger.ErrorLogger.error("HttpsTcpRequest retry error", e);
                    }

                    // Retries also stop once the key leaves the shared map, for example when the
                    // UDP answer was delivered first and handleResponseConnection removed it.
                    tryAgain = (!responseOK && tryCount <= 3 && requestMetaDataMap.containsKey(idempotencyKey));
                }

                // Sent once per call with the final attempt count, not once per attempt.
                CoreLegacy.telemetryValue(TelemetryKey.A_NETWORK_TRY_COUNT.toString(), "{\"url\":\"" + request.url().toString() + "\", \"tryCount\":" + tryCount + "}");

                // Null when the last attempt threw. processRequest catches NullPointerException
                // alongside IOException.
                return response;
            }
        };
    }



    @AfterInject
    public void afterInject() {

        // Base client whose connect, write and read timeouts come from NetworkAppControlLegacy in
        // milliseconds; the per-request clients built with newBuilder share its connection pool.
        OkHttpClient.Builder b = new OkHttpClient.Builder()
                .connectTimeout(NetworkAppControlLegacy.REQUEST_CONNECT_TIMEOUT, TimeUnit.MILLISECONDS)
                .writeTimeout(NetworkAppControlLegacy.REQUEST_WRITE_TIMEOUT, TimeUnit.MILLISECONDS)
                .readTimeout(NetworkAppControlLegacy.REQUEST_READ_TIMEOUT, TimeUnit.MILLISECONDS)
                .connectionPool(new ConnectionPool()).protocols(Arrays.asList(Protocol.HTTP_2, Protocol.SPDY_3, Protocol.HTTP_1_1));

        okHttpClient = b.build();
    }

    protected void done(Call call, byte[] data, NetworkAppControlLegacy.RequestMetaData metaData) {

        // A cancelled call gets no callback and is not removed here; stop already cleared it from
        // the list.
        if (call.isCanceled()) {
            AppLogger.ErrorLogger.warn("HttpsTcpRequest, done not called");
            return;
        }

        AppLogger.ErrorLogger.debug("HttpsTcpRequest, done");

        // The callback runs before the call leaves requestCalls, so stop can still cancel the call
        // while the callback is running.
        requestCallback.done(NetworkAppControlLegacy.RequestType.TCP, data, metaData);

        synchronized (requestCalls) {
            requestCalls.remove(call);
        }
    }

    /**
     * Mirrors done: a cancelled call is dropped without a callback, and any other call is reported
     * and then removed from tracking.
     */
    protected void failed(Call call, NetworkControlLegacy.NetworkErrorCode error, int httpCode, NetworkAppControlLegacy.RequestMetaData metaData) {

        if (call.isCanceled()) {
            return;
        }


        requestCallback.failed(NetworkAppControlLegacy.RequestType.TCP, error, httpCode, metaData);

        synchronized (requestCalls) {
            requestCalls.remove(call);
        }
    }

    @Override
    public void init(RequestCallback requestCallback, ConcurrentHashMap<String, NetworkAppControlLegacy.RequestMetaData> requestMetaDataMap, String secretKey) {
        AppLogger.ErrorLogger.debug("HttpsTcpRequest, init");

        this.requestCallback = requestCallback;
        this.requestMetaDataMap = requestMetaDataMap;
    }

    void initSslCertificatePinning(Context context) throws IOException, KeyManagementException, KeyStoreException, NoSuchAlgorithmException, CertificateException {
        // The check covers both fields, so setup is repeated unless both were set.
        if (x509TrustManager == null || sslSocketFactory == null) {

            KeyStore ks = KeyStore.getInstance(KeyStore.getDefaultType());
            // Loading with null input creates an empty keystore, so only the bundled certificates
            // are trusted.
            ks.load(null, null);

            InputStream is = context.getResources().openRawResource(R.raw.session_v10_certs);

            String allCerts = StreamUtil.readAll(is);
            // Splitting on the PEM header leaves whatever came before the first certificate at
            // index 0, so the loop starts at 1 and adds the header back; a file holding two
            // certificates gives three parts and the aliases av-ca1 and av-ca2.
            String[] certs = allCerts.split("-----BEGIN CERTIFICATE-----");

            for (int i = 1; i < certs.length; i++) {

                String cert = "-----BEGIN CERTIFICATE-----" + certs[i];

                InputStream certInputStream = new ByteArrayInputStream(cert.getBytes(StandardCharsets.UTF_8));

                CertificateFactory cf = CertificateFactory.getInstance("X.509");

                try {
                    Certificate ca = cf.generateCertificate(certInputStream);
                    ks.setCertificateEntry("av-ca" + i, ca);
                } finally {
                    is.close();
                }
            }

            TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            tmf.init(ks);
            TrustManager[] trustManagers = tmf.getTrustManagers();
            final X509TrustManager tm;
            // Exactly one X509 manager is expected; anything else throws, and processRequest
            // reports that as a setup failure.
            if (trustManagers.length == 1 && trustManagers[0] instanceof X509TrustManager) {
                tm = (X509TrustManager)trustManagers[0];
                this.x509TrustManager = tm;

                SSLContext sslContext = SSLContext.getInstance("SSL");
                sslContext.init(null, new TrustManager[] { tm }, null);

                this.sslSocketFactory = sslContext.getSocketFactory();
            } else {
                throw new IllegalStateException("Unexpected default trust managers:"
                        + Arrays.toString(trustManagers));
            }
        }
    }

    /**
     * Runs on a background thread through the generated subclass. It builds the client, posts the
     * request, routes the result to done or failed, and then sends the event timings to telemetry.
     */
    @Background
    @Override
    public void processRequest(Context context, final NetworkAppControlLegacy.RequestMetaData metaData) {


        AppLogger.ErrorLogger.debug("HttpsTcpRequest, processRequest");

        JSONArray jsonArray = new JSONArray();

        OkHttpClient customOkHttpClient = null;
        try {
            this.initSslCertificatePinning(context);
            customOkHttpClient = okHttpClient.newBuilder()
                    .eventListener(new NetworkEventListener(jsonArray))
                    .addInterceptor(getNewInterceptor(metaData.idempotencyKey))
                    .sslSocketFactory(sslSocketFactory, x509TrustManager)
                    .build();
        } catch (Exception e) {
            // No Call exists yet, so requestCallback.failed is called directly with OtherError and
            // HTTP code 0, and no metrics are sent.
            AppLogger.ErrorLogger.error("HttpsTcpRequest", e);
            CoreLegacy.telemetryEvent("HttpsTcpRequest, problem: " + e.getClass().getName());
            requestCallback.failed(NetworkAppControlLegacy.RequestType.TCP, NetworkControlLegacy.NetworkErrorCode.OtherError, 0, metaData);
            return;
        }

        RequestBody body = RequestBody.create(CONTENT_TYPE, metaData.requestData);


        Request request = new Request.Builder()
                .url(metaData.requestUrl)
                .addHeader("Connection", "keep-alive")
                .addHeader("Accept", "application/json")
                .addHeader("Content-Type", "application/json")
                .addHeader("Idempotency-Key", metaData.idempotencyKey)
                .addHeader("User-Agent", AgentInfo.userAgent(context))
                .post(body)
                .build();

        Call currentCall = customOkHttpClient.newCall(request);

        byte[] result;

        try {

            // Registered before it runs so that stop can cancel a call that is still in flight.
            if (currentCall != null) {
                synchronized (requestCalls) {
                    requestCalls.add(currentCall);
                }
            }

            if (currentCall == null) {
                AppLogger.ErrorLogger.error("HttpsTcpRequest, problem: currentCall is null", new NullPointerException());
            }
            Response response = CallExecutor.execute(currentCall);

            // The body is read in full before the status is checked, so the body of a non-2xx
            // response is read and then discarded.
            result = response.body().bytes();

            AppLogger.ErrorLogger.debug("HttpsTcpRequest, processResult");

            if (response.code() >= 200 && response.code() < 300) {

                done(currentCall, result, metaData);
            } else {

                AppLogger.ErrorLogger.warn("HttpsTcpRequest, problem - response code: " + response.code());
                // Non-2xx answers are reported with NoError and the HTTP code; the return skips
                // the metrics telemetry below.
                failed(currentCall, NetworkControlLegacy.NetworkErrorCode.NoError, response.code(), metaData);
                return;
            }

        } catch (IOException | NullPointerException e) {

            // NullPointerException also covers a null response returned by the interceptor when
            // its last attempt threw; these failures are reported with OtherError and code 0.
            AppLogger.ErrorLogger.error("HttpsTcpRequest, problem ", e);
            CoreLegacy.telemetryEvent("HttpsTcpRequest, problem: " + e.getClass().getName());
            failed(currentCall, NetworkControlLegacy.NetworkErrorCode.OtherError, 0, metaData);
        }

        //send eventListener info to telemetry
        JSONObject jsonObject = new JSONObject();
        try {
            // Timings are keyed by the request URL and are sent after a 2xx response or a caught
            // exception.
            jsonObject.put(metaData.requestUrl.toString(), jsonArray);
        } catch (JSONException e) {
            AppLogger.ErrorLogger.error("HttpsTcpRequest", e);
        }

        CoreLegacy.telemetryValue(TelemetryKey.A_NETWORK_REQUEST_METRICS.toString(), jsonObject.toString());
    }

    @Override
    public void stop() {

        AppLogger.ErrorLogger.debug("HttpsTcpRequest, stop");

        if (requestCalls != null) {

            synchronized (requestCalls) {
                for (Call c : requestCalls) {
                    AppLogger.ErrorLogger.debug("HttpsTcpRequest, cancel HttpsTcpRequest request");
                    // Cancelling makes done and failed return early, so no callback fires for
                    // these calls.
                    c.cancel();
                }

                requestCalls.clear();
            }




        }
    }

}
