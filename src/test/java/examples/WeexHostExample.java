/*
 * Plays the framework host's part for UniOcrModule under Robolectric and prints each callback's
 * argument as JSON. HostActivity forwards activity and permission results to the module, the way
 * the framework hands them to a page's modules. runPage wires the module to that activity and
 * calls its init methods and then each show method. After each show method, answerNextStart
 * answers whatever the host started. A permission request is granted and answered, then the method
 * recurses for the screen that follows. A screen is built from the Intent's component class and
 * set up, and its result code and Intent are passed straight back to the host.
 */
package examples;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.taobao.weex.WXSDKInstance;
import com.taobao.weex.bridge.JSCallback;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import uni.ocr.io.uniplugin.UniOcrModule;

/**
 * Start of the Weex module: does the Weex host's part under Robolectric and no more. It creates the
 * module on the page's Activity, calls its methods as a page's script would, forwards the activity
 * and permission results to it as Weex does, and prints each callback's argument.
 * Run: mvn -q test -Dtest=WeexHostExample -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class WeexHostExample {

    /** The page's Activity: Weex hands the results it receives on to the page's modules. */
    public static class HostActivity extends Activity {
        /**
         * Must be set before any result arrives, because both overrides call it unconditionally.
         */
        UniOcrModule module;

        @Override
        protected void onActivityResult(int requestCode, int resultCode, Intent data) {
            module.onActivityResult(requestCode, resultCode, data);
        }

        @Override
        public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
            module.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    private HostActivity host;

    private static JSCallback print(String method) {
        return data -> System.out.println(method + " -> " + JSON.toJSONString(data));
    }

    /** The system answers whatever the host started: the permission dialog grants, a screen runs. */
    private void answerNextStart() {
        ShadowActivity.IntentForResult started = shadowOf(host).getNextStartedActivityForResult();
        // Robolectric records a permission request as a started activity with this action, so it
        // is told apart from a screen here.
        if (PackageManager.ACTION_REQUEST_PERMISSIONS.equals(started.intent.getAction())) {
            String[] asked = shadowOf(host).getLastRequestedPermission().requestedPermissions;
            System.out.println("  permission request " + started.requestCode + ": granted");
            shadowOf(host.getApplication()).grantPermissions(asked);
            // The reply carries the requested names and their grant results as the system's
            // permission result Intent would.
            shadowOf(host).receiveResult(started.intent, Activity.RESULT_OK, new Intent()
                    .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, asked)
                    .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS,
                            new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED}));
            // After the grant the module goes on to start its screen, which the recursive call
            // answers.
            answerNextStart();
            return;
        }
        System.out.println("  screen " + started.intent.getComponent().getShortClassName()
                + " for request " + started.requestCode);
        Activity screen = Robolectric.buildActivity(screenClass(started.intent), started.intent).setup().get();
        // Whatever result the screen set during setup is returned at once, with no user
        // interaction.
        shadowOf(host).receiveResult(started.intent, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> screenClass(Intent intent) {
        try {
            // Loads the screen class named in the Intent's component; a missing class becomes an
            // IllegalStateException.
            return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    @Test
    public void runPage() {
        host = Robolectric.buildActivity(HostActivity.class).setup().get();
        UniOcrModule module = new UniOcrModule();
        // The module reaches the host Activity through this instance.
        module.mWXSDKInstance = new WXSDKInstance(host);
        host.module = module;

        // One options object serves every call; each method reads the keys it uses.
        JSONObject auth = JSONObject.parseObject("{\"authCode\":\"demo\",\"isImportScan\":0,\"nAultType\":0,\"needTailor\":\"0\"}");
        module.initLicenseFile(auth, print("initLicenseFile"));
        module.initVinOcr(auth, print("initVinOcr"));
        module.getPlateVersion(auth, print("getPlateVersion"));
        module.initIdCard(auth, print("initIdCard"));

        // Each show call starts a screen, possibly after a permission request, so answerNextStart
        // follows each one.
        module.showVinCamera(auth, print("showVinCamera"));
        answerNextStart();
        module.showPlateCamera(auth, print("showPlateCamera"));
        answerNextStart();
        module.scanIdCardRecog(print("scanIdCardRecog"));
        answerNextStart();

        // Teardown calls follow the scans, in the order a page would leave.
        module.uninitVinOcr(auth, print("uninitVinOcr"));
        module.releasePlateOcr();
        module.destroy();
    }
}
