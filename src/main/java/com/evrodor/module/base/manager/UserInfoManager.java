/*
 * Builds the current user's info as a JSON string in one synchronous call, reading the user from
 * AccountManager each time.
 */
package com.evrodor.module.base.manager;

import com.evrodor.module.base.model.account.AccountManager;
import com.evrodor.module.base.model.vo.User;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The signed-in user's info for a web page, at once (WebActivity's get-user-info bridge call):
 * the same keys as UserTokenHandler sends, with the token the account already holds.
 */
public class UserInfoManager {

    public static String getUserInfo() {
        JSONObject response = new JSONObject();
        try {
            User user = AccountManager.getInstance().getUser();
            response.put("userId", user.getUserId());
            response.put("nickName", user.getDisplayName());
            // The "avator" key is written only when getAvatar is non-null, but its value comes
            // from getDisplayAvatar.
            if (user.getAvatar() != null) {
                response.put("avator", user.getDisplayAvatar());
            }
            response.put("token", user.getToken());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return response.toString();
    }
}
