/*
 * Passes camera2 device state changes on to a Camera2Analyser. On open, it releases the analyser's
 * cameraLock, stores the device, notifies the listener and then starts the capture session.
 * Disconnect and error only notify the listener.
 */
package app.camera;

import android.hardware.camera2.CameraDevice;

public final class CameraStateCallback extends CameraDevice.StateCallback {

    public final Camera2Analyser controller;

    public CameraStateCallback(Camera2Analyser controller) {
        this.controller = controller;
    }

    @Override
    public void onOpened(CameraDevice cameraDevice) {

        controller.cameraLock.release();
        controller.cameraDevice = cameraDevice;
        controller.listener.onCameraOpened();
        controller.createCaptureSession();

    }

    @Override
    public void onDisconnected(CameraDevice cameraDevice) {
        controller.listener.onCameraDisconnected();
    }

    @Override
    public void onError(CameraDevice cameraDevice, int error) {

        controller.listener.onCameraError(error);

    }
}
