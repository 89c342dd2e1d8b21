/*
 * A custom Android View that overlays the camera preview for licence-plate capture and switches
 * between two modes held in the static manualInput flag. In scan mode onDraw darkens everything
 * outside a horizontal band, draws a laser oval and starts a repeating ValueAnimator, and asks the
 * ScanActionHandler to focus on the band's centre. In manual mode it draws eight character slots
 * and an on-screen keyboard, and onTouchEvent pushes and pops characters on the plateChars stack.
 * Touches on OK or search join the stack into a JSON licensePlate result and hand it to
 * ScanActivity.finishWithResult. Layout rectangles are computed during onDraw and read by
 * onTouchEvent, so touches only hit buttons after at least one draw.
 */
package com.xt.ocr.sdk.view;

import config.OcrConfig;

import camera.FrameListener;

import app.scan.api.ScanCallback;

import scanview.LineObj;
import scanview.KeyButton;
import scan.view.ScanFrameHost;
import scan.view.LpLineAnimListener;

import ocr.scan.handlers.ScanActionHandler;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.alibaba.fastjson.JSONObject;
import com.xt.ocr.R;
import com.xt.ocr.sdk.ui.ScanActivity;
import com.xt.ocr.sdk.api.Logger;

import java.util.ArrayList;
import java.util.Stack;

/**
 * Doubles as the ScanFrameHost, so getFrameRect tells the host which part of the preview is the
 * scan band, and it returns null while manual input is active.
 */
public class MaskViewForCustomerLP extends View implements ScanFrameHost {
    /**
     * Every constructor runs initPaints. At that point displaySize is still 0, so all text sizes
     * take the small branch until setDisplaySize is called.
     */
    public MaskViewForCustomerLP(Context context) {
        super(context);
        initPaints();
    }

    public MaskViewForCustomerLP(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaints();
    }

    public MaskViewForCustomerLP(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaints();
    }

    public Paint maskPaint = null;
    public Paint keyboardBgPaint = null;
    public Paint keyBorderPaint = null;

    public Paint titlePaint;
    public Paint numberPaint;
    public Paint messagePaint;
    public Paint buttonTextPaint;
    public Paint keyboardTitlePaint;
    public Paint keyTextPaint;
    public Paint keyStrokePaint;
    /**
     * cancelRect, okRect, manualInputRect and albumRect are rebuilt on every onDraw from the
     * current view size, and onTouchEvent uses them for hit-testing.
     */
    public Rect cancelRect;
    public Rect okRect;

    public Rect manualInputRect;

    public Bitmap albumBitmap;
    public Rect albumRect;

    /**
     * Screen size passed in through setDisplaySize. Only its comparison with 1000 matters; it
     * picks between the smaller and larger text sizes in initPaints.
     */
    public int displaySize;
    public Paint scanLinePaint;
    public Paint buttonPaint;
    /**
     * Manual-input keys used once at least one character has been entered: four rows of nine plus
     * a last row of eight, 44 in total. onDraw rebuilds the list whenever the count differs from
     * that.
     */
    public ArrayList<KeyButton> keyboardKeys;
    /**
     * Keys shown while plateChars is empty: four rows of eight plus a single search key, 33 in
     * total, matching the size check in onDraw.
     */
    public ArrayList<KeyButton> provinceKeys;
    /**
     * Eight underline slots, one per plate character. Built lazily by onDraw once the view has a
     * size.
     */
    public ArrayList<LineObj> lineObjs;
    /**
     * Stored as a ScanCallback, but onDraw and onTouchEvent cast it to ScanActionHandler. Any
     * other implementation would fail with a ClassCastException on the first draw or tap that uses
     * it.
     */
    public ScanCallback maskActionCallback;
    public OcrConfig config;
    public Rect scanRect;
    /**
     * Static, so the 100 ms tap debounce in onTouchEvent is shared by every instance of this view.
     */
    public static volatile long lastClickTime;
    /**
     * Static mode flag shared by all instances. initPaints resets it to false, so every
     * constructor or setDisplaySize call returns every instance to scan mode.
     */
    public static volatile boolean manualInput;
    /**
     * Characters entered so far in order, with at most eight entries. Stack.get(i) reads them from
     * the first typed to the last, and that order is used when the result string is built.
     */
    public Stack<String> plateChars;

    /**
     * Inset in pixels. It sets the laser's first Y below the band top and trims both sides of the
     * laser oval.
     */
    public final int laserOffset = 50;
    public final boolean laserEnabled = true;
    public Paint laserPaint;
    public Paint laserGlowPaint;
    /**
     * Laser thickness in pixels, recomputed on each scan-mode draw as 4 dp rounded.
     */
    public int gradientHeight;
    /**
     * Current laser Y. Zero or less means not yet placed, and onDraw then moves it to
     * frameRect.top + laserOffset.
     */
    public int laserY = 0;
    public int laserColor;
    /**
     * Starts as the 100×100 rectangle from initPaints and is replaced by scanRect on each
     * scan-mode draw. getFrameRect returns it.
     */
    public Rect frameRect;
    /**
     * Created once on the first scan-mode draw. stopScanAnimation cancels it and sets it back to
     * null so a later draw can start a new one.
     */
    public ValueAnimator scanAnimator;

    @Override
    public final void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int viewWidth = getWidth();
        int viewHeight = getHeight();
        Log.d(TAG + this.getClass().getName(), "MaskViewForCustomer maskViewWidth:" + viewWidth + " maskViewHeight:" + viewHeight);

        //绘制背景
        int top = viewHeight * 7 / 40;
        // The band between 7/40 and 17/40 of the height stays uncovered and becomes scanRect. For
        // example, with a height of 2000 the two dark rectangles cover 0–350 and 850–2000.
        int bottom = viewHeight * 17 / 40;
        RectF bg1 = new RectF(0, 0, viewWidth, top);
        canvas.drawRect(bg1, maskPaint);
        RectF bg2 = new RectF(0, bottom, viewWidth, viewHeight);
        canvas.drawRect(bg2, maskPaint);

        String title = getResources().getString(R.string.customer_1_license_title);
        canvas.drawText(title, viewWidth / 2, viewHeight / 20, titlePaint);

        String number = getResources().getString(R.string.customer_1_license_number);
        canvas.drawText(number, viewWidth / 20, viewHeight * 2 / 30, numberPaint);

        // Slots are only drawn once exactly eight exist. Otherwise the else branch builds them and
        // requests another frame, so nothing is drawn in the pass that creates them.
        if (lineObjs != null && lineObjs.size() == 8) {
            Logger.debug(this.getClass(), TAG, "MaskViewForCustomer start lineObjs :" + lineObjs.size());
            int index = 0;
            for (LineObj lineObj : lineObjs) {
                // In manual mode, the filled slots and the next empty one are drawn cyan and the
                // rest white. For example, with three characters typed, slots 0 to 3 are cyan and
                // characters are drawn over slots 0 to 2. In scan mode every slot is white.
                if (index <= plateChars.size() && manualInput) {
                    canvas.drawLine(lineObj.start.x, lineObj.start.y, lineObj.end.x, lineObj.end.y, scanLinePaint);
                    //下面显示对应的车牌字符
                    if (manualInput && plateChars.size() > index) {
                        // The character is centred on the slot's midpoint and raised 30 px so it
                        // sits above the underline.
                        canvas.drawText(plateChars.get(index), (lineObj.start.x + lineObj.end.x)/2, (lineObj.start.y + lineObj.end.y)/2 - 30, messagePaint);
                    }
                } else {
                    canvas.drawLine(lineObj.start.x, lineObj.start.y, lineObj.end.x, lineObj.end.y, keyStrokePaint);
                }
                index++;
            }
        } else {
            lineObjs = new ArrayList<>();
            for (int i = 0; i < 8; i++) {
                LineObj lineObj = new LineObj();
                // Slots are 3/26 of the width apart, starting at 1/26, with a 1/100-width gap
                // trimmed from each end. For a width of 1040, slot 0 spans x 50–150 and slot 7
                // spans 890–990, all at height/9.
                lineObj.start = new Point(viewWidth / 26 + i * (viewWidth * 3 / 26) + viewWidth / 100, viewHeight / 9);
                lineObj.end = new Point(viewWidth / 26 + (i + 1) * (viewWidth * 3 / 26) - viewWidth / 100, viewHeight / 9);
                lineObjs.add(lineObj);
            }
            Log.d(TAG + this.getClass().getName(), "MaskViewForCustomer lineObjs :" + lineObjs.size());
            invalidate();
        }
        // Focus is requested at the band centre on every draw, in both modes, whenever a callback
        // is set.
        scanRect = new Rect(0, top, viewWidth, bottom);
        //启动对焦
        if (maskActionCallback != null) {
            ((ScanActionHandler) maskActionCallback).startFocus(scanRect.centerX(), scanRect.centerY(), false, true
            );
        }
        // The laser is drawn only in scan mode. config must be set through setScanConfig before
        // the first draw, because detModelPath (the laser colour) is read here.
        if (!manualInput) {
            // Color.parseColor throws IllegalArgumentException for a string it cannot parse. Only
            // a non-empty value replaces the resource colour set in initPaints.
            if (!TextUtils.isEmpty(config.detModelPath)) {
                int parseColor = Color.parseColor(config.detModelPath);
                laserColor = parseColor;
                laserPaint.setColor(parseColor);
                laserGlowPaint.setColor(laserColor);
            }
            // Converts 4 dp to pixels, rounded to the nearest pixel. For example, with density
            // 2.75 that is 11 + 0.5 = 11.5, which truncates to 11.
            gradientHeight = (int) (getContext().getResources().getDisplayMetrics().density * 4.0F + 0.5F);
            frameRect = scanRect;
            // Only the first placement uses laserOffset. Once laserY is positive it is left as it
            // is.
            if (laserY <= 0) {
                laserY = frameRect.top + laserOffset;
            }
            // The gradient's start colour keeps laserColor's RGB digits but uses 01 as the alpha
            // byte, so the laser fades from almost transparent to the full colour across
            // gradientHeight and mirrors after that.
            LinearGradient gradient = new LinearGradient(
                    frameRect.left, laserY,
                    frameRect.left, laserY + gradientHeight,
                    Integer.valueOf("01" + Integer.toHexString(laserColor).substring(2), 16),
                    laserColor,
                    Shader.TileMode.MIRROR
            );
            laserPaint.setShader(gradient);
            // The oval spans the band width minus laserOffset on each side and is gradientHeight
            // tall, starting at laserY.
            RectF ovalRect = new RectF(
                    frameRect.left + laserOffset,
                    laserY,
                    frameRect.right - laserOffset,
                    laserY + gradientHeight
            );
            canvas.drawOval(ovalRect, laserGlowPaint);

            // The null check keeps every redraw from stacking a new animator.
            if (scanAnimator == null) {
                // The animated value runs 2 px beyond the band at both ends and reverses forever,
                // taking 2.4 s per pass. Each update goes to an LpLineAnimListener built with this
                // view.
                scanAnimator = ValueAnimator.ofInt(scanRect.top - 2, scanRect.bottom + 2);
                scanAnimator.setRepeatCount(ValueAnimator.INFINITE);
                scanAnimator.setRepeatMode(ValueAnimator.REVERSE);
                scanAnimator.setDuration(2400);
                scanAnimator.addUpdateListener(new LpLineAnimListener(this));
                scanAnimator.start();
            }
        }

        int msg1YPosition = viewHeight * 18 / 40;
        String message1 = getResources().getString(R.string.customer_1_license_msg_1);
        canvas.drawText(message1, viewWidth / 2, msg1YPosition, messagePaint);
        String message2 = getResources().getString(R.string.customer_1_license_msg_2);
        canvas.drawText(message2, viewWidth / 2, viewHeight * 39 / 80, messagePaint);

        // The heading under the messages switches between two string resources depending on the
        // mode.
        String okOrManual = "";
        if (manualInput) {
            okOrManual = this.getResources().getString(R.string.customer_1_license_msg_4);
        } else {
            okOrManual = this.getResources().getString(R.string.customer_1_license_msg_3);
        }
        canvas.drawText(okOrManual, viewWidth / 2, viewHeight * 21 / 40, keyboardTitlePaint);

        //button manual input
        int button1Top = viewHeight * 23 / 40;
        // All three buttons share the row from 23/40 to 26/40 of the height. The full-width
        // manual-input button spans 1/6 to 5/6 of the width, while cancel (1/12 to 5/12) and OK
        // (7/12 to 11/12) split the row without overlapping.
        int button1Bottom = viewHeight * 26 / 40;
        int button1Left = viewWidth / 6;
        int button1Right = viewWidth * 5 / 6;
        manualInputRect = new Rect(button1Left, button1Top, button1Right, button1Bottom);

        int cancelLeft = viewWidth / 12;
        int cancelRight = viewWidth * 5 / 12;
        cancelRect = new Rect(cancelLeft, button1Top, cancelRight, button1Bottom);

        int okLeft = viewWidth * 7 / 12;
        int okRight = viewWidth * 11 / 12;
        okRect = new Rect(okLeft, button1Top, okRight, button1Bottom);

        // manualInputRect is still computed in manual mode because its height supplies the
        // baseline offset for the cancel and OK labels.
        if (manualInput) {
            canvas.drawRoundRect(new RectF(cancelRect), 20, 20, buttonPaint);
            // Adding a twelfth of the button height to the centre Y lowers the baseline so the
            // centred text sits roughly in the middle of the button.
            canvas.drawText(getResources().getString(R.string.customer_1_license_button_cancel), cancelRect.centerX(), cancelRect.centerY() + manualInputRect.height() / 12, buttonTextPaint);

            canvas.drawRoundRect(new RectF(okRect), 20, 20, buttonPaint);
            canvas.drawText(getResources().getString(R.string.customer_1_license_button_ok), okRect.centerX(), okRect.centerY() + manualInputRect.height() / 12, buttonTextPaint);
        } else {
            canvas.drawRoundRect(new RectF(button1Left, button1Top, button1Right, button1Bottom), 20, 20, buttonPaint);
            canvas.drawText(getResources().getString(R.string.customer_1_license_button_msg_1), manualInputRect.centerX(), manualInputRect.centerY() + manualInputRect.height() / 12, buttonTextPaint);
        }

        //album and text
        //album button
        Bitmap albumButton = albumBitmap;
        // The album icon is scaled to 80×80 in initPaints, so albumRect from (w-200, h-200) to
        // (w-120, h-120) matches the drawn bitmap exactly.
        int albumTop = viewHeight - 200;
        int albumLeft = viewWidth - 200;
        canvas.drawBitmap(albumButton, albumLeft, albumTop, null);
        albumRect = new Rect(albumLeft, albumTop, viewWidth - 120, viewHeight - 120);

        //album text
        canvas.drawText(getResources().getString(R.string.customer_1_license_button_msg_2), viewWidth - 150, viewHeight - 70, messagePaint);


        //keyboard
        int keyboardTop = viewHeight * 28 / 40;
        // The keyboard covers the bottom 12/40 of the view in five equal rows. For example, with a
        // 1080×2000 view it starts at y 1400, each row is 120 px tall, and keys are 120 px wide in
        // nine-key rows and 135 px wide in eight-key rows.
        Rect keyboardRect = new Rect(0, keyboardTop, viewWidth, viewHeight);
        int keyWidth1 = keyboardRect.width() / 9;
        int keyWidth2 = keyboardRect.width() / 8;
        int keyHeight = keyboardRect.height() / 5;

        // Key rectangles are built from the size at the first draw and kept while the count stays
        // at 44. A later change in view size does not move them unless the list is cleared.
        if (keyboardKeys == null || keyboardKeys.size() != 44) {
            keyboardKeys = new ArrayList<>();
            for (int i = 0; i < 9; i++) {
                KeyButton keyButton = new KeyButton();
                keyButton.rect = new Rect(0 + i * keyWidth1, keyboardRect.top, keyWidth1 + i * keyWidth1, keyboardRect.top + keyHeight);
                keyButton.text = String.valueOf(i + 1);
                keyboardKeys.add(keyButton);
            }

            for (int i = 0; i < 9; i++) {
                KeyButton keyButton = new KeyButton();
                keyButton.rect = new Rect(0 + i * keyWidth1, keyboardRect.top + keyHeight, keyWidth1 + i * keyWidth1, keyboardRect.top + keyHeight + keyHeight);
                switch (i) {
                    case 0:
                        keyButton.text = "0";
                        break;
                    case 1:
                        keyButton.text = "A";
                        break;
                    case 2:
                        keyButton.text = "B";
                        break;
                    case 3:
                        keyButton.text = "C";
                        break;
                    case 4:
                        keyButton.text = "D";
                        break;
                    case 5:
                        keyButton.text = "E";
                        break;
                    case 6:
                        keyButton.text = "F";
                        break;
                    case 7:
                        keyButton.text = "G";
                        break;
                    case 8:
                        keyButton.text = "H";
                        break;
                }
                keyboardKeys.add(keyButton);
            }

            for (int i = 0; i < 9; i++) {
                KeyButton keyButton = new KeyButton();
                keyButton.rect = new Rect(0 + i * keyWidth1, keyboardRect.top + keyHeight * 2, keyWidth1 + i * keyWidth1, keyboardRect.top + keyHeight * 2 + keyHeight);
                switch (i) {
                    case 0:
                        keyButton.text = "I";
                        break;
                    case 1:
                        keyButton.text = "J";
                        break;
                    case 2:
                        keyButton.text = "K";
                        break;
                    case 3:
                        keyButton.text = "L";
                        break;
                    case 4:
                        keyButton.text = "M";
                        break;
                    case 5:
                        keyButton.text = "N";
                        break;
                    case 6:
                        keyButton.text = "O";
                        break;
                    case 7:
                        keyButton.text = "P";
                        break;
                    case 8:
                        keyButton.text = "Q";
                        break;
                }
                keyboardKeys.add(keyButton);
            }

            for (int i = 0; i < 9; i++) {
                KeyButton keyButton = new KeyButton();
                keyButton.rect = new Rect(0 + i * keyWidth1, keyboardRect.top + keyHeight * 3, keyWidth1 + i * keyWidth1, keyboardRect.top + keyHeight * 3 + keyHeight);
                switch (i) {
                    case 0:
                        keyButton.text = "R";
                        break;
                    case 1:
                        keyButton.text = "S";
                        break;
                    case 2:
                        keyButton.text = "T";
                        break;
                    case 3:
                        keyButton.text = "U";
                        break;
                    case 4:
                        keyButton.text = "V";
                        break;
                    case 5:
                        keyButton.text = "W";
                        break;
                    case 6:
                        keyButton.text = "X";
                        break;
                    case 7:
                        keyButton.text = "Y";
                        break;
                    case 8:
                        keyButton.text = "Z";
                        break;
                }
                keyboardKeys.add(keyButton);
            }
            // The last row holds six character keys, a backspace flagged with isBackspace and a
            // search key flagged with isSearch. onTouchEvent relies on those flags rather than on
            // the key labels.
            for (int i = 0; i < 8; i++) {
                KeyButton keyButton = new KeyButton();
                keyButton.rect = new Rect(0 + i * keyWidth2, keyboardRect.top + keyHeight * 4, keyWidth2 + i * keyWidth2, keyboardRect.top + keyHeight * 4 + keyHeight);
                switch (i) {
                    case 0:
                        keyButton.text = "港";
                        break;
                    case 1:
                        keyButton.text = "澳";
                        break;
                    case 2:
                        keyButton.text = "学";
                        break;
                    case 3:
                        keyButton.text = "领";
                        break;
                    case 4:
                        keyButton.text = "警";
                        break;
                    case 5:
                        keyButton.text = "新";
                        break;
                    case 6:
                        keyButton.text = "←";
                        keyButton.isBackspace = true;
                        break;
                    case 7:
                        keyButton.text = "搜索";
                        keyButton.isSearch = true;
                        break;
                }
                keyboardKeys.add(keyButton);
            }
        }
        // Same lazy build as keyboardKeys, kept while the list holds 33 keys.
        if (provinceKeys == null || provinceKeys.size() != 33) {
            provinceKeys = new ArrayList<>();
            //province
            for (int i = 0; i < 8; i++) {
                KeyButton keyButton = new KeyButton();
                keyButton.rect = new Rect(0 + i * keyWidth2, keyboardRect.top, keyWidth2 + i * keyWidth2, keyboardRect.top + keyHeight);
                switch (i) {
                    case 0:
                        keyButton.text = "京";
                        break;
                    case 1:
                        keyButton.text = "津";
                        break;
                    case 2:
                        keyButton.text = "冀";
                        break;
                    case 3:
                        keyButton.text = "晋";
                        break;
                    case 4:
                        keyButton.text = "蒙";
                        break;
                    case 5:
                        keyButton.text = "辽";
                        break;
                    case 6:
                        keyButton.text = "吉";
                        break;
                    case 7:
                        keyButton.text = "黑";
                        break;
                }
                provinceKeys.add(keyButton);
            }

            for (int i = 0; i < 8; i++) {
                KeyButton keyButton = new KeyButton();
                keyButton.rect = new Rect(0 + i * keyWidth2, keyboardRect.top + keyHeight, keyWidth2 + i * keyWidth2, keyboardRect.top + keyHeight + keyHeight);
                switch (i) {
                    case 0:
                        keyButton.text = "沪";
                        break;
                    case 1:
                        keyButton.text = "苏";
                        break;
                    case 2:
                        keyButton.text = "浙";
                        break;
                    case 3:
                        keyButton.text = "皖";
                        break;
                    case 4:
                        keyButton.text = "闽";
                        break;
                    case 5:
                        keyButton.text = "赣";
                        break;
                    case 6:
                        keyButton.text = "鲁";
                        break;
                    case 7:
                        keyButton.text = "豫";
                        break;
                }
                provinceKeys.add(keyButton);
            }

            for (int i = 0; i < 8; i++) {
                KeyButton keyButton = new KeyButton();
                keyButton.rect = new Rect(0 + i * keyWidth2, keyboardRect.top + keyHeight * 2, keyWidth2 + i * keyWidth2, keyboardRect.top + keyHeight * 2 + keyHeight);
                switch (i) {
                    case 0:
                        keyButton.text = "鄂";
                        break;
                    case 1:
                        keyButton.text = "湘";
                        break;
                    case 2:
                        keyButton.text = "粤";
                        break;
                    case 3:
                        keyButton.text = "桂";
                        break;
                    case 4:
                        keyButton.text = "琼";
                        break;
                    case 5:
                        keyButton.text = "渝";
                        break;
                    case 6:
                        keyButton.text = "川";
                        break;
                    case 7:
                        keyButton.text = "贵";
                        break;
                }
                provinceKeys.add(keyButton);
            }

            // The fourth province row ends with a backspace key, so a single mistaken first
            // character can be removed without leaving this layout.
            for (int i = 0; i < 8; i++) {
                KeyButton keyButton = new KeyButton();
                keyButton.rect = new Rect(0 + i * keyWidth2, keyboardRect.top + keyHeight * 3, keyWidth2 + i * keyWidth2, keyboardRect.top + keyHeight * 3 + keyHeight);
                switch (i) {
                    case 0:
                        keyButton.text = "云";
                        break;
                    case 1:
                        keyButton.text = "藏";
                        break;
                    case 2:
                        keyButton.text = "陕";
                        break;
                    case 3:
                        keyButton.text = "甘";
                        break;
                    case 4:
                        keyButton.text = "青";
                        break;
                    case 5:
                        keyButton.text = "宁";
                        break;
                    case 6:
                        keyButton.text = "新";
                        break;
                    case 7:
                        keyButton.text = "←";
                        keyButton.isBackspace = true;
                        break;
                }
                provinceKeys.add(keyButton);
            }

            // The lone search key occupies the first cell of the fifth row. The rest of that row
            // has no key.
            KeyButton keyButton = new KeyButton();
            keyButton.rect = new Rect(0, keyboardRect.top + keyHeight * 4, keyWidth2, keyboardRect.top + keyHeight * 5);
            keyButton.text = "搜索";
            keyButton.isSearch = true;
            provinceKeys.add(keyButton);
        }
        Log.d(TAG + this.getClass().getName(), "MaskViewForCustomer keyBoardObjs2:" + provinceKeys.size() + " keyBoardObjs1:" + keyboardKeys.size());
        Logger.debug(this.getClass(), TAG, "MaskViewForCustomer manualInput:" + manualInput);
        // The keyboard is only painted in manual mode, but both key lists are still built in scan
        // mode.
        if (manualInput) {
            Log.d(TAG + this.getClass().getName(), "MaskViewForCustomer draw keyboard");
            canvas.drawRect(keyboardRect, keyboardBgPaint);
            //province
            if (plateChars.isEmpty()) {
                // An empty stack shows the province layout, so the first character always comes
                // from provinceKeys and the following ones from keyboardKeys. This matches the
                // list onTouchEvent tests.
                for (KeyButton keyButton : provinceKeys) {
                    canvas.drawRect(keyButton.rect, keyBorderPaint);
                    canvas.drawText(keyButton.text, keyButton.rect.centerX(),
                            keyButton.rect.centerY() + keyButton.rect.height() / 12, keyTextPaint);
                }
            } else {
                for (KeyButton keyButton : keyboardKeys) {
                    canvas.drawRect(keyButton.rect, keyBorderPaint);
                    canvas.drawText(keyButton.text, keyButton.rect.centerX(),
                            keyButton.rect.centerY() + keyButton.rect.height() / 12, keyTextPaint);
                }
            }
        }
    }

    /**
     * config must be set before the first scan-mode draw, because onDraw reads config.detModelPath
     * without a null check.
     */
    public void setScanConfig(OcrConfig param) {
        this.config = param;
    }

    @Override
    public Rect getFrameRect() {
        if (manualInput) {
            return null;
        }
        return frameRect;
    }

    @Override
    public void setScanAnalyserCallback(FrameListener analyserCallback) {

    }

    /**
     * Calling this reruns initPaints, which rebuilds every paint and the album bitmap but also
     * clears plateChars and lineObjs, resets frameRect and drops back to scan mode. For example, a
     * size of 720 gives a 50 px title and a size of 1080 gives 60 px.
     */
    public void setDisplaySize(int size) {
        Log.i("======", String.format("---set size :%d", size));
        this.displaySize = size;
        initPaints();
    }

    public void setMaskViewActionCallback(ScanCallback actionCallback) {
        this.maskActionCallback = actionCallback;
    }
    
    @Override
    public final boolean onTouchEvent(MotionEvent event) {
        // ACTION_DOWN has no break, so presses and releases run the same hit-testing. Because of
        // the 100 ms debounce, a quick tap is usually handled on the press and its release is
        // dropped.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                Log.d(TAG + this.getClass().getName(), "MaskViewForCustomer onTouchEvent ACTION_DOWN");
                //手指按下，与抬起同样处理
            case MotionEvent.ACTION_UP:
                Log.d(TAG + this.getClass().getName(), "MaskViewForCustomer onTouchEvent ACTION_UP");
                //手指抬起
                float x = event.getX();
                float y = event.getY();
                // Hit-testing and stack changes run under the view's monitor, and the debounce
                // time is read and written inside it.
                synchronized (this) {
                    Log.d(TAG + this.getClass().getName(), "MaskViewForCustomer performClick");
                    // Any event within 100 ms of the last accepted one is passed to the superclass
                    // with no action. The stamp is updated only for accepted events.
                    if (System.currentTimeMillis() - lastClickTime < 100) {
                        return super.onTouchEvent(event);
                    }
                    lastClickTime = System.currentTimeMillis();
                    Log.d(TAG + this.getClass().getName(), "MaskViewForCustomer performClick manualInput:" + manualInput);

                    // Each branch below tests the same point against several rectangles in turn.
                    // Cancel and OK do not overlap and the keyboard lies below them, so at most
                    // one of them fires.
                    if (manualInput) {
                        // Cancel leaves manual mode and empties the stack. The key checks that
                        // follow still run for this event but cannot match a point in the button
                        // row.
                        if (cancelRect != null && cancelRect.contains((int) x, (int) y)) {
                            //touch cancel
                            Log.d(TAG + this.getClass().getName(), "MaskViewForCustomer performClick cancelRect");
                            manualInput = false;
                            plateChars.clear();
                            invalidate();
                        }
                        if (okRect != null && okRect.contains((int) x, (int) y)) {
                            //touch ok
                            Log.d(TAG + this.getClass().getName(), "MaskViewForCustomer performClick okRect");
                            // The result is a JSON object whose licensePlate value is the stack
                            // contents joined from first to last, and it can be an empty string.
                            // It is sent through the handler's activity to
                            // ScanActivity.finishWithResult.
                            JSONObject result = new JSONObject();
                            StringBuffer buffer = new StringBuffer();
                            for (int i = 0; i< plateChars.size(); i ++) {
                                buffer.append(plateChars.get(i));
                            }
                            result.put("licensePlate", buffer.toString());
                            ScanActivity.finishWithResult(((ScanActionHandler) maskActionCallback).activity, result.toJSONString());
                            invalidate();
                        }
                        //touch keyButtons
                        if (!plateChars.isEmpty()) {
                            // This loop only runs when at least one character exists, so the
                            // unguarded pop on backspace always has something to remove. Popping
                            // the last character switches the next draw back to the province
                            // layout.
                            for (KeyButton keyButton : keyboardKeys) {
                                if (keyButton.rect.contains((int) x, (int) y)) {
                                    // 用户点击了keyButton区域
                                    if (keyButton.isBackspace) {
                                        // 退格
                                        plateChars.pop();
                                    } else if (keyButton.isSearch) {
                                        Log.d(TAG + this.getClass().getName(), "MaskViewForCustomer performClick search");
                                        JSONObject result = new JSONObject();
                                        StringBuffer buffer = new StringBuffer();
                                        for (int i = 0; i< plateChars.size(); i ++) {
                                            buffer.append(plateChars.get(i));
                                        }
                                        result.put("licensePlate", buffer.toString());
                                        ScanActivity.finishWithResult(((ScanActionHandler) maskActionCallback).activity, result.toJSONString());
                                    } else {
                                        // 字母
                                        if (plateChars.size() < 8) {
                                            // Input is capped at eight characters to match the
                                            // eight slots. Extra taps are ignored but still
                                            // trigger a redraw.
                                            plateChars.push(keyButton.text);
                                        }
                                    }
                                    invalidate();
                                }
                            }
                        } else {
                            for (KeyButton keyButton : provinceKeys) {
                                if (keyButton.rect.contains((int) x, (int) y)) {
                                    // 用户点击了keyButton区域
                                    if (keyButton.isBackspace) {
                                        // 退格
                                        if (!plateChars.isEmpty()) {
                                            // A province-layout backspace is reached only when the
                                            // stack is empty, so the emptiness check makes it do
                                            // nothing.
                                            plateChars.pop();
                                        }
                                    } else if (keyButton.isSearch) {
                                        Log.d(TAG + this.getClass().getName(), "MaskViewForCustomer performClick search");
                                        JSONObject result = new JSONObject();
                                        StringBuffer buffer = new StringBuffer();
                                        for (int i = 0; i< plateChars.size(); i ++) {
                                            buffer.append(plateChars.get(i));
                                        }
                                        result.put("licensePlate", buffer.toString());
                                        // Search on the province layout sends a licensePlate
                                        // result in the same way as OK.
                                        ScanActivity.finishWithResult(((ScanActionHandler) maskActionCallback).activity, result.toJSONString());
                                    } else {
                                        // 字母
                                        if (plateChars.size() < 8) {
                                            // Here the stack is empty, so this push always
                                            // succeeds and moves the next draw to the keyboardKeys
                                            // layout.
                                            plateChars.push(keyButton.text);
                                        }
                                    }
                                    invalidate();
                                }
                            }
                        }
                    } else {
                        // In scan mode a tap on the album icon asks the handler to open the album.
                        // The same tap is then also tested against the manual-input button.
                        if (albumRect != null && albumRect.contains((int) x, (int) y)) {
                            //touch album
                            ((ScanActionHandler) maskActionCallback).openAlbum();
                        }
                        Log.d(TAG + this.getClass().getName(), "MaskViewForCustomer performClick manualInput clicked :" + manualInputRect.toString());
                        Log.d(TAG + this.getClass().getName(), "MaskViewForCustomer performClick manualInput clicked x:" + x + " y:" + y);
                        // Entering manual mode clears any earlier characters, so each manual
                        // session starts from the province layout.
                        if (manualInputRect != null && manualInputRect.contains((int) x, (int) y)) {
                            //touch manualInput
                            Log.d(TAG + this.getClass().getName(), "MaskViewForCustomer performClick manualInput clicked manualInput:" + manualInput);
                            manualInput = true;
                            plateChars.clear();
                            invalidate();
                        }
                    }
                    // Every accepted tap redraws the view, whether or not it hit anything.
                    invalidate();
                }
                break;
        }
        // 将事件传递到下一层
        return super.onTouchEvent(event);
    }

    /**
     * Prefix joined with the class name to form the Log tag used throughout the view.
     */
    private static final String TAG = "TAG-XtScannerLog-";

    public final void initPaints() {
        // Resets the shared input state as well as the paints. It empties lineObjs, so the next
        // draw rebuilds the eight slots, and the static manualInput is set back to false for every
        // instance.
        frameRect = new Rect(0, 0, 100, 100);
        this.manualInput = false;
        lineObjs = new ArrayList<>();
        plateChars = new Stack<>();

        maskPaint = new Paint();
        // Alpha 250 makes the mask almost opaque black outside the scan band.
        maskPaint.setColor(Color.argb(250, 0, 0, 0));
        maskPaint.setStyle(Paint.Style.FILL);
        maskPaint.setAntiAlias(true);

        keyboardBgPaint = new Paint();
        keyboardBgPaint.setColor(Color.WHITE);
        keyboardBgPaint.setStyle(Paint.Style.FILL);

        keyBorderPaint = new Paint();
        keyBorderPaint.setColor(Color.argb(255, 220, 220, 220));
        keyBorderPaint.setStyle(Paint.Style.STROKE);
        keyBorderPaint.setStrokeWidth(5);

        titlePaint = new Paint();
        titlePaint.setColor(Color.WHITE);
        // Each text paint picks the smaller size below a displaySize of 1000 and the larger one at
        // or above it. Because of this, setDisplaySize has to rerun initPaints to change the text
        // size.
        if (displaySize < 1000) {
            titlePaint.setTextSize(50);
        } else {
            titlePaint.setTextSize(60);
        }
        titlePaint.setTypeface(Typeface.DEFAULT_BOLD);
        titlePaint.setAntiAlias(true);
        titlePaint.setTextAlign(Paint.Align.CENTER);

        numberPaint = new Paint();
        numberPaint.setColor(Color.WHITE);
        if (displaySize < 1000) {
            numberPaint.setTextSize(35);
        } else {
            numberPaint.setTextSize(45);
        }
        numberPaint.setAntiAlias(true);
        numberPaint.setTextAlign(Paint.Align.LEFT);

        messagePaint = new Paint();
        messagePaint.setColor(Color.WHITE);
        if (displaySize < 1000) {
            messagePaint.setTextSize(30);
        } else {
            messagePaint.setTextSize(40);
        }
        messagePaint.setAntiAlias(true);
        messagePaint.setTextAlign(Paint.Align.CENTER);

        keyboardTitlePaint = new Paint();
        keyboardTitlePaint.setColor(Color.WHITE);
        if (displaySize < 1000) {
            keyboardTitlePaint.setTextSize(35);
        } else {
            keyboardTitlePaint.setTextSize(45);
        }
        keyboardTitlePaint.setTypeface(Typeface.DEFAULT_BOLD);
        keyboardTitlePaint.setAntiAlias(true);
        keyboardTitlePaint.setTextAlign(Paint.Align.CENTER);

        buttonTextPaint = new Paint();
        buttonTextPaint.setColor(Color.BLACK);
        if (displaySize < 1000) {
            buttonTextPaint.setTextSize(45);
        } else {
            buttonTextPaint.setTextSize(55);
        }
        buttonTextPaint.setTypeface(Typeface.DEFAULT_BOLD);
        buttonTextPaint.setAntiAlias(true);
        buttonTextPaint.setTextAlign(Paint.Align.CENTER);

        keyTextPaint = new Paint();
        keyTextPaint.setColor(Color.BLACK);
        if (displaySize < 1000) {
            keyTextPaint.setTextSize(35);
        } else {
            keyTextPaint.setTextSize(45);
        }
        keyTextPaint.setTypeface(Typeface.DEFAULT_BOLD);
        keyTextPaint.setAntiAlias(true);
        keyTextPaint.setTextAlign(Paint.Align.CENTER);

        keyStrokePaint = new Paint();
        keyStrokePaint.setColor(Color.WHITE);
        keyStrokePaint.setStrokeWidth(3);
        keyStrokePaint.setStyle(Paint.Style.STROKE);

        scanLinePaint = new Paint();
        scanLinePaint.setColor(Color.CYAN);
        scanLinePaint.setStrokeWidth(3);
        scanLinePaint.setStyle(Paint.Style.STROKE);

        buttonPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        buttonPaint.setColor(Color.WHITE);
        buttonPaint.setStyle(Paint.Style.FILL);
        buttonPaint.setStrokeWidth(2);

        // The decoded icon is replaced by an 80×80 copy. albumRect in onDraw assumes exactly that
        // size.
        albumBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ic_ablum_customer);
        // 缩放图片到80x80
        albumBitmap = Bitmap.createScaledBitmap(albumBitmap, 80, 80, true);

        laserPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // The laser colour starts from the resource colour. onDraw overrides it when
        // config.detModelPath is non-empty.
        laserColor =  (getResources().getColor(R.color.xt_scan_mask_laser));
        laserPaint.setColor(laserColor);
        laserGlowPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        laserGlowPaint.setColor(laserColor);

        // Requests a redraw so the new paints and the reset state appear on screen.
        invalidate();
    }

    /**
     * Stops the scan-line animation. Calls are harmless when no animator exists.
     */
    public final void stopScanAnimation() {
        if (scanAnimator != null) {
            // Listeners are removed first so that cancel and end deliver no further updates to
            // LpLineAnimListener.
            scanAnimator.removeAllUpdateListeners();
            scanAnimator.cancel();
            scanAnimator.end();
            // Clearing the field lets the next scan-mode draw create and start a fresh animator.
            scanAnimator = null;
        }
    }
}
