/*
 * Drives the scan screen's recognition path end to end under Robolectric. Each test launches
 * ScanActivity through ScanTestSupport with a config type, then builds a FrameAnalyzer wired to
 * that screen's preview, config and mask. It feeds the analyzer rendered-text frames, or answers
 * the album picker with a PNG, and reads the JSON the screen stores in its result Intent under
 * RESULT_KEY. Crops are checked by decoding the image saved at the result's imagePath and
 * comparing its size with the mask rectangle scaled from the 720 px preview to the frame.
 */
package com.xt.ocr.sdk.ui;

import static com.xt.ocr.sdk.ui.ScanTestSupport.app;
import static com.xt.ocr.sdk.ui.ScanTestSupport.config;
import static com.xt.ocr.sdk.ui.ScanTestSupport.frame;
import static com.xt.ocr.sdk.ui.ScanTestSupport.launch;
import static com.xt.ocr.sdk.ui.ScanTestSupport.layout;
import static com.xt.ocr.sdk.ui.ScanTestSupport.textImage;
import static com.xt.ocr.sdk.ui.ScanTestSupport.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.BitmapFactory;
import android.net.Uri;

import com.alibaba.fastjson.JSONObject;
import com.xt.ocr.sdk.service.PredictorInitService;

import camera.FrameAnalyzer;

import config.OcrConfig;

import ocrsetup.FeatureFlags;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import scan.view.ScanFrameHost;

import java.io.File;
import java.io.FileOutputStream;

/**
 * A frame or a picked image through the crop, the engine and the type's parser to the screen's
 * result. The frames are rendered text, so the engine replacement really reads them.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ScanFlowTest {

    @Before
    public void engine() {
        // The flag and FeatureFlags are static, and one test switches ocrEnabled off, so both are
        // reset before every test rather than inherited from the previous one.
        ScanActivity.cameraXEnabled = false;
        FeatureFlags.set();
        // The predictor service is created before any frame reaches the analyzer.
        Robolectric.buildService(PredictorInitService.class).create();
    }

    /**
     * getResultIntent() is null until the screen sets a result, so call this only once a result is
     * expected.
     */
    static JSONObject result(ScanActivity activity) {
        return JSONObject.parseObject(shadowOf(activity).getResultIntent().getStringExtra(ScanActivity.RESULT_KEY));
    }

    /**
     * The result holds a Uri string; getPath() turns it into a file path for BitmapFactory, which
     * returns null if the file cannot be decoded.
     */
    static Bitmap saved(JSONObject result, String key) {
        return BitmapFactory.decodeFile(Uri.parse(result.getString(key)).getPath());
    }

    /** A FrameAnalyzer as CameraController builds it, over a 720x1280 preview and the screen's mask. */
    static FrameAnalyzer analyzer(ScanActivity activity) {
        // The mask is laid out at the preview's size, so its frame rectangle uses the same
        // coordinates as the preview the analyzer scales from.
        layout(activity.scanPreview, 720, 1280);
        layout(activity.maskView, 720, 1280);
        FrameAnalyzer analyzer = new FrameAnalyzer();
        analyzer.previewView = activity.scanPreview;
        analyzer.config = activity.ocrConfig;
        // The mask supplies the crop rectangle, so the cast only holds for masks implementing
        // ScanFrameHost.
        analyzer.frameRectProvider = (ScanFrameHost) activity.maskView;
        return analyzer;
    }

    /** The album picker returns the image as a file Uri; the screen's result once it has finished. */
    static JSONObject picked(ScanActivity activity, ShadowActivity.IntentForResult picker, Bitmap image) throws Exception {
        File file = new File(activity.getCacheDir(), "picked.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality value of 100 has no effect and the decoded pixels
            // match the rendered text.
            image.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // This delivers RESULT_OK with the file Uri to the screen's onActivityResult, as the
        // system picker would.
        shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        // Recognition of a picked image finishes off the main thread, so this polls up to 1200 ×
        // 50 ms (60 s) and throws AssertionError if the screen never finishes.
        ScanTestSupport.idleUntil(activity::isFinishing);
        return result(activity);
    }

    @Test
    public void frameIsCroppedToTheMaskWindowAndParsed() {
        ScanActivity activity = launch(config(4), false);
        FrameAnalyzer analyzer = analyzer(activity);
        Rect window = ((ScanFrameHost) activity.maskView).getFrameRect();
        // A 1080x1920 frame over a 720 wide preview: scale 1.5. One number in the window, one above it.
        Bitmap image = textImage(1080, 1920, "6217001234567890123", (int) (window.left * 1.5f) + 60, (int) (window.centerY() * 1.5f),
                "6222000011112222333", 60, 200);
        ScanTestSupport.Frame frame = frame(image);
        // analyze runs on the test thread, so the result Intent is already set when it returns.
        analyzer.analyze(frame);
        // Every frame must be closed, or the camera pipeline would stall.
        assertTrue(frame.closed);
        JSONObject json = result(activity);
        assertEquals("6217001234567890123", json.getString("bankCardNo"));
        Bitmap crop = saved(json, "imagePath");
        // A delta of 2 absorbs rounding; a 600 px wide window gives a 900 ± 2 px crop.
        assertEquals(window.width() * 1.5f, crop.getWidth(), 2);
        assertEquals(window.height() * 1.5f, crop.getHeight(), 2);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void frameIsClosedWhenItCannotBeConvertedOrRecognitionIsOff() {
        FrameAnalyzer analyzer = analyzer(launch(config(4), false));
        // 16-bit pixels fill half the RGBA rows the frame claims: the conversion throws.
        ScanTestSupport.Frame broken = frame(Bitmap.createBitmap(720, 1280, Bitmap.Config.RGB_565));
        // The exception must not escape analyze, and the frame is still closed.
        analyzer.analyze(broken);
        assertTrue(broken.closed);
        // With recognition off, the frame is closed without being read.
        FeatureFlags.ocrEnabled = false;
        ScanTestSupport.Frame frame = frame(textImage(720, 1280, "6217001234567890123", 100, 600));
        analyzer.analyze(frame);
        assertTrue(frame.closed);
    }

    @Test
    public void vinTemplateCropsAFullWidthStripOfTheBand() {
        OcrConfig config = config(9);
        // Type 9 with modelDir "vin" opens the VIN mask, whose band is cropped differently from a
        // type 4 window.
        config.modelDir = "vin";
        ScanActivity activity = launch(config, false);
        FrameAnalyzer analyzer = analyzer(activity);
        Rect band = ((ScanFrameHost) activity.maskView).getFrameRect();
        // The baseline is placed 15 px below the scaled band centre, so the 40 px glyphs sit
        // roughly centred in the band.
        Bitmap image = textImage(1080, 1920, "LSVAM4187C2184847", 200, (int) (band.centerY() * 1.5f) + 15);
        analyzer.analyze(frame(image));
        JSONObject json = result(activity);
        assertEquals("LSVAM4187C2184847", json.getString("vin"));
        Bitmap crop = saved(json, "imagePath");
        // The crop spans the whole 1080 px frame width, not just the band's width.
        assertEquals(1080, crop.getWidth());
        assertEquals(band.height() * 1.5f, crop.getHeight(), 2);
    }

    @Test
    public void plateTemplateCropsAFullWidthStripOfTheBand() {
        OcrConfig config = config(3);
        config.modelDir = "plate";
        ScanActivity activity = launch(config, false);
        FrameAnalyzer analyzer = analyzer(activity);
        Rect band = ((ScanFrameHost) activity.maskView).getFrameRect();
        Bitmap image = textImage(1080, 1920, "京A12345", 400, (int) (band.centerY() * 1.5f) + 15);
        // The loop stops as soon as a result exists, so at most five frames are analyzed.
        for (int i = 0; i < 5 && shadowOf(activity).getResultIntent() == null; i++) {
            analyzer.analyze(frame(image));
        }
        JSONObject json = result(activity);
        assertEquals("京A12345", json.getString("licensePlate"));
        Bitmap crop = saved(json, "imagePath");
        assertEquals(1080, crop.getWidth());
        assertEquals(band.height() * 1.5f, crop.getHeight(), 2);
    }

    @Test
    public void generalTextCapturesTheNextFrameAfterTheButton() {
        // Type 0 is general text: frames are ignored until the capture button is pressed.
        ScanActivity activity = launch(config(0), false);
        FrameAnalyzer analyzer = analyzer(activity);
        Bitmap image = textImage(720, 1280, "HELLO 2026", 100, 600);
        analyzer.analyze(frame(image));
        assertNull(shadowOf(activity).getResultIntent());
        // A tap near the bottom of the 720x1280 mask sets the static ocrPending flag; the next
        // analyzed frame consumes it.
        tap(activity.maskView, 360, 1200);
        assertTrue(FrameAnalyzer.ocrPending);
        analyzer.analyze(frame(image));
        assertFalse(FrameAnalyzer.ocrPending);
        JSONObject item = result(activity).getJSONArray("textItems").getJSONObject(0);
        assertEquals("HELLO 2026", item.getString("text"));
        // Glyphs lie above their baseline, so the item's first point must have y < 600.
        assertTrue(item.getJSONObject("firstPoint").getIntValue("y") < 600);
    }

    @Test
    public void albumAsksForThePermissionThenRecognizesThePickedImageUncropped() throws Exception {
        ScanActivity activity = launch(config(4), false);
        // Without storage permission, openAlbum asks for it before starting the picker.
        activity.actionHandler.openAlbum();
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(ScanActivity.REQUEST_STORAGE_PERMISSION, request.requestCode);
        shadowOf(app()).grantPermissions(request.requestedPermissions);
        // The grant is delivered by hand, because Robolectric does not call back into the activity
        // for a permission request.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        ShadowActivity.IntentForResult picker = shadowOf(activity).getNextStartedActivityForResult();
        // Once permission is granted, the picker is started with request code 10010 and
        // ACTION_PICK.
        assertEquals(10010, picker.requestCode);
        assertEquals(Intent.ACTION_PICK, picker.intent.getAction());

        // The number sits outside the mask window: only an uncropped image finds it.
        JSONObject json = picked(activity, picker, textImage(900, 700, "6217001234567890123", 60, 80));
        assertEquals("6217001234567890123", json.getString("bankCardNo"));
        // 900 is the full image width, which shows that picked images are not cropped to the mask.
        assertEquals(900, saved(json, "imagePath").getWidth());
    }

    @Test
    public void boardingPassValuesApartOnARowAreItemsOfTheirOwn() throws Exception {
        // Granting this before launch lets openAlbum start the picker directly, so no permission
        // request has to be answered.
        shadowOf(app()).grantPermissions("android.permission.READ_MEDIA_IMAGES");
        ScanActivity activity = launch(config(13), false);
        activity.actionHandler.openAlbum();
        ShadowActivity.IntentForResult picker = shadowOf(activity).getNextStartedActivityForResult();
        // Heads on one row and the values 300 px apart under them, as on the pass.
        JSONObject json = picked(activity, picker, textImage(1000, 300, "航班 FLIGHT", 40, 100, "日期 DATE", 340, 100,
                "座位号 SEAT", 640, 100, "CA1831", 40, 220, "08MAR", 340, 220, "12F", 640, 220));
        // Each value is 300 px from the next on its row; each must become its own item and map to
        // the head above it.
        assertEquals("CA1831", json.getString("flightNo"));
        assertEquals("08MAR", json.getString("flightDate"));
        assertEquals("12F", json.getString("seatNo"));
    }
}
