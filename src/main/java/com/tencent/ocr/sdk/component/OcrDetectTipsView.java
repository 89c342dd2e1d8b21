/*
 * A tip label that starts with its background colour and its left-side icon both shown; each can
 * be toggled by its own setter.
 */
package com.tencent.ocr.sdk.component;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.tencent.ocr.sdk.base.R;

/**
 * 识别提示条: text with an optional background and icon. -2 colours and sizes leave the default.
 */
public class OcrDetectTipsView extends TextView {

    public OcrDetectTipsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setShowBackground(true);
        setShowIcon(true);
    }

    public void setShowText(String text) {
        setText(text);
    }

    public void setShowBackground(boolean show) {
        if (show) {
            setBackgroundResource(R.color.txy_tips_background);
        } else {
            setBackground(null);
        }
    }

    public void setShowIcon(boolean show) {
        // A resource id of 0 removes the left drawable; the other three sides are always left
        // empty.
        setCompoundDrawablesWithIntrinsicBounds(show ? R.drawable.txy_ocr_tips_icon : 0, 0, 0, 0);
    }

    public void setShowTextColor(int color) {
        if (color != -2) {
            setTextColor(color);
        }
    }

    public void setShowTextSize(float size) {
        // Zero or negative sizes keep the current size. Positive values go through
        // TextView.setTextSize, which reads them as scaled pixels.
        if (size > 0) {
            setTextSize(size);
        }
    }
}
