/*
 * A dialog with a horizontal progress bar on a 0-100 scale above a line of text. progress and step
 * are public so callers can advance the bar. setMaxRetryTimes sizes step so that the given number
 * of retries fills the bar.
 */
package com.tencent.ocr.sdk.component;

import android.app.Activity;
import android.app.Dialog;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * 进度等待框: the progress grows by step (100 / max retries) per update.
 */
public class ProgressWaitingDialog extends Dialog {
    public int progress = 0;
    public int step = 10;
    public ProgressBar progressBar;

    public ProgressWaitingDialog(Activity activity, String text) {
        super(activity);
        int padding = (int) (16 * activity.getResources().getDisplayMetrics().density);
        LinearLayout root = new LinearLayout(activity);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(padding, padding, padding, padding);
        progressBar = new ProgressBar(activity, null, android.R.attr.progressBarStyleHorizontal);
        progressBar.setMax(100);
        TextView textView = new TextView(activity);
        textView.setText(text);
        root.addView(progressBar);
        root.addView(textView);
        setContentView(root);
    }

    public void setMaxRetryTimes(int maxRetryTimes) {
        // Integer division with a floor of one retry: 3 retries give a step of 33, and 0 or a
        // negative count gives 100.
        step = 100 / Math.max(1, maxRetryTimes);
    }
}
