package com.torroren.android.sdk.scan

import android.os.Bundle
import androidx.fragment.app.Fragment
import com.torroren.android.sdk.integration.IAvFlowDelegate
import com.torroren.android.sdk.integration.configs.AvBranding
import com.torroren.android.sdk.integration.configs.AvScanConfig
import com.torroren.android.sdk.integration.views.scan.AvScanFragment

/**
 * The scan screen for cores after 6.x. The core this project runs is a 6.x core, which
 * ScanActivity gives the legacy scan fragment, so this screen only holds its arguments.
 */
open class ScanFragment : Fragment() {
    var flowDelegate: IAvFlowDelegate? = null

    companion object {
        private const val BRANDING = "branding"
        private const val SCAN_CONFIG = "scanConfig"

        fun newInstance(branding: AvBranding, scanConfig: AvScanConfig): AvScanFragment {
            val fragment = AvScanFragment()
            fragment.arguments = Bundle().apply {
                putSerializable(BRANDING, branding)
                putSerializable(SCAN_CONFIG, scanConfig)
            }
            return fragment
        }
    }
}
