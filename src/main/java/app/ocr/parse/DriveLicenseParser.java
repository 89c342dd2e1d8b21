/*
 * Checks that OCR text reads as a vehicle driving license and extracts its fields in a fixed
 * order: VIN, plate, address, owner, engine number, model, vehicle type, register date and issue
 * date. Each field that is found is put into one JSON object and cut out of the working string
 * before the next search. That cut is why one date pattern can yield first the register date and
 * then the issue date. callback is called only after every check has passed.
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
import scan.support.ScanUtils;

import java.util.HashSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

//实现识别字段规则，是识别字段 如：
//VIN_NO  地址 车牌号  等字段，只要一个不识别到，则认为整个车辆证识别失败

public final class DriveLicenseParser {

    /**
     * Every field except vin and licensePlate may be skipped when it is in optionalTags or when
     * returnResultDirectly is true; otherwise a missing field rejects the frame.
     */
    public static DriveLicenseParser instance;
    /**
     * Receives the finished JSON. It is dereferenced without a null check at the end of parse, so
     * it must be set before any frame can pass.
     */
    public ResultCallback callback;

    // 车架号 vin
    public static final Pattern vinPattern = Pattern.compile("[A-HJ-NPR-Z0-9]{17}");

    static {
        // 结果未被使用
        Pattern.compile("[A-HJ-NPR-Z0-9]{17}");
    }

    // 发动机号或电机号
    public static final Pattern engineNoPattern = Pattern.compile("号码[#:：]*[A-HJ-NPR-Z0-9]{7,17}###");

    // 车主
    public static final Pattern ownerPattern = Pattern.compile("人[#:：]*[^#]{3,8}###");

    // 车辆型号品牌 BAND TYPE
    public static final Pattern bandTypePattern = Pattern.compile("型号[#:：]*[^#]{3,20}###");


    // 车辆类型  VEHICLE TYPE
    public static final Pattern vehicleTypePattern = Pattern.compile("类型[#:：]*[^#]{3,8}###");


    // 注册日期，同时用于发证日期
    public static final Pattern registerDatePattern = Pattern.compile("[Oo0-9]{4}[-年]{1}[Oo0-9]{2}[-月]{1}[Oo0-9]{2}[-日]?");

    //------------ 行驶证车辆 识别规则  ---------

    public static final String[] addressKeywords = new String[]{"省", "市", "区", "县", "镇"};


    // 包含在此集合中的字段，未识别到时不判定为识别失败
    public static final HashSet<String> optionalTags = new HashSet<String>();


    /**
     * Returns true only when callback was invoked. Each step narrows str, so reordering the
     * searches changes what text each later pattern sees.
     */
    public boolean parse(String str, final Bitmap croppedBitmapInnerView, OCRResult ocrResult, boolean returnResultDirectly) {
        if (TextUtils.isEmpty(str)) {
            return false;
        }
        // 识别结果需要过滤掉 空格和回车，以及日期（如 2019-03-15）以外的 "-"
        str = ScanUtils.stripCarriageReturns(str).replace(" ", "")
                .replaceAll("-(?!(?<=[Oo0-9]{4}-)[Oo0-9]{2}-[Oo0-9]{2})(?!(?<=[Oo0-9]{4}-[Oo0-9]{2}-)[Oo0-9]{2})", "").replace("·", "");
        // After cleanup, 'A-B 2019-03-15' becomes 'AB2019-03-15'. A '-' survives only between the
        // year and month, or the month and day, of a 4-2-2 digit date, where O and o also count as
        // digits.
        Log.d("DriveLicense", "utf8Process:" + str);


        // A VIN is 17 digits or letters other than I, O and Q. The first such run wins, and
        // without one the frame is rejected at once.
        Matcher vinPatternMatcher = vinPattern.matcher(str);

        String vin = null;

        JSONObject jsonObject = new JSONObject();

        if (vinPatternMatcher.find()) {
            vin = vinPatternMatcher.group();
            jsonObject.put("vin", vin);
        } else {
            return false;
        }

        // Cutting out the VIN keeps its characters from being read as part of the plate or any
        // later field.
        str = str.replace(vin, "");


        String licensePlate = null;
        // The plate search runs on the VIN-free text, and a null or empty result rejects the
        // frame. The plate is not cut from str afterwards.
        licensePlate = BankInfoParser.getInstance().findLicensePlate(str);

        if (TextUtils.isEmpty(licensePlate)) {
            return false;
        }
        //--------车架号和车牌识别结果都不为空，则说明这次捕获的是车辆证-----------------
        JsonLogger.logAndPut(DriveLicenseParser.class, "TAG-XtScannerLog-", LogFormatter.format("get 1:", str), jsonObject, "licensePlate", licensePlate);


        String address = null;
        // Items are separated by '###', the same marker the field patterns below end with.
        String[] items = str.split("###");
        String item;

        for (int i = 0, length = items.length; i < length; i++) {
            item = items[i];
            if (TextUtils.isEmpty(item)) {
                continue;
            }

            // This counts distinct keywords, not occurrences. '广东省深圳市南山区' holds 省, 市 and 区 and
            // scores 3, while '市市' scores only 1.
            int keywordCount = 0;
            for (String keywordAddress : addressKeywords) {
                if (item.contains(keywordAddress)) {
                    keywordCount += 1;
                }
            }

            //至少出现两个 省、市、区、县、镇 这样的关键字，则判定为地址，且只取一个地址
            if (keywordCount >= 2) {
                address = item;
                jsonObject.put("address", item);
                break;
            }
        }
        // A found address is cut with String.replace, which removes every occurrence of that text,
        // not only the first.
        if (TextUtils.isEmpty(address)) {
            if (!optionalTags.contains("address") && !returnResultDirectly) {
                return false;
            }
        } else {

            // 去除 截取的地址区域
            str = str.replace(address, "");

        }

        Logger.debug(DriveLicenseParser.class, "TAG-XtScannerLog-", LogFormatter.format("get 2:", str));

        //车主名称
        Matcher ownerPatternMatcher = ownerPattern.matcher(str);


        String owner = null;

        // The match is 人, optional '#' or colons, 3 to 8 characters other than '#', then '###'.
        // Only the first match in the remaining text is used.
        if (ownerPatternMatcher.find()) {
            //有匹配到车主

            owner = ownerPatternMatcher.group();
            // The cleanup strips 人, '#' and both colon forms anywhere in the match, so '人：ABC###'
            // yields 'ABC'. A 人 inside the name itself is removed too.
            owner = owner.replaceAll("人", "");
            owner = owner.replaceAll("#", "");
            owner = owner.replaceAll("：", "");
            owner = owner.replaceAll(":", "");

            jsonObject.put("owner", owner);
        }
        if (TextUtils.isEmpty(owner)) {
            if (!optionalTags.contains("owner") && !returnResultDirectly) {
                return false;
            }
        } else {

            // 去除 截取的 OWNER 区域
            str = str.replace(owner, "");
        }

        //发动机 电机号 或型号
        Matcher engineNoPatternMatcher = engineNoPattern.matcher(str);

        String engineNo = null;
        // The match is 号码 followed by 7 to 17 VIN-style characters, so '号码：AB12345###' yields
        // 'AB12345' after cleanup.
        if (engineNoPatternMatcher.find()) {
            engineNo = engineNoPatternMatcher.group();
            engineNo = engineNo.replaceAll("号码", "");
            engineNo = engineNo.replaceAll("#", "");
            engineNo = engineNo.replaceAll("：", "");
            engineNo = engineNo.replaceAll(":", "");
            jsonObject.put("engineNo", engineNo);

        }
        if (TextUtils.isEmpty(engineNo)) {
            if (!optionalTags.contains("engineNo") && !returnResultDirectly) {
                return false;
            }
        } else {

            // 去除 截取的 engineNo 区域
            str = str.replace(engineNo, "");
        }


        // 汽车型号  bandType
        Logger.debug(DriveLicenseParser.class, "TAG-XtScannerLog-", LogFormatter.format("get 3:", str));

        Matcher bandTypePatternMatcher = bandTypePattern.matcher(str);


        String bandType = null;
        // The model is 3 to 20 characters other than '#' after 型号. Longer text fails the match, so
        // the field is treated as missing.
        if (bandTypePatternMatcher.find()) {
            bandType = bandTypePatternMatcher.group();
            bandType = bandType.replaceAll("型号", "");
            bandType = bandType.replaceAll("#", "");
            bandType = bandType.replaceAll("：", "");
            bandType = bandType.replaceAll(":", "");

            jsonObject.put("bandType", bandType);

        }
        if (TextUtils.isEmpty(bandType)) {
            if (!optionalTags.contains("bandType") && !returnResultDirectly) {
                return false;
            }
        } else {

            // 去除 截取的 bandType 区域
            str = str.replace(bandType, "");
        }


        //车辆类型 vehicleType
        Logger.debug(DriveLicenseParser.class, "TAG-XtScannerLog-", LogFormatter.format("get 4:", str));
        Matcher vehicleTypePatternMatcher = vehicleTypePattern.matcher(str);
        String vehicleType = null;

        // The vehicle type is 3 to 8 characters other than '#' after 类型.
        if (vehicleTypePatternMatcher.find()) {
            vehicleType = vehicleTypePatternMatcher.group();

            vehicleType = vehicleType.replaceAll("类型", "");
            vehicleType = vehicleType.replaceAll("#", "");
            vehicleType = vehicleType.replaceAll("：", "");
            vehicleType = vehicleType.replaceAll(":", "");

            jsonObject.put("vehicleType", vehicleType);

        }
        if (TextUtils.isEmpty(vehicleType)) {
            if (!optionalTags.contains("vehicleType") && !returnResultDirectly) {
                return false;
            }
        } else {

            // 去除 截取的 vehicleType 区域
            str = str.replace(vehicleType, "");
        }


        // 车辆注册日期  registerDate
        Logger.debug(DriveLicenseParser.class, "TAG-XtScannerLog-", LogFormatter.format("get 5:", str));

        // Both 2019-03-15 and 2019年03月15日 match, with a trailing 日 optional. The first date left
        // in the text is taken as the register date.
        Matcher registerDatePatternMatcher = registerDatePattern.matcher(str);
        String registerDate = null;

        if (registerDatePatternMatcher.find()) {
            registerDate = registerDatePatternMatcher.group();
            Log.d("testDL", "registerDate:" + registerDate);
            jsonObject.put("registerDate", registerDate);
        }
        if (TextUtils.isEmpty(registerDate)) {
            if (!optionalTags.contains("registerDate") && !returnResultDirectly) {
                return false;
            }
        } else {

            // 去除 截取的 registerDate 区域
            str = str.replace(registerDate, "");
        }


        Logger.debug(DriveLicenseParser.class, "TAG-XtScannerLog-", LogFormatter.format("get 6:", str));

        // 发证日期  issueDate
        Matcher issueDatePatternMatcher = registerDatePattern.matcher(str);
        String issueDate = null;

        if (issueDatePatternMatcher.find()) {
            issueDate = issueDatePatternMatcher.group();

            jsonObject.put("issueDate", issueDate);

        }
        if (TextUtils.isEmpty(issueDate)) {
            if (!optionalTags.contains("issueDate") && !returnResultDirectly) {
                return false;
            }
        } else {

            // 去除 截取的 issueDate 区域
            str = str.replace(issueDate, "");
        }

        // Reached only when the VIN and plate were found and every other field was either found or
        // allowed to be missing.
        callback.onScanResult(croppedBitmapInnerView, jsonObject, ocrResult);

        return true;

    }

}
