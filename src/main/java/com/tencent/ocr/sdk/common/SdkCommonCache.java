package com.tencent.ocr.sdk.common;

import android.content.Context;

import com.tencent.ocr.sdk.fragment.BaseFragment;
import com.tencent.ocr.sdk.manager.OcrManagerListener;

import org.json.JSONObject;

import java.lang.ref.WeakReference;

/**
 * SDK 全局状态: the one holder of the settings (kept by clear()) and of the current scan run
 * (dropped by clear()).
 */
public class SdkCommonCache {

    /**
     * Built on the first use of Holder, so every caller shares this one instance.
     */
    public static final class Holder {
        public static final SdkCommonCache INSTANCE = new SdkCommonCache();
    }

    // settings
    public OcrSDKConfig ocrSDKConfig;
    public CustomConfigUi customConfigUi;
    public OcrEventListener ocrEventListener;
    public OcrStartupConfig ocrStartupConfig;
    public SdkMode processMode = SdkMode.OCR;
    public JSONObject youTuConfigJson;
    public final YouTuConnecter youTuConnecter = new YouTuConnecter();
    public boolean edgeDetectMode = false;
    public boolean useWaitingDialog = false;
    public int loadingTextResId = 0;
    /**
     * Only an application context is kept, because the static instance outlives any activity.
     */
    private Context context;

    // the current run
    public boolean finishOnResult = false;
    /**
     * The fragment can be collected once its screen is gone, so get() may return null.
     */
    public WeakReference<BaseFragment> fragmentReference;
    public DouSideStateEntity douSideStateEntity;
    public ISDKDoubleSideListener doubleSideListener;
    public InsideCallback insideCallback;
    public OcrManagerListener ocrManagerListener;
    public OcrType ocrType;
    private DoubleSideConfig doubleSideConfig;
    private int doubleSideState = 0;

    public void setContext(Context context) {
        // Stores the application context, never the caller's activity. A null argument throws
        // here.
        this.context = context.getApplicationContext();
    }

    /**
     * Null until setContext has run.
     */
    public Context getContext() {
        return context;
    }

    /** SDK strings and colours come from the app's one resource set. */
    public Context getResourceContext() {
        return context;
    }

    public OcrType getOcrType() {
        return ocrType;
    }

    public DoubleSideConfig getDoubleSideConfig() {
        return doubleSideConfig;
    }

    public void setDoubleSideConfig(DoubleSideConfig doubleSideConfig) {
        this.doubleSideConfig = doubleSideConfig;
    }

    /** 0 single side, 1 first side, 2 second side. */
    public int getDoubleSideState() {
        return doubleSideState;
    }

    public void setDoubleSideState(int doubleSideState) {
        this.doubleSideState = doubleSideState;
    }

    /** The framework's base config: the plain defaults, the rest is put per type by the fragment. */
    public void loadYouTuConfig(Context context) {
        // Each call starts from an empty object and drops the keys put for the previous card type.
        // The context argument is not read.
        youTuConfigJson = new JSONObject();
    }

    /**
     * Resets only the run fields. Context and settings stay, so getResourceContext still works for
     * the next start.
     */
    public void clear() {
        finishOnResult = false;
        fragmentReference = null;
        douSideStateEntity = null;
        doubleSideListener = null;
        insideCallback = null;
        ocrManagerListener = null;
        ocrType = null;
        doubleSideConfig = null;
        doubleSideState = 0;
    }
}
