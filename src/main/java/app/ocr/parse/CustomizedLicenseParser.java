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

    /**
     * Succeeds only when every "###"-separated keyword occurs in text; the JSON sent to callback
     * is always empty.
     */
    public boolean parse(final String keyWords, final String text, final String extraText, final Bitmap croppedBitmapInnerView, OCRResult ocrResult) {
        // extraText is required to be non-empty but is not used otherwise.
        if (TextUtils.isEmpty(text) || TextUtils.isEmpty(extraText)) {
            return false;
        }
        String text1 = ScanUtils.stripCarriageReturns(text);
        String text2 = ScanUtils.stripCarriageReturns(extraText);
        String text3 = ScanUtils.stripCarriageReturns(keyWords);

        if (TextUtils.isEmpty(text1) || TextUtils.isEmpty(text2)) {
            return false;
        }
        JSONObject jsonObject = new JSONObject();

        Log.d("TAG-XtScannerLog-" + CustomizedLicenseParser.class.getName(), "processCustomizedLicenseText text:" + text1);

        // An empty keyword, for example from a leading "###", is contained in any text and so
        // always passes.
        String[] keys = text3.split("###");
        for (String key : keys) {
            Log.d("TAG-XtScannerLog-" + CustomizedLicenseParser.class.getName(), LogFormatter.format("processCustomizedLicenseText keyWord:", key));

            if (!text1.contains(key)) {
                return false;
            }
            Log.d("TAG-XtScannerLog-" + CustomizedLicenseParser.class.getName(), LogFormatter.format("processCustomizedLicenseText  contain keyWord:", key));

        }
        callback.onScanResult(croppedBitmapInnerView, jsonObject, ocrResult);
        return true;
    }
}
