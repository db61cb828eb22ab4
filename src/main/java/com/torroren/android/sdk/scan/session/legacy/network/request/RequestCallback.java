/*
 * A transport reports the outcome of one request through these calls: done with the response
 * bytes, failed with the core's error code and HTTP status, or an expired certificate.
 */
package com.torroren.android.sdk.scan.session.legacy.network.request;

import com.torroren.avcore.legacy.NetworkControlLegacy;

/**
 * How a transport hands the answer to one request back.
 */
public interface RequestCallback {
    void certificateOutOfDate();

    void done(NetworkAppControlLegacy.RequestType requestType, byte[] responseData, NetworkAppControlLegacy.RequestMetaData metaData);

    void failed(NetworkAppControlLegacy.RequestType requestType, NetworkControlLegacy.NetworkErrorCode error, int httpCode, NetworkAppControlLegacy.RequestMetaData metaData);
}
