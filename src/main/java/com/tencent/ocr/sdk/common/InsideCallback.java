package com.tencent.ocr.sdk.common;

/**
 * 单面识别回调
 */
public interface InsideCallback {
    void insideErrorCallBack(String errorCode, String errorMsg);

    void insideBestImageCallBack(String imageBase64);
}
