package app.ocr.parse;

import android.util.Log;

import com.alibaba.fastjson.JSONObject;

public final class JsonLogger {

    // parser处理结果
    public static void logAndPut(Class tClass, String logTag, String msg, JSONObject jb, String key, String value) {
        Log.d(logTag.concat(tClass.getName()), msg);
        jb.put(key, value);
    }
}
