package examples;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.alibaba.fastjson.JSON;
import com.xt.ocr.sdk.ui.ScanActivity;

import io.dcloud.uts.UTSAndroid;
import io.dcloud.uts.UTSCallback;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

import uts.sdk.modules.ltOcrRecognize.IndexKt;
import uts.sdk.modules.ltOcrRecognize.LScanOptionsJSONObject;
import uts.sdk.modules.ltOcrRecognize.OCROptionsJSONObject;

/**
 * Start of the uni-app x module under Robolectric. It does the host's part: the page's Activity,
 * the page's calls with its JavaScript callbacks, and (as Android would) opening the screen the scan
 * asks for and handing the screen's result back to the page. It prints what complete receives.
 */
@RunWith(RobolectricTestRunner.class)
public class UniAppXHostExample {

    private static UTSCallback printing(final String name) {
        return new UTSCallback() {
            @Override
            public void invoke(Object... args) {
                System.out.println(name + " complete: " + args[0]);
            }
        };
    }

    @Test
    public void start() throws Exception {
        Activity page = Robolectric.buildActivity(Activity.class).setup().get();
        // The module starts its screens from this Activity.
        UTSAndroid.setUniActivity(page);

        OCROptionsJSONObject scan = new OCROptionsJSONObject();
        scan.setParams("{\"type\":9}");
        scan.setComplete(printing("uTSOCRRecognizeByJs"));
        IndexKt.uTSOCRRecognizeByJs(scan);

        // The module asked for the scan screen for a result. Nothing runs it here, so the test
        // builds it from that same intent.
        IntentForResult opened = shadowOf(page).getNextStartedActivityForResult();
        ScanActivity screen = Robolectric.buildActivity(ScanActivity.class, opened.intent).setup().get();
        System.out.println("scan opened " + screen.getClass().getName() + " with config "
                + JSON.toJSONString(screen.ocrConfig));
        // The user leaves the scan screen with back; Android hands its result to the page.
        screen.onBackPressed();
        ShadowActivity closed = shadowOf(screen);
        // Handing the result to the page with the same intent is what reaches the module and calls
        // complete.
        shadowOf(page).receiveResult(opened.intent, closed.getResultCode(), closed.getResultIntent());

        File image = new File(page.getCacheDir(), "example.png");
        // Writes only the eight-byte PNG signature, no image data. That is enough for a file to
        // read and encode.
        Files.write(image.toPath(), new byte[] {(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1A, '\n'});
        LScanOptionsJSONObject base64 = new LScanOptionsJSONObject();
        base64.setParams(image.getPath());
        base64.setComplete(printing("getBase64FromFilePathByJs"));
        IndexKt.getBase64FromFilePathByJs(base64);
    }
}
