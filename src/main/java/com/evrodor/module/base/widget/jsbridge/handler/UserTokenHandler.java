/*
 * Replies to a script request with the signed-in user's id, display name, avatar and a token
 * fetched through ArticleApi.getActivityToken. Both success paths pass the token to sendUserInfo.
 * Both error paths call sendUserInfo with a null token, so the page still gets user data.
 * sendUserInfo replies only when the web view's current URL and its getWebUrl share a host.
 */
package com.evrodor.module.base.widget.jsbridge.handler;

import android.net.Uri;
import android.os.Handler;
import android.text.TextUtils;

import com.evrodor.module.base.api.ApiException;
import com.evrodor.module.base.api.ApiListener;
import com.evrodor.module.base.api.response.TokenResponse;
import com.evrodor.module.base.model.account.AccountManager;
import com.evrodor.module.base.model.article.ArticleApi;
import com.evrodor.module.base.model.vo.Token;
import com.evrodor.module.base.model.vo.User;
import com.evrodor.module.base.ui.BaseActivity;
import com.evrodor.module.base.widget.jsbridge.MWebView;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取用户token
 */
public class UserTokenHandler extends BaseJsHandler {

    public UserTokenHandler(Handler handler, MWebView webView) {
        super(handler, webView);
    }

    @Override
    public boolean handle(String data, String callbackName) {
        // Without a callback name there is no one to answer, so nothing is requested and false is
        // returned.
        if (callbackName == null) {
            return false;
        }
        // The cast requires the web view's context to be a BaseActivity; any other context throws
        // ClassCastException.
        ArticleApi.getActivityToken((BaseActivity) webView.getContext(), new ApiListener<TokenResponse>() {
            @Override
            public void onSuccess(TokenResponse response) {
                onTokenSuccess(response);
            }

            public void onTokenSuccess(TokenResponse userResponse) {
                handleToken(userResponse);
            }

            public void handleToken(TokenResponse userResponse) {
                sendUserInfo(userResponse.getData().token);
            }

            @Override
            public void onSuccessWhenActivityFinishing(TokenResponse response) {
                // When the activity is finishing, the reply is still sent, exactly as on normal
                // success.
                handleToken(response);
            }

            @Override
            public void onErrorWhenActivityFinishing(ApiException exception) {
                sendUserInfo(null);
            }

            @Override
            public void onError(ApiException exception) {
                // The page is answered with a null token first; only then does the listener's
                // default error handling run.
                onErrorWhenActivityFinishing(exception);
                super.onError(exception);
            }

            private void sendUserInfo(String token) {
                String pageUrl = webView.getUrl();
                String webUrl = webView.getWebUrl();
                if (pageUrl == null || webUrl == null
                        || !TextUtils.equals(Uri.parse(pageUrl).getHost(), Uri.parse(webUrl).getHost())) {
                    return;
                }
                try {

                    JSONObject response = new JSONObject();
                    User user = AccountManager.getInstance().getUser();

                    response.put("userId", user.getUserId());
                    response.put("nickName", user.getDisplayName());
                    // The key is written only when getAvatar is non-null, but its value comes from
                    // getDisplayAvatar.
                    if (user.getAvatar() != null) {
                        response.put("avator", user.getDisplayAvatar());
                    }

                    // With org.json, putting a null value removes the key, so the error paths send
                    // the user data with no "token" field.
                    response.put("token", token);

                    // The user object is sent bare, without the "code"/"data" wrapper used by
                    // respondWithData.
                    callJs(callbackName, response.toString());

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
        return true;
    }

}
