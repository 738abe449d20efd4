package com.evrodor.module.base.api;

import okhttp3.HttpUrl;
import okhttp3.Request;

/**
 * Api请求
 *
 */
public abstract class ApiRequest {

    /**
     * System property naming a scheme, host and port (e.g. http://127.0.0.1:8080) that the code's
     * own API hosts (the *.example hosts) are reached at instead; unset, the code's hosts stay.
     */
    public static final String HOST_PROPERTY = "yeemiao.api.host";

    /**
     * 发起的Call
     */
    public okhttp3.Call call;

    /**
     * Read only by ApiClient.enqueueWithDialog, which switches to the 80 s client.
     */
    private boolean longTimeout = false;

    ApiRequest() {
    }

    public void setLongTimeout(boolean longTimeout) {
        this.longTimeout = longTimeout;
    }

    public boolean isLongTimeout() {
        return longTimeout;
    }

    abstract Request buildRequest();

    /**
     * Points a URL of the code's own hosts at the host that HOST_PROPERTY names, if it is set.
     */
    public static String hostUrl(String url) {
        String host = System.getProperty(HOST_PROPERTY);
        HttpUrl parsed = url == null ? null : HttpUrl.parse(url);
        HttpUrl target = host == null || host.isEmpty() ? null : HttpUrl.parse(host);
        if (parsed == null || target == null || !parsed.host().endsWith(".example")) {
            return url;
        }
        return parsed.newBuilder().scheme(target.scheme()).host(target.host()).port(target.port()).build().toString();
    }
}
