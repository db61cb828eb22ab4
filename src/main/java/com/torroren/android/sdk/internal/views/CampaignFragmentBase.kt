/*
 * A WebView fragment that loads the page pageUrl picks from the scan result in its arguments,
 * which here is the campaign URL. create stores the result and the branding through
 * ResultFragmentBase's shared argument helper.
 */
package com.torroren.android.sdk.internal.views

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.fragment.app.Fragment
import com.torroren.android.sdk.integration.IAvCampaignDelegate
import com.torroren.android.sdk.integration.IAvFragmentHandlingDelegate
import com.torroren.android.sdk.integration.configs.AvBranding
import com.torroren.android.sdk.integration.dtos.AvScanResult
import com.torroren.android.sdk.integration.views.campaign.AvCampaignFragment

/**
 * Shows a scan result's campaign page in the app.
 */
open class CampaignFragmentBase : Fragment() {
    var fragmentHandlingDelegate: IAvFragmentHandlingDelegate? = null
    var campaignDelegate: IAvCampaignDelegate? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // requireArguments throws when the fragment was built without arguments, so instances must
        // come from create or an equivalent.
        val result = requireArguments().getSerializable(ResultFragmentBase.RESULT) as AvScanResult
        return WebView(requireContext()).apply {
            // With a WebViewClient set, links open inside this WebView instead of in another app.
            webViewClient = WebViewClient()
            // A null URL leaves the page blank.
            pageUrl(result)?.let { loadUrl(it) }
        }
    }

    protected open fun pageUrl(result: AvScanResult): String? = result.campaignUrl

    companion object {
        fun create(branding: AvBranding, scanResult: AvScanResult): AvCampaignFragment =
            ResultFragmentBase.withArguments(AvCampaignFragment(), branding, ResultFragmentBase.RESULT, scanResult)
    }
}
