package scan.support;

import android.content.Context;

/**
 * Holds the context the camera controllers hand it; it is constructed with the context, nothing
 * more.
 */
public final class BeepPlayer {

    /**
     * The player keeps this context reachable as long as the player itself.
     */
    public final Context context;

    public BeepPlayer(Context context) {
        this.context = context;
    }
}
