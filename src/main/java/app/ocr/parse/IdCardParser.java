/*
 * Extracts fields from OCR text of Chinese resident identity cards (front and back) and of
 * foreign-card text, puts them into a fastjson object and hands it, with the bitmap and OCR
 * result, to the callback. Each parse method first strips carriage returns through ScanUtils. It
 * then finds labels or regex matches in the resulting single string and cuts the fields out by
 * index. The front and back parsers report success as a boolean, while the foreign parser just
 * returns when any field is missing. Instances come from getInstance, and callback must be set to
 * a ScanResultHandler before parsing, since it is cast to that type.
 */
package app.ocr.parse;

import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.xt.ocr.sdk.api.Logger;
import com.xt.ocr.vision.OCRResult;

import app.scan.api.ResultCallback;
import ocr.scan.handlers.ScanResultHandler;
import scan.support.ScanUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class IdCardParser {
    private static final String TAG = "TAG-XtScannerLog-";
    public static IdCardParser instance;
    /**
     * Matches the first 18-digit run, or 17 digits plus an X check character; inside a longer
     * digit run, find() returns its first 18 digits.
     */
    public static final Pattern idNumberPattern = Pattern.compile("\\d{18}|\\d{17}[Xx]");
    /**
     * Foreign-card number tried first: a 9 followed by 17 more digits.
     */
    public static final Pattern reservedIdPattern = Pattern.compile("[9]\\d{17}");
    /**
     * Fallback foreign-card number, used only when no 9-prefixed number is found: three letters
     * then 12 digits.
     */
    public static final Pattern letterIdPattern = Pattern.compile("[a-zA-Z]{3}\\d{12}");
    /**
     * Four, two and two digits separated by dot, comma or middle dot; the range form joins two
     * such dates with a hyphen.
     */
    public static final Pattern datePattern = Pattern.compile("[0-9]{4}[.,·][0-9]{2}[.,·][0-9]{2}");
    public static final Pattern dateRangePattern = Pattern.compile("[0-9]{4}[.,·][0-9]{2}[.,·][0-9]{2}[-][0-9]{4}[.,·][0-9]{2}[.,·][0-9]{2}");

    public ResultCallback callback;

    public final boolean parseBackSide(String text, Bitmap bitmap, OCRResult ocrResult) {
        if (TextUtils.isEmpty(text)) {
            return false;
        }
        String result = ScanUtils.stripCarriageReturns(text);
        Log.d(TAG + IdCardParser.class.getName(), "utf8Process:" + result);
        if (TextUtils.isEmpty(result)) return false;
        // The authority label is only accepted when it directly follows this fixed title text.
        if (!result.contains("中华人民共和国居民身份证签发机关")) {
            return false;
        }
        if (!result.contains("有效期限")) {
            return false;
        }
        // The authority label must come before the validity label, or the substring below would
        // end before it starts.
        if (result.indexOf("签发机关") > result.indexOf("有效期限")) {
            return false;
        }
        // The issuing authority is all text between the two labels.
        String issueOrg = result.substring(result.indexOf("签发机关") + "签发机关".length(), result.indexOf("有效期限"));
        if (TextUtils.isEmpty(issueOrg)) return false;

        // The validity period runs from its label up to the "##end##" marker.
        String validPeriod = result.substring(result.indexOf("有效期限") + "有效期限".length(), result.indexOf("##end##"));
        if (TextUtils.isEmpty(validPeriod)) return false;
        // Exactly 21 characters are required, the length of a yyyy.mm.dd-yyyy.mm.dd range (10 + 1
        // + 10).
        if (validPeriod.length() != 21) return false;

        JSONObject jsonObject = new JSONObject();
        jsonObject.put("issueOrg", issueOrg);
        jsonObject.put("validPeriod", validPeriod);

        if (callback != null) {
            ((ScanResultHandler) callback).onScanResult(bitmap, jsonObject, ocrResult);
            // True is returned only when a callback received the result, as for the front side.
            return true;
        }
        return false;
    }

    public final boolean parseFrontSide(String text, Bitmap bitmap, OCRResult ocrResult) {
        if (TextUtils.isEmpty(text)) {
            return false;
        }
        String result = ScanUtils.stripCarriageReturns(text);
        if (TextUtils.isEmpty(result)) return false;
        // All six labels must be present, or the card is rejected before any index arithmetic.
        if (!(result.contains("姓名") && result.contains("公民身份号码") && result.contains("性别")
                &&  result.contains("民族")  && result.contains("出生") && result.contains("住址"))) return false;
        Matcher matcher = idNumberPattern.matcher(result);
        Log.d(TAG + IdCardParser.class.getName(), "testpic 0");
        // The first number-like match is kept and later checked against the number field.
        if (!matcher.find()) return false;
        String idCardNumber = matcher.group();

        // Labels must appear in card order: name, sex, ethnicity, birth, address, number. Each
        // field is the text between one label and the next, so a reversed pair would make
        // substring fail.
        if(result.indexOf("姓名")> result.indexOf("性别")) return false;
        if(result.indexOf("性别")> result.indexOf("民族")) return false;
        if(result.indexOf("民族")> result.indexOf("出生")) return false;
        if(result.indexOf("出生")> result.indexOf("住址")) return false;
        if(result.indexOf("住址")> result.indexOf("公民身份号码")) return false;
        Log.d(TAG + IdCardParser.class.getName(), "testpic 1");

        int startIndexOfName = result.indexOf("姓名") + "姓名".length();
        int endIndexOfName = result.indexOf("性别");
        String name = result.substring(startIndexOfName, endIndexOfName);
        if (TextUtils.isEmpty(name)) return false;

        int startIndexOfSex = result.indexOf("性别") + "性别".length();
        int endIndexOfSex = result.indexOf("民族");
        String sex = result.substring(startIndexOfSex, endIndexOfSex);
        if (TextUtils.isEmpty(sex)) return false;

        int startIndexOfBirthday = result.indexOf("出生") + "出生".length();
        int endIndexOfBirthday = result.indexOf("住址");
        String birthday = result.substring(startIndexOfBirthday, endIndexOfBirthday);
        if (TextUtils.isEmpty(birthday)) return false;

        int startIndexOfAddress = result.indexOf("住址") + "住址".length();
        int endIndexOfAddress = result.indexOf("公民身份号码");
        String address = result.substring(startIndexOfAddress, endIndexOfAddress);
        if (TextUtils.isEmpty(address)) return false;

        // Ethnicity is cut between its label and the birth label. Extraction order does not matter
        // here, because every field uses fixed label positions.
        int startIndexOfNation = result.indexOf("民族") + "民族".length();
        int endIndexOfNation = result.indexOf("出生");
        String nation = result.substring(startIndexOfNation, endIndexOfNation);
        if (TextUtils.isEmpty(nation)) return false;

        // The number field starts a fixed 5 characters after the start of the label and runs to
        // the "##end##" marker.
        int startIndexOfIdNo = result.indexOf("公民身份号码") + 5;
        int endIndexOfIdNo = result.indexOf("##end##");
        String idNo = result.substring(startIndexOfIdNo, endIndexOfIdNo);
        if (TextUtils.isEmpty(idNo)) return false;
        // The regex hit must lie inside the number field, so a digit run found only elsewhere,
        // such as in the address, causes rejection.
        if (!idNo.contains(idCardNumber)) return false;

        JSONObject jsonObject = new JSONObject();
        try {
            // The regex match, not the raw field text, is stored, so any other characters in the
            // field are dropped.
            jsonObject.put("idNo", idCardNumber);
            jsonObject.put("name", name);
            jsonObject.put("sex", sex);
            jsonObject.put("birthday", birthday);
            jsonObject.put("address", address);
            jsonObject.put("nation", nation);

            if (callback != null) {
                ((ScanResultHandler) callback).onScanResult(bitmap, jsonObject, ocrResult);
                return true;
            }
        } catch (JSONException e) {
            e.printStackTrace();
            Log.e(TAG + IdCardParser.class.getName(), "e:" + e.getLocalizedMessage());
        }
        // Reached when no callback is set or a JSON error was caught.
        return false;
    }

    /**
     * Returns nothing: when any field is missing it returns silently, without calling the
     * callback.
     */
    public final void parseForeignId(String text, Bitmap bitmap, OCRResult ocrResult) {
        if (TextUtils.isEmpty(text)) {
            return;
        }
        String result = ScanUtils.stripCarriageReturns(text);
        if (TextUtils.isEmpty(result)) return;
        Logger.debug(IdCardParser.class, TAG, result);
        String idNo;
        Matcher matcher = reservedIdPattern.matcher(result);
        Log.d(TAG + IdCardParser.class.getName(), "testpic 0");
        if (!matcher.find()) {
            matcher = letterIdPattern.matcher(result);
            if (!matcher.find()) {
                return;
            }
        }
        idNo = matcher.group();
        Log.d(TAG + IdCardParser.class.getName(), idNo);
        // The number is removed from the text, so its digits cannot be picked up again by the date
        // searches below.
        result = result.replaceAll(idNo, "");

        String sex;
        // Sex must appear in its bilingual form, and the female form is checked first.
        if (result.contains("女/F")) {
            sex = "女/F";
        } else if (result.contains("男/M")) {
            sex = "男/M";
        } else {
            return;
        }
        Log.d(TAG + IdCardParser.class.getName(), sex);
        result = result.replaceAll(sex, "");
        // The validity range is found and removed before the single-date search, because
        // datePattern would otherwise match the first date inside the range.
        matcher = dateRangePattern.matcher(result);

        String validDate;
        if (matcher.find()) {
            validDate = matcher.group();
            Log.d(TAG + IdCardParser.class.getName(), validDate);
            result = result.replaceAll(validDate, "");
        } else {
            return;
        }

        // With the range gone, the first remaining date is taken as the birthday.
        matcher = datePattern.matcher(result);
        String birthday;
        if (matcher.find()) {
            birthday = matcher.group();
            Log.d(TAG + IdCardParser.class.getName(), birthday);
            result = result.replaceAll(birthday, "");
        } else {
            return;
        }

        // Name is the text after "/Name" up to two characters before "/Sex". It is only cut when
        // the label exists and the end lies after the start.
        int startIndexOfName = result.indexOf("/Name") + "/Name".length();
        int endIndexOfName = result.indexOf("/Sex") - 2;
        String name = "";
        if (result.contains("/Name") && endIndexOfName >= 0 && endIndexOfName > startIndexOfName) {
            name = result.substring(startIndexOfName, endIndexOfName);
        }
        Log.d(TAG + IdCardParser.class.getName(), name);

        if (TextUtils.isEmpty(name)) {
            // Fallback takes everything from the start of the remaining text up to two characters
            // before "/Sex". If "/Sex" is missing or at index 2 or less, the name stays empty and
            // parsing stops.
            endIndexOfName = result.indexOf("/Sex") - 2;
            if (endIndexOfName >= 0 && endIndexOfName > 0) {
                name = result.substring(0, endIndexOfName);
            }
            Log.d(TAG + IdCardParser.class.getName(), name);
            if (TextUtils.isEmpty(name)) return;
        }

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("idNo", idNo);
            jsonObject.put("name", name);
            jsonObject.put("sex", sex);
            jsonObject.put("birthday", birthday);
            // Address and nation get fixed text, giving the object the same keys as the front-side
            // result plus validDate.
            jsonObject.put("address", "Foreigners have no address");
            jsonObject.put("validDate", validDate);
            jsonObject.put("nation", "Foreigners have no nation");

            if (callback != null) {
                ((ScanResultHandler) callback).onScanResult(bitmap, jsonObject, ocrResult);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            Log.e(TAG + IdCardParser.class.getName(), "e:" + e.getLocalizedMessage());
        }

    }

    /**
     * Lazily creates one shared instance on the first call and returns that instance afterwards,
     * so the callback set on it is shared by every caller.
     */
    public static IdCardParser getInstance() {
        if (instance == null) {
            instance = new IdCardParser();
        }
        return instance;
    }

}
