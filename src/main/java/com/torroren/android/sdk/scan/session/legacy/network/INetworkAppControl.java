package com.torroren.android.sdk.scan.session.legacy.network;

import com.torroren.android.sdk.integration.configs.AvSecurityPolicy;

/**
 * The session's network side as the app drives it: set up before the core starts, stopped when
 * the session ends.
 */
public interface INetworkAppControl {
    void init(String secureUDPAuthenticationKey, AvSecurityPolicy.TransportProtocolRequirement transportProtocolRequirement);

    void stop();
}
