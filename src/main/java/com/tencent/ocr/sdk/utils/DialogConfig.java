/*
 * Carries one field, message, the text for a loading dialog.
 */
package com.tencent.ocr.sdk.utils;

/**
 * 加载框配置
 */
public class DialogConfig {
    /**
     * Null until a caller sets it.
     */
    public String message;
}
