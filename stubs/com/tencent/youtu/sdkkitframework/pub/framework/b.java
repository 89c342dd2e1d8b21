// Stand-in for the YouTu SDK kit framework's detection state machine (a native engine that can't
// be had). Obfuscated member names kept as its callers use them. It detects nothing: frames only
// drive the auto-detect timeout (config "auto_timeout_ms", not in manual "mode_type" 0), and a
// posted task (the shutter's TakePhotoTask) is run.
package com.tencent.youtu.sdkkitframework.pub.framework;

import android.os.SystemClock;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class b {
    /** Framework events: "auto_timeout". */
    public interface EventListener {
        void onEvent(String event);
    }

    /** The last frame handed in. */
    public static class Frame {
        public byte[] a;
        public int b, c, d;
    }

    public static b i;

    public final Map<String, YtFSMBaseState> e = new HashMap<>();
    public final Lock g = new ReentrantLock();
    public boolean h;
    public final Frame c = new Frame();
    public YtFSMBaseState b;

    public static synchronized b b() {
        if (i == null) {
            i = new b();
        }
        return i;
    }

    public void a(Runnable task) {
        task.run();
    }

    public void start(JSONObject config, EventListener listener) {
        DetectState state = new DetectState(config.optLong("auto_timeout_ms", 0),
                config.optInt("mode_type", 2), listener);
        g.lock();
        try {
            e.put("ocr_detect", state);
            b = state;
            h = true;
        } finally {
            g.unlock();
        }
    }

    /** Restarts detection (and its timeout) from now. */
    public void reset() {
        if (b instanceof DetectState) {
            ((DetectState) b).reset();
        }
    }

    static final class DetectState extends YtFSMBaseState {
        private final long timeoutMs;
        private final int modeType;
        private EventListener listener;
        private long startMs = SystemClock.uptimeMillis();
        private boolean reported;

        DetectState(long timeoutMs, int modeType, EventListener listener) {
            this.timeoutMs = timeoutMs;
            this.modeType = modeType;
            this.listener = listener;
        }

        void reset() {
            startMs = SystemClock.uptimeMillis();
            reported = false;
        }

        @Override
        public void update(byte[] data, int width, int height, int format) {
            if (modeType != 0 && timeoutMs > 0 && !reported
                    && SystemClock.uptimeMillis() - startMs >= timeoutMs && listener != null) {
                reported = true;
                listener.onEvent("auto_timeout");
            }
        }

        @Override
        public void unload() {
            listener = null;
        }
    }
}
