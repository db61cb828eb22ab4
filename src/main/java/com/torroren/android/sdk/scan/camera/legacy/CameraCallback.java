/*
 * What CameraController reports: each preview frame with its encoding and size, a start failure's
 * message, and the preview size once the preview runs.
 */
package com.torroren.android.sdk.scan.camera.legacy;

/**
 * What CameraController reports to the scan screen.
 */
public interface CameraCallback {
    void cameraFrameCallback(byte[] data, com.torroren.avcore.legacy.CoreLegacy.FrameEncoding encoding, int width, int height);

    void cameraProblemCallback(String message);

    void cameraStartedCallback(int cameraWidth, int cameraHeight);
}
