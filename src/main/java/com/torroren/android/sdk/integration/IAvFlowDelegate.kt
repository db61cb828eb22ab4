package com.torroren.android.sdk.integration

import com.torroren.android.sdk.integration.dtos.AvScanResult

import java.net.URL

/**
 * Only avScanDidCompleteWithResult and avUnrecoverableError must be implemented, because the other
 * two have empty default bodies. Overrides of avUnrecoverableError inherit the url = null default
 * and cannot redeclare it.
 */
interface IAvFlowDelegate {
    /**
     * Optionally implement this method to customize the label displayed while scanning.
     */
    fun avScanningLabel(SLID: String) {
    }

    /**
     * Implement this method to forward the scan result to your authentication API or server for further cross-validation.
     */
    fun avScanDidCompleteWithResult(result: AvScanResult)

    /**
     * Optionally implement this method to learn when the SDK is ready to scan.
     */
    fun avReadyToScan() {
    }

    /**
     * Implement this method to handle unrecoverable initialization errors in the SDK. See [AvScanError] for the possible errors.
     */
    fun avUnrecoverableError(error: AvScanError, url: URL? = null)

    /**
     * An exhaustive when over any of these enums stops compiling once a constant is added.
     */
    enum class AvScanError {
        UNKNOWN,
        CAMERA_UNAVAILABLE,
        CAMERA_PERMISSION_DENIED_ONCE,
        CAMERA_PERMISSION_DENIED_PERMANENTLY,
        OUTDATED,
        INVALID_API_KEY,
        POLICY_VIOLATION
    }

    enum class AvScanResultAction {
        UNDEFINED,
        SKIP,
        STATIC,
        URL
    }

    enum class AvScanCampaignAction {
        UNDEFINED,
        SKIP,
        IN_APP_BROWSER
    }
}
