package com.xt.ocr.sdk.api;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.util.Base64;

import app.scan.result.ActivityResultListener;

import com.alibaba.fastjson.JSON;
import com.xt.ocr.sdk.service.PredictorInitService;
import com.xt.ocr.sdk.ui.ScanActivity;

import config.OcrConfig;

import scan.ScanLauncher;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;

/**
 * The scanner's API for its hosts: starts a scan and reads back the image a scan saved.
 */
public class XtScanner {

    /**
     * params is an OcrConfig as JSON, its field names as keys (e.g. {"type":9} for a VIN). The
     * screen's result JSON reaches the callback, null when the user cancelled.
     */
    public void scanStart(Activity activity, String params, final XtScanResultCallback callback) {
        OcrConfig config = JSON.parseObject(params, OcrConfig.class);
        // PredictorInitService builds the shared engine once; a later start finds it ready.
        activity.startService(new Intent(activity, PredictorInitService.class));
        ScanLauncher.startScan(activity, config, new ActivityResultListener() {
            @Override
            public void onActivityResult(int resultCode, Intent data) {
                // Only RESULT_OK with an intent gives a result. Any other code, such as a back
                // press, gives null.
                callback.onResult(resultCode == Activity.RESULT_OK && data != null
                        ? data.getStringExtra(ScanActivity.RESULT_KEY) : null);
            }
        });
    }

    /**
     * params is an image path as the scan results give it (a file:// or content:// Uri, or a plain
     * file path); the callback gets the Base64 of the file's bytes, or null when it can't be read.
     */
    public void getImageBase64(Activity activity, String params, XtCallback callback) {
        String base64 = null;
        Uri uri = Uri.parse(params);
        if (uri.getScheme() == null) {
            uri = Uri.fromFile(new File(params));
        }
        // try-with-resources closes the stream on success and on failure.
        try (InputStream in = activity.getContentResolver().openInputStream(uri)) {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            // The whole file is held in memory, and its Base64 is about 4/3 of that size again.
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                bytes.write(buffer, 0, n);
            }
            // NO_WRAP gives one line; for example 3 bytes become 4 characters with no newline.
            base64 = Base64.encodeToString(bytes.toByteArray(), Base64.NO_WRAP);
        } catch (IOException | SecurityException e) {
            // A failed read is only logged, and base64 stays null for the callback.
            Logger.debug(XtScanner.class, "TAG-XtScannerLog-", LogFormatter.format("can't read ", params));
        }
        // Called once, synchronously, on the calling thread, whether the read succeeded or not.
        callback.callback(base64);
    }
}
