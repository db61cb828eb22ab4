/*
 * A ScanFragment that, once attached, requires its host activity to implement IAvFlowDelegate and
 * keeps it as flowDelegate; the companion lists the permissions to request and builds instances
 * through ScanFragment.newInstance.
 */
package com.torroren.android.sdk.integration.views.scan

import android.content.Context
import com.torroren.android.sdk.integration.IAvFlowDelegate
import com.torroren.android.sdk.integration.configs.AvBranding
import com.torroren.android.sdk.integration.configs.AvScanConfig
import com.torroren.android.sdk.scan.ScanFragment

open class AvScanFragment : ScanFragment() {

    override fun onAttach(context: Context) {
        super.onAttach(context)

        try {
            // A host without the interface fails here, and the exception is rethrown with the
            // activity's text in its message.
            this.flowDelegate = this.activity as IAvFlowDelegate
        } catch (exception: ClassCastException) {
            throw ClassCastException(this.activity.toString() + " must implement IAvFlowDelegate")
        }

    }


    /**
     * requiredPermissions builds a new array on every read, so a caller may change its copy
     * freely.
     */
    companion object {

        /**
         * Required permissions of the fragment.
         *
         */
        val requiredPermissions: Array<String>
            get() = arrayOf("android.permission.CAMERA",
                "android.permission.FLASHLIGHT",
                "android.permission.INTERNET",
                "android.permission.ACCESS_COARSE_LOCATION",
                "android.permission.ACCESS_FINE_LOCATION",
                "android.permission.ACCESS_WIFI_STATE",
                "android.permission.ACCESS_NETWORK_STATE")


        /**
         * Create a new instance of this fragment with the given branding and scan configuration.
         */
        fun newInstance(branding: AvBranding, scanConfig: AvScanConfig): AvScanFragment {
            return ScanFragment.newInstance(branding, scanConfig)
        }

    }
}
