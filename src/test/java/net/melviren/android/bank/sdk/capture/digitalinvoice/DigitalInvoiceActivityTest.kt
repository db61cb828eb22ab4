package net.melviren.android.bank.sdk.capture.digitalinvoice

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.CheckBox
import android.widget.RadioGroup
import androidx.appcompat.app.AppCompatActivity
import net.melviren.android.bank.sdk.capture.digitalinvoice.details.LineItemDetailsActivity
import net.melviren.android.capture.network.model.GiniCaptureCompoundExtraction
import net.melviren.android.capture.network.model.GiniCaptureReturnReason
import net.melviren.android.capture.network.model.GiniCaptureSpecificExtraction
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import resources.R

@RunWith(RobolectricTestRunner::class)
class DigitalInvoiceActivityTest {
    private fun extraction(name: String, value: String) = GiniCaptureSpecificExtraction(name, value, name, null, ArrayList())

    private fun row(description: String, quantity: String, price: String) = mapOf(
        "description" to extraction("description", description),
        "quantity" to extraction("quantity", quantity),
        "grossPrice" to extraction("grossPrice", price)
    )

    private fun open(): AppCompatActivity {
        val lineItems = GiniCaptureCompoundExtraction("lineItems", listOf(row("Shirt", "2", "15.00:EUR"), row("Shoes", "1", "49.90:EUR")))
        val intent = Intent()
            .putExtra("EXTRA_IN_EXTRACTIONS", Bundle().apply {
                putParcelable("iban", extraction("iban", "AT611904300234573201"))
                putParcelable("amountToPay", extraction("amountToPay", "79.90:EUR"))
            })
            .putExtra("EXTRA_IN_COMPOUND_EXTRACTIONS", Bundle().apply { putParcelable("lineItems", lineItems) })
            .putParcelableArrayListExtra("EXTRA_IN_RETURN_REASONS",
                arrayListOf(GiniCaptureReturnReason("r1", "Too small"), GiniCaptureReturnReason("r2", "Damaged")))
        @Suppress("UNCHECKED_CAST")
        val screen = Class.forName("net.melviren.android.bank.sdk.capture.digitalinvoice.DigitalInvoiceActivity") as Class<AppCompatActivity>
        return Robolectric.buildActivity(screen, intent).setup().get()
    }

    private fun View.find(test: (View) -> Boolean): View? {
        if (test(this)) return this
        if (this is ViewGroup) for (i in 0 until childCount) getChildAt(i).find(test)?.let { return it }
        return null
    }

    private fun Activity.button(text: Int) = window.decorView.find { it is Button && it.text == getString(text) }!!

    @Test
    fun returnedItemIsLeftOutOfTheAmountToPay() {
        val activity = open()
        activity.window.decorView.find { it is CheckBox && it.text.startsWith("Shoes") }!!.performClick()
        val details = shadowOf(activity).nextStartedActivityForResult
        assertEquals(LineItemDetailsActivity::class.java.name, details.intent.component!!.className)

        val detailsScreen = Robolectric.buildActivity(LineItemDetailsActivity::class.java, details.intent).setup().get()
        detailsScreen.findViewById<RadioGroup>(R.id.line_item_reasons)!!.check(2)
        detailsScreen.findViewById<Button>(R.id.line_item_save)!!.performClick()
        val returned = shadowOf(detailsScreen).resultIntent
        @Suppress("DEPRECATION")
        assertEquals("r2", returned.getParcelableExtra<SelectableLineItem>("EXTRA_OUT_SELECTABLE_LINE_ITEM")!!.reason!!.id)
        shadowOf(activity).receiveResult(details.intent, Activity.RESULT_OK, returned)

        activity.button(R.string.gc_return_assistant_pay).performClick()
        assertTrue(activity.isFinishing)
        val result = shadowOf(activity).resultIntent
        @Suppress("DEPRECATION")
        val paid = result.getBundleExtra("GC_EXTRA_OUT_EXTRACTIONS")!!.getParcelable<GiniCaptureSpecificExtraction>("amountToPay")!!
        assertEquals("30.00:EUR", paid.e())
        assertNotNull(result.getBundleExtra("GC_EXTRA_OUT_COMPOUND_EXTRACTIONS")!!.get("lineItems"))
    }

    @Test
    fun infoAndOnboardingOpenAndClose() {
        val activity = open()
        shadowOf(activity).clickMenuItem(R.id.info)
        shadowOf(android.os.Looper.getMainLooper()).idle()
        assertNotNull(activity.supportFragmentManager.findFragmentByTag("TAG_INFO"))
        activity.button(R.string.gc_return_assistant_how_it_works).performClick()
        shadowOf(android.os.Looper.getMainLooper()).idle()
        assertNotNull(activity.supportFragmentManager.findFragmentByTag("TAG_ONBOARDING"))
        activity.button(R.string.gc_return_assistant_got_it).performClick()
        activity.button(resources.R.string.gc_exit).performClick()
        shadowOf(android.os.Looper.getMainLooper()).idle()
        assertNull(activity.supportFragmentManager.findFragmentByTag("TAG_ONBOARDING"))
        assertNull(activity.supportFragmentManager.findFragmentByTag("TAG_INFO"))
    }
}
