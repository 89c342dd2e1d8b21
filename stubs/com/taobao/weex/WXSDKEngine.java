// Stand-in for uni-app's Weex runtime (com.taobao.weex), which no registry serves: only the module
// base class that the plug-in's Weex module extends. The host sets mWXSDKInstance on each module it
// creates and forwards its Activity's results to it.
package com.taobao.weex;

import android.content.Intent;

public class WXSDKEngine {

    public abstract static class DestroyableModule {

        public WXSDKInstance mWXSDKInstance;

        public void onActivityResult(int requestCode, int resultCode, Intent data) {
        }

        public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        }

        public abstract void destroy();
    }
}
