// Stand-in for the common AI component's request description (no registry serves that library):
// what TXCHttp.sendRequest sends, built with NetWorkParamBuilder.
package com.tencent.could.component.common.ai.eventreport.entry;

import com.tencent.could.component.common.ai.net.HttpMethod;

import java.util.HashMap;
import java.util.Map;

public class NetWorkParam {

    private String url;
    private HttpMethod httpMethod = HttpMethod.POST;
    private String requestData = "";
    private boolean gzip;
    private Map<String, String> requestHeaders = new HashMap<>();
    private int retryTimes;

    public String getUrl() {
        return url;
    }

    public HttpMethod getHttpMethod() {
        return httpMethod;
    }

    public String getRequestData() {
        return requestData;
    }

    public Map<String, String> getRequestHeaders() {
        return requestHeaders;
    }

    public int getRetryTimes() {
        return retryTimes;
    }

    public static final class NetWorkParamBuilder {

        private final NetWorkParam param = new NetWorkParam();

        public static NetWorkParamBuilder newBuilder() {
            return new NetWorkParamBuilder();
        }

        public NetWorkParamBuilder setUrl(String url) {
            param.url = url;
            return this;
        }

        public NetWorkParamBuilder setHttpMethod(HttpMethod httpMethod) {
            param.httpMethod = httpMethod;
            return this;
        }

        public NetWorkParamBuilder setRequestData(String requestData) {
            param.requestData = requestData;
            return this;
        }

        public NetWorkParamBuilder setGzip(boolean gzip) {
            param.gzip = gzip;
            return this;
        }

        public NetWorkParamBuilder setRequestHeaders(Map<String, String> requestHeaders) {
            param.requestHeaders = requestHeaders;
            return this;
        }

        public NetWorkParamBuilder setRetryTimes(int retryTimes) {
            param.retryTimes = retryTimes;
            return this;
        }

        public NetWorkParam createNetWorkParam() {
            return param;
        }
    }
}
