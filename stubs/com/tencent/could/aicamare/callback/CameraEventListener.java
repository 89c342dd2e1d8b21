// Stand-in for the com.tencent.could.aicamare camera library (not served by any registry):
// the events its CameraHolder reports.
package com.tencent.could.aicamare.callback;

public interface CameraEventListener {
    void onDataFrameCallBack(byte[] data);

    void onAutoFocusSucceed();

    void onCameraClosed();

    void onCameraSucceed();

    void onPreviewSucceed();

    /** 1 open, 2 close, 3 preview, 4-6 focus. */
    void onEventError(int errorCode, String errorMsg);
}
