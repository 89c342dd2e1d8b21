/*
 * Turns touches on the camera preview into tap-to-focus and, when the scan config allows it, pinch
 * zoom, keeping gesture state in fields of the shared CameraController. A single-finger down
 * starts a possible tap, a move of 20 pixels or more cancels it, and an up within 150 ms focuses
 * and meters at that point through the controller's CameraX camera.
 */
package app.camera;

import config.OcrConfig;

import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

import androidx.camera.core.FocusMeteringAction;
import androidx.camera.core.MeteringPoint;
import androidx.camera.view.PreviewView;

/**
 * 相机触摸事件监听器，处理触摸对焦和缩放手势
 */
public final class FocusTouchListener implements View.OnTouchListener {
    public final CameraController controller;
    public final ScaleGestureDetector scaleDetector;

    public FocusTouchListener(CameraController controller, ScaleGestureDetector scaleDetector) {
        this.controller = controller;
        this.scaleDetector = scaleDetector;
    }

    @SuppressWarnings("ClickableViewAccessibility")
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        CameraController state = controller;
        // Tap logic only sees single-pointer events, and the action is compared without masking.
        if (event.getPointerCount() == 1) {
            int action = event.getAction();
            if (action == MotionEvent.ACTION_DOWN) {
                state.isClick = true;
                state.downX = event.getX();
                state.downY = event.getY();
                state.downTime = System.currentTimeMillis();
            } else if (action == MotionEvent.ACTION_UP) {
                // 短按且未移动时，在触摸点对焦
                if (state.isClick && state.downTime + 150L > System.currentTimeMillis()) {
                    float x = event.getX();
                    float y = event.getY();
                    if (state.camera != null) {
                        PreviewView previewView = state.previewView;
                        if (previewView != null) {
                            MeteringPoint point = previewView.getMeteringPointFactory().createPoint(x, y);
                            state.camera.getCameraControl()
                                    .startFocusAndMetering(new FocusMeteringAction.Builder(point).build());
                        }
                    }
                }
            } else if (action == MotionEvent.ACTION_MOVE) {
                // 移动距离小于20像素时仍视为点击
                float dx = state.downX - event.getX();
                float dy = state.downY - event.getY();
                // Measured from the down point on each move, so moving back closer restores the
                // tap. Example: from (100,100) to (112,116) the distance is 20, which is not below
                // 20, so it is no tap.
                state.isClick = (float) Math.sqrt(dy * dy + dx * dx) < 20.0F;
            }
        }
        OcrConfig config = controller.config;
        // Every event, multi-pointer ones included, goes to the scale detector, and its result
        // tells whether the touch is consumed.
        if (config != null && config.zoomEnabled) {
            return scaleDetector.onTouchEvent(event);
        }
        return false;
    }
}
