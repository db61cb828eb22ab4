package com.torroren.android.sdk.integration.views.result

import com.torroren.android.sdk.internal.views.ResultErrorFragmentBase

import android.content.Context

import com.torroren.android.sdk.integration.IAvCampaignDelegate
import com.torroren.android.sdk.integration.IAvFlowDelegate
import com.torroren.android.sdk.integration.IAvFragmentHandlingDelegate
import com.torroren.android.sdk.integration.configs.AvBranding

/**
 * Fragment that shows a scan error. The hosting activity must implement
 * IAvFragmentHandlingDelegate and IAvCampaignDelegate, and onAttach throws ClassCastException
 * otherwise.
 */
class AvResultErrorFragment : ResultErrorFragmentBase() {
    /**
     * ---------------------------------------- Lifecycle ----------------------------------------
     */

    /**
     * Binds the hosting activity as fragment handling and campaign delegate.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The rethrow keeps the exception type but names the host activity in the message.
        try {
            fragmentHandlingDelegate = activity as IAvFragmentHandlingDelegate
        } catch (e: ClassCastException) {
            throw ClassCastException(activity.toString() + " must implement IAvFragmentHandlingDelegate")
        }
        // This is checked after the first delegate, which stays assigned if this cast fails.
        try {
            campaignDelegate = activity as IAvCampaignDelegate
        } catch (e: ClassCastException) {
            throw ClassCastException(activity.toString() + " must implement IAvCampaignDelegate")
        }
    }

    // region Factory

    /**
     * ---------------------------------------- Factory ----------------------------------------
     */

    /**
     * Factory method to process parameters correctly.
     *
     * @param branding Configuration with custom branding settings.
     * @param scanError Error reason to be displayed.
     * */
    companion object {
        fun newInstance(
            branding: AvBranding,
            scanError: IAvFlowDelegate.AvScanError
        ): AvResultErrorFragment {
            // This takes an error reason instead of a scan result. The delegates are bound only on
            // attach.
            return ResultErrorFragmentBase.create(branding, scanError)
        }
    }

    // endregion
}
