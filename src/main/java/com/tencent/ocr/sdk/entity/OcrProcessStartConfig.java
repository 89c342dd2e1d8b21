/*
 * Options for starting an enhanced-mode scan. The defaults are set at field initialisation: an
 * empty token, the ID-card type, back side wanted, an interval of 1000, exit after 2 repeated
 * warnings with an exit wait of 3000, and warnings and their dialog both on. The setters store any
 * value given, without range checks, so a caller can pass zero or negative numbers.
 */
package com.tencent.ocr.sdk.entity;

import com.tencent.ocr.sdk.common.CustomConfigUi;
import com.tencent.ocr.sdk.enums.OcrProcessType;

/**
 * 增强模式启动配置
 */
public class OcrProcessStartConfig {

    private String ocrToken = "";
    private OcrProcessType ocrProcessType = OcrProcessType.ID_CARD;
    /**
     * Has no default and stays null unless it is set.
     */
    private CustomConfigUi customConfigUi;
    private boolean needBackSide = true;
    // 识别成功或告警后, 重新开始检测的间隔
    private long ocrIntervalTime = 1000;
    // 连续告警超过该次数后退出
    private int warnRetryTimes = 2;
    // 告警次数过多时, 自动退出的等待时间
    private long ocrWarnExitTime = 3000;
    private boolean showWarnDialog = true;
    private boolean needWarn = true;

    public String getOcrToken() {
        return ocrToken;
    }

    public void setOcrToken(String ocrToken) {
        this.ocrToken = ocrToken;
    }

    public OcrProcessType getOcrProcessType() {
        return ocrProcessType;
    }

    public void setOcrProcessType(OcrProcessType ocrProcessType) {
        this.ocrProcessType = ocrProcessType;
    }

    public CustomConfigUi getCustomConfigUi() {
        return customConfigUi;
    }

    public void setCustomConfigUi(CustomConfigUi customConfigUi) {
        this.customConfigUi = customConfigUi;
    }

    public boolean isNeedBackSide() {
        return needBackSide;
    }

    public void setNeedBackSide(boolean needBackSide) {
        this.needBackSide = needBackSide;
    }

    public long getOcrIntervalTime() {
        return ocrIntervalTime;
    }

    public void setOcrIntervalTime(long ocrIntervalTime) {
        this.ocrIntervalTime = ocrIntervalTime;
    }

    public int getWarnRetryTimes() {
        return warnRetryTimes;
    }

    public void setWarnRetryTimes(int warnRetryTimes) {
        this.warnRetryTimes = warnRetryTimes;
    }

    public long getOcrWarnExitTime() {
        return ocrWarnExitTime;
    }

    public void setOcrWarnExitTime(long ocrWarnExitTime) {
        this.ocrWarnExitTime = ocrWarnExitTime;
    }

    public boolean isShowWarnDialog() {
        return showWarnDialog;
    }

    public void setShowWarnDialog(boolean showWarnDialog) {
        this.showWarnDialog = showWarnDialog;
    }

    public boolean isNeedWarn() {
        return needWarn;
    }

    public void setNeedWarn(boolean needWarn) {
        this.needWarn = needWarn;
    }
}
