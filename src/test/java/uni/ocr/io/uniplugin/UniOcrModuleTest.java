/*
 * Drives UniOcrModule under Robolectric on a plain host Activity, which setUp wraps in a
 * WXSDKInstance and sets as the module's page instance. Each entry point is called with
 * answers::add as its callback, and the tests check three things: the Intents the module starts,
 * the permission requests it makes, and the values it passes back. answerPermissionRequest replays
 * a permission answer in two steps: first Robolectric's result to the Activity, then the
 * onRequestPermissionsResult call the Weex host would forward. Screen results come back through
 * onActivityResult under the request codes listed in the entries table. Static config fields such
 * as VinConfig.licenseId are read back after the calls.
 */
package uni.ocr.io.uniplugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;

import com.alibaba.fastjson.JSONObject;
import com.taobao.weex.WXSDKInstance;
import com.telnero.SIDCard.SIDCardAPI;
import com.telnero.activity.VinCameraActivity;
import com.telnero.activity.VinRecogActivity;
import com.telnero.activity.VinScanActivity;
import com.telnero.idcard.activity.IdcardCameraActivity;
import com.telnero.idcard.activity.IdcardRecogActivity;
import com.telnero.idcard.activity.IdcardScanActivity;
import com.telnero.idcard.utils.IdcardConfig;
import com.telnero.model.VinKeyDatas;
import com.telnero.plate.PlateAPI;
import com.telnero.plate.PlateScanActivity;
import com.telnero.utils.PlateInfoConfig;
import com.telnero.utils.VinConfig;
import com.telnero.vin.VINAPI;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class UniOcrModuleTest {

    /**
     * These are the two permissions each entry asks for, in the order the request must list them.
     * Granting both in the shadow application lets entries start their screens at once.
     */
    private static final String[] PERMISSIONS = {Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE};

    private Activity activity;
    private UniOcrModule module;
    /**
     * Holds every value the module passes to a callback, in call order; tests assert on the whole
     * list or on its positions.
     */
    private final List<Object> answers = new ArrayList<>();

    /** One entry point of the module, the screen it starts and its request codes. */
    private static class Entry {
        /**
         * Invokes one module method with the shared option and answers::add.
         */
        final Runnable call;
        final Class<?> screen;
        /**
         * This is the request code expected on the started screen's Intent. The three VIN entries
         * share 101, plate uses 201, and the three ID-card entries share 301.
         */
        final int resultCode;
        /**
         * This is the request code expected on the permission request, and it differs for each
         * entry (102 to 305).
         */
        final int permissionCode;
        /**
         * Says whether the started Intent must carry a recogType extra, and then with the value 1;
         * only the ID-card scan and camera entries expect it.
         */
        final boolean recogType;

        Entry(Runnable call, Class<?> screen, int resultCode, int permissionCode, boolean recogType) {
            this.call = call;
            this.screen = screen;
            this.resultCode = resultCode;
            this.permissionCode = permissionCode;
            this.recogType = recogType;
        }
    }

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        module = new UniOcrModule();
        // The tests read started screens and permission requests from shadowOf(activity), so the
        // module has to reach this Activity through this instance.
        module.mWXSDKInstance = new WXSDKInstance(activity);
    }

    private JSONObject option(String json) {
        return JSONObject.parseObject(json);
    }

    /**
     * Builds the table of seven entry points, all sharing one option: needTailor "1", licence code
     * abc, nAultType 2 and isImportScan 0. The ID-card scan and camera calls take no option at
     * all.
     */
    private List<Entry> entries() {
        JSONObject tailor = option("{\"needTailor\":\"1\",\"authCode\":\"abc\",\"nAultType\":2,\"isImportScan\":0}");
        // the album copies the licence named by initLicenseFile, which a page calls first
        module.initLicenseFile(tailor, answers::add);
        List<Entry> entries = new ArrayList<>();
        entries.add(new Entry(() -> module.showVinCamera(tailor, answers::add), VinScanActivity.class, 101, 102, false));
        entries.add(new Entry(() -> module.showVinAlbum(tailor, answers::add), VinRecogActivity.class, 101, 103, false));
        entries.add(new Entry(() -> module.showVinSystem(tailor, answers::add), VinCameraActivity.class, 101, 104, false));
        entries.add(new Entry(() -> module.showPlateCamera(tailor, answers::add), PlateScanActivity.class, 201, 202, false));
        entries.add(new Entry(() -> module.scanIdCardRecog(answers::add), IdcardScanActivity.class, 301, 302, true));
        entries.add(new Entry(() -> module.cameraIdCardRecog(answers::add), IdcardCameraActivity.class, 301, 304, true));
        entries.add(new Entry(() -> module.importIdCardRecog(tailor, answers::add), IdcardRecogActivity.class, 301, 305, false));
        return entries;
    }

    /**
     * Takes the next started Intent and checks its class, request code and recogType extra. The
     * screen's simple name is the failure message, so a failure names the entry. Each call
     * consumes one queued Intent, so it must follow exactly one start.
     */
    private void assertStarted(Entry entry) {
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        String name = entry.screen.getSimpleName();
        assertEquals(name, entry.screen.getName(), started.intent.getComponent().getClassName());
        assertEquals(name, entry.resultCode, started.requestCode);
        assertEquals(name, entry.recogType, started.intent.hasExtra("recogType"));
        if (entry.recogType) {
            assertEquals(name, 1, started.intent.getIntExtra("recogType", 0));
        }
    }

    /** The system answers the permission request to the Activity; the Weex host forwards it to the module. */
    private void answerPermissionRequest(int[] results) {
        // Read first: this is the request the module made, and its code and permission names are
        // handed on below.
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        // Under Robolectric a permission request also starts a request-permissions Intent for
        // result. Consuming it here keeps assertStarted from mistaking it for the screen.
        Intent dialog = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, dialog.getAction());
        // Feeds the dialog's answer back to the Activity with the names and results, as the system
        // would.
        shadowOf(activity).receiveResult(dialog, Activity.RESULT_OK, new Intent()
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, request.requestedPermissions)
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, results));
        // a cancelled request comes back with both arrays empty
        module.onRequestPermissionsResult(request.requestCode, results.length == 0 ? new String[0] : request.requestedPermissions, results);
    }

    @Test
    public void initLicenseFileSetsTheThreeLicenceIdsAndImportScan() {
        module.initLicenseFile(option("{\"authCode\":\"abc\",\"isImportScan\":1}"), answers::add);

        // Each kernel's config takes authCode plus ".lic", so "abc" gives abc.lic. isImportScan 1
        // reads as true, and the callback gets the string initLicenseFile:0.
        assertEquals("abc.lic", VinConfig.licenseId);
        assertEquals("abc.lic", PlateInfoConfig.licenseId);
        assertEquals("abc.lic", IdcardConfig.licenseId);
        assertTrue(VinConfig.isImportScan);
        assertEquals(List.of("initLicenseFile:0"), answers);
    }

    @Test
    public void initVinOcrAnswersNoVersionWhileTheKernelRefusesItsLicenceAndUninitReleasesIt() {
        module.initVinOcr(option("{\"authCode\":\"vin\"}"), answers::add);

        assertEquals("vin.lic", VinConfig.licenseId);
        // The VIN kernel's init refuses the licence, so the callback is expected to receive an
        // empty string rather than a version.
        assertEquals(List.of(""), answers);
        // no licence ships in the assets: its copy is skipped, and no file stands in for it
        assertFalse(new File(activity.getFilesDir(), "vin.lic").exists());

        // Kept so the next lines can show that uninitVinOcr releases the kernel: getVinInstance
        // afterwards must give a different object.
        VINAPI kernel = VINAPI.getVinInstance();
        module.uninitVinOcr(null, answers::add);
        assertNotSame(kernel, VINAPI.getVinInstance());
    }

    @Test
    public void withThePermissionsEachEntryStartsItsScreenForItsRequestCode() {
        // With both permissions granted up front, no request is made and each call starts its
        // screen at once.
        shadowOf(activity.getApplication()).grantPermissions(PERMISSIONS);
        for (Entry entry : entries()) {
            entry.call.run();
            assertStarted(entry);
        }
        // The shared option's needTailor "1" is expected to set both import-crop flags, and its
        // nAultType 2 to reach the plate config.
        assertTrue(IdcardConfig.isImportCrop);
        assertTrue(VinConfig.isImportCrop);
        assertEquals(2, PlateInfoConfig.nAultType);
    }

    @Test
    public void withoutThePermissionsEachEntryAsksThenStartsItsScreenOnceGranted() {
        // Grants both permissions, in the same order as PERMISSIONS.
        int[] granted = {PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED};
        for (Entry entry : entries()) {
            entry.call.run();
            // Each call is expected to ask first, with its own request code and both permissions,
            // and to start nothing until answered.
            ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
            assertEquals(entry.screen.getSimpleName(), entry.permissionCode, request.requestCode);
            assertEquals(List.of(PERMISSIONS), List.of(request.requestedPermissions));
            answerPermissionRequest(granted);
            assertStarted(entry);
        }
    }

    @Test
    public void deniedCameraOrStorageOrACancelledRequestShowsTheToastStartsNoScreenAndAnswers() {
        int denied = PackageManager.PERMISSION_DENIED;
        int granted = PackageManager.PERMISSION_GRANTED;
        // Keeps the real level so the finally block can restore it; SDK_INT is static and shared
        // with the other tests.
        int sdk = Build.VERSION.SDK_INT;
        // an Android 12 phone, where the user can still refuse the storage permission
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", Build.VERSION_CODES.S_V2);
        try {
            // Tries three answers: camera denied, storage denied, and a cancelled request with no
            // results. Each is expected to start no screen and to answer once.
            for (int[] results : new int[][]{{denied, granted}, {granted, denied}, {}}) {
                module.showVinCamera(option("{\"needTailor\":\"0\"}"), answers::add);
                answerPermissionRequest(results);
                // Null means no screen followed the permission dialog, which
                // answerPermissionRequest has already consumed.
                assertNull(shadowOf(activity).getNextStartedActivityForResult());
            }
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }
        assertEquals("请允许权限在识别", ShadowToast.getTextOfLatestToast());
        // Expects one map per answer, three in all, each holding the same text as the toast.
        assertEquals(Collections.nCopies(3, Map.of("result", "请允许权限在识别")), answers);
    }

    @Test
    public void resultIntentsBecomeTheMapsOfTheirScreens() {
        module.showVinCamera(option("{\"needTailor\":\"0\"}"), answers::add);
        // Code 101 is the VIN family. RECOG_RESULT_RULE 3 and recogCode 0 are expected back as the
        // strings "3" and "0" under vinRule and errocode.
        module.onActivityResult(101, Activity.RESULT_OK, new Intent()
                .putExtra("vinResult", "LSVAU2180N2183294").putExtra(VinKeyDatas.RECOG_RESULT_RULE, 3)
                .putExtra("recogCode", 0).putExtra("vinThumbPath", "/t.jpg").putExtra("vinAreaPath", ""));
        // Code 201 is the plate family: result is expected under recogResult and imgAreaPath under
        // AreaPath.
        module.onActivityResult(201, Activity.RESULT_OK, new Intent()
                .putExtra("result", "京A12345").putExtra("imgAreaPath", "/a.jpg"));
        HashMap<String, String> fields = new HashMap<>();
        fields.put("name", "张三");
        // Code 301 is the ID-card family: the entries of resultHash are expected to be copied into
        // the answer beside headPath.
        module.onActivityResult(301, Activity.RESULT_OK, new Intent()
                .putExtra("resultHash", fields).putExtra("headPath", "/h.jpg"));

        // The map must hold exactly these four entries, so the empty vinAreaPath is expected to be
        // left out.
        assertEquals(Map.of("vinResult", "LSVAU2180N2183294", "vinRule", "3", "errocode", "0",
                "vinThumbPath", "/t.jpg"), answers.get(0));
        assertEquals(Map.of("recogResult", "京A12345", "AreaPath", "/a.jpg"), answers.get(1));
        Map<?, ?> idCard = (Map<?, ?>) answers.get(2);
        assertEquals("张三", idCard.get("name"));
        assertEquals("/h.jpg", idCard.get("headPath"));
        // cropPath and imagePath are expected as keys even though the Intent carried neither, with
        // cropPath null.
        assertTrue(idCard.containsKey("cropPath") && idCard.containsKey("imagePath"));
        assertNull(idCard.get("cropPath"));
    }

    @Test
    public void aScreenClosedWithoutResultAnswersThatTheUserWentBack() {
        shadowOf(activity.getApplication()).grantPermissions(PERMISSIONS);
        module.showVinCamera(option("{\"needTailor\":\"0\"}"), answers::add);
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        // The VIN scan screen is built from the very Intent the module started. Its onCreate
        // finishes it when initVinKernal returns non-zero, so it closes without setting a result.
        Activity screen = Robolectric.buildActivity(VinScanActivity.class, started.intent).create().get();
        assertTrue(screen.isFinishing());

        // Hands on whatever result code and Intent the screen left, as the host would.
        module.onActivityResult(started.requestCode, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        assertEquals(List.of(Map.of("result", "用户点击了返回")), answers);
    }

    @Test
    public void onlyTheResultsOfItsOwnScreensAnswerAPendingCall() {
        // none pending yet, then another module's request: the host hands on every result
        module.onActivityResult(101, Activity.RESULT_CANCELED, null);
        module.showVinCamera(option("{\"needTailor\":\"0\"}"), answers::add);
        // Request code 7 is none of the module's codes, so the pending call must stay unanswered.
        module.onActivityResult(7, Activity.RESULT_OK, null);
        assertTrue(answers.isEmpty());

        // Under the pending VIN code, a cancelled result with no data answers the back message
        // exactly once. The earlier 101 sent before any call answered nothing.
        module.onActivityResult(101, Activity.RESULT_CANCELED, null);
        assertEquals(List.of(Map.of("result", "用户点击了返回")), answers);
    }

    @Test
    public void initIdCardReportsTheRefusedKernelAndPlateVersionAndReleaseReachTheKernel() {
        module.initIdCard(option("{\"authCode\":\"id\"}"), answers::add);
        // The expected value is whatever initIdcardKernal returns for this activity, wrapped in a
        // map under "code".
        assertEquals(Map.of("code", SIDCardAPI.getIdcardInstance().initIdcardKernal(activity)), answers.get(0));
        assertEquals("id.lic", IdcardConfig.licenseId);

        module.getPlateVersion(null, answers::add);
        // The plate version is expected as the kernel's version string, a dot, then VERSION_CODE,
        // so "0.0" and 1 give "0.0.1".
        assertEquals(PlateAPI.getPlateInstance().GetVersionInfo() + "." + PlateAPI.VERSION_CODE, answers.get(1));

        // releasePlateOcr takes no callback, so its effect shows only as a new instance
        // afterwards.
        PlateAPI kernel = PlateAPI.getPlateInstance();
        module.releasePlateOcr();
        assertNotSame(kernel, PlateAPI.getPlateInstance());
    }
}
