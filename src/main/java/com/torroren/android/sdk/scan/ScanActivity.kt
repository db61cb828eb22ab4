package com.torroren.android.sdk.scan

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.Bundle
import android.view.WindowManager
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import com.torroren.android.sdk.R
import com.torroren.android.sdk.integration.AvInfo
import com.torroren.android.sdk.commons.locale.LocaleHelper
import com.torroren.android.sdk.integration.IAvCampaignDelegate
import com.torroren.android.sdk.integration.IAvFlowDelegate
import com.torroren.android.sdk.integration.IAvFragmentHandlingDelegate
import com.torroren.android.sdk.integration.configs.AvBranding
import com.torroren.android.sdk.integration.configs.AvScanConfig
import com.torroren.android.sdk.integration.dtos.AvScanResult
import com.torroren.android.sdk.integration.views.campaign.AvCampaignFragment
import com.torroren.android.sdk.integration.views.result.AvResultErrorFragment
import com.torroren.android.sdk.integration.views.result.AvResultFragment
import com.torroren.android.sdk.integration.views.scan.AvScanFragment
import com.torroren.android.sdk.integration.views.scan.legacy.AvScanFragmentLegacy
import java.net.URL
import logging.AppLogger

/**
 * [AppCompatActivity] for the scan flow which hosts all [Fragment]s
 */
open class ScanActivity(
    var branding: AvBranding = AvBranding(),
    var scanConfig: AvScanConfig = AvScanConfig()
) : AppCompatActivity(), IAvFlowDelegate, IAvFragmentHandlingDelegate,
    IAvCampaignDelegate {
    /**
     * Runs before onCreate, so the locale comes from scanConfig as it stands at construction.
     * Assigning scanConfig later does not relocalize this context.
     */
    public override fun attachBaseContext(context: Context) {
        val config = scanConfig.localeConfig()
        val localizedContext = LocaleHelper.reconfigureContextWithLocale(context, config)
        super.attachBaseContext(localizedContext)
    }

    /**
     * Clear the fragment stack.
     */
    protected fun clearFragmentStack() {
        if (!supportFragmentManager.isStateSaved) {
            supportFragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE)
        }
    }

    /**
     * Customize action bar depending on the state.
     */
    protected open fun customizeActionBar() {
        // set title
        this.setTitle("")

        this.supportActionBar?.setDisplayHomeAsUpEnabled(false)
        this.supportActionBar?.setHomeButtonEnabled(true)
        this.supportActionBar?.setDisplayShowHomeEnabled(true)
        this.supportActionBar?.setDisplayShowCustomEnabled(true)
        this.supportActionBar?.setDisplayShowTitleEnabled(false)
        this.supportActionBar?.setHomeAsUpIndicator(null as Drawable?)

        // handle transparency for the toolbar
        val toolbar = this.findViewById<Toolbar>(R.id.toolbar)
        toolbar?.setBackgroundColor(Color.TRANSPARENT)
    }

    /**
     * Bundle handling of the intent.
     */
    protected fun intentBundleHandling() {
        if (supportFragmentManager.backStackEntryCount == 0) {
            this.avOpenScanFragment()
        }
    }

    /**
     * Above one entry the default back handling runs. At the first entry the task is sent to the
     * background instead of finishing the activity.
     */
    override fun onBackPressed() {
        // user has moved on from the initial fragment
        if (supportFragmentManager.backStackEntryCount > 1) {
            super.onBackPressed()
        } else {
            // user has reached the initial fragment
            moveTaskToBack(true) // minimize and not kill the application
        }
    }

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        this.setContentView(R.layout.av_activity_scan)

        // The flag is needed for the status and navigation bar colors below to take effect.
        this.window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
        this.window.statusBarColor = branding.universalPrimaryDark(this)
        window.navigationBarColor = branding.universalPrimaryDark(this)

        val toolbar = this.findViewById<Toolbar>(R.id.toolbar)
        // customizeActionBar works on supportActionBar and on the same toolbar, so it must run
        // after this.
        this.setSupportActionBar(toolbar)

        this.customizeActionBar()
    }

    public override fun onNewIntent(newIntent: Intent) {
        super.onNewIntent(newIntent)

        // set the new intent
        this.setIntent(newIntent)
        // Uses the same check as onStart, so a new intent opens the scan fragment only when
        // backStackEntryCount is zero.
        this.intentBundleHandling()
    }

    public override fun onPause() {
        super.onPause()
    }

    override fun onPointerCaptureChanged(hasCapture: Boolean) {
        //Unused function
    }

    public override fun onResume() {
        super.onResume()
    }

    /**
     * Runs on every start, not only the first, so intentBundleHandling must leave an existing
     * fragment in place.
     */
    public override fun onStart() {
        super.onStart()

        // handle intent content
        this.intentBundleHandling()
    }

    /**
     * Open a fragment.
     */
    protected open fun openFragment(fragment: Fragment) {
        // loop to log all fragments
        for (entry in 0..supportFragmentManager.backStackEntryCount - 1) {
            // Only logs, and the stack is not changed.
            AppLogger.ErrorLogger.debug("ScanActivity, found fragment: ${supportFragmentManager.getBackStackEntryAt(entry).name}")
        }
        // fragment.tag is passed to both replace and addToBackStack. It is null for a fragment that was never added
        // with a tag.
        supportFragmentManager.beginTransaction().replace(R.id.content_frame, fragment, fragment.tag)
            .addToBackStack(fragment.tag)
            .commit()
    }

    /**
     * Opens the campaign code scanner fragment.
     */
    override fun avOpenCampaignFragment(campaignFragment: AvCampaignFragment) {
        openFragment(campaignFragment)
    }

    /**
     * Open the scanning fragment.
     */
    override fun avOpenScanFragment() {
        // Cleared first, so an earlier result or campaign fragment does not remain beneath the new
        // scan fragment.
        this.clearFragmentStack()

        // Only a core version starting with "6." gets the legacy fragment. For example, "6.3" is
        // legacy, while "7.0" and "60.0" are not.
        val scanFragment =
                if (AvInfo.coreVersion().startsWith("6.")) {
                    AvScanFragmentLegacy.newInstance(branding, scanConfig)
                } else {
                    AvScanFragment.newInstance(branding, scanConfig)
                }

        openFragment(scanFragment)
    }

    /**
     * Empty implementations of the IAvFlowDelegate methods, which are not used by this activity.
     */
    override fun avContactUsRequest() {}

    override fun avGuideRequest() {}

    override fun avIncidentRequest(avScanResult: AvScanResult): Unit {}

    override fun avReadyToScan() {
        // Runs the default body declared in IAvFlowDelegate.
        super<IAvFlowDelegate>.avReadyToScan();
    }

    /**
     * Scan did complete with a result.
     *
     * @param scanResult The result of the scan.
     */
    override fun avScanDidCompleteWithResult(scanResult: AvScanResult) {
        openFragment(AvResultFragment.newInstance(branding, scanResult))
    }

    override fun avScanningLabel(label: String) {
        super<IAvFlowDelegate>.avScanningLabel(label)
    }

    /**
     * Scan did end with an unrecoverable error.
     *
     * @param scanError the reason of the scan failure.
     * @param url the URL in order to solve the error, if applicable.
     */
    override fun avUnrecoverableError(scanError: IAvFlowDelegate.AvScanError, url: URL?) {
        // With a URL, the error goes to an external viewer and no error fragment is shown.
        // AvResultErrorFragment opens only when there is no URL.
        if (url != null) {
            val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url.toString()))
            startActivity(intent)
        } else {
            openFragment(AvResultErrorFragment.newInstance(branding, scanError))
        }
    }
}
