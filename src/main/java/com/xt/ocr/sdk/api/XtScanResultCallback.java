package com.xt.ocr.sdk.api;

/**
 * Receives the scan screen's result JSON, or null when the user cancelled the scan.
 */
public interface XtScanResultCallback {
    /**
     * Also null when the screen returns OK without data.
     */
    void onResult(String result);
}
