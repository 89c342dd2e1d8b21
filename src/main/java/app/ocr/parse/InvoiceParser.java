/*
 * Extracts invoice fields from OCR text by running a fixed sequence of regular expressions over a
 * space-free copy of the text, filling a fastjson object as each field is found. The invoice code,
 * verification code, date, both party names, at least one credit code and an uppercase amount are
 * required, checked in that order, and the first one missing ends parsing silently with no
 * callback. Tax rate, goods, addresses and bank details are optional and only shape the JSON. When
 * every required step passes, the object, the image and the OCR result go to callback, cast to
 * ScanResultHandler.
 */
package app.ocr.parse;

import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.xt.ocr.sdk.api.LogFormatter;
import com.xt.ocr.sdk.api.Logger;
import com.xt.ocr.vision.OCRResult;

import app.scan.api.ResultCallback;
import ocr.scan.handlers.ScanResultHandler;
import scan.support.ScanUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class InvoiceParser {
    public static InvoiceParser instance;
    /**
     * parseInvoice casts this to ScanResultHandler when it delivers a result, so any other
     * ResultCallback type here makes that call throw ClassCastException.
     */
    public ResultCallback callback;

    /** 发票代码正则（12位数字） */
    public static final Pattern INVOICE_CODE_PATTERN = Pattern.compile("[#:：]\\d{12}#");
    /** 校验码正则（20位数字） */
    public static final Pattern VERIFICATION_CODE_PATTERN = Pattern.compile("\\d{20}#");
    /** 开票日期正则（YYYY年MM月DD日） */
    public static final Pattern DATE_PATTERN = Pattern.compile("\\d{4}年\\d{2}月\\d{2}日");
    /** 购方/销方名称正则 */
    public static final Pattern PURCHASER_NAME_PATTERN = Pattern.compile("称[:：](?:###)?[\\u3400-\\u4DBF\\u4E00-\\u9FFFa-zA-Z0-9]{3,30}###");
    /** 统一社会信用代码1正则（18位） */
    public static final Pattern UNIFIED_SOCIAL_CREDIT_CODE_1_PATTERN = Pattern.compile("号[:：](?:###)?[0-9]{8}[0-9A-Z]{10}");
    /** 统一社会信用代码2正则（15位） */
    public static final Pattern UNIFIED_SOCIAL_CREDIT_CODE_2_PATTERN = Pattern.compile("号[:：](?:###)?[a-zA-Z0-9]{15}###");
    /** 地址正则 */
    public static final Pattern ADDRESS_PATTERN = Pattern.compile("话[:：](?:###)?[\\u3400-\\u4DBF\\u4E00-\\u9FFFa-zA-Z0-9]{3,50}###");
    /** 银行账户正则 */
    public static final Pattern BANK_ACCOUNT_PATTERN = Pattern.compile("账号[:：](?:###)?[\\u3400-\\u4DBF\\u4E00-\\u9FFFa-zA-Z0-9]{3,50}###");
    /** 大写金额正则 */
    public static final Pattern PRICE_UPPER_PATTERN = Pattern.compile("[壹贰叁肆伍陆柒捌玖拾佰仟万亿兆元角分整零圆]{3,50}");
    /** 小写金额正则 */
    public static final Pattern PRICE_LOWER_PATTERN = Pattern.compile("[0-9]{1,15}\\.[0-9]{2}");
    /** 商品名称正则 */
    public static final Pattern GOODS_PATTERN = Pattern.compile("\\*[\\u3400-\\u4DBF\\u4E00-\\u9FFFa-zA-Z0-9]{1,30}\\*[\\u3400-\\u4DBF\\u4E00-\\u9FFFa-zA-Z0-9]{1,30}");
    /** 税率正则 */
    public static final Pattern TAX_RATE_PATTERN = Pattern.compile("[0-9.]{1,4}%");

    /**
     * The image and OCR result are not read here; they are only forwarded to the callback. A null
     * or empty rawText returns at once, as does every failed required-field check below.
     */
    public final void parseInvoice(String rawText, Bitmap invoiceImage, OCRResult ocrResult) {
        if (TextUtils.isEmpty(rawText)) {
            return;
        }
        JSONObject invoiceJson = new JSONObject();
        String processed = ScanUtils.stripCarriageReturns(rawText);
        // Removing every space lets the patterns, none of which allow whitespace, match values the
        // OCR split with spaces; all later indexOf positions refer to this cleaned string.
        String cleaned = processed.replace(" ", "");
        Logger.debug(InvoiceParser.class, "TAG-XtScannerLog-", LogFormatter.format("utf8Process:", cleaned));
        // Only the first match is used, and the pattern needs one '#' or colon before the 12
        // digits and a '#' after them. For example ":123456789012#" is stripped down to
        // "123456789012".
        Matcher invoiceCodeMatcher = INVOICE_CODE_PATTERN.matcher(cleaned);
        String invoiceCode = null;
        if (invoiceCodeMatcher.find()) {
            String group = invoiceCodeMatcher.group();
            invoiceCode = group.replace("#", "").replace(":", "").replace("：", "");
            JsonLogger.logAndPut(InvoiceParser.class, "TAG-XtScannerLog-", LogFormatter.format("sn:", invoiceCode), invoiceJson, "invoiceCode", invoiceCode);
        }
        if (TextUtils.isEmpty(invoiceCode)) {
            return;
        }
        // This pattern has no leading delimiter, so the first run of 20 digits followed by '#' is
        // taken; the value is kept for the credit-code filter further down.
        Matcher verificationMatcher = VERIFICATION_CODE_PATTERN.matcher(cleaned);
        String verificationCode = null;
        if (verificationMatcher.find()) {
            String group = verificationMatcher.group();
            verificationCode = group.replace("#", "");
            JsonLogger.logAndPut(InvoiceParser.class, "TAG-XtScannerLog-", LogFormatter.format("vn:", verificationCode), invoiceJson, "VerificationCode", verificationCode);
        }
        if (TextUtils.isEmpty(verificationCode)) {
            return;
        }
        // The date is kept exactly as matched, with its year, month and day characters.
        Matcher dateMatcher = DATE_PATTERN.matcher(cleaned);

        String invoiceDate = null;
        if (dateMatcher.find()) {
            invoiceDate = dateMatcher.group();
            JsonLogger.logAndPut(InvoiceParser.class, "TAG-XtScannerLog-", LogFormatter.format("date:", invoiceDate), invoiceJson, "invoiceDate", invoiceDate);
        }
        if (TextUtils.isEmpty(invoiceDate)) {
            return;
        }
        Matcher purchaserNameMatcher = PURCHASER_NAME_PATTERN.matcher(cleaned);
        String purchaserName = null;
        String sellerName = null;
        // Each match is stripped of '#', colons and its label character. The first becomes
        // purchaserName, and every later match overwrites sellerName, so with three matches the
        // third is the seller. Both must be present to continue.
        while (purchaserNameMatcher.find()) {

            String partyName;
            String group = purchaserNameMatcher.group();
            partyName = group.replace("#","").replace("称","").replace("：","").replace(":","");
            if (TextUtils.isEmpty(purchaserName)) {
                purchaserName = partyName;
                JsonLogger.logAndPut(InvoiceParser.class, "TAG-XtScannerLog-", LogFormatter.format("name1:", purchaserName), invoiceJson, "purchaserName", purchaserName);
            } else {
                sellerName = partyName;
                JsonLogger.logAndPut(InvoiceParser.class, "TAG-XtScannerLog-", LogFormatter.format("name2:", sellerName), invoiceJson, "sellerName", sellerName);
            }
        }
        if (TextUtils.isEmpty(purchaserName) || TextUtils.isEmpty(sellerName)) {
            return;
        }
        //统一社会信用代码1：18位字母或数字
        Matcher unifiedSocialCreditCode1Matcher = UNIFIED_SOCIAL_CREDIT_CODE_1_PATTERN.matcher(cleaned);
        String ucc1 = null;
        String ucc2 = null;
        // The 18-character pass keeps only matches that are not substrings of the verification
        // code. The first kept value becomes ucc1, and each later value that differs from it
        // replaces ucc2, so repeats of ucc1 are ignored.
        while (unifiedSocialCreditCode1Matcher.find()) {
            String group = unifiedSocialCreditCode1Matcher.group();
            group = group.replace(":", "").replace("：", "").replace("#","").replace("号","");
            //验证码中的也可能出现类似ucc1的值，故判断当前解析值不为验证码子字符串
            if (!verificationCode.contains(group)) {
                if (TextUtils.isEmpty(ucc1)) {
                    ucc1 = group;
                } else if (!ucc1.equals(group)) {
                    ucc2 = group;
                }
            }

        }
        // The 15-character pattern runs only when the first pass left a slot empty. It fills ucc1
        // if that is empty and otherwise overwrites ucc2 without comparing it to ucc1. Because
        // ucc2 is set only once ucc1 is non-empty, ucc2 is never present alone.
        if (TextUtils.isEmpty(ucc1) || TextUtils.isEmpty(ucc2)) {
            Matcher unifiedSocialCreditCode2Matcher = UNIFIED_SOCIAL_CREDIT_CODE_2_PATTERN.matcher(cleaned);
            while (unifiedSocialCreditCode2Matcher.find()) {
                String group = unifiedSocialCreditCode2Matcher.group();
                group = group.replace(":", "").replace("：", "").replace("#","").replace("号","");
                if (TextUtils.isEmpty(ucc1)) {
                    ucc1 = group;
                } else {
                    ucc2 = group;
                }
            }
        }
        // At least one code is needed; by the rule above, reaching the else branch means only ucc1
        // exists.
        if (TextUtils.isEmpty(ucc1) && TextUtils.isEmpty(ucc2)) {
            return;
        }
        String purchaserUCC = null;
        String sellerUCC = null;
        // With two codes the assignment follows match order, with the first found becoming the
        // purchaser; the logged positions do not change it.
        if (!TextUtils.isEmpty(ucc1) && !TextUtils.isEmpty(ucc2)) {
            int ucc1Index = cleaned.indexOf(ucc1);
            int ucc2Index = cleaned.indexOf(ucc2);
            Logger.debug(InvoiceParser.class, "TAG-XtScannerLog-", "ucc1Index:"+ ucc1Index + " ucc2Index:"+ ucc2Index);
            purchaserUCC = ucc1;
            sellerUCC = ucc2;
        } else {
            int ucc1Index = cleaned.indexOf(ucc1);
            Log.d("TAG-XtScannerLog-" + InvoiceParser.class.getName(), "ucc1:" + ucc1 + " length:" + cleaned.length() + " index:" + ucc1Index);
            // A lone code is placed by position. With a cleaned length of 400, index 150 is below
            // 200 and goes to the purchaser, while index 200 is not below 200 and goes to the
            // seller.
            if (ucc1Index < (cleaned.length() / 2)) {
                purchaserUCC = ucc1;
            } else {
                sellerUCC = ucc1;
            }
        }
        if(!TextUtils.isEmpty(purchaserUCC)) {
            JsonLogger.logAndPut(InvoiceParser.class, "TAG-XtScannerLog-", LogFormatter.format("ucc1:", purchaserUCC), invoiceJson, "purchaserTIN", purchaserUCC);
        }
        if(!TextUtils.isEmpty(sellerUCC )) {
            JsonLogger.logAndPut(InvoiceParser.class, "TAG-XtScannerLog-", LogFormatter.format("ucc2:", sellerUCC), invoiceJson, "sellerTIN", sellerUCC);
        }
        // Everything after this runs only if a run of 3 to 50 uppercase-numeral characters is
        // found. Otherwise the method ends without calling the callback, even though the earlier
        // fields were collected.
        Matcher priceUpperMatcher = PRICE_UPPER_PATTERN.matcher(cleaned);
        if (priceUpperMatcher.find()) {
            String group = priceUpperMatcher.group();
            JsonLogger.logAndPut(InvoiceParser.class, "TAG-XtScannerLog-", LogFormatter.format("priceUpper:", group), invoiceJson, "priceUpper", group);
            Matcher priceLowerMatcher = PRICE_LOWER_PATTERN.matcher(cleaned);
            // The largest decimal amount on the page is taken as the price. This assumes the total
            // is at least as large as any line amount. Double keeps the cents of amounts up to
            // about 15 digits in all. If no amount matches, the price is 0.
            double maxPrice = 0;
            while (priceLowerMatcher.find()) {
                group = priceLowerMatcher.group();
                Log.d("TAG-XtScannerLog-" + InvoiceParser.class.getName(), LogFormatter.format("priceLower:", group));
                // This parse cannot fail, since every match is digits, a dot and exactly two
                // digits.
                double v = Double.parseDouble(group);
                if (v > maxPrice) {
                    maxPrice = v;
                }
                Logger.debug(InvoiceParser.class, "TAG-XtScannerLog-", "price:" + v);
            }
            Log.d("TAG-XtScannerLog-" + InvoiceParser.class.getName(), "priceMax:" + maxPrice);
            invoiceJson.put("price", maxPrice);
            Matcher taxRateMatcher = TAX_RATE_PATTERN.matcher(cleaned);
            // Only the first rate is taken, stored as the matched string including '%'.
            if (taxRateMatcher.find()) {
                group = taxRateMatcher.group();
                JsonLogger.logAndPut(InvoiceParser.class, "TAG-XtScannerLog-", LogFormatter.format("taxRate:", group), invoiceJson, "taxRate", group);
            }
            // Each match has two star-led runs, for example "*abc*def". The array is stored even
            // when it stays empty.
            Matcher goodsMatcher = GOODS_PATTERN.matcher(cleaned);
            JSONArray goodsJArr = new JSONArray();
            while (goodsMatcher.find()) {
                group = goodsMatcher.group();
                Log.d("TAG-XtScannerLog-" + InvoiceParser.class.getName(), LogFormatter.format("goods:", group));
                goodsJArr.add(group);
            }
            invoiceJson.put("goods", goodsJArr);
            Matcher addressMatcher = ADDRESS_PATTERN.matcher(cleaned);

            String addr1 = null;
            String addr2 = null;
            // This follows the same rule as the names: the first match becomes addr1 and each
            // later one overwrites addr2.
            while (addressMatcher.find()) {
                group = addressMatcher.group();
                group = group.replace("#","").replace("话","").replace("：","").replace(":","");
                if (TextUtils.isEmpty(addr1)) {
                    addr1 = group;
                    Logger.debug(InvoiceParser.class, "TAG-XtScannerLog-", LogFormatter.format("addr1:", addr1));
                } else {
                    addr2 = group;
                    Logger.debug(InvoiceParser.class, "TAG-XtScannerLog-", LogFormatter.format("addr2:", addr2));
                }
            }
            if (!TextUtils.isEmpty(addr1) && !TextUtils.isEmpty(addr2)) {
                invoiceJson.put("purchaserADDR", addr1);
                invoiceJson.put("sellerADDR", addr2);
            } else if (!TextUtils.isEmpty(addr1)) {
                // A lone address goes to the seller only when it lies strictly past the middle.
                // With a length of 400, an address at index 200 goes to the purchaser, whereas a
                // lone credit code at 200 goes to the seller.
                if (cleaned.indexOf(addr1) > (cleaned.length() / 2)) {
                    invoiceJson.put("sellerADDR", addr1);
                } else {
                    invoiceJson.put("purchaserADDR", addr1);
                }
            }

            Matcher bankInfoMatcher = BANK_ACCOUNT_PATTERN.matcher(cleaned);

            String info1 = null;
            String info2 = null;
            // Bank details follow the same first/last and strict-middle rules as addresses, and,
            // like addresses, they are put into the JSON only after their loop ends.
            while (bankInfoMatcher.find()) {
                group = bankInfoMatcher.group();
                group = group.replace("#","").replace("账号","").replace("：","").replace(":","");
                if (TextUtils.isEmpty(info1)) {
                    info1 = group;
                    Logger.debug(InvoiceParser.class, "TAG-XtScannerLog-", LogFormatter.format("bankInfo1:", info1));
                } else {
                    info2 = group;
                    Logger.debug(InvoiceParser.class, "TAG-XtScannerLog-", LogFormatter.format("bankInfo2:", info2));
                }
            }
            if (!TextUtils.isEmpty(info1) && !TextUtils.isEmpty(info2)) {
                invoiceJson.put("purchaserBankInfo", info1);
                invoiceJson.put("sellerBankInfo", info2);
            } else if (!TextUtils.isEmpty(info1)) {
                if (cleaned.indexOf(info1) > (cleaned.length() / 2)) {
                    invoiceJson.put("sellerBankInfo", info1);
                } else {
                    invoiceJson.put("purchaserBankInfo", info1);
                }
            }

            // The string is only logged; the callback receives the JSONObject itself.
            String resultJson = invoiceJson.toString();
            Logger.debug(InvoiceParser.class, "TAG-XtScannerLog-", "resultJson:" + resultJson);
            ((ScanResultHandler) callback).onScanResult(invoiceImage, invoiceJson, ocrResult);
        }
    }
}
