/*
 * Draws OCR text boxes over an image, lets the user tag each box with a type from a JSON types
 * array, and sends the tagged text back as JSON. loadResult fills textBoxes from an OCRResult,
 * builds options from the types plus OK, Cancel and Clear buttons, and pre-tags boxes whose tag
 * contains a value from the callback result. onDraw maps each box once from image pixels to view
 * pixels and draws the menu while optionMode is on. In onTouchEvent, tapping a box opens the menu,
 * dragging over a type picks it, and a button applies it. The right-hand icon then sends the
 * result, so setImg, loadResult and setPickResultCallback must come first.
 */
package com.xt.ocr.sdk.view;

import app.scan.api.ScanMarker;

import app.scan.model.CodeRegion;
import app.scan.model.RegionInfo;

import ocr.scan.handlers.ResultSaveTask;
import ocr.scan.handlers.ScanActivityHolder;

import scan.support.ScanUtils;

import scan.view.CandidateComparator;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.xt.ocr.R;
import com.xt.ocr.vision.OCRResult;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

public class LicensePickView extends View {

    /**
     * Must be a ScanActivityHolder, because both icon taps cast it to that type and post the
     * result on its activity's UI thread.
     */
    public ScanMarker resultCallback;
    public Paint maskPaint;
    public Paint redMaskPaint;
    public Paint borderPaint;
    public Paint strokePaint;
    public Paint labelPaint;
    public Paint optionTextPaint;
    public Paint panelPaint;
    public Paint titlePaint;
    public Paint optionPaint;

    /**
     * Source image at its own pixel size; onDraw reads its width and height to map boxes, so it
     * must be set before any draw that meets an unmapped box.
     */
    public Bitmap image;
    public Bitmap okIcon;
    public Bitmap cancelIcon;

    /**
     * Position of the last ACTION_DOWN, used on ACTION_UP to tell a tap (under 10 px along each
     * axis) from a drag.
     */
    public float downX, downY;

    /**
     * Maps each typeTag in the types array to its typeName; loadResult uses it to give pre-tagged
     * boxes their display value.
     */
    public final HashMap<String, String> typeNames = new HashMap<>();
    /**
     * Kept in OCR result order until the OK icon sorts them; each box's bounds are rewritten in
     * place from image to view coordinates on its first draw.
     */
    public final ArrayList<CodeRegion> textBoxes = new ArrayList<>();
    /**
     * Type entries first, then the OK (level 2), Cancel (level 1) and Clear (level 3) buttons;
     * touch handling treats level 0 as a type entry.
     */
    public final ArrayList<RegionInfo> options = new ArrayList<>();
    /**
     * True while the menu is open; it switches taps from boxes and icons to menu options.
     */
    public boolean optionMode = false;
    /**
     * The type entry last highlighted by a drag; OK copies it onto the boxes marked visible, and
     * every button resets it to null.
     */
    public RegionInfo selectedOption;

    public LicensePickView(Context context) {
        super(context);
        initPaints();
    }

    public LicensePickView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaints();
    }

    public LicensePickView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaints();
    }

    /**
     * Both icons are scaled to 100 x 100, the size the touch handler assumes for their hit areas.
     */
    public final void initPaints() {
        Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ic_ocr_ok);
        okIcon = Bitmap.createScaledBitmap(bitmap, 100, 100, true);

        bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ic_ocr_cancel);
        cancelIcon = Bitmap.createScaledBitmap(bitmap, 100, 100, true);

        borderPaint = new Paint();
        borderPaint.setColor(Color.GRAY);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(5);

        strokePaint = new Paint();
        strokePaint.setColor(Color.GRAY);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeWidth(5);

        optionPaint = new Paint();
        optionPaint.setColor(Color.GREEN);
        optionPaint.setStyle(Paint.Style.FILL);

        panelPaint = new Paint();
        panelPaint.setColor(Color.YELLOW);
        panelPaint.setStyle(Paint.Style.FILL);

        maskPaint = new Paint();
        maskPaint.setColor(Color.GRAY);
        maskPaint.setStyle(Paint.Style.FILL);
        maskPaint.setAlpha(80); // 设置掩膜透明度

        redMaskPaint = new Paint();
        redMaskPaint.setColor(Color.RED);
        redMaskPaint.setStyle(Paint.Style.FILL);
        redMaskPaint.setAlpha(80); // 设置掩膜透明度

        labelPaint = new Paint();
        labelPaint.setColor(Color.RED);
        labelPaint.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.BOLD));
        labelPaint.setTextSize(20);
        labelPaint.setTextAlign(Paint.Align.CENTER);

        titlePaint = new Paint();
        titlePaint.setColor(Color.BLACK);
        titlePaint.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.BOLD));
        titlePaint.setTextSize(30);
        titlePaint.setTextAlign(Paint.Align.CENTER);

        optionTextPaint = new Paint();
        optionTextPaint.setColor(Color.BLACK);
        optionTextPaint.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.BOLD));
        optionTextPaint.setTextSize(40);
        optionTextPaint.setTextAlign(Paint.Align.CENTER);
    }

    @Override
    public final void onDraw(Canvas canvas) {
        // Each box is mapped only once: flagged marks bounds already converted, because the
        // conversion overwrites the Rect itself and a second pass would scale it again.
        for (CodeRegion box : textBoxes) {
            if(!box.flagged){
                float scaleX, scaleY, scale;
                // Fit-centre mapping: scale by height when the view is relatively wider than the
                // image, otherwise by width, then centre on the other axis. For a 1080 x 1920 view
                // and a 1000 x 2000 image, 0.5625 > 0.5, so scale = 1920 / 2000 = 0.96, offsetX =
                // (1080 - 960) / 2 = 60, offsetY = 0, and a left edge of 100 becomes 156.
                if ((float) getWidth() / getHeight() > (float) image.getWidth() / image.getHeight()) {
                    scaleX = (float) getHeight() / image.getHeight();
                    scale = scaleX;
                } else {
                    scaleY = (float) getWidth() / image.getWidth();
                    scale = scaleY;
                }
                int offsetX = (getWidth() - (int) (image.getWidth() * scale)) / 2;
                int offsetY = (getHeight() - (int) (image.getHeight() * scale)) / 2;
                Rect rect = box.bounds;
                rect.left = (int) (rect.left * scale + offsetX);
                rect.top = (int) (rect.top * scale + offsetY);
                rect.right = (int) (rect.right * scale + offsetX);
                rect.bottom = (int) (rect.bottom * scale + offsetY);
                box.flagged = true;
            }
            // Tagged boxes get a grey translucent fill with their value text in the centre;
            // untagged ones get only a grey outline.
            if (box.selected) {
                canvas.drawRect(box.bounds, maskPaint); // 绘制选中文本框的掩膜
                canvas.drawText(box.value, box.bounds.centerX(), box.bounds.centerY(), labelPaint);//显示文本
            } else {
                canvas.drawRect(box.bounds, borderPaint); // 绘制未选中的文本框
            }
        }

        if (optionMode) {
            // The height minus a 100 px margin at top and bottom is split into ten rows: row 0
            // holds the title panel and options start at row 1. With a height of 1920 each row is
            // 172 px, so row 1 spans 272 to 444.
            int optionHeight = (getHeight() - 200) / 10;
            // draw panel
            canvas.drawRect(getWidth() / 2f - 500, 100, getWidth() / 2f + 500, 100 + optionHeight, panelPaint);
            // The title shows the tag of each box picked for tagging, and those boxes get a red
            // translucent fill; with several picked boxes the titles are drawn on top of one
            // another.
            for (CodeRegion box : textBoxes) {
                if (box.visible) {
                    canvas.drawText(box.tag, getWidth() / 2f, optionHeight / 2f + 100, titlePaint);
                    canvas.drawRect(box.bounds, redMaskPaint); // 绘制选中文本框的掩膜
                }
            }
            // Up to nine options fit in one centred column 400 px wide. With more, the first nine
            // fill a left column and the rest restart at row 1 in a right column, so the tenth
            // sits beside the first. The checked flag keeps an option's position from being
            // recomputed after its first layout.
            if (options.size() <= 9) {
                int index = 1;
                for (RegionInfo option : options) {
                    if (!option.checked) {
                        option.bounds.left = getWidth() / 2 - 200;
                        option.bounds.top = index * optionHeight + 100;
                        option.bounds.right = getWidth() / 2 + 200;
                        option.bounds.bottom = (index + 1) * optionHeight + 100;
                        option.checked = true;
                    }
                    index++;
                }
            } else {
                int index = 1;
                for (RegionInfo option : options) {
                    if (!option.checked) {
                        if (index <= 9) {
                            option.bounds.left = getWidth() / 2 - 400;
                            option.bounds.top = index * optionHeight + 100;
                            option.bounds.right = getWidth() / 2;
                            option.bounds.bottom = (index + 1) * optionHeight + 100;
                        } else {
                            option.bounds.left = getWidth() / 2;
                            option.bounds.top = (index - 9) * optionHeight + 100;
                            option.bounds.right = getWidth() / 2 + 400;
                            option.bounds.bottom = (index - 8) * optionHeight + 100;
                        }
                        option.checked = true;
                    }
                    index++;
                }
            }
            // The fill is yellow for a highlighted entry and blue otherwise; buttons are then
            // painted over in red (Cancel), green (OK) or white (Clear).
            for (RegionInfo option : options) {
                if (option.enabled) {
                    optionPaint.setColor(Color.YELLOW);
                } else {
                    optionPaint.setColor(Color.BLUE);
                }
                canvas.drawRect(option.bounds, optionPaint);
                if (option.level == 1) {
                    optionPaint.setColor(Color.RED);
                    canvas.drawRect(option.bounds, optionPaint);
                } else if (option.level == 2) {
                    optionPaint.setColor(Color.GREEN);
                    canvas.drawRect(option.bounds, optionPaint);
                } else if (option.level == 3) {
                    optionPaint.setColor(Color.WHITE);
                    canvas.drawRect(option.bounds, optionPaint);
                }
                canvas.drawRect(option.bounds, strokePaint);
                // Text is drawn from its baseline, so a sixth of the row height is added to bring
                // the label down towards the middle of its cell.
                canvas.drawText(option.text, option.bounds.centerX(), option.bounds.centerY() + optionHeight / 6f, optionTextPaint);
            }
        }

        // The cancel icon sits at the left edge and the OK icon at the right edge, each with its
        // top at half the view height; the tap tests in onTouchEvent use the same 100 px squares.
        canvas.drawBitmap(cancelIcon, 0, getHeight() / 2, null);
        canvas.drawBitmap(okIcon, getWidth() - 100, getHeight() / 2, null);
    }


    @Override
    public final boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            // Returning true on down lets the view receive the move and up events that follow.
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downY = event.getY();
                return true;
            case MotionEvent.ACTION_MOVE:
                int x = (int) event.getX();
                int y = (int) event.getY();
                // Type entries are picked only while dragging, since taps skip level 0. The first
                // pass checks whether the pointer is over any type entry at all, so moving into
                // empty space keeps the current pick instead of clearing it.
                if (optionMode) {
                    boolean overTypeOption = false;
                    for (RegionInfo option : options) {
                        if (option.level == 0) {
                            Rect bounds = option.bounds;
                            if (bounds != null && x > bounds.left && x < bounds.right && y > bounds.top && y < bounds.bottom) {
                                overTypeOption = true;
                            }
                        }
                    }
                    if (overTypeOption) {
                        // The entry under the pointer becomes enabled and selectedOption, and any
                        // other enabled entry is switched off. A redraw is requested only when a
                        // flag actually changes.
                        for (RegionInfo option : options) {
                            if (option.level == 0) {
                                Rect bounds = option.bounds;
                                if (bounds != null && x > bounds.left && x < bounds.right && y > bounds.top && y < bounds.bottom) {
                                    if (!option.enabled) {
                                        option.enabled = true;
                                        selectedOption = option;
                                    } else {
                                        continue;
                                    }
                                } else if (option.enabled) {
                                    option.enabled = false;
                                } else {
                                    continue;
                                }
                                invalidate();
                            }
                        }
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
                // 判断用户是否滑动
                if (Math.abs(event.getX() - downX) < 10 && Math.abs(event.getY() - downY) < 10) {
                    x = (int) event.getX();
                    y = (int) event.getY();
                    if (!optionMode) {
                        // 判断是否点击了图标
                        if (x > 0 && x < 100 && y > getHeight() / 2 && y < getHeight() / 2 + 100) {
                            Log.d("TAG-XtScannerLog-" + getClass().getName(), "clickCallbackCancel");
                            JSONObject result = new JSONObject();
                            result.put("msg", "canceled");
                            ScanActivityHolder holder = (ScanActivityHolder) resultCallback;
                            holder.activity.runOnUiThread(new ResultSaveTask(holder, false, image, result));
                        } else if (x > getWidth() - 100 && x < getWidth() && y > getHeight() / 2 && y < getHeight() / 2 + 100) {
                            Log.d("TAG-XtScannerLog-" + getClass().getName(), "clickCallbackOk");
                            // sort
                            Collections.sort(textBoxes, new CandidateComparator());
                            // return json
                            JSONObject result = new JSONObject();
                            // Builds one entry per type key in the order left by the sort. Boxes
                            // with a negative index, as Clear sets, are skipped; pre-tagged boxes
                            // (index 0) add their matched prefix, and hand-tagged boxes add their
                            // whole tag. Text for the same key is appended, so two boxes under one
                            // key with tags AB and 12 give AB12.
                            for (CodeRegion box : textBoxes) {
                                String key = result.getString(box.text);
                                if (box.index < 0) {
                                    continue;
                                }
                                if (box.index == 0) {
                                    if (TextUtils.isEmpty(key)) {
                                        key = box.text;
                                        result.put(key, box.prefix);
                                    } else {
                                        result.put(box.text, key + box.prefix);
                                    }
                                } else {
                                    if (TextUtils.isEmpty(key)) {
                                        key = box.text;
                                        result.put(key, box.tag);
                                    } else {
                                        result.put(box.text, key + box.tag);
                                    }
                                }
                            }
                            ScanActivityHolder holder = (ScanActivityHolder) resultCallback;
                            holder.activity.runOnUiThread(new ResultSaveTask(holder, true, image, result));
                        } else {
                            // 判断是否点击了文本框
                            for (CodeRegion box : textBoxes) {
                                Rect bounds = box.bounds;
                                // Every box containing the tap is marked visible and opens the
                                // menu, so overlapping boxes are picked together. Edges do not
                                // count as inside, and a tap that misses every box only clears
                                // earlier picks.
                                if (bounds != null && x > bounds.left && x < bounds.right && y > bounds.top && y < bounds.bottom) {
                                    box.visible = true;
                                    optionMode = true;
                                } else if (box.visible) {
                                    box.visible = false;
                                }
                            }
                            invalidate();
                        }
                    } else {
                        // 判断是否点击了选项
                        for (RegionInfo option : options) {
                            // Type entries are picked by dragging, not tapping. A tap outside
                            // every button leaves the menu open.
                            if (option.level == 0) {
                                continue;
                            }
                            Rect bounds = option.bounds;
                            if (bounds != null && x > bounds.left && x < bounds.right && y > bounds.top && y < bounds.bottom) {
                                // Cancel closes the menu and leaves all tags as they were.
                                if (option.level == 1) {
                                    optionMode = false;
                                    for (RegionInfo clear : options) {
                                        clear.enabled = false;
                                    }
                                    for (CodeRegion back : textBoxes) {
                                        back.visible = false;
                                    }
                                    selectedOption = null;
                                    invalidate();
                                } else if (option.level == 2) {
                                    // OK tags each picked box with the chosen type: its key goes
                                    // in text, a fresh id from the shared counter in index, and a
                                    // label in value. If the type text is Name and nextId is 1,
                                    // the value becomes Name-1 and nextId becomes 2. With no type
                                    // chosen, OK only closes the menu.
                                    if (selectedOption != null) {
                                        for (CodeRegion box : textBoxes) {
                                            if (box.visible) {
                                                box.text = selectedOption.name;
                                                box.index = CodeRegion.nextId++;
                                                box.value = selectedOption.text + "-" + box.index;
                                                box.selected = true;
                                                box.visible = false;
                                            }
                                        }
                                    }
                                    optionMode = false;
                                    for (RegionInfo clear : options) {
                                        clear.enabled = false;
                                    }
                                    for (CodeRegion back : textBoxes) {
                                        back.visible = false;
                                    }
                                    selectedOption = null;
                                    invalidate();
                                } else if (option.level == 3) {
                                    // Clear untags the picked boxes; an index of -1 keeps them out
                                    // of the JSON that the OK icon builds.
                                    for (CodeRegion box : textBoxes) {
                                        if (box.visible) {
                                            box.text = null;
                                            box.index = -1;
                                            box.value = "";
                                            box.selected = false;
                                            box.visible = false;
                                        }
                                    }
                                    optionMode = false;
                                    for (RegionInfo clear : options) {
                                        clear.enabled = false;
                                    }
                                    for (CodeRegion back : textBoxes) {
                                        back.visible = false;
                                    }
                                    selectedOption = null;
                                    invalidate();
                                }
                            }
                        }
                    }
                }
                break;
        }
        // Move and up events fall through to the base View handling.
        return super.onTouchEvent(event);
    }

    // 设置图像
    public void setImg(Bitmap img) {
        image = img;
    }

    // 设置文本框
    public final void loadResult(JSONObject callbackResult, OCRResult result, JSONArray types) {
        textBoxes.clear();
        if (result != null && result.mBoxes != null) {
            int count = 0;
            // Each box takes elements 0 and 1 of its int array as left and top and elements 4 and
            // 5 as right and bottom. Its text comes from mText at the same position, so mText
            // needs at least as many entries as mBoxes.
            for (int[] point : result.mBoxes) {
                String text = ScanUtils.stripCarriageReturns(result.mText[count]);
                CodeRegion box = new CodeRegion(new Rect(point[0], point[1], point[4], point[5]), text);
                textBoxes.add(box);
                count++;
            }
        }
        typeNames.clear();
        options.clear();
        // The counter is static on CodeRegion, so resetting it here restarts hand-tagged label
        // numbering at 1.
        CodeRegion.nextId = 1;
        for (int i = 0; i < types.size(); i++) {
            JSONObject type = types.getJSONObject(i);
            typeNames.put(type.getString("typeTag"), type.getString("typeName"));
            RegionInfo option = new RegionInfo();
            option.name = type.getString("typeTag");
            option.text = type.getString("typeName");
            options.add(option);
        }
        // The three buttons are added after the types, so in the menu they follow the last type
        // entry.
        RegionInfo ok = new RegionInfo();
        ok.name = "OK";
        ok.text = getResources().getString(R.string.xt_ok);
        ok.level = 2;
        options.add(ok);
        RegionInfo cancel = new RegionInfo();
        cancel.name = "cancel";
        cancel.text = getResources().getString(R.string.xt_cancel);
        cancel.level = 1;
        options.add(cancel);
        RegionInfo clear = new RegionInfo();
        clear.name = "Clear";
        clear.text = getResources().getString(R.string.xt_clear);
        clear.level = 3;
        options.add(clear);
        // Pre-tagging: every box whose tag contains a callback value is tagged with that key,
        // index 0 and the value as prefix. A box already tagged changes only for a longer value,
        // so the longest match wins in any key order. For a tag containing 12345 and values 123
        // and 12345, either order ends with 12345; on equal lengths the first match stays.
        for (String key : callbackResult.keySet()) {
            String value = callbackResult.getString(key);
            for (CodeRegion box : textBoxes) {
                if (!TextUtils.isEmpty(box.tag) && box.tag.contains(value)) {
                    if (!box.selected || value.length() > box.prefix.length()) {
                        box.text = key;
                        box.index = 0;
                        box.value = typeNames.get(key);
                        box.prefix = value;
                        box.selected = true;
                    }
                }
            }
        }
        invalidate();
    }

    public void setPickResultCallback(ScanMarker resultCallback) {
        this.resultCallback = resultCallback;
    }

    public void setImageView(ImageView imageView) {
    }
}
