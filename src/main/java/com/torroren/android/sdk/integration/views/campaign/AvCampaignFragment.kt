package com.torroren.android.sdk.integration.views.campaign

import com.torroren.android.sdk.internal.views.CampaignFragmentBase

import android.content.Context

import com.torroren.android.sdk.integration.IAvCampaignDelegate
import com.torroren.android.sdk.integration.IAvFragmentHandlingDelegate
import com.torroren.android.sdk.integration.configs.AvBranding
import com.torroren.android.sdk.integration.dtos.AvScanResult

/**
 * Implementation for a [Fragment] to show campaign promotion.
 * The hosting activity must implement [IAvFragmentHandlingDelegate] and [IAvCampaignDelegate].
 */
class AvCampaignFragment : CampaignFragmentBase() {

    /**
     * ---------------------------------------- Lifecycle ----------------------------------------
     */

    /**
     * Binds the hosting activity as fragment handling and campaign delegate.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The casts run on attach, so a host that lacks an interface fails at once. The rethrow
        // keeps the exception type and only adds the host's name to the message.
        try {
            fragmentHandlingDelegate = activity as IAvFragmentHandlingDelegate
        } catch (e: ClassCastException) {
            throw ClassCastException(activity.toString() + " must implement IAvFragmentHandlingDelegate")
        }
        // If this cast fails, fragmentHandlingDelegate is already set from the step above.
        try {
            campaignDelegate = activity as IAvCampaignDelegate
        } catch (e: ClassCastException) {
            throw ClassCastException(activity.toString() + " must implement IAvCampaignDelegate")
        }
    }

    /**
     * ---------------------------------------- Factory ----------------------------------------
     */

    /**
     * Factory method to process parameters correctly.
     *
     * @param branding Configuration with custom branding settings.
     * @param scanResult Result instance to be processed by this fragment.
     * */
    companion object {
        fun newInstance(
            branding: AvBranding,
            scanResult: AvScanResult
        ): AvCampaignFragment {
            // Callers get the fragment through this method. The two delegate casts still run
            // later, when the fragment attaches.
            return CampaignFragmentBase.create(branding, scanResult)
        }
    }
}
