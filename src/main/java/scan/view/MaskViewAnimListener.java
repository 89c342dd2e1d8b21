/*
 * On each ValueAnimator update, copies the animated Integer into MaskView.laserY and invalidates
 * the view so it redraws the laser there.
 */
package scan.view;

import android.animation.ValueAnimator;

import com.xt.ocr.sdk.view.MaskView;

/**
 * Moves MaskView's laser to the animated position and redraws.
 */
public final class MaskViewAnimListener implements ValueAnimator.AnimatorUpdateListener {

    public final MaskView view;

    public MaskViewAnimListener(MaskView view) {
        this.view = view;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        // The value must be an Integer, as ValueAnimator.ofInt gives; any other type throws
        // ClassCastException here.
        view.laserY = (Integer) animation.getAnimatedValue();
        view.invalidate();
    }
}
