/*
 * Intercepts each HTTP exchange and reads the JSON "code" field of every successful response to
 * handle two session codes. For the refresh code, it either asks the server for a new token and
 * replays the request, or replays at once if the stored token already differs from the one the
 * request was sent with. For the kick-out code, it logs the user out or replays. Both paths run
 * under the shared YeemiaoApp.lock, so concurrent requests that hit these codes are handled one at
 * a time, and later ones see the token stored by earlier ones.
 */
package com.evrodor.module.base.api;

import android.content.Intent;

import com.evrodor.common.util.GsonUtils;
import com.evrodor.module.base.YeemiaoApp;
import com.evrodor.module.base.api.response.TokenResponse;
import com.evrodor.module.base.global.MainReceiver;
import com.evrodor.module.base.model.account.AccountManager;
import com.evrodor.module.base.model.occurrecord.OccurRecordCache;

import java.io.IOException;
import java.util.Map;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

public class TokenInterceptor implements Interceptor {
    /**
     * Key read from the response JSON, and key of the token entry in the request's tag map.
     */
    static final String CODE_KEY = "code";
    static final String TOKEN_KEY = "token";
    static final String TOKEN_REFRESH_CODE = "00200010006";
    static final String TOKEN_KICKOUT_CODE = "00600010006";

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request req = chain.request();
        // The tag is expected to be the parameter map the request was built from; its token entry
        // shows which token this request used, and the map is reused to build any replay.
        Map map = (Map) req.tag();
        Response response = chain.proceed(req);
        if (response.isSuccessful()) {
            // Reading the body consumes it, so the response is rebuilt with a new body holding the
            // same text and content type; without this the caller would get an already-read body.
            String string = response.body().string();
            response = response.newBuilder().body(ResponseBody.create(response.body().contentType(), string)).build();
            String code = parseCode(string);
            if (TOKEN_REFRESH_CODE.equals(code)) {
                YeemiaoApp.lock.lock();
                try {
                    Object oldToken = map.get(TOKEN_KEY);
                    String newToken = AccountManager.getInstance().getUser().getToken();
                    // The request's token equals the current one, so no other request has renewed
                    // it yet: renew it here and replay, or log out if renewal fails.
                    if (oldToken != null && newToken != null && oldToken.equals(newToken)) {
                        if (refreshToken(chain, oldToken.toString())) {
                            response = retryWithToken(chain, map);
                        } else {
                            logoutUser();
                        }
                    } else if (newToken != null) {
                        response = retryWithToken(chain, map);
                    }
                } finally {
                    YeemiaoApp.lock.unlock();
                }
            } else if (TOKEN_KICKOUT_CODE.equals(code)) {
                YeemiaoApp.lock.lock();
                try {
                    Object oldToken = map.get(TOKEN_KEY);
                    String newToken = AccountManager.getInstance().getUser().getToken();
                    // The request used the current token, so that session itself was ended and the
                    // user is logged out; if the token has changed since, the request is replayed
                    // with the new one.
                    if (oldToken != null && oldToken.equals(newToken)) {
                        logoutUser();
                    } else if (newToken != null) {
                        response = retryWithToken(chain, map);
                    }
                } finally {
                    YeemiaoApp.lock.unlock();
                }
            }
        }
        return response;

    }

    /**
     * 刷新令牌
     *
     * @param oldToken 旧令牌
     */
    private boolean refreshToken(Chain chain, String oldToken) throws IOException {
        // Sends the old token through the rest of the chain. Returns true only when the reply is
        // 2xx, its wrapper reports success and it carries a non-null token, which is then stored.
        // Parse errors are printed and give false.
        JsonPostRequest request = JsonPostRequest.of("https://api.vaccine-app.example/", "user/updateLoginToken");
        request.addParam(TOKEN_KEY, (Object) oldToken);
        Response response = chain.proceed(request.buildRequest());
        if (response.isSuccessful()) {
            String json = response.body().string();
            try {
                TokenResponse responseObject = GsonUtils.fromJsonClass(json, TokenResponse.class);
                if (responseObject.isSuccessful() && responseObject.getData() != null && responseObject.getData().token != null) {
                    AccountManager.getInstance().getUser().storeToken(responseObject.getData().token);
                    return true;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            // The HTTP call failed, so the unread body is closed here to release it.
            response.body().close();
        }
        return false;
    }

    private void logoutUser() {
        // The token is cleared before the broadcast, so requests waiting on the lock then see a
        // null token and return their responses unchanged instead of replaying.
        OccurRecordCache.touchDefault("welfare_show_app_reload");
        OccurRecordCache.deleteDefault("location_alert_duration");
        AccountManager.getInstance().getUser().clearToken();
        // The login-out broadcast to MainReceiver is sent from a Runnable handed to the
        // application's post method, not inline on this call.
        YeemiaoApp.getInstance().post(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent(YeemiaoApp.getInstance(), MainReceiver.class);
                intent.setAction("com.evrodor.yeemiao.intent.global.login_out");
                YeemiaoApp.getInstance().sendBroadcast(intent);
            }
        });
    }

    /**
     * 使用新的token再进行一次请求
     */
    private Response retryWithToken(Chain chain, Map<String, Object> parameters) throws IOException {
        // Builds a new request to the same URL from the original parameters and the token now
        // stored. Its response is returned as is and is not checked for session codes again.
        String newToken = AccountManager.getInstance().getUser().getToken();
        Request request = JsonPostRequest.finishRequest(new Request.Builder().url(chain.request().url()), parameters, newToken);
        return chain.proceed(request);
    }

    /**
     * 从返回日志的内容中解析返回码
     */
    private String parseCode(String json) {
        // Returns null when the body is not a JSON object or has no code field; null matches
        // neither session code, so such responses pass through untouched.
        try {
            JSONObject jsonObject = new JSONObject(json);
            if (jsonObject.has(CODE_KEY)) {
                return jsonObject.getString(CODE_KEY);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }
}
