// Stand-in for the com.tencent.could.component.common.ai library: JPEG of an NV21 frame with
// YuvImage.compressToJpeg; where the platform has no native JPEG encoder for it (the JVM under
// Robolectric) the frame is converted to ARGB and compressed through Bitmap.
package com.tencent.could.component.common.ai.utils;

import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.YuvImage;

import java.io.ByteArrayOutputStream;

public final class ImageCompressUtils {
    private ImageCompressUtils() {
    }

    /** level 1 keeps quality 90, level 2 compresses harder (quality 70); null when it fails. */
    public static byte[] doCompressYuvImage(YuvImage yuvImage, int level) {
        int quality = level == 2 ? 70 : 90;
        int width = yuvImage.getWidth();
        int height = yuvImage.getHeight();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        if (yuvImage.compressToJpeg(new Rect(0, 0, width, height), quality, out) && out.size() > 0) {
            return out.toByteArray();
        }
        byte[] nv21 = yuvImage.getYuvData();
        int frameSize = width * height;
        int[] argb = new int[frameSize];
        for (int y = 0; y < height; y++) {
            int uvRow = frameSize + (y >> 1) * width;
            for (int x = 0; x < width; x++) {
                int luma = Math.max(0, (nv21[y * width + x] & 0xFF) - 16);
                int v = (nv21[uvRow + (x & ~1)] & 0xFF) - 128;
                int u = (nv21[uvRow + (x & ~1) + 1] & 0xFF) - 128;
                int r = clamp(1.164F * luma + 1.596F * v);
                int g = clamp(1.164F * luma - 0.813F * v - 0.391F * u);
                int b = clamp(1.164F * luma + 2.018F * u);
                argb[y * width + x] = 0xFF000000 | (r << 16) | (g << 8) | b;
            }
        }
        out.reset();
        Bitmap bitmap = Bitmap.createBitmap(argb, width, height, Bitmap.Config.ARGB_8888);
        return bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out) ? out.toByteArray() : null;
    }

    private static int clamp(float value) {
        return value < 0 ? 0 : value > 255 ? 255 : (int) value;
    }
}
