package com.torroren.android.sdk.integration.configs

/**
 * This class is not Serializable. AvScanConfig.cameraConfig() builds a new instance on each call
 * instead of storing one.
 */
open class AvCameraConfig {
    enum class CameraFacing {
        FRONT, BACK
    }

    enum class FrameResolution {
        FULL_HD, WQ_HD, _4K
    }

    open fun facing(): CameraFacing {
        return CameraFacing.BACK
    }

    /**
     * Default is true. I.e. after opening the camera for scanning it starts in torch mode (i.e. light enabled).
     */
    open fun isTorchInitiallyOn(): Boolean {
        return true
    }

    open fun softwareZoomFactor(): Double {
        return 1.8
    }

    /**
     * Default is FULL_HD.
     */
    open fun frameResolution(): FrameResolution {
        return FrameResolution.FULL_HD
    }
}
