package scan.view;

import android.animation.ValueAnimator;

import com.xt.ocr.sdk.view.MaskViewForCustomerVIN;

/**
 * Moves the VIN view's laser along its active axis (y when horizontal, else x) and redraws.
 */
public final class VinLineAnimListener implements ValueAnimator.AnimatorUpdateListener {

    public final MaskViewForCustomerVIN view;

    public VinLineAnimListener(MaskViewForCustomerVIN view) {
        this.view = view;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        // The Integer cast requires an int animator. The same value drives x or y, whichever axis
        // the view uses.
        view.laserPosition = (Integer) animation.getAnimatedValue();
        view.invalidate();
    }
}
