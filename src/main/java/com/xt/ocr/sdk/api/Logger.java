package com.xt.ocr.sdk.api;

import android.util.Log;

/**
 * Debug log of the scanner: the tag is the given tag followed by the class name, as JsonLogger
 * builds it.
 */
public final class Logger {

    public static void debug(Class tClass, String logTag, String msg) {
        // For example "TAG-XtScannerLog-" with XtScanner gives the tag
        // "TAG-XtScannerLog-com.xt.ocr.sdk.api.XtScanner".
        Log.d(logTag.concat(tClass.getName()), msg);
    }
}
