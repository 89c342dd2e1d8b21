package app.ocr.parse;

import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.fastjson.JSONObject;
import com.xt.ocr.sdk.api.LogFormatter;
import com.xt.ocr.vision.OCRResult;

import app.scan.api.ResultCallback;
import ocr.scan.handlers.ScanResultHandler;
import scan.support.ScanUtils;

import java.util.regex.Matcher;

/**
 * 社保卡识别: the social security number, the 18 characters of the holder's ID number.
 */
public final class QrResultHandler {
    private static final String TAG = "TAG-XtScannerLog-";
    public static QrResultHandler instance;

    public ResultCallback callback;

    public final boolean handle(String text, Bitmap bitmap, OCRResult ocrResult) {
        if (TextUtils.isEmpty(text)) {
            return false;
        }
        String content = ScanUtils.stripCarriageReturns(text).replace(" ", "");
        Log.d(TAG + QrResultHandler.class.getName(), LogFormatter.format("utf8Process:", content));
        Matcher matcher = IdCardParser.idNumberPattern.matcher(content);
        if (!matcher.find()) {
            return false;
        }
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("securityNo", matcher.group());
        ((ScanResultHandler) callback).onScanResult(bitmap, jsonObject, ocrResult);
        return true;
    }

    public static QrResultHandler getInstance() {
        if (instance == null) {
            instance = new QrResultHandler();
        }
        return instance;
    }
}
