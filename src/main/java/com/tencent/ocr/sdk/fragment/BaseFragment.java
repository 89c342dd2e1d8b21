/*
 * Runs a card-capture camera screen: it asks for the camera permission, opens the camera through
 * CameraHolder, feeds preview frames reshaped by the subclass's changeCurrentFrame to the
 * recognition framework behind ytHolder, and turns a shot, album pick or clipped image into base64
 * for onCapturedImage. The SdkCommonCache singleton supplies configuration, listeners and the
 * current OcrType, and holds the two-sided capture state (1 first side, 2 second side). Startup
 * runs onCreate, onViewCreated, onStart, startPreview, the permission check, startCameraFlow, then
 * camera callbacks that lead to onPreviewReady and initYtSdkFramework. Volatile flags set by
 * callbacks, dialogs and lifecycle methods decide whether frames reach the recognizer.
 */
package com.tencent.ocr.sdk.fragment;

import android.Manifest;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.Dialog;
import android.app.Fragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.graphics.ImageFormat;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.graphics.YuvImage;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.tencent.could.aicamare.CameraHolder;
import com.tencent.could.aicamare.callback.CameraEventListener;
import com.tencent.could.aicamare.callback.CameraLoggerCallBack;
import com.tencent.could.aicamare.entity.CameraConfig;
import com.tencent.could.component.common.ai.clipphoto.ClipPhotoEventListener;
import com.tencent.could.component.common.ai.clipphoto.ClipPhotoHolder;
import com.tencent.could.component.common.ai.log.AiLog;
import com.tencent.could.component.common.ai.utils.GZipUtils;
import com.tencent.could.component.common.ai.utils.ImageCompressUtils;
import com.tencent.ocr.sdk.activity.PermissionsHandler;
import com.tencent.ocr.sdk.base.R;
import com.tencent.ocr.sdk.clip.ClipActivityListener;
import com.tencent.ocr.sdk.clip.ClipImageActivity;
import com.tencent.ocr.sdk.clip.ClipImageHelper;
import com.tencent.ocr.sdk.clip.OcrDialogBuilder;
import com.tencent.ocr.sdk.common.CustomConfigUi;
import com.tencent.ocr.sdk.common.DouSideStateEntity;
import com.tencent.ocr.sdk.common.DoubleSideConfig;
import com.tencent.ocr.sdk.common.ISDKDoubleSideListener;
import com.tencent.ocr.sdk.common.InsideCallback;
import com.tencent.ocr.sdk.common.OcrEventListener;
import com.tencent.ocr.sdk.common.OcrSDKConfig;
import com.tencent.ocr.sdk.common.OcrSDKKitBase;
import com.tencent.ocr.sdk.common.OcrStartupConfig;
import com.tencent.ocr.sdk.common.OcrType;
import com.tencent.ocr.sdk.common.SdkCommonCache;
import com.tencent.ocr.sdk.common.SdkMode;
import com.tencent.ocr.sdk.component.CameraMaskView;
import com.tencent.ocr.sdk.component.OcrDetectTipsView;
import com.tencent.ocr.sdk.component.PermissionDialog;
import com.tencent.ocr.sdk.component.ProgressWaitingDialog;
import com.tencent.ocr.sdk.holder.CameraSurfaceHolder;
import com.tencent.ocr.sdk.holder.TakePhotoTask;
import com.tencent.ocr.sdk.holder.YouTuSdkHolder;
import com.tencent.ocr.sdk.holder.YouTuSdkListener;
import com.tencent.ocr.sdk.manager.OcrManagerListener;
import com.tencent.ocr.sdk.utils.DebugConfig;
import com.tencent.ocr.sdk.utils.DialogConfig;
import com.tencent.ocr.sdk.utils.FrameDataHolder;
import com.tencent.youtu.sdkkitframework.pub.framework.YtFSMBaseState;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Subclasses supply the view fields (through setFragmentView), the frame transform, the camera
 * config, the activity context, preview sizing and the status bar colour. The base class drives
 * lifecycle, permissions, detection and result delivery around them.
 */
public abstract class BaseFragment extends Fragment {

    private static final String TAG = "BaseFragment";

    /**
     * 0: 手动
     * 1: 自动
     * 2: 智能
     */
    public int modeType;
    /**
     * Starts as txy_blue in onViewCreated and is replaced by the custom UI's card frame colour
     * when that getter returns something other than the -2 "not set" sentinel.
     */
    public int cardFrameColor;

    public CameraMaskView maskView;
    public ClipPhotoHolder clipPhotoHolder;
    public CameraHolder cameraHolder;
    public TextureView textureView;
    public ProgressWaitingDialog waitingDialog;
    public Dialog changeModeDialog;
    public Dialog doubleSideDialog;
    /**
     * Created in onViewCreated when absent; its eventListener routes framework errors to
     * onAutoDetectTimeout, and initYtSdkFramework initializes it once with the built JSON config.
     */
    public YouTuSdkHolder ytHolder;
    /**
     * Drawables for the flash button's two states; changeFlashMode picks one after a successful
     * parameter change, and a custom pair replaces both only when both are set.
     */
    public int lightOnResId, lightOffResId;
    /**
     * True until the first onResume, so that resume does not open the camera; every later onResume
     * reopens the camera that onPause closed.
     */
    public boolean resumeCameraPending = true;
    /**
     * While true, processFrame stops handing frames to the recognizer. It is set by
     * onAutoDetectTimeout and cleared by resetAutoDetect, the dialog's continue button,
     * switchToManualMode and onTakePhotoFrame.
     */
    public volatile boolean autoDetectTimeout = false;

    public OcrDetectTipsView tipsView;
    public ImageButton takePictureButton;
    public ImageButton albumButton;
    public ImageButton flashButton;
    public ImageView backButton;
    public Dialog loadingDialog;
    public PermissionDialog permissionDialog;

    /**
     * Holds only CAMERA; both askForPermission and startPreview check every entry and treat any
     * non-granted one as a reason to request.
     */
    public static final String[] permissions = {Manifest.permission.CAMERA};

    /**
     * Set when modeType is 0 (in onPreviewReady) or by switchToManualMode. It stops processFrame,
     * makes resetAutoDetect return early and keeps onPause from pausing the framework states.
     */
    public volatile boolean manualMode = false;
    /**
     * Set by compressYuvAndSend after a final capture; reopenCamera then refuses to open the
     * camera. This class does not set it back to false.
     */
    public volatile boolean cameraClosed = false;

    /**
     * Kept from onCreateView so setView can inflate subclass layouts later; it is null before the
     * view is created.
     */
    public LayoutInflater layoutInflater = null;

    /**
     * The txy_avd_contain container; setView appends inflated layouts to it and findViewByXmlId
     * searches only inside it.
     */
    public LinearLayout contentLayout;

    /**
     * Blocks processFrame while true. This class only clears it: one second after a successful
     * autofocus, or at once on camera error codes 4, 5 or 6.
     */
    public volatile boolean focusing = false;

    /**
     * True while the clip loading dialog is up. It blocks processFrame and keeps onResume from
     * restarting detection; clip cancel, clip error and realResetEngineAndChangeBack clear it.
     */
    public volatile boolean showingClipWait = false;

    /**
     * Set at the end of initYtSdkFramework so a second call returns early; onPause and onResume
     * touch the framework only after this is true.
     */
    public boolean youtuInitialized = false;
    /**
     * Created in onCreate with a reference to this fragment, then attached to textureView in every
     * onStart.
     */
    public CameraSurfaceHolder surfaceListener;
    /**
     * Mirrors the torch state; changeFlashMode updates it only after the camera accepted the new
     * parameters, and the flash button toggles on it.
     */
    public boolean flashOn = false;
    /**
     * Stored by startPreview and consumed by onPreviewReady, which starts the camera preview on
     * it.
     */
    public SurfaceTexture surfaceTexture;

    /**
     * Inflates the shell layout with attachToRoot false, since the framework adds the returned
     * view itself; subclass content is added into contentLayout later through setView.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        layoutInflater = inflater;
        View rootView = inflater.inflate(R.layout.txy_base_fragment_layout, container, false);
        contentLayout = rootView.findViewById(R.id.txy_avd_contain);
        return rootView;
    }

    /**
     * The surface listener is created here so that it already exists when onStart attaches it to
     * the texture view.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        surfaceListener = new CameraSurfaceHolder(this);
    }

    /**
     * Builds the whole screen state before the camera starts: mode, subclass views, recognizer
     * listener, buttons, custom UI overrides, dialogs, mask tips and mask card type, then
     * registers this fragment in the shared cache. Mode values follow the comment on modeType.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Mode 2 is the default when no SDK config is cached; initYtSdkFramework reads the config
        // again and can overwrite modeType later.
        modeType = 2;
        OcrSDKConfig sdkConfig = SdkCommonCache.Holder.INSTANCE.ocrSDKConfig;
        if (sdkConfig != null) {
            modeType = sdkConfig.getModeType();
        }
        // The subclass must assign takePictureButton, flashButton, albumButton and maskView here,
        // because initButtons dereferences them without null checks a few steps later.
        setFragmentView();
        if (ytHolder == null) {
            ytHolder = new YouTuSdkHolder();
        }
        // The listener is replaced each time the view is created. Its log output appears only with
        // debug enabled, and any framework auto-event error is treated as a detection timeout.
        ytHolder.eventListener = new YouTuSdkListener() {

            @Override
            public void logMessage(String tag, String message) {
                if (DebugConfig.Holder.INSTANCE.enabled) {
                    AiLog.debug(tag, message);
                }
            }

            @Override
            public void onAutoEventError() {
                onAutoDetectTimeout();
            }

        };

        initButtons();

        // Defaults that the custom UI block below may override; the custom getters use -2 to mean
        // "keep the default".
        cardFrameColor = getResources().getColor(R.color.txy_blue);
        lightOnResId = R.drawable.txy_ocr_light_on;
        lightOffResId = R.drawable.txy_ocr_light_off;
        int errorColor = getResources().getColor(R.color.txy_tips_error);

        CustomConfigUi customUi = SdkCommonCache.Holder.INSTANCE.customConfigUi;
        if (customUi == null) {
            // Without a custom UI the dialogs are built for portrait and none of the overrides
            // below apply.
            createDialogs(false);
        } else {
            // The dialogs take the custom orientation so their layout matches the screen; the
            // remaining overrides each apply only when their own value is set.
            createDialogs(customUi.isLandscape());
            if (customUi.isRemoveAlbum()) {
                if (albumButton != null) {
                    albumButton.setVisibility(View.GONE);
                }
            }
            if (customUi.isRemoveFlash()) {
                if (flashButton != null) {
                    flashButton.setVisibility(View.GONE);
                }
            }
            if (tipsView != null) {
                if (!customUi.isShowTips()) {
                    tipsView.setVisibility(View.GONE);
                }
            }
            String tipsContent = customUi.getShowTipsText();
            if (tipsView != null && !TextUtils.isEmpty(tipsContent)) {
                tipsView.setShowText(tipsContent);
            }
            if (tipsView != null) {
                tipsView.setShowBackground(customUi.isShowTipsBackground());
                tipsView.setShowIcon(customUi.isShowTipsIcon());
                tipsView.setShowTextColor(customUi.getShowTipsTextColor());
                tipsView.setShowTextSize(customUi.getShowTipsTextSize());
            }
            // This INVISIBLE assignment runs after the isShowTips check, so with finishOnResult
            // set the tips are hidden even when the custom UI asked to show them.
            if (SdkCommonCache.Holder.INSTANCE.finishOnResult) {
                if (tipsView != null) {
                    // 隐藏, 占位.
                    tipsView.setVisibility(View.INVISIBLE);
                }
            }

            int colorId = customUi.getCardFrameColor();
            if (colorId != -2) {
                cardFrameColor = customUi.getCardFrameColor();
            }

            if (takePictureButton != null) {
                int resourceId = customUi.getTakePicturesResId();
                if (resourceId != -2) {
                    takePictureButton.setBackgroundResource(resourceId);
                }
            }

            if (albumButton != null) {
                int resourceId = customUi.getImageSelectResId();
                if (resourceId != -2) {
                    albumButton.setBackgroundResource(resourceId);
                }
            }

            if (backButton != null) {
                int resourceId = customUi.getBackActionIconResId();
                if (resourceId != -2) {
                    backButton.setImageResource(resourceId);
                }
            }

            int lightOnResourceId = customUi.getLightImageOnResId();
            int lightOffResourceId = customUi.getLightImageOffResId();
            // The light icons are replaced only as a pair; if just one is set both defaults stay,
            // so the on and off images keep matching.
            if ((lightOnResourceId != -2) && (lightOffResourceId != -2)) {
                lightOffResId = lightOffResourceId;
                lightOnResId = lightOnResourceId;
                if (flashButton != null) {
                    flashButton.setBackgroundResource(lightOffResId);
                }
            }

            int successTextColor = customUi.getSuccessRemindTextColor();
            if (successTextColor != -2) {
                successTextColor = customUi.getSuccessRemindTextColor();
            }

            int errorTextColor = customUi.getWarnErrorTextColor();
            if (errorTextColor != -2) {
                errorColor = customUi.getWarnErrorTextColor();
            }
            // The status bar colour is handed to the subclass only in the custom UI case; the
            // default path leaves the status bar untouched.
            updateStatusBar(customUi.getStatusBarColor());
        }

        // Edge-detect mode hides the tips whether or not a custom UI exists, and it runs after the
        // custom block, so it wins over isShowTips.
        if (SdkCommonCache.Holder.INSTANCE.edgeDetectMode) {
            if (tipsView != null) {
                // 隐藏, 占位.
                tipsView.setVisibility(View.INVISIBLE);
            }
        }
        // Runs after the tips setup so the mask text reflects the custom no-card text or the
        // type-based default.
        updateMaskTips();

        Activity activity = getActivity();
        if (activity != null) {
            if (maskView != null) {
                OcrType type = SdkCommonCache.Holder.INSTANCE.getOcrType();
                // A null OcrType is logged as a killed process; returning here skips the listener
                // binding, the fragment registration and the double-side state reset below.
                if (type == null) {
                    Log.e(TAG, "process is killed.");
                    finishActivity();
                    return;
                }
                // The card type is chosen by enum position, so reordering OcrType changes the
                // mask. For example ordinals 4 and 12 give card type 3, 13 gives 2, 14 and 15 give
                // 4, 16 and 17 give 5, and any other ordinal keeps the mask's current type.
                switch (type.ordinal()) {
                    case 4:
                    case 12:
                        maskView.setCardType(activity, 3);
                        break;
                    case 13:
                        maskView.setCardType(activity, 2);
                        break;
                    case 14:
                    case 15:
                        maskView.setCardType(activity, 4);
                        break;
                    case 16:
                    case 17:
                        maskView.setCardType(activity, 5);
                        break;
                    default:
                        break;
                }

            }
        }
        // Registers with isRemove false; onDestroy makes the matching call with true.
        bindActivityEventListener(false);
        // A WeakReference lets the cached pointer to this fragment be collected once nothing else
        // holds the fragment.
        SdkCommonCache.Holder.INSTANCE.fragmentReference = new WeakReference<>(this);
        if (DebugConfig.Holder.INSTANCE.enabled) {
            AiLog.error(TAG, "onViewCreated!");
        }
        // Each view creation restarts two-sided capture at the first side, which onCapturedImage
        // and ocrProcessModeToNextStep read.
        SdkCommonCache.Holder.INSTANCE.setDoubleSideState(1);
    }

    /**
     * The surface listener is attached on every start. textureView must already be assigned by
     * setFragmentView, since it is dereferenced here without a check.
     */
    @Override
    public void onStart() {
        super.onStart();
        if (surfaceListener != null) {
            if (DebugConfig.Holder.INSTANCE.enabled) {
                AiLog.error(TAG, "add startCameraSurfaceHolder!");
            }
            textureView.setSurfaceTextureListener(surfaceListener);
        }
    }

    /**
     * Hides the timeout dialog when the screen leaves the foreground; the dismissal is posted
     * through localDialogDismiss.
     */
    @Override
    public void onStop() {
        super.onStop();
        if (changeModeDialog.isShowing()) {
            localDialogDismiss(changeModeDialog);
        }
    }

    /**
     * The camera is closed first. Framework states are paused only after initialization and only
     * in automatic detection, since manual mode never feeds them frames.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (cameraHolder != null) {
            cameraHolder.closeCamera();
        }
        if (youtuInitialized) {
            // 暂停识别框架的各个状态
            if (!manualMode) {
                if (ytHolder != null) {
                    YouTuSdkListener listener = ytHolder.eventListener;
                    if (listener != null) {
                        listener.logMessage("YouTuSdkHolder", "YtSDKKitFramework doPause");
                    }
                    com.tencent.youtu.sdkkitframework.pub.framework.f.a();
                    // onPause is called on every YtFSMBaseState returned by the framework
                    // instance's state collection.
                    for (YtFSMBaseState state
                            : com.tencent.youtu.sdkkitframework.pub.framework.b.b().e.values()) {
                        state.onPause();
                    }
                }
            }
        }
    }

    /**
     * Reopens the camera on resumes after the first one, then restarts detection unless the clip
     * wait dialog is up.
     */
    @Override
    public void onResume() {
        super.onResume();
        // 重新开启摄像头
        if (cameraHolder != null) {
            // The first onResume sees resumeCameraPending still true and leaves the camera closed;
            // every later onResume reopens it.
            if (!resumeCameraPending) {
                cameraHolder.openCamera(getCurrentActivityContext());
            }
        }
        resumeCameraPending = false;
        // 重启自动检测
        if (showingClipWait) {
            if (DebugConfig.Holder.INSTANCE.enabled) {
                AiLog.error(TAG, "isShowingClipWait!");
            }
        } else {
            // resetAutoDetect needs the framework, so it runs only after initYtSdkFramework has
            // completed once.
            if (youtuInitialized) {
                resetAutoDetect();
            }
        }
    }

    /**
     * Tears down in order: dialogs, activity listener binding, frame callback, scan animation,
     * camera, framework listeners and states, clip helper, shared cache, and finally the custom
     * layout's destroy event.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (DebugConfig.Holder.INSTANCE.enabled) {
            AiLog.error(TAG, "YtSDKKitFramework deInit");
        }
        localDialogDismiss(changeModeDialog);
        changeModeDialog = null;
        bindActivityEventListener(true);
        // 释放引用
        FrameDataHolder frameDataHolder = FrameDataHolder.Holder.INSTANCE;
        // The write happens inside a lock on FrameDataHolder.class, so it cannot interleave with
        // other code synchronized on that class.
        synchronized (FrameDataHolder.class) {
            frameDataHolder.frameCallback = null;
        }
        // end() runs before removeAllListeners, so any end listener runs once before the animator
        // is dropped.
        if (maskView != null) {
            if (maskView.scanAnimator != null) {
                maskView.scanAnimator.end();
                maskView.scanAnimator.removeAllListeners();
                maskView.scanAnimator = null;
            }
        }
        if (cameraHolder != null) {
            cameraHolder.release();
        }

        // Clearing both listeners stops late framework callbacks from reaching this destroyed
        // fragment.
        if (ytHolder != null) {
            if (ytHolder.eventListener != null) {
                ytHolder.eventListener = null;
            }
            if (ytHolder.stateListener != null) {
                ytHolder.stateListener = null;
            }
            // 卸载识别框架的所有状态
            com.tencent.youtu.sdkkitframework.pub.framework.f.a();
            com.tencent.youtu.sdkkitframework.pub.framework.b fsm =
                    com.tencent.youtu.sdkkitframework.pub.framework.b.b();
            // The unlock sits in finally, so it runs even if a state's unload throws. States are
            // unloaded and the map cleared only when h is true; h is set false first, and
            // processFrame checks h before passing a frame.
            try {
                fsm.g.lock();
                if (fsm.h) {
                    fsm.h = false;
                    for (YtFSMBaseState state : fsm.e.values()) {
                        state.unload();
                    }
                    fsm.e.clear();
                }
            } finally {
                fsm.g.unlock();
            }
            com.tencent.youtu.sdkkitframework.pub.common.d.b = null;
            synchronized (com.tencent.youtu.sdkkitframework.pub.framework.b.class) {
                if (com.tencent.youtu.sdkkitframework.pub.framework.b.i != null) {
                    com.tencent.youtu.sdkkitframework.pub.framework.b.i = null;
                }
            }
        }
        // Exists only if the album picker was opened, since startAlbumSelect is the sole place
        // that creates it.
        if (clipPhotoHolder != null) {
            Log.e(TAG, "clipPhotoHolder release");
            clipPhotoHolder.release();
        }
        // Cleared after the framework teardown; reportDoubleSideError and the result paths in
        // onCapturedImage also clear it.
        SdkCommonCache.Holder.INSTANCE.clear();
        // 关闭自定义的UI
        CustomConfigUi customUi = SdkCommonCache.Holder.INSTANCE.customConfigUi;
        // The destroy event goes out only when a custom landscape or portrait layout was
        // configured (either getter not -2), matching the onMainViewCreate event in setView.
        if (customUi != null) {
            boolean landIsDefault = customUi.getLandscapeLayoutResId() == -2;
            boolean portIsDefault = customUi.getPortraitLayoutResId() == -2;
            OcrEventListener listener = SdkCommonCache.Holder.INSTANCE.ocrEventListener;
            if (!landIsDefault || !portIsDefault) {
                if (listener != null) {
                    listener.onMainViewDestroy();
                }
            }
        }
    }

    /**
     * All five dialogs are dismissed through localDialogDismiss. The posted runnable keeps its own
     * dialog reference, so nulling the fields afterward does not stop the dismissal; on the UI
     * thread runOnUiThread runs it immediately.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        localDialogDismiss(changeModeDialog);
        changeModeDialog = null;
        localDialogDismiss(loadingDialog);
        localDialogDismiss(doubleSideDialog);
        localDialogDismiss(waitingDialog);
        localDialogDismiss(permissionDialog);
        loadingDialog = null;
    }

    /**
     * 设置并更新界面引用
     */
    public View setView(int layoutId) {
        // 渲染View
        View currentContentView;
        // Inflating with a null root drops the layout's root params, so MATCH_PARENT params are
        // set explicitly before the view is added.
        currentContentView = layoutInflater.inflate(layoutId, null);
        currentContentView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT));
        contentLayout.addView(currentContentView);
        // 更新属性引用
        CustomConfigUi customUi = SdkCommonCache.Holder.INSTANCE.customConfigUi;
        // Host code hears about the inflated view only when a custom layout is configured. The
        // method returns the container; the inflated child reaches only onMainViewCreate.
        if (customUi != null) {
            boolean landIsDefault = customUi.getLandscapeLayoutResId() == -2;
            boolean portIsDefault = customUi.getPortraitLayoutResId() == -2;
            OcrEventListener listener = SdkCommonCache.Holder.INSTANCE.ocrEventListener;
            if (!landIsDefault || !portIsDefault) {
                if (listener != null) {
                    listener.onMainViewCreate(currentContentView);
                }
            }
        }
        return contentLayout;
    }

    /**
     * Closes without releasing, so reopenCamera or onResume can open the camera again; release
     * happens only in onDestroy.
     */
    public void closeCamera() {
        if (DebugConfig.Holder.INSTANCE.enabled) {
            AiLog.debug(TAG, "call closeCamera function");
        }
        if (cameraHolder != null) {
            cameraHolder.closeCamera();
        } else if (DebugConfig.Holder.INSTANCE.enabled) {
            AiLog.error(TAG, "can not close camera! cameraHolder is null!");
        }
    }

    /**
     * Reached when the permission passes, from startPreview when CAMERA is already granted, and
     * from checkPermissionStart below Android M. It configures the holder and then opens the
     * camera unless cameraClosed is set.
     */
    public final void startCameraFlow() {
        OcrSDKConfig sdkConfig = SdkCommonCache.Holder.INSTANCE.ocrSDKConfig;
        if (sdkConfig != null) {
            sdkConfig.isShowPrivacyPolicyDialog();
        }
        if (DebugConfig.Holder.INSTANCE.enabled) {
            AiLog.debug(TAG, "customConfigUi is null or not oversea!");
        }
        initCameraHolder();
        reopenCamera();
    }

    /**
     * 引导用户打开扫描权限
     */
    public void askForPermission() {
        // When the custom UI asks for it, an explanation dialog is shown first. It stays up until
        // a listener callback dismisses it, and empty custom title or detail fall back to string
        // resources.
        CustomConfigUi customUi = SdkCommonCache.Holder.INSTANCE.customConfigUi;
        if (customUi != null) {
            if (customUi.isShowCustomPermissionDialog()) {
                // Falls back to getSafeContext when the cache has no resource context; if both are
                // null the dialog is built with whatever custom strings exist.
                Context resContext = SdkCommonCache.Holder.INSTANCE.getResourceContext();
                if (resContext == null) {
                    resContext = getSafeContext();
                }
                if (DebugConfig.Holder.INSTANCE.enabled) {
                    AiLog.error(TAG, "res context == null: " + (resContext == null));
                }
                String permissionTitle = customUi.getCustomPermissionDialogTitle();
                String permissionContent = customUi.getCustomPermissionDialogDetail();
                if (TextUtils.isEmpty(permissionTitle) && resContext != null) {
                    permissionTitle = resContext.getString(R.string.txy_permission_dialog_title);
                }
                if (TextUtils.isEmpty(permissionContent) && resContext != null) {
                    permissionContent = resContext.getString(R.string.txy_permission_dialog_detail);
                }
                permissionDialog = new PermissionDialog(getActivity(), permissionTitle, permissionContent, false);
                permissionDialog.show();
            }
        }

        PermissionsHandler permissionsHandler = PermissionsHandler.Holder.INSTANCE;
        Activity activity = getActivity();
        // Permission outcomes: a refusal dismisses the dialog and ends the screen unless
        // album-only mode is supported; sending the user to settings only reports an error; a
        // grant dismisses the dialog and starts the camera.
        PermissionsHandler.PermissionsListener permissionsListener = new PermissionsHandler.PermissionsListener() {

            @Override
            public void forbidPermissions() {
                if (DebugConfig.Holder.INSTANCE.enabled) {
                    AiLog.error("[ocr-log]", "forbidPermissions");
                }
                if (permissionDialog != null) {
                    permissionDialog.dismiss();
                    permissionDialog = null;
                }
                OcrSDKConfig sdkConfig = SdkCommonCache.Holder.INSTANCE.ocrSDKConfig;
                if (sdkConfig != null) {
                    if (sdkConfig.isSupportOnlyAlbumMode()) {
                        if (DebugConfig.Holder.INSTANCE.enabled) {
                            AiLog.error("[ocr-log]", "forbidPermissions, only support album mode!");
                        }
                        // In album-only mode the activity stays open so the user can still pick an
                        // image, and no error is reported.
                        return;
                    }
                }
                // The finish is posted to the UI thread, so the error report, which also clears
                // the shared cache, runs before the activity actually finishes.
                finishActivity();
                reportDoubleSideError(STATE_ERROR_PERMISSION_REFUSED, STATE_ERROR_PERMISSION_REFUSED);
            }

            @Override
            public void goSettingPermissions() {
                if (DebugConfig.Holder.INSTANCE.enabled) {
                    AiLog.error("[ocr-log]", "goSettingPermissions");
                }
                reportDoubleSideError(STATE_ERROR_PERMISSION_IN_SETTING, STATE_ERROR_PERMISSION_IN_SETTING);
            }

            @Override
            public void passPermissions() {
                if (permissionDialog != null) {
                    permissionDialog.dismiss();
                    permissionDialog = null;
                }
                startCameraFlow();
            }
        };
        // Below Android M, install-time permissions apply, so the grant path runs at once without
        // asking.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            permissionsListener.passPermissions();
        } else if (activity == null) {
            if (DebugConfig.Holder.INSTANCE.enabled) {
                AiLog.error("PermissionsHandler", "checkPermissions context is null");
            }
        } else {
            PackageManager packageManager = activity.getPackageManager();
            if (packageManager == null) {
                if (DebugConfig.Holder.INSTANCE.enabled) {
                    AiLog.error("PermissionsHandler", "checkPermissions packageManager is null");
                }
            } else {
                // The listener is stored on the PermissionsHandler singleton before the request is
                // made, so the result of the request can be answered through it.
                permissionsHandler.permissionsListener = permissionsListener;
                ArrayList<String> deniedPermissions = new ArrayList<>();
                String packageName = activity.getPackageName();
                for (String permission : permissions) {
                    // Any result other than PERMISSION_GRANTED counts as denied.
                    if (packageManager.checkPermission(permission, packageName) != PackageManager.PERMISSION_GRANTED) {
                        deniedPermissions.add(permission);
                    }
                }
                // The whole permissions array is requested, not just the denied subset; with the
                // array holding only CAMERA the two are the same.
                if (deniedPermissions.size() > 0) {
                    activity.requestPermissions(permissions, PermissionsHandler.REQUEST_CODE);
                } else {
                    permissionsListener.passPermissions();
                }
            }
        }
    }

    /**
     * Called from the framework listener. It stops frame feeding, then mode 2 offers the
     * switch-to-manual dialog and mode 1 ends the flow through handleAutoTimeOut; in mode 0 only
     * the flag changes.
     */
    public void onAutoDetectTimeout() {
        autoDetectTimeout = true;
        // 智能模式下超时, 提示切换为手动拍摄
        if (modeType == 2) {
            if (getActivity() != null) {
                if (changeModeDialog != null) {
                    showDialogInMainThread(changeModeDialog);
                }
            }
        }
        if (modeType == 1) {
            if (DebugConfig.Holder.INSTANCE.enabled) {
                AiLog.error(TAG, "Auto State error, time out!");
            }
            handleAutoTimeOut();
        }
    }

    /**
     * Keeps the texture for onPreviewReady. If every permission is granted, the camera starts at
     * once. A denied permission, a missing package manager or a missing activity instead schedules
     * the permission flow 600 ms later on the mask view.
     */
    public void startPreview(SurfaceTexture surfaceTexture) {
        this.surfaceTexture = surfaceTexture;
        if (DebugConfig.Holder.INSTANCE.enabled) {
            AiLog.error(TAG, "startPreview !");
        }
        Activity activity = getActivity();
        if (activity != null && permissions != null) {
            PackageManager packageManager = activity.getPackageManager();
            if (packageManager == null) {
                if (DebugConfig.Holder.INSTANCE.enabled) {
                    AiLog.error("PermissionsHandler", "checkPermissions packageManager is null");
                }
            } else {
                String packageName = activity.getPackageName();

                // Example: with only CAMERA granted, index 0 passes, index reaches length 1, and
                // startCameraFlow runs before the return. A denied CAMERA breaks out to the
                // delayed path below.
                int index = 0;
                while (true) {
                    if (index >= permissions.length) {
                        // 权限均已授予, 直接打开相机
                        startCameraFlow();
                        return;
                    }
                    String permission = permissions[index];
                    if (packageManager.checkPermission(permission, packageName) != PackageManager.PERMISSION_GRANTED) {
                        break;
                    }
                    ++index;
                }
            }
        } else if (DebugConfig.Holder.INSTANCE.enabled) {
            AiLog.error("PermissionsHandler", "checkPermissions context or permissions is null");
        }

        if (maskView != null) {
            // View.postDelayed runs the check on the UI thread, which the permission dialog and
            // requestPermissions need.
            maskView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    checkPermissionStart(BaseFragment.this);
                }
            }, 600L);
        } else {
            // Without a mask view there is nothing to post on, so the screen finishes and reports
            // a permission error carrying the "mask view is null!" text.
            finishActivity();
            reportDoubleSideError(STATE_ERROR_PERMISSION_REFUSED, "mask view is null!");

            if (DebugConfig.Holder.INSTANCE.enabled) {
                AiLog.error(TAG, "mask view is null!");
            }
        }
    }

    /**
     * 身份证专用模型存在且当前为身份证类型时, 写入 idcard_only 配置
     */
    public final boolean applyIdCardModelConfig(JSONObject configParam) throws JSONException {
        // Returns true and writes idcard_only plus idcard_only_config only when the custom UI
        // enables ID-card mode, models/OcrModels in assets contains subject_idcard.iap, and the
        // current type is IDCardOCR_FRONT or IDCardOCR_BACK; every other case returns false and
        // writes nothing.
        CustomConfigUi customConfigUi = SdkCommonCache.Holder.INSTANCE.customConfigUi;
        if (customConfigUi == null) {
            if (DebugConfig.Holder.INSTANCE.enabled) {
                AiLog.debug(TAG, "updateByModelType customConfigUi is null");
            }
            return false;
        }
        if (!customConfigUi.isOnIdCardMode()) {
            if (DebugConfig.Holder.INSTANCE.enabled) {
                AiLog.error(TAG, "updateByModelType not use id card mode!");
            }
            return false;
        }

        Context context = getSafeContext();
        if (context != null) {
            AssetManager assetManager = context.getAssets();
            boolean hasIdCardModel = false;
            try {
                // An IOException from the asset listing is logged and treated as "no model", so
                // the method falls through to return false.
                String[] modelFiles = assetManager.list("models/OcrModels");
                for (int modelIndex = 0; modelIndex < modelFiles.length; modelIndex++) {
                    if (modelFiles[modelIndex].equals("subject_idcard.iap")) {
                        hasIdCardModel = true;
                        break;
                    }
                }
            } catch (IOException e) {
                DebugConfig.Holder.INSTANCE.logError("e: " + e.getLocalizedMessage());
            }

            if (hasIdCardModel) {
                OcrType currentType = SdkCommonCache.Holder.INSTANCE.getOcrType();
                if (currentType == OcrType.IDCardOCR_FRONT || currentType == OcrType.IDCardOCR_BACK) {
                    configParam.put("idcard_only", true);
                    if (DebugConfig.Holder.INSTANCE.enabled) {
                        AiLog.debug(TAG, "updateByModelType use idcard_only mode!");
                    }
                    JSONObject idcardOnlyConfig = new JSONObject();
                    idcardOnlyConfig.put("model_name", "subject_idcard.iap");
                    // Direction is 1 for the front and 2 for the back. For example IDCardOCR_BACK
                    // gives 0 from the first expression, then 2 from the second; IDCardOCR_FRONT
                    // gives 1 and keeps it.
                    int idcardDirection = currentType == OcrType.IDCardOCR_FRONT ? 1 : 0;
                    idcardDirection = currentType == OcrType.IDCardOCR_BACK ? 2 : idcardDirection;
                    idcardOnlyConfig.put("direction", idcardDirection);
                    // The warning block turns on the cover and miss checks and turns off copy,
                    // remake and reflect.
                    JSONObject idcardWarningConfig = new JSONObject();
                    idcardWarningConfig.put("cover", true);
                    idcardWarningConfig.put("miss", true);
                    idcardWarningConfig.put("copy", false);
                    idcardWarningConfig.put("remake", false);
                    idcardWarningConfig.put("reflect", false);
                    idcardOnlyConfig.put("warning", idcardWarningConfig);
                    configParam.put("idcard_only_config", idcardOnlyConfig);
                    return true;
                }
                if (DebugConfig.Holder.INSTANCE.enabled) {
                    AiLog.error(TAG, "updateByModelType current type is not id card!");
                }
                return false;
            }
        }
        if (DebugConfig.Holder.INSTANCE.enabled) {
            AiLog.error(TAG, "updateByModelType not has model file");
        }
        return false;
    }

    /**
     * Keys for the maps sent through OcrEventListener.onEventParamMap; the manual-mode value is
     * the same text as its key.
     */
    private static final String Key_CenterMarkRect = "CenterMarkRect";

    private static final String Key_SwitchToManualMode = "SwitchToManualMode";

    private static final String Value_SwitchToManualMode = "SwitchToManualMode";

    /**
     * Runs on the UI thread through showPreviewOnUiThread after the camera opens. Sizing comes
     * first so the subclass's views match before the preview starts, and the mask's centre rect is
     * then reported to the host listener under CenterMarkRect.
     */
    private void onPreviewReady() {
        // 匹配自身控件
        setCurrentSize();
        if (modeType == 0) {
            manualMode = true;
        }
        if (surfaceTexture != null) {
            if (cameraHolder != null) {
                if (textureView != null) {
                    // The preview starts only when the texture, the camera holder and the texture
                    // view are all present; otherwise the camera stays open without drawing.
                    cameraHolder.startPreviewWithTexture(textureView, surfaceTexture);
                }
            }
        }
        if (maskView != null) {
            Rect centerMarkRect = maskView.getCenterMarkRect();
            HashMap<String, Object> eventMap = new HashMap<>();
            eventMap.put(Key_CenterMarkRect, centerMarkRect);
            OcrEventListener listener = SdkCommonCache.Holder.INSTANCE.ocrEventListener;
            if (listener != null) {
                listener.onEventParamMap(eventMap);
            }
        }
    }

    /**
     * Returns at once in manual mode, so a switch to manual is not undone by onResume or by the
     * delayed reset after the second side. Otherwise it clears the timeout, resets the recognizer
     * and hides the timeout dialog.
     */
    public final void resetAutoDetect() {
        if (manualMode) {
            return;
        }
        manualMode = false;
        autoDetectTimeout = false;
        if (ytHolder != null) {
            ytHolder.reset();
        }
        if (changeModeDialog != null && changeModeDialog.isShowing()) {
            localDialogDismiss(changeModeDialog);
        }
    }

    /**
     * Called for every preview frame from the camera listener. Frames pass only in automatic
     * detection, with no timeout, no focusing, a live camera holder and no pending clip.
     */
    public final void processFrame(byte[] data) {
        if (!manualMode && !autoDetectTimeout && !focusing && cameraHolder != null && !showingClipWait) {
            // The recognizer is given the mask's preview rect width and height, so the subclass's
            // changeCurrentFrame must return data sized to that rect; onTakePhotoFrame builds an
            // NV21 YuvImage from the same size.
            byte[] newData = changeCurrentFrame(data, cameraHolder.getCameraSize());
            Rect previewRect = maskView.getPreViewRect();
            if (ytHolder != null && previewRect != null && newData != null) {
                int width = previewRect.width();
                int height = previewRect.height();
                // 将图片帧交给识别框架
                com.tencent.youtu.sdkkitframework.pub.framework.f.a();
                // The frame is stored and passed to the framework only under g's lock and only
                // while h is true; after onDestroy has unloaded the states, h is false and frames
                // are not passed on.
                com.tencent.youtu.sdkkitframework.pub.framework.b fsm =
                        com.tencent.youtu.sdkkitframework.pub.framework.b.b();
                try {
                    com.tencent.youtu.sdkkitframework.pub.common.d.a("b", "update isstarted:" + fsm.h);
                    fsm.g.lock();
                    if (fsm.h) {
                        fsm.c.a = newData;
                        fsm.c.b = width;
                        fsm.c.c = height;
                        fsm.c.d = 1;
                        if (fsm.b != null) {
                            fsm.b.update(newData, width, height, 1);
                        }
                    }
                } finally {
                    fsm.g.unlock();
                }
            }
            // The transformed frame goes to FrameDataHolder even when the recognizer branch was
            // skipped, including a null result from changeCurrentFrame.
            FrameDataHolder.Holder.INSTANCE.onFrameData(newData);
        }
    }

    /**
     * Takes a base64 image and routes it: with no double-side config it goes to
     * insideBestImageCallBack; in OCR token mode it goes to the double-side listener keyed by
     * side; otherwise the first side is stored and the second requested, and the second side
     * delivers both.
     */
    public void onCapturedImage(String image) {
        OcrSDKConfig sdkConfig = SdkCommonCache.Holder.INSTANCE.ocrSDKConfig;
        boolean openGzip = sdkConfig != null && sdkConfig.isOpenGzip();
        // With gzip on, the base64 text itself is compressed and base64-encoded again. Any
        // exception empties the image, which then triggers the error report below.
        if (openGzip) {
            try {
                Log.e(TAG, "do changeImageBase64!");
                byte[] zipData = GZipUtils.compress(image);
                image = Base64.encodeToString(zipData, Base64.NO_WRAP);
            } catch (Exception e) {
                if (DebugConfig.Holder.INSTANCE.enabled) {
                    AiLog.error(TAG, "");
                }
                image = "";
            }
        }
        // The empty-image error is reported, and routing below still proceeds with the empty
        // string.
        if (TextUtils.isEmpty(image)) {
            reportDoubleSideError(STATE_ERROR_INNER_OCR, "base64 image error!");
        }
        if (SdkCommonCache.Holder.INSTANCE.getDoubleSideConfig() != null) {
            DoubleSideConfig sideConfig = SdkCommonCache.Holder.INSTANCE.getDoubleSideConfig();
            if (sideConfig.isOcrTokenMode()) {
                ISDKDoubleSideListener doubleSideListener = SdkCommonCache.Holder.INSTANCE.doubleSideListener;
                if (doubleSideListener != null) {
                    HashMap<String, String> resultData = new HashMap<>();
                    int captureState = SdkCommonCache.Holder.INSTANCE.getDoubleSideState();
                    // Keys depend on the cached state: 1 gives onSuccessFirstImage, 2 gives
                    // onSuccessSecondImage, 0 reports an error, and any other value sends an empty
                    // map to onProcessSucceed.
                    if (captureState == 1) {
                        resultData.put("onSuccessFirstImage", image);
                    }
                    if (captureState == 2) {
                        resultData.put("onSuccessSecondImage", image);
                    }
                    if (captureState == 0) {
                        OcrSDKKitBase.getInstance().onDoubleSideError(STATE_ERROR_INNER_OCR, "double side state error!");
                    } else {
                        if (DebugConfig.Holder.INSTANCE.enabled) {
                            AiLog.debug(TAG, "double side success in OCR mode!");
                        }
                        doubleSideListener.onProcessSucceed(resultData);
                    }
                } else if (DebugConfig.Holder.INSTANCE.enabled) {
                    AiLog.error(TAG, "doubleSideListener is null");
                }
            } else {
                int currentState = SdkCommonCache.Holder.INSTANCE.getDoubleSideState();
                // After the first side the image is kept on the state entity, the state moves to 2
                // and ocrType switches to the second type before the dialog, so the mask and tips
                // that changeToSecondSide rebuilds use the second type.
                if (currentState == 1) {
                    if (DebugConfig.Holder.INSTANCE.enabled) {
                        AiLog.debug(TAG, "double finish first");
                    }
                    DouSideStateEntity douSideStateEntity = SdkCommonCache.Holder.INSTANCE.douSideStateEntity;
                    if (douSideStateEntity != null) {
                        douSideStateEntity.setBase64Image(image);
                    }
                    SdkCommonCache.Holder.INSTANCE.setDoubleSideState(2);
                    SdkCommonCache.Holder.INSTANCE.ocrType = sideConfig.getSecondType();
                    showDoubleSideDialog();
                } else {
                    if (SdkCommonCache.Holder.INSTANCE.finishOnResult) {
                        localDialogDismiss(loadingDialog);
                        finishActivity();
                    }
                    // On the second side both stored images are sent together, read back from the
                    // entity by side number, with an empty string for a missing entity.
                    if (currentState == 2) {
                        if (DebugConfig.Holder.INSTANCE.enabled) {
                            AiLog.debug(TAG, "double second first");
                        }
                        DouSideStateEntity douSideStateEntity = SdkCommonCache.Holder.INSTANCE.douSideStateEntity;
                        if (douSideStateEntity != null) {
                            douSideStateEntity.setBase64Image(image);
                        }
                        ISDKDoubleSideListener doubleSideListener = SdkCommonCache.Holder.INSTANCE.doubleSideListener;
                        if (doubleSideListener != null) {
                            HashMap<String, String> resultData = new HashMap<String, String>();
                            DouSideStateEntity stateEntity = SdkCommonCache.Holder.INSTANCE.douSideStateEntity;
                            String firstInfo = "";
                            if (stateEntity != null) {
                                firstInfo = stateEntity.getBase64Image(1);
                            }
                            resultData.put("onSuccessFirstImage", firstInfo);
                            DouSideStateEntity stateEntity2 = SdkCommonCache.Holder.INSTANCE.douSideStateEntity;
                            String secondInfo = "";
                            if (stateEntity2 != null) {
                                secondInfo = stateEntity2.getBase64Image(2);
                            }
                            resultData.put("onSuccessSecondImage", secondInfo);
                            doubleSideListener.onProcessSucceed(resultData);
                        }
                        if (SdkCommonCache.Holder.INSTANCE.finishOnResult) {
                            SdkCommonCache.Holder.INSTANCE.clear();
                        }
                    }
                }
            }
        } else {
            // In single-image mode the result is delivered once and the shared cache is cleared
            // right after, whether or not the screen finishes.
            if (SdkCommonCache.Holder.INSTANCE.finishOnResult) {
                localDialogDismiss(loadingDialog);
                finishActivity();
            }
            InsideCallback insideCallback = SdkCommonCache.Holder.INSTANCE.insideCallback;
            if (insideCallback != null) {
                insideCallback.insideBestImageCallBack(image);
            }
            SdkCommonCache.Holder.INSTANCE.clear();
        }
    }

    /**
     * Used for album and clip results. It hides loading and stops the scan animation before
     * routing, so the mask is idle by the time a second-side dialog may appear.
     */
    public final void onAlbumImage(final String image) {
        localDialogDismiss(loadingDialog);
        stopMaskAnimationOnUi();
        onCapturedImage(image);
        if (DebugConfig.Holder.INSTANCE.enabled) {
            AiLog.error(TAG, "image size:" + image.getBytes().length);
        }

    }

    /**
     * The animator must be touched on the UI thread; without an attached activity the animation
     * keeps running.
     */
    public final void stopMaskAnimationOnUi() {
        Activity activity = getActivity();
        if (activity != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    stopMaskAnimation();
                }
            });
        }
    }

    /**
     * A null dialog is only logged. The dismissal is posted to the UI thread, and the isShowing
     * check there skips dialogs already hidden; with no activity nothing is dismissed.
     */
    public void localDialogDismiss(final Dialog dialog) {
        if (dialog == null) {
            if (DebugConfig.Holder.INSTANCE.enabled) {
                AiLog.error(TAG, "want dismiss, dialog is null!");
            }
            return;
        }
        Activity activity = getActivity();
        if (activity != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (dialog != null && dialog.isShowing()) {
                        dialog.dismiss();
                    }
                }
            });
        }
    }

    /**
     * Shows on the UI thread so worker callbacks such as the framework timeout can raise dialogs;
     * with no activity the request is dropped.
     */
    public void showDialogInMainThread(final Dialog dialog) {
        if (dialog == null) {
            if (DebugConfig.Holder.INSTANCE.enabled) {
                AiLog.error(TAG, "want show dialog， dialog is null!");
            }
            return;
        }
        Activity activity = getActivity();
        if (activity != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (dialog != null) {
                        dialog.show();
                    }
                }
            });
        }
    }

    /**
     * scanAnimating is cleared before cancel(), so listeners that run during the cancel see the
     * animation as stopped; invalidate then redraws the mask.
     */
    private void stopMaskAnimation() {
        if (maskView != null) {
            ValueAnimator valueAnimator = maskView.scanAnimator;
            if (valueAnimator != null && maskView.scanAnimating) {
                maskView.scanAnimating = false;
                valueAnimator.cancel();
                maskView.invalidate();
            }
        }
    }

    /**
     * 启动 相册 的裁减功能
     *
     * @param contentInfo 图片的 base64 数据
     */
    public final void startClipFlow(String contentInfo) {
        // Clipping needs an activity to start ClipImageActivity; without one the unclipped image
        // goes straight to onAlbumImage.
        Activity activity = getActivity();
        if (activity != null) {

            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    startClip(contentInfo, activity);
                }
            });
        } else {
            onAlbumImage(contentInfo);
        }
    }

    /**
     * 在activity中打开裁剪工具
     *
     * @param activity
     */
    private void startClip(String compressImageStr, Activity activity) {
        // The listener is placed on the ClipImageHelper singleton and the decoded bytes on it
        // before ClipImageActivity starts, so the activity finds both there. A clip error falls
        // back to the original image, and each outcome releases the helper.
        ClipImageHelper.Holder.INSTANCE.listener = new ClipActivityListener() {

            @Override
            public void showLoading() {
                stopMaskAnimationOnUi();
                showingClipWait = true;
                showDialogInMainThread(loadingDialog);
            }

            @Override
            public void onCancel() {
                showingClipWait = false;
                localDialogDismiss(loadingDialog);
                if (DebugConfig.Holder.INSTANCE.enabled) {
                    AiLog.error(TAG, "use cancel");
                }
                showToast(R.string.txy_clip_cancel);
                ClipImageHelper.Holder.INSTANCE.release();
            }

            @Override
            public void onSuccess(String clipInfo) {
                // 裁剪成功.
                onAlbumImage(clipInfo);
                ClipImageHelper.Holder.INSTANCE.release();
            }

            @Override
            public void onError(String error) {
                showingClipWait = false;
                if (DebugConfig.Holder.INSTANCE.enabled) {
                    AiLog.error(TAG, "Clip Error!: " + error);
                }
                // 裁剪出错 返回原图
                onAlbumImage(compressImageStr);
                ClipImageHelper.Holder.INSTANCE.release();
            }
        };
        ClipImageHelper clipImageHelper = ClipImageHelper.Holder.INSTANCE;
        // finished is reset for the new session before the image bytes are handed over.
        clipImageHelper.finished = false;
        clipImageHelper.imageData = Base64.decode(compressImageStr, Base64.NO_WRAP);
        Intent clipIntent = new Intent(activity, ClipImageActivity.class);
        activity.startActivity(clipIntent);
    }

    /**
     * Prefers the cached resource context for the string and the activity's base context
     * otherwise. With an activity the toast sits near the top: for a 2400 px tall screen it is
     * offset by 2400 / 4 = 600 px.
     */
    public final void showToast(int resourceId) {
        Activity activity = getActivity();
        Context baseContext = SdkCommonCache.Holder.INSTANCE.getResourceContext();
        if (baseContext == null && activity != null) {
            baseContext = activity.getBaseContext();
        }
        // Without an activity the toast uses the cached application context and default placement.
        if (activity == null) {
            Context appContext = SdkCommonCache.Holder.INSTANCE.getContext();
            if (appContext != null) {
                Toast toast = Toast.makeText(appContext, baseContext.getString(resourceId), Toast.LENGTH_SHORT);
                toast.show();
            }
        } else {
            int height = 0;
            DisplayMetrics dm = activity.getResources().getDisplayMetrics();
            int width = dm.widthPixels;
            height = dm.heightPixels;
            Point point = new Point(width, height);

            Toast toast = Toast.makeText(activity.getApplicationContext(), baseContext.getString(resourceId), Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.TOP, 0, point.y / 4);
            toast.show();
        }

    }

    /**
     * Mask fields are changed on the UI thread; the colour goes to both text and line paints only
     * when needSetColor is true, and invalidate redraws with the new text.
     */
    public void updateTipsTxtAndColor(final String tipString, final boolean needSetColor, final int color) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (maskView != null) {
                    maskView.tipsText = tipString;
                    if (needSetColor) {
                        if (maskView.textPaint != null) {
                            maskView.textPaint.setColor(color);
                        }
                        if (maskView.linePaint != null) {
                            maskView.linePaint.setColor(color);
                        }
                    }
                    maskView.invalidate();
                }
            }
        });
    }

    /**
     * Each call advances the visible waiting dialog by its step, capped at 100: for example
     * progress 95 with step 10 becomes 105 and is clamped to 100.
     */
    public void updateProgressWaitingDialogData() {
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                if (waitingDialog != null && waitingDialog.isShowing()) {
                    ProgressWaitingDialog dialog = waitingDialog;
                    // 进度递增, 最多到 100
                    dialog.progress += dialog.step;
                    if (dialog.progress > 100) {
                        dialog.progress = 100;
                    }
                    ProgressBar progressBar = dialog.progressBar;
                    if (progressBar != null) {
                        progressBar.setProgress(dialog.progress);
                    }
                }
            }
        };
        runOnUiThread(runnable);
    }

    /**
     * Applied only while the waiting dialog is showing; a call made earlier is dropped.
     */
    public void updateProgressWaitingMaxRetryTimes(final int maxRetryTimes) {
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                if (waitingDialog != null && waitingDialog.isShowing()) {
                    // 设置最大次数
                    waitingDialog.setMaxRetryTimes(maxRetryTimes);
                }
            }
        };
        runOnUiThread(runnable);
    }

    /**
     * createDialogs uses the same useWaitingDialog flag to build only one of the two dialogs, so
     * this branch shows the one that exists.
     */
    public void showLoadingDialog() {
        if (SdkCommonCache.Holder.INSTANCE.useWaitingDialog) {
            // 使用等待框
            showDialogInMainThread(waitingDialog);
        } else {
            showDialogInMainThread(loadingDialog);
        }
    }

    /**
     * 发送拍摄事件
     */
    public final void sendEventTakePhoto() {
        // A one-shot callback delivers the next preview frame to onTakePhotoFrame. A
        // RuntimeException from a released or failing camera is logged and no shot is taken.
        if (cameraHolder == null) {
            return;
        }
        try {
            Camera currentCamera = cameraHolder.getCurrentCamera();
            if (currentCamera != null) {
                currentCamera.setOneShotPreviewCallback(this::onTakePhotoFrame);
            }
        } catch (RuntimeException e) {
            if (DebugConfig.Holder.INSTANCE.enabled) {
                AiLog.error(TAG, "sendEventTakePhoto error, e: " + e.getLocalizedMessage());
            }
        }
    }

    /**
     * Clears the timeout flag, converts the frame, builds an NV21 YuvImage at the preview rect
     * size, hands a TakePhotoTask for ytHolder to the framework instance, then compresses and
     * delivers the image; the frame also reaches FrameDataHolder on both paths.
     */
    private void onTakePhotoFrame(final byte[] data, Camera camera) {
        autoDetectTimeout = false;
        if (cameraHolder == null) {
            if (DebugConfig.Holder.INSTANCE.enabled) {
                AiLog.error(TAG, "take one shot for cameraHolder is null!");
            }
            return;
        }
        byte[] newData = changeCurrentFrame(data, cameraHolder.getCameraSize());
        Rect previewRect = maskView.getPreViewRect();
        if (previewRect != null && newData != null) {
            YuvImage yuvImage = new YuvImage(newData, ImageFormat.NV21,
                    previewRect.width(), previewRect.height(), null);
            if (ytHolder != null) {
                com.tencent.youtu.sdkkitframework.pub.framework.b.b().a(new TakePhotoTask(ytHolder));
            } else if (DebugConfig.Holder.INSTANCE.enabled) {
                AiLog.error(TAG, "take one shot for youTuSdkHolder is null!");
            }
            compressYuvAndSend(yuvImage);
            FrameDataHolder.Holder.INSTANCE.onFrameData(newData);
            return;
        }
        FrameDataHolder.Holder.INSTANCE.onFrameData(newData);
        if (DebugConfig.Holder.INSTANCE.enabled) {
            AiLog.error(TAG, "previewRect or newData is null!");
        }
    }

    /**
     * The finish is posted to the UI thread; with no attached activity nothing happens.
     */
    public void finishActivity() {
        if (getActivity() != null) {
            final Activity activity = getActivity();
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    activity.finish();
                }
            });
        }
    }

    /**
     * Both dialog fields are dismissed because only one of them exists, depending on
     * useWaitingDialog.
     */
    public void closeAllUi() {
        localDialogDismiss(loadingDialog);
        localDialogDismiss(waitingDialog);
        finishActivity();
    }

    public Activity getCurrentActivity() {
        return getActivity();
    }

    /**
     * The custom no-card text wins when set. Otherwise the tip is txy_ocr_tip_please, then the
     * type name, then txy_ocr_tip_hold_in_kuang. Without a resource context the tip is empty.
     */
    public final void updateMaskTips() {
        if (maskView == null) {
            return;
        }
        CustomConfigUi customConfigUi = SdkCommonCache.Holder.INSTANCE.customConfigUi;
        String tips = "";
        Context resourceContext = SdkCommonCache.Holder.INSTANCE.getResourceContext();
        OcrType type = SdkCommonCache.Holder.INSTANCE.getOcrType();
        String typeName;
        if (resourceContext == null) {
            tips = "";
        } else {
            if (customConfigUi != null) {
                String customTips = customConfigUi.getNoCardTips();
                if (!TextUtils.isEmpty(customTips)) {
                    tips = customConfigUi.getNoCardTips();
                    maskView.setMaskTips(tips);
                    return;
                }
            }
            tips = resourceContext.getString(R.string.txy_ocr_tip_please);
            typeName = OcrDialogBuilder.getOcrTypeName(resourceContext, type);
            tips = tips + typeName + resourceContext.getString(R.string.txy_ocr_tip_hold_in_kuang);
        }
        maskView.setMaskTips(tips);
    }


    /**
     * 加载本地类型切换对话框. 有等待框就用等待框, 否则用加载框.
     */
    public final void createDialogs(boolean isLandscape) {
        String positiveText = "";
        String negativeText = "";
        Context resContext = SdkCommonCache.Holder.INSTANCE.getResourceContext();
        if (resContext == null) {
            resContext = getActivity().getBaseContext();
        }

        CustomConfigUi configUi = SdkCommonCache.Holder.INSTANCE.customConfigUi;
        boolean reverseChange = false;
        if (configUi != null) {
            reverseChange = configUi.isRemindDialogChangeModeTextOnLeft();
        }
        // When the change-mode text is asked to go on the left, the labels swap and
        // changeModeOnLeft swaps the two click actions with them, so the button reading "change
        // mode" calls switchToManualMode and the other resets automatic detection.
        positiveText = reverseChange ? resContext.getString(R.string.txy_ocr_change_mode)
                : resContext.getString(R.string.txy_ocr_cancel);
        negativeText = reverseChange ? resContext.getString(R.string.txy_ocr_cancel)
                : resContext.getString(R.string.txy_ocr_change_mode);
        // A final copy is needed for capture by the anonymous listeners below.
        final boolean changeModeOnLeft = reverseChange;
        String tips = resContext.getString(R.string.txy_ocr_tips);
        String tipsInfo = resContext.getString(R.string.txy_ocr_change_mode_info);
        changeModeDialog = OcrDialogBuilder.createTipsDialog(getActivity(), tips, tipsInfo, positiveText, negativeText,
                isLandscape, false, false, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (changeModeOnLeft) {
                            switchToManualMode(BaseFragment.this);
                        } else {
                            // 重置自动模式
                            autoDetectTimeout = false;
                            if (ytHolder != null) {
                                ytHolder.reset();
                            }
                            localDialogDismiss(changeModeDialog);
                        }

                    }
                }, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (changeModeOnLeft) {
                            // 重置自动模式
                            autoDetectTimeout = false;
                            if (ytHolder != null) {
                                ytHolder.reset();
                            }
                            localDialogDismiss(changeModeDialog);
                        } else {
                            switchToManualMode(BaseFragment.this);
                        }
                    }
                });
        // Exactly one of waitingDialog and loadingDialog is created. Either can be cancelled only
        // when isCanCancelWaiting is set, and cancelling moves to the second-side state through
        // realResetEngineAndChangeBack.
        if (SdkCommonCache.Holder.INSTANCE.useWaitingDialog) {
            int loadingTextResId = SdkCommonCache.Holder.INSTANCE.loadingTextResId;
            OcrSDKConfig sdkConfig = SdkCommonCache.Holder.INSTANCE.ocrSDKConfig;
            if (sdkConfig == null) {
                waitingDialog = OcrDialogBuilder.createProgressWaitingDialog(getActivity(), loadingTextResId, null);
            } else {
                if (sdkConfig.isCanCancelWaiting()) {
                    waitingDialog = OcrDialogBuilder.createProgressWaitingDialog(getActivity(), loadingTextResId, new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            if (DebugConfig.Holder.INSTANCE.enabled) {
                                AiLog.debug(TAG, "loading cancel!");
                            }
                            realResetEngineAndChangeBack();
                        }
                    });
                } else {
                    waitingDialog = OcrDialogBuilder.createProgressWaitingDialog(getActivity(), loadingTextResId, null);
                }
            }
        } else {
            DialogConfig dialogConfig = new DialogConfig();
            dialogConfig.message = resContext.getString(R.string.txy_ocr_loading);
            OcrSDKConfig sdkConfig = SdkCommonCache.Holder.INSTANCE.ocrSDKConfig;
            if (sdkConfig == null) {
                loadingDialog = OcrDialogBuilder.createLoadingDialog(getActivity(), dialogConfig, null);
            } else {
                if (sdkConfig.isCanCancelWaiting()) {
                    loadingDialog = OcrDialogBuilder.createLoadingDialog(getActivity(), dialogConfig, new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            if (DebugConfig.Holder.INSTANCE.enabled) {
                                AiLog.debug(TAG, "loading cancel!");
                            }
                            realResetEngineAndChangeBack();
                        }
                    });
                } else {
                    loadingDialog = OcrDialogBuilder.createLoadingDialog(getActivity(), dialogConfig, null);
                }
            }
        }
    }

    /**
     * Error codes passed to reportDoubleSideError.
     */
    private static final String STATE_ERROR_INNER_OCR = "OcrSdk.InnerOcrError";
    private static final String STATE_ERROR_PERMISSION_REFUSED = "OcrSdk.PermissionError";
    private static final String STATE_ERROR_PERMISSION_IN_SETTING = "OcrSdk.PermissionError_GoSetting";
    private static final String STATE_ERROR_AUTH_SDK_LICENSE = "OcrSdk.AuthLicenseError";
    private static final String STATE_ERROR_AUTO_MODE_TIME_OUT = "OcrSdk.AutoModeTimeOut";

    /**
     * Notifies the inside callback and then OcrSDKKitBase, and clears the cache last so that state
     * is still present while both notifications run.
     */
    public void reportDoubleSideError(String errorCode, String result) {
        InsideCallback callback = SdkCommonCache.Holder.INSTANCE.insideCallback;
        if (callback != null) {
            callback.insideErrorCallBack(errorCode, result);
        }

        OcrSDKKitBase.getInstance().onDoubleSideError(errorCode, result);

        SdkCommonCache.Holder.INSTANCE.clear();
    }

    /**
     * 双面识别对话框，提示用户是否需要继续
     */
    public void showDoubleSideDialog() {

        // A config that disables the dialog goes straight to the second side. Otherwise the dialog
        // is created once and reused; its cancel button only logs and its confirm button switches
        // sides.
        DoubleSideConfig sideConfig = SdkCommonCache.Holder.INSTANCE.getDoubleSideConfig();
        if (sideConfig != null && !sideConfig.isShowDialog()) {
            realResetEngineAndChangeBack();
            return;
        }
        CustomConfigUi customUi = SdkCommonCache.Holder.INSTANCE.customConfigUi;
        boolean isLandscape = false;
        if (customUi != null) {
            isLandscape = customUi.isLandscape();
        }
        // Without a cached resource context the activity's base context is used, so an activity
        // must be attached here.
        Context context = SdkCommonCache.Holder.INSTANCE.getResourceContext();
        if (context == null) {
            context = getActivity().getBaseContext();
        }

        if (doubleSideDialog == null) {
            String titleDialog = context.getString(R.string.txy_doubule_side_dialog_title);
            String messageDialog = context.getString(R.string.txy_doubule_side_dialog_title_info);
            String leftText = context.getString(R.string.txy_ocr_cancel);
            String rightText = context.getString(R.string.txy_ocr_ok);
            doubleSideDialog = OcrDialogBuilder.createTipsDialog(getActivity(), titleDialog, messageDialog, leftText, rightText, isLandscape,
                    true, true, BaseFragment::onDoubleSideDialogCancel, new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            realResetEngineAndChangeBack();
                        }
                    });
        }
        doubleSideDialog.show();
    }

    /**
     * Clears the clip wait flag so frames can flow again, then rebuilds the mask for the current
     * type on the UI thread.
     */
    public void realResetEngineAndChangeBack() {
        showingClipWait = false;
        Activity activity = getActivity();
        if (activity != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    changeToSecondSide();
                }
            });
        }
    }

    /**
     * Callers switch ocrType to the second type first, so the mask type and tips rebuilt here
     * match the second side. Detection restarts 500 ms later through resetAutoDetect; with no mask
     * view nothing changes.
     */
    private void changeToSecondSide() {
        if (maskView != null) {
            maskView.setMaskViewType(OcrDialogBuilder.getMaskViewType(SdkCommonCache.Holder.INSTANCE.getOcrType()));
            maskView.postInvalidate();
            maskView.updateState(0);
            updateMaskTips();
            if (doubleSideDialog != null) {
                localDialogDismiss(doubleSideDialog);
            }
            maskView.postDelayed(() -> resetAutoDetect(), 500L);
        }
    }

    /**
     * Reuses an existing holder but replaces its logger and event listener on every call, then
     * initializes it with the subclass's camera config and context.
     */
    public final void initCameraHolder() {
        if (cameraHolder == null) {
            cameraHolder = new CameraHolder();
        }
        cameraHolder.setLoggerCallBack(new CameraLoggerCallBack() {
            @Override
            public void logger(String tag, final String msg) {
                if (DebugConfig.Holder.INSTANCE.enabled) {
                    AiLog.debug(TAG, msg);
                }
            }
        });
        cameraHolder.setEventListener(new CameraEventListener() {
            @Override
            public void onDataFrameCallBack(byte[] bytes) {
                // Every preview frame from the camera goes through processFrame, which applies the
                // detection flags.
                processFrame(bytes);
            }

            @Override
            public void onAutoFocusSucceed() {
                // focusing is cleared one second after focus succeeds, posted on the mask view;
                // with no mask view it is not cleared here.
                if (maskView != null) {
                    maskView.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            focusing = false;
                            if (DebugConfig.Holder.INSTANCE.enabled) {
                                AiLog.error(TAG, "isFocusing = false");
                            }
                        }
                    }, 1000L);
                }
                if (DebugConfig.Holder.INSTANCE.enabled) {
                    AiLog.error(TAG, "on auto focus succeed!");
                }
            }

            @Override
            public void onCameraClosed() {
                if (DebugConfig.Holder.INSTANCE.enabled) {
                    AiLog.debug(TAG, "Camera close success!");
                }
            }

            @Override
            public void onCameraSucceed() {
                // The camera is ready: sizing and preview start follow on the UI thread in
                // onPreviewReady.
                showPreviewOnUiThread();
            }

            @Override
            public void onPreviewSucceed() {
                // The recognizer is initialized once the preview runs; initYtSdkFramework returns
                // early on later calls.
                Log.e(TAG, "onPreviewSucceed!");
                callInitYtSdk();
                if (cameraHolder != null) {
                    if (DebugConfig.Holder.INSTANCE.enabled) {
                        AiLog.debug(TAG, "current camera id: " + cameraHolder.getCameraId());
                    }
                }
            }

            @Override
            public void onEventError(int errorCode, String errorMsg) {
                // Codes 4, 5 and 6 only clear focusing and are logged. Any other code ends the
                // screen with a localized message: 1 or an unknown code gives the open-error text,
                // 2 the close-error text, 3 the preview-error text, and "error" when no context is
                // found.
                if (errorCode == 4 || errorCode == 5 || errorCode == 6) {
                    if (DebugConfig.Holder.INSTANCE.enabled) {
                        AiLog.error(TAG, errorMsg);
                    }
                    focusing = false;
                } else {
                    final Activity activity = getActivity();
                    if (activity != null) {
                        Context context = SdkCommonCache.Holder.INSTANCE.getResourceContext();
                        if (context == null) {
                            context = getSafeContext();
                        }
                        String tips = "error";
                        if (context == null) {
                            if (DebugConfig.Holder.INSTANCE.enabled) {
                                AiLog.error("CommonUtils", "create error msg, but context is null");
                            }
                        } else {
                            int errorMsgResId = R.string.txy_ai_camera_open_error;
                            switch (errorCode) {
                                case 1:
                                    errorMsgResId = R.string.txy_ai_camera_open_error;
                                    break;
                                case 2:
                                    errorMsgResId = R.string.txy_ai_camera_close_error;
                                    break;
                                case 3:
                                    errorMsgResId = R.string.txy_ai_camera_preview_error;
                                    break;
                                default:
                                    if (DebugConfig.Holder.INSTANCE.enabled) {
                                        AiLog.error("CommonUtils", "error code");
                                    }
                                    break;
                            }

                            tips = context.getResources().getString(errorMsgResId);
                        }
                        final String finalTips = tips;
                        // Finishing and reporting run together on the UI thread; the report clears
                        // the shared cache.
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                finishActivity();
                                reportDoubleSideError(STATE_ERROR_INNER_OCR, finalTips);
                            }
                        });
                    }
                }
            }
        });
        CameraConfig cameraConfig = createCameraConfig();
        Context activityContext = getCurrentActivityContext();
        cameraHolder.initCameraHolder(activityContext, cameraConfig);
    }

    /**
     * The framework is set up on the UI thread when an activity exists; otherwise it is set up on
     * the calling thread.
     */
    public final void callInitYtSdk() {
        final Activity activity = getActivity();
        if (activity != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    initYtSdkFramework();
                }
            });
        } else {
            if (DebugConfig.Holder.INSTANCE.enabled) {
                AiLog.error(TAG, "get activity is null And try init youtu in current thread!");
            }
            initYtSdkFramework();
        }
    }

    /**
     * Without an activity the preview is not started.
     */
    public final void showPreviewOnUiThread() {
        final Activity activity = getActivity();
        if (activity != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    onPreviewReady();
                }
            });
        }
    }

    /**
     * Builds the recognizer config and initializes ytHolder once. A missing camera holder returns
     * silently; a missing SDK config or ytHolder reports a license error and finishes the screen.
     */
    public final void initYtSdkFramework() {
        if (cameraHolder == null) {
            if (DebugConfig.Holder.INSTANCE.enabled) {
                AiLog.error(TAG, "initYtSDKKitFramework cameraHolder is null!");
            }
            return;
        }
        if (youtuInitialized) {
            return;
        }
        OcrSDKConfig sdkConfig = SdkCommonCache.Holder.INSTANCE.ocrSDKConfig;
        if (sdkConfig == null) {
            reportDoubleSideError(STATE_ERROR_AUTH_SDK_LICENSE, "get license is null");
            finishActivity();
            return;
        }
        sdkConfig.getLicenseFile();
        if (ytHolder == null) {
            reportDoubleSideError(STATE_ERROR_AUTH_SDK_LICENSE, "find youtuhelper is null");
            finishActivity();
            return;
        }
        // 按当前模式生成识别框架的基础配置
        SdkCommonCache commonCache = SdkCommonCache.Holder.INSTANCE;
        SdkMode processMode = commonCache.processMode;
        JSONObject youTuConfig = null;
        boolean configLoaded = true;
        // The base config is loaded once into the cache. With no context at all (neither the cached
        // one nor the activity's) it stays unloaded and youTuConfig remains null.
        if (commonCache.youTuConfigJson == null) {
            Context appContext = getSafeContext();
            if (appContext == null) {
                configLoaded = false;
            } else {
                commonCache.loadYouTuConfig(appContext);
            }
        }
        if (configLoaded) {
            int modeIndex = processMode.ordinal() != 1 ? 0 : 1;
            JSONObject baseConfig = commonCache.youTuConfigJson;
            com.tencent.youtu.sdkkitframework.pub.framework.f.c frameworkType =
                    com.tencent.youtu.sdkkitframework.pub.framework.f.c.YT_FW_UNKNOWN;
            if (modeIndex != 0) {
                if (modeIndex != 1) {
                    Log.e("YouTuConnecter", "error mode");
                } else {
                    frameworkType = com.tencent.youtu.sdkkitframework.pub.framework.f.c.YT_FW_OCR_TYPE;
                }
            }
            // youTuConfig becomes the JSONObject returned for the chosen framework type and the
            // cached base config.
            youTuConfig = com.tencent.youtu.sdkkitframework.pub.framework.d.a(frameworkType, baseConfig);
        }
        // 切换SDK参数
        try {
            // Type-specific keys are written first, then edge detection, the auto timeout and the
            // mode; modeType is refreshed from the config here, or set to 2 without one.
            putOcrTypeConfig(youTuConfig);
            if (youTuConfig != null) {
                youTuConfig.put("edge_detect_mode", SdkCommonCache.Holder.INSTANCE.edgeDetectMode);
                OcrSDKConfig currentConfig = SdkCommonCache.Holder.INSTANCE.ocrSDKConfig;
                if (currentConfig != null) {
                    youTuConfig.put("auto_timeout_ms", currentConfig.getAutoTimeout());
                    modeType = currentConfig.getModeType();
                    youTuConfig.put("mode_type", modeType);
                } else {
                    modeType = 2;
                }
            }

            boolean useIdCardMode = applyIdCardModelConfig(youTuConfig);
            // Writes idcard_only false explicitly when ID-card mode is not applied, so the flag is
            // present either way.
            if (!useIdCardMode) {
                youTuConfig.put("idcard_only", false);
            }
            if (DebugConfig.Holder.INSTANCE.enabled) {
                AiLog.error(TAG, "youTuConfig type: " + youTuConfig.getString("ocrtype"));
            }
        } catch (JSONException e) {
            if (DebugConfig.Holder.INSTANCE.enabled) {
                AiLog.error(TAG, "changeYouTuOcrType fail e: " + e.getMessage());
            }
        }

        Context context;
        Activity currentActivity = getActivity();
        // The application context is passed, not the activity itself; without an activity
        // getSafeContext supplies one.
        if (currentActivity != null) {
            context = currentActivity.getApplicationContext();
        } else {
            context = getSafeContext();
        }
        if (DebugConfig.Holder.INSTANCE.enabled) {
            AiLog.debug(TAG, "before call initYtSDKKitFramework context: " + context.toString());
        }

        if (ytHolder != null) {
            ytHolder.initYouTuHelper(context, cameraHolder, youTuConfig,
                    SdkCommonCache.Holder.INSTANCE.youTuConnecter.frameworkParams.authParam,
                    sdkConfig.isOpenDebugLog());
        }
        // The flag is set once initYouTuHelper has been called, so later callbacks skip
        // initialization.
        youtuInitialized = true;
    }

    /**
     * Prefers the cached SDK context, then the activity's application context, and returns null
     * when neither is available.
     */
    public Context getSafeContext() {
        Context appContext = SdkCommonCache.Holder.INSTANCE.getContext();
        if (appContext != null) {
            return appContext;
        }
        if (DebugConfig.Holder.INSTANCE.enabled) {
            AiLog.error(TAG, "SdkCommonCache getContext is null!");
        }
        Activity activity = getActivity();
        if (activity != null) {
            return activity.getApplicationContext();
        } else if (DebugConfig.Holder.INSTANCE.enabled) {
            AiLog.error(TAG, "current activity is null! Will return context is null");
        }
        return null;
    }

    /**
     * Moves to the second side's type and state 2 and redraws the mask, without the confirm dialog
     * or a detection reset.
     */
    public void ocrProcessModeToNextStepOnlyUI() {

        DoubleSideConfig sideConfig = SdkCommonCache.Holder.INSTANCE.getDoubleSideConfig();
        if (sideConfig != null) {
            SdkCommonCache.Holder.INSTANCE.ocrType = sideConfig.getSecondType();
            SdkCommonCache.Holder.INSTANCE.setDoubleSideState(2);
        }
        if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    refreshMaskViewType();
                }
            });
        }
    }

    private void refreshMaskViewType() {
        if (maskView != null) {
            OcrType type = SdkCommonCache.Holder.INSTANCE.getOcrType();
            maskView.setMaskViewType(OcrDialogBuilder.getMaskViewType(type));
            maskView.updateState(0);
            maskView.postInvalidate();
        }
    }

    /**
     * Acts only in state 1 with a double-side config: moves to state 2, switches to the second
     * type and shows the confirm dialog. Unlike onCapturedImage it stores no image.
     */
    public void ocrProcessModeToNextStep() {
        int prevState = SdkCommonCache.Holder.INSTANCE.getDoubleSideState();
        DoubleSideConfig sideConfig = SdkCommonCache.Holder.INSTANCE.getDoubleSideConfig();
        if (prevState == 1 && sideConfig != null) {
            if (DebugConfig.Holder.INSTANCE.enabled) {
                AiLog.debug(TAG, "double finish first");
            }
            SdkCommonCache.Holder.INSTANCE.setDoubleSideState(2);
            SdkCommonCache.Holder.INSTANCE.ocrType = sideConfig.getSecondType();
            showDoubleSideDialog();
        } else if (DebugConfig.Holder.INSTANCE.enabled) {
            AiLog.debug(TAG, "doubleSideConfig is null or state is not CURRENT_FIRST_STATE");
        }

    }

    /**
     * Searches only contentLayout; the cast is unchecked, so a mismatched type throws
     * ClassCastException where the caller assigns the result.
     */
    @SuppressWarnings("unchecked")
    public <T extends View> T findViewByXmlId(int id) {
        return (T) contentLayout.findViewById(id);
    }

    /**
     * Stops automatic detection and tells the host through SwitchToManualMode, then shows the
     * shutter button and the manual tip and hides the timeout dialog.
     */
    public static void switchToManualMode(BaseFragment fragment) {

        fragment.manualMode = true;
        fragment.autoDetectTimeout = false;
        if (DebugConfig.Holder.INSTANCE.enabled) {
            AiLog.debug(TAG, "SwitchToManualMode!");
        }
        HashMap<String, Object> eventMap = new HashMap<>();
        eventMap.put(Key_SwitchToManualMode, Value_SwitchToManualMode);
        OcrEventListener listener = SdkCommonCache.Holder.INSTANCE.ocrEventListener;
        if (listener != null) {
            listener.onEventParamMap(eventMap);
        }
        CustomConfigUi customUi = SdkCommonCache.Holder.INSTANCE.customConfigUi;
        if (customUi != null) {
            if (customUi.isShowSwitchToManualToast()) {
                fragment.showToast(R.string.txy_ocr_change_mode_manual);
            }
        }
        fragment.maskView.updateState(0);
        // The tip string is looked up by name in the host activity's package. getIdentifier
        // returns 0 when the name is absent, and getString then throws
        // Resources.NotFoundException.
        String manualTips = fragment.getResources().getString(fragment.getResources()
                .getIdentifier("ocr_switch_to_manual", "string",
                        fragment.getActivity().getPackageName()));
        fragment.maskView.setMaskTips(manualTips);
        fragment.takePictureButton.setVisibility(View.VISIBLE);
        fragment.localDialogDismiss(fragment.changeModeDialog);
    }

    /**
     * Swaps the generic orientation error for a side-specific text only for ID-card front or back
     * in ID-card mode: front gives ocr_card_orientation_head_side, back gives
     * ocr_card_orientation_badge_side, and any other case returns resId unchanged.
     */
    public static int getOrientationTipsResId(BaseFragment fragment, int resId) {
        OcrType type = SdkCommonCache.Holder.INSTANCE.getOcrType();
        if (type != null && (type == OcrType.IDCardOCR_FRONT || type == OcrType.IDCardOCR_BACK)) {
            CustomConfigUi customUi = SdkCommonCache.Holder.INSTANCE.customConfigUi;
            if (customUi != null && customUi.isOnIdCardMode() && resId == R.string.ocr_card_orientation_error) {
                if (type == OcrType.IDCardOCR_FRONT) {
                    resId = R.string.ocr_card_orientation_head_side;
                } else {
                    resId = R.string.ocr_card_orientation_badge_side;
                }
            }
        }
        return resId;
    }

    /**
     * Same as startCameraFlow without the SDK config read and debug log.
     */
    public static void initAndOpenCamera(BaseFragment fragment) {
        fragment.initCameraHolder();
        fragment.reopenCamera();
    }

    /**
     * In OCR token mode the timeout goes to OcrManagerListener and the screen stays open;
     * otherwise the screen finishes and the timeout error is reported.
     */
    public final void handleAutoTimeOut() {
        DoubleSideConfig doubleSideConfig = SdkCommonCache.Holder.INSTANCE.getDoubleSideConfig();
        if (doubleSideConfig != null && doubleSideConfig.isOcrTokenMode()) {
            if (DebugConfig.Holder.INSTANCE.enabled) {
                AiLog.error(TAG, "OCR Mode is timeout!");
            }
            OcrManagerListener listener = SdkCommonCache.Holder.INSTANCE.ocrManagerListener;
            if (listener != null) {
                listener.eventAutoTimeOut();
            } else if (DebugConfig.Holder.INSTANCE.enabled) {
                AiLog.error(TAG, "insideEventCallBack is null");
            }
            return;
        }
        if (DebugConfig.Holder.INSTANCE.enabled) {
            AiLog.error(TAG, "not ocr mode is timeout!");
        }
        finishActivity();
        reportDoubleSideError(STATE_ERROR_AUTO_MODE_TIME_OUT, getString(R.string.txy_auto_mode_time_out_error));
    }

    /**
     * Uses the torch when supported and FLASH_MODE_ON otherwise. getSupportedFlashModes returns
     * null on a camera without flash, and the resulting NullPointerException is caught as a
     * RuntimeException.
     */
    public final void changeFlashMode(ImageButton showBtn, boolean openFlash) {
        if (cameraHolder != null) {
            Camera currentCamera = cameraHolder.getCurrentCamera();
            if (currentCamera == null) {
                return;
            }
            try {
                Camera.Parameters parameters = currentCamera.getParameters();
                if (openFlash) {
                    if (parameters.getSupportedFlashModes().contains(Camera.Parameters.FLASH_MODE_TORCH)) {
                        parameters.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
                    } else {
                        parameters.setFlashMode(Camera.Parameters.FLASH_MODE_ON);
                    }
                    currentCamera.setParameters(parameters);
                    showBtn.setBackgroundResource(lightOnResId);
                } else {
                    parameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
                    currentCamera.setParameters(parameters);
                    showBtn.setBackgroundResource(lightOffResId);
                }
                // flashOn follows openFlash only after setParameters succeeds. A RuntimeException
                // leaves the button and flag unchanged.
                flashOn = openFlash;
            } catch (RuntimeException e) {
                if (DebugConfig.Holder.INSTANCE.enabled) {
                    AiLog.error(TAG, "open flash error!");
                }
            }
        } else if (DebugConfig.Holder.INSTANCE.enabled) {
            AiLog.error(TAG, "changFlashMode cameraHolder is null!");
        }
    }

    /**
     * Opens ClipImageActivity on the UI thread with the picked image's Uri as data; without an
     * activity the pick is only logged.
     */
    public static void startClipToolWith(BaseFragment fragment, Uri imageUri) {
        Activity activity = fragment.getActivity();
        if (activity == null) {
            if (DebugConfig.Holder.INSTANCE.enabled) {
                AiLog.error(TAG, "error! callStartClipToolWith activity == null");
            }
        } else {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Intent clipIntent = new Intent(activity, ClipImageActivity.class);
                    clipIntent.setData(imageUri);
                    activity.startActivity(clipIntent);
                }
            });
        }
    }

    /**
     * Non-cancelled results go to clipPhotoHolder before super; the holder exists only after
     * startAlbumSelect, so other results just reach super.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled result is not passed to the clip holder.
        if (resultCode == Activity.RESULT_CANCELED) {
            super.onActivityResult(requestCode, resultCode, data);
            return;
        }
        if (clipPhotoHolder != null) {
            clipPhotoHolder.onActivityResult(getActivity(), requestCode, resultCode, data);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Below Android M no runtime request is needed, so the camera starts directly.
     */
    public static void checkPermissionStart(BaseFragment fragment) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (DebugConfig.Holder.INSTANCE.enabled) {
                AiLog.debug(TAG, "begin askForPermission the sdk version is" + Build.VERSION.SDK_INT);
            }
            fragment.askForPermission();
        } else {
            if (DebugConfig.Holder.INSTANCE.enabled) {
                AiLog.debug(TAG, "no need to askForPermission the sdk version is"
                        + Build.VERSION.SDK_INT);
            }
            fragment.startCameraFlow();
        }
    }

    /**
     * Used as the cancel action of the double-side dialog; it only logs, so the flow stays on the
     * current side.
     */
    public static void onDoubleSideDialogCancel(View v) {
        if (DebugConfig.Holder.INSTANCE.enabled) {
            AiLog.debug(TAG, "changeDoubleSideDialog cancel! ");
        }
    }

    /**
     * Posted on the mask view, so the runnable runs on the UI thread; without a mask view it is
     * dropped.
     */
    public void postEventRunnable(Runnable runnable, long delayTime) {
        if (maskView != null) {
            maskView.postDelayed(runnable, delayTime);
        }
    }

    /**
     * Null runnables and a detached fragment are ignored; on the UI thread Activity.runOnUiThread
     * runs the runnable immediately.
     */
    public void runOnUiThread(Runnable runnable) {
        if (runnable == null) {
            return;
        }
        Activity activity = getActivity();
        if (activity == null) {
            return;
        }
        activity.runOnUiThread(runnable);
    }

    /**
     * Same delay path as postEventRunnable with a null check added; nothing runs when the mask
     * view is absent.
     */
    public void runOnUiThreadDelay(final Runnable runnable, long delayTime) {
        if (runnable == null) {
            return;
        }
        if (maskView != null) {
            maskView.postDelayed(runnable, delayTime);
        }
    }

    /**
     * Called with false in onViewCreated and true in onDestroy.
     */
    public abstract void bindActivityEventListener(boolean isRemove);

    /**
     * Must return NV21 data sized to maskView's preview rect, because processFrame and
     * onTakePhotoFrame use that rect's width and height with it; a null return skips recognition
     * and the shot.
     */
    public abstract byte[] changeCurrentFrame(byte[] data, Camera.Size cameraSize);

    /**
     * Supplies the settings passed to CameraHolder.initCameraHolder.
     */
    public abstract CameraConfig createCameraConfig();

    /**
     * The context used to initialize and open the camera.
     */
    public abstract Context getCurrentActivityContext();

    /**
     * Runs on the UI thread in onPreviewReady, before the preview starts on the texture.
     */
    public abstract void setCurrentSize();

    /**
     * Called early in onViewCreated; it must assign the view fields that initButtons and onStart
     * use.
     */
    public abstract void setFragmentView();

    /**
     * Receives the custom UI's status bar colour; it is called only when a custom UI is
     * configured.
     */
    public abstract void updateStatusBar(int color);

    /**
     * Refuses after a final capture set cameraClosed; otherwise opens with the subclass's context.
     */
    public final void reopenCamera() {
        if (cameraClosed) {
            if (DebugConfig.Holder.INSTANCE.enabled) {
                AiLog.error(TAG, "close camera already!");
            }
            return;
        }
        if (cameraHolder != null) {
            cameraHolder.openCamera(getCurrentActivityContext());
        }
    }

    /**
     * The shutter button starts hidden and becomes visible only in mode 0; the flash button
     * toggles on flashOn, and album and shutter buttons start their flows.
     */
    public final void initButtons() {
        takePictureButton.setVisibility(View.GONE);
        flashButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (flashOn) {
                    changeFlashMode(flashButton, false);
                } else {
                    changeFlashMode(flashButton, true);
                }
            }
        });
        albumButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startAlbumSelect(v);
            }
        });
        takePictureButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendEventTakePhoto();
            }
        });

        if (modeType == 0) {
            takePictureButton.setVisibility(View.VISIBLE);
        } else {
            takePictureButton.setVisibility(View.GONE);
        }
        try {
            // A null type finishes the screen but still reaches setMaskViewType; a
            // NullPointerException in this block falls back to mask type 0.
            OcrType type = SdkCommonCache.Holder.INSTANCE.getOcrType();
            if (type == null) {
                Log.e(TAG, "process is killed.");
                finishActivity();
            }
            maskView.setMaskViewType(OcrDialogBuilder.getMaskViewType(type));
        } catch (NullPointerException e) {
            if (DebugConfig.Holder.INSTANCE.enabled) {
                AiLog.error(TAG, "error in switch e: " + e.getLocalizedMessage());
            }
            maskView.setMaskViewType(0);
        }
    }

    /**
     * Turns the flash off, installs the album listener, tells the host the timeout is stopped,
     * then opens the gallery with the compression settings from the SDK config.
     */
    private void startAlbumSelect(View v) {
        changeFlashMode(flashButton, false);
        if (clipPhotoHolder == null) {
            clipPhotoHolder = new ClipPhotoHolder();
        }
        clipPhotoHolder.setClipPhotoEventListener(new ClipPhotoEventListener() {
            @Override
            public void onGetBase64Image(String imageBase64) {
                onAlbumImage(imageBase64);
            }

            @Override
            public void onGetImageUri(Uri imageUri) {
                startClipToolWith(BaseFragment.this, imageUri);
            }

            @Override
            public void onError(String errorMsg) {
                if (DebugConfig.Holder.INSTANCE.enabled) {
                    AiLog.error(TAG, "onError: " + errorMsg);
                }
                localDialogDismiss(loadingDialog);
            }
        });
        if (DebugConfig.Holder.INSTANCE.enabled) {
            AiLog.debug(TAG, "eventTimeoutStop!");
        }
        HashMap<String, Object> eventMap = new HashMap<String, Object>();
        eventMap.put("TimeoutStatus", "stop");
        OcrEventListener listener = SdkCommonCache.Holder.INSTANCE.ocrEventListener;
        if (listener != null) {
            listener.onEventParamMap(eventMap);
        }
        if (clipPhotoHolder != null) {
            OcrSDKConfig sdkConfig = SdkCommonCache.Holder.INSTANCE.ocrSDKConfig;
            if (sdkConfig == null) {
                clipPhotoHolder.startSelectAlbum(getActivity(), true);
            } else {
                // Compression level is 2 when the config's level has ordinal 1 and 1 otherwise,
                // the same mapping compressYuvAndSend uses.
                int level = sdkConfig.getCompressLevel().ordinal() != 1 ? 1 : 2;
                clipPhotoHolder.setCompressLevel(level);
                Point minImageSize = sdkConfig.getMinCompressSize();
                if (minImageSize == null) {
                    // Default minimum compressed size when the config gives none: 516 by 380.
                    minImageSize = new Point(516, 380);
                }
                clipPhotoHolder.setCompressImageSize(minImageSize);
                // The picker's own clipping runs only when clipping is on and the system clip is
                // chosen; without the system clip the holder is set to return only a Uri.
                boolean openClip = sdkConfig.isOpenClipImage() && sdkConfig.isUseSystemClip();
                clipPhotoHolder.startSelectAlbum(getActivity(), openClip, sdkConfig.getMinCompressUpperLimitKb());
                if (!sdkConfig.isUseSystemClip()) {
                    clipPhotoHolder.setReturnOnlyUri(true);
                } else {
                    clipPhotoHolder.setReturnOnlyUri(false);
                }
            }
        }
    }

    /**
     * Compresses the shot, encodes it as base64 and routes it through onCapturedImage; a failed
     * compression reports an inner error instead.
     */
    public final void compressYuvAndSend(final YuvImage yuvImage) {
        OcrSDKConfig sdkConfig = SdkCommonCache.Holder.INSTANCE.ocrSDKConfig;
        int compressLevel = sdkConfig != null && sdkConfig.getCompressLevel().ordinal() == 1 ? 2 : 1;
        byte[] imageData = ImageCompressUtils.doCompressYuvImage(yuvImage, compressLevel);
        if (imageData == null) {
            reportDoubleSideError(STATE_ERROR_INNER_OCR, "error for get CompressYuvImage!");
        } else {
            String imageInfo = Base64.encodeToString(imageData, Base64.NO_WRAP);
            // The state is read before onCapturedImage, which can change it. For example a
            // first-side shot reads 1, onCapturedImage moves it to 2, and the camera stays open
            // for the second side.
            int currentState = SdkCommonCache.Holder.INSTANCE.getDoubleSideState();
            onCapturedImage(imageInfo);
            // States 0 and 2 end capture and close the camera for good, except in OCR token mode,
            // where the camera stays open.
            if (currentState == 0 || currentState == 2) {
                DoubleSideConfig doubleSideConfig = SdkCommonCache.Holder.INSTANCE.getDoubleSideConfig();
                if (doubleSideConfig != null && doubleSideConfig.isOcrTokenMode()) {
                    if (DebugConfig.Holder.INSTANCE.enabled) {
                        AiLog.error(TAG, "ocr token mode not need close!");
                    }
                } else {
                    cameraClosed = true;
                    closeCamera();
                }
            }
        }
    }

    /**
     * 按当前识别类型写入识别框架的类型与检测阈值
     */
    public final void putOcrTypeConfig(JSONObject youTuConfig) throws JSONException {
        if (DebugConfig.Holder.INSTANCE.enabled) {
            AiLog.debug(TAG, "call function changeYouTuOcrType");
        }
        OcrType type = SdkCommonCache.Holder.INSTANCE.getOcrType();
        if (type == null) {
            if (DebugConfig.Holder.INSTANCE.enabled) {
                AiLog.error(TAG, "getCurrentOcrType currentType is null");
            }
            type = OcrType.COMMON_OCR;
        }
        OcrStartupConfig startupConfig = SdkCommonCache.Holder.INSTANCE.ocrStartupConfig;
        if (type == OcrType.VinOCR || type == OcrType.GENERAL_VIN) {
            youTuConfig.put("ocrtype", "vin");
            putStartupConfig(youTuConfig, startupConfig,
                    OcrStartupConfig.builder().setBlurThreshold(0.1F).setValidCountThreshold(4)
                            .setTargetAreaLowerRatio(0.16F).setTargetAreaUpperRatio(1.5F).build());
            return;
        }
        if (type == OcrType.LicensePlateOCR) {
            youTuConfig.put("ocrtype", "carcard");
            putStartupConfig(youTuConfig, startupConfig,
                    OcrStartupConfig.builder().setBlurThreshold(0.01F).setValidCountThreshold(5)
                            .setTargetAreaLowerRatio(0.16F).setTargetAreaUpperRatio(1.65F).build());
            return;
        }
        if (type == OcrType.DriverLicenseOCR_BACK) {
            putStartupConfig(youTuConfig, startupConfig,
                    OcrStartupConfig.builder().setBlurThreshold(0.3F).setValidCountThreshold(5)
                            .setTargetAreaLowerRatio(0.35F).setTargetAreaUpperRatio(1.55F).build());
            return;
        }
        if (type == OcrType.BusinessCardOCR || type == OcrType.HMT_RESIDENT_PERMIT_OCR
                || type == OcrType.HMT_RESIDENT_PERMIT_OCR_BACK || type == OcrType.Exit_Entry_HK_Macao_Card
                || type == OcrType.IDCardOCR_HK03 || type == OcrType.IDCardOCR_HK18
                || type == OcrType.DriverLicenseOCR_KOREA || type == OcrType.DriverLicenseOCR_PHI
                || type == OcrType.IDCardOCR_INDONESIA || type == OcrType.IDCardOCR_ML
                || type == OcrType.IDCardOCR_KOREA || type == OcrType.IDCardOCR_TH || type == OcrType.SSSID_PHI
                || type == OcrType.UMID_PHI || type == OcrType.TinID_PHI || type == OcrType.VoteID_PHI
                || type == OcrType.DriverLicenseOCR_ML || type == OcrType.DriverLicenseOCR_THAI
                || type == OcrType.DriverLicenseOCR_INDONESIA || type == OcrType.IDCardOCR_SINGAPORE
                || type == OcrType.DriverLicenseOCR_SINGAPORE || type == OcrType.IDCardOCR_JAPAN
                || type == OcrType.DriverLicenseOCR_JAPAN || type == OcrType.IDCardOCR_MACAU
                || type == OcrType.IDCardOCR_TAIWAN) {
            youTuConfig.put("ocrtype", "business_card");
            putStartupConfig(youTuConfig, startupConfig,
                    OcrStartupConfig.builder().setBlurThreshold(0.42F).setValidCountThreshold(8)
                            .setTargetAreaLowerRatio(0.35F).setTargetAreaUpperRatio(0.9F).build());
            return;
        }
        if (type == OcrType.MLID_PASSPORT || type == OcrType.COMMON_OCR) {
            youTuConfig.put("ocrtype", "business_card");
            putStartupConfig(youTuConfig, startupConfig,
                    OcrStartupConfig.builder().setBlurThreshold(0.28F).setValidCountThreshold(5)
                            .setTargetAreaLowerRatio(0.35F).setTargetAreaUpperRatio(1.35F).build());
            return;
        }
        if (type == OcrType.BankCardOCR) {
            youTuConfig.put("ocrtype", "creditcard");
        } else {
            youTuConfig.put("ocrtype", "idcard");
        }
        // Remaining types use these defaults: bank cards get "creditcard" and every other type
        // "idcard", with blur 0.3, count 5 and area ratios 0.35 to 1.2.
        OcrStartupConfig defaultConfig = OcrStartupConfig.builder().setBlurThreshold(0.3F)
                .setValidCountThreshold(5).setTargetAreaLowerRatio(0.35F).setTargetAreaUpperRatio(1.2F)
                .build();
        putStartupConfig(youTuConfig, startupConfig, defaultConfig);
        if (startupConfig != null) {
            if (DebugConfig.Holder.INSTANCE.enabled) {
                AiLog.debug(TAG, "ocrStartupConfig : " + startupConfig.toString());
            }
        }
        if (defaultConfig != null) {
            if (DebugConfig.Holder.INSTANCE.enabled) {
                AiLog.debug(TAG, "defaultConfig : " + defaultConfig.toString());
            }
        }
    }

    /**
     * 写入检测阈值, 用户未设置的项使用默认值
     */
    public final void putStartupConfig(JSONObject youTuConfig, OcrStartupConfig startupConfig,
                                       OcrStartupConfig defaultConfig) throws JSONException {
        // With no user config every value comes from the defaults; edge padding and shake score
        // are whatever the builder left in defaultConfig.
        if (startupConfig == null) {
            youTuConfig.put("blur_threshold", defaultConfig.getBlurThreshold());
            youTuConfig.put("valid_count_threshold", defaultConfig.getValidCountThreshold());
            youTuConfig.put("target_area_lower_ratio", defaultConfig.getTargetAreaLowerRatio());
            youTuConfig.put("target_area_upper_ratio", defaultConfig.getTargetAreaUpperRatio());
            youTuConfig.put("edge_detect_inner_padding", defaultConfig.getEdgeDetectInnerPadding());
            youTuConfig.put("shake_score", defaultConfig.getShakeScore());
        } else {
            // A zero user value means unset and falls back to the default. For example a user
            // count of 7 with blur 0 on a bank card gives count 7 and blur 0.3.
            youTuConfig.put("blur_threshold",
                    startupConfig.getBlurThreshold() == 0.0F ? defaultConfig.getBlurThreshold()
                            : startupConfig.getBlurThreshold());
            youTuConfig.put("valid_count_threshold",
                    startupConfig.getValidCountThreshold() == 0 ? defaultConfig.getValidCountThreshold()
                            : startupConfig.getValidCountThreshold());
            youTuConfig.put("target_area_lower_ratio",
                    startupConfig.getTargetAreaLowerRatio() == 0.0F ? defaultConfig.getTargetAreaLowerRatio()
                            : startupConfig.getTargetAreaLowerRatio());
            youTuConfig.put("target_area_upper_ratio",
                    startupConfig.getTargetAreaUpperRatio() == 0.0F ? defaultConfig.getTargetAreaUpperRatio()
                            : startupConfig.getTargetAreaUpperRatio());
            // A padding of 10 is treated as unset and replaced by the default; shake_score is
            // taken from the user config unchanged.
            youTuConfig.put("edge_detect_inner_padding",
                    startupConfig.getEdgeDetectInnerPadding() == 10 ? defaultConfig.getEdgeDetectInnerPadding()
                            : startupConfig.getEdgeDetectInnerPadding());
            youTuConfig.put("shake_score", startupConfig.getShakeScore());
        }
    }

}
