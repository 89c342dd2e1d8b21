/*
 * Plain holder for one enhanced-mode result callback: the token, a flag for whether every side is
 * finished, and the image and result text for the front and the back. The results are kept as
 * strings, and fields stay null or false until set.
 */
package com.tencent.ocr.sdk.entity;

/**
 * 增强模式识别结果，正反面各回调一次
 */
public class OcrProcessModeResult {

    private String ocrToken;
    private boolean allOcrFinish;
    private String ocrImageBase64;
    private String ocrBackImageBase64;
    private String ocrResult;
    private String ocrBackResult;

    public String getOcrToken() {
        return ocrToken;
    }

    public void setOcrToken(String ocrToken) {
        this.ocrToken = ocrToken;
    }

    public boolean isAllOcrFinish() {
        return allOcrFinish;
    }

    public void setAllOcrFinish(boolean allOcrFinish) {
        this.allOcrFinish = allOcrFinish;
    }

    public String getOcrImageBase64() {
        return ocrImageBase64;
    }

    public void setOcrImageBase64(String ocrImageBase64) {
        this.ocrImageBase64 = ocrImageBase64;
    }

    public String getOcrBackImageBase64() {
        return ocrBackImageBase64;
    }

    public void setOcrBackImageBase64(String ocrBackImageBase64) {
        this.ocrBackImageBase64 = ocrBackImageBase64;
    }

    public String getOcrResult() {
        return ocrResult;
    }

    public void setOcrResult(String ocrResult) {
        this.ocrResult = ocrResult;
    }

    public String getOcrBackResult() {
        return ocrBackResult;
    }

    public void setOcrBackResult(String ocrBackResult) {
        this.ocrBackResult = ocrBackResult;
    }
}
