package com.tencent.ocr.sdk.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.net.Uri;
import android.view.View;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.os.Looper;
import android.util.Base64;

import com.tencent.ocr.sdk.activity.OcrDetectActivity;
import com.tencent.ocr.sdk.common.CustomConfigUi;
import com.tencent.ocr.sdk.common.DoubleSideConfig;
import com.tencent.ocr.sdk.common.ISDKDoubleSideListener;
import com.tencent.ocr.sdk.common.OcrSDKKitBase;
import com.tencent.ocr.sdk.common.OcrType;
import com.tencent.ocr.sdk.common.OcrSDKConfig;
import com.tencent.ocr.sdk.common.SdkCommonCache;
import com.tencent.ocr.sdk.component.OcrDialog;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowApplicationPackageManager;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class OcrDetectScreenTest {

    private final List<Map<String, String>> succeeded = new ArrayList<>();
    private final List<Map<String, String>> failed = new ArrayList<>();
    private ActivityController<OcrDetectActivity> screen;

    @After
    public void closeScreen() {
        if (screen != null && !screen.get().isDestroyed()) {
            screen.pause().stop().destroy();
        }
        SdkCommonCache.Holder.INSTANCE.ocrSDKConfig = null;
    }

    private OcrDetectFragment openScreen(boolean tokenMode) {
        return openScreen(tokenMode, OcrType.IDCardOCR_FRONT);
    }

    private OcrDetectFragment openScreen(boolean tokenMode, OcrType firstType) {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        DoubleSideConfig config = new DoubleSideConfig();
        config.setFirstType(firstType);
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
        OcrDetectFragment fragment = openScreen(true);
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

    /** A device where CAMERA is not granted yet (Robolectric grants the app's own permissions). */
    @Implements(className = "android.app.ApplicationPackageManager", isInAndroidSdk = false)
    public static class CameraNotGrantedPackageManager extends ShadowApplicationPackageManager {
        @Implementation
        @Override
        protected int checkPermission(String permName, String pkgName) {
            return Manifest.permission.CAMERA.equals(permName) ? PackageManager.PERMISSION_DENIED
                    : super.checkPermission(permName, pkgName);
        }
    }

    @Test
    @Config(shadows = CameraNotGrantedPackageManager.class)
    public void startShowsTheFrontSideAndAsksForTheCamera() {
        OcrDetectFragment fragment = openScreen(true);
        assertEquals("请将身份证人像面放入框内", fragment.maskView.tipsText);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        ShadowActivity.PermissionsRequest request = shadowOf(screen.get()).getLastRequestedPermission();
        assertEquals(100, request.requestCode);
        assertEquals(Manifest.permission.CAMERA, request.requestedPermissions[0]);

        screen.get().onRequestPermissionsResult(100, request.requestedPermissions,
                new int[] {PackageManager.PERMISSION_DENIED});
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("OcrSdk.PermissionError", failed.get(0).get("onFailErrorCode"));
        assertTrue(screen.get().isFinishing());
        assertEquals(null, fragment.cameraHolder);
    }

    @Test
    public void doubleSideKeepsTheFirstImageAndAnswersBothAfterTheSwitch() {
        OcrDetectFragment fragment = openScreen(false);
        takePhoto(fragment);
        assertTrue(succeeded.isEmpty());
        OcrDialog switchDialog = (OcrDialog) ShadowDialog.getLatestDialog();
        assertTrue(switchDialog.isShowing());

        switchDialog.rightButton.performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertFalse(switchDialog.isShowing());
        assertEquals("请将身份证国徽面放入框内", fragment.maskView.tipsText);
        takePhoto(fragment);
        assertEquals(1, succeeded.size());
        assertJpeg(succeeded.get(0).get("onSuccessFirstImage"));
        assertJpeg(succeeded.get(0).get("onSuccessSecondImage"));
        assertFalse(succeeded.get(0).get("onSuccessFirstImage").equals(""));
        assertEquals("the last side closes the camera", null, fragment.cameraHolder.getCurrentCamera());
    }

    @Test
    public void photoWithoutACachedSdkConfigIsDelivered() {
        OcrDetectFragment fragment = openScreen(true);
        SdkCommonCache.Holder.INSTANCE.ocrSDKConfig = null;
        takePhoto(fragment);
        assertJpeg(succeeded.get(0).get("onSuccessFirstImage"));
    }

    @Test
    public void screenRecreatedAfterItsRunWasClearedCloses() {
        openScreen(true);
        screen.recreate();   // destroying the old screen cleared the run, its card type too
        assertTrue(screen.get().isFinishing());
    }

    @Test
    public void albumImageComesBackAsBase64() throws Exception {
        OcrDetectFragment fragment = openScreen(true);
        fragment.albumButton.performClick();
        Intent pick = shadowOf(screen.get()).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());

        File picked = File.createTempFile("album", ".png");
        try (FileOutputStream out = new FileOutputStream(picked)) {
            Bitmap.createBitmap(320, 200, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(screen.get()).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        for (int i = 0; i < 100 && succeeded.isEmpty(); i++) {
            Thread.sleep(50);
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertJpeg(succeeded.get(0).get("onSuccessFirstImage"));
    }

    @Test
    public void flashButtonTogglesTheTorch() {
        OcrDetectFragment fragment = openScreen(true);
        Camera camera = fragment.cameraHolder.getCurrentCamera();
        Camera.Parameters parameters = camera.getParameters();
        shadowOf(parameters).setSupportedFlashModes(Camera.Parameters.FLASH_MODE_OFF, Camera.Parameters.FLASH_MODE_TORCH);
        camera.setParameters(parameters);

        fragment.flashButton.performClick();
        assertEquals(Camera.Parameters.FLASH_MODE_TORCH, camera.getParameters().getFlashMode());
        fragment.flashButton.performClick();
        assertEquals(Camera.Parameters.FLASH_MODE_OFF, camera.getParameters().getFlashMode());
    }

    @Test
    public void smartModeTimeoutOffersManualCapture() {
        OcrSDKConfig config = new OcrSDKConfig();
        config.setAutoTimeout(1000);
        SdkCommonCache.Holder.INSTANCE.ocrSDKConfig = config;
        OcrDetectFragment fragment = openScreen(true);
        Camera camera = fragment.cameraHolder.getCurrentCamera();
        byte[] frame = new byte[640 * 480 * 3 / 2];
        shadowOf(camera).invokePreviewCallback(frame);
        assertFalse(fragment.changeModeDialog.isShowing());
        assertEquals(View.GONE, fragment.takePictureButton.getVisibility());

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        shadowOf(camera).invokePreviewCallback(frame);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(fragment.changeModeDialog.isShowing());
        ((OcrDialog) fragment.changeModeDialog).leftButton.performClick();   // keep auto detection
        assertFalse(fragment.changeModeDialog.isShowing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        shadowOf(camera).invokePreviewCallback(frame);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue("frames reach the detection again", fragment.changeModeDialog.isShowing());
        ((OcrDialog) fragment.changeModeDialog).rightButton.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(fragment.changeModeDialog.isShowing());
        assertEquals(View.VISIBLE, fragment.takePictureButton.getVisibility());
        assertEquals("请将证件放入框内，点击拍照按钮", fragment.maskView.tipsText);
    }

    @Test
    public void closingReleasesTheCameraAndClearsTheCache() {
        OcrDetectFragment fragment = openScreen(true);
        Camera camera = fragment.cameraHolder.getCurrentCamera();
        OcrSDKKitBase.getInstance().closeAllUi();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(screen.get().isFinishing());
        assertEquals(1, SdkCommonCache.Holder.INSTANCE.getDoubleSideState());

        screen.pause().stop().destroy();
        assertTrue(shadowOf(camera).isReleased());
        assertEquals(null, SdkCommonCache.Holder.INSTANCE.fragmentReference);
        assertEquals(null, SdkCommonCache.Holder.INSTANCE.doubleSideListener);
        assertEquals(0, SdkCommonCache.Holder.INSTANCE.getDoubleSideState());
        assertTrue(failed.isEmpty());
    }

    @Test
    public void backButtonIsTheUsersCancel() {
        OcrDetectFragment fragment = openScreen(true);
        fragment.backButton.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("OcrSdk.UserCancelOcr", failed.get(0).get("onFailErrorCode"));
        assertTrue(screen.get().isFinishing());
    }

    @Test
    public void eachCardTypeGetsAFrameOfItsShape() {
        OcrType[] types = {OcrType.IDCardOCR_FRONT, OcrType.VinOCR, OcrType.GENERAL_VIN, OcrType.LicensePlateOCR,
                OcrType.MLID_PASSPORT, OcrType.DriverLicenseOCR_BACK};
        float[] ratios = {1.585F, 6.0F, 6.0F, 3.14F, 1.42F, 1.47F};
        for (int i = 0; i < types.length; i++) {
            Rect frame = openScreen(true, types[i]).maskView.getPreViewRect();
            assertEquals(types[i].name(), ratios[i], frame.width() / (float) frame.height(), 0.1F);
            closeScreen();
        }
    }
}
