// Stand-in for the uni-app x runtime's io.dcloud.uts.UTSAndroid (no registry serves it): the host
// sets the Activity its current page runs in, and the plug-in's modules read it back.
package io.dcloud.uts;

import android.app.Activity;

public final class UTSAndroid {

    private static Activity uniActivity;

    private UTSAndroid() {}

    /** The host's part: the Activity of the current uni-app x page. */
    public static void setUniActivity(Activity activity) {
        uniActivity = activity;
    }

    public static Activity getUniActivity() {
        return uniActivity;
    }
}
