/*
 * Runs a card-OCR library's ID-card process mode from a plain host Activity under Robolectric and
 * prints what its listener receives. It starts a local CardOcrServer, publishes the server's host
 * in the ocr.mode.host system property, and clears that property and stops the server in finally.
 * It configures the singleton helper with a start config and listener and starts the process from
 * the host. It then opens the detect screen the host started, grants the camera and hands the
 * preview a surface. For the front and then the back side, it presses the shutter, feeds one
 * striped NV21 preview frame, and waits for the next listener answer.
 */
package examples;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.graphics.SurfaceTexture;
import android.os.Looper;

import com.tencent.ocr.sdk.activity.OcrDetectActivity;
import com.tencent.ocr.sdk.common.ISdkOcrProcessModeListener;
import com.tencent.ocr.sdk.entity.OcrProcessModeError;
import com.tencent.ocr.sdk.entity.OcrProcessModeResult;
import com.tencent.ocr.sdk.entity.OcrProcessStartConfig;
import com.tencent.ocr.sdk.enums.OcrProcessType;
import com.tencent.ocr.sdk.fragment.OcrDetectFragment;
import com.tencent.ocr.sdk.helper.OcrProcessModeHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.Arrays;

import server.CardOcrServer;

/**
 * Start: a host app runs the enhanced ID-card mode against the stand-in card OCR server.
 * mvn -q test -Dtest=CardOcrHostExample -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class CardOcrHostExample {

    /**
     * Counts listener answers of either kind; the wait loop watches it change to tell that a side
     * has been answered.
     */
    private int answers;

    @Test
    public void run() throws Exception {
        CardOcrServer server = CardOcrServer.start();
        System.setProperty("ocr.mode.host", server.host());
        try {
            // the host app: its activity, the start config and the listener
            Activity host = Robolectric.buildActivity(Activity.class).setup().get();
            OcrProcessStartConfig config = new OcrProcessStartConfig();
            config.setOcrToken("example-token");
            config.setOcrProcessType(OcrProcessType.ID_CARD);
            // Start config and listener are set straight on the shared singleton before
            // startOcrProcess reads them.
            OcrProcessModeHelper helper = OcrProcessModeHelper.SingletonHolder.instance;
            helper.startConfig = config;
            helper.processModeListener = new ISdkOcrProcessModeListener() {
                @Override
                public void onProcessSucceed(OcrProcessModeResult result) {
                    answers++;
                    System.out.println("onProcessSucceed allOcrFinish=" + result.isAllOcrFinish()
                            + " token=" + result.getOcrToken()
                            + "\n  front result: " + result.getOcrResult()
                            + "\n  back result:  " + result.getOcrBackResult()
                            + "\n  front image: " + result.getOcrImageBase64().length() + " Base64 chars"
                            + ", back image: " + result.getOcrBackImageBase64().length() + " Base64 chars");
                }

                @Override
                public void onProcessFailed(OcrProcessModeError error) {
                    answers++;
                    System.out.println("onProcessFailed " + error.getErrorCode() + " " + error.getErrorMsg());
                }
            };
            // Starts the detect activity from the host; it is picked up below as the host's next
            // started activity.
            helper.startOcrProcess(host);

            // the device: opens the screen, grants the camera, gives the preview its surface
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
            OcrDetectFragment screen = Robolectric.buildActivity(OcrDetectActivity.class,
                    shadowOf(host).getNextStartedActivity()).setup().get().fragment;
            // Reporting an available 1080x1920 surface lets the screen set up its camera preview.
            screen.textureView.getSurfaceTextureListener().onSurfaceTextureAvailable(new SurfaceTexture(0), 1080, 1920);
            shadowOf(Looper.getMainLooper()).idle();
            for (String side : new String[] {"front", "back"}) {
                System.out.println("shutter, camera frame of the " + side + " side");
                screen.takePictureButton.performClick();
                // The frame goes to the preview callback the screen registered on its current
                // camera.
                shadowOf(screen.cameraHolder.getCurrentCamera()).invokePreviewCallback(cardFrame());
                int before = answers;
                // Waits up to 500 × 20 ms (10 s) for a new answer; on timeout it carries on
                // without failing.
                for (int i = 0; i < 500 && answers == before; i++) {
                    Thread.sleep(20);
                    shadowOf(Looper.getMainLooper()).idle();
                }
                // Advances the main looper's clock past the config's interval plus 500 ms, so work
                // the screen schedules within that interval runs before the next side.
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(config.getOcrIntervalTime() + 500));
            }
            System.out.println("screen closed: " + screen.getActivity().isFinishing()
                    + ", sides the server read: " + server.receivedSides());
        } finally {
            server.stop();
            System.clearProperty("ocr.mode.host");
        }
    }

    /** A 640x480 NV21 preview frame with light and dark stripes, as a card would give. */
    private static byte[] cardFrame() {
        // NV21 holds a full Y plane (640 × 480 bytes) and then interleaved chroma at half that
        // size, 460800 bytes in all.
        byte[] frame = new byte[640 * 480 * 3 / 2];
        for (int i = 0; i < frame.length; i++) {
            // Luma alternates 40 and 220 every 8 bytes to give stripes; chroma bytes are 128,
            // which is neutral.
            frame[i] = i < 640 * 480 ? (byte) ((i / 8) % 2 == 0 ? 40 : 220) : (byte) 128;
        }
        return frame;
    }
}
