/*
 * Holds one detected region: fixed bounds and tag, plus mutable value, text, prefix, index and
 * display flags. nextId is a class-wide volatile counter starting at 1 that the constructor leaves
 * untouched.
 */
package app.scan.model;

import android.graphics.Rect;

public final class CodeRegion {
    public static volatile int nextId = 1;
    public final Rect bounds;
    public final String tag;
    public String value;
    public String text;

    public String prefix = "";
    public int index = -1;
    public boolean selected = false;
    public boolean visible = false;
    public boolean flagged = false;

    public CodeRegion(Rect bounds, String tag) {
        this.bounds = bounds;
        this.tag = tag;
    }
}
