package com.torroren.android.sdk.integration.views.scan.legacy

import com.torroren.android.sdk.integration.configs.AvBranding
import com.torroren.android.sdk.integration.configs.AvScanConfig
import com.torroren.android.sdk.scan.legacy.ScanFragmentLegacy

open class AvScanFragmentLegacy : ScanFragmentLegacy() {

    /**
     * Only calls through to the base, so open subclasses have a place to extend.
     */
    override fun onDestroyView() {
        super.onDestroyView()
    }

    companion object {

        /**
         * Create a new instance of this fragment with the given branding and scan configuration.
         */
        fun newInstance(branding: AvBranding, scanConfig: AvScanConfig): ScanFragmentLegacy {
            // Returns the base type built by its own factory, with no extra arguments added here.
            return ScanFragmentLegacy.newInstance(branding, scanConfig)
        }

    }
}
