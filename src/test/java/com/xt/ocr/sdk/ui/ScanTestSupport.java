package com.xt.ocr.sdk.ui;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.CameraMetadata;
import android.media.Image;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Size;
import android.view.MotionEvent;
import android.view.View;

import androidx.camera.core.ImageInfo;
import androidx.camera.core.ImageProxy;
import androidx.camera.core.impl.TagBundle;
import androidx.camera.core.impl.utils.ExifData;

import config.OcrConfig;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.StreamConfigurationMapBuilder;

import java.nio.ByteBuffer;
import java.util.function.BooleanSupplier;

/**
 * What the device and the host give the scan screen in the tests: a back camera behind the shadow
 * CameraManager, the start Intent, touches, and camera frames as ImageProxy.
 */
final class ScanTestSupport {

    /**
     * The Application Robolectric creates for each test; grants and the camera shadow are set on
     * it.
     */
    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** A back camera with a flash, 4x digital zoom and YUV/JPEG/preview streams up to 1080p (320x240 fits the test display). */
    static void addBackCamera() {
        addBackCamera(new Size(1920, 1080), new Size(1280, 720), new Size(320, 240));
    }

    /** That back camera with only the given stream sizes. */
    static void addBackCamera(Size... sizes) {
        CameraCharacteristics characteristics = ShadowCameraCharacteristics.newCameraCharacteristics();
        ShadowCameraCharacteristics shadow = shadowOf(characteristics);
        shadow.set(CameraCharacteristics.LENS_FACING, CameraMetadata.LENS_FACING_BACK);
        shadow.set(CameraCharacteristics.SENSOR_ORIENTATION, 90);
        shadow.set(CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL, CameraMetadata.INFO_SUPPORTED_HARDWARE_LEVEL_LIMITED);
        shadow.set(CameraCharacteristics.FLASH_INFO_AVAILABLE, true);
        shadow.set(CameraCharacteristics.SCALER_AVAILABLE_MAX_DIGITAL_ZOOM, 4f);
        shadow.set(CameraCharacteristics.SENSOR_INFO_ACTIVE_ARRAY_SIZE, new Rect(0, 0, 1920, 1080));
        // 0 is the BACKWARD_COMPATIBLE capability, the only one this camera reports.
        shadow.set(CameraCharacteristics.REQUEST_AVAILABLE_CAPABILITIES, new int[]{0});
        StreamConfigurationMapBuilder streams = StreamConfigurationMapBuilder.newBuilder();
        for (Size size : sizes) {
            // YUV_420_888, BLOB (JPEG) and IMPLEMENTATION_DEFINED (preview) in the HAL's numbering
            streams.addOutputSize(0x23, size).addOutputSize(0x21, size).addOutputSize(0x22, size).addOutputSize(size);
        }
        shadow.set(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP, streams.build());
        // Registered as camera "0"; each call adds the same id again.
        shadowOf((CameraManager) app().getSystemService(Context.CAMERA_SERVICE)).addCamera("0", characteristics);
    }

    /** Starts the screen as ScanLauncher does, with or without the camera permission. */
    static ScanActivity launch(OcrConfig config, boolean cameraGranted) {
        if (cameraGranted) {
            shadowOf(app()).grantPermissions(Manifest.permission.CAMERA);
        }
        // The config travels in this extra, and the screen is built from this very intent.
        Intent intent = new Intent(app(), ScanActivity.class).putExtra("INTENT_KEY_CONFIG_MODEL", config);
        // setup() takes the activity through create, start and resume, so the screen is live on
        // return.
        return Robolectric.buildActivity(ScanActivity.class, intent).setup().get();
    }

    static OcrConfig config(int type) {
        OcrConfig config = new OcrConfig();
        config.type = type;
        return config;
    }

    /** Idles the main looper until the condition holds (camera and worker threads run meanwhile). */
    static void idleUntil(BooleanSupplier condition) throws InterruptedException {
        // At most 1200 rounds of 50 ms, about 60 seconds, before giving up.
        for (int i = 0; i < 1200 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Checked again after the last idle, so a condition that became true in the final round
        // still passes.
        if (!condition.getAsBoolean()) {
            throw new AssertionError("timed out");
        }
    }

    /** A tap as the framework delivers it: the UP only reaches a view that took the DOWN. */
    static void tap(View view, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // Both events share the same down time; the UP comes 20 ms later at the same point.
        if (view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0))) {
            view.dispatchTouchEvent(MotionEvent.obtain(now, now + 20, MotionEvent.ACTION_UP, x, y, 0));
        }
    }

    static void layout(View view, int width, int height) {
        // EXACTLY specs give the view this size whatever its layout params say.
        view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, width, height);
        // Drawing runs the view's onDraw once at the real size; the bitmap is thrown away.
        view.draw(new Canvas(Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)));
    }

    /** A white image with black lines of text (Noto Sans CJK, as .ci/run installs it), one per (text, x, baseline) triple. */
    static Bitmap textImage(int width, int height, Object... lines) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.BLACK);
        paint.setTextSize(40);
        paint.setTypeface(Typeface.createFromFile("/usr/share/fonts/opentype/noto/NotoSansCJK-Regular.ttc"));
        for (int i = 0; i < lines.length; i += 3) {
            canvas.drawText((String) lines[i], (Integer) lines[i + 1], (Integer) lines[i + 2], paint);
        }
        return bitmap;
    }

    /** The bitmap as the RGBA_8888 frame ImageAnalysis hands its analyzer. */
    static Frame frame(Bitmap bitmap) {
        return new Frame(bitmap);
    }

    static final class Frame implements ImageProxy, ImageInfo, ImageProxy.PlaneProxy {
        final Bitmap bitmap;
        final ByteBuffer pixels;
        boolean closed;

        Frame(Bitmap bitmap) {
            this.bitmap = bitmap;
            // getByteCount() is width * height * 4 for ARGB_8888, so 320x240 needs 307200 bytes.
            pixels = ByteBuffer.allocate(bitmap.getByteCount());
            bitmap.copyPixelsToBuffer(pixels);
            // copyPixelsToBuffer leaves the position at the end; readers must start at 0.
            pixels.rewind();
        }

        /**
         * Only records the close, so a test can check whether the analyzer released the frame.
         */
        @Override public void close() { closed = true; }
        /**
         * The crop is always the whole image, and setCropRect has no effect.
         */
        @Override public Rect getCropRect() { return new Rect(0, 0, getWidth(), getHeight()); }
        @Override public void setCropRect(Rect rect) { }
        /**
         * An ARGB_8888 bitmap holds its bytes in memory in R, G, B, A order, which is what
         * RGBA_8888 describes.
         */
        @Override public int getFormat() { return PixelFormat.RGBA_8888; }
        @Override public int getHeight() { return bitmap.getHeight(); }
        @Override public int getWidth() { return bitmap.getWidth(); }
        /**
         * The frame is its own single plane.
         */
        @Override public PlaneProxy[] getPlanes() { return new PlaneProxy[]{this}; }
        @Override public ImageInfo getImageInfo() { return this; }
        /**
         * No android.media.Image stands behind the frame, so readers must go through the planes.
         */
        @Override public Image getImage() { return null; }
        @Override public TagBundle getTagBundle() { return TagBundle.emptyBundle(); }
        @Override public long getTimestamp() { return 0; }
        @Override public int getRotationDegrees() { return 0; }
        @Override public Matrix getSensorToBufferTransformMatrix() { return new Matrix(); }
        @Override public void populateExifData(ExifData.Builder builder) { }
        /**
         * Rows are packed with no padding, as copyPixelsToBuffer writes them: 320 pixels wide
         * gives 1280 bytes per row.
         */
        @Override public int getRowStride() { return bitmap.getWidth() * 4; }
        @Override public int getPixelStride() { return 4; }
        @Override public ByteBuffer getBuffer() { return pixels; }
    }
}
