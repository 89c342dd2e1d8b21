/*
 * Exercises the CameraX path of ScanActivity, binding through ProcessCameraProvider to back
 * cameras added to the shadow CameraManager. bound() waits until the controller holds a camera and
 * that camera reports OPEN, and tests then drive the torch, pinch zoom, tap-to-focus throttling
 * and closing. The provider is shut down after each test, so every test binds from a fresh
 * provider.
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
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.view.ScaleGestureDetector;
import android.content.pm.PackageManager;
import android.hardware.camera2.CameraManager;
import android.util.Size;

import androidx.camera.core.Camera;
import androidx.camera.core.CameraState;
import androidx.camera.core.TorchState;
import androidx.camera.lifecycle.ProcessCameraProvider;

import app.camera.ViewportSize;

import com.xt.ocr.sdk.view.MaskView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

/**
 * The CameraX path: ProcessCameraProvider binds the shadow CameraManager's back camera.
 */
@RunWith(RobolectricTestRunner.class)
public class ScanCameraTest {

    @Before
    public void camera() {
        // The static flag selects the CameraX controller instead of Camera2Analyser.
        ScanActivity.cameraXEnabled = true;
        addBackCamera();
    }

    @After
    public void shutdown() throws Exception {
        // get() blocks until shutdown completes, so the next test does not reuse this test's
        // bindings.
        ProcessCameraProvider.shutdown().get();
    }

    static Camera bound(ScanActivity activity) throws InterruptedException {
        // The controller field is set first and the camera opens later, so the wait covers both
        // steps in that order.
        idleUntil(() -> activity.cameraController.camera != null);
        Camera camera = activity.cameraController.camera;
        idleUntil(() -> camera.getCameraInfo().getCameraState().getValue().getType() == CameraState.Type.OPEN);
        return camera;
    }

    @Test
    public void opensWithItsMaskAndBindsOnceTheCameraIsGranted() throws Exception {
        ScanActivity activity = launch(config(1), false);
        assertEquals(1, ((MaskView) activity.maskView).getMaskType());
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(ScanActivity.REQUEST_CAMERA_PERMISSION, request.requestCode);
        assertEquals(Manifest.permission.CAMERA, request.requestedPermissions[0]);
        // No provider is requested before the permission is granted.
        assertNull(activity.cameraController.cameraProviderFuture);
        shadowOf(app()).grantPermissions(Manifest.permission.CAMERA);
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        bound(activity);
        assertSame(activity.ocrConfig, activity.cameraController.frameAnalyzer.config);
        // The frame analyzer shares the activity's own config and mask view, not copies of them.
        assertSame(activity.maskView, activity.cameraController.frameAnalyzer.frameRectProvider);
    }

    @Test
    public void aCameraWithoutA1080pStreamBindsAtTheScreensTargetSize() throws Exception {
        shadowOf((CameraManager) app().getSystemService(Context.CAMERA_SERVICE)).removeCamera("0");
        // The replacement camera offers only 1280x720 and 320x240, so no 1920x1080 stream exists
        // and the preview size must equal the screen's target size.
        addBackCamera(new Size(1280, 720), new Size(320, 240));
        ScanActivity activity = launch(config(1), true);
        bound(activity);
        assertEquals(ViewportSize.computeTargetSize(activity), activity.cameraController.previewSize);
    }

    @Test
    public void torchButtonSwitchesTheCameraXTorch() throws Exception {
        ScanActivity activity = launch(config(1), true);
        Camera camera = bound(activity);
        layout(activity.maskView, 720, 1280);
        // Same torch position as in the Camera2 test; the torch state updates asynchronously,
        // hence the waits.
        tap(activity.maskView, 660, 640);
        idleUntil(() -> camera.getCameraInfo().getTorchState().getValue() == TorchState.ON);
        tap(activity.maskView, 660, 640);
        idleUntil(() -> camera.getCameraInfo().getTorchState().getValue() == TorchState.OFF);
    }

    @Test
    public void pinchZoomIsClampedToTheCameraRange() throws Exception {
        ScanActivity activity = launch(config(1), true);
        Camera camera = bound(activity);
        // A factor of 10 would overshoot, and the zoom ratio settles at 4, the top of the camera's
        // range; 0.01 settles at the floor of 1.
        activity.cameraController.scaleListener.onScale(new Pinch(activity, 10f));
        idleUntil(() -> camera.getCameraInfo().getZoomState().getValue().getZoomRatio() == 4f);
        activity.cameraController.scaleListener.onScale(new Pinch(activity, 0.01f));
        idleUntil(() -> camera.getCameraInfo().getZoomState().getValue().getZoomRatio() == 1f);
    }

    /**
     * Returns a chosen scale factor so onScale can be driven without touch events.
     */
    static final class Pinch extends ScaleGestureDetector {
        final float factor;

        Pinch(Context context, float factor) {
            super(context, new SimpleOnScaleGestureListener());
            this.factor = factor;
        }

        @Override
        public float getScaleFactor() {
            return factor;
        }
    }

    @Test
    public void tapToFocusIsThrottledByTheLastFocusTime() throws Exception {
        ScanActivity activity = launch(config(1), true);
        bound(activity);
        long fiveSecondsAgo = System.currentTimeMillis() - 5000;
        ScanActivity.lastFocusTime = fiveSecondsAgo;
        // A focus time 5 s old is not old enough when the third argument is false, so the time
        // stays unchanged.
        activity.actionHandler.startFocus(100, 100, false, false);
        assertEquals(fiveSecondsAgo, ScanActivity.lastFocusTime);
        // At x = 0 the time also stays unchanged, even with the third argument true.
        activity.actionHandler.startFocus(0, 100, true, false);
        assertEquals(fiveSecondsAgo, ScanActivity.lastFocusTime);
        // At (100, 100) with the third argument true, the same 5 s old time is replaced by the
        // current time.
        activity.actionHandler.startFocus(100, 100, true, false);
        assertTrue(ScanActivity.lastFocusTime > fiveSecondsAgo);
        long justNow = ScanActivity.lastFocusTime;
        // Right after an update, the call with both flags true leaves the time unchanged.
        activity.actionHandler.startFocus(100, 100, true, true);
        assertEquals(justNow, ScanActivity.lastFocusTime);
        // An 11 s old time is old enough for a call with both flags false to update it.
        ScanActivity.lastFocusTime = System.currentTimeMillis() - 11000;
        activity.actionHandler.startFocus(100, 100, false, false);
        assertTrue(ScanActivity.lastFocusTime > justNow);
    }

    @Test
    public void closingUnbindsTheCamera() throws Exception {
        ScanActivity activity = launch(config(1), true);
        Camera camera = bound(activity);
        // Finishing with a result clears the frame analyzer and unbinds, so the camera ends up
        // CLOSED.
        ScanActivity.finishWithResult(activity, "{}");
        assertTrue(activity.isFinishing());
        assertNull(activity.cameraController.frameAnalyzer);
        idleUntil(() -> camera.getCameraInfo().getCameraState().getValue().getType() == CameraState.Type.CLOSED);
    }
}
