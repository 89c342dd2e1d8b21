// Stand-in for the com.tencent.could.component.common.ai library (not served by any registry):
// picks an image from the album (ACTION_PICK, optional system crop) and answers with its Uri or
// a JPEG of it in Base64 (NO_WRAP), scaled down towards the minimum size and the size limit.
package com.tencent.could.component.common.ai.clipphoto;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

public class ClipPhotoHolder {
    public static final int REQUEST_PICK = 10001;
    public static final int REQUEST_CROP = 10002;

    private ClipPhotoEventListener listener;
    private int compressLevel = 1;
    private Point compressImageSize = new Point(516, 380);
    private boolean returnOnlyUri = false;
    private boolean openClip = false;
    private int upperLimitKb = 0;

    public void setClipPhotoEventListener(ClipPhotoEventListener listener) {
        this.listener = listener;
    }

    public void setCompressLevel(int level) {
        compressLevel = level;
    }

    public void setCompressImageSize(Point size) {
        compressImageSize = size;
    }

    public void setReturnOnlyUri(boolean onlyUri) {
        returnOnlyUri = onlyUri;
    }

    public void startSelectAlbum(Activity activity, boolean openClip) {
        startSelectAlbum(activity, openClip, 0);
    }

    public void startSelectAlbum(Activity activity, boolean openClip, int upperLimitKb) {
        this.openClip = openClip;
        this.upperLimitKb = upperLimitKb;
        Intent pick = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        pick.setType("image/*");
        activity.startActivityForResult(pick, REQUEST_PICK);
    }

    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        if (listener == null || resultCode != Activity.RESULT_OK) {
            return;
        }
        if (requestCode != REQUEST_PICK && requestCode != REQUEST_CROP) {
            return;
        }
        Uri uri = data == null ? null : data.getData();
        if (uri == null) {
            listener.onError("no image picked");
            return;
        }
        if (requestCode == REQUEST_PICK && openClip) {
            Intent crop = new Intent("com.android.camera.action.CROP");
            crop.setDataAndType(uri, "image/*");
            crop.putExtra("crop", "true");
            crop.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            activity.startActivityForResult(crop, REQUEST_CROP);
            return;
        }
        if (returnOnlyUri) {
            listener.onGetImageUri(uri);
            return;
        }
        final ClipPhotoEventListener answer = listener;
        new Thread(() -> {
            try (InputStream in = activity.getContentResolver().openInputStream(uri)) {
                Bitmap bitmap = BitmapFactory.decodeStream(in);
                if (bitmap == null) {
                    answer.onError("image can not be decoded");
                    return;
                }
                answer.onGetBase64Image(Base64.encodeToString(compress(bitmap), Base64.NO_WRAP));
            } catch (Exception e) {
                answer.onError("read image failed: " + e.getMessage());
            }
        }, "ClipPhotoHolder").start();
    }

    private byte[] compress(Bitmap bitmap) {
        // Scale down (never up) so the shorter side is not below the minimum size's shorter side.
        int minSide = Math.min(compressImageSize.x, compressImageSize.y);
        float scale = Math.min(1f, minSide / (float) Math.min(bitmap.getWidth(), bitmap.getHeight()));
        if (scale < 1f) {
            bitmap = Bitmap.createScaledBitmap(bitmap, Math.round(bitmap.getWidth() * scale),
                    Math.round(bitmap.getHeight() * scale), true);
        }
        int quality = compressLevel == 2 ? 70 : 90;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
        while (upperLimitKb > 0 && out.size() > upperLimitKb * 1024 && quality > 10) {
            quality -= 10;
            out.reset();
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
        }
        return out.toByteArray();
    }

    public void release() {
        listener = null;
    }
}
