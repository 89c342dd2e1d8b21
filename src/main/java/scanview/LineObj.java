package scanview;

import android.graphics.Point;

/**
 * One underline slot of the plate view, for one character.
 */
public final class LineObj {
    /**
     * Both points start null; a slot is usable only once both are set.
     */
    public Point start;
    public Point end;
}
