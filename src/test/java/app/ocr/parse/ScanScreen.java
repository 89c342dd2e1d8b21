package app.ocr.parse;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;

import com.alibaba.fastjson.JSONObject;
import com.xt.ocr.sdk.ui.ScanActivity;
import com.xt.ocr.vision.OCRResult;

import config.OcrConfig;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * Test helper: a scan screen of one type, whose ScanResultHandler the parsers call, and OCR text in
 * the form OCRResult builds it.
 */
final class ScanScreen {
    static final Bitmap IMAGE = Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888);

    static ScanActivity start(OcrConfig config) {
        // The Camera2 path, with no camera permission: the screen waits without a camera.
        ScanActivity.cameraXEnabled = false;
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ScanActivity.class)
                .putExtra(ScanActivity.INTENT_KEY_CONFIG_MODEL, config);
        return Robolectric.buildActivity(ScanActivity.class, intent).setup().get();
    }

    static ScanActivity start(int type) {
        OcrConfig config = new OcrConfig();
        config.type = type;
        return start(config);
    }

    /** The JSON the scan finished with, or null while it runs. */
    static JSONObject result(ScanActivity activity) {
        Intent data = shadowOf(activity).getResultIntent();
        return data == null ? null : JSONObject.parseObject(data.getStringExtra(ScanActivity.RESULT_KEY));
    }

    static OCRResult ocr(String... lines) {
        OCRResult result = new OCRResult();
        result.mText = lines;
        result.mBoxes = new int[lines.length][];
        for (int i = 0; i < lines.length; i++) {
            result.mBoxes[i] = new int[]{10, 10 + 30 * i, 200, 10 + 30 * i, 200, 35 + 30 * i, 10, 35 + 30 * i};
        }
        result.initialized();
        return result;
    }
}
