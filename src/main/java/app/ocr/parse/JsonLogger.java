/*
 * Logs a message under the given tag with the parser's class name appended, then puts one key and
 * value into the given JSON result.
 */
package app.ocr.parse;

import android.util.Log;

import com.alibaba.fastjson.JSONObject;

public final class JsonLogger {

    // parser处理结果
    public static void logAndPut(Class parserClass, String logTag, String msg, JSONObject json, String key, String value) {
        Log.d(logTag.concat(parserClass.getName()), msg);
        json.put(key, value);
    }
}
