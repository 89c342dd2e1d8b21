/*
 * Builds a two-button dialog in code: a vertical column holding a bold title, the message and a
 * row of buttons. The landscape flag stacks the buttons vertically instead of side by side. The
 * views are public fields, so callers can restyle them after construction. Clicks only reach the
 * given listeners, so the caller decides when to dismiss.
 */
package com.tencent.ocr.sdk.component;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Typeface;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 提示框: title, message and two buttons. A click only calls its listener; the caller dismisses.
 */
public class OcrDialog extends Dialog {
    public TextView titleView;
    public DialogMessageView messageView;
    public Button leftButton;
    public Button rightButton;

    public OcrDialog(Activity activity, String title, String message, String leftText, String rightText,
                     boolean isLandscape, View.OnClickListener leftListener, View.OnClickListener rightListener) {
        super(activity);
        // 16 dp converted to pixels with the display density; for example 48 px at density 3.
        int padding = (int) (16 * activity.getResources().getDisplayMetrics().density);
        LinearLayout root = new LinearLayout(activity);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(padding, padding, padding, padding);
        titleView = new TextView(activity);
        titleView.setText(title);
        titleView.setTypeface(Typeface.DEFAULT_BOLD);
        messageView = new DialogMessageView(activity);
        messageView.setMsg(message);
        LinearLayout buttons = new LinearLayout(activity);
        buttons.setOrientation(isLandscape ? LinearLayout.VERTICAL : LinearLayout.HORIZONTAL);
        leftButton = new Button(activity);
        leftButton.setText(leftText);
        leftButton.setOnClickListener(leftListener);
        rightButton = new Button(activity);
        rightButton.setText(rightText);
        rightButton.setOnClickListener(rightListener);
        // Width 0 with weight 1 on both buttons splits a horizontal row evenly between them.
        buttons.addView(leftButton, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f));
        buttons.addView(rightButton, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f));
        root.addView(titleView);
        root.addView(messageView);
        root.addView(buttons);
        setContentView(root);
    }
}
