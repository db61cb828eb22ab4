/*
 * Rates the device for scanning by walking every camera with the facing the config asks for. The
 * first such camera above the legacy hardware level makes it COMPATIBLE at once. A legacy one only
 * lowers the answer to LIMITED while the search goes on, and finding none leaves NOT_COMPATIBLE.
 */
package com.torroren.android.sdk.scan.camera

import android.content.Context
import android.hardware.camera2.CameraAccessException
import android.hardware.camera2.CameraCharacteristics
import android.hardware.camera2.CameraManager
import com.torroren.android.sdk.integration.AvCompatibility
import com.torroren.android.sdk.integration.configs.AvCameraConfig

/**
 * Checks the device's cameras against a camera config.
 */
object CameraCompatibilityChecker {
    @Throws(CameraAccessException::class)
    fun check(context: Context, cameraConfig: AvCameraConfig): AvCompatibility.CompatibilityLevel {
        val manager = context.getSystemService(Context.CAMERA_SERVICE) as CameraManager
        // Any facing other than FRONT means the back camera, so external cameras never match.
        val facing = if (cameraConfig.facing() == AvCameraConfig.CameraFacing.FRONT) {
            CameraCharacteristics.LENS_FACING_FRONT
        } else {
            CameraCharacteristics.LENS_FACING_BACK
        }
        var level = AvCompatibility.CompatibilityLevel.NOT_COMPATIBLE
        for (id in manager.cameraIdList) {
            val characteristics = manager.getCameraCharacteristics(id)
            if (characteristics.get(CameraCharacteristics.LENS_FACING) != facing) {
                continue
            }
            // A camera that reports no hardware level is not equal to legacy and so counts as
            // COMPATIBLE. For example, back cameras that are legacy and then full give LIMITED
            // after the first and COMPATIBLE at the second.
            if (characteristics.get(CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL) ==
                CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL_LEGACY) {
                level = AvCompatibility.CompatibilityLevel.LIMITED
            } else {
                return AvCompatibility.CompatibilityLevel.COMPATIBLE
            }
        }
        return level
    }
}
