/*
 * Runs the SDK's shared helpers through their public calls under Robolectric. Each test sets up
 * only what its helper reads: plain strings and bytes, a raw resource, a set-up activity for the
 * dialog, or a shadow camera manager holding a single back camera.
 */
package com.torroren.android.sdk.commons

import android.hardware.camera2.CameraCharacteristics
import android.hardware.camera2.CameraManager
import android.widget.ProgressBar
import androidx.appcompat.app.AppCompatActivity
import com.torroren.android.sdk.R
import com.torroren.android.sdk.commons.compatibility.CompatibilityHelper
import com.torroren.android.sdk.commons.ui.DialogFactory_
import com.torroren.android.sdk.commons.ui.spinkit.style.DoubleBounce
import com.torroren.android.sdk.integration.AvCompatibility
import com.torroren.android.sdk.integration.configs.AvBranding
import com.torroren.android.sdk.integration.configs.AvCameraConfig
import com.torroren.android.sdk.integration.configs.AvScanConfig
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowCameraCharacteristics

/** The SDK's common helpers, through their public entries. */
@RunWith(RobolectricTestRunner::class)
class CommonsTest {
    private val context = RuntimeEnvironment.getApplication()

    @Test
    fun deviceNamePatternsMatchWholeNamesIgnoringCaseAndNeverWhenEmpty() {
        // The pattern must cover the whole name, regardless of case: "sm-g9.*" matches "SM-G991B",
        // but the bare prefix "sm-g9" does not, and an empty pattern matches nothing.
        assertTrue(PatternMatcher.deviceNameIsMatching("sm-g9.*", "SM-G991B"))
        assertFalse(PatternMatcher.deviceNameIsMatching("sm-g9", "SM-G991B"))
        assertFalse(PatternMatcher.deviceNameIsMatching("", "SM-G991B"))
    }

    @Test
    fun idempotencyKeysAreFreshLowerCaseHex() {
        // Each byte becomes two lower-case hex digits read as unsigned: -1 gives "ff" and -128
        // gives "80".
        assertEquals("00ff7f80", HexString.fromBytes(byteArrayOf(0, -1, 127, -128)))
        val key = Random.generateIdempotencyKey()
        // A key is 32 lower-case hex digits, and two calls give different keys.
        assertTrue(key.matches(Regex("[0-9a-f]{32}")))
        assertTrue(key != Random.generateIdempotencyKey())
    }

    @Test
    fun rawResourceIsReadAsText() {
        // Only the start is checked: the raw resource comes back as the text of a PEM certificate.
        assertTrue(ResourceReader.readTextFromResource(context.resources, R.raw.session_v10_certs).startsWith("-----BEGIN CERTIFICATE-----"))
    }

    @Test
    fun progressDialogSpinsADoubleBounce() {
        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        // The factory shows the dialog itself, since no show call is made here.
        val dialog = DialogFactory_.getInstance_(activity).getSimpleProgressBarDialog(activity, AvBranding())
        assertTrue(dialog.isShowing)
        // The indeterminate drawable is the DoubleBounce animation from the spinkit styles.
        assertTrue(dialog.findViewById<ProgressBar>(R.id.progressBar)!!.indeterminateDrawable is DoubleBounce)
    }

    @Test
    fun deviceIsCompatibleOnlyWithACameraFacingAsConfigured() {
        // A config whose camera config asks for the front camera.
        val front = object : AvScanConfig() {
            override fun cameraConfig() = object : AvCameraConfig() {
                override fun facing() = CameraFacing.FRONT
            }
        }
        val manager = context.getSystemService(CameraManager::class.java)
        val back = ShadowCameraCharacteristics.newCameraCharacteristics()
        // The only camera faces back and reports the FULL hardware level.
        shadowOf(back).set(CameraCharacteristics.LENS_FACING, CameraCharacteristics.LENS_FACING_BACK)
        shadowOf(back).set(CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL, CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL_FULL)
        shadowOf(manager).addCamera("0", back)
        // The default config passes with this single back camera; the front-facing config fails
        // since no camera faces front.
        assertEquals(AvCompatibility.CompatibilityLevel.COMPATIBLE, CompatibilityHelper.isDeviceCompatible(context, AvScanConfig()))
        assertEquals(AvCompatibility.CompatibilityLevel.NOT_COMPATIBLE, CompatibilityHelper.isDeviceCompatible(context, front))
    }
}
