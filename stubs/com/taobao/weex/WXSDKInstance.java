// Stand-in for uni-app's Weex runtime (com.taobao.weex): the page instance, which holds the Context
// (the host's Activity) its modules run on.
package com.taobao.weex;

import android.content.Context;

public class WXSDKInstance {

    private final Context context;

    public WXSDKInstance(Context context) {
        this.context = context;
    }

    public Context getContext() {
        return context;
    }
}
