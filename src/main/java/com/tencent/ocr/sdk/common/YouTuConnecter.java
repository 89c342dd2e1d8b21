package com.tencent.ocr.sdk.common;

/**
 * 识别框架连接参数 handed to the YouTu framework at init.
 */
public class YouTuConnecter {
    /**
     * Final, so set authParam on this object; the object itself is never replaced.
     */
    public final FrameworkParams frameworkParams = new FrameworkParams();

    public static class FrameworkParams {
        public String authParam;
    }
}
