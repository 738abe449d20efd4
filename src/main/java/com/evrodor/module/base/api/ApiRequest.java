package com.evrodor.module.base.api;

import okhttp3.Request;

/**
 * Api请求
 *
 */
public abstract class ApiRequest {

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
}
