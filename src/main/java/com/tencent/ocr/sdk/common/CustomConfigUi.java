package com.tencent.ocr.sdk.common;

/**
 * 自定义界面配置. Int values use -2 for "not set": the SDK's own colours and resources stay.
 */
public class CustomConfigUi {
    private boolean landscape = false;
    private boolean removeAlbum = false;
    private boolean removeFlash = false;
    private boolean showTips = true;
    private String showTipsText = null;
    private boolean showTipsBackground = true;
    private boolean showTipsIcon = true;
    private int showTipsTextColor = -2;
    private float showTipsTextSize = -2;
    private int cardFrameColor = -2;
    private int cardFrameDefaultColor = -2;
    private int takePicturesResId = -2;
    private int imageSelectResId = -2;
    private int backActionIconResId = -2;
    private int lightImageOnResId = -2;
    private int lightImageOffResId = -2;
    private int successRemindTextColor = -2;
    private int warnErrorTextColor = -2;
    private int statusBarColor = -2;
    private int landscapeLayoutResId = -2;
    private int portraitLayoutResId = -2;
    private boolean showCustomPermissionDialog = false;
    private String customPermissionDialogTitle = null;
    private String customPermissionDialogDetail = null;
    private boolean onIdCardMode = false;
    private String noCardTips = null;
    private boolean remindDialogChangeModeTextOnLeft = false;
    private boolean showSwitchToManualToast = false;
    private boolean showTitleBar = true;

    public boolean isLandscape() {
        return landscape;
    }

    public boolean isRemoveAlbum() {
        return removeAlbum;
    }

    public boolean isRemoveFlash() {
        return removeFlash;
    }

    public boolean isShowTips() {
        return showTips;
    }

    public String getShowTipsText() {
        return showTipsText;
    }

    public boolean isShowTipsBackground() {
        return showTipsBackground;
    }

    public boolean isShowTipsIcon() {
        return showTipsIcon;
    }

    public int getShowTipsTextColor() {
        return showTipsTextColor;
    }

    public float getShowTipsTextSize() {
        return showTipsTextSize;
    }

    public int getCardFrameColor() {
        return cardFrameColor;
    }

    public void setCardFrameColor(int cardFrameColor) {
        this.cardFrameColor = cardFrameColor;
    }

    public int getCardFrameDefaultColor() {
        return cardFrameDefaultColor;
    }

    public void setCardFrameDefaultColor(int cardFrameDefaultColor) {
        this.cardFrameDefaultColor = cardFrameDefaultColor;
    }

    public int getTakePicturesResId() {
        return takePicturesResId;
    }

    public int getImageSelectResId() {
        return imageSelectResId;
    }

    public int getBackActionIconResId() {
        return backActionIconResId;
    }

    public int getLightImageOnResId() {
        return lightImageOnResId;
    }

    public int getLightImageOffResId() {
        return lightImageOffResId;
    }

    public int getSuccessRemindTextColor() {
        return successRemindTextColor;
    }

    public void setSuccessRemindTextColor(int successRemindTextColor) {
        this.successRemindTextColor = successRemindTextColor;
    }

    public int getWarnErrorTextColor() {
        return warnErrorTextColor;
    }

    public void setWarnErrorTextColor(int warnErrorTextColor) {
        this.warnErrorTextColor = warnErrorTextColor;
    }

    public int getStatusBarColor() {
        return statusBarColor;
    }

    public int getLandscapeLayoutResId() {
        return landscapeLayoutResId;
    }

    public void setLandscapeLayoutResId(int landscapeLayoutResId) {
        this.landscapeLayoutResId = landscapeLayoutResId;
    }

    public int getPortraitLayoutResId() {
        return portraitLayoutResId;
    }

    public void setPortraitLayoutResId(int portraitLayoutResId) {
        this.portraitLayoutResId = portraitLayoutResId;
    }

    public boolean isShowCustomPermissionDialog() {
        return showCustomPermissionDialog;
    }

    public String getCustomPermissionDialogTitle() {
        return customPermissionDialogTitle;
    }

    public String getCustomPermissionDialogDetail() {
        return customPermissionDialogDetail;
    }

    public boolean isOnIdCardMode() {
        return onIdCardMode;
    }

    public String getNoCardTips() {
        return noCardTips;
    }

    public boolean isRemindDialogChangeModeTextOnLeft() {
        return remindDialogChangeModeTextOnLeft;
    }

    public boolean isShowSwitchToManualToast() {
        return showSwitchToManualToast;
    }

    public boolean isShowTitleBar() {
        return showTitleBar;
    }

    public void setShowTitleBar(boolean showTitleBar) {
        this.showTitleBar = showTitleBar;
    }
}
