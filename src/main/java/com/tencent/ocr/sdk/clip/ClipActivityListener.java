package com.tencent.ocr.sdk.clip;

/**
 * 裁剪界面回调
 */
public interface ClipActivityListener {
    void showLoading();

    void onCancel();

    void onSuccess(String imageBase64);

    void onError(String error);
}
