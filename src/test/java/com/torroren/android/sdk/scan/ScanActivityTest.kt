/*
 * Drives the scan screens under Robolectric and judges each step by which fragment fills
 * content_frame. Camera and location permissions are granted for the scanning tests and left out
 * for the permission test. Network state comes from a shadow ConnectivityManager, and the core's
 * flow controller is read from its delegate.
 */
package com.torroren.android.sdk.scan

import android.Manifest
import android.hardware.Camera
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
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
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowCamera
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowNetworkCapabilities
import com.torroren.android.sdk.scan.session.legacy.CoreDelegateLegacy_
import uc.unicredit.plugin.TorroRenActivity

@RunWith(RobolectricTestRunner::class)
class ScanActivityTest {
    /**
     * Runs pending main-looper work first, because fragment transactions are committed later, then
     * returns whatever fills content_frame, or null.
     */
    private fun ScanActivity.shown(): Fragment? {
        shadowOf(Looper.getMainLooper()).idle()
        return supportFragmentManager.findFragmentById(R.id.content_frame)
    }

    @Test
    fun missingCameraPermissionIsExplainedOnceThenEndsInAnError() {
        // No camera permission is granted here, so start-up shows the explanation dialog.
        val screen = Robolectric.buildActivity(AvScanActivity::class.java).setup()
        val explanation = ShadowDialog.getLatestDialog() as androidx.appcompat.app.AlertDialog
        assertEquals(screen.get().getString(R.string.AlertCameraPermissionMessage),
            explanation.findViewById<TextView>(android.R.id.message)!!.text.toString())
        // A second resume, still without the permission, leads to the error fragment instead of
        // another explanation.
        screen.pause().resume()
        val error = screen.get().shown()
        assertTrue(error is AvResultErrorFragment)
        // The error view's second child is a TextView whose text names
        // CAMERA_PERMISSION_DENIED_PERMANENTLY.
        assertTrue((error!!.requireView() as android.view.ViewGroup).getChildAt(1).let { it as TextView }.text
            .contains(IAvFlowDelegate.AvScanError.CAMERA_PERMISSION_DENIED_PERMANENTLY.name))
    }

    private fun scanScreen(): TorroRenActivity {
        // Grants camera and fine location and registers one back camera, so the screen opens on
        // the scanning fragment.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.ACCESS_FINE_LOCATION)
        ShadowCamera.addCameraInfo(0, Camera.CameraInfo().apply { facing = Camera.CameraInfo.CAMERA_FACING_BACK })
        return Robolectric.buildActivity(TorroRenActivity::class.java).setup().get()
    }

    @Test
    fun torchMenuItemTurnsTheTorchOffAndOn() {
        val screen = scanScreen()
        val fragment = screen.shown() as ScanFragmentTemplateLegacy
        // The camera field is private to CameraController, so it is read by reflection.
        val field = CameraController::class.java.getDeclaredField("camera").apply { isAccessible = true }
        val camera = field.get(fragment.cameraControlLegacy) as Camera
        // Declares off and torch as supported flash modes and writes the parameters back to the
        // camera.
        camera.parameters = camera.parameters.also { shadowOf(it).setSupportedFlashModes(Camera.Parameters.FLASH_MODE_OFF, Camera.Parameters.FLASH_MODE_TORCH) }
        // The first tap leaves the flash off and the second sets it to torch.
        shadowOf(screen).clickMenuItem(R.id.menu_action_torch_on_off)
        assertEquals(Camera.Parameters.FLASH_MODE_OFF, camera.parameters.flashMode)
        shadowOf(screen).clickMenuItem(R.id.menu_action_torch_on_off)
        assertEquals(Camera.Parameters.FLASH_MODE_TORCH, camera.parameters.flashMode)
    }

    @Test
    fun repeatedConnectionFailuresSetTheCoreUpOnceWhenTheNetworkIsBack() {
        val screen = scanScreen()
        val fragment = screen.shown() as ScanFragmentTemplateLegacy
        val connectivity = screen.getSystemService(ConnectivityManager::class.java)!!
        // Gives the active network the internet capability, so the network counts as back.
        shadowOf(connectivity).setNetworkCapabilities(connectivity.activeNetwork,
            ShadowNetworkCapabilities.newInstance().also { shadowOf(it).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET) })
        val delegate = CoreDelegateLegacy_.getInstance_(screen)
        fragment.connectionFailure()
        fragment.connectionFailure()
        // Clearing the controller right after the failures lets the wait below see whether the
        // core sets it again.
        delegate.flowController = null
        val end = System.currentTimeMillis() + 5000
        // Polls for up to five seconds for the controller to be set back to this fragment.
        while (delegate.flowController == null && System.currentTimeMillis() < end) Thread.sleep(20)
        assertEquals(fragment, delegate.flowController)
        delegate.flowController = null
        // No second set within a further 2.5 seconds shows that the two failures led to one
        // set-up, not two.
        Thread.sleep(2500)
        assertNull(delegate.flowController)
    }

    @Test
    fun resultLeadsToItsCampaignAndBack() {
        val screen = Robolectric.buildActivity(AvScanActivity::class.java).setup().get()
        // A STATIC result with the IN_APP_BROWSER campaign action and a campaign URL, which the
        // result screen turns into a show-campaign button.
        val result = AvScanResult(true, "s1", "TR2026LABEL7-G", null, null, null, AuthenticationResult.AUTHENTIC, null,
            IAvFlowDelegate.AvScanResultAction.STATIC, null, IAvFlowDelegate.AvScanCampaignAction.IN_APP_BROWSER,
            "https://localhost/campaign", emptyList())
        screen.avScanDidCompleteWithResult(result)
        val shown = screen.shown()
        assertTrue(shown is AvResultFragment)
        // The third child of the result view is that button.
        val more = (shown!!.requireView() as android.view.ViewGroup).getChildAt(2) as Button
        assertEquals(screen.getString(R.string.ShowCampaign), more.text)
        more.performClick()
        assertTrue(screen.shown() is AvCampaignFragment)
        // Back pops the campaign and shows the result again, so the campaign was put on the back
        // stack.
        screen.onBackPressed()
        assertTrue(screen.shown() is AvResultFragment)
    }
}
