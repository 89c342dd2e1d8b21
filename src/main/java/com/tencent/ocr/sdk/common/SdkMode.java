package com.tencent.ocr.sdk.common;

/**
 * 识别框架模式. OCR (ordinal 1) selects the OCR framework type.
 */
public enum SdkMode {
    /**
     * Must stay first so that OCR keeps ordinal 1.
     */
    NONE,
    OCR
}
