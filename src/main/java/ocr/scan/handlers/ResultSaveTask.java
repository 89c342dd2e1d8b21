/*
 * Runnable that ends a scan session in one of two ways, chosen by saveImage. Without saving, it
 * sets result code 2 with an empty intent and posts a ScanCloseTask to the UI thread, which
 * releases the camera and finishes the activity. With saving, it writes the bitmap to a temp file
 * and starts a background thread that prunes old images. It then adds the file URI to the result
 * JSON as imagePath and finishes the activity with that JSON string.
 */
package ocr.scan.handlers;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;

import com.alibaba.fastjson.JSONObject;
import com.xt.ocr.sdk.ui.ScanActivity;

import scan.support.ImageUtils;

public final class ResultSaveTask implements Runnable {

    public final ScanActivityHolder activityHolder;
    public final boolean saveImage;
    public final Bitmap bitmap;
    public final JSONObject result;

    public ResultSaveTask(ScanActivityHolder activityHolder, boolean saveImage, Bitmap bitmap, JSONObject result) {
        this.activityHolder = activityHolder;
        this.saveImage = saveImage;
        this.bitmap = bitmap;
        this.result = result;
    }

    @Override
    public void run() {
        if (!saveImage) {
            ScanActivity activity = activityHolder.activity;
            activity.setResult(2, new Intent());
            activity.runOnUiThread(new ScanCloseTask(activity));
        } else {
            Uri imageUri = ImageUtils.saveBitmapToTempFile(activityHolder.activity.getApplicationContext(), bitmap);
            new Thread(new Runnable() {
                @Override
                public void run() {
                    ImageUtils.deleteOldImages(activityHolder.activity);
                }
            }).start();
            // When the save returns no URI, the result is still delivered, just without imagePath;
            // put() changes the JSONObject the caller passed in.
            if (imageUri != null) {
                result.put("imagePath", imageUri.toString());
            }
            ScanActivity.finishWithResult(activityHolder.activity, result.toJSONString());
        }
    }
}
