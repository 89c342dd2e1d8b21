/*
 * Pulls a bicycle plate out of OCR text. It strips carriage returns, spaces, middle dots,
 * asterisks and periods, then takes the first match of platePattern. A match is passed to callback
 * under bicyclePlate with its '#' characters removed. callback must be set before parse sees text
 * that can match.
 */
package app.ocr.parse;

import android.graphics.Bitmap;
import android.text.TextUtils;

import com.alibaba.fastjson.JSONObject;
import com.xt.ocr.sdk.api.LogFormatter;
import com.xt.ocr.sdk.api.Logger;
import com.xt.ocr.vision.OCRResult;

import app.scan.api.ResultCallback;
import scan.support.ScanUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class BicyclePlateParser {
    public static BicyclePlateParser instance;
    /**
     * The pattern is a province character, one letter other than I, an optional 临, exactly three
     * '#', then 5 to 7 digits or letters other than I.
     */
    public static final Pattern platePattern =
            Pattern.compile("[京津冀晋蒙辽吉黑沪苏浙皖闽赣鲁豫鄂湘粤桂琼川贵云渝藏陕甘青宁新]{1}[ABCDEFGHJKLMNOPQRSTUVWXYZ]{1}[临]?[#]{3}[0-9ABCDEFGHJKLMNOPQRSTUVWXYZ]{5,7}");
    public ResultCallback callback;

    public boolean parse(String str, final Bitmap croppedBitmapInnerView, OCRResult ocrResult) {
        if (TextUtils.isEmpty(str)) {
            return false;
        }
        str = ScanUtils.stripCarriageReturns(str);
        str = str.replace(" ", "").replace("·", "").replace("*", "").replace(".", "");
        Logger.debug(BicyclePlateParser.class, "TAG-XtScannerLog-", LogFormatter.format("utf8Process:", str));

        Matcher platePatternMatcher = platePattern.matcher(str);

        JSONObject jsonObject = new JSONObject();

        String plate = null;
        if (platePatternMatcher.find()) {
            plate = platePatternMatcher.group();
            Logger.debug(BicyclePlateParser.class, "TAG-XtScannerLog-", LogFormatter.format("find vin of PHONE_NUMBER_PATTERN:", plate));

        }
        if (!TextUtils.isEmpty(plate)) {
            jsonObject.put("bicyclePlate", plate.replaceAll("#", ""));

            callback.onScanResult(croppedBitmapInnerView, jsonObject, ocrResult);
        }
        // Any non-empty input returns true, whether or not a plate was found.
        return true;
    }
}
