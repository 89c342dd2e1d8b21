package com.tencent.ocr.sdk.common;

import java.util.Map;

/**
 * 双面识别回调. Keys: onSuccessFirstImage, onSuccessSecondImage; onFailErrorCode, onFailErrorMsg.
 */
public interface ISDKDoubleSideListener {
    void onProcessSucceed(Map<String, String> resultMap);

    void onProcessFailed(Map<String, String> errorMap);
}
