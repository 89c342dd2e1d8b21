package app.scan.api;

/**
 * Actions the scan screen's views ask of it: picking an image from the album and focusing the
 * camera at a point.
 */
public interface ScanCallback {
    void openAlbum();

    void startFocus(int x, int y, boolean maybeVMode, boolean horizonV);
}
