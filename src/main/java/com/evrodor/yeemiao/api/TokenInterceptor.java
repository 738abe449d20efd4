/*
 * Checks each successful response for a token-expired or token-invalid code. Holding a shared
 * token lock, it then retries with a token another request already refreshed, or refreshes the
 * token through the same chain and retries, or clears the token and broadcasts a relogin message.
 * The request's tag must be the parameter map JsonRequest sets, because retries rebuild the JSON
 * body from it. The body is read once to find the code, so the response is rebuilt from the saved
 * text before it is returned.
 */
package com.evrodor.yeemiao.api;

import android.content.Intent;
import android.util.Log;

import com.google.gson.Gson;
import com.evrodor.yeemiao.YeemiaoApp;
import com.evrodor.yeemiao.api.response.JsonResponse;
import com.evrodor.yeemiao.util.Logger;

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

/**
 * Description : token拦截器
 */
class TokenInterceptor implements Interceptor {

    private static final String KEY_TOKEN = "token";
    private static final String TOKEN_EXPIRE_CODE = "00200010006";
    private static final String TOKEN_INVALID_CODE = "00600010006";
    private static final String KEY_CODE = "code";

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();

        // Precondition: the tag must be the JsonRequest parameter map, because retries read it and
        // write the new token into it.
        Map<String, Object> requestParams = (Map<String, Object>) request.tag();

        Log.d("API", "URL:" + request.url().toString());

        Response response = chain.proceed(request);
        //开始处理请求回来的内容
        if (response.isSuccessful()) {        //如果请求成功
            // string() consumes the body, so the response is rebuilt from the saved text before
            // anything else reads it.
            String result = response.body().string();
            response = response.newBuilder()
                    .body(ResponseBody.create(response.body().contentType(), result))
                    .build();

            // Null when the body is not a JSON object or has no code, which leads to the plain
            // branch below.
            String code = getCode(result);
            if (TOKEN_EXPIRE_CODE.equals(code)) { //如果过期了，判断切换最新的token，然后再尝试一次请求
                YeemiaoApp.tokenLock.lock();
                try {
                    Object currentToken = requestParams.get(KEY_TOKEN);
                    String localToken = YeemiaoApp.getInstance().getUser_2().getToken();
                    // Different tokens mean another request already refreshed: if this request
                    // sent A while storage now holds B, it retries with B instead of refreshing
                    // again; if storage holds no token, the expired response is returned
                    // unchanged.
                    if (currentToken == null || localToken == null || !currentToken.equals(localToken)) {
                        //已经更新了，不需要在进行更新，直接用新的token请求一次
                        if (localToken != null) {
                            response = useNewTokenRequestAgain(chain, requestParams);
                        }
                    } else {
                        //需要更新token
                        boolean updateSuccess = updateToken(chain, currentToken.toString());
                        if (updateSuccess) {
                            response = useNewTokenRequestAgain(chain, requestParams);
                        } else {
                            // A failed refresh clears the stored token and triggers relogin, and
                            // the expired response still goes back to the caller.
                            sendReLoginMsg();
                        }
                    }
                } finally {
                    YeemiaoApp.tokenLock.unlock();
                }
            } else if (TOKEN_INVALID_CODE.equals(code)) {   //如果token无效，通知重新登陆
                YeemiaoApp.tokenLock.lock();
                try {
                    Object currentToken = requestParams.get(KEY_TOKEN);
                    String localToken = YeemiaoApp.getInstance().getUser_2().getToken();
                    // If a token was sent but none is stored, this branch is taken and returns the
                    // response unchanged; relogin happens only when the sent and stored tokens
                    // match.
                    if (currentToken == null || !currentToken.equals(localToken)) {
                        //如果新旧token不相等，说明应该是已经更新了
                        if (localToken != null) {
                            response = useNewTokenRequestAgain(chain, requestParams);
                        }
                    } else {  //如果相等，发送登出的通知
                        sendReLoginMsg();
                    }
                } finally {
                    YeemiaoApp.tokenLock.unlock();
                }
            } else {
                //如果token正常，也需要把数据重新封装一下交出去
                MediaType mediaType = response.body().contentType();
                response = response.newBuilder()
                        .body(ResponseBody.create(mediaType, result))
                        .build();
            }
        }
        return response;
    }

    /**
     * Token 更新请求
     */
    private boolean updateToken(Chain chain, String oldToken) throws IOException {
        // Sent with chain.proceed, so it passes only through later interceptors and never
        // re-enters this refresh logic.
        JsonRequest request = JsonRequest.create("https://z.api-host.example/user/updateLoginToken");
        request.addParam(KEY_TOKEN, oldToken);

        Logger.d("API", "Updating token start");

        Response response = chain.proceed(request.getRequest());
        if (response.isSuccessful()) {
            String jsonbody = response.body().string();
            try {
                Gson gson = new Gson();
                TokenResponse tokenResponse = (TokenResponse) gson.fromJson(jsonbody, TokenResponse.class);

                // Only a successful parse with a non-null token counts; any other outcome,
                // including a thrown exception, returns false.
                if (tokenResponse.isSuccessful() && tokenResponse.getData() != null && tokenResponse.getData().token != null) {
                    YeemiaoApp.getInstance().getUser_2().storeToken(tokenResponse.getData().token);
                    Logger.d("API", "Got new token");
                    return true;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            // Closing the unread body releases the connection.
            response.body().close();
        }
        return false;
    }

    /**
     * 重新登陆发送
     */
    private void sendReLoginMsg() {
        // With the token cleared, later requests that hit either code find no stored token and
        // return their response without retrying.
        YeemiaoApp.getInstance().getUser_2().clearToken();
        YeemiaoApp.getInstance().post(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent("com.evrodor.yeemiao.intent.GLOBAL_MSG");
                intent.putExtra("msg_type", 1);
                YeemiaoApp.getInstance().sendBroadcast(intent);
            }
        });

    }

    /**
     * 重新请求
     */
    private Response useNewTokenRequestAgain(Chain chain, Map<String, Object> requestParams) throws IOException {
        // Writes the stored token into the tag map itself, so the map now holds the token used for
        // this retry.
        requestParams.put(KEY_TOKEN, YeemiaoApp.getInstance().getUser_2().getToken());
        Gson gson = new Gson();
        String body = gson.toJson(requestParams);

        // newBuilder keeps the URL, headers and tag; only the body is replaced.
        Request newRequest = chain.request()
                .newBuilder()
                .post(RequestBody.create(MediaType.parse(JsonRequest.JSON_REQUEST_CONTENT_TYPE), body))
                .build();

        Logger.d("API", "User new token request again:" + newRequest.url().toString());
        // The retried response is returned without checking its code, so a second expiry reaches
        // the caller instead of looping.
        return chain.proceed(newRequest);
    }

    /**
     * Gson target for the refresh reply; its data carries only the new token.
     */
    public class TokenResponse extends JsonResponse<TokenResponse.Result> {
        public class Result {
            public String token;
        }
    }

    private String getCode(String jsonString) {
        try {
            JSONObject json = new JSONObject(jsonString);
            if (json.has(KEY_CODE)) {
                // Android's JSONObject.getString returns a numeric code as text, so comparing it
                // with the string constants still works.
                return json.getString(KEY_CODE);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

}
