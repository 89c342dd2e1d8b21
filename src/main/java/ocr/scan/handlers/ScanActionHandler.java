/*
 * Handles two requests from the scan screen: opening the gallery and focusing the camera at a
 * point. openAlbum picks the read permission that fits the Android version. It launches an image
 * picker when that permission is held and otherwise asks the activity to request it. startFocus
 * runs only under CameraX with positive coordinates. It locks on the activity while it reads and
 * updates the static ScanActivity.lastFocusTime, which limits how often focus restarts.
 */
package ocr.scan.handlers;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Log;

import androidx.camera.core.FocusMeteringAction;
import androidx.camera.core.MeteringPoint;

import app.scan.api.ScanCallback;

import com.xt.ocr.sdk.api.Logger;
import com.xt.ocr.sdk.ui.ScanActivity;

import java.util.concurrent.TimeUnit;

public final class ScanActionHandler implements ScanCallback {

    private static final String SCAN_TAG = "TAG-SampleScannerLog-";

    public final ScanActivity activity;

    public ScanActionHandler(ScanActivity scanActivity) {
        this.activity = scanActivity;
    }

    @Override
    public final void openAlbum() {
        Logger.debug(ScanActionHandler.class, SCAN_TAG, "openAlbum");
        // Below API 23 there are no runtime permissions, so the check short-circuits to false and
        // the picker opens without asking.
        int sdkInt = Build.VERSION.SDK_INT;
        // Android 13 起读取图片需要 READ_MEDIA_IMAGES 权限
        boolean permissionDenied = sdkInt >= Build.VERSION_CODES.TIRAMISU
                ? activity.checkSelfPermission(Manifest.permission.READ_MEDIA_IMAGES) != PackageManager.PERMISSION_GRANTED
                : sdkInt >= Build.VERSION_CODES.M
                        && activity.checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED;
        if (!permissionDenied){
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_PICK);
            intent.setType("image/*");
            // The activity checks REQUEST_ALBUM when the picked image comes back.
            activity.startActivityForResult(intent, ScanActivity.REQUEST_ALBUM);
        }else {
            // permissionDenied can only be true at API 23 or higher, so this guard always passes
            // when this branch is reached.
            if (sdkInt >= Build.VERSION_CODES.M) {
                activity.requestStoragePermission();
            }
        }
    }

    @Override
    public final void startFocus(int x, int y, boolean maybeVMode, boolean horizonV) {
        // Zero or negative coordinates are ignored, and when CameraX is not in use the call does
        // nothing.
        if (x > 0 && y > 0 && ScanActivity.useCameraX()) {
            // Locking on the activity stops two concurrent calls to this method from both passing
            // the time check before either one updates lastFocusTime.
            synchronized (activity) {
                boolean toFocus = true;
                Log.d(SCAN_TAG + activity.getClass().getName(), "started focus frameRect:startFocusNow: x:" + x + " y:" + y + " focusedTime:" + ScanActivity.lastFocusTime);
                if (activity.cameraController.cameraControl == null) {
                    Log.d(SCAN_TAG + activity.getClass().getName(), "started focus:null1:");
                } else if (activity.scanPreview != null) {
                    // 距上次对焦不足 10 秒时，只有 maybeVMode 下且已超过 3 秒才重新对焦
                    if ((System.currentTimeMillis() - ScanActivity.lastFocusTime) < 10*1000L) {
                        // Example: 5 s after the last focus, a normal call is skipped while a
                        // maybeVMode call refocuses; at 2 s both are skipped; at 12 s both
                        // proceed.
                        toFocus = false;
                        if (maybeVMode) {
                            if(System.currentTimeMillis() - ScanActivity.lastFocusTime >= 3*1000L) {
                                toFocus = true;
                            }else {
                                Log.d(SCAN_TAG + activity.getClass().getName(), "started focus:re 4:");
                            }
                        } else {
                            Log.d(SCAN_TAG + activity.getClass().getName(), "started focus:re 3:");
                        }
                    }
                    if (toFocus) {
                        Log.d(SCAN_TAG + activity.getClass().getName(), "started focus1:" + "x:" + x + " y:" + y + " scanPreview w:" + activity.scanPreview.getWidth() + " h:" + activity.scanPreview.getHeight());
                        // Whatever focus/metering action is running is cancelled before the new
                        // one is built and started.
                        activity.cameraController.cameraControl.cancelFocusAndMetering();
                        FocusMeteringAction action;
                        // In maybeVMode, two points straddle the tap: 50 px left and right when
                        // horizonV, otherwise 100 px above and below. For a tap at (400, 300) that
                        // gives (350,300)/(450,300) or (400,200)/(400,400). The preview's
                        // MeteringPointFactory converts these preview coordinates.
                        if (maybeVMode) {
                            MeteringPoint centerPoint;
                            MeteringPoint centerPoint2;
                            if (horizonV) {
                                centerPoint = activity.scanPreview
                                        .getMeteringPointFactory()
                                        .createPoint(x - 50, y);
                                centerPoint2 = activity.scanPreview
                                        .getMeteringPointFactory()
                                        .createPoint(x + 50, y);
                            } else {
                                centerPoint = activity.scanPreview
                                        .getMeteringPointFactory()
                                        .createPoint(x, y - 100);
                                centerPoint2 = activity.scanPreview
                                        .getMeteringPointFactory()
                                        .createPoint(x, y + 100);
                            }
                            // This action auto-cancels after 3 s, the same as the minimum gap
                            // maybeVMode needs before refocusing. The single-point case below
                            // cancels after 10 s, matching the normal 10 s window.
                            action = new FocusMeteringAction.Builder(centerPoint)
                                    .addPoint(centerPoint2)
                                    .setAutoCancelDuration(3, TimeUnit.SECONDS) // 自动取消聚焦时间
                                    .build();
                        } else {
                            // 1. 创建测光点
                            MeteringPoint centerPoint = activity.scanPreview
                                    .getMeteringPointFactory()
                                    .createPoint(x, y);

                            // 2. 创建对焦点
                            MeteringPoint centerPoint2 = activity.scanPreview
                                    .getMeteringPointFactory()
                                    .createPoint(x + 1, y + 1);

                            // 3. 设置对焦参数
                            action = new FocusMeteringAction.Builder(centerPoint)
                                    .addPoint(centerPoint2)
                                    .setAutoCancelDuration(10, TimeUnit.SECONDS) // 自动取消聚焦时间
                                    .build();
                        }
                        // 4. 启动对焦
                        activity.cameraController.cameraControl.startFocusAndMetering(action);
                        // The time is recorded only after an action is submitted, and since the
                        // field is static, every caller reading ScanActivity.lastFocusTime shares
                        // the limit.
                        ScanActivity.lastFocusTime = System.currentTimeMillis();
                    }
                } else {
                    Log.d(SCAN_TAG + activity.getClass().getName(), "started focus:null2:");
                }
            }
        }
    }
}
