package ocrsetup;

/**
 * Switches of the scanner. Recognition runs only while ocrEnabled is on; the uni-app x module
 * calls set() before each scan.
 */
public final class FeatureFlags {
    /**
     * Off until set() runs; nothing here turns it off again.
     */
    public static volatile boolean ocrEnabled = false;

    public static void set() {
        ocrEnabled = true;
    }
}
