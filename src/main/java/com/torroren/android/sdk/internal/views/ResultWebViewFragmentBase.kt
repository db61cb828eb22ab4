package com.torroren.android.sdk.internal.views

import com.torroren.android.sdk.integration.configs.AvBranding
import com.torroren.android.sdk.integration.dtos.AvScanResult
import com.torroren.android.sdk.integration.views.result.AvResultWebViewFragment

/**
 * Shows the page a scan result names as its result view, as the campaign page is shown.
 */
open class ResultWebViewFragmentBase : CampaignFragmentBase() {
    override fun pageUrl(result: AvScanResult): String? = result.resultUrl

    companion object {
        fun create(branding: AvBranding, scanResult: AvScanResult): AvResultWebViewFragment =
            ResultFragmentBase.withArguments(AvResultWebViewFragment(), branding, ResultFragmentBase.RESULT, scanResult)
    }
}
