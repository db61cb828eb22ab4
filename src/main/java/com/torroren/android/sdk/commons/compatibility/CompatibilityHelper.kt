package com.torroren.android.sdk.commons.compatibility

import android.content.Context
import android.hardware.camera2.CameraAccessException
import com.torroren.android.sdk.integration.AvCompatibility
import com.torroren.android.sdk.integration.configs.AvScanConfig
import com.torroren.android.sdk.scan.camera.CameraCompatibilityChecker

/**
 * Helper class for accessing [CameraCompatibilityChecker.check].
 */
internal object CompatibilityHelper {
    /**
     * Helper function for accessing [CameraCompatibilityChecker.check]
     * @param context Context
     * @param scanConfig [AvScanConfig] that contains information on which camera config to check
     * @return CompatibilityLevel
     */
    @Throws(CameraAccessException::class)
    fun isDeviceCompatible(context: Context, scanConfig: AvScanConfig): AvCompatibility.CompatibilityLevel {
        // Only the camera part of the scan config is checked. A CameraAccessException from the
        // checker reaches the caller instead of becoming a compatibility level.
        return CameraCompatibilityChecker.check(context, scanConfig.cameraConfig())
    }
}
