package com.tencent.ocr.sdk.common;

import android.view.View;

import java.util.HashMap;

/**
 * 界面事件回调 (custom layouts and event maps)
 */
public interface OcrEventListener {
    void onMainViewCreate(View mainView);

    void onMainViewDestroy();

    void onEventParamMap(HashMap<String, Object> eventMap);
}
