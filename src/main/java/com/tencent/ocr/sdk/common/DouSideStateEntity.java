package com.tencent.ocr.sdk.common;

/**
 * 双面识别的两面图片. The side is the current double-side state (1 first, 2 second).
 */
public class DouSideStateEntity {
    private String firstImage = "";
    private String secondImage = "";

    public void setBase64Image(String image) {
        if (SdkCommonCache.Holder.INSTANCE.getDoubleSideState() == 2) {
            secondImage = image;
        } else {
            firstImage = image;
        }
    }

    public String getBase64Image(int side) {
        return side == 2 ? secondImage : firstImage;
    }
}
