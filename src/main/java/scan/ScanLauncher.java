/*
 * Opens the scan screen with an OcrConfig and routes its result back to the given listener through
 * a helper fragment attached to the activity.
 */
package scan;

import app.scan.result.ActivityResultFragment;
import app.scan.result.ActivityResultListener;
import app.scan.result.ResultDispatcher;

import config.OcrConfig;

import android.app.Activity;
import android.content.Intent;

import com.xt.ocr.sdk.ui.ScanActivity;

/**
 * 启动界面
 */
public final class ScanLauncher {

    public static void startScan(Activity activity, OcrConfig config, ActivityResultListener listener) {
        Intent intent = new Intent(activity.getApplicationContext(), ScanActivity.class);
        intent.putExtra(ScanActivity.INTENT_KEY_CONFIG_MODEL, config);

        ActivityResultFragment fragment = ResultDispatcher.getOrCreate(activity);
        // The listener is stored under its hashCode, which is also the request code, so the
        // fragment can match the returned result to it; a second listener with the same hash
        // replaces the first.
        fragment.pendingCallbacks.put(listener.hashCode(), listener);

        fragment.startActivityForResult(intent, listener.hashCode());
        // No enter animation is played; the current screen fades out.
        activity.overridePendingTransition(0, android.R.anim.fade_out);
    }
}
