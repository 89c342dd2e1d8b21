/*
 * Sets up a back-camera CameraX session for OCR scanning. The constructor stores the context and
 * preview view, then calls init, which wires the frame analyzer, beep player and tap/pinch
 * handling to the preview view and probes a YUV output size. startCamera later binds preview and
 * analysis to the lifecycle owner on the main thread and resets the license parser's counters.
 * Every instance runs its frameAnalyzer on the one static single-thread ANALYSIS_EXECUTOR. The
 * context must also be a LifecycleOwner, because both init and selectPreviewSize cast it.
 */
package app.camera;

import config.OcrConfig;

import camera.FrameAnalyzer;

import app.ocr.parse.BusinessLicenseParser;

import scan.support.BeepPlayer;

import scan.support.ScanUtils;

import android.content.Context;
import android.graphics.ImageFormat;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.params.StreamConfigurationMap;
import android.util.Log;
import android.util.Size;
import android.view.ScaleGestureDetector;

import androidx.camera.camera2.interop.Camera2CameraInfo;
import androidx.camera.core.Camera;
import androidx.camera.core.CameraControl;
import androidx.camera.core.CameraSelector;
import androidx.camera.core.ImageAnalysis;
import androidx.camera.core.Preview;
import androidx.camera.core.ZoomState;
import androidx.camera.lifecycle.ProcessCameraProvider;
import androidx.camera.view.PreviewView;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.LifecycleOwner;

import com.google.common.util.concurrent.ListenableFuture;
import com.xt.ocr.sdk.api.Logger;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class CameraController {

    // 帧分析线程，所有扫描界面共用
    public static final ExecutorService ANALYSIS_EXECUTOR = Executors.newSingleThreadExecutor();

    /**
     * Set in init by casting context; startCamera binds the session to this owner, so the camera
     * follows its lifecycle.
     */
    public LifecycleOwner lifecycleOwner;
    public final Context context;
    /**
     * Null until selectPreviewSize finds a match; startCamera replaces or reorients it before
     * using it as the analysis target resolution.
     */
    public Size previewSize = null;

    /**
     * Null until startCamera's first successful bind; the pinch listener does nothing while it is
     * null, and once it is set startCamera unbinds everything before binding again.
     */
    public Camera camera;

    public FrameAnalyzer frameAnalyzer;

    public BeepPlayer beepPlayer;

    public CameraControl cameraControl;

    public PreviewView previewView;

    /**
     * Kept as a field so the listener in startCamera can read the completed provider from it.
     */
    public ListenableFuture<ProcessCameraProvider> cameraProviderFuture;

    /*
     * Picks a YUV output size of the back camera, preferring 1920x1080.
     */
    public final void selectPreviewSize(Context context) throws CameraAccessException, InterruptedException, ExecutionException {
        CameraSelector cameraSelector = new CameraSelector.Builder().requireLensFacing(CameraSelector.LENS_FACING_BACK).build();
        // get() blocks the calling thread until the provider is ready; init calls this from the
        // constructor.
        ProcessCameraProvider cameraProvider = ProcessCameraProvider.getInstance(context).get();

        Preview preview = new Preview.Builder().build();
        // A temporary preview-only bind supplies a camera id for the Camera2 characteristics
        // query; unbindAll at the end releases it.
        Camera camera = cameraProvider.bindToLifecycle((LifecycleOwner) this.context, cameraSelector, preview);
        String camId = Camera2CameraInfo.from(camera.getCameraInfo()).getCameraId();
        CameraManager manager  = (CameraManager) (context.getSystemService(Context.CAMERA_SERVICE));

        CameraCharacteristics cameraCharacteristics = manager.getCameraCharacteristics(camId);
        StreamConfigurationMap configs = cameraCharacteristics.get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP);

        // Sizes are read for YUV_420_888, the format ImageAnalysis delivers by default.
        Size[] allSizes = configs.getOutputSizes(ImageFormat.YUV_420_888);

        // First pass accepts only an exact 1920x1080 or 1080x1920; the first match in the device's
        // list wins.
        for (Size size : allSizes) {
            Log.d("TAG-SampleOcrLog-"+this.getClass().getName(),"get size===1:"+size.getWidth()+"--"+size.getHeight());
            if ((size.getHeight()==1080)&&(size.getWidth()==1920)) {
                previewSize = size;
                break;
            } else if ((size.getWidth()==1080)&&(size.getHeight()==1920)) {
                previewSize = size;
                break;
            }
        }
        // Second pass takes any landscape size with height 1080, e.g. 2340x1080 is accepted but
        // 1440x1080 only if listed before it.
        if (previewSize == null) {
            for (Size size : allSizes) {
                if ((size.getHeight()==1080)&&(size.getWidth()>1080)) {
                    previewSize = size;
                    break;
                }
            }
        }
        // Third pass is the portrait mirror: width 1080 and a taller height, e.g. 1080x2340.
        if (previewSize == null) {
            for (Size size : allSizes) {
                if ((size.getWidth()==1080)&&(size.getHeight()>1080)) {
                    previewSize = size;
                    break;
                }
            }
        }

        // previewSize is still null when no candidate matched; startCamera then takes the target size.
        Log.d("TAG-SampleOcrLog-"+this.getClass().getName(),"get size===1 mSize:"+previewSize);

        // Releases the probe bind so startCamera can bind its own use cases.
        cameraProvider.unbindAll();

    }

    /**
     * Binds analysis and preview on the main executor once the provider is ready, then clears the
     * parser's recognition state at once, without waiting for the camera. previewSize is the probed
     * size from init, or null when the probe failed or found no match.
     */
    public final void startCamera() {



        Logger.debug(CameraController.class, "TAG-SampleOcrLog-", "get size===1 2 mSize:" + previewSize);
        cameraProviderFuture = ProcessCameraProvider.getInstance(context);

        // The listener runs on the main executor after the future completes, so get() inside
        // returns without blocking.
        cameraProviderFuture.addListener(new Runnable() {
            @Override
            public void run() {
                try {
                    ProcessCameraProvider cameraProvider = cameraProviderFuture.get();
                    Preview preview = new Preview.Builder().build();
                    preview.setSurfaceProvider(previewView.getSurfaceProvider());
                    CameraSelector cameraSelector = new CameraSelector.Builder()
                            .requireLensFacing(CameraSelector.LENS_FACING_BACK)
                            .build();

                    // On Honor devices the probed size is kept, only swapped so its orientation
                    // matches the computed target. Example: a 1920x1080 probe with a portrait
                    // target becomes 1080x1920. Without a probed size the target is used.
                    if (!ScanUtils.isHonorDevice() || previewSize == null) {

                        // On every non-Honor device the probed size is discarded and the computed
                        // target used instead.
                        previewSize = ViewportSize.computeTargetSize(context);
                    } else {
                        Size targetSize = ViewportSize.computeTargetSize(context);

                        if (targetSize.getWidth() > targetSize.getHeight()) {
                            if (previewSize.getWidth() <= previewSize.getHeight()) {
                                previewSize = new Size(previewSize.getHeight(), previewSize.getWidth());
                            }
                        } else {
                            if (previewSize.getWidth() > previewSize.getHeight()) {
                                previewSize = new Size(previewSize.getHeight(), previewSize.getWidth());
                            }
                        }

                    }

                    Log.d("TAG-SampleOcrLog-"+this.getClass().getName(),"get size===1 3 mSize:"+previewSize.toString());

                    // KEEP_ONLY_LATEST drops frames that arrive while the analyzer is busy, so it
                    // always sees the newest frame.
                    ImageAnalysis analysis = new ImageAnalysis
                            .Builder()
                            .setTargetResolution(previewSize)
                            .setBackpressureStrategy(ImageAnalysis.STRATEGY_KEEP_ONLY_LATEST)
                            .build();


                    // Every screen analyses on the one shared single-thread executor.
                    analysis.setAnalyzer(ANALYSIS_EXECUTOR, frameAnalyzer);


                    /*
                     * 结束相机
                     */
                    if (camera != null) {
                        // Clears the use cases bound by an earlier startCamera call before binding
                        // the new analysis and preview pair.
                        cameraProviderFuture.get().unbindAll();
                    }
                    /*
                     * 设置相机生命周期所有者
                     * 分析器
                     * 预览画面
                     */
                    camera = cameraProvider.bindToLifecycle(lifecycleOwner, cameraSelector, analysis, preview);
                    // cameraControl is only set on a successful bind; after a failure it keeps its
                    // earlier value.
                    cameraControl = camera.getCameraControl();


                } catch (Exception e) {

                    // Any failure is only printed, leaving the camera unbound.
                    e.printStackTrace();

                }

            }
        }, ContextCompat.getMainExecutor(context));

        // Reset the recognition state before a new scan starts
        BusinessLicenseParser.getInstance();
        // This runs synchronously after addListener returns, so the counters are reset before the
        // bind in the listener happens.
        int recognizeCount = BusinessLicenseParser.parseCount;
        Logger.debug(BusinessLicenseParser.class, "TAG-SampleOcrLog-", "clearToStart:" + recognizeCount);
        BusinessLicenseParser.parseCount = 0;
        BusinessLicenseParser.validDateFound = false;
    }

    /**
     * Called from the constructor after previewView is set; scaleListener is already non-null here
     * because field initializers run before the constructor body.
     */
    public final void init(){
        Log.e("TAG-SampleOcrLog-"+this.getClass().getName(),"zoomtest initData ");
        lifecycleOwner = (LifecycleOwner) context;
        beepPlayer = new BeepPlayer(context);


        frameAnalyzer = new FrameAnalyzer();
        // The analyzer gets the same preview view the controller draws into.
        frameAnalyzer.previewView = previewView;

        ScaleGestureDetector scaleGestureDetector = new ScaleGestureDetector(context, scaleListener);
        // One touch listener handles both focus taps and pinches, forwarding events to the scale
        // detector built on scaleListener.
        previewView.setOnTouchListener(new FocusTouchListener(this, scaleGestureDetector));
        try {
            // A failure here leaves previewSize null, and startCamera takes the target size.
            selectPreviewSize(context);
        } catch (Exception e) {

            e.printStackTrace();
        }
    }

    /**
     * Construction is not cheap: init runs at once, including the blocking provider lookup and the
     * probe bind.
     */
    public CameraController(Context context, PreviewView previewView) {
        this.context = context;
        this.previewView = previewView;
        init();
    }


    public float zoomLevel;
    public float zoomStart;
    public long lastTimestamp;
    public OcrConfig config;

    // 触摸对焦状态（FocusTouchListener）
    public boolean isClick;
    public float downX;
    public float downY;
    public long downTime;


    // 缩放
    public final ScaleGestureDetector.SimpleOnScaleGestureListener scaleListener =
            new ScaleGestureDetector.SimpleOnScaleGestureListener() {
                @Override
                public final boolean onScale(ScaleGestureDetector detector) {
                    // The factor is the span change since the last handled event, so multiplying
                    // the current ratio compounds it; ratio 2.0 with factor 1.1 asks for 2.2.
                    float scaleFactor = detector.getScaleFactor();
                    if (camera != null) {
                        ZoomState zoomState = camera.getCameraInfo().getZoomState().getValue();
                        float currentRatio = zoomState.getZoomRatio();
                        float nextZoomRatio = currentRatio * scaleFactor;
                        if (camera != null) {
                            // Clamp the requested ratio to the camera's supported range
                            ZoomState limits = camera.getCameraInfo().getZoomState().getValue();
                            float maxZoomRatio = limits.getMaxZoomRatio();
                            float minZoomRatio = limits.getMinZoomRatio();
                            // Keeps the ratio in the supported range; with limits 1.0 to 4.0, a
                            // request of 0.8 becomes 1.0 and 4.5 becomes 4.0.
                            nextZoomRatio = Math.max(Math.min(nextZoomRatio, maxZoomRatio), minZoomRatio);
                            camera.getCameraControl().setZoomRatio(nextZoomRatio);
                        }
                    }
                    // Returning true marks the event handled, so the detector measures the next
                    // factor from this point rather than accumulating.
                    return true;
                }
            };

    public boolean paused;

}
