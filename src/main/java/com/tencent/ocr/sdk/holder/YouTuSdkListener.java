/*
 * Callbacks that YouTuSdkHolder makes: one log line per framework event, and one call on automatic
 * timeout.
 */
package com.tencent.ocr.sdk.holder;

/**
 * 识别框架事件回调
 */
public interface YouTuSdkListener {
    void logMessage(String tag, String message);

    void onAutoEventError();
}
