/*
 * Accepts OCR text only when it contains every keyword in a '###'-separated list, then reports an
 * empty JSON result to callback. Both text and extraText must be non-empty before and after
 * carriage returns are stripped. Beyond that check, extraText is never examined.
 */
package app.ocr.parse;

import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.fastjson.JSONObject;
import com.xt.ocr.sdk.api.LogFormatter;
import com.xt.ocr.vision.OCRResult;

import app.scan.api.ResultCallback;
import scan.support.ScanUtils;

public final class CustomizedLicenseParser {

    public static CustomizedLicenseParser instance;

    public ResultCallback callback;

    public boolean parse(final String keyWords, final String text, final String extraText, final Bitmap croppedBitmapInnerView, OCRResult ocrResult) {
        if (TextUtils.isEmpty(text) || TextUtils.isEmpty(extraText)) {
            return false;
        }
        String cleanedText = ScanUtils.stripCarriageReturns(text);
        String cleanedExtraText = ScanUtils.stripCarriageReturns(extraText);
        String cleanedKeyWords = ScanUtils.stripCarriageReturns(keyWords);

        if (TextUtils.isEmpty(cleanedText) || TextUtils.isEmpty(cleanedExtraText)) {
            return false;
        }
        JSONObject jsonObject = new JSONObject();

        Log.d("TAG-XtScannerLog-" + CustomizedLicenseParser.class.getName(), "processCustomizedLicenseText text:" + cleanedText);

        // The first missing keyword rejects the frame. For example, keywords "A###B" against text
        // that holds only A return false at B, and callback is not called.
        String[] keys = cleanedKeyWords.split("###");
        for (String key : keys) {
            Log.d("TAG-XtScannerLog-" + CustomizedLicenseParser.class.getName(), LogFormatter.format("processCustomizedLicenseText keyWord:", key));

            if (!cleanedText.contains(key)) {
                return false;
            }
            Log.d("TAG-XtScannerLog-" + CustomizedLicenseParser.class.getName(), LogFormatter.format("processCustomizedLicenseText  contain keyWord:", key));

        }
        // The JSON object carries no fields, so the callback gets only the bitmap and the OCR
        // result as its data.
        callback.onScanResult(croppedBitmapInnerView, jsonObject, ocrResult);
        return true;
    }
}
