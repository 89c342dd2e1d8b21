// Stand-in for the YouTu SDK kit framework (native detection engine, not served by any registry):
// a state of its detection state machine.
package com.tencent.youtu.sdkkitframework.pub.framework;

public class YtFSMBaseState {
    public void update(byte[] data, int width, int height, int format) {
    }

    public void onPause() {
    }

    public void unload() {
    }
}
