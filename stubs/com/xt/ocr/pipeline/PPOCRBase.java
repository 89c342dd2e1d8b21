package com.xt.ocr.pipeline;

import android.graphics.Bitmap;
import android.util.Log;

import com.xt.ocr.vision.OCRResult;

import scan.config.DetPredictor;
import scan.config.RecPredictor;
import scan.config.ScanParams;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Replacement for the OCR inference runtime's PP-OCR pipeline (native detector, angle classifier
 * and recognizer): recognition is handed to Tesseract's command line (Debian's tesseract-ocr and
 * tesseract-ocr-chi-sim) with TSV output and sparse-text page segmentation (--psm 11), so that, as
 * from the detector, each separate text region (a label and its value apart on a row, a column)
 * becomes one box of 8 ints (the corners top-left, top-right, bottom-right, bottom-left) and one
 * text; words are joined by a space only when neither side is a CJK character. Boxes are in
 * reading order: top to bottom, and left to right among boxes whose tops are within ROW_TOLERANCE
 * pixels.
 */
public class PPOCRBase {
    private static final String TAG = "PPOCRBase";
    private static final int ROW_TOLERANCE = 10;

    public volatile boolean initialized = false;
    public DetPredictor detPredictor;
    public ScanParams clsPredictor;
    public RecPredictor recPredictor;

    public boolean init(DetPredictor det, ScanParams cls, RecPredictor rec) {
        this.detPredictor = det;
        this.clsPredictor = cls;
        this.recPredictor = rec;
        initialized = true;
        return true;
    }

    public OCRResult recognize(Bitmap bitmap) {
        List<int[]> boxes = new ArrayList<>();
        List<String> texts = new ArrayList<>();
        if (bitmap != null) {
            File image = null;
            try {
                image = File.createTempFile("ocr", ".png");
                try (OutputStream out = new FileOutputStream(image)) {
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                }
                Process process = new ProcessBuilder("tesseract", image.getPath(), "stdout", "-l", "chi_sim", "--psm", "11", "tsv")
                        .redirectError(ProcessBuilder.Redirect.DISCARD).start();
                // Words (level 5) grouped by block, paragraph and line: one text region each.
                Map<String, int[]> lineBoxes = new LinkedHashMap<>();
                Map<String, StringBuilder> lineTexts = new LinkedHashMap<>();
                try (BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream(), StandardCharsets.UTF_8))) {
                    String row;
                    while ((row = reader.readLine()) != null) {
                        String[] cols = row.split("\t");
                        if (cols.length < 12 || !"5".equals(cols[0]) || cols[11].trim().isEmpty()) {
                            continue;
                        }
                        String key = cols[2] + "/" + cols[3] + "/" + cols[4];
                        int left = Integer.parseInt(cols[6]);
                        int top = Integer.parseInt(cols[7]);
                        int right = left + Integer.parseInt(cols[8]);
                        int bottom = top + Integer.parseInt(cols[9]);
                        String word = cols[11].trim();
                        int[] box = lineBoxes.get(key);
                        StringBuilder text = lineTexts.get(key);
                        if (box == null) {
                            lineBoxes.put(key, new int[]{left, top, right, bottom});
                            lineTexts.put(key, new StringBuilder(word));
                            continue;
                        }
                        box[0] = Math.min(box[0], left);
                        box[1] = Math.min(box[1], top);
                        box[2] = Math.max(box[2], right);
                        box[3] = Math.max(box[3], bottom);
                        if (!isCjk(text.codePointBefore(text.length())) && !isCjk(word.codePointAt(0))) {
                            text.append(' ');
                        }
                        text.append(word);
                    }
                }
                process.waitFor();
                List<String> keys = new ArrayList<>(lineBoxes.keySet());
                keys.sort(Comparator.comparingInt(key -> lineBoxes.get(key)[1]));
                // Rows: boxes whose tops are within ROW_TOLERANCE of the row's first box, left to right.
                for (int start = 0; start < keys.size(); ) {
                    int rowTop = lineBoxes.get(keys.get(start))[1];
                    int end = start + 1;
                    while (end < keys.size() && lineBoxes.get(keys.get(end))[1] - rowTop <= ROW_TOLERANCE) {
                        end++;
                    }
                    keys.subList(start, end).sort(Comparator.comparingInt(key -> lineBoxes.get(key)[0]));
                    start = end;
                }
                for (String key : keys) {
                    int[] b = lineBoxes.get(key);
                    boxes.add(new int[]{b[0], b[1], b[2], b[1], b[2], b[3], b[0], b[3]});
                    texts.add(lineTexts.get(key).toString());
                }
            } catch (Exception e) {
                Log.e(TAG, "tesseract failed: " + e);
            } finally {
                if (image != null) {
                    image.delete();
                }
            }
        }
        OCRResult result = new OCRResult();
        result.mBoxes = boxes.toArray(new int[0][]);
        result.mText = texts.toArray(new String[0]);
        return result;
    }

    private static boolean isCjk(int codePoint) {
        Character.UnicodeScript script = Character.UnicodeScript.of(codePoint);
        return script == Character.UnicodeScript.HAN || Character.UnicodeBlock.of(codePoint) == Character.UnicodeBlock.CJK_SYMBOLS_AND_PUNCTUATION
                || Character.UnicodeBlock.of(codePoint) == Character.UnicodeBlock.HALFWIDTH_AND_FULLWIDTH_FORMS;
    }
}
