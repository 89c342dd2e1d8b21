/*
 * Exercises the mask views' touch handling under Robolectric by dispatching touches straight to
 * the views and reading the screen's result Intent and result code. The pick tests feed
 * CustomizedLicenseParser a hand-built two-line OCRResult, which brings up licensePickView. They
 * then drive its option panel and OK or cancel icons. The plate and VIN tests lay out the template
 * masks at 1080x1920, press the rectangles the views expose as fields, and check the typed plate
 * or the code for leaving. The last test checks which mask class each type and modelDir
 * combination opens with.
 */
package com.xt.ocr.sdk.ui;

import static com.xt.ocr.sdk.ui.ScanTestSupport.config;
import static com.xt.ocr.sdk.ui.ScanTestSupport.launch;
import static com.xt.ocr.sdk.ui.ScanTestSupport.layout;
import static com.xt.ocr.sdk.ui.ScanTestSupport.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import app.ocr.parse.CustomizedLicenseParser;

import com.alibaba.fastjson.JSONObject;
import com.xt.ocr.sdk.view.LicensePickView;
import com.xt.ocr.sdk.view.MaskView;
import com.xt.ocr.sdk.view.MaskViewForCustomerLP;
import com.xt.ocr.sdk.view.MaskViewForCustomerVIN;
import com.xt.ocr.vision.OCRResult;

import config.OcrConfig;

import ocrsetup.FeatureFlags;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import scanview.KeyButton;

/**
 * The mask views' own answers: field picking after a type 6 capture, the plate keyboard, the VIN
 * back icon, and which mask a type opens with.
 */
@RunWith(RobolectricTestRunner.class)
public class ScanViewsTest {

    @Before
    public void camera2() {
        // The screens wait for the camera permission; closing goes through the Camera2 path.
        ScanActivity.cameraXEnabled = false;
    }

    /**
     * Parses the JSON result; this throws if the screen has not set a result Intent yet.
     */
    static JSONObject result(ScanActivity activity) {
        return JSONObject.parseObject(shadowOf(activity).getResultIntent().getStringExtra(ScanActivity.RESULT_KEY));
    }

    /** A type 6 screen after its keywords matched: the pick view over a 1000x1200 image. */
    static LicensePickView pickView(ScanActivity activity) {
        FeatureFlags.set();
        // Each box is four corner points clockwise from top-left, so the first line spans x
        // 100–500 and y 100–160.
        OCRResult ocr = new OCRResult();
        ocr.mText = new String[]{"NO. A1234", "OWNER LI"};
        ocr.mBoxes = new int[][]{{100, 100, 500, 100, 500, 160, 100, 160}, {100, 300, 500, 300, 500, 360, 100, 360}};
        ocr.initialized();
        // The parser is called directly with the config's modelName and a blank 1000x1200 bitmap;
        // when the keywords match, the pick view is shown and the mask hidden.
        CustomizedLicenseParser.instance.parse(activity.ocrConfig.modelName, ocr.mResult, activity.ocrConfig.modelName,
                Bitmap.createBitmap(1000, 1200, Bitmap.Config.ARGB_8888), ocr);
        LicensePickView view = activity.licensePickView;
        // Laying the view out at the bitmap's size lets the touch points below use the same
        // coordinates as the boxes.
        layout(view, 1000, 1200);
        return view;
    }

    static OcrConfig pickConfig() {
        OcrConfig config = config(6);
        // The two keywords are joined by ###; labelPath lists the single option, and its typeTag
        // becomes the result key.
        config.modelName = "NO.###OWNER";
        config.labelPath = "[{\"typeTag\":\"plateNo\",\"typeName\":\"Plate\"}]";
        return config;
    }

    @Test
    public void pickedFieldsReturnWithTheSavedImage() {
        ScanActivity activity = launch(pickConfig(), false);
        LicensePickView view = pickView(activity);
        assertEquals(View.VISIBLE, view.getVisibility());
        assertEquals(View.GONE, activity.maskView.getVisibility());
        assertFalse(FeatureFlags.ocrEnabled);      // no later frame reloads the picks
        tap(view, 300, 130);                       // the first box opens the option panel
        // The tap opened the option panel, so the view is laid out again before the drag targets
        // the panel's rows.
        layout(view, 1000, 1200);
        long now = SystemClock.uptimeMillis();     // drag onto the one type option (row 1: y 200-300)
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 500, 250, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 510, 250, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 510, 250, 0));
        tap(view, 500, 350);                       // OK (row 2)
        tap(view, 950, 650);                       // the OK icon
        JSONObject json = result(activity);
        assertEquals("NO. A1234", json.getString("plateNo"));
        assertTrue(json.getString("imagePath").startsWith("file:"));
        assertEquals(android.app.Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void pickCancelIconReturnsCodeTwo() {
        ScanActivity activity = launch(pickConfig(), false);
        // The cancel icon sits at the view's left, mirroring the OK icon at x 950; it ends with
        // code 2 instead of RESULT_OK.
        tap(pickView(activity), 50, 650);
        assertEquals(2, shadowOf(activity).getResultCode());
        assertTrue(activity.isFinishing());
    }

    static void press(View view, Rect rect) {
        // lastClickTime is static and reset before each press, so successive presses do not depend
        // on the timing of the previous one.
        MaskViewForCustomerLP.lastClickTime = 0;
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, rect.centerX(), rect.centerY(), 0));
        // Only ACTION_DOWN is sent; laying out again also redraws, so the rectangles read by the
        // next press reflect the view's new state.
        layout(view, 1080, 1920);
    }

    /**
     * Linear search by label; the AssertionError carries the missing label.
     */
    static KeyButton key(Iterable<KeyButton> keys, String text) {
        for (KeyButton key : keys) {
            if (text.equals(key.text)) {
                return key;
            }
        }
        throw new AssertionError(text);
    }

    @Test
    public void plateKeyboardReturnsTheTypedPlate() {
        OcrConfig config = config(3);
        config.modelDir = "plate";
        ScanActivity activity = launch(config, false);
        MaskViewForCustomerLP view = (MaskViewForCustomerLP) activity.maskView;
        layout(view, 1080, 1920);
        // Manual input opens the keyboard; the first province key and then "A", "1" and OK give
        // that province's character followed by "A1".
        press(view, view.manualInputRect);
        String province = view.provinceKeys.get(0).text;
        press(view, view.provinceKeys.get(0).rect);
        press(view, key(view.keyboardKeys, "A").rect);
        press(view, key(view.keyboardKeys, "1").rect);
        press(view, view.okRect);
        assertEquals(province + "A1", result(activity).getString("licensePlate"));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void vinBackIconReturnsCodeTwo() {
        OcrConfig config = config(9);
        config.modelDir = "vin";
        ScanActivity activity = launch(config, false);
        MaskViewForCustomerVIN view = (MaskViewForCustomerVIN) activity.maskView;
        layout(view, 1080, 1920);
        // Reset so the tap is not affected by an earlier click time.
        MaskViewForCustomerVIN.lastClickTime = 0;
        tap(view, view.backRect.centerX(), view.backRect.centerY());
        assertEquals(2, shadowOf(activity).getResultCode());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void plateAndVinTemplatesPickTheirMasks() {
        OcrConfig plate = config(3);
        // Without modelDir, types 3 and 9 fall back to the plain MaskView; the same config object
        // is reused after setting modelDir, and each launch builds a new screen.
        assertTrue(launch(plate, false).maskView instanceof MaskView);
        plate.modelDir = "plate";
        assertTrue(launch(plate, false).maskView instanceof MaskViewForCustomerLP);
        OcrConfig vin = config(9);
        assertTrue(launch(vin, false).maskView instanceof MaskView);
        vin.modelDir = "vin";
        assertTrue(launch(vin, false).maskView instanceof MaskViewForCustomerVIN);
    }
}
