/*
 * Plain mutable holder for a preview's texture view, its frame-ready and frame-skip flags, the
 * scan frame provider and the OCR configuration; it does no work on them itself.
 */
package camera;

import config.OcrConfig;

import scan.view.ScanFrameHost;

import android.view.TextureView;

public final class PreviewState {

    public TextureView textureView; // 展示视图
    public boolean isFrameReady = false;
    // 隔帧处理
    public boolean skipFrame;

    // 扫描框
    public ScanFrameHost frameRectProvider;

    public OcrConfig config;

    public final void setTextureView(TextureView view) {
        this.textureView = view;
    }
}
