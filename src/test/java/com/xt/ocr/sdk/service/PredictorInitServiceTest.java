/*
 * Creates the shared recognition engine through the service, renders a fake ID card front into a
 * bitmap, and feeds it to a FrameAnalyzer wired to a ScanActivity. The parsed fields are read back
 * from the activity's result intent.
 */
package com.xt.ocr.sdk.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;

import assets.AssetCopier;

import camera.FrameAnalyzer;

import com.alibaba.fastjson.JSONObject;
import com.xt.ocr.sdk.ui.ScanActivity;

import config.OcrConfig;

import scan.view.ScanFrameHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * From an image to a parser's result: the service builds the shared engine, which reads a rendered
 * ID card front, and FrameAnalyzer hands the text to the ID card parser.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PredictorInitServiceTest {

    @Test
    public void renderedIdCardFrontIsRecognisedAndParsed() {
        Robolectric.buildService(PredictorInitService.class).create();
        // The service's onCreate alone has to leave the engine initialized before any recognition
        // is tried.
        assertTrue(AssetCopier.engine.initialized);

        Bitmap card = Bitmap.createBitmap(1000, 460, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(card);
        canvas.drawColor(Color.WHITE);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.BLACK);
        paint.setTextSize(48);
        // Native graphics mode draws real glyphs, so a CJK font file has to exist at this path on
        // the machine running the test.
        paint.setTypeface(Typeface.createFromFile("/usr/share/fonts/opentype/noto/NotoSansCJK-Regular.ttc"));
        String[] lines = {"姓名 张三", "性别 男  民族 汉", "出生 1990年1月1日", "住址 北京市朝阳区建国路1号", "公民身份号码 110101199001011234"};
        for (int i = 0; i < lines.length; i++) {
            // Baselines fall at 70, 150, 230, 310 and 390, all inside the 460-pixel height.
            canvas.drawText(lines[i], 40, 70 + i * 80, paint);
        }

        // With CameraX off, setting up the activity does not bind a CameraX camera.
        ScanActivity.cameraXEnabled = false;
        OcrConfig config = new OcrConfig();
        config.type = 1;
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ScanActivity.class)
                .putExtra(ScanActivity.INTENT_KEY_CONFIG_MODEL, config);
        ScanActivity activity = Robolectric.buildActivity(ScanActivity.class, intent).setup().get();
        FrameAnalyzer analyzer = new FrameAnalyzer();
        // The analyzer is wired by hand to the activity's own config and mask, as the camera
        // controller would, so recognize uses the type-1 config set above.
        analyzer.config = activity.ocrConfig;
        analyzer.frameRectProvider = (ScanFrameHost) activity.maskView;
        analyzer.recognize(card);

        // recognize ends by setting the activity's result, so the parsed JSON is read from the
        // result intent.
        JSONObject json = JSONObject.parseObject(shadowOf(activity).getResultIntent().getStringExtra(ScanActivity.RESULT_KEY));
        assertEquals("110101199001011234", json.getString("idNo"));
        assertEquals("张三", json.getString("name"));
        assertEquals("汉", json.getString("nation"));
        assertEquals("北京市朝阳区建国路1号", json.getString("address"));
    }
}
