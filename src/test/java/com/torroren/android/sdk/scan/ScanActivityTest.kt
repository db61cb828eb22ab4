package com.torroren.android.sdk.scan

import android.Manifest
import android.hardware.Camera
import android.os.Looper
import android.widget.Button
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.torroren.android.sdk.R
import com.torroren.android.sdk.integration.IAvFlowDelegate
import com.torroren.android.sdk.scan.camera.legacy.CameraController
import com.torroren.android.sdk.scan.legacy.ScanFragmentTemplateLegacy
import com.torroren.android.sdk.integration.dtos.AvScanResult
import com.torroren.android.sdk.integration.views.campaign.AvCampaignFragment
import com.torroren.android.sdk.integration.views.result.AvResultErrorFragment
import com.torroren.android.sdk.integration.views.result.AvResultFragment
import com.torroren.android.sdk.integration.views.scan.AvScanActivity
import com.torroren.avcore.dtos.AuthenticationResult
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowCamera
import org.robolectric.shadows.ShadowDialog
import uc.unicredit.plugin.TorroRenActivity

@RunWith(RobolectricTestRunner::class)
class ScanActivityTest {
    private fun ScanActivity.shown(): Fragment? {
        shadowOf(Looper.getMainLooper()).idle()
        return supportFragmentManager.findFragmentById(R.id.content_frame)
    }

    @Test
    fun missingCameraPermissionIsExplainedOnceThenEndsInAnError() {
        val screen = Robolectric.buildActivity(AvScanActivity::class.java).setup()
        val explanation = ShadowDialog.getLatestDialog() as androidx.appcompat.app.AlertDialog
        assertEquals(screen.get().getString(R.string.AlertCameraPermissionMessage),
            explanation.findViewById<TextView>(android.R.id.message)!!.text.toString())
        screen.pause().resume()
        val error = screen.get().shown()
        assertTrue(error is AvResultErrorFragment)
        assertTrue((error!!.requireView() as android.view.ViewGroup).getChildAt(1).let { it as TextView }.text
            .contains(IAvFlowDelegate.AvScanError.CAMERA_PERMISSION_DENIED_PERMANENTLY.name))
    }

    @Test
    fun torchMenuItemTurnsTheTorchOffAndOn() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.ACCESS_FINE_LOCATION)
        ShadowCamera.addCameraInfo(0, Camera.CameraInfo().apply { facing = Camera.CameraInfo.CAMERA_FACING_BACK })
        val screen = Robolectric.buildActivity(TorroRenActivity::class.java).setup().get()
        val fragment = screen.shown() as ScanFragmentTemplateLegacy
        val field = CameraController::class.java.getDeclaredField("camera").apply { isAccessible = true }
        val camera = field.get(fragment.cameraControlLegacy) as Camera
        camera.parameters = camera.parameters.also { shadowOf(it).setSupportedFlashModes(Camera.Parameters.FLASH_MODE_OFF, Camera.Parameters.FLASH_MODE_TORCH) }
        shadowOf(screen).clickMenuItem(R.id.menu_action_torch_on_off)
        assertEquals(Camera.Parameters.FLASH_MODE_OFF, camera.parameters.flashMode)
        shadowOf(screen).clickMenuItem(R.id.menu_action_torch_on_off)
        assertEquals(Camera.Parameters.FLASH_MODE_TORCH, camera.parameters.flashMode)
    }

    @Test
    fun resultLeadsToItsCampaignAndBack() {
        val screen = Robolectric.buildActivity(AvScanActivity::class.java).setup().get()
        val result = AvScanResult(true, "s1", "TR2026LABEL7-G", null, null, null, AuthenticationResult.AUTHENTIC, null,
            IAvFlowDelegate.AvScanResultAction.STATIC, null, IAvFlowDelegate.AvScanCampaignAction.IN_APP_BROWSER,
            "https://localhost/campaign", emptyList())
        screen.avScanDidCompleteWithResult(result)
        val shown = screen.shown()
        assertTrue(shown is AvResultFragment)
        val more = (shown!!.requireView() as android.view.ViewGroup).getChildAt(2) as Button
        assertEquals(screen.getString(R.string.ShowCampaign), more.text)
        more.performClick()
        assertTrue(screen.shown() is AvCampaignFragment)
        screen.onBackPressed()
        assertTrue(screen.shown() is AvResultFragment)
    }
}
