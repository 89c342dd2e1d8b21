/*
 * Exercises the Camera2 path of ScanActivity: Camera2Analyser, against a back camera added to the
 * shadow CameraManager. opened() brings a screen to a configured capture session by granting the
 * permission and calling the result callback directly, then idles the camera thread. Tests then
 * check the chosen preview size, swap in a session that records torch requests, close the screen
 * and check every camera field is cleared, or make opening fail and check the lock is released.
 */
package com.xt.ocr.sdk.ui;

import static com.xt.ocr.sdk.ui.ScanTestSupport.addBackCamera;
import static com.xt.ocr.sdk.ui.ScanTestSupport.app;
import static com.xt.ocr.sdk.ui.ScanTestSupport.config;
import static com.xt.ocr.sdk.ui.ScanTestSupport.idleUntil;
import static com.xt.ocr.sdk.ui.ScanTestSupport.launch;
import static com.xt.ocr.sdk.ui.ScanTestSupport.layout;
import static com.xt.ocr.sdk.ui.ScanTestSupport.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.pm.PackageManager;
import android.graphics.SurfaceTexture;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.CaptureRequest;
import android.os.Handler;
import android.util.Size;
import android.view.Surface;

import app.camera.Camera2Analyser;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowCameraManager;

import java.util.ArrayList;
import java.util.List;

/**
 * The Camera2 path: Camera2Analyser opens the shadow CameraManager's camera once the preview
 * surface is there.
 */
@RunWith(RobolectricTestRunner.class)
public class ScanCamera2Test {

    @Before
    public void camera() {
        // Turning CameraX off in a static flag makes ScanActivity take the Camera2Analyser path.
        ScanActivity.cameraXEnabled = false;
        addBackCamera();
    }

    /** The screen after the camera permission, with its capture session configured. */
    static ScanActivity opened() throws InterruptedException {
        ScanActivity activity = launch(config(1), false);
        // Nothing opens before the permission result, so the device must still be null here.
        assertNull(activity.camera2Analyser.cameraDevice);
        // The texture view needs a surface texture before the permission result.
        activity.textureView.setSurfaceTexture(new SurfaceTexture(0));
        shadowOf(app()).grantPermissions(Manifest.permission.CAMERA);
        // The permission result is delivered by a direct call, matching the grant made just above.
        activity.onRequestPermissionsResult(ScanActivity.REQUEST_CAMERA_PERMISSION,
                new String[]{Manifest.permission.CAMERA}, new int[]{PackageManager.PERMISSION_GRANTED});
        // Waits on the main looper until the session exists; the request that onConfigured sends
        // still sits on the camera thread.
        idleUntil(() -> activity.camera2Analyser.captureSession != null);
        // onConfigured sends its first request after setting the session, on the camera thread.
        shadowOf(activity.camera2Analyser.backgroundThread.getLooper()).idle();
        return activity;
    }

    @Test
    public void opensTheFirstCameraThroughCameraManager() throws Exception {
        Camera2Analyser analyser = opened().camera2Analyser;
        // "0" is the id of the one back camera added in the setup.
        assertEquals("0", analyser.cameraDevice.getId());
        // The image reader's width matching 1920 shows it was sized from the same preview size.
        assertEquals(new Size(1920, 1080), analyser.previewSize);
        assertEquals(1920, analyser.imageReader.getWidth());
    }

    @Test
    public void torchButtonRepeatsTheRequestWithTheFlashOnThenOff() throws Exception {
        ScanActivity activity = opened();
        RecordingSession session = new RecordingSession(activity.camera2Analyser.cameraDevice);
        // The recording session replaces the real one so each repeating request the torch sends
        // can be inspected.
        activity.camera2Analyser.captureSession = session;
        layout(activity.maskView, 720, 1280);
        // In a 720x1280 layout, (660, 640) is near the right edge at half height, where both taps
        // are expected to hit the torch control.
        tap(activity.maskView, 660, 640);
        tap(activity.maskView, 660, 640);
        assertEquals(2, session.requests.size());
        // The first tap repeats the request with the torch on and the second with the flash off,
        // so two requests are recorded in that order.
        assertEquals(CaptureRequest.FLASH_MODE_TORCH, (int) session.requests.get(0).get(CaptureRequest.FLASH_MODE));
        assertEquals(CaptureRequest.FLASH_MODE_OFF, (int) session.requests.get(1).get(CaptureRequest.FLASH_MODE));
    }

    @Test
    public void backClosesTheDeviceAndStopsItsThread() throws Exception {
        ScanActivity activity = opened();
        Camera2Analyser analyser = activity.camera2Analyser;
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
        // Back has to release the device, session, reader and camera thread, and clear each field.
        assertNull(analyser.cameraDevice);
        assertNull(analyser.captureSession);
        assertNull(analyser.imageReader);
        assertNull(analyser.backgroundThread);
    }

    @Test
    @Config(shadows = DisabledCamera.class)
    public void aCameraThatFailsToOpenFreesTheLockForClosing() {
        Camera2Analyser analyser = launch(config(1), true).camera2Analyser;
        analyser.openCamera();
        // tryAcquire succeeds only if the lock was released after the CameraAccessException, so it
        // is free for closing.
        assertTrue(analyser.cameraLock.tryAcquire());
    }

    /** The camera as a device policy or another app's use leaves it: CameraManager refuses to open it. */
    @Implements(CameraManager.class)
    public static class DisabledCamera extends ShadowCameraManager {
        @Implementation
        protected void openCamera(String cameraId, CameraDevice.StateCallback callback, Handler handler) throws CameraAccessException {
            // CAMERA_DISABLED makes every open attempt in this test fail at once, before any
            // device callback.
            throw new CameraAccessException(CameraAccessException.CAMERA_DISABLED);
        }
    }

    /** A capture session that keeps the repeating requests it is given. */
    static final class RecordingSession extends CameraCaptureSession {
        final CameraDevice device;
        final List<CaptureRequest> requests = new ArrayList<>();

        RecordingSession(CameraDevice device) {
            this.device = device;
        }

        @Override
        public int setRepeatingRequest(CaptureRequest request, CaptureCallback listener, Handler handler) {
            requests.add(request);
            // The list size serves as the sequence number that setRepeatingRequest returns.
            return requests.size();
        }

        /**
         * The remaining methods do nothing, so only repeating requests leave a trace.
         */
        @Override public CameraDevice getDevice() { return device; }
        @Override public void prepare(Surface surface) { }
        @Override public void prepare(int maxCount, Surface surface) { }
        @Override public void tearDown(Surface surface) { }
        @Override public void finalizeOutputConfigurations(List<android.hardware.camera2.params.OutputConfiguration> configs) { }
        @Override public int capture(CaptureRequest request, CaptureCallback listener, Handler handler) { return 0; }
        @Override public int captureBurst(List<CaptureRequest> requests, CaptureCallback listener, Handler handler) { return 0; }
        @Override public int setRepeatingBurst(List<CaptureRequest> requests, CaptureCallback listener, Handler handler) { return 0; }
        @Override public void stopRepeating() { }
        @Override public void abortCaptures() { }
        @Override public boolean isReprocessable() { return false; }
        @Override public Surface getInputSurface() { return null; }
        @Override public void close() { }
    }
}
