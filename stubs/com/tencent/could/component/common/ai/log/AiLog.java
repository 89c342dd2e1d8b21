// Stand-in for the com.tencent.could.component.common.ai library (not served by any registry):
// its logger, over android.util.Log.
package com.tencent.could.component.common.ai.log;

import android.util.Log;

public final class AiLog {
    private AiLog() {
    }

    public static void debug(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }

    public static void error(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }
}
