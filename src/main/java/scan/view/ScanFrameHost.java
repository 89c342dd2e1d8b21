package scan.view;

import android.graphics.Rect;

import camera.FrameListener;

/**
 * A mask view that gives frame analysis its scan window, in view coordinates. A null rect means
 * the frame is skipped.
 */
public interface ScanFrameHost {
    Rect getFrameRect();

    /**
     * ScanActivity hands FrameAnalyzer.DefaultListener only to MaskView through this.
     */
    void setScanAnalyserCallback(FrameListener listener);
}
