package com.tencent.ocr.sdk.holder;

/**
 * 拍照任务: posted to the framework when the shutter takes a frame; it restarts the framework's
 * detection (and its timeout) for the next capture.
 */
public class TakePhotoTask implements Runnable {
    private final YouTuSdkHolder holder;

    public TakePhotoTask(YouTuSdkHolder holder) {
        this.holder = holder;
    }

    @Override
    public void run() {
        YouTuSdkListener listener = holder.eventListener;
        if (listener != null) {
            listener.logMessage("TakePhotoTask", "take photo");
        }
        // Runs even with no listener; only the log line depends on it.
        holder.reset();
    }
}
