/*
 * Contract for a request transport: init once with the result callback, the shared pending-request
 * map and a key; then processRequest for each request; stop cancels work in flight.
 */
package com.torroren.android.sdk.scan.session.legacy.network.request;

import android.content.Context;

import java.util.concurrent.ConcurrentHashMap;

public interface INetworkRequest {

    void init(RequestCallback requestCallback, ConcurrentHashMap<String, NetworkAppControlLegacy.RequestMetaData> requestMetaDataMap, String secretKey);
    void processRequest(Context context, NetworkAppControlLegacy.RequestMetaData metaData);
    void stop();
}
