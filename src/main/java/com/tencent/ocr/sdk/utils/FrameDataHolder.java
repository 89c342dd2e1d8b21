package com.tencent.ocr.sdk.utils;

/**
 * 预览帧分发: hands each frame the scan screen takes to the registered frame callback.
 */
public class FrameDataHolder {

    public static final class Holder {
        public static final FrameDataHolder INSTANCE = new FrameDataHolder();
    }

    public interface FrameCallback {
        void onFrameData(byte[] data);
    }

    public FrameCallback frameCallback;

    public void onFrameData(byte[] data) {
        FrameCallback callback;
        // Reads under the lock but calls outside it, so the callback never runs while holding the
        // class lock.
        synchronized (FrameDataHolder.class) {
            callback = frameCallback;
        }
        if (callback != null && data != null) {
            callback.onFrameData(data);
        }
    }
}
