package com.xt.ocr.sdk.api;

/**
 * Builds the log lines of the parsers: a label followed by its value.
 */
public final class LogFormatter {

    public static String format(String label, String value) {
        // No separator is added, so the label must end with its own space.
        return label + value;
    }
}
