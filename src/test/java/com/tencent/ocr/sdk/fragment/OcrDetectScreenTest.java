package com.tencent.ocr.sdk.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.os.Looper;
import android.util.Base64;

import com.tencent.ocr.sdk.activity.OcrDetectActivity;
import com.tencent.ocr.sdk.common.CustomConfigUi;
import com.tencent.ocr.sdk.common.DoubleSideConfig;
import com.tencent.ocr.sdk.common.ISDKDoubleSideListener;
import com.tencent.ocr.sdk.common.OcrSDKKitBase;
import com.tencent.ocr.sdk.common.SdkCommonCache;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class OcrDetectScreenTest {

    private final List<Map<String, String>> succeeded = new ArrayList<>();
    private final List<Map<String, String>> failed = new ArrayList<>();
    private ActivityController<OcrDetectActivity> screen;

    private OcrDetectFragment openScreen(boolean tokenMode, boolean grantCamera) {
        if (grantCamera) {
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        }
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        DoubleSideConfig config = new DoubleSideConfig();
        config.setOcrTokenMode(tokenMode);
        OcrSDKKitBase.getInstance().startDoubleSideOcr(host, config, new CustomConfigUi(), false,
                new ISDKDoubleSideListener() {
                    @Override
                    public void onProcessSucceed(Map<String, String> resultMap) {
                        succeeded.add(resultMap);
                    }

                    @Override
                    public void onProcessFailed(Map<String, String> errorMap) {
                        failed.add(errorMap);
                    }
                });
        screen = Robolectric.buildActivity(OcrDetectActivity.class, shadowOf(host).getNextStartedActivity()).setup();
        OcrDetectFragment fragment = screen.get().fragment;
        // the device gives the preview its surface
        fragment.textureView.getSurfaceTextureListener().onSurfaceTextureAvailable(new SurfaceTexture(0), 1080, 1920);
        shadowOf(Looper.getMainLooper()).idle();
        return fragment;
    }

    /** The shutter, then the camera's next preview frame (NV21, 640x480). */
    private void takePhoto(OcrDetectFragment fragment) {
        fragment.takePictureButton.performClick();
        Camera camera = fragment.cameraHolder.getCurrentCamera();
        shadowOf(camera).invokePreviewCallback(new byte[640 * 480 * 3 / 2]);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void assertJpeg(String base64) {
        byte[] jpeg = Base64.decode(base64, Base64.NO_WRAP);
        assertEquals((byte) 0xFF, jpeg[0]);
        assertEquals((byte) 0xD8, jpeg[1]);
    }

    @Test
    public void tokenModeHandsEachSideToTheListener() {
        OcrDetectFragment fragment = openScreen(true, true);
        takePhoto(fragment);
        assertEquals(1, succeeded.size());
        assertJpeg(succeeded.get(0).get("onSuccessFirstImage"));

        OcrSDKKitBase.getInstance().ocrProcessModeToNextStepOnlyUI();
        shadowOf(Looper.getMainLooper()).idle();
        takePhoto(fragment);
        assertEquals(2, succeeded.size());
        assertJpeg(succeeded.get(1).get("onSuccessSecondImage"));
        assertNotNull("token mode keeps the camera open", fragment.cameraHolder.getCurrentCamera());
        assertTrue(failed.isEmpty());
        assertEquals(2, SdkCommonCache.Holder.INSTANCE.getDoubleSideState());
    }
}
