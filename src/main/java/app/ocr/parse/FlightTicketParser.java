/*
 * Reads a flight ticket from '###'-separated OCR text. It first finds a day-month date such as
 * 12JAN, then a flight number that forms a whole item, then a seat that forms a whole item. Each
 * value is removed from the text before the next search. A four-digit time is added if found but
 * is not required. With multiVerify on, the static seenFlightNos set confirms a reading across
 * frames before callback is called.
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

import java.util.HashSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class FlightTicketParser {

    public static FlightTicketParser instance;

    public ResultCallback callback;

    /**
     * Matches two letters and 3 to 4 digits, e.g. AB1234. The next two patterns cover
     * digit-letter-digits (1A123) and letter-digit-digits (A11234), and they are tried in that
     * order.
     */
    public static final Pattern flightNoPattern = Pattern.compile("[A-Z]{2}[0-9]{3,4}");
    public static final Pattern flightNoAltPattern = Pattern.compile("[0-9]{1}[A-Z]{1}[0-9]{3,4}");
    public static final Pattern flightNoShortPattern = Pattern.compile("[A-Z]{1}[0-9]{1}[0-9]{3,4}");

    // 12JAN
    public static final Pattern datePattern = Pattern.compile("(0[1-9]|[12][0-9]|3[01])(JAN|FEB|MAR|APR|MAY|JUN|JUL|AUG|SEP|OCT|NOV|DEC)");
    // 03A or 03AX
    public static final Pattern seatPattern = Pattern.compile("[0-9]{1,2}[A-HJ-K][+EBX]?");

    // 1548 or 0948
    public static final Pattern timePattern = Pattern.compile("[0-2][0-9][0-5][0-9]");


    /**
     * Static, so every instance and every frame share it. It holds flight numbers read while
     * multiVerify is on and is cleared whenever multi-frame mode delivers a result.
     */
    public static final HashSet<String> seenFlightNos = new HashSet<>();
    /**
     * Volatile, so a change made on another thread is seen by the next parse call.
     */
    public static volatile boolean multiVerify = false;


    /**
     * Passing commitResult as true skips the multi-frame check and delivers straight away.
     */
    public boolean parse(String str, final Bitmap croppedBitmapInnerView, OCRResult ocrResult, boolean commitResult) {
        if (TextUtils.isEmpty(str)) {
            return false;
        }
        str = ScanUtils.stripCarriageReturns(str);

        Logger.debug(FlightTicketParser.class, "TAG-XtScannerLog-", "utf8Process:".concat(str));
        Matcher datePatternMatcher = datePattern.matcher(str);
        String flightDate = null;
        if (datePatternMatcher.find()) {
            flightDate = datePatternMatcher.group();
            Logger.debug(FlightTicketParser.class, "TAG-XtScannerLog-", LogFormatter.format("find fightDate:", flightDate));

        } else {
            return false;
        }
        //从字符串中去除日期后按照条目拆分
        str = str.replaceAll(flightDate, "");
        // With the date removed, its digits cannot be taken for a flight number, seat or time.
        String[] items = str.split("###");
        String flightNo = "";
        Matcher flightNoPatternMatcher;
        for (String item : items) {
            if (TextUtils.isEmpty(item)) {
                continue;
            }
            item = item.replaceAll(" ", "");

            flightNoPatternMatcher = flightNoPattern.matcher(item);
            if (flightNoPatternMatcher.find()) {
                flightNo = flightNoPatternMatcher.group();
            } else if ((flightNoPatternMatcher = flightNoAltPattern.matcher(item)).find()) {
                flightNo = flightNoPatternMatcher.group();
            } else if ((flightNoPatternMatcher = flightNoShortPattern.matcher(item)).find()) {
                flightNo = flightNoPatternMatcher.group();
            }
            // A number is kept only if it is the whole item. Item 'AB1234' keeps 'AB1234', but
            // 'XAB1234Y' finds it, logs it and clears it, so the loop goes on to the next item.
            if (!TextUtils.isEmpty(flightNo) && !item.equals(flightNo)) {
                Logger.debug(FlightTicketParser.class, "TAG-XtScannerLog-", LogFormatter.format("not commit but find flightNo item:", flightNo));
                flightNo = "";
            } else {
                if (!TextUtils.isEmpty(flightNo)) {
                    break;
                }
            }
        }
        if (TextUtils.isEmpty(flightNo)) {
            return false;
        }
        Logger.debug(FlightTicketParser.class, "TAG-XtScannerLog-", LogFormatter.format("find flightNo:", flightNo));
        //从字符串中去除飞机号后按照条目拆分
        str = str.replaceAll(flightNo, "");
        // These items lack both the date and every occurrence of the flight number, and both the
        // seat loop and the time loop below use them.
        String[] remainingItems = str.split("###");
        String seatNo = "";
        Matcher seatNoPatternMatcher;
        for (String item : remainingItems) {
            if (TextUtils.isEmpty(item)) {
                continue;
            }

            // A seat is 1 or 2 digits, a letter from A to H, J or K, then an optional +, E, B or
            // X, e.g. 03A or 12KX. Like the flight number, it must form the whole item.
            if ((seatNoPatternMatcher = seatPattern.matcher(item)).find()) {
                seatNo = seatNoPatternMatcher.group();
                Logger.debug(FlightTicketParser.class, "TAG-XtScannerLog-", "find 1 seatNo:" + seatNo);
                if (item.equals(seatNo)) {
                    break;
                } else {
                    seatNo = "";
                }
            }

        }
        if (TextUtils.isEmpty(seatNo)) {
            return false;
        }
        Logger.debug(FlightTicketParser.class, "TAG-XtScannerLog-", LogFormatter.format("find seatNo:", seatNo));
        String flightTime = "";
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("flightNo", flightNo);
        jsonObject.put("flightDate", flightDate);
        jsonObject.put("seatNo", seatNo);

        Matcher timePatternMatcher;
        for (String item : remainingItems) {
            if (TextUtils.isEmpty(item)) {
                continue;
            }

            // A time must also be the whole item, e.g. '0948'. The pattern allows hours up to 29.
            if ((timePatternMatcher = timePattern.matcher(item)).find()) {
                flightTime = timePatternMatcher.group();
                Logger.debug(FlightTicketParser.class, "TAG-XtScannerLog-", "find 1 flightTime:" + flightTime);
                if (item.equals(flightTime)) {
                    break;
                } else {
                    flightTime = "";
                }
            }

        }
        if (!TextUtils.isEmpty(flightTime)) {
            jsonObject.put("flightTime", flightTime);
        }


        //----------------用于多帧校验----------
        if (multiVerify && !commitResult) {
            if (seenFlightNos.contains(flightNo)) {
                seenFlightNos.clear();
                if (callback != null) {
                    callback.onScanResult(croppedBitmapInnerView, jsonObject, ocrResult);
                }
                return true;
            } else if (seenFlightNos.size() > 2) {
                seenFlightNos.clear();
                if (callback != null) {
                    callback.onScanResult(croppedBitmapInnerView, jsonObject, ocrResult);
                }
                return true;
            } else {
                seenFlightNos.add(flightNo);
                Logger.debug(FlightTicketParser.class, "TAG-XtScannerLog-", "sMultiVerify continue");

            }
            return false;
        }

        // Outside multi-frame mode, a missing callback makes the frame count as failed.
        if (callback != null) {
            callback.onScanResult(croppedBitmapInnerView, jsonObject, ocrResult);
            return true;
        }
        return false;
    }
}
