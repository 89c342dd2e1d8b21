/*
 * Tests the process-mode OCR flow end to end against a local CardOcrServer. start() gives the
 * singleton helper a config and a listener that records into succeeded and failed, starts the
 * detect screen from a bare host activity and hands it a preview surface. capture() presses the
 * shutter and delivers one NV21 frame, and the server's answer comes back to the main looper,
 * which await() keeps idling. Each test must call start before capture, because capture reads the
 * fragment that start stores.
 */
package com.tencent.ocr.sdk.helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.graphics.SurfaceTexture;
import android.os.Looper;

import com.tencent.ocr.sdk.R;
import com.tencent.ocr.sdk.activity.OcrDetectActivity;
import com.tencent.ocr.sdk.common.ISdkOcrProcessModeListener;
import com.tencent.ocr.sdk.component.OcrDialog;
import com.tencent.ocr.sdk.entity.OcrProcessModeError;
import com.tencent.ocr.sdk.entity.OcrProcessModeResult;
import com.tencent.ocr.sdk.entity.OcrProcessStartConfig;
import com.tencent.ocr.sdk.fragment.OcrDetectFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import server.CardOcrServer;

@RunWith(RobolectricTestRunner.class)
public class OcrProcessModeHelperTest {

    /**
     * Filled only by the listener built in start; JUnit makes a new test instance per test, so
     * both lists start empty for each test.
     */
    private final List<OcrProcessModeResult> succeeded = new ArrayList<>();
    private final List<OcrProcessModeError> failed = new ArrayList<>();
    private CardOcrServer server;
    private ActivityController<OcrDetectActivity> screen;
    private OcrDetectFragment fragment;

    @Before
    public void startServer() throws Exception {
        server = CardOcrServer.start();
        // Set before any screen is started, and cleared in stopServer, so requests in this test go
        // to this test's server.
        System.setProperty("ocr.mode.host", server.host());
        // The camera permission is granted up front so the detect screen never has to ask for it
        // during setup.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
    }

    @After
    public void stopServer() {
        // screen is null when a test fails before start, and a screen that already finished may
        // not be destroyed yet, so only a live one is driven through pause, stop and destroy.
        if (screen != null && !screen.get().isDestroyed()) {
            screen.pause().stop().destroy();
        }
        server.stop();
        // Clearing the property keeps this server's host from leaking into later tests in the same
        // JVM.
        System.clearProperty("ocr.mode.host");
    }

    private static OcrProcessStartConfig config(String token) {
        OcrProcessStartConfig config = new OcrProcessStartConfig();
        config.setOcrToken(token);
        return config;
    }

    /** The host's part: listener, config, startOcrProcess; then the device opens the screen. */
    private void start(OcrProcessStartConfig config) {
        // The helper is one shared instance, so each start overwrites the config and listener left
        // by the previous test.
        OcrProcessModeHelper helper = OcrProcessModeHelper.SingletonHolder.instance;
        helper.startConfig = config;
        helper.processModeListener = new ISdkOcrProcessModeListener() {
            @Override
            public void onProcessSucceed(OcrProcessModeResult result) {
                succeeded.add(result);
            }

            @Override
            public void onProcessFailed(OcrProcessModeError error) {
                failed.add(error);
            }
        };
        // The host activity exists only to launch from; under Robolectric the started intent is
        // recorded rather than run, and the next line builds the screen from it.
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        helper.startOcrProcess(host);
        screen = Robolectric.buildActivity(OcrDetectActivity.class, shadowOf(host).getNextStartedActivity()).setup();
        fragment = screen.get().fragment;
        // Robolectric gives no real surface, so the texture listener is called by hand with a
        // 1080x1920 size to make the preview ready, and the idle runs whatever that posts.
        fragment.textureView.getSurfaceTextureListener().onSurfaceTextureAvailable(new SurfaceTexture(0), 1080, 1920);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The shutter, then a 640x480 NV21 preview frame: a striped card, or nothing when blank. */
    private void capture(boolean blank) {
        // NV21 holds a full-size luma plane of 640*480 = 307200 bytes plus interleaved VU at
        // quarter resolution, half that again, for 460800 bytes in all.
        byte[] frame = new byte[640 * 480 * 3 / 2];
        // (i / 8) % 2 switches every 8 bytes, and 640 is a multiple of 8, so each row has the same
        // 80 alternating dark (40) and light (220) runs, which line up as vertical stripes; a
        // blank frame keeps all luma at zero.
        for (int i = 0; i < 640 * 480 && !blank; i++) {
            frame[i] = (byte) ((i / 8) % 2 == 0 ? 40 : 220);
        }
        // Chroma 128 is the neutral value, so the frame has no colour whether or not it is blank.
        Arrays.fill(frame, 640 * 480, frame.length, (byte) 128);
        fragment.takePictureButton.performClick();
        // The frame comes after the click, so it reaches the preview callback that is in place
        // once the shutter has been pressed.
        shadowOf(fragment.cameraHolder.getCurrentCamera()).invokePreviewCallback(frame);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets the request go out and its answer come back to the main thread. */
    private static void await(BooleanSupplier condition) throws InterruptedException {
        // 500 rounds of 20 ms give the 10 s in the message; idling on each pass runs replies that
        // the network side posts to the main thread.
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // The condition is checked once more after the loop so a timeout fails with the message
        // instead of passing silently.
        assertTrue("no answer in 10 s", condition.getAsBoolean());
    }

    private OcrDialog shownDialog() throws InterruptedException {
        // The latest dialog can be one that was already dismissed, so the wait also needs it to be
        // showing.
        await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        return (OcrDialog) ShadowDialog.getLatestDialog();
    }

    private static String string(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    @Test
    public void frontThenBackAnswersEachSideAndClosesAtTheEnd() throws Exception {
        start(config("token-1"));
        capture(false);
        await(() -> succeeded.size() == 1);
        // With the back side needed by default, the first answer covers the front only and is not
        // the last.
        assertFalse(succeeded.get(0).isAllOcrFinish());
        assertTrue(succeeded.get(0).getOcrResult().contains("\"CardSide\":\"FRONT\""));
        assertEquals("token-1", succeeded.get(0).getOcrToken());

        // Advances the main looper's clock by 1.5 s so delayed steps between the two sides run
        // before the second shutter.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        capture(false);
        await(() -> succeeded.size() == 2);
        assertTrue(succeeded.get(1).isAllOcrFinish());
        assertTrue(succeeded.get(1).getOcrBackResult().contains("\"CardSide\":\"BACK\""));
        // The server records sides in the order they arrive, which proves the second request asked
        // for the back.
        assertEquals(Arrays.asList("FRONT", "BACK"), server.receivedSides());
        assertTrue(failed.isEmpty());
        assertTrue(screen.get().isFinishing());
    }

    @Test
    public void frontOnlyFinishesOnTheFirstAnswer() throws Exception {
        OcrProcessStartConfig config = config("token-1");
        config.setNeedBackSide(false);
        start(config);
        capture(false);
        await(() -> succeeded.size() == 1);
        assertTrue(succeeded.get(0).isAllOcrFinish());
        assertEquals(Arrays.asList("FRONT"), server.receivedSides());
        assertTrue(screen.get().isFinishing());
    }

    @Test
    public void serverErrorCodeReachesTheListenerOnce() throws Exception {
        // An empty token is rejected by the server with 4001, and that code and message reach the
        // listener unchanged.
        start(config(""));
        capture(false);
        await(() -> failed.size() == 1);
        assertEquals(4001, failed.get(0).getErrorCode());
        assertEquals("InvalidParameter: token is empty", failed.get(0).getErrorMsg());
        assertTrue(succeeded.isEmpty());
        assertTrue(screen.get().isFinishing());
    }

    @Test
    public void failedOcrResultReachesTheListenerWithTheImage() throws Exception {
        start(config("token-1"));
        // The blank frame carries no card; the failure still carries the captured image as
        // non-empty base64.
        capture(true);
        await(() -> failed.size() == 1);
        assertEquals(4004, failed.get(0).getErrorCode());
        assertEquals("no card in the image", failed.get(0).getErrorMsg());
        assertFalse(failed.get(0).getImageBase64().isEmpty());
        assertTrue(screen.get().isFinishing());
    }

    @Test
    public void transportFailureReachesTheListenerAsOcrFailed() throws Exception {
        start(config("token-1"));
        // Stopping the server after the screen is up makes the request fail at the transport
        // rather than with an answer, which reaches the listener as 300102.
        server.stop();
        capture(false);
        await(() -> failed.size() == 1);
        assertEquals(300102, failed.get(0).getErrorCode());
        assertTrue(succeeded.isEmpty());
        assertTrue(screen.get().isFinishing());
    }

    @Test
    public void warningRetriesThenTooManyWarningsFailWith300113() throws Exception {
        OcrProcessStartConfig config = config("token-1");
        // With one retry allowed, the first warning shows a dialog, and the second warning, after
        // the retry, exhausts the count.
        config.setWarnRetryTimes(1);
        start(config);
        server.warnNext(-9102);
        capture(false);
        OcrDialog warnDialog = shownDialog();
        assertEquals(string(R.string.txy_ocr_error_warn_msg_ps), warnDialog.messageView.getText().toString());

        warnDialog.rightButton.performClick();
        assertFalse(warnDialog.isShowing());
        server.warnNext(-9200);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        capture(false);
        // The wait is for a new dialog instance, because warnDialog itself stays the latest dialog
        // until the second warning replaces it.
        await(() -> ShadowDialog.getLatestDialog() != warnDialog);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(Arrays.asList("FRONT", "FRONT"), server.receivedSides());
        assertTrue(failed.isEmpty());

        // The final failure is delayed: only once the clock moves past the configured warn exit
        // time does 300113 reach the listener and the screen finish.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(config.getOcrWarnExitTime()));
        assertEquals(1, failed.size());
        assertEquals(300113, failed.get(0).getErrorCode());
        assertTrue(screen.get().isFinishing());
    }

    @Test
    public void warningWithoutDialogsShowsTheTipAndRetriesByItself() throws Exception {
        OcrProcessStartConfig config = config("token-1");
        config.setShowWarnDialog(false);
        start(config);
        server.warnNext(-9200);
        capture(false);
        // With dialogs off, the warning for -9200 appears as the mask view's tip text instead of a
        // dialog.
        await(() -> string(R.string.txy_ocr_error_warn_msg_covered).equals(fragment.maskView.tipsText));
        assertTrue(ShadowDialog.getLatestDialog() == null || !ShadowDialog.getLatestDialog().isShowing());

        // Waiting the configured interval plus 500 ms lets the screen retry; the second capture
        // then succeeds, so the server saw the front twice.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(config.getOcrIntervalTime() + 500));
        capture(false);
        await(() -> succeeded.size() == 1);
        assertEquals(Arrays.asList("FRONT", "FRONT"), server.receivedSides());
    }

    @Test
    public void userCancelFailsWith200101() throws Exception {
        start(config("token-1"));
        // No request is involved here, so one idle is enough for the 200101 cancel to reach the
        // listener.
        fragment.backButton.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, failed.size());
        assertEquals(200101, failed.get(0).getErrorCode());
        assertTrue(screen.get().isFinishing());
    }
}
