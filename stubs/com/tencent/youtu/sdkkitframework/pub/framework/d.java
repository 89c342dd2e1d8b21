// Stand-in for the YouTu SDK kit framework: builds the engine config for a framework type.
package com.tencent.youtu.sdkkitframework.pub.framework;

import org.json.JSONException;
import org.json.JSONObject;

public final class d {
    private d() {
    }

    /** A copy of the base config (may be null) tagged with the framework type. */
    public static JSONObject a(f.c type, JSONObject base) {
        try {
            JSONObject config = base == null ? new JSONObject() : new JSONObject(base.toString());
            config.put("framework_type", type.name());
            return config;
        } catch (JSONException e) {
            return new JSONObject();
        }
    }
}
