/*
 * Converts CameraX frames to upright bitmaps and manages JPEG files in the cache subfolder
 * xt_ocr_images. saveBitmapToTempFile writes one file and returns its file Uri, and
 * deleteOldImages prunes the folder to the newest KEEP_IMAGES files. imageDir is the only place
 * that names the folder, so saving and pruning use the same directory.
 */
package scan.support;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ImageFormat;
import android.graphics.Matrix;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.YuvImage;
import android.net.Uri;

import androidx.camera.core.ImageProxy;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.Comparator;

/**
 * Frame conversion and the temp images the scan results point at (imagePath, headIcon).
 */
public final class ImageUtils {

    // 保留的临时图片数量
    public static final int KEEP_IMAGES = 10;

    /**
     * Converts a camera frame (YUV_420_888, RGBA_8888 or JPEG) to an upright bitmap.
     */
    public static Bitmap imageProxyToBitmap(ImageProxy image, int rotationDegrees) {
        int width = image.getWidth();
        int height = image.getHeight();
        ImageProxy.PlaneProxy[] planes = image.getPlanes();
        Bitmap bitmap;
        if (image.getFormat() == PixelFormat.RGBA_8888) {
            ImageProxy.PlaneProxy plane = planes[0];
            // A row can be padded beyond width pixels, so the bitmap is made rowStride wide for
            // copyPixelsFromBuffer to take packed rows, then cropped. For example, width 1080,
            // rowStride 4352 and pixelStride 4 give rowWidth 1088, cropped back to 1080.
            int rowWidth = plane.getRowStride() / plane.getPixelStride();
            bitmap = Bitmap.createBitmap(rowWidth, height, Bitmap.Config.ARGB_8888);
            ByteBuffer buffer = plane.getBuffer();
            // Rewinding makes the copy start at byte 0 even if the buffer's position was moved.
            buffer.rewind();
            bitmap.copyPixelsFromBuffer(buffer);
            if (rowWidth != width) {
                bitmap = Bitmap.createBitmap(bitmap, 0, 0, width, height);
            }
        } else if (image.getFormat() == ImageFormat.JPEG) {
            ByteBuffer buffer = planes[0].getBuffer();
            byte[] data = new byte[buffer.remaining()];
            buffer.get(data);
            bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
        } else {
            // YUV_420_888 -> NV21 (Y rows, then V/U interleaved) -> JPEG
            byte[] nv21 = new byte[width * height * 3 / 2];
            ByteBuffer y = planes[0].getBuffer();
            // Y samples are read through rowStride and pixelStride, which drops any row padding.
            // For example, 640x480 gives 307200 Y bytes followed by 153600 chroma bytes.
            for (int row = 0; row < height; row++) {
                for (int col = 0; col < width; col++) {
                    nv21[row * width + col] = y.get(row * planes[0].getRowStride() + col * planes[0].getPixelStride());
                }
            }
            ByteBuffer u = planes[1].getBuffer();
            ByteBuffer v = planes[2].getBuffer();
            int offset = width * height;
            // Chroma is subsampled 2x2, so there are height/2 rows of width/2 pairs, each written
            // V first and then U as NV21 requires.
            for (int row = 0; row < height / 2; row++) {
                for (int col = 0; col < width / 2; col++) {
                    nv21[offset++] = v.get(row * planes[2].getRowStride() + col * planes[2].getPixelStride());
                    nv21[offset++] = u.get(row * planes[1].getRowStride() + col * planes[1].getPixelStride());
                }
            }
            YuvImage yuvImage = new YuvImage(nv21, ImageFormat.NV21, width, height, null);
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            // Quality 100 keeps loss from the JPEG round trip as low as compressToJpeg allows.
            yuvImage.compressToJpeg(new Rect(0, 0, width, height), 100, stream);
            byte[] jpeg = stream.toByteArray();
            bitmap = BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
        }
        // For example, 90 turns a 640x480 frame into 480x640; 0, 360 and other multiples of 360
        // skip the extra copy.
        if (bitmap != null && rotationDegrees % 360 != 0) {
            Matrix matrix = new Matrix();
            matrix.postRotate(rotationDegrees);
            bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        }
        return bitmap;
    }

    public static File imageDir(Context context) {
        return new File(context.getCacheDir(), "xt_ocr_images");
    }

    /**
     * Saves the bitmap as a JPEG in the app's cache; returns its file Uri, or null on failure.
     */
    public static Uri saveBitmapToTempFile(Context context, Bitmap bitmap) {
        try {
            File dir = imageDir(context);
            dir.mkdirs();
            // createTempFile adds a unique part, so two saves in the same millisecond don't
            // collide.
            File file = File.createTempFile("ocr_" + System.currentTimeMillis() + "_", ".jpg", dir);
            try (FileOutputStream out = new FileOutputStream(file)) {
                // When compression fails, the empty file is deleted so it is neither kept nor
                // returned.
                if (!bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out)) {
                    file.delete();
                    return null;
                }
            }
            return Uri.fromFile(file);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Deletes the temp images beyond the newest KEEP_IMAGES.
     */
    public static void deleteOldImages(Context context) {
        File[] files = imageDir(context).listFiles();
        // listFiles returns null when the folder doesn't exist; with KEEP_IMAGES files or fewer,
        // nothing is deleted.
        if (files == null || files.length <= KEEP_IMAGES) {
            return;
        }
        Arrays.sort(files, new Comparator<File>() {
            @Override
            public int compare(File lhs, File rhs) {
                // Comparing rhs before lhs sorts newest first, so indexes from KEEP_IMAGES onward
                // are the oldest. For example, 13 files lose their 3 oldest.
                return Long.compare(rhs.lastModified(), lhs.lastModified());
            }
        });
        for (int i = KEEP_IMAGES; i < files.length; i++) {
            files[i].delete();
        }
    }
}
