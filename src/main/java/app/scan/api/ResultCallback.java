package app.scan.api;

import android.graphics.Bitmap;

import com.alibaba.fastjson.JSONObject;
import com.xt.ocr.vision.OCRResult;

/**
 * Receives a parser's result: the recognised image, the fields as JSON and the raw OCR result.
 */
public interface ResultCallback {
    void onScanResult(Bitmap bitmap, JSONObject resultJson, OCRResult ocrResult);
}
