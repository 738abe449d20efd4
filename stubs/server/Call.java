package server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/**
 * One request to the backend stand-in as an endpoint sees it: its path, its parameters (the
 * signed JSON body of a POST, without "sign"; the query of a GET) and the session its token names.
 */
public class Call {

    public final String path;
    public final JsonObject params;
    /** The request's token: the body's "token", else the "token" header; null when it has none. */
    public final String token;
    public final Store store;
    /** http://127.0.0.1:PORT of the server that took the request. */
    final String baseUrl;
    /** The session of the token, set by the server for endpoints that need one. */
    Store.Session session;

    Call(String path, JsonObject params, String token, Store store, String baseUrl) {
        this.path = path;
        this.params = params;
        this.token = token;
        this.store = store;
        this.baseUrl = baseUrl;
    }

    /** The address at which an upload the Store holds is served (UploadEndpoints' files/KEY); any other value as it is. */
    public String fileUrl(String key) {
        return key != null && store.file(key) != null ? baseUrl + "/files/" + key : key;
    }

    public Store.Session session() {
        return session;
    }

    public Store.User user() throws ApiError {
        Store.User user = session == null ? null : store.userById(session.userId);
        if (user == null) {
            throw new ApiError(Codes.TOKEN_INVALID, "请先登录");
        }
        return user;
    }

    public boolean has(String key) {
        JsonElement e = params.get(key);
        return e != null && !e.isJsonNull();
    }

    public String string(String key) {
        JsonElement e = params.get(key);
        return e == null || e.isJsonNull() ? null : (e.isJsonPrimitive() ? e.getAsString() : e.toString());
    }

    public String required(String key) throws ApiError {
        String value = string(key);
        if (value == null || value.isEmpty()) {
            throw new ApiError(Codes.BAD_PARAMETER, "缺少参数 " + key);
        }
        return value;
    }

    public Long number(String key) throws ApiError {
        String value = string(key);
        if (value == null) {
            return null;
        }
        try {
            return new java.math.BigDecimal(value).longValueExact();
        } catch (RuntimeException e) {
            throw new ApiError(Codes.BAD_PARAMETER, "参数格式错误 " + key);
        }
    }

    public JsonObject object(String key) throws ApiError {
        JsonElement e = params.get(key);
        if (e == null || !e.isJsonObject()) {
            throw new ApiError(Codes.BAD_PARAMETER, "缺少参数 " + key);
        }
        return e.getAsJsonObject();
    }
}
