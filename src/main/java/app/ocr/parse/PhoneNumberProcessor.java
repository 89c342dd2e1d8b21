/*
 * Collects mainland mobile numbers from OCR text and sends them as a phoneNumbers array to the
 * callback, which must be a ScanResultHandler.
 */
package app.ocr.parse;

import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.xt.ocr.sdk.api.LogFormatter;
import com.xt.ocr.vision.OCRResult;

import app.scan.api.ResultCallback;
import ocr.scan.handlers.ScanResultHandler;
import scan.support.ScanUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class PhoneNumberProcessor {
    private static final String TAG = "TAG-XtScannerLog-";
    public static PhoneNumberProcessor instance;
    /**
     * Eleven digits: 1, then a digit from 3 to 9, then nine more. find() also hits inside longer
     * digit runs.
     */
    public static final Pattern phonePattern = Pattern.compile("1[3-9]{1}[0-9]{9}");

    public ResultCallback callback;

    public final boolean parsePhoneNumbers(String text, Bitmap bitmap, OCRResult ocrResult) {
        if (TextUtils.isEmpty(text)) {
            return false;
        }
        String content = ScanUtils.stripCarriageReturns(text).replace(" ", "");
        Log.d(TAG + PhoneNumberProcessor.class.getName(), LogFormatter.format("utf8Process:", content));
        // Spaces and hyphens are dropped, so a number split into 3-4-4 digit groups reads as one
        // 11-digit run.
        content = content.replace("-", "");
        Matcher matcher = phonePattern.matcher(content);
        String phoneNumber;
        JSONObject jsonObject = new JSONObject();
        JSONArray jsonArray = new JSONArray();
        while (matcher.find()) {
            phoneNumber = matcher.group();
            Log.d(TAG + PhoneNumberProcessor.class.getName(), LogFormatter.format("find vin of PHONE_NUMBER_PATTERN:", phoneNumber));
            // Each found number is removed everywhere and a fresh matcher is built over the
            // shorter text, so a repeated number is listed only once.
            content = content.replaceAll(phoneNumber, "");
            matcher = phonePattern.matcher(content);
            jsonArray.add(phoneNumber);
        }
        // The callback runs only when at least one number was found, and it is not null-checked.
        if(jsonArray.size() > 0){
            jsonObject.put("phoneNumbers", jsonArray);
            ((ScanResultHandler) callback).onScanResult(bitmap, jsonObject, ocrResult);
        }
        // True for any non-empty text, whether or not a number was found.
        return true;
    }

}
