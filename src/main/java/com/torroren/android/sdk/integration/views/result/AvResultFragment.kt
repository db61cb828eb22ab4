package com.torroren.android.sdk.integration.views.result

import com.torroren.android.sdk.internal.views.ResultFragmentBase

import android.content.Context

import com.torroren.android.sdk.integration.IAvCampaignDelegate
import com.torroren.android.sdk.integration.IAvFragmentHandlingDelegate
import com.torroren.android.sdk.integration.configs.AvBranding
import com.torroren.android.sdk.integration.dtos.AvScanResult

/**
 * Implementation for a [Fragment] to show an authentication result.
 * The hosting activity must implement [IAvFragmentHandlingDelegate] and [IAvCampaignDelegate].
 */
class AvResultFragment : ResultFragmentBase() {

    /**
     * ---------------------------------------- Lifecycle ----------------------------------------
     */

    /**
     * Binds the hosting activity as fragment handling and campaign delegate.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        // A host lacking this interface fails here on attach, with the host's name in the message.
        try {
            fragmentHandlingDelegate = activity as IAvFragmentHandlingDelegate
        } catch (e: ClassCastException) {
            throw ClassCastException(activity.toString() + " must implement IAvFragmentHandlingDelegate")
        }
        // This is bound second, so a failure here leaves fragmentHandlingDelegate already set.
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
        ): AvResultFragment {
            // This takes the same arguments as the campaign fragment. The host still has to
            // implement both delegates, which is checked when the fragment attaches.
            return ResultFragmentBase.create(branding, scanResult)
        }
    }
}
