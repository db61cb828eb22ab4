/*
 * Builds, in code, a centred vertical column with the branding's bad-result image, an error line
 * and a scan-again button. It reads the branding and the scan error that create stores under
 * BRANDING and ERROR. The button is the only way out, and it goes through the fragment handling
 * delegate.
 */
package com.torroren.android.sdk.internal.views

import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.torroren.android.sdk.R
import com.torroren.android.sdk.integration.IAvCampaignDelegate
import com.torroren.android.sdk.integration.IAvFlowDelegate
import com.torroren.android.sdk.integration.IAvFragmentHandlingDelegate
import com.torroren.android.sdk.integration.configs.AvBranding
import com.torroren.android.sdk.integration.views.result.AvResultErrorFragment

/**
 * Shows why a scan ended without a result, with a way back to scanning.
 */
open class ResultErrorFragmentBase : Fragment() {
    var fragmentHandlingDelegate: IAvFragmentHandlingDelegate? = null
    var campaignDelegate: IAvCampaignDelegate? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val context = requireContext()
        val branding = requireArguments().getSerializable(ResultFragmentBase.BRANDING) as AvBranding
        // The error uses this class's ERROR key while the branding uses ResultFragmentBase's
        // BRANDING key. The two keys must differ, or the error would replace the branding in the
        // bundle.
        val error = requireArguments().getSerializable(ERROR) as IAvFlowDelegate.AvScanError
        val layout = LinearLayout(context)
        layout.orientation = LinearLayout.VERTICAL
        layout.gravity = Gravity.CENTER
        layout.setBackgroundColor(branding.background(context))
        layout.addView(ImageView(context).apply { setImageDrawable(branding.scanResultBad(context)) })
        layout.addView(TextView(context).apply {
            // The error's enum name follows the ResultError text in brackets, so an error named X
            // reads as that text, a space and (X).
            text = getString(R.string.ResultError) + " (" + error.name + ")"
            setTextColor(branding.resultTextTitle(context))
        })
        layout.addView(Button(context).apply {
            setText(R.string.ScanAgain)
            setBackgroundColor(branding.resultButtonBottomBackground(context))
            setTextColor(branding.resultButtonBottomText(context))
            // With no delegate set, the tap does nothing.
            setOnClickListener { fragmentHandlingDelegate?.avOpenScanFragment() }
        })
        return layout
    }

    companion object {
        const val ERROR = "error"

        fun create(branding: AvBranding, scanError: IAvFlowDelegate.AvScanError): AvResultErrorFragment =
            ResultFragmentBase.withArguments(AvResultErrorFragment(), branding, ERROR, scanError)
    }
}
