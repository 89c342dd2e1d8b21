// Stand-in for the YouTu SDK kit framework: its entry class (obfuscated name kept) and framework types.
package com.tencent.youtu.sdkkitframework.pub.framework;

public final class f {
    public enum c {
        YT_FW_UNKNOWN,
        YT_FW_OCR_TYPE
    }

    private f() {
    }

    /** The framework's state machine. */
    public static b a() {
        return b.b();
    }
}
