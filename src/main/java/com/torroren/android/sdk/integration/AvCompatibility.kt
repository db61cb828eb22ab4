package com.torroren.android.sdk.integration

/**
 * How well this device can scan labels.
 */
object AvCompatibility {
    enum class CompatibilityLevel {
        /** No camera facing as the scan config asks. */
        NOT_COMPATIBLE,

        /** Such a camera, with the legacy camera hardware level only. */
        LIMITED,

        COMPATIBLE
    }
}
