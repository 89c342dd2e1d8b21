/*
 * Shared instance through Holder; logError writes to Log.e under tag OcrSdk only while enabled is
 * true.
 */
package com.tencent.ocr.sdk.utils;

import android.util.Log;

/**
 * 调试日志开关
 */
public class DebugConfig {

    public static final class Holder {
        public static final DebugConfig INSTANCE = new DebugConfig();
    }

    /**
     * Off by default, so every logError call is dropped until a caller sets it.
     */
    public boolean enabled = false;

    public void logError(String msg) {
        if (enabled) {
            Log.e("OcrSdk", msg);
        }
    }
}
