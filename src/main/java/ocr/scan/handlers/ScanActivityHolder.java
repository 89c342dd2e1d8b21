/*
 * ScanMarker that only carries a ScanActivity reference; ResultSaveTask reads it to reach the
 * activity for saving and finishing.
 */
package ocr.scan.handlers;

import app.scan.api.ScanMarker;

import com.xt.ocr.sdk.ui.ScanActivity;

public final class ScanActivityHolder implements ScanMarker {
    public final ScanActivity activity;
    public ScanActivityHolder(ScanActivity activity) {
        this.activity = activity;
    }
}
