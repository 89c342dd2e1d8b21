package com.tencent.ocr.sdk.common;

import com.tencent.ocr.sdk.entity.OcrProcessModeError;
import com.tencent.ocr.sdk.entity.OcrProcessModeResult;

/**
 * 增强模式结果回调
 */
public interface ISdkOcrProcessModeListener {

    void onProcessSucceed(OcrProcessModeResult result);

    void onProcessFailed(OcrProcessModeError error);
}
