/*
 * Builds a JSON POST whose body is the parameter map plus the current account token, and adds
 * client-info and user-agent headers. The same map is set as the request tag, which
 * TokenInterceptor reads and rewrites when it retries with a newer token.
 */
package com.evrodor.yeemiao.api;

import com.google.gson.Gson;
import com.evrodor.module.base.YeemiaoApp;
import com.evrodor.module.base.model.account.AccountManager;

import java.util.HashMap;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;

class JsonRequest extends OKRequest {

    public static final String JSON_REQUEST_CONTENT_TYPE = "application/json; charset=UTF-8";
    protected Map<String, Object> stringParams;
    private String url;

    public JsonRequest(String url) {
        this.stringParams = new HashMap<String, Object>();
        this.url = url;
    }

    @Override
    Request getRequest() {
        // Building the body also inserts the token, so each getRequest call uses the token stored
        // at that moment.
        String body = getBodyString();
        return new Request.Builder()
                .url(url)
                .tag(stringParams)
                .header("clientInfo", Utils.getClientInfo())
                .header("User-Agent", Utils.getUserAgent())
                .post(RequestBody.create(MediaType.parse(JSON_REQUEST_CONTENT_TYPE), body))
                .build();
    }

    private String getBodyString() {
        Gson gson = new Gson();
        addToken();
        // The result is "{}" only when no parameter was set and no token was available.
        return stringParams.size() > 0 ? gson.toJson(stringParams) : "{}";
    }

    private void addToken() {
        // The token is read while this shared lock is held, so the read never overlaps other code
        // holding the same lock.
        YeemiaoApp.lock.lock();
        try {
            addParam("token", AccountManager.getInstance().getUser().getToken());
        } finally {
            YeemiaoApp.lock.unlock();
        }
    }

    public JsonRequest addParam(String key, Object value) {
        // Null values are dropped, so a missing token leaves no token key in the body.
        if (value != null) {
            stringParams.put(key, value);
        }
        return this;
    }

    public static JsonRequest create(String url) {
        return new JsonRequest(url);
    }

}
