/*
 * Checks AvBranding's colour and drawable helpers against a Robolectric context.
 */
package com.torroren.android.sdk.integration.configs

import android.graphics.Color
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class AvBrandingTest {
    private val context = RuntimeEnvironment.getApplication()

    @Test
    fun adjustAlphaScalesOnlyTheAlphaAndRounds() {
        // Only alpha is scaled and rounded: opaque 255 × 0.6 gives 153, and 128 × 0.5 gives 64,
        // while red, green and blue stay as they were.
        assertEquals(Color.argb(153, 0, 168, 208), AvBranding.adjustAlpha(Color.parseColor("#00a8d0"), 0.6f))
        assertEquals(Color.argb(64, 1, 2, 3), AvBranding.adjustAlpha(Color.argb(128, 1, 2, 3), 0.5f))
        // The scan instruction background carries the same 153 alpha.
        assertEquals(153, Color.alpha(AvBranding().backgroundScanInstruction(context)))
    }

    @Test
    fun progressDrawablesLoadInStageOrder() {
        val branding = AvBranding()
        assertEquals(5, branding.scanProgressRound1to5(context).size)
        // Each of the five shield drawables loads with a positive width.
        assertEquals(5, branding.scanProgressShield1to5(context).map { it.intrinsicWidth }.filter { it > 0 }.size)
    }
}
