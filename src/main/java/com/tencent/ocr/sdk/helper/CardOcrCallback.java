/*
 * Receives the HTTP result of a card recognition request. A response body goes to
 * OcrProcessModeHelper.decodeResult together with the helper. A failure goes to the helper as
 * FailedOperation.OcrFailed, carrying the server message. Timing and error logs are printed only
 * when debug is enabled.
 */
package com.tencent.ocr.sdk.helper;

import com.tencent.could.component.common.ai.log.AiLog;
import com.tencent.could.component.common.ai.net.TXCHttp;
import com.tencent.ocr.sdk.utils.DebugConfig;

/**
 * 卡证识别请求回调: 返回体交给 decodeResult, 网络失败走失败流程
 */
public class CardOcrCallback implements TXCHttp.HttpCallBack {

    private static final String TAG = "CardOcrCallback";

    private final OcrProcessModeHelper helper;
    private final long startTime;

    public CardOcrCallback(OcrProcessModeHelper helper, long startTime) {
        this.helper = helper;
        // Epoch milliseconds at send time, used only to log the request's cost.
        this.startTime = startTime;
    }

    @Override
    public void onSuccess(String response) {
        if (DebugConfig.Holder.INSTANCE.enabled) {
            AiLog.debug(TAG, "get! response cost: " + (System.currentTimeMillis() - startTime) + "ms");
        }
        OcrProcessModeHelper.decodeResult(helper, response);
    }

    @Override
    public void onFailed(int code, String message) {
        if (DebugConfig.Holder.INSTANCE.enabled) {
            AiLog.error(TAG, "get! request failed, code: " + code + " msg: " + message);
        }
        helper.failWithErrorName("FailedOperation.OcrFailed", message, true);
    }
}
