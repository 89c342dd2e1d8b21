/*
 * A View that sets up a blue, 5 px, anti-aliased stroke paint for a selection frame but draws
 * nothing beyond the base View. Its ScanFrameHost methods ignore the listener passed in and give
 * no frame rectangle.
 */
package com.xt.ocr.sdk.view;

import camera.FrameListener;

import scan.view.ScanFrameHost;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

public class MaskViewSelectRect extends View implements ScanFrameHost {

    public Paint selectPaint;

    public MaskViewSelectRect(Context context) {
        super(context);
        initPaint();
    }

    public MaskViewSelectRect(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaint();
    }

    public MaskViewSelectRect(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaint();
    }

    /**
     * Called from every constructor, so selectPaint is set once the view exists.
     */
    public final void initPaint() {
        // 画选择框的画笔
        selectPaint = new Paint();
        selectPaint.setColor(Color.BLUE);
        selectPaint.setStyle(Paint.Style.STROKE);
        selectPaint.setStrokeWidth(5);
        selectPaint.setAntiAlias(true);
    }

    @Override
    public void setScanAnalyserCallback(FrameListener cb) {

    }

    /**
     * Returns null, so callers of getFrameRect must handle having no frame.
     */
    @Override
    public Rect getFrameRect() {
        return null;
    }

    @Override
    public final void onDraw(Canvas canvas) {
        super.onDraw(canvas);

    }

}
