/*
 * Empty ScanMarker implementation that has no members and adds no behaviour.
 */
package ocr.scan.handlers;

import app.scan.api.ScanMarker;

public final class NoOpScanListener implements ScanMarker {
}
