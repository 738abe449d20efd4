/*
 * Checks each successful response for two token error codes and recovers before the caller sees
 * them. On TOKEN_EXPIRE_CODE it refreshes the token with an extra request and resends the original
 * with the new token. On TOKEN_INVALID_CODE it clears the token and broadcasts a re-login message,
 * unless another thread has already replaced the token, in which case it just resends. Parameters
 * come from the request's tag map, and token reads and writes happen under YeemiaoApp.lock so that
 * concurrent requests refresh only once.
 */
package com.evrodor.yeemiao.model.api;

import android.content.Intent;

import com.google.gson.Gson;
import com.evrodor.module.base.YeemiaoApp;
import com.evrodor.module.base.api.ApiSigner;
import com.evrodor.module.base.model.account.AccountManager;
import com.evrodor.yeemiao.model.api.response.JsonResponse;

import java.io.IOException;
import java.util.Map;

import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

class TokenInterceptor implements Interceptor {

    private static final String TOKEN_EXPIRE_CODE = "00200010006";
    private static final String TOKEN_INVALID_CODE = "00600010006";
    private static final String KEY_TOKEN = "token";
    private static final String KEY_CODE = "code";

    @SuppressWarnings("unchecked")
    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        Map<String, Object> paramsMap = (Map<String, Object>) request.tag();
        Response response = chain.proceed(request);
        //网络通
        if (response.isSuccessful()) {
            // Reading the body consumes it, so the response is rebuilt from the saved string for
            // the caller to read again.
            String bodyString = response.body().string();
            response = response.newBuilder().body(ResponseBody.create(response.body().contentType(), bodyString)).build();
            String code = getCode(bodyString);
            if (TOKEN_EXPIRE_CODE.equals(code)) {
                //防止并发，对token操作加了锁
                YeemiaoApp.lock.lock();
                try {
                    //更新受影响的token
                    Object oldToken = paramsMap.get(KEY_TOKEN);
                    String currentToken = AccountManager.getInstance().getUser().getToken();
                    // For example, requests A and B both fail with token t1. A takes the lock,
                    // finds t1 still stored and refreshes it to t2, then B finds t1 differs from
                    // t2 and only resends with t2.
                    if (oldToken != null && currentToken != null &&
                                                                  oldToken.equals(currentToken)) {
                        boolean renew = updateToken(chain, oldToken.toString());
                        // A failed refresh clears the token, so later expired requests find
                        // currentToken null and return their original response.
                        if (renew) {
                            //重新请求
                            response = useNewTokenRequestAgain(chain, paramsMap);
                        } else {
                            //need relogin
                            sendReLoginMsg();
                        }
                    } else if (currentToken != null) { //之前已经更新了token
                        //重新请求
                        response = useNewTokenRequestAgain(chain, paramsMap);
                    }
                } finally {
                    YeemiaoApp.lock.unlock();
                }
            } else if (TOKEN_INVALID_CODE.equals(code)) { //Token非法
                //防止并发，对token操作加了锁
                YeemiaoApp.lock.lock();
                try {
                    Object oldToken = paramsMap.get(KEY_TOKEN);
                    // A null stored token matches neither branch, so the original response is
                    // returned unchanged.
                    String currentToken = AccountManager.getInstance().getUser().getToken();
                    //请求所用的token仍是本地token，需要重新登录
                    if (oldToken != null && oldToken.equals(currentToken)) {
                        sendReLoginMsg();
                    } else if (currentToken != null) { //之前已经更新了token
                        //重新请求
                        response = useNewTokenRequestAgain(chain, paramsMap);
                    }
                } finally {
                    YeemiaoApp.lock.unlock();
                }
            } else {
                //重新封装返回值
                MediaType mediaType = response.body().contentType();
                response = response.newBuilder().body(ResponseBody.create(mediaType, bodyString)).build();
            }
        }
        return response;
    }

    /**
     * 更新token
     *
     * @return 是否更新成功
     */
    private boolean updateToken(Chain chain, String oldToken) throws IOException {
        // Goes down the rest of the chain, so it bypasses this interceptor and cannot start a
        // second refresh. getRequest adds the stored token, which equals oldToken here.
        JsonRequest jsonRequest = JsonRequest.create("https://z.example/user/updateLoginToken");
        jsonRequest.addParam(KEY_TOKEN, oldToken);
        Request request = jsonRequest.getRequest();
        Response response = chain.proceed(request);
        if (response.isSuccessful()) {
            String body = response.body().string();
            try {
                //解析Json
                Gson gson = new Gson();
                TokenResponse jsonResponse = (TokenResponse) gson.fromJson(body, TokenResponse.class);
                // Only a successful envelope with a non-null data.token counts. A non-2xx status,
                // a parse exception or any other reply returns false.
                if (jsonResponse.isSuccessful() && jsonResponse.getData() != null && jsonResponse.getData().token != null) {
                    AccountManager.getInstance().getUser().storeToken(jsonResponse.getData().token);
                    return true;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            response.body().close();
        }
        return false;
    }

    private void sendReLoginMsg() {
        // Clearing first makes concurrent requests that later see either code skip both the
        // refresh and the retry.
        AccountManager.getInstance().getUser().clearToken();
        YeemiaoApp.getInstance().post(new Runnable() {
            @Override
            public void run() {
                Intent intentBroadCast = new Intent("com.evrodor.yeemiao.intent.GLOBAL_MSG");
                intentBroadCast.putExtra("msg_type", 1);
                YeemiaoApp.getInstance().sendBroadcast(intentBroadCast);
            }
        });
    }

    /**
     * 使用新的Token
     *
     * @return 重新请求的Response
     */
    private Response useNewTokenRequestAgain(Chain chain, Map<String, Object> paramsMap) throws IOException {
        // Writes into the same map object the request was tagged with, keeps the URL and headers
        // of the original request, and sends it once. The retried response is returned without
        // being checked again.
        paramsMap.put(KEY_TOKEN, AccountManager.getInstance().getUser().getToken());
        // Signed again, since the token is part of the signed body.
        ApiSigner.signParams(paramsMap);
        Gson gson = new Gson();
        String bodyString = gson.toJson(paramsMap);
        Request request = chain.request().newBuilder().post(RequestBody.create(MediaType.parse(JsonRequest.JSON_REQUEST_CONTENT_TYPE), bodyString)).build();
        return chain.proceed(request);
    }

    /**
     * Returns null for a body that is not a JSON object or has no code, which sends the response
     * to the plain branch.
     */
    private String getCode(String jsonString) {
        try {
            JSONObject jsonObject = new JSONObject(jsonString);
            if (jsonObject.has(KEY_CODE)) {
                return (String) jsonObject.getString(KEY_CODE);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Gson target for the refresh reply, whose data holds the new token.
     */
    public class TokenResponse extends JsonResponse<TokenResponse.Result> {
        public class Result {
            public String token;
        }
    }
}
