/*
 * Receives a finished recognition result and, depending on ocrConfig.type, either returns it to
 * the caller or switches the screen to manual field picking. For any type other than 6 it saves
 * the frame to a temp file, plus a cropped region for type 1. It puts the URIs into the result
 * JSON and finishes the activity with it. For type 6 it turns recognition off. On the UI thread it
 * then swaps the camera views for the captured image and loads the result into licensePickView
 * with the fields listed in labelPath.
 */
package ocr.scan.handlers;

import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;

import app.scan.api.ResultCallback;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.xt.ocr.sdk.api.Logger;
import com.xt.ocr.sdk.ui.ScanActivity;
import com.xt.ocr.vision.OCRResult;

import app.ocr.parse.BusinessLicenseParser;
import ocrsetup.FeatureFlags;
import scan.support.ImageUtils;

public final class ScanResultHandler implements ResultCallback {

    private static final String SCAN_TAG = "TAG-SampleScannerLog-";

    public final ScanActivity activity;

    public ScanResultHandler(ScanActivity scanActivity) {
        this.activity = scanActivity;
    }

    @Override
    public final void onScanResult(Bitmap bitmap, JSONObject resultJson, OCRResult ocrResult) {
        String resultStr = resultJson.toJSONString();
        Logger.debug(ScanActivity.class, SCAN_TAG, "ScanActivity result:" + resultStr);
        // Only type 6 switches to field picking; every other type, including 1, returns straight
        // away.
        if (activity.ocrConfig.type != 6){
            Uri imageUri = ImageUtils.saveBitmapToTempFile(activity.getApplicationContext(), bitmap);
            // Each saved image is followed by its own background ResultCleanupTask, so type 1
            // starts two prune threads.
            new Thread(new ResultCleanupTask(this)).start();
            if (activity.ocrConfig.type == 1) {
                try {
                    // For a 1000×600 frame, the crop starts at x=600, y=0 and is 333×360. Because
                    // 3/5 + 1/3 < 1 with integer rounding down, x plus width stays inside the
                    // bitmap. If the crop or the save throws, the error is printed and the result
                    // is still returned without headIcon.
                    Bitmap headIcon = Bitmap.createBitmap(bitmap, bitmap.getWidth() * 3 / 5, 0, bitmap.getWidth() / 3, bitmap.getHeight() * 3 / 5);
                    Uri headIconUri = ImageUtils.saveBitmapToTempFile(activity.getApplicationContext(), headIcon);
                    new Thread(new ResultCleanupTask(this)).start();
                    if (headIconUri != null) {
                        // headIcon is added only when the cropped image's save produced a URI.
                        resultJson.put("headIcon", headIconUri.toString());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if (imageUri != null) {
                resultJson.put("imagePath", imageUri.toString());
            }
            // The JSON is serialized again after imagePath and headIcon were added, so the caller
            // gets those keys whenever the saves succeeded.
            ScanActivity.finishWithResult(activity, resultJson.toJSONString());
        } else {
            // Later frames would match again and reload the picks: recognition stays off while
            // the fields are picked (Index.kt's FeatureFlags.set() turns it on for the next scan).
            FeatureFlags.ocrEnabled = false;
            // The view changes are posted with runOnUiThread so they run on the main thread
            // whatever thread delivered the result. The same bitmap backs both resultImage and
            // licensePickView.
            activity.runOnUiThread(new Runnable() {
                public void run() {
                    // The camera UI is hidden and the captured bitmap is shown for field picking.
                    activity.scanPreview.setVisibility(View.GONE);
                    activity.cameraHint.setVisibility(View.GONE);
                    activity.maskView.setVisibility(View.GONE);
                    activity.bottomPanel.setVisibility(View.GONE);
                    activity.resultImage.setVisibility(View.VISIBLE);
                    activity.resultImage.setImageBitmap(bitmap);
                    activity.licensePickView.setVisibility(View.VISIBLE);
                    activity.licensePickView.setImg(bitmap);
                    activity.licensePickView.setImageView(activity.resultImage);
                    if (activity.ocrConfig.type == 5) {
                        BusinessLicenseParser.getInstance();
                        // 营业执照可选字段
                        JSONArray fields = new JSONArray();
                        JSONObject field = new JSONObject();
                        field.put("typeName", "\u7edf\u4e00\u793e\u4f1a\u4fe1\u7528\u4ee3\u7801");
                        field.put("typeTag", "socialCreditCode");
                        fields.add(field);
                        field = new JSONObject();
                        field.put("typeName", "\u8bc1\u660e\u7f16\u53f7");
                        field.put("typeTag", "businessLicenseNumber");
                        fields.add(field);
                        field = new JSONObject();
                        field.put("typeName", "\u8425\u4e1a\u671f\u9650");
                        field.put("typeTag", "validDate");
                        fields.add(field);
                        field = new JSONObject();
                        field.put("typeName", "\u6210\u7acb\u65e5\u671f");
                        field.put("typeTag", "createDate");
                        fields.add(field);
                        field = new JSONObject();
                        field.put("typeName", "\u540d\u79f0");
                        field.put("typeTag", "businessName");
                        fields.add(field);
                        field = new JSONObject();
                        field.put("typeName", "\u7c7b\u578b");
                        field.put("typeTag", "businessType");
                        fields.add(field);
                        field = new JSONObject();
                        field.put("typeName", "\u6cd5\u5b9a\u4ee3\u8868\u4eba");
                        field.put("typeTag", "legalPeople");
                        fields.add(field);
                        field = new JSONObject();
                        field.put("typeName", "\u7ecf\u8425\u8303\u56f4");
                        field.put("typeTag", "businessArea");
                        fields.add(field);
                        field = new JSONObject();
                        field.put("typeName", "\u6ce8\u518c\u8d44\u672c");
                        field.put("typeTag", "registerMoney");
                        fields.add(field);
                        field = new JSONObject();
                        field.put("typeName", "\u4f4f\u6240");
                        field.put("typeTag", "businessAddress");
                        fields.add(field);
                        activity.licensePickView.loadResult(resultJson, ocrResult, fields);
                    } else if (activity.ocrConfig.type == 6) {
                        // labelPath holds the JSON array text itself, parsed here rather than
                        // opened as a file; its entries go to loadResult as the fields the user
                        // can pick.
                        JSONArray jsonArray = JSONArray.parseArray(activity.ocrConfig.labelPath);
                        activity.licensePickView.loadResult(resultJson, ocrResult, jsonArray);
                    }
                }
            });
        }
    }
}
