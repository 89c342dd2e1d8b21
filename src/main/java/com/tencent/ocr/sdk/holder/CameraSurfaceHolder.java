/*
 * Ties the camera to the TextureView's surface lifetime: the preview starts when the surface
 * appears, and the camera closes when the surface is destroyed. Size changes and frame updates are
 * ignored.
 */
package com.tencent.ocr.sdk.holder;

import android.graphics.SurfaceTexture;
import android.view.TextureView;

import com.tencent.ocr.sdk.fragment.BaseFragment;

/**
 * 预览画面监听: starts the fragment's preview once the TextureView has its surface.
 */
public class CameraSurfaceHolder implements TextureView.SurfaceTextureListener {
    private final BaseFragment fragment;

    public CameraSurfaceHolder(BaseFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        fragment.startPreview(surface);
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        fragment.closeCamera();
        // Returning true lets the TextureView release the SurfaceTexture itself once the camera is
        // closed.
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {
    }
}
