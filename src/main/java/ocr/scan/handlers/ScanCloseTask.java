/*
 * Runnable that releases the camera and then finishes the scan activity; ResultSaveTask posts it
 * to the UI thread. Under CameraX it clears the controller's frameAnalyzer and config, unbinds all
 * use cases from the camera provider and turns the torch off. Otherwise it closes and releases the
 * Camera2 analyser. Exceptions while releasing are swallowed, so a failed release does not keep
 * finish() from running.
 */
package ocr.scan.handlers;

import androidx.camera.core.Camera;
import androidx.camera.lifecycle.ProcessCameraProvider;

import app.camera.Camera2Analyser;
import app.camera.CameraController;

import com.google.common.util.concurrent.ListenableFuture;
import com.xt.ocr.sdk.ui.ScanActivity;

public final class ScanCloseTask implements Runnable {

    public final ScanActivity activity;

    public ScanCloseTask(ScanActivity scanActivity) {
        this.activity = scanActivity;
    }

    @Override
    public void run() {
        if (ScanActivity.useCameraX()) {
            CameraController controller = activity.cameraController;
            try {
                controller.frameAnalyzer = null;
                controller.config = null;
                ListenableFuture<ProcessCameraProvider> future = controller.cameraProviderFuture;
                if (future != null) {
                    // get() waits for the provider future; an interrupted or failed future ends up
                    // in the catch below.
                    future.get().unbindAll();
                }
            } catch (Exception e) {
                // 释放相机时的异常忽略
            }
            Camera camera = activity.cameraController.camera;
            if (camera != null) {
                camera.getCameraControl().enableTorch(false);
            }
        } else {
            Camera2Analyser analyser = activity.camera2Analyser;
            try {
                analyser.closeCamera();
                analyser.release();
            } catch (Exception e) {
                // 释放相机时的异常忽略
            }
        }
        activity.finish();
    }
}
