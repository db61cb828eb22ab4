/*
 * Builds the result screen in code. From the branding and scan result in its arguments, it picks
 * an image, a text and a text colour by the authentication outcome. It then adds a campaign button
 * when the result asks for the in-app browser and has a URL, and always adds a scan-again button.
 * Both buttons act only through fragmentHandlingDelegate. The companion holds the argument keys
 * and withArguments, which the campaign, error and web view fragments also use, so each of them
 * finds its branding under the same key.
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
import com.torroren.android.sdk.integration.dtos.AvScanResult
import com.torroren.android.sdk.integration.views.campaign.AvCampaignFragment
import com.torroren.android.sdk.integration.views.result.AvResultFragment
import com.torroren.avcore.dtos.AuthenticationResult
import java.io.Serializable

/**
 * Shows a scan result in the branding's colours and images, with a way on to the campaign (when
 * the result has one) and back to scanning.
 */
open class ResultFragmentBase : Fragment() {
    /**
     * Set by whoever shows the fragment; button taps do nothing while it is null.
     */
    var fragmentHandlingDelegate: IAvFragmentHandlingDelegate? = null
    var campaignDelegate: IAvCampaignDelegate? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val context = requireContext()
        val branding = requireArguments().getSerializable(BRANDING) as AvBranding
        val result = requireArguments().getSerializable(RESULT) as AvScanResult
        val layout = LinearLayout(context)
        layout.orientation = LinearLayout.VERTICAL
        layout.gravity = Gravity.CENTER
        layout.setBackgroundColor(branding.background(context))
        val image = ImageView(context)
        val text = TextView(context)
        // Only AUTHENTIC and COUNTERFEIT get their own look; every other outcome shows the timeout
        // image and the undecided text in the title colour.
        when (result.authenticationResult) {
            AuthenticationResult.AUTHENTIC -> {
                image.setImageDrawable(branding.scanResultAuthentic(context))
                text.setText(R.string.ResultAuthentic)
                text.setTextColor(branding.resultTextAuthentic(context))
            }
            AuthenticationResult.COUNTERFEIT -> {
                image.setImageDrawable(branding.scanResultBad(context))
                text.setText(R.string.ResultCounterfeit)
                text.setTextColor(branding.resultTextFake(context))
            }
            else -> {
                image.setImageDrawable(branding.scanResultTimeout(context))
                text.setText(R.string.ResultUndecided)
                text.setTextColor(branding.resultTextTitle(context))
            }
        }
        // Children stack top to bottom in the order they are added: image, text, the optional
        // campaign button, then the scan-again button.
        layout.addView(image)
        layout.addView(text)
        // Both conditions are needed: a result with a campaign URL but another action, or with
        // IN_APP_BROWSER but no URL, shows no campaign button.
        if (result.campaignAction == IAvFlowDelegate.AvScanCampaignAction.IN_APP_BROWSER && result.campaignUrl != null) {
            layout.addView(button(R.string.ShowCampaign, branding.resultButtonCenterBackground(context), branding.resultButtonCenterText(context)) {
                fragmentHandlingDelegate?.avOpenCampaignFragment(AvCampaignFragment.newInstance(branding, result))
            })
        }
        layout.addView(button(R.string.ScanAgain, branding.resultButtonBottomBackground(context), branding.resultButtonBottomText(context)) {
            fragmentHandlingDelegate?.avOpenScanFragment()
        })
        return layout
    }

    /**
     * text is a string resource id, while background and textColor are colour values as the
     * branding returns them, not resource ids.
     */
    private fun button(text: Int, background: Int, textColor: Int, onClick: () -> Unit): Button {
        val button = Button(requireContext())
        button.setText(text)
        button.setBackgroundColor(background)
        button.setTextColor(textColor)
        button.setOnClickListener { onClick() }
        return button
    }

    companion object {
        const val BRANDING = "branding"
        const val RESULT = "result"

        fun create(branding: AvBranding, scanResult: AvScanResult): AvResultFragment =
            withArguments(AvResultFragment(), branding, RESULT, scanResult)

        /** The fragment with the branding and its one subject as arguments. */
        internal fun <T : Fragment> withArguments(fragment: T, branding: AvBranding, key: String, subject: Serializable): T {
            // The subject goes in after the branding, so a key equal to BRANDING would overwrite
            // it.
            fragment.arguments = Bundle().apply {
                putSerializable(BRANDING, branding)
                putSerializable(key, subject)
            }
            return fragment
        }
    }
}
