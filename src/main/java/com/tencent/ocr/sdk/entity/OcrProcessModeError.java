/*
 * Plain holder for a failed enhanced-mode run: the error code and message, the run's token, and
 * the front and back images as base64. Fields stay 0 or null until they are set.
 */
package com.tencent.ocr.sdk.entity;

/**
 * 增强模式失败结果
 */
public class OcrProcessModeError {

    private int errorCode;
    private String errorMsg;
    private String ocrToken;
    private String imageBase64;
    private String imageBackBase64;

    public int getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    public String getErrorMsg() {
        return errorMsg;
    }

    public void setErrorMsg(String errorMsg) {
        this.errorMsg = errorMsg;
    }

    public String getOcrToken() {
        return ocrToken;
    }

    public void setOcrToken(String ocrToken) {
        this.ocrToken = ocrToken;
    }

    public String getImageBase64() {
        return imageBase64;
    }

    public void setImageBase64(String imageBase64) {
        this.imageBase64 = imageBase64;
    }

    public String getImageBackBase64() {
        return imageBackBase64;
    }

    public void setImageBackBase64(String imageBackBase64) {
        this.imageBackBase64 = imageBackBase64;
    }
}
