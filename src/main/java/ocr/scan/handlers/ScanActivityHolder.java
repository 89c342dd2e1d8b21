package ocr.scan.handlers;

import api.CaptureCallback;

import com.xt.ocr.sdk.ui.ScanActivity;

/**
 * Holds the ScanActivity for capture callbacks and ResultSaveTask.
 */
public final class ScanActivityHolder implements CaptureCallback {
    public final ScanActivity activity;
    public ScanActivityHolder(ScanActivity activity) {
        this.activity = activity;
    }
}
