/*
 * Draws the scan overlay above the camera preview: a dimmed shade with a rounded cut-out window, a
 * moving laser band, button icons, an ID-card locator image and a hint line, and turns taps on
 * those icons into torch, album and capture actions. onSizeChanged fixes the card-shaped
 * contentRect, and onDraw derives framePath and the clamped frameRect from it according to
 * maskType and the OcrConfig flags. onTouchEvent hit-tests the same pixel offsets onDraw uses to
 * place the icons. onDraw and onTouchEvent read scanConfig unchecked, so setScanConfig must run
 * before the first draw or touch.
 */
package com.xt.ocr.sdk.view;

import config.OcrConfig;

import camera.FrameAnalyzer;
import camera.FrameListener;

import app.scan.api.ScanCallback;

import scan.support.ScanUtils;

import scan.view.ScanFrameHost;
import scan.view.MaskViewAnimListener;

import ocr.scan.handlers.ScanActionHandler;

import android.animation.ValueAnimator;
import android.content.Context;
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
import android.graphics.drawable.Drawable;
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
import com.xt.ocr.sdk.api.LogFormatter;
import com.xt.ocr.sdk.api.Logger;
import com.xt.ocr.sdk.ui.ScanActivity;

import java.util.ArrayList;

/**
 * 扫描上层的遮罩
 */
public class MaskView extends View implements ScanFrameHost {

    /**
     * 默认遮罩类型
     */
    private static final int MASK_TYPE_DEFAULT = 0;

    /**
     * Pointer position at ACTION_DOWN, which onTouchEvent compares against later events to decide
     * whether the gesture is a tap.
     */
    public float downX;
    public float downY;

    /**mask type*/
    public int maskType = MASK_TYPE_DEFAULT;
    /**
     * Fills the laser oval in onDraw; it is given laserColor both in loadResources and whenever
     * onDraw parses a new colour.
     */
    public Paint ovalPaint;
    public Paint borderPaint;
    /**
     * The icon bitmaps are decoded and rescaled in loadResources: 80 by 80 px for torch and album,
     * 150 by 150 px for capture. The 40 and 75 px offsets in onDraw and onTouchEvent are half of
     * these sizes.
     */
    public Bitmap lightOnBitmap;
    public Bitmap lightOffBitmap;
    public Bitmap albumBitmap;
    public Bitmap captureBitmap;
    /**
     * Chooses between lightOnBitmap and lightOffBitmap when drawing, and is flipped by a tap on
     * the torch icon.
     */
    public boolean torchOn;
    /**
     * 默认阴影区域颜色
     */
    public int maskColor = Color.argb(100, 0, 0, 0);

    /**
     * Its CLEAR xfermode erases every pixel the path covers, which is what punches the window
     * through the shade; it only works on the software layer set in the constructors.
     */
    public final Paint clearPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * 边框画笔
     */
    public final Paint strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * 内容区域，也就是镂空扫描区域
     */
    public final Rect contentRect = new Rect();
    /**
     * 扫描区域
     */
    public final Rect frameRect = new Rect();
    /**
     * 除阴影外的路径
     */
    public final Path framePath;
    /**
     * Stored by setScanAnalyserCallback; a capture tap sets FrameAnalyzer.ocrPending only while
     * this is non-null.
     */
    public FrameListener scanAnalyserCallback;

    /**
     * 扫描光束
     */
    public Paint laserPaint;
    /**
     * 光束的偏移量
     */
    public int laserY;

    /**
     * Starts as the xt_scan_mask_laser resource colour and is replaced in onDraw whenever
     * detModelPath holds a colour string.
     */
    public int laserColor;

    /**
     * 扫描光束到左右两边的距离
     */
    public final int laserInset;
    /**
     * 扫描光束的高度
     */
    public int gradientHeight;

    /**
     * 扫描区域动画 光波
     */
    public ValueAnimator laserAnimator;
    /**
     * 是否开启光波动画
     */
    public final boolean scanEnabled;

    /**
     * Loaded with the front locator in loadResources and swapped by setMaskType for types 1 and 2;
     * onDraw sets its bounds only for those two types and draws it whenever it is non-null.
     */
    public Drawable locatorDrawable;

    /**
     * Cast to ScanActionHandler in onTouchEvent before album and torch actions, so any callback
     * set here must be that type and non-null before those icons are tapped.
     */
    public ScanCallback actionCallback;

    /**
     * Drives most drawing decisions: useGpu picks the icon layout, detectEnabled and clsEnabled
     * show the album and torch icons, and recModelPath overrides the hint text.
     */
    public OcrConfig scanConfig;

    /**
     * Applies a new configuration: the mask type first, so the locator drawable is chosen, then
     * the optional shade colour and laser reset, and finally a redraw.
     */
    public void setScanConfig(OcrConfig scanConfig) {
        this.scanConfig = scanConfig;
        setMaskType(scanConfig.type);
        String clsModelPath = scanConfig.clsModelPath;
        // Color.parseColor throws IllegalArgumentException for a string it cannot parse, so a
        // non-empty value must be a valid colour string; an empty one keeps the current maskColor.
        if (!TextUtils.isEmpty(clsModelPath)) {
            maskColor = Color.parseColor(clsModelPath);
        }
        if (!TextUtils.isEmpty(scanConfig.detModelPath)) {
            // Drops any running animator so that the next onDraw, finding laserAnimator null,
            // builds a fresh one over the current contentRect.
            stopLaserAnimation();
        }
        invalidate();
    }

    /**
     * Listeners are removed before cancel and end, so the ending animator sends no last value to
     * the view. Setting the field to null is what lets onDraw start a new animator.
     */
    public final void stopLaserAnimation() {
        if(laserAnimator != null) {
            laserAnimator.removeAllUpdateListeners();
            laserAnimator.cancel();
            laserAnimator.end();
            laserAnimator = null;
        }
    }

    public MaskView(Context context) {
        super(context);
        new ArrayList<>();
        framePath = new Path();
        // CLEAR blending through clearPaint needs software rendering, so every constructor
        // disables hardware acceleration for this view.
        setLayerType(LAYER_TYPE_SOFTWARE, null);
        strokePaint.setColor(Color.WHITE);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeWidth(6f);
        clearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        // Laser band inset in pixels from the left and right of the window; onDraw also uses it as
        // the first laser offset below the window top.
        laserInset = 50;
        laserY = 0;
        scanEnabled = true;
        // Must run last, after the paints exist, because it creates the laser and oval paints and
        // the icon bitmaps that onDraw uses.
        loadResources();
    }

    public MaskView(Context context, AttributeSet attrs) {
        super(context, attrs);
        new ArrayList<>();
        framePath = new Path();
        //  使用软件绘制，能够使用PorterDuff，关闭硬件加速
        setLayerType(LAYER_TYPE_SOFTWARE, null);
        strokePaint.setColor(Color.WHITE);
        strokePaint.setStyle(Paint.Style.STROKE);
        //设置线的大小的
        strokePaint.setStrokeWidth(6f);
        //覆盖
        clearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        laserInset = 50;
        laserY = 0;
        scanEnabled = true;
        loadResources();
    }

    public MaskView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        new ArrayList<>();
        framePath = new Path();
        setLayerType(LAYER_TYPE_SOFTWARE, null);
        strokePaint.setColor(Color.WHITE);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeWidth(6f);
        clearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        laserInset = 50;
        laserY = 0;
        scanEnabled = true;
        loadResources();
    }

    @Override
    public final void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // A zero-size callback is ignored, leaving the previous contentRect in place.
        if (w > 0 && h > 0) {
            float scale;
            if (h > w) {
                // 竖屏
                scale = 0.9f;
            } else {
                scale = 0.72f;
            }
            final int cardWidth = (int) (w * scale);
            int idCardHeight = cardWidth * 400 / 620;

            int startTop = (h - idCardHeight) / 2;
            int startLeft = (w - cardWidth) / 2;

            contentRect.left = startLeft;
            contentRect.top = startTop;
            contentRect.right = cardWidth + startLeft;
            contentRect.bottom = idCardHeight + startTop;
        }
    }

    @Override
    public final void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int contentWidth = contentRect.width();
        int contentHeight = contentRect.height();
        int rectLeft = contentRect.left;
        int rectTop = contentRect.top;
        int rectRight = contentRect.right;
        int rectBottom = contentRect.bottom;
        // 绘制阴影区域
        canvas.drawColor(maskColor);
        // 构建边框路径
        switch (maskType) {
            case 1:
            case 2:
            case 4:
            case 7:
            case 8:
            case 9:
            case 10:
            case 11:
            case 12:
            case 13:
                buildFramePath(rectLeft, rectTop, rectRight, rectBottom);
                break;
            case 3:
                // Without useGpu the plate window is shortened by an eighth of the view height at
                // top and bottom; with a 1920 px view that is 240 px each.
                if (!scanConfig.useGpu) {
                    rectTop = contentRect.top + getHeight() / 8;
                    rectLeft = contentRect.left;
                    rectRight = contentRect.right;
                    rectBottom = contentRect.bottom - getHeight() / 8;
                }
                buildFramePath(rectLeft, rectTop, rectRight, rectBottom);

                break;
            case 5:
            case 6:
                // Without useGpu the license window ignores contentRect and spans the view, minus
                // 100 px at each side and 10 px at top and bottom.
                if (!scanConfig.useGpu) {
                    rectLeft = 100;
                    rectRight = getWidth() - 100;
                    rectTop = 10;
                    rectBottom = getHeight() - 10;
                }
                buildFramePath(rectLeft, rectTop, rectRight, rectBottom);
                break;
        }
        // 处理一下区域的大小
        if(rectLeft<0) {
            rectLeft = 0;
        }
        if(rectTop<0) {
            rectTop = 0;
        }
        if(rectRight<0) {
            rectRight = 0;
        } else if(rectRight>getWidth()) {
            rectRight = getWidth();
        }
        if(rectBottom<0) {
            rectBottom = 0;
        } else if(rectBottom>getHeight()) {
            rectBottom = getHeight();
        }
        // 设置扫描区域
        frameRect.left = rectLeft;
        frameRect.top = rectTop;
        frameRect.right = rectRight;
        frameRect.bottom = rectBottom;
        // 绘制
        canvas.drawPath(framePath, strokePaint);
        canvas.drawPath(framePath, clearPaint);
        // 处理扫描动画
        if (!TextUtils.isEmpty(scanConfig.detModelPath)) {
            // 扫描动画
            String colorConfig = scanConfig.detModelPath;
            Log.d("TAG-XtScannerLog-".concat(getClass().getName()), LogFormatter.format("colorConfig:", colorConfig));
            if (!TextUtils.isEmpty(colorConfig)) {
                // 解析颜色
                laserColor = Color.parseColor(colorConfig);
                laserPaint.setColor(laserColor);
                ovalPaint.setColor(laserColor);
            }
            // The laser height is 4 dp in pixels. At density 3 that is 12.0, and adding 0.5 before
            // the cast rounds it, giving gradientHeight 12.
            float laserHeight = 4 * getContext().getResources().getDisplayMetrics().density;

            gradientHeight = (int) (0.5f + laserHeight);

            // A non-positive offset is treated as unset and moved 50 px below the window top.
            if (laserY <= 0) {
                laserY = contentRect.top + laserInset;
            }
            // 设置渐变
            final Shader shader = new LinearGradient(contentRect.left, laserY, contentRect.left,
                    laserY + gradientHeight, Integer.valueOf("01" + Integer.toHexString
                            (laserColor).substring(2), 16), laserColor, Shader.TileMode.MIRROR);

            // The gradient runs from the laser colour with its alpha byte replaced by 01 to the
            // full colour, mirrored over one band height.
            laserPaint.setShader(shader);
            // 绘制椭圆
            canvas.drawOval(new RectF(contentRect.left + laserInset, laserY,
                    contentRect.right - laserInset, laserY + gradientHeight), ovalPaint);
            // 开启动画
            if (scanEnabled && laserAnimator == null) {
                laserAnimator = ValueAnimator.ofInt(contentRect.top - 2, contentRect.bottom + 2);
                laserAnimator.setRepeatCount(ValueAnimator.INFINITE);
                laserAnimator.setRepeatMode(ValueAnimator.REVERSE);
                laserAnimator.setDuration(2400L);
                laserAnimator.addUpdateListener(new MaskViewAnimListener(MaskView.this));
                laserAnimator.start();
            }
        }

        // With useGpu the icons sit on the vertical centre line: album above the window (160 px,
        // or 400 px for type 0), torch 80 px below it and capture 300 px from the bottom. The hit
        // boxes in onTouchEvent repeat these numbers, so change both together.
        if (scanConfig.useGpu) {
            if (scanConfig.detectEnabled) {
                // 绘制相册按钮
                if (!(maskType == MASK_TYPE_DEFAULT)) {
                    canvas.drawBitmap(albumBitmap,
                            getWidth() / 2f - 40,
                            rectTop - 160, null);
                } else {
                    canvas.drawBitmap(albumBitmap,
                            getWidth() / 2f - 40,
                            rectTop - 400, null);
                }
            }
            // 绘制补光灯
            if (scanConfig.clsEnabled) {
                canvas.drawBitmap(torchOn ? lightOnBitmap : lightOffBitmap,
                        getWidth() / 2f - 40,
                        rectBottom + 80, null);
            }
            // 绘制拍照框
            if (maskType == MASK_TYPE_DEFAULT) {
                canvas.drawBitmap(captureBitmap,
                        getWidth() / 2f - 75,
                        getHeight() - 300, null);
            }
        } else {
            // 绘制相册按钮
            if (scanConfig.detectEnabled) {
                canvas.drawBitmap(albumBitmap,
                        0,
                        getHeight() / 2f - 40, null);
            }
            // 绘制补光灯
            if (scanConfig.clsEnabled) {
                canvas.drawBitmap(torchOn ? lightOnBitmap : lightOffBitmap,
                        torchOn ? getWidth() - 100 : getWidth() - 100,
                        getHeight() / 2f - 40, null);
            }
            // 绘制拍照框
            if (maskType == MASK_TYPE_DEFAULT) {
                canvas.drawBitmap(captureBitmap,
                        getWidth() / 2f - 75,
                        getHeight() - 150, null);
            }
        }


        // 绘制locator
        if (maskType == 1) {
            locatorDrawable.setBounds((int) (rectLeft + 0.5974155f * contentWidth), (int) (rectTop + 0.17405063f * contentHeight),
                    (int) (rectLeft + 0.95725644f * contentWidth), (int) (rectTop + 0.7531645f * contentHeight));
        } else  if (maskType == 2) {
            locatorDrawable.setBounds((int) (rectLeft + 0.050695825f * contentWidth), (int) (rectTop + 0.07594936f * contentHeight),
                    (int) (rectLeft + 0.24850895f * contentWidth), (int) (rectTop + 0.41455695f * contentHeight));
        }
        if (locatorDrawable != null) {
            locatorDrawable.draw(canvas);
        }

        // 绘制提示文本
        TextPaint textPaint = new TextPaint();
        textPaint.setColor(Color.WHITE);
        textPaint.setStyle(Paint.Style.FILL);
        textPaint.setTextSize(50f);
        textPaint.setAntiAlias(true);
        StaticLayout staticLayout = null;
        String recConfig = scanConfig.recModelPath;
        // A non-empty recModelPath is shown as the hint text as it is. Otherwise, types 1 to 13
        // use text cached in ScanUtils.cache under the type number as a string and fall back to
        // their string resource, while type 0 always uses xt_ocr_hint.
        if (TextUtils.isEmpty(recConfig)) {
            String cacheTips = ScanUtils.cache.get(String.valueOf(maskType));
            switch (maskType) {
                case 0:
                    staticLayout = new StaticLayout(getResources().getString(R.string.xt_ocr_hint), textPaint, getWidth() / 2, Layout.Alignment.ALIGN_CENTER, 1f, 0f, true);
                    break;
                case 1:
                    if (TextUtils.isEmpty(cacheTips)) {
                        cacheTips = getResources().getString(R.string.xt_id_card_front_hint);
                    }
                    staticLayout = new StaticLayout(cacheTips, textPaint, getWidth() / 2, Layout.Alignment.ALIGN_CENTER, 1f, 0f, true);
                    break;
                case 2:
                    if (TextUtils.isEmpty(cacheTips)) {
                        cacheTips = getResources().getString(R.string.xt_id_card_back_hint);
                    }
                    staticLayout = new StaticLayout(cacheTips, textPaint, getWidth() / 2, Layout.Alignment.ALIGN_CENTER, 1f, 0f, true);
                    break;
                case 3:
                    if (TextUtils.isEmpty(cacheTips)) {
                        cacheTips = getResources().getString(R.string.xt_license_plate_hint);
                    }
                    staticLayout = new StaticLayout(cacheTips, textPaint, getWidth() / 2, Layout.Alignment.ALIGN_CENTER, 1f, 0f, true);
                    break;
                case 4:
                    if (TextUtils.isEmpty(cacheTips)) {
                        cacheTips = getResources().getString(R.string.xt_bank_card_hint);
                    }
                    staticLayout = new StaticLayout(cacheTips, textPaint, getWidth() / 2, Layout.Alignment.ALIGN_CENTER, 1f, 0f, true);
                    break;
                case 5:
                    if (TextUtils.isEmpty(cacheTips)) {
                        cacheTips = getResources().getString(R.string.xt_business_license_hint);
                    }
                    staticLayout = new StaticLayout(cacheTips, textPaint, getWidth() / 2, Layout.Alignment.ALIGN_CENTER, 1f, 0f, true);
                    break;
                case 6:
                    if (TextUtils.isEmpty(cacheTips)) {
                        cacheTips = getResources().getString(R.string.xt_custom_license_hint);
                    }
                    staticLayout = new StaticLayout(cacheTips, textPaint, getWidth() / 2, Layout.Alignment.ALIGN_CENTER, 1f, 0f, true);
                    break;
                case 7:
                    if (TextUtils.isEmpty(cacheTips)) {
                        cacheTips = getResources().getString(R.string.xt_security_card_hint);
                    }
                    staticLayout = new StaticLayout(cacheTips, textPaint, getWidth() / 2, Layout.Alignment.ALIGN_CENTER, 1f, 0f, true);
                    break;
                case 8:
                    if (TextUtils.isEmpty(cacheTips)) {
                        cacheTips = getResources().getString(R.string.xt_receipt_hint);
                    }
                    staticLayout = new StaticLayout(cacheTips, textPaint, getWidth() / 2, Layout.Alignment.ALIGN_CENTER, 1f, 0f, true);
                    break;
                case 9:
                    if (TextUtils.isEmpty(cacheTips)) {
                        cacheTips = getResources().getString(R.string.xt_vin_hint);
                    }
                    staticLayout = new StaticLayout(cacheTips, textPaint, getWidth() / 2, Layout.Alignment.ALIGN_CENTER, 1f, 0f, true);
                    break;
                case 10:
                    if (TextUtils.isEmpty(cacheTips)) {
                        cacheTips = getResources().getString(R.string.xt_drive_hint);
                    }
                    staticLayout = new StaticLayout(cacheTips, textPaint, getWidth() / 2, Layout.Alignment.ALIGN_CENTER, 1f, 0f, true);
                    break;
                case 11:
                    if (TextUtils.isEmpty(cacheTips)) {
                        cacheTips = getResources().getString(R.string.xt_phone_no_hint);
                    }
                    staticLayout = new StaticLayout(cacheTips, textPaint, getWidth() / 2, Layout.Alignment.ALIGN_CENTER, 1f, 0f, true);
                    break;
                case 12:
                    if (TextUtils.isEmpty(cacheTips)) {
                        cacheTips = getResources().getString(R.string.xt_bicycle_plate_hint);
                    }
                    staticLayout = new StaticLayout(cacheTips, textPaint, getWidth() / 2, Layout.Alignment.ALIGN_CENTER, 1f, 0f, true);
                    break;
                case 13:
                    if (TextUtils.isEmpty(cacheTips)) {
                        cacheTips = getResources().getString(R.string.xt_boarding_pass_hint);
                    }
                    staticLayout = new StaticLayout(cacheTips, textPaint, getWidth() / 2, Layout.Alignment.ALIGN_CENTER, 1f, 0f, true);
                    break;
                default:
                    staticLayout = new StaticLayout("error", textPaint, getWidth() / 2, Layout.Alignment.ALIGN_CENTER, 1f, 0f, true);
                    break;
            }
        } else {
            staticLayout = new StaticLayout(recConfig, textPaint, getWidth() / 2, Layout.Alignment.ALIGN_CENTER, 1f, 0f, true);
        }
        // The layout is half the view wide and shifted right by a quarter of the width, so it is
        // centred. It is drawn with its top at three quarters of the height. save and restore keep
        // the translation from affecting later drawing.
        canvas.save();
        if (!TextUtils.isEmpty(null)) {
            canvas.translate(getWidth() / 4f, getHeight() * 1f / 8f);
        } else {
            canvas.translate(getWidth() / 4f, getHeight() * 6f / 8f);
        }
        staticLayout.draw(canvas);
        canvas.restore();
    }

    /**
     * Rebuilds framePath as a rounded rectangle, traced counter-clockwise from the right edge just
     * below the top corner. Each corner is a quadratic curve with its control point at the sharp
     * corner.
     */
    public final Path buildFramePath(float rectLeft, float rectTop, float rectRight, float rectBottom) {
        framePath.reset();
        float cornerWidth = (rectRight - rectLeft) / 2f;
        float cornerHeight = (rectBottom - rectTop) / 2f;
        // 圆角最大50，且不超过宽高的一半
        if (!(50f > cornerWidth)) {
            cornerWidth = 50f;
        }
        if (!(50f > cornerHeight)) {
            cornerHeight = 50f;
        }

        float lineWidth = (rectRight - rectLeft) - 2 * cornerWidth;
        float lineHeight = (rectBottom - rectTop) - 2 * cornerHeight;

        framePath.moveTo(rectRight, rectTop + cornerHeight);
        framePath.rQuadTo(0, -cornerHeight, -cornerWidth, -cornerHeight);
        framePath.rLineTo(-lineWidth, 0);

        framePath.rQuadTo(-cornerWidth, 0, -cornerWidth, cornerHeight);
        framePath.rLineTo(0, lineHeight);

        framePath.rQuadTo(0, cornerHeight, cornerWidth, cornerHeight);
        framePath.rLineTo(lineWidth, 0);

        framePath.rQuadTo(cornerWidth, 0, cornerWidth, -cornerHeight);
        framePath.rLineTo(0, -lineHeight);
        framePath.close();
        return framePath;
    }

    public void setMaskColor(int maskColor) {
        this.maskColor = maskColor;
    }

    public int getMaskType() {
        return maskType;
    }

    /**
     * Only types 1 and 2 load a locator drawable; every other type keeps the previous one. The
     * redraw applies the new layout and hint.
     */
    public void setMaskType(int maskType) {
        Logger.debug(getClass(), "TAG-XtScannerLog-", "setMaskType:" + maskType);
        this.maskType = maskType;
        switch (maskType) {
            case 2:
                locatorDrawable = ResourcesCompat.getDrawable(getResources(), R.drawable.ic_ocr_id_card_locator_back, null);
                break;
            case 1:
                locatorDrawable = ResourcesCompat.getDrawable(getResources(), R.drawable.ic_ocr_id_card_locator_front, null);
                break;
        }
        invalidate();
    }

    @Override
    public Rect getFrameRect() {
        if (maskType == MASK_TYPE_DEFAULT) {
            return new Rect(0, 0, getWidth(), getHeight());
        }
        return new Rect(frameRect);
    }

    /**
     * Grows contentRect, not frameRect, by 2% of its width and height on each side, truncated to
     * whole pixels. A 972 by 627 rect at (54, 646) becomes (35, 634, 1045, 1285).
     */
    public Rect getFrameRectExtend() {
        Rect rect = new Rect(contentRect);
        int w = (int) ((contentRect.right - contentRect.left) * 0.02f);
        int h = (int) ((contentRect.bottom - contentRect.top) * 0.02f);
        rect.left = rect.left - w;
        rect.right = rect.right + w;
        rect.top = rect.top - h;
        rect.bottom = rect.bottom + h;
        return rect;
    }

    public void setOrientation(int o) {

    }

    public void setLineColor(int lineColor) {

    }

    @Override
    public void setScanAnalyserCallback(FrameListener frameListener) {
        this.scanAnalyserCallback = frameListener;
    }

    public void setMaskViewActionCallback(ScanCallback actionCallback) {
        this.actionCallback = actionCallback;
    }

    /**
     * 加载需要的bitmap
     */
    public final void loadResources() {
        locatorDrawable = ResourcesCompat.getDrawable(getResources(), R.drawable.ic_ocr_id_card_locator_front, null);

        lightOnBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ic_ocr_light_on);
        lightOnBitmap = Bitmap.createScaledBitmap(lightOnBitmap, 80, 80, true);
        lightOffBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ic_ocr_light_off);
        lightOffBitmap = Bitmap.createScaledBitmap(lightOffBitmap, 80, 80, true);
        albumBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ic_ocr_album);
        albumBitmap = Bitmap.createScaledBitmap(albumBitmap, 80, 80, true);
        captureBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ic_ocr_capture);
        captureBitmap = Bitmap.createScaledBitmap(captureBitmap, 150, 150, true);
        Bitmap captureBitmapPress = BitmapFactory.decodeResource(getResources(), R.drawable.ic_ocr_capture_press);
        captureBitmapPress = Bitmap.createScaledBitmap(captureBitmap, 150, 150, true);
        // 边框
        borderPaint = new Paint();
        borderPaint.setColor(Color.WHITE);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(5);
        // 扫描光束
        laserPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // This resource colour is the laser default; onDraw replaces it whenever detModelPath is
        // non-empty.
        laserColor = getResources().getColor(R.color.xt_scan_mask_laser);
        laserPaint.setColor(laserColor);
        ovalPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        ovalPaint.setColor(laserColor);
    }

    @Override
    public final boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downY = event.getY();
                break;
            case MotionEvent.ACTION_UP:
                break;
            default:
                return super.onTouchEvent(event);
        }
        if (Math.abs(event.getX() - downX) < 10
                && Math.abs(event.getY() - downY) < 10) {
            float x = event.getX();
            float y = event.getY();
            // The useGpu branch tests the same layout that onDraw draws with useGpu. Album and
            // torch boxes are 80 px wide and centred on the view, and the capture box is 150 px
            // square, 300 px from the bottom.
            if (scanConfig.useGpu) {
                if (maskType == MASK_TYPE_DEFAULT) {
                    // 判断是否点击了拍照键
                    if (x > getWidth() / 2f - 75 && x < getWidth() / 2f + 75
                            && y > getHeight() - 300 && y < getHeight() - 150) {
                        // Capture sets only the static FrameAnalyzer.ocrPending flag; the
                        // analyser, not this view, takes the picture.
                        if (scanAnalyserCallback != null) {
                            Log.d("ttttttt", "take photo");
                            FrameAnalyzer.ocrPending = true;
                        }
                    }

                    // 判断是否点击了选择相册
                    if (x > getWidth() / 2f - 40 && x < getWidth() / 2f + 40
                            && y > frameRect.top - 400 && y < frameRect.top - 400 + 80) {
                        // 判断是否显示相册按钮
                        if (scanConfig.detectEnabled) {
                            ((ScanActionHandler) actionCallback).openAlbum();
                        }
                    }
                } else {
                    // 判断是否点击了选择相册
                    if (x > getWidth() / 2f - 40 && x < getWidth() / 2f + 40
                            && y > frameRect.top - 160 && y < frameRect.top - 160 + 80) {
                        // 判断是否显示相册按钮
                        if (scanConfig.detectEnabled) {
                            ((ScanActionHandler) actionCallback).openAlbum();
                        }
                    }
                }

                // 判断是否点击了补光灯
                if (x > getWidth() / 2f - 40 && x < getWidth() / 2f + 40
                        && y > frameRect.bottom + 80 && y < frameRect.bottom + 80 + 80) {
                    // 判断是否显示补光灯
                    if (scanConfig.clsEnabled) {
                        // 处理点击监听 开启或关闭补光灯
                        torchOn = !torchOn;
                        // 刷新
                        invalidate();
                        // Torch control goes through the handler's activity. With CameraX the
                        // bound camera's CameraControl is used; otherwise camera2Analyser is
                        // called.
                        ScanActionHandler handler = (ScanActionHandler) actionCallback;
                        if (torchOn) {
                            // CameraX only works once the camera is bound. Until then, the flag
                            // is set back, so the icon stays off like the torch.
                            if (ScanActivity.useCameraX()) {
                                Camera camera = handler.activity.cameraController.camera;
                                if (camera != null) {
                                    camera.getCameraControl().enableTorch(true);
                                } else {
                                    // CameraX can only light the torch once a camera is bound, so
                                    // without one the flag goes back to off and the icon stays in
                                    // step with the real torch.
                                    torchOn = false;
                                }
                            } else {
                                handler.activity.camera2Analyser.enableTorch();
                            }
                        } else {
                            if (ScanActivity.useCameraX()) {
                                Camera camera = handler.activity.cameraController.camera;
                                if (camera != null) {
                                    camera.getCameraControl().enableTorch(false);
                                }
                            } else {
                                handler.activity.camera2Analyser.updatePreview();
                            }
                        }
                    }
                }
                // 判断是否点击了拍照
                if (maskType == MASK_TYPE_DEFAULT) {
                    if (x > getWidth() / 2f - 75 && x < getWidth() / 2f + 75
                            && y > getHeight() - 300 && y < getHeight() - 150) {
                        // 拍照
                        Log.d("TAG-XtScannerLog-".concat(ScanActionHandler.class.getName()), "onCapture");
                    }
                }
            } else {
                // 判断是否点击了补光灯
                if (x > getWidth() - 100 && x < getWidth() - 100 + 80
                        && y > getHeight() / 2f - 40 && y < getHeight() / 2f + 40) {
                    // 判断是否显示补光灯
                    if (scanConfig.clsEnabled) {
                        // 处理点击监听 开启或关闭补光灯
                        torchOn = !torchOn;
                        // 刷新
                        invalidate();
                        ScanActionHandler handler = (ScanActionHandler) actionCallback;
                        if (torchOn) {
                            if (ScanActivity.useCameraX()) {
                                Camera camera = handler.activity.cameraController.camera;
                                if (camera != null) {
                                    camera.getCameraControl().enableTorch(true);
                                } else {
                                    // As in the useGpu branch, the flag is set back when no
                                    // CameraX camera is bound yet.
                                    torchOn = false;
                                }
                            } else {
                                handler.activity.camera2Analyser.enableTorch();
                            }
                        } else {
                            if (ScanActivity.useCameraX()) {
                                Camera camera = handler.activity.cameraController.camera;
                                if (camera != null) {
                                    camera.getCameraControl().enableTorch(false);
                                }
                            } else {
                                handler.activity.camera2Analyser.updatePreview();
                            }
                        }
                    }
                }

                // 判断是否点击了选择相册
                if (x > 0 && x < 0 + 80
                        && y > getHeight() / 2f - 40 && y < getHeight() / 2f + 40) {
                    // 判断是否显示相册按钮
                    if (scanConfig.detectEnabled) {
                        ((ScanActionHandler) actionCallback).openAlbum();
                    }
                }
                // 判断是否点击了拍照
                if (maskType == MASK_TYPE_DEFAULT) {
                    // The capture box spans the bottom 150 px, centred, matching the icon drawn at
                    // height - 150.
                    if (x > getWidth() / 2f - 75 && x < getWidth() / 2f + 75
                            && y > getHeight() - 150 && y < getHeight()) {
                        // 拍照
                        Log.d("TAG-XtScannerLog-".concat(ScanActionHandler.class.getName()), "onCapture");
                        if (scanAnalyserCallback != null) {
                            FrameAnalyzer.ocrPending = true;
                        }
                    }
                }
            }
        }
        // Taps also reach the superclass, so standard click handling still runs after the hit
        // tests.
        return super.onTouchEvent(event);
    }
}
