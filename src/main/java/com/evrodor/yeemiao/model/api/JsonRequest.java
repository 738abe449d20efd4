/*
 * Builds a signed JSON POST. Parameters collect in a sorted map, and getRequest adds the user's
 * token, signs the map with ApiSigner and serializes it as the body. The same map is attached as
 * the request tag, so an interceptor that reads request.tag(), as TokenInterceptor does, can swap
 * the token, re-sign and resend.
 */
package com.evrodor.yeemiao.model.api;

import com.google.gson.Gson;
import com.evrodor.module.base.YeemiaoApp;
import com.evrodor.module.base.api.ApiRequest;
import com.evrodor.module.base.api.ApiSigner;
import com.evrodor.module.base.model.account.AccountManager;

import java.util.Map;
import java.util.TreeMap;

import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;

/**
 * json post 请求
 */
class JsonRequest extends OKRequest {

    public static final String JSON_REQUEST_CONTENT_TYPE = "application/json; charset=UTF-8";

    /**
     * Sorted, so the signed JSON and the sent JSON have one key order.
     */
    protected Map<String, Object> stringParams = new TreeMap<>();

    private String url;

    public JsonRequest(String url) {
        this.url = url;
    }

    @Override
    Request getRequest() {
        // Each call adds the token and signs again, changing stringParams, so the body carries the
        // token current at build time.
        String bodyString = getBodyString();
        return new Request.Builder().url(ApiRequest.hostUrl(url)).tag(stringParams).header("clientInfo", Utils.getClientInfo()).
                header("User-Agent", Utils.getUserAgent()).
                post(RequestBody.create(MediaType.parse(JSON_REQUEST_CONTENT_TYPE),
                bodyString)).build();
    }

    private String getBodyString() {
        Gson gson = new Gson();
        addToken();
        // Signed as the current version's requests are: the server checks it the same way.
        ApiSigner.signParams(stringParams);
        if (stringParams.size() > 0) {
            return gson.toJson(stringParams);
        }
        return "{}";
    }

    private void addToken() {
        // Takes the same lock TokenInterceptor holds while renewing, so the token is never read
        // halfway through a refresh. The put replaces any token set earlier.
        YeemiaoApp.lock.lock();
        try {
            addParam("token", AccountManager.getInstance().getUser().getToken());
        } finally {
            YeemiaoApp.lock.unlock();
        }
    }

    public JsonRequest addParam(String key, Object value) {
        // Null values are dropped, so a null token leaves the map without one, and a repeated key
        // replaces the earlier value.
        if (value != null) {
            stringParams.put(key, value);
        }
        return this;
    }

    public static JsonRequest create(String url) {
        return new JsonRequest(url);
    }
}
