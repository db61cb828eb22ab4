package com.torroren.android.sdk.integration.configs

import java.io.Serializable

/**
 * What the SDK may send and how: location data, and the transports allowed to the label server.
 */
open class AvSecurityPolicy : Serializable {
    enum class TransportProtocolRequirement {
        TransportProtocolRequirementNone
    }

    open fun isLocationDataSubmissionActive(): Boolean {
        return true
    }

    open fun avasTransportProtocolRequirement(): TransportProtocolRequirement {
        return TransportProtocolRequirement.TransportProtocolRequirementNone
    }
}
