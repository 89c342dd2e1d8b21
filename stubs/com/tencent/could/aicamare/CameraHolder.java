// Stand-in for the com.tencent.could.aicamare camera library (not served by any registry):
// drives the device camera through android.hardware.Camera (Robolectric shadows it in tests).
package com.tencent.could.aicamare;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.view.TextureView;

import com.tencent.could.aicamare.callback.CameraEventListener;
import com.tencent.could.aicamare.callback.CameraLoggerCallBack;
import com.tencent.could.aicamare.entity.CameraConfig;

import java.util.List;

public class CameraHolder {
    private static final String TAG = "CameraHolder";
    private CameraLoggerCallBack logger;
    private CameraEventListener listener;
    private CameraConfig config = new CameraConfig();
    private Camera camera;

    public void setLoggerCallBack(CameraLoggerCallBack logger) {
        this.logger = logger;
    }

    public void setEventListener(CameraEventListener listener) {
        this.listener = listener;
    }

    public void initCameraHolder(Context context, CameraConfig config) {
        if (config != null) {
            this.config = config;
        }
    }

    public synchronized void openCamera(Context context) {
        if (camera != null) {
            return;
        }
        try {
            camera = Camera.open(config.cameraId);
            Camera.Parameters parameters = camera.getParameters();
            List<Camera.Size> sizes = parameters.getSupportedPreviewSizes();
            if (sizes != null && !sizes.isEmpty()) {
                parameters.setPreviewSize(sizes.get(0).width, sizes.get(0).height);
            } else if (parameters.getPreviewSize() == null) {
                parameters.setPreviewSize(640, 480);
            }
            camera.setParameters(parameters);
            camera.setPreviewCallback((data, cam) -> {
                if (listener != null) {
                    listener.onDataFrameCallBack(data);
                }
            });
        } catch (RuntimeException e) {
            camera = null;
            error(1, "open camera failed: " + e.getMessage());
            return;
        }
        log("camera " + config.cameraId + " opened");
        if (listener != null) {
            listener.onCameraSucceed();
        }
    }

    public synchronized void startPreviewWithTexture(TextureView textureView, SurfaceTexture surfaceTexture) {
        if (camera == null) {
            return;
        }
        try {
            camera.setPreviewTexture(surfaceTexture);
            camera.startPreview();
        } catch (Exception e) {
            error(3, "start preview failed: " + e.getMessage());
            return;
        }
        if (listener != null) {
            listener.onPreviewSucceed();
        }
    }

    public synchronized Camera.Size getCameraSize() {
        return camera == null ? null : camera.getParameters().getPreviewSize();
    }

    public synchronized Camera getCurrentCamera() {
        return camera;
    }

    public int getCameraId() {
        return config.cameraId;
    }

    public synchronized void closeCamera() {
        if (camera == null) {
            return;
        }
        try {
            camera.setPreviewCallback(null);
            camera.stopPreview();
            camera.release();
        } catch (RuntimeException e) {
            error(2, "close camera failed: " + e.getMessage());
        }
        camera = null;
        if (listener != null) {
            listener.onCameraClosed();
        }
    }

    public void release() {
        closeCamera();
        listener = null;
        logger = null;
    }

    private void error(int code, String msg) {
        log(msg);
        if (listener != null) {
            listener.onEventError(code, msg);
        }
    }

    private void log(String msg) {
        if (logger != null) {
            logger.logger(TAG, msg);
        }
    }
}
