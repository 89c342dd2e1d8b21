package com.xt.ocr;

/**
 * Stand-in for the OCR inference runtime's predictor options (threads, power mode, fp16). The
 * replacement pipeline (PPOCRBase) runs Tesseract, which takes none of them; they are kept as set.
 */
public class RuntimeOption {
    public int cpuThreadNum = 1;
    public String litePowerMode = "";
    public boolean liteFp16 = false;

    public void setCpuThreadNum(int threadNum) {
        this.cpuThreadNum = threadNum;
    }

    public void setLitePowerMode(String mode) {
        this.litePowerMode = mode;
    }

    public void enableLiteFp16() {
        this.liteFp16 = true;
    }
}
