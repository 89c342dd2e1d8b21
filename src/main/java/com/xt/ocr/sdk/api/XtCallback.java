package com.xt.ocr.sdk.api;

/**
 * Receives the Base64 of an image file, or null when the file can't be read.
 */
public interface XtCallback {
    /**
     * Called once per request. The Base64 has no line breaks.
     */
    void callback(String result);
}
