package com.evrodor.module.base.api;

import c.ac;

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
    ac buildRequest() {
        ac.a_2 builder = new ac.a_2();
        // A plain GET to the given URL, with no token, signature or client headers.
        builder.b().a(url);
        return builder.d();
    }

    public static UrlRequest of(String url) {
        return new UrlRequest(url);
    }
}
