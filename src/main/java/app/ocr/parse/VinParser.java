/*
 * Picks a vehicle identification number from OCR text using two patterns. When multi-verification
 * is on, it delivers the number only after the same value is seen again or after more than three
 * distinct candidates have built up. The static set and flag are shared by all calls and
 * instances, so candidates from one scan count toward the next until the set is cleared. Results
 * go to callback cast to ScanResultHandler, and the return value tells whether one was delivered.
 */
package app.ocr.parse;

import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.fastjson.JSONObject;
import com.xt.ocr.sdk.api.LogFormatter;
import com.xt.ocr.sdk.api.Logger;
import com.xt.ocr.vision.OCRResult;

import app.scan.api.ResultCallback;
import ocr.scan.handlers.ScanResultHandler;
import scan.support.ScanUtils;

import java.util.HashSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class VinParser {
    public static VinParser instance;
    public ResultCallback callback;

    /**
     * Both patterns take 17 characters from digits and capital letters other than I, O and Q; the
     * first must begin with L and the second must be followed by '#'.
     */
    public static final Pattern VIN_REGEX_PATTERN = Pattern.compile("L[A-HJ-NPR-Z0-9]{16}");
    public static final Pattern VIN_REGEX_PATTERN2 = Pattern.compile("[A-HJ-NPR-Z0-9]{17}#");

    /**
     * Holds unconfirmed candidates between calls; it is cleared only after a delivery under
     * multi-verification. HashSet gives no synchronization.
     */
    public static final HashSet<String> sMultiVerifying = new HashSet<>();
    public static volatile boolean sMultiVerify = false;

    public final boolean parseVin(String rawText, Bitmap vinImage, OCRResult ocrResult, boolean showAllResultAnyway) {
        if (TextUtils.isEmpty(rawText)) {
            return false;
        }
        String cleaned = ScanUtils.stripCarriageReturns(rawText).replace(" ", "");
        Log.d("TAG-XtScannerLog-" + VinParser.class.getName(), LogFormatter.format("utf8Process:", cleaned));
        // ocrResult is dereferenced here, so it must not be null.
        String resultStr = ocrResult.toString();
        Logger.debug(VinParser.class, "TAG-XtScannerLog-", "ocrResult:" + resultStr);
        Matcher vinMatcher = VIN_REGEX_PATTERN.matcher(cleaned);
        String vin1 = null;
        if (vinMatcher.find()) {
            vin1 = vinMatcher.group().replace("#","");
            Logger.debug(VinParser.class, "TAG-XtScannerLog-", LogFormatter.format("find vin of VIN_REGEX_PATTERN:", vin1));
        }
        Matcher vinMatcher2 = VIN_REGEX_PATTERN2.matcher(cleaned);
        String vin2 = null;
        if (vinMatcher2.find()) {
            vin2 = vinMatcher2.group().replace("#","");
            Logger.debug(VinParser.class, "TAG-XtScannerLog-", LogFormatter.format("find vin of VIN_REGEX_PATTERN2:", vin2));
        }
        //合并vin1和vin2，得到更准确的参数
        String vin = null;
        // Because VIN_REGEX_PATTERN requires a leading L, vin1 always starts with L when found and
        // is chosen whenever present; vin2 is used only when vin1 is absent.
        if (TextUtils.isEmpty(vin1)) {
            if (TextUtils.isEmpty(vin2)) {
                return false;
            }
            vin = vin2;
        } else {
            if (TextUtils.isEmpty(vin2)) {
                vin = vin1;
            } else {
                if (!vin1.equals(vin2)) {
                    if (vin1.startsWith("L")) {
                        vin = vin1;
                    } else {
                        if (vin2.startsWith("L")) {
                            vin = vin2;
                        } else {
                            vin = vin1;
                        }
                    }
                } else {
                    vin = vin1;
                }
            }
        }
        // Take frames reading A, B, A: the third call finds A in the set and reports it. With A,
        // B, C, D, E, four adds bring the size to 4, so E, which is not in the set, is reported.
        // Either way the set is cleared.
        if (sMultiVerify && !showAllResultAnyway) { // 多重验证取结果
            if (sMultiVerifying.contains(vin)) {
                //验证成功
                Log.d("TAG-XtScannerLog-" + VinParser.class.getName(), "====== sMultiVerify success");
                JSONObject vinJson = new JSONObject();
                vinJson.put("vin", vin);
                ((ScanResultHandler) callback).onScanResult(vinImage, vinJson, ocrResult);
                sMultiVerifying.clear();
                return true;
            } else if (sMultiVerifying.size() > 3) {
                //验证失败，取当前结果进行回调
                Log.d("TAG-XtScannerLog-" + VinParser.class.getName(), "====== sMultiVerify failed");
                JSONObject vinJson2 = new JSONObject();
                vinJson2.put("vin", vin);
                ((ScanResultHandler) callback).onScanResult(vinImage, vinJson2, ocrResult);
                sMultiVerifying.clear();
                return true;
            } else {
                Log.d("TAG-XtScannerLog-" + VinParser.class.getName(), "====== sMultiVerifying add");
                sMultiVerifying.add(vin);
                // False tells the caller nothing was delivered for this frame.
                return false;
            }
        } else {// 无需多重验证：直接返回结果
            JSONObject vinJson2 = new JSONObject();
            vinJson2.put("vin", vin);
            ((ScanResultHandler) callback).onScanResult(vinImage, vinJson2, ocrResult);
            return true;
        }
    }
}
