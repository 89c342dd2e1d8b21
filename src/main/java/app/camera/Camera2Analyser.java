/*
 * Runs a Camera2 preview on a TextureView and feeds its frames through an ImageReader into
 * on-device text recognition. startBackgroundThread starts a handler thread and opens the first
 * listed camera once the view's surface exists. openCamera picks a size, builds the reader and
 * holds cameraLock while the device opens; createCaptureSession then sends one repeating request
 * to both the preview surface and the reader. Frames reach onImageAvailable on the background
 * thread, where every other one is decoded, turned upright, cropped to the on-screen finder
 * rectangle and handed to the parser chosen by the scan type in previewState's config. closeCamera
 * shuts the session, device, reader and thread in that order.
 */
package app.camera;

import ocrsetup.FeatureFlags;

import config.OcrConfig;

import camera.PreviewState;

import assets.AssetCopier;

import app.ocr.parse.BankCardParser;
import app.ocr.parse.BusinessLicenseParser;
import app.ocr.parse.BicyclePlateParser;
import app.ocr.parse.CustomizedLicenseParser;
import app.ocr.parse.DriveLicenseParser;
import app.ocr.parse.FlightTicketParser;
import app.ocr.parse.IdCardParser;
import app.ocr.parse.InvoiceParser;
import app.ocr.parse.LicensePlateProcessor;
import app.ocr.parse.PhoneNumberProcessor;
import app.ocr.parse.QrResultHandler;
import app.ocr.parse.VinParser;

import scan.support.BeepPlayer;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ImageFormat;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.graphics.YuvImage;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.params.StreamConfigurationMap;
import android.media.Image;
import android.media.ImageReader;
import android.os.Handler;
import android.os.HandlerThread;
import android.text.TextUtils;
import android.util.Log;
import android.util.Size;
import android.view.Surface;
import android.view.TextureView;
import android.view.WindowManager;

import com.xt.ocr.sdk.ui.ScanActivity;
import com.xt.ocr.vision.OCRResult;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

/**
 * 相机控制器，负责相机的打开、预览、关闭等操作
 */
public final class Camera2Analyser {
    // 上下文
    public final Context context;
    // 预览视图
    public final TextureView textureView;
    // 相机设备
    public CameraDevice cameraDevice;
    // 捕获会话
    public CameraCaptureSession captureSession;
    // 图像读取器
    public ImageReader imageReader;
    // 预览尺寸
    public Size previewSize;
    // 传感器方向（竖屏下帧需旋转的角度）
    public int sensorOrientation = 90;
    // 错误监听器
    public final ErrorListener listener;
    // 预览状态
    public final PreviewState previewState;
    public final BeepPlayer beepPlayer;

    // 相机锁，用于同步相机的打开与关闭
    public final Semaphore cameraLock = new Semaphore(1);
    // 后台线程
    public HandlerThread backgroundThread;
    // 后台线程处理器
    public Handler backgroundHandler;


    /**
     * 错误监听器接口
     */
    public interface ErrorListener {
        void onCameraOpened();

        void onCameraDisconnected();

        void onCameraError(int error);
    }

    /**
     * The callback passed in is kept as the ErrorListener, and previewState is bound to the same
     * TextureView so onImageAvailable can read the view's size when it maps the finder rectangle
     * into bitmap pixels.
     */
    public Camera2Analyser(Context context, TextureView textureView, ScanActivity.CameraCallback listener) {
        this.context = context;
        this.textureView = textureView;
        this.listener = listener;
        this.previewState = new PreviewState();
        this.previewState.setTextureView(textureView);
        this.beepPlayer = new BeepPlayer(context);
    }

    /**
     * 关闭相机，释放资源
     */
    public void closeCamera() {
        try {
            // Takes the single permit that openCamera also acquires before opening the device, so
            // a close waits until that permit has been given back rather than running in the
            // middle of an open.
            cameraLock.acquire();
            // The session goes first because it was built on this device and writes into the
            // reader's surface; the device and then the reader follow.
            if (captureSession != null) {
                captureSession.close();
                captureSession = null;
            }
            if (cameraDevice != null) {
                cameraDevice.close();
                cameraDevice = null;
            }
            if (imageReader != null) {
                imageReader.close();
                imageReader = null;
            }
        } catch (InterruptedException e) {
            throw new RuntimeException("Interrupted while trying to lock camera closing.", e);
        } finally {
            cameraLock.release();
            if (backgroundThread != null) {
                // quitSafely still runs messages already queued, and join blocks until the thread
                // ends, so once the join succeeds no onImageAvailable call is running on it.
                backgroundThread.quitSafely();
                try {
                    backgroundThread.join();
                    backgroundThread = null;
                    backgroundHandler = null;
                } catch (InterruptedException e) {
                    // If the join is interrupted, backgroundThread and backgroundHandler keep
                    // their old values.
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * 释放：关闭后不再因预览表面就绪而重新打开相机
     */
    public void release() {
        // Only clears the listener that startBackgroundThread may have installed; it closes
        // nothing, so closeCamera is still needed to free the camera.
        textureView.setSurfaceTextureListener(null);
    }

    /**
     * 选择最优预览尺寸
     *
     * @param choices 可选尺寸数组
     * @return 最优尺寸
     */
    public static Size chooseOptimalSize(Size[] choices) {
        // 优先选择1080x1920尺寸，如果不存在则选择面积与其最接近的尺寸
        Size preferredSize = new Size(1080, 1920);
        // An exact 1080x1920 entry wins outright, before any filtering or sorting.
        for (Size option : choices) {
            if (option.getWidth() == preferredSize.getWidth() && option.getHeight() == preferredSize.getHeight()) {
                return option;
            }
        }
        List<Size> candidates = new ArrayList<>();
        for (Size option : choices) {
            // Portrait means height greater than width; square sizes are left out.
            if (option.getHeight() > option.getWidth()) { // 选择竖屏尺寸
                candidates.add(option);
            }
        }
        if (candidates.isEmpty()) { // 如果没有竖屏尺寸，则选择所有尺寸
            // Arrays.asList wraps choices without copying, so the sort below also reorders the
            // caller's array.
            candidates = Arrays.asList(choices);
        }

        // Sorting ascending and replacing only on a strictly smaller difference means that, on a
        // tie, the smaller size is kept. An empty choices array throws at get(0).
        Collections.sort(candidates, new SizeAreaComparator());
        // 按面积升序排列后，选择面积与1080x1920差值最小的尺寸
        Size chosenSize = candidates.get(0);
        long minDifference = Long.MAX_VALUE;

        for (Size option : candidates) {
            // Example: from 1920x1080, 720x1280 and 1080x2340, the portrait candidates are
            // 720x1280 (921600) and 1080x2340 (2527200). Against 2073600 the differences are
            // 1152000 and 453600, so 1080x2340 is returned.
            long difference = Math.abs((long) option.getWidth() * option.getHeight() - (long) preferredSize.getWidth() * preferredSize.getHeight());
            if (difference < minDifference) {
                minDifference = difference;
                chosenSize = option;
            }
        }
        return chosenSize;
    }

    public static final class SizeAreaComparator implements Comparator<Size> {
        @Override
        public int compare(Size lhs, Size rhs) {
            // The products and their difference are taken in long so large sizes cannot overflow
            // int, and signum reduces the result to -1, 0 or 1.
            return Long.signum((long) lhs.getWidth() * lhs.getHeight() - (long) rhs.getWidth() * rhs.getHeight());
        }
    }

    /**
     * 启动后台线程
     */
    public final void startBackgroundThread() {
        // The handler must exist before openCamera runs, because openCamera passes it both to the
        // reader's listener and to the device open call.
        backgroundThread = new HandlerThread("CameraBackground");
        backgroundThread.start();
        backgroundHandler = new Handler(backgroundThread.getLooper());
        // If the surface is already there, no listener is installed; otherwise the camera opens on
        // the first surface-available callback.
        if (textureView.isAvailable()) {
            openCamera();
        } else {
            textureView.setSurfaceTextureListener(new TextureView.SurfaceTextureListener() {
                @Override
                public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
                    openCamera();
                }

                @Override
                public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
                }

                @Override
                public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
                    // Returning true lets the TextureView release the SurfaceTexture itself once
                    // it is destroyed.
                    return true;
                }

                @Override
                public void onSurfaceTextureUpdated(SurfaceTexture surface) {
                }
            });
        }
    }

    /**
     * 打开相机
     */
    public final void openCamera() {
        CameraManager manager = (CameraManager) context.getSystemService(Context.CAMERA_SERVICE);
        int displayRotation = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getRotation();

        try {
            // 使用第一个相机
            String cameraId = manager.getCameraIdList()[0];
            CameraCharacteristics characteristics = manager.getCameraCharacteristics(cameraId);
            StreamConfigurationMap map = characteristics.get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP);

            // Replaces the default of 90 that onImageAvailable uses as the rotation for each
            // frame.
            sensorOrientation = characteristics.get(CameraCharacteristics.SENSOR_ORIENTATION);

            // Sizes come from the SurfaceTexture output list, and this one size is used both for
            // the JPEG reader and for the preview buffer in createCaptureSession.
            previewSize = chooseOptimalSize(map.getOutputSizes(SurfaceTexture.class));
            // 使用JPEG格式输出图像
            imageReader = ImageReader.newInstance(previewSize.getWidth(), previewSize.getHeight(),
                    ImageFormat.JPEG, 2);
            // Frames are delivered on the background thread. With at most 2 images queued,
            // acquireLatestImage in the callback takes the newest and drops older pending ones.
            imageReader.setOnImageAvailableListener(this::onImageAvailable, backgroundHandler);

            // 等待相机锁定，最多等待2.5秒
            if (!cameraLock.tryAcquire(2500, TimeUnit.MILLISECONDS)) {
                // The outer catch swallows this too, so on timeout openCamera returns quietly with
                // the reader already built but no device opened.
                throw new RuntimeException("Time out waiting to lock camera opening.");
            }
            try {
                // On a normal return the permit stays held, since the device opens asynchronously
                // on backgroundHandler.
                manager.openCamera(cameraId, new CameraStateCallback(this), backgroundHandler);
            } catch (CameraAccessException | RuntimeException e) {
                // No onOpened will release the permit, so a later closeCamera would wait forever.
                cameraLock.release();
                throw e;
            }
        } catch (Exception e) {
            // 异常被忽略（监听器只接收设备状态回调）
        }
    }

    /**
     * 处理ImageReader中可用的新图像
     */
    private void onImageAvailable(ImageReader reader) {

        // Returns null when no new image is waiting, and then there is nothing to close.
        Image image = reader.acquireLatestImage();
        if (image == null) {
            return;
        }
        PreviewState state = previewState;
        Log.d("Camera2Analyser", "image w:" + image.getWidth() + " h:" + image.getHeight());
        // 隔帧处理：每两帧只识别一帧
        boolean skip = state.skipFrame;
        // The flag flips on every frame, so processed and skipped frames alternate; a skipped
        // frame still reaches the close at the end.
        state.skipFrame = !skip;
        if (!skip) {
            Bitmap bitmap;
            int format = image.getFormat();
            // Plane 0 and plane 1 are copied back to back into one array and passed to YuvImage as
            // NV21.
            if (format == ImageFormat.NV21) {
                Image.Plane[] planes = image.getPlanes();
                ByteBuffer yBuffer = planes[0].getBuffer();
                ByteBuffer uvBuffer = planes[1].getBuffer();
                int ySize = yBuffer.remaining();
                int uvSize = uvBuffer.remaining();
                byte[] data = new byte[ySize + uvSize];
                yBuffer.get(data, 0, ySize);
                uvBuffer.get(data, ySize, uvSize);
                YuvImage yuvImage = new YuvImage(data, ImageFormat.NV21, image.getWidth(), image.getHeight(), null);
                ByteArrayOutputStream stream = new ByteArrayOutputStream();
                // Compresses the whole frame at quality 100 and decodes that JPEG back, which is
                // how these YUV layouts become a Bitmap.
                yuvImage.compressToJpeg(new Rect(0, 0, image.getWidth(), image.getHeight()), 100, stream);
                byte[] jpeg = stream.toByteArray();
                bitmap = BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
            } else if (format == ImageFormat.YUV_420_888) {
                int width = image.getWidth();
                int height = image.getHeight();
                Image.Plane[] planes = image.getPlanes();
                ByteBuffer yBuffer = planes[0].getBuffer();
                ByteBuffer uBuffer = planes[1].getBuffer();
                ByteBuffer vBuffer = planes[2].getBuffer();
                int ySize = yBuffer.remaining();
                int uSize = uBuffer.remaining();
                int vSize = vBuffer.remaining();
                // 按Y、V、U的顺序拼接为NV21数据
                byte[] data = new byte[ySize + uSize + vSize];
                yBuffer.get(data, 0, ySize);
                vBuffer.get(data, ySize, vSize);
                uBuffer.get(data, ySize + vSize, uSize);
                YuvImage yuvImage = new YuvImage(data, ImageFormat.NV21, width, height, null);
                ByteArrayOutputStream stream = new ByteArrayOutputStream();
                yuvImage.compressToJpeg(new Rect(0, 0, width, height), 100, stream);
                byte[] jpeg = stream.toByteArray();
                bitmap = BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
            } else if (format == ImageFormat.JPEG) {
                // For JPEG, plane 0 holds the whole compressed image. The reader built in
                // openCamera uses this format, so this is the branch its frames take.
                ByteBuffer buffer = image.getPlanes()[0].getBuffer();
                int size = buffer.remaining();
                byte[] data = new byte[size];
                buffer.get(data);
                bitmap = BitmapFactory.decodeByteArray(data, 0, size);
            } else {
                // A null bitmap skips the rotation and is caught by the check below, which closes
                // the image and returns.
                Log.w("Camera2Analyser", "Unsupported image format: " + image.getFormat());
                bitmap = null;
            }
            // The screen is held in portrait, so the image is rotated by the sensor orientation;
            // at 90 or 270 degrees bitmap width and height swap. An unrotated sensor keeps the
            // decoded bitmap, which createBitmap would hand back as the one it recycles.
            if (bitmap != null && sensorOrientation % 360 != 0) {
                // 按传感器方向旋转
                Matrix matrix = new Matrix();
                matrix.postRotate(sensorOrientation);
                // Example: a 1080x1920 frame with sensorOrientation 90 comes out 1920x1080,
                // because width and height swap.
                Bitmap rotated = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(),
                        matrix, true);
                // The decoded copy is freed once the rotated one exists; only the rotated bitmap
                // is used from here on.
                bitmap.recycle();
                bitmap = rotated;
            }
            if (bitmap == null) {
                // This close is needed because the early return skips the one at the end.
                image.close();
                return;
            }
            Log.d("Camera2Analyser", "bitmap w:" + bitmap.getWidth() + " h:" + bitmap.getHeight());
            Log.i("======",
                    String.format("bitmap:%d x %d", bitmap.getWidth(), bitmap.getHeight()));
            TextureView view = state.textureView;
            // Without a view, without a frame-rect provider, or when the provider returns null,
            // the frame is decoded and rotated but never recognised.
            if (view != null && state.frameRectProvider != null) {
                int viewHeight = view.getHeight();
                int viewWidth = state.textureView.getWidth();
                Log.i("======",
                        String.format("mPreviewView:%d x %d", viewWidth, viewHeight));
                // 视图坐标到图像坐标的缩放比例
                float scale = (float) bitmap.getWidth() / viewWidth;
                Rect frameRect = state.frameRectProvider.getFrameRect();
                if (frameRect != null) {
                    // The bitmap height scaled back to view units is compared with the view
                    // height, and half the surplus is taken. In the example, (1920 / 2 - 900) / 2
                    // = 30.
                    float offsetY = (bitmap.getHeight() / scale - viewHeight) / 2.0F;
                    Log.i("======",
                            "frameRect.left: " + frameRect.left + " frameRect.top:" + frameRect.top
                            + "`frameRectW`:" + frameRect.width() + " frameRectH:" + frameRect.height() + " bmW:"
                            + bitmap.getWidth() + " bmH:" + bitmap.getHeight());
                    OcrConfig config = state.config;
                    int scanType = config.type;
                    // Types 3 and 9 take the special crops only when modelDir is non-empty.
                    // Every other case maps the finder rectangle by scale and offset.
                    if (scanType != 3 && scanType != 9 || TextUtils.isEmpty(config.modelDir)) {
                        // Continuing the example, a finder of (40, 100, 500, 400) becomes (80,
                        // 230, 1000, 830): x values are doubled, and y values are doubled plus 30.
                        frameRect = new Rect((int) (frameRect.left * scale), (int) (frameRect.top * scale + offsetY),
                                (int) (frameRect.right * scale), (int) (frameRect.bottom * scale + offsetY));
                    } else {
                        int type = state.config.type;
                        // The finder here is still in view coordinates; both special crops span
                        // the full bitmap along one axis.
                        if (type == 3) {
                            // 裁剪整行宽度
                            frameRect = new Rect(0, frameRect.top, bitmap.getWidth(), frameRect.bottom);
                            // The full-width row keeps the view's top and bottom unless the view
                            // is narrower than the bitmap. Then both are multiplied by bitmap
                            // width over view width; for example, 540 against 1080 gives 2, so a
                            // top of 100 becomes 200.
                            if (state.textureView.getWidth() < bitmap.getWidth()) {
                                float ratio = (float) bitmap.getWidth() / state.textureView.getWidth();
                                frameRect = new Rect(0, (int) (frameRect.top * ratio), bitmap.getWidth(),
                                        (int) (frameRect.bottom * ratio));
                            }
                        } else if (type == 9) {
                            // A wider-than-tall finder gives a full-width band, and any other
                            // finder gives a full-height column.
                            if (frameRect.width() > frameRect.height()) {
                                float ratio = (float) state.textureView.getHeight() / bitmap.getHeight();
                                Log.i("======", "frameRect.left alpha: " + ratio);
                                // Dividing by view height over bitmap height maps view rows to
                                // bitmap rows. Example: a 960-pixel-high view over a
                                // 1920-pixel-high bitmap gives 0.5, so a top of 300 becomes 600.
                                frameRect = new Rect(0, (int) (frameRect.top / ratio), bitmap.getWidth(),
                                        (int) (frameRect.bottom / ratio));
                            } else {
                                float ratio = (float) state.textureView.getWidth() / bitmap.getWidth();
                                // Same idea along x: left and right are divided by view width over
                                // bitmap width, and the column spans the full bitmap height.
                                frameRect = new Rect((int) (frameRect.left / ratio), 0, (int) (frameRect.right / ratio),
                                        bitmap.getHeight());
                            }
                        }
                    }
                    Log.i("======",
                            "frameRect.left: " + frameRect.left + " frameRect.top:" + frameRect.top
                            + "`frameRectW`:" + frameRect.width() + " frameRectH:" + frameRect.height() + " bmW:"
                            + bitmap.getWidth() + " bmH:" + bitmap.getHeight());
                    // 裁剪框在图像范围内时才裁剪
                    int left = frameRect.left;
                    // If either the right or the bottom edge passes the bitmap, no crop happens
                    // and the whole frame goes to recognition.
                    if (frameRect.width() + left <= bitmap.getWidth()) {
                        int top = frameRect.top;
                        if (frameRect.height() + top <= bitmap.getHeight()) {
                            // Math.max only clamps the top to 0. The width and height still come
                            // from the rectangle, so a negative top yields a crop that ends lower
                            // than the rectangle's bottom.
                            bitmap = Bitmap.createBitmap(bitmap, frameRect.left, Math.max(frameRect.top, 0),
                                    frameRect.width(), frameRect.height());
                        }
                    }
                    // Recognition runs only while the feature flag is on and the shared engine
                    // reports it is initialized; otherwise the cropped bitmap is simply dropped.
                    if (FeatureFlags.ocrEnabled && AssetCopier.engine.initialized) {
                        OCRResult result = AssetCopier.engine.recognize(bitmap);
                        // initialized() is called on the result before its fields are read for the
                        // log and the parsers.
                        result.initialized();
                        Log.i("======", TextUtils.isEmpty(result.mIdResult) ? "predict null" : result.mIdResult);
                        // 按识别类型分发识别结果
                        OcrConfig scanConfig = state.config;
                        int type = scanConfig.type;
                        // Each parser gets the text, the cropped bitmap and the whole result.
                        // Types 1 and 2 read mIdResult, most others read mResult, and a type
                        // outside 1 to 13 matches no branch.
                        if (type == 1) {
                            // For type 1, the front side is tried first, with the foreign ID as
                            // the fallback.
                            if (!IdCardParser.getInstance().parseFrontSide(result.mIdResult, bitmap, result)) {
                                IdCardParser.getInstance().parseForeignId(result.mIdResult, bitmap, result);
                            }
                        } else if (type == 2) {
                            IdCardParser.getInstance().parseBackSide(result.mIdResult, bitmap, result);
                        } else if (type == 3) {
                            // The provider is queried again. mResult is tried first, and mIdResult
                            // is tried only when the first recognize call returns false.
                            if (state.frameRectProvider.getFrameRect() != null
                                    && !LicensePlateProcessor.getInstance().recognize(result.mResult, bitmap, result, false)) {
                                LicensePlateProcessor.getInstance().recognize(result.mIdResult, bitmap, result, false);
                            }
                        } else if (type == 4) {
                            BankCardParser.getInstance().parse(result.mResult, bitmap, result);
                        } else if (type == 5) {
                            BusinessLicenseParser.getInstance().parse(result.mResult, bitmap, result);
                        } else if (type == 6) {
                            // Parsers reached through a static instance field are created on the
                            // first frame of their type and then reused.
                            if (CustomizedLicenseParser.instance == null) {
                                CustomizedLicenseParser.instance = new CustomizedLicenseParser();
                            }
                            CustomizedLicenseParser parser = CustomizedLicenseParser.instance;
                            String template = scanConfig.modelName;
                            // The config's modelName is passed as both the first and the third
                            // argument.
                            parser.parse(template, result.mResult, template, bitmap, result);
                        } else if (type == 7) {
                            QrResultHandler.getInstance().handle(result.mResult, bitmap, result);
                        } else if (type == 8) {
                            if (InvoiceParser.instance == null) {
                                InvoiceParser.instance = new InvoiceParser();
                            }
                            InvoiceParser.instance.parseInvoice(result.mResult, bitmap, result);
                        } else if (type == 9) {
                            if (VinParser.instance == null) {
                                VinParser.instance = new VinParser();
                            }
                            VinParser.instance.parseVin(result.mResult, bitmap, result, false);
                        } else if (type == 10) {
                            if (DriveLicenseParser.instance == null) {
                                DriveLicenseParser.instance = new DriveLicenseParser();
                            }
                            DriveLicenseParser.instance.parse(result.mResult, bitmap, result, false);
                        } else if (type == 11) {
                            if (PhoneNumberProcessor.instance == null) {
                                PhoneNumberProcessor.instance = new PhoneNumberProcessor();
                            }
                            PhoneNumberProcessor.instance.parsePhoneNumbers(result.mResult, bitmap, result);
                        } else if (type == 12) {
                            if (BicyclePlateParser.instance == null) {
                                BicyclePlateParser.instance = new BicyclePlateParser();
                            }
                            BicyclePlateParser.instance.parse(result.mResult, bitmap, result);
                        } else if (type == 13) {
                            if (FlightTicketParser.instance == null) {
                                FlightTicketParser.instance = new FlightTicketParser();
                            }
                            FlightTicketParser.instance.parse(result.mResult, bitmap, result, false);
                        }
                    }
                }
            }
        }
        // Every path that gets past the null-bitmap check closes the image here, including skipped
        // frames, which frees the reader's slot for the next frame.
        image.close(); // 关闭图像以释放资源
    }

    /**
     * 创建捕获会话
     */
    public final void createCaptureSession() {
        try {
            // Needs the surface, previewSize, imageReader and cameraDevice all set, as after a
            // successful openCamera; a missing one throws, and the catch below swallows it.
            SurfaceTexture texture = textureView.getSurfaceTexture();
            texture.setDefaultBufferSize(previewSize.getWidth(), previewSize.getHeight());
            Surface surface = new Surface(texture);
            Surface imageReaderSurface = imageReader.getSurface();
            cameraDevice.createCaptureSession(Arrays.asList(surface, imageReaderSurface), new CameraCaptureSession.StateCallback() {
                @Override
                public void onConfigured(CameraCaptureSession session) {
                    // The device may have been closed and nulled by closeCamera before
                    // configuration finished, in which case the new session is not kept.
                    if (cameraDevice == null) {
                        return;
                    }
                    captureSession = session;
                    try {
                        // 创建预览请求
                        CaptureRequest.Builder builder = cameraDevice.createCaptureRequest(CameraDevice.TEMPLATE_PREVIEW);
                        // Both surfaces are targets, so each repeated frame goes to the screen and
                        // to onImageAvailable alike.
                        builder.addTarget(surface);
                        builder.addTarget(imageReaderSurface);
                        builder.set(CaptureRequest.CONTROL_AF_MODE, CaptureRequest.CONTROL_AF_MODE_CONTINUOUS_PICTURE);

                        // 发送持续的请求
                        CaptureRequest captureRequest = builder.build();
                        // Repeats on the background handler with no capture callback; results are
                        // read only through the reader.
                        captureSession.setRepeatingRequest(captureRequest, null, backgroundHandler);
                    } catch (Exception e) {
                        // 异常被忽略（监听器只接收设备状态回调）
                    }
                }

                @Override
                public void onConfigureFailed(CameraCaptureSession session) {
                    // 失败被忽略（监听器只接收设备状态回调）
                }
            }, backgroundHandler);
        } catch (Exception e) {
            // 异常被忽略（监听器只接收设备状态回调）
        }
    }

    /**
     * 更新预览
     */
    public void updatePreview() {
        try {
            // Does nothing until a session has been configured.
            if (cameraDevice == null || captureSession == null) {
                return;
            }
            CaptureRequest.Builder builder = cameraDevice.createCaptureRequest(CameraDevice.TEMPLATE_PREVIEW);
            SurfaceTexture surfaceTexture = textureView.getSurfaceTexture();
            surfaceTexture.setDefaultBufferSize(previewSize.getWidth(), previewSize.getHeight());
            // Wraps the same SurfaceTexture in a new Surface on each call.
            builder.addTarget(new Surface(surfaceTexture));
            builder.addTarget(imageReader.getSurface());

            // 设置自动对焦
            builder.set(CaptureRequest.CONTROL_AF_MODE, CaptureRequest.CONTROL_AF_MODE_CONTINUOUS_PICTURE);
            // Flash is set off explicitly, so calling this after enableTorch turns the torch off
            // again.
            builder.set(CaptureRequest.FLASH_MODE, CaptureRequest.FLASH_MODE_OFF);

            // 更新预览
            CaptureRequest captureRequest = builder.build();
            captureSession.setRepeatingRequest(captureRequest, null, backgroundHandler);
        } catch (CameraAccessException e) {
            // 异常被忽略（监听器只接收设备状态回调）
        }
    }

    /**
     * 开启闪光灯
     */
    public void enableTorch() {
        try {
            if (cameraDevice == null || captureSession == null) {
                return;
            }
            CaptureRequest.Builder builder = cameraDevice.createCaptureRequest(CameraDevice.TEMPLATE_PREVIEW);
            SurfaceTexture surfaceTexture = textureView.getSurfaceTexture();
            surfaceTexture.setDefaultBufferSize(previewSize.getWidth(), previewSize.getHeight());
            builder.addTarget(new Surface(surfaceTexture));
            builder.addTarget(imageReader.getSurface());
            // 设置自动对焦
            builder.set(CaptureRequest.CONTROL_AF_MODE, CaptureRequest.CONTROL_AF_MODE_CONTINUOUS_PICTURE);
            // Identical to updatePreview except for the flash mode; the new request replaces the
            // repeating one.
            builder.set(CaptureRequest.FLASH_MODE, CaptureRequest.FLASH_MODE_TORCH);
            // 更新预览
            CaptureRequest captureRequest = builder.build();
            captureSession.setRepeatingRequest(captureRequest, null, backgroundHandler);
        } catch (CameraAccessException e) {
            // 异常被忽略（监听器只接收设备状态回调）
        }
    }
}
