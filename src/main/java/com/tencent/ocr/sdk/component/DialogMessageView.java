/*
 * A TextView whose setMsg sets its text; OcrDialog shows its message through it.
 */
package com.tencent.ocr.sdk.component;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * 提示框的内容文字
 */
public class DialogMessageView extends TextView {

    public DialogMessageView(Context context) {
        super(context);
    }

    public DialogMessageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Same as setText, under the name that OcrDialog calls.
     */
    public void setMsg(String msg) {
        setText(msg);
    }
}
