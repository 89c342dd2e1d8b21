/*
 * Draws a camera-scan overlay: it darkens the whole view, cuts a clear window (a full-width
 * horizontal band or a centred vertical strip), and draws the torch, album, back and
 * orientation-switch icons with their hint text. Optionally it also draws a laser line whose
 * animator it creates lazily. Every onDraw recomputes frameRect and the icon hit rectangles, and
 * asks the ScanActionHandler to focus on the frame centre. onTouchEvent then hit-tests those
 * rectangles to toggle the torch, close the screen, open the album or flip the orientation.
 * setScanConfig and setMaskViewActionCallback must run before the first draw, because onDraw reads
 * scanConfig and casts actionCallback to ScanActionHandler.
 */
package com.xt.ocr.sdk.view;

import config.OcrConfig;

import camera.FrameListener;

import app.scan.api.ScanCallback;

import scan.support.ScanUtils;

import ocr.scan.handlers.ScanActionHandler;
import ocr.scan.handlers.ScanCloseTask;

import scan.view.ScanFrameHost;
import scan.view.VinLineAnimListener;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import androidx.camera.core.Camera;
import androidx.core.content.res.ResourcesCompat;

import com.xt.ocr.R;
import com.xt.ocr.sdk.api.Logger;
import com.xt.ocr.sdk.ui.ScanActivity;

public class MaskViewForCustomerVIN extends View implements ScanFrameHost {

    /**
     * Both onDraw and onTouchEvent cast this to ScanActionHandler, so any other ScanCallback
     * implementation fails with ClassCastException on the first draw or tap.
     */
    public ScanCallback actionCallback;

    // 绘制对象

    public Paint gradientPaint;
    /**
     * Fills the laser oval; its colour follows laserColor and is replaced by the parsed
     * detModelPath colour on each draw.
     */
    public Paint ovalPaint;
    /**
     * A 20 px stroke paint; onDraw recolours it together with the other laser paints when a laser
     * colour is configured.
     */
    public Paint laserPaint;
    public Paint borderPaint;

    // 状态量
    public int maskType = 1;

    // 可配置属性
    public int maskColor = Color.argb(100, 0, 0, 0);
    /**
     * Starts as the xt_scan_mask_laser resource colour. onDraw overwrites it with the parsed
     * detModelPath colour, and its RGB part seeds the gradient's start colour.
     */
    public int laserColor; // 上下刷动单线颜色
    /**
     * Its CLEAR transfer mode erases the mask pixels under maskPath, leaving the scan window
     * transparent.
     */
    public final Paint clearPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * A white hairline (stroke width 0) traced along the window edge before the window is cleared.
     */
    public final Paint outlinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Fixed at 50 px by every constructor. It insets the laser oval from the frame edges and
     * offsets the default laser position from the frame's top or left edge.
     */
    public final int laserMargin; // 刷动单线外边距
    /**
     * When null, no laser animation runs. onDraw builds and starts one only when this is null and
     * a laser colour is configured, and stopScanAnimation sets it back to null.
     */
    public ValueAnimator scanAnimator;

    //VIN
    public int laserPosition;
    /**
     * Laser thickness in pixels: 4dp rounded to nearest, e.g. density 2.75 gives 2.75*4+0.5 =
     * 11.5, truncated to 11.
     */
    public int gradientInset;

    // 缓存数据
    public volatile static long lastClickTime = 0L;

    /**
     * Rewritten on every onDraw from the current view size and orientation. getFrameRect hands out
     * this same instance, not a copy.
     */
    public final Rect frameRect = new Rect();// 扫描框
    /**
     * The frame rectangle clamped to the view: left and top are clamped to at least 0, and right
     * and bottom to the range 0..width/height.
     */
    public final Rect clipRect = new Rect();
    /**
     * Down coordinates kept so the up event can tell a tap from a drag.
     */
    public float touchDownX, touchDownY;
    /**
     * Drives which torch icon onDraw draws; onTouchEvent flips it when the torch icon is tapped.
     */
    public boolean torchOn = false;
    /**
     * true gives a horizontal band across the full width; false gives a narrow vertical strip.
     * Tapping the switch icon flips it.
     */
    public boolean horizontal = true;

    /**
     * The icons are decoded and scaled once in initResources; onDraw sizes each hit rectangle from
     * these bitmaps.
     */
    public Bitmap backBitmap;
    public Bitmap lightOnBitmap;
    public Bitmap lightOffBitmap;
    public Bitmap albumBitmap;
    public Bitmap switchBitmap;
    /**
     * These four hit rectangles start empty and are replaced on every onDraw, so taps before the
     * first draw hit nothing.
     */
    public Rect backRect = new Rect();
    public Rect lightRect = new Rect();
    public Rect albumRect = new Rect();
    public Rect switchRect = new Rect();


    /**
     * onDraw draws recModelPath as the title when it is non-empty, and parses detModelPath as the
     * laser colour. setScanConfig parses clsModelPath as the mask colour.
     */
    public OcrConfig scanConfig;

    /**
     * Set to true at the end of each constructor's field setup.
     */
    public final boolean initialized;



    /**
     * Rebuilt from frameRect on every draw; used both for the outline and for clearing the window.
     */
    public final Path maskPath = new Path();


    /**
     * Called last by each constructor. It decodes the icon drawables and scales them to fixed
     * pixel sizes (torch 120, album 100, back and switch 60), then creates the border and laser
     * paints.
     */
    public final void initResources() {
        ResourcesCompat.getDrawable(getResources(), R.drawable.ic_ocr_id_card_locator_front, null);

        lightOnBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ic_ocr_light_on);
        // The torch hit rectangle is sized from lightOffBitmap, so both torch bitmaps must stay
        // the same size for the rectangle to match the drawn icon.
        lightOnBitmap = Bitmap.createScaledBitmap(lightOnBitmap, 120, 120, true);
        lightOffBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ic_ocr_light_off);
        lightOffBitmap = Bitmap.createScaledBitmap(lightOffBitmap, 120, 120, true);

        albumBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ic_ablum_customer);
        albumBitmap = Bitmap.createScaledBitmap(albumBitmap, 100, 100, true);

        backBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ic_back);
        backBitmap = Bitmap.createScaledBitmap(backBitmap, 60, 60, true);


        switchBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ic_hv_switch);
        switchBitmap = Bitmap.createScaledBitmap(switchBitmap, 60, 60, true);

        borderPaint = new Paint();
        borderPaint.setColor(Color.GRAY);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(5);

        laserPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        laserPaint.setStyle(Paint.Style.STROKE);
        laserPaint.setColor(getResources().getColor(R.color.xt_scan_mask_laser));
        laserPaint.setStrokeWidth(20);

        gradientPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // The resource colour becomes the default laser colour for the gradient and oval paints
        // until a configured colour replaces it.
        laserColor = getResources().getColor(R.color.xt_scan_mask_laser);
        gradientPaint.setColor(laserColor);

        ovalPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        ovalPaint.setColor(laserColor);

    }


    /**
     * Redraws the whole overlay on every invalidation. The order is: fill the mask, place the
     * torch icon and hint for the current orientation, set frameRect, request focus at its centre,
     * draw the album, back and switch icons, draw the title, then clear the window. It returns
     * early when no laser colour is configured; otherwise it draws the laser and starts the
     * animator if none is running.
     */
    @Override
    public final void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        int viewHeight = getHeight();
        int viewWidth = getWidth();

        // Fills the whole view with the mask colour; the window is cleared out of this fill later
        // in the same draw.
        canvas.drawColor(maskColor);

        // Horizontal mode puts the torch just below the band, whose centre is at the view's mid
        // height.
        if (horizontal) {
            // The 120 px torch icon starts 60 px left of centre, so it is horizontally centred.
            int lightBitmapX = viewWidth / 2 - 60;
            // E.g. viewHeight 1600: y = 800 + 200 = 1000, which is 100 px below the band's bottom
            // at 900.
            int lightBitmapY = viewHeight / 2 + viewHeight / 8;
            int lightBitmapRight = lightBitmapX + lightOffBitmap.getWidth();
            // The extra 20 px enlarges the tap area below the icon in horizontal mode only.
            int lightBitmapBottom = lightBitmapY + lightOffBitmap.getHeight() + 20;
            lightRect = new Rect(lightBitmapX, lightBitmapY, lightBitmapRight, lightBitmapBottom);
            canvas.drawBitmap(torchOn ? lightOnBitmap : lightOffBitmap, lightBitmapX, lightBitmapY, null);
            TextPaint textPaint = new TextPaint();
            textPaint.setColor(Color.WHITE);
            textPaint.setStyle(Paint.Style.FILL);
            textPaint.setTextSize(50);
            textPaint.setAntiAlias(true);
            String text = getResources().getString(R.string.customer_1_hint_light);
            // The layout is half the view wide and is translated by a quarter width, so the
            // centred text sits in the middle of the view.
            StaticLayout staticLayout = new StaticLayout(text, textPaint, getWidth() / 2, Layout.Alignment.ALIGN_CENTER, 1.0f, 0.0f, true);
            canvas.save();
            // E.g. viewHeight 1600 gives 1600*44/64 = 1100, below the torch icon that starts at
            // 1000.
            canvas.translate((float) getWidth() / 4, viewHeight * 44 / 64);
            staticLayout.draw(canvas);
            canvas.restore();

            frameRect.left = 0;
            // The band is viewHeight/8 tall and centred: for 1600 it spans 700 to 900 and covers
            // the full width.
            frameRect.top = viewHeight / 2 - (viewHeight / 16);
            frameRect.right = viewWidth;
            frameRect.bottom = viewHeight / 2 + viewHeight / 16;
        } else {
            int lightBitmapX = viewWidth / 2 - 60;
            // In vertical mode the torch sits near the bottom, e.g. 1600*57/64 = 1425, with its
            // hint lower at 61/64.
            int lightBitmapY = viewHeight * 57 / 64;
            int lightBitmapRight = lightBitmapX + lightOffBitmap.getWidth();
            int lightBitmapBottom = lightBitmapY + lightOffBitmap.getHeight();
            lightRect = new Rect(lightBitmapX, lightBitmapY, lightBitmapRight, lightBitmapBottom);
            canvas.drawBitmap(torchOn ? lightOnBitmap : lightOffBitmap, lightBitmapX, lightBitmapY, null);
            TextPaint textPaint = new TextPaint();
            textPaint.setColor(Color.WHITE);
            textPaint.setStyle(Paint.Style.FILL);
            textPaint.setTextSize(50);
            textPaint.setAntiAlias(true);
            String text = getResources().getString(R.string.customer_1_hint_light);
            StaticLayout staticLayout = new StaticLayout(text, textPaint, getWidth() / 2, Layout.Alignment.ALIGN_CENTER, 1.0f, 0.0f, true);
            canvas.save();
            canvas.translate((float) getWidth() / 4, viewHeight * 61 / 64);
            staticLayout.draw(canvas);
            canvas.restore();

            // The strip is a quarter of the width, centred: for 1080x1600 it spans x 405..675 and
            // y 100..1400.
            frameRect.left = viewWidth / 2 - (viewWidth / 8);
            frameRect.top = viewHeight / 16;
            frameRect.right = viewWidth / 2 + viewWidth / 8;
            frameRect.bottom = viewHeight - viewHeight / 8;
        }

        ((ScanActionHandler) actionCallback).startFocus(frameRect.centerX(), frameRect.centerY(), true, horizontal);

        // 绘制相册
        int albumBitmapX = viewWidth * 37 / 40 - 100;
        // The album icon is placed by fractions of the view size less its 100 px: for 1080x1600, x
        // = 999-100 = 899 and y = 1520-100 = 1420.
        int albumBitmapY = viewHeight * 38 / 40 - 100;
        int albumBitmapRight = albumBitmapX + albumBitmap.getWidth();
        int albumBitmapBottom = albumBitmapY + albumBitmap.getHeight();
        albumRect = new Rect(albumBitmapX, albumBitmapY, albumBitmapRight, albumBitmapBottom);
        canvas.drawBitmap(albumBitmap, albumBitmapX, albumBitmapY, null);

        TextPaint albumTextPaint = new TextPaint();
        albumTextPaint.setColor(Color.WHITE);
        albumTextPaint.setStyle(Paint.Style.FILL);
        albumTextPaint.setTextSize(50);
        albumTextPaint.setAntiAlias(true);
        String albumText = getResources().getString(R.string.customer_1_license_button_msg_2);
        // The label wraps at 200 px and is drawn 100 px above the bottom, starting at 16/20 of the
        // width (864 for 1080).
        StaticLayout albumStaticLayout = new StaticLayout(albumText, albumTextPaint, 200, Layout.Alignment.ALIGN_CENTER, 1.0f, 0.0f, true);
        canvas.save();
        canvas.translate(viewWidth * 16 / 20, (float) viewHeight - 100);
        albumStaticLayout.draw(canvas);
        canvas.restore();

        // 绘制返回按钮
        int backBitmapX = 20;
        // The back icon sits fixed 20 px from the top-left corner; the switch icon sits 100 px
        // from the right edge at the same height.
        int backBitmapY = 20;
        int backBitmapRight = backBitmapX + backBitmap.getWidth();
        int backBitmapBottom = backBitmapY + backBitmap.getHeight();
        backRect = new Rect(backBitmapX, backBitmapY, backBitmapRight, backBitmapBottom);
        canvas.drawBitmap(backBitmap, backBitmapX, backBitmapY, null);

        // 绘制切换按钮
        int switchBitmapX = getWidth() - 100;
        int switchBitmapY = 20;
        int switchBitmapRight = switchBitmapX + switchBitmap.getWidth();
        int switchBitmapBottom = switchBitmapY + switchBitmap.getHeight();
        switchRect = new Rect(switchBitmapX, switchBitmapY, switchBitmapRight, switchBitmapBottom);
        canvas.drawBitmap(switchBitmap, getWidth() - 100, switchBitmapY, null);

        TextPaint textPaint = new TextPaint();
        textPaint.setColor(Color.WHITE);
        textPaint.setStyle(Paint.Style.FILL);
        textPaint.setTextSize(60);
        textPaint.setAntiAlias(true);
        StaticLayout staticLayout;
        // With no recModelPath the title comes from maskType; otherwise the recModelPath string
        // itself is drawn as the title.
        if (TextUtils.isEmpty(scanConfig.recModelPath)) {
            // The cache is keyed by the type number as a string, e.g. maskType 9 looks up "9". A
            // non-empty cached value overrides the resource hint for types 1 to 10.
            String text = ScanUtils.cache.get(String.valueOf(maskType));
            switch (maskType) {
                case 0:
                    // Type 0 always shows the generic hint and ignores any cached text.
                    staticLayout = new StaticLayout(getResources().getString(R.string.xt_ocr_hint), textPaint, getWidth() / 2, Layout.Alignment.ALIGN_CENTER, 1.0f, 0.0f, true);
                    break;
                case 1:
                    // 身份证正面
                    text = TextUtils.isEmpty(text) ? getResources().getString(R.string.xt_id_card_front_hint) : text;
                    staticLayout = new StaticLayout(text, textPaint, getWidth() / 2, Layout.Alignment.ALIGN_CENTER, 1.0f, 0.0f, true);
                    break;
                case 2:
                    // 身份证反面
                    text = TextUtils.isEmpty(text) ? getResources().getString(R.string.xt_id_card_back_hint) : text;
                    staticLayout = new StaticLayout(text, textPaint, getWidth() / 2, Layout.Alignment.ALIGN_CENTER, 1.0f, 0.0f, true);
                    break;
                case 3:
                    text = TextUtils.isEmpty(text) ? getResources().getString(R.string.xt_license_plate_hint) : text;
                    staticLayout = new StaticLayout(text, textPaint, getWidth() / 2, Layout.Alignment.ALIGN_CENTER, 1.0f, 0.0f, true);
                    break;
                case 4:
                    // 银行卡
                    text = TextUtils.isEmpty(text) ? getResources().getString(R.string.xt_bank_card_hint) : text;
                    staticLayout = new StaticLayout(text, textPaint, getWidth() / 2, Layout.Alignment.ALIGN_CENTER, 1.0f, 0.0f, true);
                    break;
                case 5:
                    text = TextUtils.isEmpty(text) ? getResources().getString(R.string.xt_business_license_hint) : text;
                    staticLayout = new StaticLayout(text, textPaint, getWidth() / 2, Layout.Alignment.ALIGN_CENTER, 1.0f, 0.0f, true);
                    break;
                case 6:
                    text = TextUtils.isEmpty(text) ? getResources().getString(R.string.xt_custom_license_hint) : text;
                    staticLayout = new StaticLayout(text, textPaint, getWidth() / 2, Layout.Alignment.ALIGN_CENTER, 1.0f, 0.0f, true);
                    break;
                case 7:
                    text = TextUtils.isEmpty(text) ? getResources().getString(R.string.xt_security_card_hint) : text;
                    staticLayout = new StaticLayout(text, textPaint, getWidth() / 2, Layout.Alignment.ALIGN_CENTER, 1.0f, 0.0f, true);
                    break;
                case 8:
                    text = TextUtils.isEmpty(text) ? getResources().getString(R.string.xt_receipt_hint) : text;
                    staticLayout = new StaticLayout(text, textPaint, getWidth() / 2, Layout.Alignment.ALIGN_CENTER, 1.0f, 0.0f, true);
                    break;
                case 9:
                    text = TextUtils.isEmpty(text) ? getResources().getString(R.string.xt_vin_hint) : text;
                    staticLayout = new StaticLayout(text, textPaint, getWidth() / 2, Layout.Alignment.ALIGN_CENTER, 1.0f, 0.0f, true);
                    break;
                case 10:
                    text = TextUtils.isEmpty(text) ? getResources().getString(R.string.xt_drive_hint) : text;
                    staticLayout = new StaticLayout(text, textPaint, getWidth() / 2, Layout.Alignment.ALIGN_CENTER, 1.0f, 0.0f, true);
                    break;
                default:
                    // Any maskType outside 0 to 10 draws the literal title "error".
                    staticLayout = new StaticLayout("error", textPaint, getWidth() / 2, Layout.Alignment.ALIGN_CENTER, 1.0f, 0.0f, true);
                    break;
            }
        } else {
            staticLayout = new StaticLayout(scanConfig.recModelPath, textPaint, getWidth() / 2, Layout.Alignment.ALIGN_CENTER, 1.0f, 0.0f, true);
        }


        canvas.save();
        // The title is drawn 20 px from the top, centred by the same quarter-width offset used for
        // the hints.
        canvas.translate((float) getWidth() / 4, 20);
        staticLayout.draw(canvas);
        canvas.restore();

        int closeMaskLeft = frameRect.left;
        int closeMaskTop = frameRect.top;
        int closeMaskRight = frameRect.right;
        int closeMaskBottom = frameRect.bottom;

        // A corner radius of 0 makes the path a plain rectangle.
        float corner = 0;//圆角
        float width = closeMaskRight - closeMaskLeft;
        float height = closeMaskBottom - closeMaskTop;
        float a = width / 2;
        float b = height / 2;
        // With a non-negative half width the test 0 > a is false, so arcA takes corner (0). Every
        // rQuadTo then collapses to a point and borderW equals the full width.
        float arcA = 0 > a ? a : corner;
        float arcB = 0 > b ? b : corner;
        float borderW = width - 2 * arcA;
        float borderH = height - 2 * arcB;
        maskPath.reset();
        // The path starts on the right edge and runs through the top-right corner, the top edge,
        // the left side, the bottom, and back up the right edge.
        maskPath.moveTo(closeMaskRight, closeMaskTop + arcB);
        maskPath.rQuadTo(0, -arcB, -arcA, -arcB);//第一个弧形 画右上角
        maskPath.rLineTo(-borderW, 0);//画上边线
        maskPath.rQuadTo(-arcA, 0, -arcA, arcB);//画左上角
        maskPath.rLineTo(0, borderH);
        maskPath.rQuadTo(0, arcB, arcA, arcB);
        maskPath.rLineTo(borderW, 0);
        maskPath.rQuadTo(arcA, 0, arcA, -arcB);
        maskPath.rLineTo(0, -borderH);
        maskPath.close();

        // Left and top are clamped only from below; right and bottom are clamped to both 0 and the
        // view size.
        if (closeMaskLeft < 0) {
            closeMaskLeft = 0;
        }
        if (closeMaskTop < 0) {
            closeMaskTop = 0;
        }
        if (closeMaskRight < 0) {
            closeMaskRight = 0;
        } else if (closeMaskRight > getWidth()) {
            closeMaskRight = getWidth();
        }

        if (closeMaskBottom < 0) {
            closeMaskBottom = 0;
        } else if (closeMaskBottom > getHeight()) {
            closeMaskBottom = getHeight();
        }
        clipRect.left = closeMaskLeft;
        clipRect.top = closeMaskTop;
        clipRect.right = closeMaskRight;
        // Clearing depends on the software layer set in the constructors, so the CLEAR paint
        // erases only this view's mask pixels inside the path.
        clipRect.bottom = closeMaskBottom;
        // 绘制识别区域外边框
        canvas.drawPath(maskPath, outlinePaint);
        // 置白识别区域
        canvas.drawPath(maskPath, clearPaint);

        // An empty laser colour string ends the draw here: no laser oval is drawn and no animator
        // is created.
        String laserColorConfig = scanConfig.detModelPath;
        if (TextUtils.isEmpty(laserColorConfig)) return;
        Log.d("TAG-XtScannerLog-".concat(getClass().getName()), "colorConfig:" + laserColorConfig);
        if (!TextUtils.isEmpty(laserColorConfig)) {
            // Color.parseColor accepts forms such as #RRGGBB or #AARRGGBB and throws
            // IllegalArgumentException on any other string, which would escape from onDraw.
            laserColor = Color.parseColor(laserColorConfig);
            gradientPaint.setColor(laserColor);
            ovalPaint.setColor(laserColor);
            laserPaint.setColor(laserColor);
        }

        // Recomputed on every draw from the display density.
        gradientInset = (int) (getContext().getResources().getDisplayMetrics().density * 4 + 0.5f);// 4dp
        // 默认的激光位置
        if (laserPosition <= 0) {
            // Used only while the position is not positive, e.g. a horizontal band at top 700
            // gives 700+50 = 750. A positive value is kept across draws.
            laserPosition = (horizontal ? frameRect.top : frameRect.left) + laserMargin;
        }
        // The start colour keeps laserColor's RGB with alpha 0x01. E.g. 0xFF00FF00 gives the hex
        // "ff00ff00", then "00ff00", then "0100ff00", which is 0x0100FF00. That fades into the
        // full laserColor over gradientInset pixels.
        Shader renderShader = new LinearGradient(frameRect.left, laserPosition, frameRect.left, laserPosition + gradientInset,
                Integer.valueOf("01" + Integer.toHexString(laserColor).substring(2), 16), laserColor, Shader.TileMode.MIRROR);
        gradientPaint.setShader(renderShader);
        RectF rectF;
        if (horizontal) {
            // Horizontally the oval spans the frame width less 50 px on each side and is
            // gradientInset tall; vertically the axes swap.
            rectF = new RectF(frameRect.left + laserMargin, laserPosition,
                    frameRect.right - laserMargin, laserPosition + gradientInset);
        } else {
            rectF = new RectF(laserPosition, frameRect.top + laserMargin,
                    laserPosition + gradientInset, frameRect.bottom - laserMargin);
        }
        canvas.drawOval(rectF, ovalPaint);
        // The animator sweeps 2 px beyond the frame along the active axis, e.g. 698 to 902 for a
        // 700..900 band. It runs 2400 ms each way, reversing forever, and passes each update to a
        // VinLineAnimListener built on this view.
        if (scanAnimator == null) {
            if (horizontal) {
                scanAnimator = ValueAnimator.ofInt(frameRect.top - 2, frameRect.bottom + 2);
            } else {
                scanAnimator = ValueAnimator.ofInt(frameRect.left - 2, frameRect.right + 2);
            }
            scanAnimator.setRepeatCount(ValueAnimator.INFINITE);
            scanAnimator.setRepeatMode(ValueAnimator.REVERSE);
            scanAnimator.setDuration(2400);
            VinLineAnimListener scanListener = new VinLineAnimListener(this);
            scanAnimator.addUpdateListener(scanListener);
            scanAnimator.start();
        }


    }


    /**
     * Only forwards to super; frameRect and all icon positions are recomputed from getWidth and
     * getHeight in every onDraw.
     */
    @Override
    public final void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
    }

    /**
     * ACTION_DOWN records its position and falls into the tap handling with zero movement, so a
     * tap acts on the down event. An up event within 500 ms is then stopped by the debounce. E.g.
     * a down at t=0 acts, and an up at t=120 returns super; a press held over 500 ms acts again on
     * up.
     */
    @Override
    public final boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                touchDownX = event.getX();
                touchDownY = event.getY();
                // 不加 break，按下时同样进行点击判断
            case MotionEvent.ACTION_UP:
                // A move of 10 px or more on either axis between down and up counts as a drag and
                // skips every action.
                if (Math.abs(event.getX() - touchDownX) >= 10 || Math.abs(event.getY() - touchDownY) >= 10) {
                    break;
                }
                int clickX = (int) event.getX();
                int clickY = (int) event.getY();
                Log.d("clickTest", "x:" + clickX + " y:" + clickY);
                // lastClickTime is static, so the 500 ms debounce is shared by every instance of
                // this view.
                if (System.currentTimeMillis() - lastClickTime < 500) {
                    return super.onTouchEvent(event);
                } else {
                    lastClickTime = System.currentTimeMillis();
                }
                Log.d("clickTest", "backRect:" + backRect);
                // With Camera2, turning the torch off calls updatePreview and turning it on calls
                // enableTorch on the analyser.
                if (lightRect.contains(clickX, clickY)) {
                    // torchOn is flipped before the camera call. With CameraX and a null camera
                    // (not bound yet), turning on sets it back: icon and torch stay off.
                    if (torchOn) {
                        torchOn = false;
                        if (ScanActivity.useCameraX()) {
                            Camera camera = ((ScanActionHandler) actionCallback).activity.cameraController.camera;
                            if (camera != null) {
                                camera.getCameraControl().enableTorch(false);
                            }
                        } else {
                            ((ScanActionHandler) actionCallback).activity.camera2Analyser.updatePreview();
                        }
                    } else {
                        torchOn = true;
                        if (ScanActivity.useCameraX()) {
                            Camera camera = ((ScanActionHandler) actionCallback).activity.cameraController.camera;
                            if (camera != null) {
                                camera.getCameraControl().enableTorch(true);
                            } else {
                                torchOn = false;
                            }
                        } else {
                            ((ScanActionHandler) actionCallback).activity.camera2Analyser.enableTorch();
                        }
                    }
                }
                // The back icon sets result code 2 with an empty Intent, then closes the screen
                // through a ScanCloseTask posted to the UI thread.
                if (backRect.contains(clickX, clickY)) {
                    ScanActivity scanActivity = ((ScanActionHandler) actionCallback).activity;
                    scanActivity.setResult(2, new Intent());
                    scanActivity.runOnUiThread(new ScanCloseTask(scanActivity));
                }
                if (albumRect.contains(clickX, clickY)) {
                    ((ScanActionHandler) actionCallback).openAlbum();
                }
                // Stopping the animator makes the next onDraw build a new one whose range follows
                // the new orientation's frame.
                if (switchRect.contains(clickX, clickY)) {
                    horizontal = !horizontal;
                    stopScanAnimation();
                }
                // Every handled tap redraws, which refreshes the torch icon and, after a switch,
                // the frame and icon layout.
                invalidate();
                break;
            // Actions other than down and up go straight to the default View handling.
            default: {
                return super.onTouchEvent(event);
            }
        }

        return super.onTouchEvent(event);
    }

    /**
     * Must receive a ScanActionHandler before the first draw, because onDraw calls startFocus
     * through a cast.
     */
    public void setMaskViewActionCallback(ScanCallback actionCallback) {
        this.actionCallback = actionCallback;
    }

    public int getMaskType() {
        return maskType;
    }

    /**
     * Stores the type that onDraw uses to pick the title hint, then triggers a redraw.
     */
    public void setMaskType(int maskType) {
        Logger.debug(getClass(), "TAG-XtScannerLog-", "setMaskType:" + maskType);
        this.maskType = maskType;
        switch (maskType) {
            case 1:
                ResourcesCompat.getDrawable(getResources(), R.drawable.ic_ocr_id_card_locator_front, null);
                break;
            case 2:
                ResourcesCompat.getDrawable(getResources(), R.drawable.ic_ocr_id_card_locator_back, null);
                break;
        }
        invalidate();
    }

    public void setLineColor(int color) {

    }

    /**
     * Does not invalidate, so the new colour appears on the next draw.
     */
    public void setMaskColor(int color) {
        this.maskColor = color;
    }

    /**
     * Returns the live rectangle that every onDraw overwrites, so a caller holding it sees the
     * latest frame.
     */
    @Override
    public Rect getFrameRect() {
        return frameRect;
    }

    @Override
    public void setScanAnalyserCallback(FrameListener analyserCallback) {

    }

    /**
     * Returns a copy grown by 2% of the width and height on each side, with no clamping to the
     * view. E.g. a 1080x200 band at x 0 grows by 21 px and 4 px to x -21..1101.
     */
    public Rect getFrameRectExtend() {
        Rect extendRect = new Rect(frameRect);
        int extendW = (int) ((extendRect.right - extendRect.left) * 0.02f);
        int extendH = (int) ((extendRect.bottom - extendRect.top) * 0.02f);
        extendRect.left = extendRect.left - extendW;
        extendRect.right = extendRect.right + extendW;
        extendRect.top = extendRect.top - extendH;
        extendRect.bottom = extendRect.bottom + extendH;
        return extendRect;
    }

    public void setOrientation(int orientation) {

    }

    /**
     * Every constructor repeats the same steps, ending with initResources so the paints and
     * bitmaps exist before any draw.
     */
    public MaskViewForCustomerVIN(Context context) {
        super(context);
        //设置view在绘制过程使用离屏缓存
        setLayerType(View.LAYER_TYPE_SOFTWARE, null);

        outlinePaint.setColor(Color.WHITE);
        outlinePaint.setStyle(Paint.Style.STROKE);
        // A stroke width of 0 draws a one-pixel hairline whatever the canvas scale.
        outlinePaint.setStrokeWidth(0);
        // 作用是将图片对应的区域置白
        clearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        // A zero position makes the first laser draw start at the frame edge plus laserMargin.
        laserPosition = 0;
        laserMargin = 50;// 默认上下刷动边距
        initialized = true;
        initResources();
    }

    public MaskViewForCustomerVIN(Context context, AttributeSet attrs) {
        super(context, attrs);
        //设置view在绘制过程使用离屏缓存
        setLayerType(View.LAYER_TYPE_SOFTWARE, null);

        outlinePaint.setColor(Color.WHITE);
        outlinePaint.setStyle(Paint.Style.STROKE);
        outlinePaint.setStrokeWidth(0);
        // 作用是将图片对应的区域置白
        clearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        laserPosition = 0;
        laserMargin = 50;// 默认上下刷动边距
        initialized = true;
        initResources();
    }

    public MaskViewForCustomerVIN(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        //设置view在绘制过程使用离屏缓存
        setLayerType(View.LAYER_TYPE_SOFTWARE, null);

        outlinePaint.setColor(Color.WHITE);
        outlinePaint.setStyle(Paint.Style.STROKE);
        outlinePaint.setStrokeWidth(0);
        // 作用是将图片对应的区域置白
        clearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        laserPosition = 0;
        laserMargin = 50;// 默认上下刷动边距
        initialized = true;
        initResources();
    }

    /**
     * Listeners are removed first so that cancel and end deliver no further updates to the
     * listener. Nulling the field lets onDraw create a fresh animator, and the call does nothing
     * when no animator exists.
     */
    public final void stopScanAnimation() {
        if (scanAnimator != null) {
            scanAnimator.removeAllUpdateListeners();
            scanAnimator.cancel();
            scanAnimator.end();
            scanAnimator = null;
        }
    }

    /**
     * Applies a configuration: mask type from type, mask colour from clsModelPath and, when
     * detModelPath is set, a stopped animator so the next onDraw restarts it. It must run before
     * the view first draws, since onDraw reads scanConfig.
     */
    public void setScanConfig(OcrConfig scanConfig) {
        this.scanConfig = scanConfig;
        setMaskType(scanConfig.type);

        String maskColorConfig = scanConfig.clsModelPath; // 控制底层背景颜色
        if (!TextUtils.isEmpty(maskColorConfig)) {
            // An unparseable colour string throws IllegalArgumentException here, after scanConfig
            // and maskType are already updated.
            this.maskColor = Color.parseColor(maskColorConfig);
        }
        String detColorConfig = scanConfig.detModelPath;
        if (!TextUtils.isEmpty(detColorConfig)) {
            stopScanAnimation();
        }
        invalidate();

   }

}
