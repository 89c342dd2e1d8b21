package com.tencent.ocr.sdk.clip;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.util.Base64;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.tencent.ocr.sdk.base.R;
import com.tencent.ocr.sdk.common.SdkCommonCache;
import com.tencent.ocr.sdk.fragment.BaseFragment;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

/**
 * 裁剪界面: shows the picked image (Intent data Uri, else ClipImageHelper.imageData); OK keeps the
 * card-shaped centre (ID card ratio, 90% of the width) and answers ClipImageHelper's listener, or
 * the live scan screen when there is none.
 */
public class ClipImageActivity extends Activity {
    public Bitmap bitmap;
    public Button cancelButton;
    public Button okButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ClipImageHelper helper = ClipImageHelper.Holder.INSTANCE;
        Uri uri = getIntent().getData();
        try {
            if (uri != null) {
                try (InputStream in = getContentResolver().openInputStream(uri)) {
                    bitmap = BitmapFactory.decodeStream(in);
                }
            } else if (helper.imageData != null) {
                bitmap = BitmapFactory.decodeByteArray(helper.imageData, 0, helper.imageData.length);
            }
        } catch (Exception e) {
            bitmap = null;
        }
        if (bitmap == null) {
            if (helper.listener != null) {
                helper.listener.onError("image can not be decoded");
            }
            finish();
            return;
        }
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        ImageView imageView = new ImageView(this);
        imageView.setImageBitmap(bitmap);
        root.addView(imageView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f));
        LinearLayout buttons = new LinearLayout(this);
        cancelButton = new Button(this);
        cancelButton.setText(R.string.txy_ocr_cancel);
        cancelButton.setOnClickListener(v -> {
            if (helper.listener != null) {
                helper.listener.onCancel();
            }
            finish();
        });
        okButton = new Button(this);
        okButton.setText(R.string.txy_ocr_ok);
        okButton.setOnClickListener(v -> clip());
        buttons.addView(cancelButton, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f));
        buttons.addView(okButton, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f));
        root.addView(buttons);
        setContentView(root);
    }

    private void clip() {
        ClipActivityListener listener = ClipImageHelper.Holder.INSTANCE.listener;
        if (listener != null) {
            listener.showLoading();
        }
        int w = Math.round(bitmap.getWidth() * 0.9F);
        int h = Math.min(bitmap.getHeight(), Math.round(w / 1.585F));
        Bitmap clipped = Bitmap.createBitmap(bitmap, (bitmap.getWidth() - w) / 2, (bitmap.getHeight() - h) / 2, w, h);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        clipped.compress(Bitmap.CompressFormat.JPEG, 90, out);
        String image = Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
        if (listener != null) {
            listener.onSuccess(image);
        } else if (SdkCommonCache.Holder.INSTANCE.fragmentReference != null) {
            BaseFragment fragment = SdkCommonCache.Holder.INSTANCE.fragmentReference.get();
            if (fragment != null) {
                fragment.onAlbumImage(image);
            }
        }
        finish();
    }
}
