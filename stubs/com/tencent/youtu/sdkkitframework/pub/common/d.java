// Stand-in for the YouTu SDK kit framework: its logger (obfuscated name kept); b is its log sink.
package com.tencent.youtu.sdkkitframework.pub.common;

import android.util.Log;

public final class d {
    public static Object b;

    private d() {
    }

    public static void a(String tag, Object msg) {
        if (b != null) {
            Log.d("YtSDKKit-" + tag, String.valueOf(msg));
        }
    }
}
