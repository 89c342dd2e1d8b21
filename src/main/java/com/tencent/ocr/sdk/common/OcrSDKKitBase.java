package com.tencent.ocr.sdk.common;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;

import com.tencent.ocr.sdk.activity.OcrDetectActivity;
import com.tencent.ocr.sdk.fragment.BaseFragment;

import java.lang.ref.WeakReference;
import java.util.HashMap;

/**
 * SDK 入口: opens the scan screen and forwards calls to the live fragment
 * (SdkCommonCache.fragmentReference).
 */
public class OcrSDKKitBase {

    private static final OcrSDKKitBase INSTANCE = new OcrSDKKitBase();

    public static OcrSDKKitBase getInstance() {
        return INSTANCE;
    }

    /**
     * 开始双面识别
     *
     * @param finishOnResult 识别结果返回时关闭界面
     */
    public void startDoubleSideOcr(Activity activity, DoubleSideConfig doubleSideConfig, CustomConfigUi customConfigUi,
                                   boolean finishOnResult, ISDKDoubleSideListener listener) {
        SdkCommonCache cache = SdkCommonCache.Holder.INSTANCE;
        cache.clear();
        cache.setContext(activity);
        if (cache.ocrSDKConfig == null) {
            cache.ocrSDKConfig = new OcrSDKConfig();
        }
        cache.customConfigUi = customConfigUi;
        cache.finishOnResult = finishOnResult;
        cache.doubleSideListener = listener;
        cache.setDoubleSideConfig(doubleSideConfig);
        cache.douSideStateEntity = new DouSideStateEntity();
        cache.ocrType = doubleSideConfig.getFirstType();
        cache.setDoubleSideState(1);
        activity.startActivity(new Intent(activity, OcrDetectActivity.class));
    }

    /**
     * 双面识别失败: the failure map for the listener
     */
    public void onDoubleSideError(String errorCode, String errorMsg) {
        ISDKDoubleSideListener listener = SdkCommonCache.Holder.INSTANCE.doubleSideListener;
        if (listener == null) {
            return;
        }
        HashMap<String, String> errorMap = new HashMap<>();
        errorMap.put("onFailErrorCode", errorCode);
        errorMap.put("onFailErrorMsg", errorMsg);
        listener.onProcessFailed(errorMap);
    }

    private BaseFragment fragment() {
        WeakReference<BaseFragment> reference = SdkCommonCache.Holder.INSTANCE.fragmentReference;
        return reference == null ? null : reference.get();
    }

    public int getDoubleSideState() {
        return SdkCommonCache.Holder.INSTANCE.getDoubleSideState();
    }

    public void updateTipsTxtAndColor(String tips, boolean needSetColor, int color) {
        BaseFragment fragment = fragment();
        if (fragment != null) {
            fragment.updateTipsTxtAndColor(tips, needSetColor, color);
        }
    }

    public void closeAllUi() {
        BaseFragment fragment = fragment();
        if (fragment != null) {
            fragment.closeAllUi();
        }
    }

    public void ocrProcessModeToNextStepOnlyUI() {
        BaseFragment fragment = fragment();
        if (fragment != null) {
            fragment.ocrProcessModeToNextStepOnlyUI();
        }
    }

    public void postEventRunnable(Runnable runnable, long delayTime) {
        BaseFragment fragment = fragment();
        if (fragment != null) {
            fragment.postEventRunnable(runnable, delayTime);
        }
    }

    public void realResetEngineAndChangeBack() {
        BaseFragment fragment = fragment();
        if (fragment != null) {
            fragment.realResetEngineAndChangeBack();
        }
    }

    public Activity getCurrentActivity() {
        BaseFragment fragment = fragment();
        return fragment == null ? null : fragment.getCurrentActivity();
    }

    public void showDialogInMainThread(Dialog dialog) {
        BaseFragment fragment = fragment();
        if (fragment != null) {
            fragment.showDialogInMainThread(dialog);
        }
    }

    public void localDialogDismiss(Dialog dialog) {
        BaseFragment fragment = fragment();
        if (fragment != null) {
            fragment.localDialogDismiss(dialog);
        }
    }
}
