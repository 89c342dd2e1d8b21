/*
 * Plain mutable scan state; stateCounter is a class-wide volatile counter starting at 1.
 */
package app.scan.model;

import android.graphics.Rect;

public final class ScanState {
    public static volatile int stateCounter = 1;
    public boolean active;
    public Rect bounds;
    public int count;
    public boolean enabled;
}
