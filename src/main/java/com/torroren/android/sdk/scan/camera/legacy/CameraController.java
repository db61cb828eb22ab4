/*
 * Drives the old android.hardware.Camera API for the scan screen. open picks and configures a
 * camera and creates a SurfaceView, whose surface callbacks start and stop the preview, so the
 * caller must place getPreviewView in the layout before the preview can begin. Each preview frame
 * goes to the CameraCallback as NV21 with its size. Focus runs on request or after a restartable
 * delay, and release tears everything down.
 */
package com.torroren.android.sdk.scan.camera.legacy;

import android.app.Activity;
import android.graphics.ImageFormat;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import com.torroren.android.sdk.integration.configs.AvCameraConfig;
import com.torroren.avcore.legacy.ICoreCameraDelegateLegacy;

import java.io.IOException;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import logging.AppLogger;

/**
 * The scan screen's camera (android.hardware.Camera): NV21 preview frames to the callback, torch
 * and focus on request.
 */
@SuppressWarnings("deprecation")
public class CameraController implements ICoreCameraDelegateLegacy, Camera.PreviewCallback, SurfaceHolder.Callback {
    /**
     * The wait between the last updateFocusTimer call and the focus it triggers.
     */
    private static final long FOCUS_DELAY = 2000; //ms

    private Camera camera;
    private CameraCallback callback;
    private SurfaceView previewView;
    private Timer focusTimer;

    /**
     * Opens the camera facing as the config says; false when there is none or it can't be opened.
     */
    public boolean open(Activity activity, AvCameraConfig config, CameraCallback callback) {
        int facing = config.facing() == AvCameraConfig.CameraFacing.FRONT
                ? Camera.CameraInfo.CAMERA_FACING_FRONT : Camera.CameraInfo.CAMERA_FACING_BACK;
        Camera.CameraInfo info = new Camera.CameraInfo();
        // Only the first camera with the wanted facing is tried: if opening it fails, open returns
        // false without trying another.
        for (int id = 0; id < Camera.getNumberOfCameras(); id++) {
            Camera.getCameraInfo(id, info);
            if (info.facing != facing) {
                continue;
            }
            try {
                camera = Camera.open(id);
            } catch (RuntimeException e) {
                AppLogger.ErrorLogger.error("CameraController, open", e);
                return false;
            }
            // The callback is stored before the surface exists, since surfaceCreated and
            // onPreviewFrame both call it.
            this.callback = callback;
            Camera.Parameters parameters = camera.getParameters();
            parameters.setPreviewFormat(ImageFormat.NV21);
            camera.setParameters(parameters);
            camera.setPreviewCallback(this);
            previewView = new SurfaceView(activity);
            previewView.getHolder().addCallback(this);
            return true;
        }
        return false;
    }

    public View getPreviewView() {
        return previewView;
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // No camera means open failed or release ran, so nothing starts.
        if (camera == null) {
            return;
        }
        try {
            camera.setPreviewDisplay(holder);
            camera.startPreview();
            Camera.Size size = camera.getParameters().getPreviewSize();
            // The reported size is the camera's preview size, not the size of the surface.
            callback.cameraStartedCallback(size.width, size.height);
        } catch (IOException | RuntimeException e) {
            callback.cameraProblemCallback(e.getMessage());
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        if (camera != null) {
            // Stopping here keeps the camera open, so a new surface can start the preview again in
            // surfaceCreated.
            camera.stopPreview();
        }
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera frameCamera) {
        // The size is read from the camera's parameters on every frame.
        Camera.Size size = frameCamera.getParameters().getPreviewSize();
        callback.cameraFrameCallback(data, com.torroren.avcore.legacy.CoreLegacy.FrameEncoding.NV21, size.width, size.height);
    }

    @Override
    public void requestFocus() {
        if (camera == null) {
            return;
        }
        try {
            // A RuntimeException from autoFocus is logged as a warning and otherwise ignored.
            camera.autoFocus(null);
        } catch (RuntimeException e) {
            AppLogger.ErrorLogger.warn("CameraController, focus: " + e.getMessage());
        }
    }

    /**
     * Focuses again a moment after a label was seen; each call restarts the wait.
     */
    public void updateFocusTimer() {
        // Each call cancels the pending timer and its thread, so focus fires FOCUS_DELAY after the
        // last call. For example, labels seen at 0 and 1500 ms give one focus at 3500 ms.
        if (focusTimer != null) {
            focusTimer.cancel();
        }
        focusTimer = new Timer();
        focusTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                // This runs on the timer's own thread, not on the thread that scheduled it.
                requestFocus();
            }
        }, FOCUS_DELAY);
    }

    public void setTorch(boolean enable) {
        if (camera == null) {
            return;
        }
        Camera.Parameters parameters = camera.getParameters();
        String mode = enable ? Camera.Parameters.FLASH_MODE_TORCH : Camera.Parameters.FLASH_MODE_OFF;
        List<String> modes = parameters.getSupportedFlashModes();
        // When a camera reports no mode list, or a list without the wanted mode, the torch request
        // is dropped.
        if (modes != null && modes.contains(mode)) {
            parameters.setFlashMode(mode);
            camera.setParameters(parameters);
        }
    }

    public void release() {
        if (focusTimer != null) {
            // The pending focus is cancelled first, so none stays scheduled once the camera is
            // gone.
            focusTimer.cancel();
            focusTimer = null;
        }
        if (camera != null) {
            // Removing the preview callback before stopping keeps further frames from reaching the
            // callback while the camera shuts down.
            camera.setPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            // Clearing the field makes the other methods return early and lets open set up a new
            // camera.
            camera = null;
        }
    }
}
