package com.tencent.ocr.sdk.clip;

/**
 * 裁剪交接: the image and the listener handed from the scan screen to ClipImageActivity.
 */
public class ClipImageHelper {

    public static final class Holder {
        public static final ClipImageHelper INSTANCE = new ClipImageHelper();
    }

    public ClipActivityListener listener;
    public boolean finished = false;
    public byte[] imageData;

    public void release() {
        listener = null;
        imageData = null;
        finished = true;
    }
}
