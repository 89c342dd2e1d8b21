package com.tencent.ocr.sdk.common;

/**
 * 双面识别配置
 */
public class DoubleSideConfig {
    private OcrType firstType = OcrType.IDCardOCR_FRONT;
    private OcrType secondType = OcrType.IDCardOCR_BACK;
    private boolean ocrTokenMode = false;
    private boolean showDialog = true;

    public OcrType getFirstType() {
        return firstType;
    }

    public void setFirstType(OcrType firstType) {
        this.firstType = firstType;
    }

    public OcrType getSecondType() {
        return secondType;
    }

    public void setSecondType(OcrType secondType) {
        this.secondType = secondType;
    }

    public boolean isOcrTokenMode() {
        return ocrTokenMode;
    }

    public void setOcrTokenMode(boolean ocrTokenMode) {
        this.ocrTokenMode = ocrTokenMode;
    }

    public boolean isShowDialog() {
        return showDialog;
    }

    public void setShowDialog(boolean showDialog) {
        this.showDialog = showDialog;
    }
}
