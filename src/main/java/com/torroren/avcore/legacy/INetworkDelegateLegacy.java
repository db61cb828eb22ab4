/*
 * Callback for sending a request; its requestId matches NetworkControlLegacy.done and failed.
 */
package com.torroren.avcore.legacy;

public interface INetworkDelegateLegacy {
    void sendNetworkRequest(long requestId, String url, byte[] data);
}
