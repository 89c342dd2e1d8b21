/*
 * Draws a dimmed overlay with a card-shaped frame, an optional circle for the portrait or emblem,
 * and a tip line below. It also computes the matching frame in camera pixels, which is used for
 * cropping. setCardType picks the width-to-height ratio and recomputes the camera rect from the
 * last size given to setCameraSize, so the rect is right whichever of the two runs last.
 * getCenterMarkRect and getPreViewRect use the same ratio but different fill factors (85% of the
 * view width, 80% of the camera width), so they match in shape, not in scale.
 */
package com.tencent.ocr.sdk.component;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import com.tencent.ocr.sdk.base.R;

/**
 * 扫描遮罩: dims the preview outside the card frame and shows the tips under it. The card type sets
 * the frame's shape; getPreViewRect is the same frame in camera-frame pixels (even, for NV21).
 */
public class CameraMaskView extends View {
    public ValueAnimator scanAnimator;
    public boolean scanAnimating = false;
    public String tipsText = "";
    public Paint textPaint;
    public Paint linePaint;

    private final Paint dimPaint = new Paint();
    /** Frame width / height per card type: 0-1 ID card, 2 plate, 3 VIN strip, 4 passport page, 5 licence booklet. */
    private static final float[] CARD_RATIOS = {1.585F, 1.585F, 3.14F, 6.0F, 1.42F, 1.47F};
    private float cardRatio = CARD_RATIOS[0];
    private int maskViewType = 0;
    private int state = 0;
    private Rect preViewRect;
    private int cameraWidth;
    private int cameraHeight;

    public CameraMaskView(Context context, AttributeSet attrs) {
        super(context, attrs);
        linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setStrokeWidth(6F);
        linePaint.setColor(context.getResources().getColor(R.color.txy_blue));
        textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setColor(Color.WHITE);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(16 * context.getResources().getDisplayMetrics().scaledDensity);
        dimPaint.setColor(context.getResources().getColor(R.color.txy_mask_dim));
    }

    public void setCardType(Activity activity, int cardType) {
        // Out-of-range types fall back to index 0, the ID-card ratio; for example type 7 gives
        // 1.585.
        cardRatio = CARD_RATIOS[cardType >= 0 && cardType < CARD_RATIOS.length ? cardType : 0];
        // Until a camera size is known both dimensions are 0, so this call only clears
        // preViewRect.
        setCameraSize(cameraWidth, cameraHeight);
        postInvalidate();
    }

    /** 0 plain frame, 1 ID card portrait side (head outline), 2 ID card emblem side. */
    public void setMaskViewType(int type) {
        maskViewType = type;
        postInvalidate();
    }

    /** 0 searching; other states come from detection. */
    public void updateState(int newState) {
        state = newState;
        postInvalidate();
    }

    public void setMaskTips(String tips) {
        tipsText = tips;
        postInvalidate();
    }

    /** The camera's preview size, in the frames that reach the fragment. */
    public void setCameraSize(int width, int height) {
        cameraWidth = width;
        cameraHeight = height;
        // With no usable size there is no rect, and changeCurrentFrame then returns null for every
        // frame.
        if (width <= 0 || height <= 0) {
            preViewRect = null;
            return;
        }
        // Example for 1280x720 at ratio 1.585: w = 1024 and h = (int)(1024 / 1.585) = 646, which
        // fits in 720, giving rect (128, 36, 1152, 682) after evening.
        int w = (int) (width * 0.8F);
        int h = (int) (w / cardRatio);
        // A wide ratio can overflow the height. At 1.42, h = 721 exceeds 720, so h becomes 720 and
        // w = (int)(720 * 1.42) = 1022.
        if (h > height) {
            h = height;
            w = (int) (h * cardRatio);
        }
        // Clearing bit 0 rounds down to even, so the NV21 crop covers whole 2x2 chroma blocks; for
        // example a top of 37 becomes 36.
        w &= ~1;
        h &= ~1;
        int left = ((width - w) / 2) & ~1;
        int top = ((height - h) / 2) & ~1;
        preViewRect = new Rect(left, top, left + w, top + h);
    }

    public Rect getPreViewRect() {
        return preViewRect;
    }

    /** The card frame on screen. */
    public Rect getCenterMarkRect() {
        // Recomputed from the view size on each call. Before layout the width is 0, so the rect is
        // empty.
        int width = getWidth();
        int height = getHeight();
        int w = (int) (width * 0.85F);
        int h = (int) (w / cardRatio);
        // The frame's height is capped at 80% of the view height, and the width is then derived
        // from the ratio.
        if (h > height * 0.8F) {
            h = (int) (height * 0.8F);
            w = (int) (h * cardRatio);
        }
        int left = (width - w) / 2;
        int top = (height - h) / 2;
        return new Rect(left, top, left + w, top + h);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The four bands cover everything outside the frame without drawing over its interior.
        Rect frame = getCenterMarkRect();
        canvas.drawRect(0, 0, getWidth(), frame.top, dimPaint);
        canvas.drawRect(0, frame.bottom, getWidth(), getHeight(), dimPaint);
        canvas.drawRect(0, frame.top, frame.left, frame.bottom, dimPaint);
        canvas.drawRect(frame.right, frame.top, getWidth(), frame.bottom, dimPaint);
        canvas.drawRect(frame, linePaint);
        // The circle radius is one sixth of the frame height. Type 1 places it right of centre,
        // and type 2 places it near the top-left corner.
        float unit = frame.height() / 6F;
        if (maskViewType == 1) {
            canvas.drawCircle(frame.right - 2 * unit, frame.centerY() - unit / 2, unit, linePaint);
        } else if (maskViewType == 2) {
            canvas.drawCircle(frame.left + 1.5F * unit, frame.top + 1.5F * unit, unit, linePaint);
        }
        if (tipsText != null) {
            // The baseline sits two text sizes below the frame's bottom edge.
            canvas.drawText(tipsText, frame.centerX(), frame.bottom + textPaint.getTextSize() * 2, textPaint);
        }
    }
}
