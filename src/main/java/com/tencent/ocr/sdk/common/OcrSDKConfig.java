package com.tencent.ocr.sdk.common;

import android.graphics.Point;

/**
 * SDK 配置 (held in SdkCommonCache.ocrSDKConfig): capture mode, timeouts, compression, album clip.
 */
public class OcrSDKConfig {

    /** Image compression; HIGH (ordinal 1) compresses harder. */
    public enum CompressLevel {
        NORMAL,
        HIGH
    }

    /** 0 manual, 1 auto, 2 smart. */
    private int modeType = 2;
    private long autoTimeout = 20000L;
    private boolean openGzip = false;
    private boolean canCancelWaiting = false;
    private boolean openDebugLog = false;
    private boolean supportOnlyAlbumMode = false;
    private boolean showPrivacyPolicyDialog = false;
    private String licenseFile = null;
    private CompressLevel compressLevel = CompressLevel.NORMAL;
    private Point minCompressSize = null;
    private boolean openClipImage = false;
    private boolean useSystemClip = true;
    private int minCompressUpperLimitKb = 0;

    public int getModeType() {
        return modeType;
    }

    public long getAutoTimeout() {
        return autoTimeout;
    }

    public void setAutoTimeout(long autoTimeout) {
        this.autoTimeout = autoTimeout;
    }

    public boolean isOpenGzip() {
        return openGzip;
    }

    public boolean isCanCancelWaiting() {
        return canCancelWaiting;
    }

    public boolean isOpenDebugLog() {
        return openDebugLog;
    }

    public boolean isSupportOnlyAlbumMode() {
        return supportOnlyAlbumMode;
    }

    public boolean isShowPrivacyPolicyDialog() {
        return showPrivacyPolicyDialog;
    }

    public String getLicenseFile() {
        return licenseFile;
    }

    public CompressLevel getCompressLevel() {
        return compressLevel;
    }

    public Point getMinCompressSize() {
        return minCompressSize;
    }

    public boolean isOpenClipImage() {
        return openClipImage;
    }

    public boolean isUseSystemClip() {
        return useSystemClip;
    }

    public int getMinCompressUpperLimitKb() {
        return minCompressUpperLimitKb;
    }
}
