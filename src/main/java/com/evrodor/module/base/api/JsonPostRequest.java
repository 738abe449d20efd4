/*
 * POST request with a JSON body built from a sorted parameter map. buildRequest reads the user
 * token under YeemiaoApp's lock. finishRequest then adds the token to the map and a header, signs
 * the map, sets the clientInfo and User-Agent headers and attaches the map as the request tag.
 */
package com.evrodor.module.base.api;

import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;

import com.evrodor.common.util.GsonUtils;
import com.evrodor.module.base.YeemiaoApp;
import com.evrodor.module.base.model.account.AccountManager;

import java.util.Map;
import java.util.TreeMap;

/**
 * JSON请求
 *
 */
public class JsonPostRequest extends ApiRequest {

    /**
     * JSON格式
     */
    public static final String JSON_MEDIA_TYPE = "application/json; charset=UTF-8";

    private String baseUrl;
    private String path;
    /**
     * A TreeMap, so keys are serialized in sorted order for the signature.
     */
    private Map<String, Object> params = new TreeMap<>();

    private JsonPostRequest(String baseUrl, String path) {
        this.baseUrl = baseUrl;
        this.path = path;
    }

    @Override
    Request buildRequest() {
        Request.Builder ab = new Request.Builder();
        ab.url(hostUrl(baseUrl.concat(path)));
        String token = null;
        try {
            YeemiaoApp.lock.lock();
            token = AccountManager.getInstance().getUser().getToken();
        } finally {
            YeemiaoApp.lock.unlock();
        }
        return finishRequest(ab, params, token);
    }

    static Request finishRequest(Request.Builder builder, Map<String, Object> map, String token) {
        // The token goes into the map before signing, so the signature covers it. The map itself
        // is changed, and a second build re-signs it with a fresh timestamp.
        if (token != null) map.put("token", token);

        String jsonBody = "{}";
        // With no token and no parameters, the body is "{}" and no signature is added.
        if (map.size() > 0) {
            ApiSigner.signParams(map);
            jsonBody = GsonUtils.toJson2(map);
        }
        builder.header("clientInfo", ApiSigner.getClientInfo());
        builder.header("User-Agent", ApiSigner.getUserAgent());
        if (token != null) builder.header("token", token);
        builder.tag(map);

        builder.post(RequestBody.create(MediaType.parse(JSON_MEDIA_TYPE), jsonBody));
        return builder.build();
    }

    public JsonPostRequest addParam(String key, Object value) {
        // Null values are dropped, so the key is not sent at all.
        if (value != null) {
            params.put(key, value);
        }
        return this;
    }

    public static JsonPostRequest of(String baseUrl, String path) {
        return new JsonPostRequest(baseUrl, path);
    }
}
