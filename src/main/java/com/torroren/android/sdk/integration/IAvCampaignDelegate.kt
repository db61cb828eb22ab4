package com.torroren.android.sdk.integration

import com.torroren.android.sdk.integration.dtos.AvScanResult

/**
 * All three methods are abstract, so every implementer must handle contact, guide and incident
 * requests.
 */
interface IAvCampaignDelegate {
    /**
     * Implement this method to handle requests to contact the app's customer service department.
     */
    fun avContactUsRequest()

    /**
     * Implement this method to offer the user a guide on how to verify the security label.
     */
    fun avGuideRequest()

    /**
     * Implement this method to handle incident reporting in your app.
     */
    fun avIncidentRequest(result: AvScanResult)
}
