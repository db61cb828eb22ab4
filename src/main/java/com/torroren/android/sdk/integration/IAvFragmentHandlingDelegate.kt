package com.torroren.android.sdk.integration

import com.torroren.android.sdk.integration.views.campaign.AvCampaignFragment

/**
 * Both methods are abstract, so the implementer decides how and where each fragment is shown.
 */
interface IAvFragmentHandlingDelegate {
    /**
     * Implement this method to handle opening the campaign fragment.
     *
     * @param campaignFragment [AvCampaignFragment] instance to be shown eventually
     */
    fun avOpenCampaignFragment(campaignFragment: AvCampaignFragment)

    /**
     * Implement this method to handle opening the scan fragment.
     */
    fun avOpenScanFragment()
}
