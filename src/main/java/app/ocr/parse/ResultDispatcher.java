/*
 * Converts an OCR result into a JSON list of text boxes, saves the result bitmap to a temporary
 * file and finishes the scan activity with both. dispatchResult casts callback to
 * ScanResultHandler and uses its activity both as the file context and as the activity to finish.
 * It starts a ResultCleanupTask on a new thread and does not wait for it.
 */
package app.ocr.parse;

import android.graphics.Bitmap;
import android.net.Uri;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.xt.ocr.sdk.ui.ScanActivity;
import com.xt.ocr.vision.OCRResult;

import app.scan.api.ResultCallback;
import ocr.scan.handlers.ResultCleanupTask;
import ocr.scan.handlers.ScanResultHandler;
import scan.support.ImageUtils;

import java.util.HashSet;

public final class ResultDispatcher {
    public static ResultDispatcher instance;
    public ResultCallback callback;

    static {
        new HashSet<>();
    }

    public final boolean dispatchResult(Bitmap resultBitmap, OCRResult ocrResult) {
        JSONArray textBoxes = new JSONArray();
        if (ocrResult.mBoxes != null) {
            // Each box must hold at least six ints, and mText needs an entry for every box. The
            // pairs at indexes 0–1 and 4–5 become firstPoint and secondPoint, and the other values
            // are dropped. A null mBoxes gives an empty textItems array.
            for (int i = 0; i < ocrResult.mBoxes.length; i++) {
                int[] coords = ocrResult.mBoxes[i];
                JSONObject textBoxJson = new JSONObject();

                JSONObject p1 = new JSONObject();
                p1.put("x", coords[0]);
                p1.put("y", coords[1]);
                textBoxJson.put("firstPoint", p1);

                JSONObject p2 = new JSONObject();
                p2.put("x", coords[4]);
                p2.put("y", coords[5]);
                textBoxJson.put("secondPoint", p2);

                textBoxJson.put("text", ocrResult.mText[i]);

                textBoxes.add(textBoxJson);
            }
        }

        ScanResultHandler handler = (ScanResultHandler) this.callback;
        Uri imageUri = ImageUtils.saveBitmapToTempFile(handler.activity.getApplicationContext(), resultBitmap);
        Thread cleanupThread = new Thread(new ResultCleanupTask(handler));
        cleanupThread.start();

        JSONObject resultJson = new JSONObject();
        // imagePath is omitted when saving returned null, while textItems is always present.
        if (imageUri != null) {
            resultJson.put("imagePath", imageUri.toString());
        }
        resultJson.put("textItems", textBoxes);

        ScanActivity.finishWithResult(handler.activity, resultJson.toJSONString());
        // Always true.
        return true;
    }
}
