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
import java.util.regex.Pattern;

/**
 * 银行卡识别: the card number, 16 to 19 digits once spaces are gone.
 */
public final class BankCardParser {
    private static final String TAG = "TAG-XtScannerLog-";
    public static BankCardParser instance;
    /**
     * The lookarounds stop a match inside a longer digit run, so a run of 20 digits matches
     * nothing rather than its first 19.
     */
    public static final Pattern cardNoPattern = Pattern.compile("(?<![0-9])[0-9]{16,19}(?![0-9])");

    /**
     * This must be set to a ScanResultHandler before a card number matches, or the cast in parse
     * throws.
     */
    public ResultCallback callback;

    public final boolean parse(String text, Bitmap bitmap, OCRResult ocrResult) {
        if (TextUtils.isEmpty(text)) {
            return false;
        }
        // Spaces are removed before matching, so "6222 0212 3456 7890" becomes one 16-digit run.
        String content = ScanUtils.stripCarriageReturns(text).replace(" ", "");
        Log.d(TAG + BankCardParser.class.getName(), LogFormatter.format("utf8Process:", content));
        Matcher matcher = cardNoPattern.matcher(content);
        if (!matcher.find()) {
            return false;
        }
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("bankCardNo", matcher.group());
        ((ScanResultHandler) callback).onScanResult(bitmap, jsonObject, ocrResult);
        return true;
    }

    public static BankCardParser getInstance() {
        if (instance == null) {
            instance = new BankCardParser();
        }
        return instance;
    }
}
