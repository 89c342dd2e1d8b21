package com.tencent.ocr.sdk.activity;

import android.content.pm.PackageManager;

/**
 * 权限结果分发: the host activity hands the result of request 100 to the waiting listener.
 */
public class PermissionsHandler {

    public static final int REQUEST_CODE = 100;

    public static final class Holder {
        public static final PermissionsHandler INSTANCE = new PermissionsHandler();
    }

    public interface PermissionsListener {
        void forbidPermissions();

        void goSettingPermissions();

        void passPermissions();
    }

    public PermissionsListener permissionsListener;

    public void onRequestPermissionsResult(int requestCode, int[] grantResults) {
        PermissionsListener listener = permissionsListener;
        if (requestCode != REQUEST_CODE || listener == null) {
            return;
        }
        permissionsListener = null;
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                listener.forbidPermissions();
                return;
            }
        }
        if (grantResults.length == 0) {
            listener.forbidPermissions();
        } else {
            listener.passPermissions();
        }
    }
}
