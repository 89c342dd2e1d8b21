package scan.view;

import android.animation.ValueAnimator;

import com.xt.ocr.sdk.view.MaskViewForCustomerLP;

/**
 * Moves the plate view's laser to the animated position and redraws.
 */
public final class LpLineAnimListener implements ValueAnimator.AnimatorUpdateListener {

    public final MaskViewForCustomerLP view;

    public LpLineAnimListener(MaskViewForCustomerLP view) {
        this.view = view;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        // The cast needs an animator that yields Integer values; a float animator would throw
        // ClassCastException.
        view.laserY = (Integer) animation.getAnimatedValue();
        // invalidate makes the next draw use the new laser position.
        view.invalidate();
    }
}
