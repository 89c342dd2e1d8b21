package com.tencent.ocr.sdk.manager;

/**
 * SDK 事件回调; every event has an empty default, so a listener overrides only what it needs.
 */
public class OcrManagerListener {
    /** Auto detection timed out in token mode. */
    public void eventAutoTimeOut() {
    }
}
