/*
 * Runs a token-based ID-card scan: it starts a two-sided capture through OcrSDKKitBase, posts each
 * captured image as a signed JSON request, parses the JSON reply, and reports the outcome to
 * processModeListener. Per-run state is cleared at each start and copied into the callback
 * objects: the token, the results and images for each side, warnCount and the two dialogs.
 * decodeResult hands a clean response to handleOcrResult, which finishes, moves from the front
 * side to the back side, or enters the warning path through handleWarning, the dialogs and
 * retryOcr. startConfig must be set before startOcrProcess, because it is read without a null
 * check. The double-side state from OcrSDKKitBase decides which side a request and its response
 * belong to: 1 is the front and 2 is the back.
 */
package com.tencent.ocr.sdk.helper;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;
import android.view.View;

import com.google.gson.Gson;
import com.tencent.could.component.common.ai.eventreport.entry.NetWorkParam;
import com.tencent.could.component.common.ai.log.AiLog;
import com.tencent.could.component.common.ai.net.HttpMethod;
import com.tencent.could.component.common.ai.net.TXCHttp;
import com.tencent.ocr.sdk.R;
import com.tencent.ocr.sdk.clip.OcrDialogBuilder;
import com.tencent.ocr.sdk.common.CustomConfigUi;
import com.tencent.ocr.sdk.common.DoubleSideConfig;
import com.tencent.ocr.sdk.common.ISDKDoubleSideListener;
import com.tencent.ocr.sdk.common.ISdkOcrProcessModeListener;
import com.tencent.ocr.sdk.common.OcrSDKKitBase;
import com.tencent.ocr.sdk.common.SdkCommonCache;
import com.tencent.ocr.sdk.common.OcrType;
import com.tencent.ocr.sdk.component.DialogMessageView;
import com.tencent.ocr.sdk.component.OcrDialog;
import com.tencent.ocr.sdk.entity.OcrModeReq;
import com.tencent.ocr.sdk.entity.OcrProcessModeError;
import com.tencent.ocr.sdk.entity.OcrProcessModeResult;
import com.tencent.ocr.sdk.entity.OcrProcessStartConfig;
import com.tencent.ocr.sdk.enums.OcrProcessType;
import com.tencent.ocr.sdk.manager.OcrManagerListener;
import com.tencent.ocr.sdk.utils.DebugConfig;

import java.lang.ref.WeakReference;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 增强文字识别模式 AI 处理封装类
 */
public class OcrProcessModeHelper {

    private static final String TAG = "OcrProcessModeHelper";
    private static final String OCR_MODE_HOST = "https://api.cardscan.example";
    private static final String OCR_MODE_PATH_CARD = "/ocr/saas/api/cardOcr";

    /**
     * Volatile, so a null written on one thread is seen on the others. It is cleared after a final
     * success and after any failure, so later callbacks from the same run find no listener.
     */
    public volatile ISdkOcrProcessModeListener processModeListener;
    /**
     * Supplies the token, the process type, the retry and exit timings, and the back-side and
     * warning switches. Read without null checks throughout.
     */
    public OcrProcessStartConfig startConfig;
    /**
     * Taken from startConfig at start, sent in every request body, appended to that body before
     * hashing, and returned in every result and error.
     */
    public String token = "";
    /**
     * Raw OCRResult JSON for each side and, below, the base64 images. An empty string means that
     * side has not been captured yet. retryOcr clears only the side being rescanned.
     */
    public String frontResult = "";
    public String backResult = "";
    public String frontImage = "";
    public String backImage = "";
    /**
     * Counts warned attempts in a row. It is reset to 0 when a side comes back clean and at each
     * start, and handleWarning compares it with getWarnRetryTimes.
     */
    public int warnCount = 0;
    /**
     * Built lazily on the first warning and reused afterwards, with only its message text
     * replaced.
     */
    public OcrDialog warnDialog = null;
    public Dialog exitDialog = null;
    /**
     * Set when the user presses exit, so the delayed auto-exit in showErrorDialog does not report
     * the failure a second time.
     */
    public boolean exitClicked = false;
    /**
     * Preferred over the activity argument while it still holds an activity, and used as the last
     * fallback in getResources.
     */
    public WeakReference<Activity> activityRef;

    /**
     * 开始执行 ocr 模型拆分流程
     *
     * @param activity activity 实例
     */
    public void startOcrProcess(Activity activity) {
        // A live activity in activityRef wins over the argument. The argument is used only when
        // the reference is unset or cleared.
        Activity usedActivity = null;
        if (activityRef != null) {
            usedActivity = activityRef.get();
        }
        if (usedActivity == null) {
            usedActivity = activity;
        }
        // Must run before the token is read, because resetData sets token to the empty string.
        resetData();
        token = startConfig.getOcrToken();
        realStartOcrProcessMode(usedActivity);
    }

    /**
     * 重置数据
     */
    public final synchronized void resetData() {
        if (DebugConfig.Holder.INSTANCE.enabled) {
            AiLog.debug(TAG, "get! resetData");
        }
        // Clears every piece of per-run state. Setting the dialogs to null makes the next run
        // build new ones against its current activity instead of reusing a previous run's dialogs.
        warnCount = 0;
        token = "";
        frontResult = "";
        backResult = "";
        frontImage = "";
        backImage = "";
        exitClicked = false;
        exitDialog = null;
        warnDialog = null;
    }

    /**
     * real begin
     */
    private void realStartOcrProcessMode(Activity activity) {
        if (DebugConfig.Holder.INSTANCE.enabled) {
            AiLog.debug(TAG, "realStartOcrProcessMode");
        }
        // Only ID_CARD sets the first and second OcrType here. Any other process type leaves
        // DoubleSideConfig with whatever types it has by default.
        OcrProcessType ocrType = startConfig.getOcrProcessType();
        DoubleSideConfig sdkConfig = new DoubleSideConfig();
        if (ocrType == OcrProcessType.ID_CARD) {
            sdkConfig.setFirstType(OcrType.IDCardOCR_FRONT);
            sdkConfig.setSecondType(OcrType.IDCardOCR_BACK);
        }

        // Token mode is enabled and the SDK's own dialog is turned off, because this helper shows
        // its own warning and exit dialogs.
        sdkConfig.setOcrTokenMode(true);
        sdkConfig.setShowDialog(false);
        CustomConfigUi customConfigUi = startConfig.getCustomConfigUi();
        if (customConfigUi == null) {
            customConfigUi = new CustomConfigUi();
        }
        // -2 marks a field the caller left unset, and each unset color or layout gets a default
        // resource. getColor also returns -2 when no Resources are available, so in that case the
        // field stays unset.
        if (customConfigUi.getWarnErrorTextColor() == -2) {
            customConfigUi.setWarnErrorTextColor(getColor(R.color.txy_ocr_pro_mode_warn));
        }
        if (customConfigUi.getSuccessRemindTextColor() == -2) {
            customConfigUi.setSuccessRemindTextColor(getColor(R.color.txy_ocr_pro_mode_success));
        }
        if (customConfigUi.getCardFrameColor() == -2) {
            customConfigUi.setCardFrameColor(getColor(R.color.txy_ocr_pro_mode_success));
        }
        if (customConfigUi.getCardFrameDefaultColor() == -2) {
            customConfigUi.setCardFrameDefaultColor(getColor(R.color.txy_ocr_pro_mode_default));
        }
        if (customConfigUi.getPortraitLayoutResId() == -2) {
            customConfigUi.setPortraitLayoutResId(R.layout.txy_public_ocr_detect_fragment);
        }
        if (customConfigUi.getLandscapeLayoutResId() == -2) {
            customConfigUi.setLandscapeLayoutResId(R.layout.txy_public_ocr_detect_hor_fragment);
        }
        customConfigUi.setShowTitleBar(false);

        // Starts the two-sided capture. The callbacks below turn capture failures into error names
        // and turn each captured image into one network request.
        OcrSDKKitBase.getInstance().startDoubleSideOcr(activity, sdkConfig, customConfigUi, false, new ISDKDoubleSideListener() {

            @Override
            public void onProcessFailed(Map<String, String> outResultMap) {
                // A missing key leaves an empty string, which failWithErrorName maps to its
                // default code 300110. closeOcrUi is false here, so the scanning UI is not closed
                // from this path.
                String errorCode = "";
                if (outResultMap.containsKey("onFailErrorCode")) {
                    errorCode = outResultMap.get("onFailErrorCode");
                }
                String errorMsg = "";
                if (outResultMap.containsKey("onFailErrorMsg")) {
                    errorMsg = outResultMap.get("onFailErrorMsg");
                }
                failWithErrorName(errorCode, errorMsg, false);
            }

            @Override
            public void onProcessSucceed(Map<String, String> resultCallBackMap) {
                // If one map carries both images, two requests are sent. Each request picks its
                // side from the double-side state at send time, not from the map key.
                if (resultCallBackMap.containsKey("onSuccessFirstImage")) {
                    frontImage = resultCallBackMap.get("onSuccessFirstImage");
                    sendCardOcrRequest(OcrProcessModeHelper.this, frontImage);
                }
                if (resultCallBackMap.containsKey("onSuccessSecondImage")) {
                    backImage = resultCallBackMap.get("onSuccessSecondImage");
                    sendCardOcrRequest(OcrProcessModeHelper.this, backImage);
                }
            }
        });

        // An empty OcrManagerListener replaces whatever listener the shared cache held before.
        OcrManagerListener managerListener = new OcrManagerListener() {
        };
        SdkCommonCache.Holder.INSTANCE.ocrManagerListener = managerListener;
    }

    /**
     * notify success
     *
     * @param allOcrFinish 是否全部结束，正反面
     */
    public void notifySuccess(boolean allOcrFinish) {
        // The success tip is updated even when no listener is registered.
        OcrSDKKitBase.getInstance().updateTipsTxtAndColor(getString(R.string.txy_ocr_mode_current_success), true, getColor(R.color.txy_ocr_pro_mode_success));
        if (processModeListener != null) {
            // The result always carries both sides. After a front-only success the back fields are
            // still empty strings.
            OcrProcessModeResult outResult = new OcrProcessModeResult();
            outResult.setOcrToken(token);
            outResult.setAllOcrFinish(allOcrFinish);
            outResult.setOcrImageBase64(frontImage);
            outResult.setOcrBackImageBase64(backImage);
            outResult.setOcrResult(frontResult);
            outResult.setOcrBackResult(backResult);
            processModeListener.onProcessSucceed(outResult);
        }
        // A final success closes every UI and drops the listener, so no further callbacks reach
        // the caller for this run.
        if (allOcrFinish) {
            OcrSDKKitBase.getInstance().closeAllUi();
            processModeListener = null;
        }
    }

    /**
     * 失败
     *
     * @param errorName      错误名
     * @param errorInfo      错误原因
     * @param closeOcrUi     是否退出 ocr Ui
     */
    public void failWithErrorName(String errorName, String errorInfo, boolean closeOcrUi) {
        // Maps an error name to an int code. Any name not listed, including the empty string,
        // keeps 300110. For example, "OcrSdk.PermissionError_GoSetting" gives 100103. Failures
        // from this path always include the captured images.
        int errorCode = 300110;
        if (errorName.equals("OcrSdk.ParamError")) {
            errorCode = 100100;
        } else if (errorName.equals("OcrSdk.InnerOcrError")) {
            errorCode = 300110;
        } else if (errorName.equals("OcrSdk.UserCancelOcr")) {
            errorCode = 200101;
        } else if (errorName.equals("OcrSdk.AuthLicenseError")) {
            errorCode = 300107;
        } else if (errorName.equals("OcrSdk.CallInitFirst")) {
            errorCode = 300101;
        } else if (errorName.equals("OcrSdk.PermissionError") || errorName.equals("OcrSdk.PermissionError_GoSetting")) {
            errorCode = 100103;
        } else if (errorName.equals("OcrSdk.AutoModeTimeOut")) {
            errorCode = 300109;
        } else if (errorName.equals("FailedOperation.OcrFailed")) {
            errorCode = 300102;
        } else if (errorName.equals("OcrSdk.InnerOcrErrorClipError")) {
            errorCode = 300111;
        } else if (errorName.equals("OcrSDK.CheckOcrType")) {
            errorCode = 300112;
        } else if (errorName.equals("OcrSdk.WarnErrorManyTimes")) {
            errorCode = 300113;
        }
        notifyFailure(errorCode, errorInfo, closeOcrUi, true);
    }

    /**
     * 错误回调
     *
     * @param errorCode  错误码
     * @param errorInfo  错误原因
     * @param closeOcrUi 是否退出扫描
     * @param withImages 是否附带识别的图片
     */
    public void notifyFailure(int errorCode, String errorInfo, boolean closeOcrUi, boolean withImages) {
        // The listener is notified at most once per run, because it is nulled right after the
        // call. Later failures only log. UI closing below still happens whether or not a listener
        // was present.
        if (processModeListener != null) {
            OcrProcessModeError outResult = new OcrProcessModeError();
            outResult.setErrorCode(errorCode);
            outResult.setErrorMsg(errorInfo);
            outResult.setOcrToken(token);
            if (withImages) {
                outResult.setImageBase64(frontImage);
                outResult.setImageBackBase64(backImage);
            }
            processModeListener.onProcessFailed(outResult);
            processModeListener = null;
        } else {
            if (DebugConfig.Holder.INSTANCE.enabled) {
                AiLog.error(TAG, "mSdkOcrProcessModeListener is null");
            }
        }
        if (closeOcrUi) {
            OcrSDKKitBase.getInstance().closeAllUi();
        }
    }

    /**
     * 发送 ocr识别请求
     */
    public static void sendCardOcrRequest(OcrProcessModeHelper helper, String baseImageBase64) {
        if (baseImageBase64 != null) {
            if (DebugConfig.Holder.INSTANCE.enabled) {
                AiLog.debug(TAG, "get! sendSuccessCallBack" + baseImageBase64.length());
            }
        }
        // State 1 sends the FRONT side and its image, and state 2 sends BACK. Any other state
        // sends a request with no side and no image, only the token.
        int currentDoubleState = OcrSDKKitBase.getInstance().getDoubleSideState();
        OcrModeReq ocrModeReq = new OcrModeReq();
        if (currentDoubleState == 1) {
            ocrModeReq.setCardSide("FRONT");
            ocrModeReq.setFrontImageBase64(baseImageBase64);
        }
        if (currentDoubleState == 2) {
            ocrModeReq.setCardSide("BACK");
            ocrModeReq.setBackImageBase64(baseImageBase64);
        }
        ocrModeReq.setToken(helper.token);
        // This serialized string is both the request body and the input to the signature, so the
        // two must stay the same string.
        String requestBody = new Gson().toJson(ocrModeReq);

        //Header

        Map<String, String> headers = new HashMap<>();
        // 请求体与 token 拼接后的 MD5 摘要
        String signContent = requestBody + helper.token;
        String sign = "";
        if (!TextUtils.isEmpty(signContent)) {
            byte[] contentBytes = signContent.getBytes();
            try {
                MessageDigest messageDigest = MessageDigest.getInstance("MD5");
                messageDigest.update(contentBytes);
                byte[] digest = messageDigest.digest();
                StringBuilder builder = new StringBuilder();
                if (digest != null && digest.length > 0) {
                    for (byte digestByte : digest) {
                        // The mask turns the byte into 0–255, and a one-digit hex value is
                        // left-padded with 0. For example, byte 0x0a gives "a" and becomes "0a",
                        // so the 16-byte MD5 digest becomes 32 characters. If MD5 is unavailable,
                        // the header is sent as an empty string.
                        String hex = Integer.toHexString(digestByte & 0xff);
                        if (hex.length() < 2) {
                            builder.append(0);
                        }
                        builder.append(hex);
                    }
                    sign = builder.toString().toLowerCase();
                }
            } catch (NoSuchAlgorithmException e) {
                if (DebugConfig.Holder.INSTANCE.enabled) {
                    AiLog.error("OcrPublicConst", "md5 error: " + e.getLocalizedMessage());
                }
            }
        }
        // The server receives the signature in the "summary" header.
        headers.put("summary", sign);

        //Url
        String requestUrl = System.getProperty("ocr.mode.host", OCR_MODE_HOST) + OCR_MODE_PATH_CARD;
        // The host in the URL above comes from the ocr.mode.host system property when it is set,
        // otherwise from OCR_MODE_HOST, followed by the card path.
        if (DebugConfig.Holder.INSTANCE.enabled) {
            AiLog.debug(TAG, "get! send url: " + requestUrl);
        }
        if (DebugConfig.Holder.INSTANCE.enabled) {
            AiLog.debug(TAG, "get! send request: " + ocrModeReq.toString());
        }
        //Param
        NetWorkParam param = NetWorkParam.NetWorkParamBuilder.newBuilder()
                .setUrl(requestUrl)
                .setHttpMethod(HttpMethod.POST)
                .setRequestData(requestBody)
                .setGzip(false)
                .setRequestHeaders(headers)
                .setRetryTimes(2)
                .createNetWorkParam();
        // The request is POSTed uncompressed with two retries as configured above. The send time
        // goes to CardOcrCallback together with the helper instance.
        long startSendRequestTime = System.currentTimeMillis();
        TXCHttp.sendRequest(param, new CardOcrCallback(helper, startSendRequestTime));
    }

    /**
     * 解析结果
     *
     * @param helper         处理结果的实例
     * @param responseString 返回的 json
     */
    public static void decodeResult(OcrProcessModeHelper helper, String responseString) {
        try {
            // Decision order: no ErrorCode means failure. A nonzero ErrorCode means failure
            // without images. ErrorCode 0 moves on to OCRResult, where Code, then the card-side
            // error, then a non-Success code, then IDCardInfo warnings are checked.
            JSONObject responseJsonObject = new JSONObject(responseString);
            if (responseJsonObject.has("ErrorCode")) {
                int errorCode = responseJsonObject.optInt("ErrorCode");
                if (errorCode != 0) {
                    // The server's own ErrorCode and ErrorMsg are passed through unchanged, and
                    // the UI is closed. No images are attached.
                    helper.notifyFailure(errorCode, responseJsonObject.optString("ErrorMsg"), true, false);
                } else {
                    if (responseJsonObject.has("OCRResult")) {
                        JSONObject jsonObject = responseJsonObject.getJSONObject("OCRResult");
                        if (jsonObject.has("Code")) {
                            String code = jsonObject.optString("Code");
                            // Used when OCRResult has no IntCode. For example, Code "x" without
                            // IntCode fails with 300102 and the message from Message, or "" if
                            // there is none.
                            int intCode = 300102;
                            if (jsonObject.has("IntCode")) {
                                intCode = jsonObject.optInt("IntCode");
                            }
                            // A wrong card side is not a failure. It goes through handleOcrResult
                            // with the single marker -999, which getWarnMessage turns into a "show
                            // the other side" prompt, so the user can retry.
                            if ("FailedOperation.CardSideError".equals(code)) {
                                List<Integer> warnList = new ArrayList<Integer>();
                                warnList.add(-999);
                                helper.handleOcrResult(true, jsonObject.toString(), warnList);
                                return;
                            }
                            // Any other code besides Success fails with intCode and attaches the
                            // captured images.
                            if (!"Success".equals(code)) {
                                boolean hasMessage = jsonObject.has("Message");
                                String msg = "";
                                if (hasMessage) {
                                    msg = jsonObject.optString("Message");
                                }
                                helper.notifyFailure(intCode, msg, true, true);
                                return;
                            }
                        } else {
                            if (DebugConfig.Holder.INSTANCE.enabled) {
                                AiLog.error(TAG, "decodeResult do not have Code");
                            }
                            // A missing Code reports failure and returns, so an IDCardInfo block
                            // below cannot drive handleOcrResult after the listener was notified
                            // and cleared.
                            helper.notifyFailure(300102, "json is Code!", true, true);
                            return;
                        }
                        // An IDCardInfo block with no WarnCodes, or with an empty array, counts as
                        // a clean result. Otherwise every code is collected. For example,
                        // WarnCodes [-9101, -9104] becomes the list [-9101, -9104].
                        if (jsonObject.has("IDCardInfo")) {
                            JSONObject idCardInfo = jsonObject.getJSONObject("IDCardInfo");
                            if (!idCardInfo.has("WarnCodes")) {
                                helper.handleOcrResult(true, jsonObject.toString(), null);
                            } else {
                                JSONArray warnCodesArray = idCardInfo.getJSONArray("WarnCodes");
                                if (warnCodesArray.length() <= 0) {
                                    helper.handleOcrResult(true, jsonObject.toString(), null);
                                    return;
                                }
                                List<Integer> warnList = new ArrayList<Integer>();
                                for (int i = 0; i < warnCodesArray.length(); i++) {
                                    // A non-integer entry makes getInt throw JSONException, which
                                    // the catch below reports as 300102.
                                    warnList.add(warnCodesArray.getInt(i));
                                }
                                helper.handleOcrResult(true, jsonObject.toString(), warnList);
                            }
                        }
                    }
                }
            } else {
                if (DebugConfig.Holder.INSTANCE.enabled) {
                    AiLog.error(TAG, "decodeResult do not have ErrorCode");
                }
                // A reply without a top-level ErrorCode is reported as 300102 without images, and
                // the UI is closed.
                helper.notifyFailure(300102, "json is ErrorCode!", true, false);
            }
        } catch (JSONException e) {
            if (DebugConfig.Holder.INSTANCE.enabled) {
                AiLog.error(TAG, "get! decodeResult" + e.getMessage());
            }
            // Unparsable text, or an OCRResult or IDCardInfo that is not an object, ends here as
            // 300102 with the UI closed.
            helper.notifyFailure(300102, "json is error!", true, false);
        }
    }

    /**
     * 处理识别结果
     */
    public final void handleOcrResult(boolean success, String result, List<Integer> warnList) {
        if (success) {
            // The side is read again at response time. A result arriving in any state other than 1
            // or 2 is ignored.
            int currentState = OcrSDKKitBase.getInstance().getDoubleSideState();
            if (currentState == 1) {
                // The result is stored before warnings are checked, so a warned front result stays
                // here until retryOcr clears it.
                frontResult = result;
                String warnMessage = getWarnMessage(currentState, warnList);
                if (TextUtils.isEmpty(warnMessage)) {  //无错误码
                    if (DebugConfig.Holder.INSTANCE.enabled) {
                        AiLog.debug(TAG, "CURRENT_FIRST_STATE Success!");
                    }
                    warnCount = 0;
                    // If the back side is not needed, a clean front side finishes the whole run.
                    if (!startConfig.isNeedBackSide()) { //不需要识别反面，走成功流程
                        notifySuccess(true);
                        return;
                    }
                    // A partial success is reported first, then the UI switches to the back-side
                    // prompt. The engine reset is delayed by getOcrIntervalTime so the prompt is
                    // visible before scanning resumes.
                    notifySuccess(false);
                    OcrSDKKitBase.getInstance().updateTipsTxtAndColor(getString(R.string.txy_doubule_side_dialog_title), true, getColor(R.color.txy_white));
                    OcrSDKKitBase.getInstance().ocrProcessModeToNextStepOnlyUI();
                    OcrSDKKitBase.getInstance().postEventRunnable(new Runnable() {
                        @Override
                        public void run() {
                            OcrSDKKitBase.getInstance().realResetEngineAndChangeBack();
                        }
                    }, startConfig.getOcrIntervalTime());
                } else { //有错误，走错误流程
                    handleWarning(warnMessage);
                }
            }
            if (currentState == 2) {
                // A clean back side always finishes the run, since the front side was accepted
                // earlier.
                backResult = result;
                String warnMessage = getWarnMessage(currentState, warnList);
                if (TextUtils.isEmpty(warnMessage)) {
                    if (DebugConfig.Holder.INSTANCE.enabled) {
                        AiLog.debug(TAG, "CURRENT_FIRST_STATE Success!");
                    }
                    warnCount = 0;
                    notifySuccess(true);
                } else { //走错误流程
                    handleWarning(warnMessage);
                }
            }
        }
    }

    /**
     * handle warning!
     */
    public final void handleWarning(String warnMessage) {
        // The check happens before the increment. With getWarnRetryTimes 2, warnCount goes 0→1,
        // then 1→2, each time showing the warn dialog, and the third warning (2>=2) takes the exit
        // path.
        if (warnCount >= startConfig.getWarnRetryTimes()) {
            if (DebugConfig.Holder.INSTANCE.enabled) {
                AiLog.debug(TAG, "get! warnCount to many!");
            }
            long exitMs = startConfig.getOcrWarnExitTime();
            // The exit delay is shown in whole seconds by integer division. For example, 5500 ms
            // shows as 5.
            String errorInfo = getString(R.string.txy_ocr_try_times_error_info) + exitMs / 1000 + getString(R.string.txy_ocr_try_times_error_info_2) + getString(R.string.txy_ocr_try_times_error_info_3);
            showErrorDialog(errorInfo);
        } else {
            warnCount++;
            showWarnDialog(warnMessage);
        }
    }

    /**
     * exit dialog
     */
    public final void showErrorDialog(String dialogMessage) {
        Activity activity = OcrSDKKitBase.getInstance().getCurrentActivity();
        // The dialog is used only when there is a current activity and warning dialogs are
        // enabled. Otherwise the error text is shown as a tip and the run fails after the exit
        // delay.
        if (activity != null && startConfig.isShowWarnDialog()) {
            if (exitDialog == null) {
                CustomConfigUi customConfigUi = SdkCommonCache.Holder.INSTANCE.customConfigUi;
                boolean isLandscape = false;
                if (customConfigUi != null) {
                    isLandscape = customConfigUi.isLandscape();
                }
                String title = getString(R.string.txy_ocr_mode_warn_dialog_title);
                String cancelStr = getString(R.string.txy_ocr_mode_warn_dialog_title_exit);
                String exitStr = getString(R.string.txy_ocr_mode_warn_dialog_title_exit);
                exitDialog = OcrDialogBuilder.createTipsDialog(activity, title, dialogMessage, cancelStr, exitStr, isLandscape,
                        true, true,
                        OcrProcessModeHelper::onOtherClick,
                        this::onExitClick);
            }
            OcrSDKKitBase.getInstance().showDialogInMainThread(exitDialog);
            // If the user has not pressed exit within getOcrWarnExitTime, the dialog is dismissed
            // and the run fails with OcrSdk.WarnErrorManyTimes.
            OcrSDKKitBase.getInstance().postEventRunnable(new Runnable() {
                @Override
                public void run() {
                    if (!exitClicked) {
                        OcrSDKKitBase.getInstance().localDialogDismiss(exitDialog);
                        OcrProcessModeHelper.this.failWithErrorName("OcrSdk.WarnErrorManyTimes", "OcrSdk.WarnErrorManyTimes", true);
                    }
                }
            }, startConfig.getOcrWarnExitTime());
        } else {
            OcrSDKKitBase.getInstance().updateTipsTxtAndColor(dialogMessage, true, getColor(R.color.txy_ocr_pro_mode_error));
            OcrSDKKitBase.getInstance().postEventRunnable(new Runnable() {
                @Override
                public void run() {
                    OcrProcessModeHelper.this.failWithErrorName("OcrSdk.WarnErrorManyTimes", "OcrSdk.WarnErrorManyTimes", true);
                }
            }, startConfig.getOcrWarnExitTime());
        }
    }

    /**
     * 错误提示框
     *
     * @param dialogMessage 错误信息
     */
    public final void showWarnDialog(String dialogMessage) {
        Activity activity = OcrSDKKitBase.getInstance().getCurrentActivity();
        if (activity != null && startConfig.isShowWarnDialog()) {
            CustomConfigUi customConfigUi = SdkCommonCache.Holder.INSTANCE.customConfigUi;
            boolean isLandscape = false;
            if (customConfigUi != null) {
                isLandscape = customConfigUi.isLandscape();
            }
            String title = getString(R.string.txy_ocr_mode_warn_dialog_title);
            String retryStr = getString(R.string.txy_ocr_mode_warn_dialog_retry);
            String exitStr = getString(R.string.txy_ocr_mode_warn_dialog_retry_exit);
            // Built once per run. The left button cancels the run and the right button retries.
            // Later warnings only replace the message below.
            if (warnDialog == null) {
                warnDialog = OcrDialogBuilder.createTipsDialog(activity, title, dialogMessage, exitStr, retryStr, isLandscape,
                        false, false,
                        this::onCancelClick,
                        //用于重试ocr
                        this::onRetryClick);
            }
            DialogMessageView dialogMessageView = warnDialog.messageView;
            if (dialogMessageView != null) {
                dialogMessageView.setMsg(dialogMessage);
            }
            OcrSDKKitBase.getInstance().showDialogInMainThread(warnDialog);
        } else {
            // Without a dialog, the warning is shown as a tip and a retry starts automatically
            // after the interval time.
            OcrSDKKitBase.getInstance().updateTipsTxtAndColor(dialogMessage, true, getColor(R.color.txy_ocr_pro_mode_warn));
            OcrSDKKitBase.getInstance().postEventRunnable(new Runnable() {
                @Override
                public void run() {
                    retryOcr();
                }
            }, startConfig.getOcrIntervalTime());
        }
    }

    /**
     * Clears only the current side's result and image, so an accepted front side survives a rescan
     * of the back side. Then it resets the engine to scan again.
     */
    public final synchronized void retryOcr() {
        int currentState = OcrSDKKitBase.getInstance().getDoubleSideState();
        if (currentState == 1) {
            frontResult = "";
            frontImage = "";
        }
        if (currentState == 2) {
            backResult = "";
            backImage = "";
        }
        OcrSDKKitBase.getInstance().realResetEngineAndChangeBack();
    }

    /**
     * Bound to the exit dialog's other button. It only logs and leaves the dialog and the timer as
     * they are.
     */
    public static void onOtherClick(View view) {
        if (DebugConfig.Holder.INSTANCE.enabled) {
            AiLog.debug(TAG, "click other!");
        }
    }

    private void onExitClick(View view) {
        // Set before the failure is reported, so the pending auto-exit runnable sees it and does
        // nothing.
        exitClicked = true;
        if (DebugConfig.Holder.INSTANCE.enabled) {
            AiLog.debug(TAG, "click exit!");
        }
        OcrSDKKitBase.getInstance().localDialogDismiss(exitDialog);
        failWithErrorName("OcrSdk.WarnErrorManyTimes", "OcrSdk.WarnErrorManyTimes", true);
    }

    private void onRetryClick(View view) {
        if (DebugConfig.Holder.INSTANCE.enabled) {
            AiLog.debug(TAG, "click right!");
        }
        OcrSDKKitBase.getInstance().localDialogDismiss(warnDialog);
        retryOcr();
    }

    private void onCancelClick(View view) {
        if (DebugConfig.Holder.INSTANCE.enabled) {
            AiLog.debug(TAG, "click left!");
        }
        OcrSDKKitBase.getInstance().localDialogDismiss(warnDialog);
        // OcrSdk.UserCancelOcr maps to 200101 in failWithErrorName. The message text is read
        // through the shared SingletonHolder instance.
        failWithErrorName("OcrSdk.UserCancelOcr", SingletonHolder.instance.getString(R.string.txt_user_cancel_ocr), true);
    }

    /**
     * Returns the empty string for no warning, which handleOcrResult treats as a clean side. With
     * warnings off, every code is ignored. The card-side marker -999 counts only as the first
     * element.
     */
    public final String getWarnMessage(int currentState, List<Integer> warnList) {
        if (!startConfig.isNeedWarn()) {
            return "";
        }
        if (warnList == null || warnList.size() == 0) {
            return "";
        }
        if (warnList.get(0) == -999) {
            if (currentState == 1) {
                return getString(R.string.ocr_card_orientation_head_side);
            } else {
                return getString(R.string.ocr_card_orientation_badge_side);
            }
        }

        // If any warning code appears in this set, the ps message is chosen, otherwise the covered
        // message. For example, [-9101, -9106] gives the ps message and [-9101] gives the covered
        // message.
        int[] targetCodes = {-9102, -9108, -9103, -9104, -9106}; // 定义目标码数组
        boolean containsAlteredCode = false;
        for (int warnCode : warnList) {
            for (int targetCode : targetCodes) {
                if (warnCode == targetCode) {
                    containsAlteredCode = true;
                    break;
                }
            }
        }

        if (containsAlteredCode) {
            return getString(R.string.txy_ocr_error_warn_msg_ps);
        } else {
            return getString(R.string.txy_ocr_error_warn_msg_covered);
        }
    }

    /**
     * 取得指定id的颜色值
     *
     * @param id 颜色 id
     * @return 返回颜色值
     */
    public int getColor(int id) {
        // Returns -2 when no Resources are available. That is the same value callers use to mean
        // "unset".
        Resources resources = getResources();
        if (resources == null) {
            return -2;
        }
        return resources.getColor(id);
    }

    /**
     * 取得指定id的字符串
     *
     * @param id 字符id
     * @return 返回字符串
     */
    public String getString(int id) {
        // Returns the empty string without Resources. getWarnMessage then yields the empty string,
        // so handleOcrResult treats the side as clean.
        Resources resources = getResources();
        if (resources == null) {
            return "";
        }
        return resources.getString(id);
    }

    /**
     * 取得app resource
     *
     * @return 返回 resource, 内部使用
     */
    public final Resources getResources() {
        Resources resources = null;
        // Context lookup order: the cached resource context, then the cached application context,
        // then the held activity. It returns null only if all three are missing.
        Context context = SdkCommonCache.Holder.INSTANCE.getResourceContext();
        if (context == null) {
            context = SdkCommonCache.Holder.INSTANCE.getContext();
        }
        if (context == null && activityRef != null) {
            context = activityRef.get();
        }
        if (context != null) {
            resources = context.getResources();
        }
        return resources;
    }

    /**
     * 单例持有者
     */
    public static final class SingletonHolder {
        /**
         * The shared instance, created when the holder class is first used. onCancelClick reads
         * strings through it.
         */
        public static final OcrProcessModeHelper instance = new OcrProcessModeHelper();
    }
}
