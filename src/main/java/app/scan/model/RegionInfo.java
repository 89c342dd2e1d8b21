/*
 * Mutable region record whose constructor allocates an empty Rect, so bounds is never null.
 */
package app.scan.model;

import android.graphics.Rect;

public final class RegionInfo {
    public final Rect bounds;
    public String text;
    public boolean checked;
    public int level;
    public boolean enabled;
    public String name;

    public RegionInfo() {
        bounds = new Rect();
        level = 0;
        enabled = false;
    }
}
