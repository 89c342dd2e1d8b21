package com.tencent.ocr.sdk.clip;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.tencent.ocr.sdk.base.R;
import com.tencent.ocr.sdk.common.OcrType;
import com.tencent.ocr.sdk.component.OcrDialog;
import com.tencent.ocr.sdk.component.ProgressWaitingDialog;
import com.tencent.ocr.sdk.utils.DialogConfig;

/**
 * 对话框与类型名称工具
 */
public final class OcrDialogBuilder {

    private OcrDialogBuilder() {
    }

    public static OcrDialog createTipsDialog(Activity activity, String title, String message, String leftText,
                                             String rightText, boolean isLandscape, boolean cancelable,
                                             boolean canceledOnTouchOutside, View.OnClickListener leftListener,
                                             View.OnClickListener rightListener) {
        OcrDialog dialog = new OcrDialog(activity, title, message, leftText, rightText, isLandscape,
                leftListener, rightListener);
        dialog.setCancelable(cancelable);
        dialog.setCanceledOnTouchOutside(canceledOnTouchOutside);
        return dialog;
    }

    public static ProgressWaitingDialog createProgressWaitingDialog(Activity activity, int textResId,
                                                                    DialogInterface.OnCancelListener cancelListener) {
        String text = activity.getString(textResId != 0 ? textResId : R.string.txy_ocr_loading);
        ProgressWaitingDialog dialog = new ProgressWaitingDialog(activity, text);
        dialog.setCancelable(cancelListener != null);
        dialog.setOnCancelListener(cancelListener);
        return dialog;
    }

    public static Dialog createLoadingDialog(Activity activity, DialogConfig config,
                                             DialogInterface.OnCancelListener cancelListener) {
        Dialog dialog = new Dialog(activity);
        int padding = (int) (16 * activity.getResources().getDisplayMetrics().density);
        LinearLayout root = new LinearLayout(activity);
        root.setPadding(padding, padding, padding, padding);
        root.addView(new ProgressBar(activity));
        TextView messageView = new TextView(activity);
        messageView.setText(config.message);
        root.addView(messageView);
        dialog.setContentView(root);
        dialog.setCancelable(cancelListener != null);
        dialog.setOnCancelListener(cancelListener);
        return dialog;
    }

    public static String getOcrTypeName(Context context, OcrType type) {
        if (type == null) {
            return context.getString(R.string.txy_ocr_type_card);
        }
        switch (type) {
            case IDCardOCR_FRONT:
                return context.getString(R.string.txy_ocr_type_idcard_front);
            case IDCardOCR_BACK:
                return context.getString(R.string.txy_ocr_type_idcard_back);
            case BankCardOCR:
                return context.getString(R.string.txy_ocr_type_bank_card);
            case BusinessCardOCR:
                return context.getString(R.string.txy_ocr_type_business_card);
            case VinOCR:
            case GENERAL_VIN:
                return context.getString(R.string.txy_ocr_type_vin);
            case LicensePlateOCR:
                return context.getString(R.string.txy_ocr_type_plate);
            case MLID_PASSPORT:
                return context.getString(R.string.txy_ocr_type_passport);
            default:
                return context.getString(R.string.txy_ocr_type_card);
        }
    }

    /** Mask drawing: 1 ID card portrait side, 2 ID card emblem side, 0 any other card. */
    public static int getMaskViewType(OcrType type) {
        if (type == OcrType.IDCardOCR_FRONT) {
            return 1;
        }
        if (type == OcrType.IDCardOCR_BACK) {
            return 2;
        }
        return 0;
    }
}
