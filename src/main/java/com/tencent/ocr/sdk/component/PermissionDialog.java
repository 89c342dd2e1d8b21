/*
 * A plain dialog showing a bold title above a detail text, padded by 16 dp.
 */
package com.tencent.ocr.sdk.component;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Typeface;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 权限说明框, shown while the system asks for the camera permission.
 */
public class PermissionDialog extends Dialog {

    public PermissionDialog(Activity activity, String title, String detail, boolean cancelable) {
        super(activity);
        int padding = (int) (16 * activity.getResources().getDisplayMetrics().density);
        LinearLayout root = new LinearLayout(activity);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(padding, padding, padding, padding);
        TextView titleView = new TextView(activity);
        titleView.setText(title);
        titleView.setTypeface(Typeface.DEFAULT_BOLD);
        TextView detailView = new TextView(activity);
        detailView.setText(detail);
        root.addView(titleView);
        root.addView(detailView);
        setContentView(root);
        // The caller's flag decides whether the back key can dismiss the dialog while the
        // permission request is pending.
        setCancelable(cancelable);
    }
}
