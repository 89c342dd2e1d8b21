/*
 * Exercises the module's two exported functions, uTSOCRRecognizeByJs and
 * getBase64FromFilePathByJs, through IndexKt on a Robolectric host Activity registered with
 * UTSAndroid. Every call carries a UTSCallback that appends its first argument to completed. For
 * scans, the test takes the Intent the module started on the host and builds ScanActivity from it.
 * It then lets the screen finish and hands the screen's result back to the host, so the module's
 * result handling reaches complete. Params are passed as strings: JSON for scans, a file path for
 * base64.
 */
package uts.sdk.modules.ltOcrRecognize;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.util.Base64;

import com.xt.ocr.sdk.service.PredictorInitService;
import com.xt.ocr.sdk.ui.ScanActivity;

import config.OcrConfig;
import io.dcloud.uts.UTSAndroid;
import io.dcloud.uts.UTSCallback;
import ocrsetup.FeatureFlags;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

/** The module's functions as a uni-app x page calls them, on a host Activity. */
@RunWith(RobolectricTestRunner.class)
public class LtOcrRecognizeTest {

    /**
     * Holds the first argument of each complete callback, in order.
     */
    private final List<Object> completed = new ArrayList<>();
    private Activity host;
    /**
     * Holds the last scan's started Intent; handResultToHost answers that one, so a scan must come
     * first.
     */
    private IntentForResult started;

    @Before
    public void giveTheModuleItsActivity() {
        host = Robolectric.buildActivity(Activity.class).setup().get();
        // Set before each test, since the module is expected to start its screens and services
        // from host.
        UTSAndroid.setUniActivity(host);
    }

    private UTSCallback complete() {
        return new UTSCallback() {
            @Override
            public void invoke(Object... args) {
                // Keeps only the first argument, because each call is expected to complete with a
                // single value.
                completed.add(args[0]);
            }
        };
    }

    private void scan(String params) {
        OCROptionsJSONObject option = new OCROptionsJSONObject();
        option.setParams(params);
        option.setComplete(complete());
        IndexKt.uTSOCRRecognizeByJs(option);
        // Taken right away; a later scan replaces it.
        started = shadowOf(host).getNextStartedActivityForResult();
    }

    /**
     * The scan's screen, opened from the Intent the module started as Android would (the Camera2
     * path, without the camera permission: the screen waits without a camera).
     */
    private ScanActivity openScreen(String params) {
        scan(params);
        // This flag is static, so it stays false for later screens in the same process.
        ScanActivity.cameraXEnabled = false;
        return Robolectric.buildActivity(ScanActivity.class, started.intent).setup().get();
    }

    /** Android's part when the screen closes: its result goes to the host that started it. */
    private void handResultToHost(ScanActivity screen) {
        // receiveResult matches the started Intent, so the host receives the request code the
        // module used.
        shadowOf(host).receiveResult(started.intent, shadowOf(screen).getResultCode(),
                shadowOf(screen).getResultIntent());
    }

    private void base64(String path) {
        LScanOptionsJSONObject option = new LScanOptionsJSONObject();
        option.setParams(path);
        option.setComplete(complete());
        IndexKt.getBase64FromFilePathByJs(option);
    }

    @Test
    public void scanOpensScanActivityWithTheConfigOfItsParams() {
        // Cleared first so the assertion below shows that the scan itself set it.
        FeatureFlags.ocrEnabled = false;
        scan("{\"type\":9,\"modelDir\":\"vin\"}");

        assertEquals(ScanActivity.class.getName(), started.intent.getComponent().getClassName());
        // The config travels as a Serializable extra; type 9 and modelDir "vin" come straight from
        // the params.
        OcrConfig config = (OcrConfig) started.intent.getSerializableExtra("INTENT_KEY_CONFIG_MODEL");
        assertEquals(9, config.type);
        assertEquals("vin", config.modelDir);
        assertTrue(FeatureFlags.ocrEnabled);
        // The scan is also expected to start PredictorInitService on the host.
        assertEquals(PredictorInitService.class.getName(),
                shadowOf(host).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void screenResultReachesCompleteAsItsJson() {
        ScanActivity screen = openScreen("{\"type\":9}");

        // The JSON is expected back in complete unchanged, as a string.
        ScanActivity.finishWithResult(screen, "{\"vin\":\"LSVAU2180N2183294\"}");
        handResultToHost(screen);

        assertEquals(List.of("{\"vin\":\"LSVAU2180N2183294\"}"), completed);
    }

    @Test
    public void cancelledScanReachesCompleteAsNoData() {
        ScanActivity screen = openScreen("{\"type\":3}");

        // Back closes the screen without a result, and complete is expected to get "no data".
        screen.onBackPressed();
        handResultToHost(screen);

        assertEquals(List.of("no data"), completed);
    }

    @Test
    public void imageBase64IsTheFileBytesOrNoData() throws Exception {
        File image = new File(host.getCacheDir(), "scan.jpg");
        // A few bytes, including ones above 0x7F, to check that they survive encoding.
        byte[] bytes = {(byte) 0xFF, (byte) 0xD8, (byte) 0xFF, 0x00, 0x7F, 0x10};
        Files.write(image.toPath(), bytes);

        base64(image.getPath());
        base64("file://" + image.getPath());
        // A path with no file behind it is expected to answer "no data" rather than fail.
        base64(new File(host.getCacheDir(), "missing.jpg").getPath());

        // NO_WRAP means the expected string carries no line breaks.
        String expected = Base64.encodeToString(bytes, Base64.NO_WRAP);
        assertEquals(List.of(expected, expected, "no data"), completed);
    }
}
