/*
 * Picks a target size in the display's orientation, with the short side capped at 1080. A display
 * whose short/long ratio is above 0.62 gets a fixed 1080x1920, or 1920x1080 in landscape.
 * Otherwise the long side is the capped short side times 16/9.
 */
package app.camera;

import android.content.Context;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.Size;

public final class ViewportSize
{
    public static Size computeTargetSize(Context context)
    {
        int paramWidth;
        int paramHeight;
        Size targetSize;

        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        int width = displayMetrics.widthPixels;
        int height = displayMetrics.heightPixels;

        Log.i("======", String.format("---1displayMetrics:%d x %d", width, height));

        // 短边最多取 1080，宽高比大于 0.62 时使用固定的 1920x1080，否则按 16:9 计算长边
        if (width < height)
        {
            paramWidth = Math.min(width, 1080);
            // Example: a 720x1560 display gives a ratio of 0.46, so the height becomes 720 / 9 *
            // 16 = 1280 and the result is 720x1280.
            float widthHeightRatio = width / (float) height;
            if (widthHeightRatio > 0.62) {
                targetSize = new Size(1080, 1920);
            } else {
                paramHeight = (int) (paramWidth / 9f * 16f);
                targetSize = new Size(paramWidth, paramHeight);
            }
        } else
        {
            int portWidth = Math.min(height, 1080);
            float heightWidthRatio = height / (float) width;
            if (heightWidthRatio > 0.62) {
                targetSize = new Size(1920, 1080);
            } else {
                // This is the same rule turned sideways, so 1560x720 gives 1280x720.
                paramWidth = (int) (portWidth / 9f * 16.0);
                targetSize = new Size(paramWidth, portWidth);
            }
        }
        Log.i("======", "mTargetSize:" + targetSize.getWidth() + "," + targetSize.getHeight());
        return targetSize;

    }
}
