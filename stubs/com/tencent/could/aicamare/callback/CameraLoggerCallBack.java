// Stand-in for the com.tencent.could.aicamare camera library: its log sink.
package com.tencent.could.aicamare.callback;

public interface CameraLoggerCallBack {
    void logger(String tag, String msg);
}
