/*
 * GET request for a fixed URL, sent with no body, headers or signature, after hostUrl may point it
 * at the host set in the system property.
 */
package com.evrodor.module.base.api;

import okhttp3.Request;

/**
 * Api请求
 *
 */
public class UrlRequest extends ApiRequest {

    private String url;

    private UrlRequest(String url) {
        this.url = url;
    }

    @Override
    Request buildRequest() {
        Request.Builder builder = new Request.Builder();
        builder.get().url(hostUrl(url));
        return builder.build();
    }

    public static UrlRequest of(String url) {
        return new UrlRequest(url);
    }
}
