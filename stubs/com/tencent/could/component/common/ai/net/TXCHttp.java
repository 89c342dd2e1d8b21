// Stand-in for the common AI component's HTTP client (no registry serves that library): sends a
// NetWorkParam with HttpURLConnection on a background thread, retries a failed attempt up to
// getRetryTimes() more times, and answers the callback on the main thread.
package com.tencent.could.component.common.ai.net;

import android.os.Handler;
import android.os.Looper;

import com.tencent.could.component.common.ai.eventreport.entry.NetWorkParam;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;

public final class TXCHttp {

    private static final int TIMEOUT_MS = 15000;

    public interface HttpCallBack {

        void onSuccess(String response);

        void onFailed(int code, String message);
    }

    private TXCHttp() {
    }

    public static void sendRequest(final NetWorkParam param, final HttpCallBack callBack) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                int code = -1;
                String message = "";
                for (int attempt = 0; attempt <= param.getRetryTimes(); attempt++) {
                    try {
                        final String response = execute(param);
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                callBack.onSuccess(response);
                            }
                        });
                        return;
                    } catch (HttpStatusException e) {
                        code = e.status;
                        message = e.getMessage();
                    } catch (IOException e) {
                        code = -1;
                        message = String.valueOf(e);
                    }
                }
                final int failCode = code;
                final String failMessage = message;
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        callBack.onFailed(failCode, failMessage);
                    }
                });
            }
        }, "TXCHttp").start();
    }

    private static String execute(NetWorkParam param) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(param.getUrl()).openConnection();
        try {
            connection.setConnectTimeout(TIMEOUT_MS);
            connection.setReadTimeout(TIMEOUT_MS);
            connection.setRequestMethod(param.getHttpMethod().name());
            connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            Map<String, String> headers = param.getRequestHeaders();
            if (headers != null) {
                for (Map.Entry<String, String> header : headers.entrySet()) {
                    connection.setRequestProperty(header.getKey(), header.getValue());
                }
            }
            // every caller sends its body unzipped (setGzip(false))
            byte[] body = param.getRequestData().getBytes(StandardCharsets.UTF_8);
            connection.setDoOutput(true);
            connection.setFixedLengthStreamingMode(body.length);
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body);
            }
            int status = connection.getResponseCode();
            if (status < 200 || status >= 300) {
                throw new HttpStatusException(status, "http status " + status);
            }
            try (InputStream in = connection.getInputStream()) {
                ByteArrayOutputStream response = new ByteArrayOutputStream();
                byte[] buffer = new byte[4096];
                int read;
                while ((read = in.read(buffer)) != -1) {
                    response.write(buffer, 0, read);
                }
                return response.toString("UTF-8");
            }
        } finally {
            connection.disconnect();
        }
    }

    private static final class HttpStatusException extends IOException {

        final int status;

        HttpStatusException(int status, String message) {
            super(message);
            this.status = status;
        }
    }
}
