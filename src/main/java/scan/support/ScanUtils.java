package scan.support;

import android.os.Build;

import java.util.HashMap;

/**
 * Helpers shared by the scanner: the OCR text cleaning of the parsers, the device check of the
 * camera and the per-type hint texts that the mask views show.
 */
public final class ScanUtils {

    /**
     * Hint text per scan type ("0" to "13"); a type without an entry shows its string resource.
     */
    public static final HashMap<String, String> cache = new HashMap<>();

    /**
     * Removes carriage returns and line feeds, so a field split over two lines reads as one.
     */
    public static String stripCarriageReturns(String text) {
        // Null becomes "", so callers can keep calling string methods on the result.
        if (text == null) {
            return "";
        }
        return text.replace("\r", "").replace("\n", "");
    }

    public static boolean isHonorDevice() {
        // The match ignores case, so "Honor" counts too; a null MANUFACTURER gives false.
        return "HONOR".equalsIgnoreCase(Build.MANUFACTURER);
    }
}
