/*
 * Passes a JSON config and an event listener to b.b().start, then forwards the events that come
 * back. Each event is logged to eventListener, and auto_timeout also calls onAutoEventError.
 * eventListener is read anew at each event, so it can be set or cleared after init. reset goes to
 * the same b.b() object.
 */
package com.tencent.ocr.sdk.holder;

import android.content.Context;

import com.tencent.could.aicamare.CameraHolder;
import com.tencent.youtu.sdkkitframework.pub.framework.b;

import org.json.JSONObject;

/**
 * 识别框架封装: starts the YouTu framework with the fragment's config and turns its events into
 * YouTuSdkListener calls.
 */
public class YouTuSdkHolder {
    public YouTuSdkListener eventListener;
    public b.EventListener stateListener;

    public void initYouTuHelper(Context context, CameraHolder cameraHolder, JSONObject config, String authParam,
                                boolean openDebugLog) {
        stateListener = new b.EventListener() {
            @Override
            public void onEvent(String event) {
                // Read into a local once, so a listener cleared from another thread midway cannot
                // cause a null call.
                YouTuSdkListener listener = eventListener;
                if (listener == null) {
                    return;
                }
                listener.logMessage("YouTuSdkHolder", "event: " + event);
                if ("auto_timeout".equals(event)) {
                    listener.onAutoEventError();
                }
            }
        };
        // The config is logged only when a debug log is requested and a listener already exists at
        // init time.
        if (eventListener != null && openDebugLog) {
            eventListener.logMessage("YouTuSdkHolder", "init config: " + config);
        }
        b.b().start(config == null ? new JSONObject() : config, stateListener);
    }

    public void reset() {
        b.b().reset();
    }
}
