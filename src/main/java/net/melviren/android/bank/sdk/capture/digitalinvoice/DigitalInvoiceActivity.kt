/*
 * Hosts a return-assistant screen for a digital invoice. It reads extractions and return reasons
 * from its launch intent and passes them to a ReturnAssistantFragment. Info and onboarding
 * fragments are layered over it in the same container. Line-item details open in a separate
 * activity, and the item chosen there is handed back to the fragment. When the fragment calls
 * finishWithExtractions, the edited extractions are packed into the result intent and the activity
 * finishes.
 */
package net.melviren.android.bank.sdk.capture.digitalinvoice

import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import androidx.appcompat.app.AppCompatActivity
import info.InfoFragment
import info.InfoListener
import monitoring.ActionCallback
import net.melviren.android.bank.sdk.capture.digitalinvoice.details.LineItemDetailsActivity
import net.melviren.android.capture.network.model.GiniCaptureCompoundExtraction
import net.melviren.android.capture.network.model.GiniCaptureReturnReason
import net.melviren.android.capture.network.model.GiniCaptureSpecificExtraction
import onboarding.OnboardingFragment
import onboarding.OnboardingListener
import resources.R
import returnassistant.ReturnAssistantListener
import ui.ActivityHelper

internal class DigitalInvoiceActivity : AppCompatActivity(), ReturnAssistantListener,
    InfoListener, OnboardingListener {

    /**
     * Stays null if the fragment cannot be found under its tag after recreation. Each use goes
     * through a safe call, so a null here simply skips the work.
     */
    private var returnAssistantFragment: ReturnAssistantFragment? = null

    /**
     * These lateinit maps are set by readIntentExtras in onCreate, before any method that reads
     * them.
     */
    private lateinit var extractions: Map<String, GiniCaptureSpecificExtraction>
    private lateinit var compoundExtractions: Map<String, GiniCaptureCompoundExtraction>
    private lateinit var returnReasons: List<GiniCaptureReturnReason>

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_digital_invoice)

        // Must run before setUpReturnAssistant, because the fragment is built from these values.
        readIntentExtras()

        // After recreation the fragment manager has already re-added the fragment, so it is only
        // looked up. Adding a new one here would stack a second copy.
        if (savedInstanceState == null) {
            setUpReturnAssistant()
        } else {
            restoreReturnAssistant()
        }
        ActivityHelper.setUp(this)
    }

    private fun restoreReturnAssistant() {
        returnAssistantFragment =
            supportFragmentManager.findFragmentByTag(FRAGMENT_TAG_RETURN_ASSISTANT) as ReturnAssistantFragment?
    }

    private fun setUpReturnAssistant() {
        // The tag lookup guards against adding the fragment twice.
        if (!isReturnAssistantShown()) {
            initReturnAssistant()
            showReturnAssistant()
        }

    }

    private fun isReturnAssistantShown(): Boolean {
        return supportFragmentManager.findFragmentByTag(FRAGMENT_TAG_RETURN_ASSISTANT) != null
    }

    private fun readIntentExtras() {
        // A missing extras bundle yields an empty map. The !! throws if any key in the bundle maps
        // to null.
        extractions = intent.extras?.getBundle("EXTRA_IN_EXTRACTIONS")?.let { b: Bundle ->
            b.keySet().map { key: String ->
                Pair(
                    key,
                    b.getParcelable<GiniCaptureSpecificExtraction>(key)!!
                )
            }.toMap()
        } ?: emptyMap()
        compoundExtractions = intent.extras?.getBundle("EXTRA_IN_COMPOUND_EXTRACTIONS")?.let { b: Bundle ->
            b.keySet().map { key: String ->
                Pair(
                    key,
                    b.getParcelable<GiniCaptureCompoundExtraction>(key)!!
                )
            }.toMap()
        } ?: emptyMap()
        returnReasons =
            intent.extras?.getParcelableArrayList("EXTRA_IN_RETURN_REASONS") ?: emptyList()
    }

    private fun initReturnAssistant() {
        returnAssistantFragment =
            ReturnAssistantFragment.newInstance(extractions, compoundExtractions, returnReasons)
    }

    private fun showReturnAssistant() {
        // A null fragment means nothing is added to the container.
        returnAssistantFragment?.let {
            supportFragmentManager.beginTransaction()
                .add(
                    R.id.fragment_container, it,
                    FRAGMENT_TAG_RETURN_ASSISTANT
                ).commit()
        }
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        super.onCreateOptionsMenu(menu)
        menuInflater.inflate(R.menu.menu_digital_invoice, menu)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {

        // The finally block below makes the exit call run even when a branch throws, so enter and
        // exit calls always come in pairs.
        ActionCallback.onOptionsItemSelectedEnter(item)
        return try {
            when {
                // The toolbar's up button behaves exactly like the back button.
                item.itemId == android.R.id.home -> {
                    onBackPressed()
                    true
                }
                item.itemId == R.id.info -> {
                    showInfoFragment()
                    true
                }
                else -> super.onOptionsItemSelected(item)
            }
        } finally {
            ActionCallback.onOptionsItemSelectedExit()
        }

    }

    private fun showInfoFragment() {
        // Opening info again while it is already shown does nothing.
        if (supportFragmentManager.findFragmentByTag("TAG_INFO") != null) {
            return
        }

        val transaction = supportFragmentManager.beginTransaction()
        val infoFragment = InfoFragment.newInstance()
        infoFragment.setListener(this)
        transaction.add(R.id.fragment_container, infoFragment, "TAG_INFO")
        transaction.commit()
    }

    /**
     * Unlike showInfoFragment, this makes no tag check first, so repeated calls add another
     * onboarding fragment each time.
     */
    override fun showOnboarding() {
        val transaction = supportFragmentManager.beginTransaction()
        val infoFragment = OnboardingFragment.newInstance()
        infoFragment.setListener(this)
        transaction.add(R.id.fragment_container, infoFragment, "TAG_ONBOARDING")
        transaction.commit()
    }

    /**
     * showLineItemDetails and openLineItemDetails both launch the details screen the same way. The
     * request code lets onActivityResult pick out its result.
     */
    override fun showLineItemDetails(selectableLineItem: SelectableLineItem) {
        startActivityForResult(
            LineItemDetailsActivity.newIntent(this, selectableLineItem, returnReasons),
            LINE_ITEM_DETAILS_REQUEST_CODE
        )
    }

    override fun openLineItemDetails(selectableLineItem: SelectableLineItem) {
        startActivityForResult(
            LineItemDetailsActivity.newIntent(this, selectableLineItem, returnReasons),
            LINE_ITEM_DETAILS_REQUEST_CODE
        )
    }

    /**
     * The listener is cleared before the fragment is removed, so the removed fragment no longer
     * calls back into this activity.
     */
    override fun dismissOnboarding() {
        (supportFragmentManager.findFragmentByTag("TAG_ONBOARDING") as? OnboardingFragment)?.let {
            it.setListener(null)
            supportFragmentManager.beginTransaction()
                .remove(it)
                .commit()
        }
    }

    override fun dismissInfo() {
        (supportFragmentManager.findFragmentByTag("TAG_INFO") as? InfoFragment)?.let {
            it.setListener(null)
            supportFragmentManager.beginTransaction()
                .remove(it)
                .commit()
        }
    }

    /**
     * Each map entry is stored as a parcelable under its own key, inside a bundle for its kind.
     * The result is set to OK and the activity finishes.
     */
    override fun finishWithExtractions(
        specificExtractions: Map<String, GiniCaptureSpecificExtraction>,
        compoundExtractions: Map<String, GiniCaptureCompoundExtraction>,
    ) {
        val intent = Intent()

        val specificExtractionsBundle = Bundle()

        specificExtractions.forEach { ex ->
            specificExtractionsBundle.putParcelable(ex.key, ex.value)
        }

        intent.putExtra(
            "GC_EXTRA_OUT_EXTRACTIONS",
            specificExtractionsBundle
        )

        val compoundExtractionsBundle = Bundle()

        compoundExtractions.forEach { ex ->
            compoundExtractionsBundle.putParcelable(ex.key, ex.value)
        }

        intent.putExtra(
            "GC_EXTRA_OUT_COMPOUND_EXTRACTIONS",
            compoundExtractionsBundle
        )

        setResult(RESULT_OK, intent)
        finish()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only an OK result from the details screen is handled. A cancelled result, or one with no
        // item, leaves the fragment unchanged.
        if (requestCode == LINE_ITEM_DETAILS_REQUEST_CODE && resultCode == RESULT_OK) {
            data?.getParcelableExtra<SelectableLineItem>(
                "EXTRA_OUT_SELECTABLE_LINE_ITEM"
            )?.let { selectedLineItem ->
                returnAssistantFragment?.onLineItemSelected(selectedLineItem)
            }
        }
    }

    companion object {
        private const val FRAGMENT_TAG_RETURN_ASSISTANT = "RETURN_ASSISTANT_FRAGMENT"
        internal const val LINE_ITEM_DETAILS_REQUEST_CODE = 1
    }
}
