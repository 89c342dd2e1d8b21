/*
 * Finds a Chinese vehicle licence plate in OCR text and publishes it through the callback.
 * recognize normalizes the text and tries the plate patterns from most to least specific. It
 * passes the first hit, with a numeric type and a display name, to publishResult. publishResult
 * turns the letter O into zero after the third character. When multi-verify is on, it holds
 * readings in a static set until the same plate is read twice or too many different readings pile
 * up. callback must be set to a ScanResultHandler before recognize is called.
 */
package app.ocr.parse;

import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.fastjson.JSONObject;
import com.xt.ocr.vision.OCRResult;

import app.scan.api.ResultCallback;
import ocr.scan.handlers.ScanResultHandler;
import ocr.scan.handlers.ToastTask;
import scan.support.ScanUtils;

import java.util.HashSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class LicensePlateProcessor {
    private static final String TAG = "TAG-XtScannerLog-";
    public static LicensePlateProcessor instance;
    public static final Pattern plainPlatePattern = Pattern.compile("[京津冀晋蒙辽吉黑沪苏浙皖闽赣鲁豫鄂湘粤桂挂琼川贵云渝藏陕甘青宁新]{1}[ABCDEFGHJKLMNOPQRSTUVWXY]{1}[0-9ABCDEFGHJKLMNOPQRSTUVWXYZ]{5}");
    /**
     * Small new-energy plate, 8 characters: a letter from A–K (no I) in third place and four
     * digits at the end.
     */
    public static final Pattern smallEnergyPlatePattern = Pattern.compile("[京津冀晋蒙辽吉黑沪苏浙皖闽赣鲁豫鄂湘粤桂挂琼川贵云渝藏陕甘青宁新]{1}[ABCDEFGHJKLMNOPQRSTUVWXY]{1}[ABCDEFGHJK]{1}[0-9ABCDEFGHJKLMNOPQRSTUVWXYZ]{1}[0-9]{4}");
    /**
     * Large new-energy plate, 8 characters: five digits followed by a letter from A–K (no I).
     */
    public static final Pattern largeEnergyPlatePattern = Pattern.compile("[京津冀晋蒙辽吉黑沪苏浙皖闽赣鲁豫鄂湘粤桂挂琼川贵云渝藏陕甘青宁新]{1}[ABCDEFGHJKLMNOPQRSTUVWXY]{1}[0-9]{5}[ABCDEFGHJK]{1}");
    /**
     * Special-purpose plate: four letters or digits, then one suffix character such as 学 or 警. The
     * second letter here excludes I, O and Z.
     */
    public static final Pattern specialPlatePattern = Pattern.compile("[京津冀晋蒙辽吉黑沪苏浙皖闽赣鲁豫鄂湘粤桂挂琼川贵云渝藏陕甘青宁新]{1}[ABCDEFGHJKLMNPQRSTUVWXY]{1}[0-9A-Z]{4}[学挂领试超练警]{1}");
    // 武警车牌：以WJ开头，可带省份简称，后接5位字母或数字
    public static final Pattern policePlatePattern = Pattern.compile("WJ[京津冀晋蒙辽吉黑沪苏浙皖闽赣鲁豫鄂湘粤桂挂琼川贵云渝藏陕甘青宁新]?[0-9A-Z]{5}");
    // 港澳车牌：以粤Z开头，以港或澳结尾
	public static final Pattern hkMacauPlatePattern = Pattern.compile("粤Z[0-9A-Z]{4}[港澳]{1}");

    /**
     * Civil-aviation plate: the two-character prefix, then five letters or digits.
     */
    public static final Pattern civilAviationPlatePattern = Pattern.compile("民航[0-9A-Z]{5}");

    /**
     * Readings awaiting confirmation. It is static, so it is shared by every instance, and it is
     * cleared after each publish from the verify path.
     */
    public static final HashSet<String> multiVerifySet = new HashSet<>();
    /**
     * Switches publishResult into confirm-by-repeat mode; volatile, so a change made on another
     * thread is seen.
     */
    public static volatile boolean multiVerifyEnabled = false;

    public ResultCallback callback;

    /**
     * Publishes one reading as licensePlateType, licensePlateTypeName and licensePlate;
     * showAllResultAnyway bypasses multi-verify.
     */
    public final void publishResult(Bitmap bitmap, int licensePlateType, String value, String typeName, OCRResult ocrResult, boolean showAllResultAnyway) {
        if (!TextUtils.isEmpty(value)) {
            StringBuffer sb = new StringBuffer();
            char letter;
            for (int i = 0; i < value.length(); ++i) {
                letter = value.charAt(i);
                // From the fourth character on, O or o becomes 0 (for example 粤B12O45 becomes
                // 粤B12045); the first three characters are kept as read.
                if (i > 2 && (letter == 'O' || letter == 'o')) {
                    letter = '0';
                }
                sb.append(letter);
            }
            value = sb.toString();
        }

        if (multiVerifyEnabled && !showAllResultAnyway) {
            // A value already in the set counts as confirmed: it is published and the set is
            // emptied.
            if (multiVerifySet.contains(value)) {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("licensePlateType", licensePlateType);
                jsonObject.put("licensePlateTypeName", typeName);
                jsonObject.put("licensePlate", value);
                Log.d(TAG + LicensePlateProcessor.class.getName(), "====== sMultiVerify success");

                if (callback != null) {
                    ((ScanResultHandler) callback).onScanResult(bitmap, jsonObject, ocrResult);
                }
                multiVerifySet.clear();
            } else {
                // New values are stored while the set holds at most 3, so up to 4 distinct
                // readings wait. The next distinct reading is published unconfirmed and the set is
                // cleared; for example, A, B, C and D are stored, then E is published.
                if (multiVerifySet.size() <= 3) {
                    Log.d(TAG + LicensePlateProcessor.class.getName(), "====== sMultiVerifying add");
                    multiVerifySet.add(value);
                } else {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("licensePlateType", licensePlateType);
                    jsonObject.put("licensePlateTypeName", typeName);
                    jsonObject.put("licensePlate", value);
                    Log.d(TAG + LicensePlateProcessor.class.getName(), "====== sMultiVerify failed");

                    if (callback != null) {
                        ((ScanResultHandler) callback).onScanResult(bitmap, jsonObject, ocrResult);
                    }
                    multiVerifySet.clear();
                }
            }
        } else {
            // With multi-verify off or bypassed, every reading is published at once.
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("licensePlateType", licensePlateType);
            jsonObject.put("licensePlateTypeName", typeName);
            jsonObject.put("licensePlate", value);

            if (callback != null) {
                ((ScanResultHandler) callback).onScanResult(bitmap, jsonObject, ocrResult);
            }
        }
    }

    public final boolean recognize(String text, Bitmap bitmap, OCRResult ocrResult, boolean showAllResultAnyway) {
        if (TextUtils.isEmpty(text)) {
            return false;
        }
        String result = ScanUtils.stripCarriageReturns(text);
        if (TextUtils.isEmpty(result)) {
            return false;
        }
        // Hyphens, middle dots, colons, spaces and carriage returns are removed, so a plate split
        // by them becomes one run the patterns can match.
        result = result.replaceAll("-", "");
        result = result.replaceAll("·", "");
        result = result.replaceAll(":", "");
        // Every 桂 becomes 挂 before matching, and matched plates are turned back below, so both
        // readings of that character give the same output.
        result = result.replace("桂", "挂");
        result = result.replaceAll("：", "");
        result = result.replace(" ","");
        result = result.replace("\r", "");
        Log.d("LicensePlateProcessor", "result:" + result);

        // callback is dereferenced here without a null check, so it must already be a
        // ScanResultHandler. With the debug flag on, the normalized text is shown as a toast on
        // the UI thread.
        if(((ScanResultHandler) callback).activity.ocrConfig.drawDebug) {
            ((ScanResultHandler)callback).activity.runOnUiThread(new ToastTask(((ScanResultHandler) callback), result));
        }

        // Overlapping patterns are tried longest first, because a 7-character plain match would
        // otherwise catch the first 7 characters of an 8-character new-energy plate.
        Matcher matcher = smallEnergyPlatePattern.matcher(result);
        String licensePlate = null;
        int licensePlateType = 0;
        String typeName = "";
        if (matcher.find()) {
            licensePlateType = 1;
            licensePlate = matcher.group().replace("挂", "桂");
            typeName = "新能源小型车";
        } else {
            matcher = largeEnergyPlatePattern.matcher(result);
            if (matcher.find()) {
                licensePlateType = 2;
                licensePlate = matcher.group().replace("挂", "桂");
                typeName = "新能源大型车";
            } else {
                Matcher matcher2 = plainPlatePattern.matcher(result);
                if (matcher2.find()) {
                    licensePlateType = 3;
                    licensePlate = matcher2.group().replace("挂", "桂");
                    typeName = "正常燃油车";
                } else {
                    matcher2 = specialPlatePattern.matcher(result);
                    if (matcher2.find()) {
                        licensePlateType = 4;
                        licensePlate = matcher2.group();
                        // Only a leading 挂 becomes 桂, so a trailing 挂 suffix keeps its meaning.
                        if (licensePlate.startsWith("挂")) {
                            licensePlate = licensePlate.replaceFirst("挂", "桂");
                        }
                        typeName = "特种车牌(学、挂、领、试、超、练、警)";
                    } else {
                        matcher2 = policePlatePattern.matcher(result);
                        if (matcher2.find()) {
                            licensePlateType = 5;
                            licensePlate = matcher2.group().replace("挂", "桂");
                            typeName = "武警车牌";
                        } else {
                            matcher2 = hkMacauPlatePattern.matcher(result);
                            if (matcher2.find()) {
                                licensePlateType = 6;
                                licensePlate = matcher2.group();
                                typeName = "港澳牌";
                            } else {
                                matcher2 = civilAviationPlatePattern.matcher(result);
                                if (matcher2.find()) {
                                    licensePlateType = 7;
                                    licensePlate = matcher2.group();
                                    typeName = "民航牌";
                                } else {
                                    // No pattern matched, so nothing is published.
                                    return false;
                                }
                            }
                        }
                    }
                }
            }
        }

        this.publishResult(bitmap, licensePlateType, licensePlate, typeName, ocrResult, showAllResultAnyway);
        // True is returned for any match, even when multi-verify holds the reading back.
        return true;
    }

    /**
     * Lazily creates one shared instance on the first call and returns that instance afterwards.
     */
    public static LicensePlateProcessor getInstance() {
        if (instance == null) {
            instance = new LicensePlateProcessor();
        }
        return instance;
    }
}
