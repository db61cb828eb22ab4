/*
 * Opens the digital invoice screen under Robolectric and walks its info and onboarding screens
 * through the menu and their buttons, checking by tag that each fragment appears and then goes
 * away. open builds the activity from its class name. find searches the view tree depth-first for
 * the first view the test accepts, and button uses it to find a Button showing a given string. The
 * main looper is idled after each step whose work is posted, before the fragment manager is asked.
 */
package net.melviren.android.bank.sdk.capture.digitalinvoice

import android.app.Activity
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import androidx.appcompat.app.AppCompatActivity
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import resources.R

/** The return assistant's own path (line items kept and returned) is GiniPluginTest's. */
@RunWith(RobolectricTestRunner::class)
class DigitalInvoiceActivityTest {
    private fun open(): AppCompatActivity {
        @Suppress("UNCHECKED_CAST")
        val screen = Class.forName("net.melviren.android.bank.sdk.capture.digitalinvoice.DigitalInvoiceActivity") as Class<AppCompatActivity>
        // setup takes the activity through its start-up lifecycle to a visible, resumed screen
        // with its menu in place.
        return Robolectric.buildActivity(screen, Intent()).setup().get()
    }

    private fun View.find(test: (View) -> Boolean): View? {
        if (test(this)) return this
        // Pre-order search: a group is tested before its children, and the first child subtree
        // with a match ends the loop.
        if (this is ViewGroup) for (i in 0 until childCount) getChildAt(i).find(test)?.let { return it }
        return null
    }

    /**
     * Throws a NullPointerException when no Button in the window shows that string.
     */
    private fun Activity.button(text: Int) = window.decorView.find { it is Button && it.text == getString(text) }!!

    @Test
    fun infoAndOnboardingOpenAndClose() {
        val activity = open()
        shadowOf(activity).clickMenuItem(R.id.info)
        // Idling runs the posted fragment transaction, without which findFragmentByTag would still
        // return null.
        shadowOf(android.os.Looper.getMainLooper()).idle()
        assertNotNull(activity.supportFragmentManager.findFragmentByTag("TAG_INFO"))
        activity.button(R.string.gc_return_assistant_how_it_works).performClick()
        shadowOf(android.os.Looper.getMainLooper()).idle()
        assertNotNull(activity.supportFragmentManager.findFragmentByTag("TAG_ONBOARDING"))
        // Both buttons are pressed with no idle between them, so the single idle below must leave
        // neither fragment in the manager.
        activity.button(R.string.gc_return_assistant_got_it).performClick()
        activity.button(resources.R.string.gc_exit).performClick()
        shadowOf(android.os.Looper.getMainLooper()).idle()
        assertNull(activity.supportFragmentManager.findFragmentByTag("TAG_ONBOARDING"))
        assertNull(activity.supportFragmentManager.findFragmentByTag("TAG_INFO"))
    }
}
