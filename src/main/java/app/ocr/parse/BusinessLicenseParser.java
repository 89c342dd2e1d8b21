/*
 * Turns the OCR text of one scanned business-license frame into a JSONObject of fields. It hands
 * that object, with the bitmap and OCR result, to the callback only when the frame passes every
 * check. parse works from top to bottom. It first needs a register number or a credit code. It
 * then requires name, type, capital, validity, creation date, legal person and address, each
 * either matched in this frame or already listed in the static foundFields set, and it returns
 * silently at the first one that fails. The static parseCount and validDateFound carry over
 * between frames and relax the validity and scope checks after enough attempts. Callers get the
 * shared object from getInstance and must set callback before parsing.
 */
package app.ocr.parse;

import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.Log;

import app.scan.api.ResultCallback;
import com.alibaba.fastjson.JSONObject;
import com.xt.ocr.sdk.api.LogFormatter;
import com.xt.ocr.sdk.api.Logger;
import com.xt.ocr.vision.OCRResult;
import ocr.scan.handlers.ScanResultHandler;
import scan.support.ScanUtils;

import java.util.HashSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * @describe 营业执照识别
 **/
public final class BusinessLicenseParser {
    /**
     * Shared object, created lazily by getInstance; because it is public it can also be assigned
     * directly.
     */
    public static BusinessLicenseParser instance;
    /**
     * parse casts this to ScanResultHandler at its very end, so it must be set to that type before
     * any frame gets that far, or the cast or the call fails.
     */
    public ResultCallback callback;

    public static final java.util.regex.Pattern personIdPattern = Pattern.compile("[0-9]{18,20}");
    public static final java.util.regex.Pattern datePattern = Pattern.compile("[0-9]{4}年[0-9]{2}月[0-9]{2}日");
    public static final java.util.regex.Pattern dateRangePattern = Pattern.compile("[0-9]{4}年[0-9]{2}月[0-9]{2}日至[0-9]{4}年[0-9]{2}月[0-9]{2}日");
    public static final java.util.regex.Pattern dateRangeStartPattern = Pattern.compile("[0-9]{4}年[0-9]{2}月[0-9]{2}日至");
    public static final java.util.regex.Pattern creditCodePattern = Pattern.compile("[0-9]{8}[0-9A-Z]{10}");//统一信用代码
    public static final java.util.regex.Pattern registerNoPattern = Pattern.compile("注册号[#:：]*[0-9]{15}");//注册号

    /**
     * Patterns ending in ### expect the value to be followed by that marker in the OCR text, so a
     * value with no trailing ### does not match. The [^#] runs also keep a value from spilling
     * into the next marked segment.
     */
    public static final java.util.regex.Pattern creditCodeHashPattern = Pattern.compile("[#:：]+[0-9]{8}[0-9A-Z]{10}###");//统一信用代码
    public static final java.util.regex.Pattern uccCodePattern = Pattern.compile("代码[#:：]*[0-9]{8}[0-9A-Z]{10}");//统一社会信用代码
    public static final java.util.regex.Pattern licenseNumberPattern = Pattern.compile("编号[#:：]*[0-9]{18,20}");//营业执照编号
    /**
     * The label characters may be split by separators, so 名：称 matches. The value must be 3 to 50
     * characters with no #, so a shorter name fails.
     */
    public static final java.util.regex.Pattern businessNamePattern = Pattern.compile("名[#:：]*称[#:：]*[^#]{3,50}###");
    public static final java.util.regex.Pattern registerMoneyPattern = Pattern.compile("资本[#:：]*[^#]{3,50}###");
    public static final java.util.regex.Pattern businessTypePattern = Pattern.compile("类[#:：]*型[#:：]*[^#]{3,50}###");
    /**
     * Matches a fixed start date followed by 至 and free text, such as a second date or a word like
     * 长期. That text may be up to 50 non-# characters and must end with ###.
     */
    public static final java.util.regex.Pattern validDatePattern = Pattern.compile("[0-9]{4}年[0-9]{2}月[0-9]{2}日至[^#]{1,50}###");
    /**
     * This has the same shape as a single date, so on its own it would also hit the start of a
     * validity range; parse blanks that range out first.
     */
    public static final java.util.regex.Pattern createDatePattern = Pattern.compile("[0-9]{4}年[0-9]{2}月[0-9]{2}日");
    public static final java.util.regex.Pattern legalPeoplePattern = Pattern.compile("代表人[#:：]*[\\u3400-\\u4DBF\\u4E00-\\u9FFFa-zA-Z0-9]{1,50}###");
    public static final java.util.regex.Pattern operatorPattern = Pattern.compile("经营者[#:：]*[\\u3400-\\u4DBF\\u4E00-\\u9FFFa-zA-Z0-9]{1,50}###");
    public static final java.util.regex.Pattern businessAddressPattern = Pattern.compile("住[#:：]*所[#:：]*[^#]{3,50}###");
    public static final java.util.regex.Pattern businessPlacePattern = Pattern.compile("场[#:：]*所[#:：]*[^#]{3,50}###");

    /**
     * Counts the frames that got past the identifier gate in parse, across all frames and
     * instances. The validity and scope checks use it to decide when to stop waiting.
     */
    public static volatile int parseCount = 0;
    /**
     * Set when a validity range is matched in any frame, and this class never clears it. After
     * that, frames without a range are rejected outright instead of waiting on parseCount.
     */
    public static volatile boolean validDateFound = false;

    /**
     * Keys that parse treats as already known: a field missing from the current frame does not
     * reject the frame when its key is in this set. parse only reads it.
     */
    public final static HashSet<String> foundFields = new HashSet<>();

    /**
     * Each labelled value is found by its pattern, stripped of label and separators, and then
     * passed with its JSON key to JsonLogger.logAndPut together with resultJSON. An empty input
     * returns at once.
     */
    public void parse(final String input, final Bitmap bitmap, final OCRResult scanResult) {
        if (TextUtils.isEmpty(input)) return;
        // Every space is removed, so labels and values that OCR split with spaces still match the
        // space-free patterns.
        String utf8Process = ScanUtils.stripCarriageReturns(input).replace(" ", "");
        Log.d("TAG-XtScannerLog-".concat(BusinessLicenseParser.class.getName()), LogFormatter.format("utf8Process:", utf8Process));
        JSONObject resultJSON = new JSONObject();

        String creditCode = null, registerNo = null;

        // Example: 注册号：123456789012345 yields 123456789012345 once the label, #, : and ： are
        // removed.
        Matcher registerNoMatcher = registerNoPattern.matcher(utf8Process);
        if (registerNoMatcher.find()) {
            registerNo = registerNoMatcher.group();
            registerNo = registerNo.replace("注册号", "");
            registerNo = registerNo.replace("#", "");
            registerNo = registerNo.replace(":", "");
            registerNo = registerNo.replace("：", "");
            JsonLogger.logAndPut(BusinessLicenseParser.class, "TAG-XtScannerLog-", LogFormatter.format("rgNo:", registerNo), resultJSON, "registerNo", registerNo);
        }

        Matcher creditMatcher = creditCodeHashPattern.matcher(utf8Process);
        if (creditMatcher.find()) {
            creditCode = creditMatcher.group();
            // creditCodeHashPattern needs at least one separator before the code, and ### after
            // it. The separators are removed, so no leading : or ： stays in the stored value.
            creditCode = creditCode.replace("#", "");
            creditCode = creditCode.replace(":", "");
            creditCode = creditCode.replace("：", "");
            JsonLogger.logAndPut(BusinessLicenseParser.class, "TAG-XtScannerLog-", LogFormatter.format("ucc:", creditCode), resultJSON, "socialCreditCode", creditCode);
        } else {
            // This fallback runs only when no credit code with separator and ### framing was
            // found; it looks for the code after the 代码 label instead.
            creditMatcher = uccCodePattern.matcher(utf8Process);
            if (creditMatcher.find()) {
                creditCode = creditMatcher.group();
                creditCode = creditCode.replace("代码", "");
                creditCode = creditCode.replace("#", "");
                creditCode = creditCode.replace(":", "");
                creditCode = creditCode.replace("：", "");
                JsonLogger.logAndPut(BusinessLicenseParser.class, "TAG-XtScannerLog-", LogFormatter.format("ucc:", creditCode), resultJSON, "socialCreditCode", creditCode);
            }
        }

        // The match is greedy, so up to 20 digits after 编号 are kept when that many are present.
        Matcher licenseNumberMatcher = licenseNumberPattern.matcher(utf8Process);
        if (licenseNumberMatcher.find()) {
            String licenseNumber = licenseNumberMatcher.group();
            licenseNumber = licenseNumber.replace("编号", "");
            licenseNumber = licenseNumber.replace("#", "");
            licenseNumber = licenseNumber.replace(":", "");
            licenseNumber = licenseNumber.replace("：", "");
            JsonLogger.logAndPut(BusinessLicenseParser.class, "TAG-XtScannerLog-", LogFormatter.format("bln:", licenseNumber), resultJSON, "businessLicenseNumber", licenseNumber);
        }

        // A frame with neither a register number nor a credit code, in this frame or in
        // foundFields, is dropped before parseCount changes. It therefore does not count towards
        // the wait limits below.
        if (!(!TextUtils.isEmpty(registerNo) || !TextUtils.isEmpty(creditCode) || foundFields.contains("socialCreditCode") || foundFields.contains("registerNo"))) {
            return;
        }


        // The count rises here, before the remaining checks, so frames rejected later in this
        // method still count.
        parseCount++;
        String businessType = null;

        Matcher businessNameMatcher = businessNamePattern.matcher(utf8Process);
        if (businessNameMatcher.find()) {
            String name = businessNameMatcher.group();
            // Separators are removed before 名称, so a split label such as 名：称 is first joined back
            // together and then dropped.
            name = name.replace("#", "");
            name = name.replace(":", "");
            name = name.replace("：", "");
            name = name.replace("名称", "");
            JsonLogger.logAndPut(BusinessLicenseParser.class, "TAG-XtScannerLog-", LogFormatter.format("name:", name), resultJSON, "businessName", name);
        } else if (!foundFields.contains("businessName")) {
            // Each field that is neither matched nor in foundFields ends the frame without a
            // callback, and whatever resultJSON holds is discarded.
            return;
        }

        Matcher businessTypeMatcher = businessTypePattern.matcher(utf8Process);
        if (businessTypeMatcher.find()) {
            businessType = businessTypeMatcher.group();
            businessType = businessType.replace("#", "");
            businessType = businessType.replace(":", "");
            businessType = businessType.replace("：", "");
            businessType = businessType.replace("类型", "");
            JsonLogger.logAndPut(BusinessLicenseParser.class, "TAG-XtScannerLog-", LogFormatter.format("businessType:", businessType), resultJSON, "businessType", businessType);
        } else if (!foundFields.contains("businessType")) {
            return;
        }


        Matcher registerMoneyMatcher = registerMoneyPattern.matcher(utf8Process);
        if (registerMoneyMatcher.find()) {
            String registerMoney = registerMoneyMatcher.group();
            registerMoney = registerMoney.replace("资本", "");
            registerMoney = registerMoney.replace("#", "");
            registerMoney = registerMoney.replace(":", "");
            registerMoney = registerMoney.replace("：", "");
            JsonLogger.logAndPut(BusinessLicenseParser.class, "TAG-XtScannerLog-", LogFormatter.format("registerMoney:", registerMoney), resultJSON, "registerMoney", registerMoney);
        } else if (!foundFields.contains("registerMoney")) {
            // Here businessType was either matched in this frame or skipped because foundFields
            // had it. In the second case it is still null, and the frame is not taken as 个体.
            if (businessType != null && businessType.contains("个体")) {
                Logger.debug(BusinessLicenseParser.class, "TAG-XtScannerLog-", "property not need for:" + businessType);
            } else {
                return;
            }
        }

        String validDate = null;
        Matcher validDateMatcher = validDatePattern.matcher(utf8Process);
        if (validDateMatcher.find()) {
            // The flag is shared across frames, and later frames that lack a range rely on it (see
            // below).
            validDateFound = true;
            validDate = validDateMatcher.group();
            // Only # is removed, so the stored value keeps 至, for example 2010年01月01日至长期.
            validDate = validDate.replace("#", "");
            JsonLogger.logAndPut(BusinessLicenseParser.class, "TAG-XtScannerLog-", LogFormatter.format("validDate:", validDate), resultJSON, "validDate", validDate);
        } else if (!foundFields.contains("validDate")) {
            if (businessType != null && businessType.contains("个体")) {
                Logger.debug(BusinessLicenseParser.class, "TAG-XtScannerLog-", "validDate not need for:" + businessType);
            } else if (validDateFound) {
                return;
            } else if (parseCount < 5) {
                return;
            } else {
                Logger.debug(BusinessLicenseParser.class, "TAG-XtScannerLog-", "validDate maybe not exist!");
            }
        }

        //清理营业日期，避免后面匹配创建日期
        String deleteDateRemaining = "";
        if (!TextUtils.isEmpty(validDate)) {
            // validDate is the match minus its ###, so the range turns into # plus the leftover
            // ###. Example: 营业期限2015年06月01日至长期###成立日期2015年05月20日### then gives a createDate of
            // 2015年05月20日, not 2015年06月01日.
            deleteDateRemaining = utf8Process.replace(validDate, "#");
        } else {
            deleteDateRemaining = utf8Process;
        }

        String createDate = null;
        Matcher createDateMatcher = createDatePattern.matcher(deleteDateRemaining);
        // createDate is the first date left in the text. When no such date exists and the key is
        // in foundFields, it stays null.
        if (createDateMatcher.find()) {
            createDate = createDateMatcher.group();
            JsonLogger.logAndPut(BusinessLicenseParser.class, "TAG-XtScannerLog-", LogFormatter.format("createDate:", createDate), resultJSON, "createDate", createDate);
        } else if (!foundFields.contains("createDate")) {
            return;
        }


        // legalPeoplePattern allows only CJK, Latin letters and digits before ###, so a name with
        // punctuation fails here and falls through to the 经营者 pattern.
        Matcher businessLegalMatcher = legalPeoplePattern.matcher(utf8Process);
        if (businessLegalMatcher.find()) {
            String legalPeople = businessLegalMatcher.group();
            legalPeople = legalPeople.replace("代表人", "");
            legalPeople = legalPeople.replace("#", "");
            legalPeople = legalPeople.replace(":", "");
            legalPeople = legalPeople.replace("：", "");
            JsonLogger.logAndPut(BusinessLicenseParser.class, "TAG-XtScannerLog-", LogFormatter.format("legalPeople:", legalPeople), resultJSON, "legalPeople", legalPeople);
        } else {
            // A 经营者 value is stored under the same legalPeople key.
            Matcher businessOperatorMatcher = operatorPattern.matcher(utf8Process);
            if (businessOperatorMatcher.find()) {
                String businessOperator = businessOperatorMatcher.group();
                businessOperator = businessOperator.replace("经营者", "");
                businessOperator = businessOperator.replace("#", "");
                businessOperator = businessOperator.replace(":", "");
                businessOperator = businessOperator.replace("：", "");
                JsonLogger.logAndPut(BusinessLicenseParser.class, "TAG-XtScannerLog-", LogFormatter.format("legalPeople:", businessOperator), resultJSON, "legalPeople", businessOperator);
            } else if (!foundFields.contains("legalPeople")) {
                return;
            }
        }

        // As with the name, separators are removed before 住所, so 住：所 is also cleared.
        Matcher businessAddressMatcher = businessAddressPattern.matcher(utf8Process);
        if (businessAddressMatcher.find()) {
            String businessAddress = businessAddressMatcher.group();
            businessAddress = businessAddress.replace("#", "");
            businessAddress = businessAddress.replace(":", "");
            businessAddress = businessAddress.replace("：", "");
            businessAddress = businessAddress.replace("住所", "");
            JsonLogger.logAndPut(BusinessLicenseParser.class, "TAG-XtScannerLog-", LogFormatter.format("businessAddress:", businessAddress), resultJSON, "businessAddress", businessAddress);
        } else {
            Matcher businessPlaceMatcher = businessPlacePattern.matcher(utf8Process);
            if (businessPlaceMatcher.find()) {
                String businessAddress = businessPlaceMatcher.group();
                // This logs the raw match, with its label and markers, before cleanup.
                Log.d("TAG-XtScannerLog-".concat(BusinessLicenseParser.class.getName()), LogFormatter.format("businessAddress:", businessAddress));
                businessAddress = businessAddress.replace("#", "");
                businessAddress = businessAddress.replace(":", "");
                businessAddress = businessAddress.replace("：", "");
                businessAddress = businessAddress.replace("场所", "");
                JsonLogger.logAndPut(BusinessLicenseParser.class, "TAG-XtScannerLog-", LogFormatter.format("businessAddress:", businessAddress), resultJSON, "businessAddress", businessAddress);
            } else if (!foundFields.contains("businessAddress")) {
                return;
            }
        }
        String newRes = "";
        // Together the three replaces remove every #, so newRes is utf8Process with no markers,
        // then trimmed.
        if (utf8Process.contains("#")) {
            newRes = utf8Process.replace("###", "");
            newRes = newRes.replace("##", "");
            newRes = newRes.replace("#", "");
        } else {
            newRes = utf8Process;
        }

        newRes = newRes.trim();
        Log.d("TAG-XtScannerLog-".concat(BusinessLicenseParser.class.getName()), LogFormatter.format("newRes:", newRes));
        Log.d("TAG-XtScannerLog-".concat(BusinessLicenseParser.class.getName()), "contains:" + newRes.contains("经营范围"));
        String businessArea = null;
        // The scope counts only at an index above 0; at the very start of the text it is treated
        // as missing.
        int scopeStart = newRes.indexOf("经营范围");
        if (scopeStart > 0) {
            // If createDate is null because it came only from foundFields, the end index starts at
            // -1. Each fallback is tried only while the end index is still before the start of the
            // scope.
            int scopeEnd = createDate == null ? -1 : newRes.indexOf(createDate);
            if (scopeEnd < scopeStart) {
                // Each shorter label still matches when the leading characters of 登记机关 are missing
                // from the OCR text. indexOf returns the first occurrence, so a hit that lies
                // before the scope falls through to the next try.
                scopeEnd = newRes.indexOf("登记机关");
            }
            if (scopeEnd < scopeStart) {
                scopeEnd = newRes.indexOf("记机关");
            }
            if (scopeEnd < scopeStart) {
                scopeEnd = newRes.indexOf("机关");
            }
            if (scopeEnd < scopeStart) {
                scopeEnd = newRes.length();
            }
            // The substring keeps the 经营范围 label itself, because it starts at scopeStart.
            businessArea = newRes.substring(scopeStart, scopeEnd);
            // This value is put on resultJSON directly rather than through JsonLogger.logAndPut.
            resultJSON.put("businessArea", businessArea);
        } else if (!foundFields.contains("businessArea")) {
            // A missing scope is allowed to wait for up to ten gated frames. After that the frame
            // is reported without it, with a log line.
            if (parseCount < 10) {
                return;
            }
            Logger.debug(BusinessLicenseParser.class, "TAG-XtScannerLog-", "businessArea maybe not exist!");
        }

        ((ScanResultHandler) callback).onScanResult(bitmap, resultJSON, scanResult);
    }

    /**
     * Creates the shared instance on the first call and returns that same object afterwards; the
     * null check takes no lock.
     */
    public static BusinessLicenseParser getInstance() {
        if (instance == null) {
            instance = new BusinessLicenseParser();
        }
        return instance;
    }

}
