/*
 * Fills BaseFragment's view fields from a layout chosen through the custom UI config, and wires
 * the back button. It sizes the mask to the camera preview and crops each NV21 frame to the mask's
 * card rect. A value of -2 in the config means no custom value. bindActivityEventListener(true)
 * clears the activity link and the back listener that a call with false set.
 */
package com.tencent.ocr.sdk.fragment;

import android.app.Activity;
import android.content.Context;
import android.hardware.Camera;
import android.graphics.Rect;

import com.tencent.could.aicamare.entity.CameraConfig;
import com.tencent.ocr.sdk.activity.OcrDetectActivity;
import com.tencent.ocr.sdk.base.R;
import com.tencent.ocr.sdk.common.CustomConfigUi;
import com.tencent.ocr.sdk.common.SdkCommonCache;

/**
 * 卡证检测界面: the SDK's card-scanning screen on BaseFragment, in the portrait or landscape layout.
 */
public class OcrDetectFragment extends BaseFragment {

    private static final String STATE_USER_CANCEL = "OcrSdk.UserCancelOcr";

    @Override
    public void setFragmentView() {
        CustomConfigUi customUi = SdkCommonCache.Holder.INSTANCE.customConfigUi;
        int layoutId = R.layout.txy_public_ocr_detect_fragment;
        // Landscape takes priority over a custom portrait layout. Without a custom config the
        // default portrait layout is used.
        if (customUi != null && customUi.isLandscape()) {
            layoutId = customUi.getLandscapeLayoutResId() != -2 ? customUi.getLandscapeLayoutResId()
                    : R.layout.txy_public_ocr_detect_hor_fragment;
        } else if (customUi != null && customUi.getPortraitLayoutResId() != -2) {
            layoutId = customUi.getPortraitLayoutResId();
        }
        setView(layoutId);
        textureView = findViewByXmlId(R.id.txy_texture_view);
        maskView = findViewByXmlId(R.id.txy_mask_view);
        tipsView = findViewByXmlId(R.id.txy_tips_view);
        takePictureButton = findViewByXmlId(R.id.txy_take_picture_button);
        albumButton = findViewByXmlId(R.id.txy_album_button);
        flashButton = findViewByXmlId(R.id.txy_flash_button);
        backButton = findViewByXmlId(R.id.txy_back_button);
    }

    @Override
    public void bindActivityEventListener(boolean isRemove) {
        Activity activity = getActivity();
        // While bound, the activity holds this fragment; removing the binding sets that reference
        // back to null.
        if (activity instanceof OcrDetectActivity) {
            ((OcrDetectActivity) activity).fragment = isRemove ? null : this;
        }
        if (backButton != null) {
            backButton.setOnClickListener(isRemove ? null : v -> onUserCancel());
        }
    }

    /** The back button or the back key: the scan is cancelled by the user. */
    public void onUserCancel() {
        // The activity is finished first, and the cancel is reported to the double-side flow
        // afterwards.
        finishActivity();
        reportDoubleSideError(STATE_USER_CANCEL, getString(R.string.txt_user_cancel_ocr));
    }

    /** Crops the NV21 frame to the mask's frame rect (even bounds). */
    @Override
    public byte[] changeCurrentFrame(byte[] data, Camera.Size cameraSize) {
        Rect rect = maskView == null ? null : maskView.getPreViewRect();
        // Returns null for a frame shorter than width*height*3/2 bytes, which is not a full NV21
        // frame, and also when the mask has no rect yet.
        if (data == null || cameraSize == null || rect == null
                || data.length < cameraSize.width * cameraSize.height * 3 / 2) {
            return null;
        }
        int width = cameraSize.width;
        int frameSize = width * cameraSize.height;
        int w = rect.width();
        int h = rect.height();
        // Example: a 1024x646 rect needs 1024 * 646 * 3 / 2 = 992256 bytes, with the Y plane first
        // and the interleaved chroma after it.
        byte[] out = new byte[w * h * 3 / 2];
        for (int row = 0; row < h; row++) {
            // Each Y row is copied from the source stride, width, into a packed row of w bytes.
            System.arraycopy(data, (rect.top + row) * width + rect.left, out, row * w, w);
        }
        // The chroma plane has half as many rows, each as wide as a Y row. An even left keeps the
        // V/U pairs aligned, and an even top makes top / 2 exact; for example top 36 starts at
        // chroma row 18.
        for (int row = 0; row < h / 2; row++) {
            System.arraycopy(data, frameSize + (rect.top / 2 + row) * width + rect.left, out, w * h + row * w, w);
        }
        return out;
    }

    @Override
    public CameraConfig createCameraConfig() {
        return new CameraConfig();
    }

    @Override
    public Context getCurrentActivityContext() {
        return getActivity();
    }

    @Override
    public void setCurrentSize() {
        // Needs the camera to be open; until then the mask keeps its previous size and colour.
        Camera.Size size = cameraHolder == null ? null : cameraHolder.getCameraSize();
        if (maskView != null && size != null) {
            maskView.setCameraSize(size.width, size.height);
            maskView.linePaint.setColor(cardFrameColor);
        }
    }

    @Override
    public void updateStatusBar(int color) {
        Activity activity = getActivity();
        // -2 leaves the status bar colour unchanged.
        if (color != -2 && activity != null) {
            activity.getWindow().setStatusBarColor(color);
        }
    }
}
