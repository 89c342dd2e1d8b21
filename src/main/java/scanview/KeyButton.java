package scanview;

import android.graphics.Rect;

/**
 * One key of the plate view's keyboard: its hit rect and text.
 */
public final class KeyButton {
    public Rect rect;
    public String text;
    /**
     * Both flags default to false, so a key is a plain text key unless one of them is set.
     */
    public boolean isBackspace;
    public boolean isSearch;
}
