package com.torroren.android.sdk.integration.views.result

import com.torroren.android.sdk.internal.views.ResultWebViewFragmentBase

import android.content.Context

import com.torroren.android.sdk.integration.IAvCampaignDelegate
import com.torroren.android.sdk.integration.IAvFragmentHandlingDelegate
import com.torroren.android.sdk.integration.configs.AvBranding
import com.torroren.android.sdk.integration.dtos.AvScanResult

/**
 * Implementation for a [Fragment] to show a result as a WebView.
 * The hosting activity must implement [IAvFragmentHandlingDelegate] and [IAvCampaignDelegate].
 */
class AvResultWebViewFragment : ResultWebViewFragmentBase() {

    /**
     * ---------------------------------------- Lifecycle ----------------------------------------
     */

    /**
     * Binds the hosting activity as fragment handling and campaign delegate.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Cast failures are rethrown as ClassCastException with the host activity named, so the
        // message shows which interface is missing.
        try {
            fragmentHandlingDelegate = activity as IAvFragmentHandlingDelegate
        } catch (e: ClassCastException) {
            throw ClassCastException(activity.toString() + " must implement IAvFragmentHandlingDelegate")
        }
        try {
            // This runs after the first cast succeeded, so a failure here still leaves
            // fragmentHandlingDelegate assigned.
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
        ): AvResultWebViewFragment {
            // The hosting activity is only checked for both delegates when this fragment attaches,
            // not here.
            return ResultWebViewFragmentBase.create(branding, scanResult)
        }
    }
}
