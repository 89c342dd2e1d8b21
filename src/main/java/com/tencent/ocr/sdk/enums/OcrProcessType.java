/*
 * ID_CARD is the only type, and it is also the start config's default.
 */
package com.tencent.ocr.sdk.enums;

/**
 * 增强模式支持的识别类型
 */
public enum OcrProcessType {
    ID_CARD
}
