/*
 * Sets up the scan screen and carries its result back. onCreate reads the OcrConfig, builds the
 * mask view for the type and points that type's shared parser at this screen's ScanResultHandler.
 * It then wires the mask view as the scan-window source into whichever camera path cameraXEnabled
 * picks. The camera starts only once CAMERA is granted, and a refusal cancels the screen. Album
 * images are decoded off the UI thread and fed to a fresh FrameAnalyzer. Results return through
 * finishWithResult, which sets RESULT_OK before running ScanCloseTask on the UI thread.
 */
package com.xt.ocr.sdk.ui;

import app.camera.Camera2Analyser;
import app.camera.CameraController;

import app.ocr.parse.BankCardParser;
import app.ocr.parse.BicyclePlateParser;
import app.ocr.parse.BusinessLicenseParser;
import app.ocr.parse.CustomizedLicenseParser;
import app.ocr.parse.DriveLicenseParser;
import app.ocr.parse.FlightTicketParser;
import app.ocr.parse.IdCardParser;
import app.ocr.parse.InvoiceParser;
import app.ocr.parse.LicensePlateProcessor;
import app.ocr.parse.PhoneNumberProcessor;
import app.ocr.parse.QrResultHandler;
import app.ocr.parse.ResultDispatcher;
import app.ocr.parse.VinParser;

import camera.FrameAnalyzer;

import config.OcrConfig;

import ocr.scan.handlers.ScanActionHandler;
import ocr.scan.handlers.ScanActivityHolder;
import ocr.scan.handlers.ScanCloseTask;
import ocr.scan.handlers.ScanResultHandler;

import scan.view.ScanFrameHost;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.activity.ComponentActivity;
import androidx.camera.view.PreviewView;

import com.xt.ocr.R;
import com.xt.ocr.sdk.api.Logger;
import com.xt.ocr.sdk.view.LicensePickView;
import com.xt.ocr.sdk.view.MaskView;
import com.xt.ocr.sdk.view.MaskViewForCustomerLP;
import com.xt.ocr.sdk.view.MaskViewForCustomerVIN;

import java.io.InputStream;

/**
 * The scan screen: camera preview (CameraX or Camera2) under the mask view of the configured type,
 * album import and, for type 6, field picking. Started by ScanLauncher with the OcrConfig under
 * INTENT_KEY_CONFIG_MODEL; finishes with the result JSON under "result".
 */
public class ScanActivity extends ComponentActivity {

    /**
     * Prefix of the log tag; Logger appends the class name to it.
     */
    private static final String SCAN_TAG = "TAG-XtScannerLog-";
    /**
     * Read back with getSerializableExtra, so the config must be put as a Serializable; when it is
     * absent, onCreate falls back to a new OcrConfig.
     */
    public static final String INTENT_KEY_CONFIG_MODEL = "INTENT_KEY_CONFIG_MODEL";
    /**
     * XtScanner reads the result JSON under this key, and only when the result code is RESULT_OK.
     */
    public static final String RESULT_KEY = "result";
    /**
     * The three request codes are distinct so onActivityResult and onRequestPermissionsResult can
     * tell the album, camera and storage replies apart.
     */
    public static final int REQUEST_ALBUM = 10010;
    public static final int REQUEST_CAMERA_PERMISSION = 10011;
    public static final int REQUEST_STORAGE_PERMISSION = 10012;

    /**
     * Static, like FrameAnalyzer.ocrPending: true (the default) runs the CameraX path, false the
     * Camera2 path.
     */
    public static volatile boolean cameraXEnabled = true;

    // 上次对焦时间（ScanActionHandler.startFocus 节流）
    public static long lastFocusTime;

    /**
     * Never null after onCreate, because a missing extra is replaced by a default OcrConfig.
     */
    public OcrConfig ocrConfig;
    public PreviewView scanPreview;
    public TextureView textureView;
    public TextView cameraHint;
    /**
     * Also serves as the ScanFrameHost of frame analysis: onCreate and the album path cast it, so
     * every view that createMaskView returns must implement that interface.
     */
    public View maskView;
    public View bottomPanel;
    public ImageView resultImage;
    public LicensePickView licensePickView;

    /**
     * Only one of cameraController and camera2Analyser is created, chosen by useCameraX() in
     * onCreate; the other stays null. The flag must keep its value until startCamera, which picks
     * the path again.
     */
    public CameraController cameraController;
    public Camera2Analyser camera2Analyser;

    public ScanActionHandler actionHandler;
    public ScanResultHandler resultHandler;

    /**
     * Reads the volatile flag on each call, so the result follows its value at that moment.
     */
    public static boolean useCameraX() {
        return cameraXEnabled;
    }

    /**
     * Sets the result JSON and closes the screen through ScanCloseTask (camera release, finish).
     */
    public static void finishWithResult(ScanActivity activity, String json) {
        // The result intent carries only the JSON under RESULT_KEY.
        Intent intent = new Intent();
        intent.putExtra(RESULT_KEY, json);
        // setResult comes before the close task, so the result is in place when the screen
        // finishes.
        activity.setResult(RESULT_OK, intent);
        // runOnUiThread lets parsers call this from an analysis or worker thread.
        activity.runOnUiThread(new ScanCloseTask(activity));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.xt_activity_scan);
        // Null when the extra is missing; the next lines supply a default.
        ocrConfig = (OcrConfig) getIntent().getSerializableExtra(INTENT_KEY_CONFIG_MODEL);
        if (ocrConfig == null) {
            ocrConfig = new OcrConfig();
        }
        scanPreview = findViewById(R.id.scan_preview);
        textureView = findViewById(R.id.texture_view);
        cameraHint = findViewById(R.id.camera_hint);
        bottomPanel = findViewById(R.id.bottom_panel);
        resultImage = findViewById(R.id.result_image);
        licensePickView = findViewById(R.id.license_pick_view);

        // Both handlers must exist before createMaskView and bindParsers, which hand them to the
        // mask view and the parser. Built later, those would receive null.
        actionHandler = new ScanActionHandler(this);
        resultHandler = new ScanResultHandler(this);
        // Picks made in the type-6 field picker are reported through a ScanActivityHolder built on
        // this screen.
        licensePickView.setPickResultCallback(new ScanActivityHolder(this));
        maskView = createMaskView();
        ((ViewGroup) findViewById(R.id.mask_container)).addView(maskView);
        bindParsers();

        if (useCameraX()) {
            cameraController = new CameraController(this, scanPreview);
            // The controller and its FrameAnalyzer share the same config object, and the mask view
            // supplies the scan window for each frame.
            cameraController.config = ocrConfig;
            cameraController.frameAnalyzer.config = ocrConfig;
            cameraController.frameAnalyzer.frameRectProvider = (ScanFrameHost) maskView;
        } else {
            // The Camera2 path draws into the TextureView, so the PreviewView is hidden and the
            // TextureView is shown.
            scanPreview.setVisibility(View.GONE);
            textureView.setVisibility(View.VISIBLE);
            camera2Analyser = new Camera2Analyser(this, textureView, new CameraCallback());
            camera2Analyser.previewState.config = ocrConfig;
            camera2Analyser.previewState.frameRectProvider = (ScanFrameHost) maskView;
        }
        // With CAMERA already granted the camera starts at once; otherwise startCamera waits for
        // the permission reply.
        if (checkSelfPermission(Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
            startCamera();
        } else {
            requestPermissions(new String[]{Manifest.permission.CAMERA}, REQUEST_CAMERA_PERMISSION);
        }
    }

    /**
     * MaskView, or for types 3 and 9 with the crop template (modelDir) set, the plate or VIN view:
     * the same condition under which FrameAnalyzer crops their full-width strips.
     */
    public final View createMaskView() {
        // For example, type 3 with an empty modelDir fails this test and falls through to the
        // plain MaskView.
        boolean template = !TextUtils.isEmpty(ocrConfig.modelDir);
        if (ocrConfig.type == 3 && template) {
            MaskViewForCustomerLP view = new MaskViewForCustomerLP(this);
            view.setScanConfig(ocrConfig);
            view.setMaskViewActionCallback(actionHandler);
            return view;
        } else if (ocrConfig.type == 9 && template) {
            MaskViewForCustomerVIN view = new MaskViewForCustomerVIN(this);
            view.setScanConfig(ocrConfig);
            view.setMaskViewActionCallback(actionHandler);
            return view;
        }
        MaskView view = new MaskView(this);
        view.setScanConfig(ocrConfig);
        view.setMaskViewActionCallback(actionHandler);
        // Only the plain MaskView gets a frame listener here; the plate and VIN views are returned
        // without one.
        view.setScanAnalyserCallback(new FrameAnalyzer.DefaultListener());
        return view;
    }

    /**
     * Hands the screen's ScanResultHandler to the parser of the configured type.
     */
    public final void bindParsers() {
        // Only the parser of the configured type is rebound. Each parser holds a single callback,
        // so the newest screen of a type replaces an older screen's handler. Types outside 0 to 13
        // bind nothing.
        switch (ocrConfig.type) {
            case 0:
                // Parsers kept in a plain static field are created on first use; the others come
                // from getInstance().
                if (ResultDispatcher.instance == null) {
                    ResultDispatcher.instance = new ResultDispatcher();
                }
                ResultDispatcher.instance.callback = resultHandler;
                break;
            case 1:
            case 2:
                IdCardParser.getInstance().callback = resultHandler;
                break;
            case 3:
                LicensePlateProcessor.getInstance().callback = resultHandler;
                break;
            case 4:
                BankCardParser.getInstance().callback = resultHandler;
                break;
            case 5:
                BusinessLicenseParser.getInstance().callback = resultHandler;
                break;
            case 6:
                if (CustomizedLicenseParser.instance == null) {
                    CustomizedLicenseParser.instance = new CustomizedLicenseParser();
                }
                CustomizedLicenseParser.instance.callback = resultHandler;
                break;
            case 7:
                QrResultHandler.getInstance().callback = resultHandler;
                break;
            case 8:
                if (InvoiceParser.instance == null) {
                    InvoiceParser.instance = new InvoiceParser();
                }
                InvoiceParser.instance.callback = resultHandler;
                break;
            case 9:
                if (VinParser.instance == null) {
                    VinParser.instance = new VinParser();
                }
                VinParser.instance.callback = resultHandler;
                break;
            case 10:
                if (DriveLicenseParser.instance == null) {
                    DriveLicenseParser.instance = new DriveLicenseParser();
                }
                DriveLicenseParser.instance.callback = resultHandler;
                break;
            case 11:
                if (PhoneNumberProcessor.instance == null) {
                    PhoneNumberProcessor.instance = new PhoneNumberProcessor();
                }
                PhoneNumberProcessor.instance.callback = resultHandler;
                break;
            case 12:
                if (BicyclePlateParser.instance == null) {
                    BicyclePlateParser.instance = new BicyclePlateParser();
                }
                BicyclePlateParser.instance.callback = resultHandler;
                break;
            case 13:
                if (FlightTicketParser.instance == null) {
                    FlightTicketParser.instance = new FlightTicketParser();
                }
                FlightTicketParser.instance.callback = resultHandler;
                break;
            default:
                break;
        }
    }

    /**
     * CameraX binds preview and analysis through ProcessCameraProvider; the Camera2 path opens the
     * first camera through CameraManager once the TextureView's surface is ready.
     */
    public final void startCamera() {
        // On the Camera2 path this only starts the analyser's background thread.
        if (useCameraX()) {
            cameraController.startCamera();
        } else {
            camera2Analyser.startBackgroundThread();
        }
    }

    /**
     * Asks for the permission the album needs: READ_MEDIA_IMAGES from API 33, else
     * READ_EXTERNAL_STORAGE.
     */
    public final void requestStoragePermission() {
        String permission = Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU
                ? Manifest.permission.READ_MEDIA_IMAGES : Manifest.permission.READ_EXTERNAL_STORAGE;
        // The reply goes to onRequestPermissionsResult, which opens the album only if the
        // permission was granted.
        requestPermissions(new String[]{permission}, REQUEST_STORAGE_PERMISSION);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // An empty grantResults, as for an interrupted request, counts as refused.
        boolean granted = grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED;
        if (requestCode == REQUEST_CAMERA_PERMISSION) {
            if (granted) {
                startCamera();
            } else {
                // A refused camera permission ends the screen with RESULT_CANCELED and no data,
                // which XtScanner reports as null.
                setResult(RESULT_CANCELED);
                finish();
            }
        } else if (requestCode == REQUEST_STORAGE_PERMISSION && granted) {
            actionHandler.openAlbum();
        }
    }

    /**
     * Back closes through ScanCloseTask too, so the camera of either path is released.
     */
    @Override
    public void onBackPressed() {
        // super.onBackPressed is not called, so closing is left to ScanCloseTask. With no
        // setResult the screen ends as RESULT_CANCELED. It runs directly because back presses
        // arrive on the UI thread.
        new ScanCloseTask(this).run();
    }

    /**
     * A picked image goes through the same recognition and dispatch as a frame, without the crop.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Another request code, a cancelled pick or an intent without a Uri is ignored.
        if (requestCode != REQUEST_ALBUM || resultCode != RESULT_OK || data == null || data.getData() == null) {
            return;
        }
        final Uri uri = data.getData();
        // Decoding and recognition run on a new thread, off the UI thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                Bitmap bitmap = null;
                // A failure to open or decode leaves bitmap null (decodeStream also returns null
                // for data it can't decode), and then nothing is recognised.
                try (InputStream in = getContentResolver().openInputStream(uri)) {
                    bitmap = BitmapFactory.decodeStream(in);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                Logger.debug(ScanActivity.class, SCAN_TAG, "album image:" + uri + " " + (bitmap != null));
                if (bitmap != null) {
                    // A fresh analyzer rather than the camera's, given the same config and the
                    // mask view as its scan-window source.
                    FrameAnalyzer analyzer = new FrameAnalyzer();
                    analyzer.config = ocrConfig;
                    analyzer.frameRectProvider = (ScanFrameHost) maskView;
                    analyzer.recognize(bitmap);
                }
            }
        }).start();
    }

    /**
     * The Camera2 path's device listener.
     */
    public final class CameraCallback implements Camera2Analyser.ErrorListener {
        /**
         * Each callback only logs; opening, a disconnect or an error neither closes the screen nor
         * reports a result.
         */
        @Override
        public void onCameraOpened() {
            Logger.debug(ScanActivity.class, SCAN_TAG, "camera opened");
        }

        @Override
        public void onCameraDisconnected() {
            Logger.debug(ScanActivity.class, SCAN_TAG, "camera disconnected");
        }

        @Override
        public void onCameraError(int error) {
            Logger.debug(ScanActivity.class, SCAN_TAG, "camera error:" + error);
        }
    }
}
