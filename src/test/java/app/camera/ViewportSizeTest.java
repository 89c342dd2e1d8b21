/*
 * Robolectric tests of ViewportSize.computeTargetSize under two screen configurations set by
 * qualifiers: a narrow portrait screen and a wide landscape one.
 */
package app.camera;

import static org.junit.Assert.assertEquals;

import android.util.Size;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
public class ViewportSizeTest {

    @Test
    @Config(qualifiers = "w360dp-h800dp-port-xhdpi")
    public void narrowPortraitScreenGetsSixteenByNineOfItsWidth() {
        // At xhdpi, 360dp is 720px wide, and 720 × 16 / 9 = 1280 gives the expected height.
        assertEquals(new Size(720, 1280), ViewportSize.computeTargetSize(RuntimeEnvironment.getApplication()));
    }

    @Test
    @Config(qualifiers = "w800dp-h600dp-land-mdpi")
    public void wideLandscapeScreenGetsFixedFullHd() {
        // Here the landscape screen gets 1920x1080 whatever its density.
        assertEquals(new Size(1920, 1080), ViewportSize.computeTargetSize(RuntimeEnvironment.getApplication()));
    }
}
