/*
 * Routes the user to the login, logout and account pages through ARouter. The openLogin overloads
 * fill in false defaults and reach the four-argument form. That form takes one of three paths:
 * straight to password login when fastAuthSwitch is set, the privacy policy page while the policy
 * is not agreed, or otherwise a one-tap login attempt whose callbacks can fall back to password
 * login. Every login and logout page opens with FLAG_ACTIVITY_CLEAR_TOP. NEW_TASK is added on
 * request for the login pages and always for the logout pages.
 */
package com.evrodor.module.base.route;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;

import com.alibaba.android.arouter.facade.Postcard;
import com.alibaba.android.arouter.launcher.ARouter;
import com.evrodor.module.base.YeemiaoApp;
import com.evrodor.module.base.analytics.Analytics;
import com.evrodor.module.login.onetap.OneTapLoginController;

/**
 * 登录模块路由
 */
public class LoginRouter {

    /**
     * 登录模块的Activity
     */
    public static final String LOGIN = "/login/activity/login";
    public static final String LOGIN_PRIVACY_POLICY = "/login/activity/login_privacy_policy";

    public static final String USER_INFO = "/login/activity/user_info";
    public static final String MODIFY_PASSWORD = "/login/activity/modify_password";
    public static final String LOGOUT = "/login/activity/logout";
    public static final String LOGOUT_GUIDE = "/login/activity/logout_guide";

    /**
     * 打开登录页面
     *
     * @param context
     * @return
     */
    public static Object openLogin(Context context) {
        return openLogin(context, false);

    }

    /**
     * 打开登录页面
     *
     * @param context
     * @param loginIsPw
     * @return
     */
    public static Object openLogin(Context context, boolean loginIsPw) {
        return openLogin(context, loginIsPw, false);
    }

    public static Object openLogin(Context context, boolean loginIsPw, boolean fastAuthSwitch) {
        return openLogin(context, loginIsPw, fastAuthSwitch, false);
    }

    /**
     * 打开登录页面
     *
     * @param context
     * @param loginIsPw      true表示使用密码登录
     * @param fastAuthSwitch
     * @param newStack
     * @return
     */
    @SuppressLint("WrongConstant")
    public static Object openLogin(Context context, boolean loginIsPw, boolean fastAuthSwitch, boolean newStack) {
        // On this path isShowFlashAuth is passed as true without asking the one-tap controller.
        if (fastAuthSwitch) {
            //直接打开登录页面，不检查是否已同意隐私协议
            return openPasswordLogin(loginIsPw, true, context, newStack);
        }

        // The privacy page opens instead of any login page, and its navigation result is returned.
        // loginIsPw is not forwarded to it.
        if (!YeemiaoApp.getInstance().getAppComponent().isPrivacyPolicyAgreed()) {

            Postcard postcard = ARouter.getInstance().build(LOGIN_PRIVACY_POLICY);
            if (newStack) {
                postcard.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            } else {
                postcard.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            }
            return postcard.navigation(context);
        }
        // From here the one-tap controller decides. This method returns null, and any login page
        // is opened from the listener, whose navigation result is discarded.
        final OneTapLoginController controller = new OneTapLoginController(context);
        controller.setListener(new OneTapLoginController.LoginListener() {

            @Override
            public void onEvent(int errorCode, String errorMine) {
                // onEvent always falls back to the password page. isShowFlashAuth mirrors
                // controller.isSdkReady() at the time of the callback.
                openPasswordLogin(loginIsPw, controller.isSdkReady(), context, newStack);

            }

            @Override
            public void onPreparing() {
                // Only notifies the app component; no page opens while preparing.
                YeemiaoApp.getInstance().getAppComponent().onFastLoginPreparing();
            }

            @Override
            public void onLoginFailure(int errorCode, String errorMsg, String jsonString) {

            }

            @Override
            public void onLoginSuccess(int errorCode, String errorMsg, String jsonString) {
                // Code 2016, and any code other than 6002, opens the password login page; 6002
                // opens nothing. The event below is tracked with errorMsg in every case.
                switch (errorCode) {
                    case 2016:
                        openPasswordLogin(loginIsPw, controller.isSdkReady(), context, newStack);
                        break;
                    case 6002:

                        break;
                    default:
                        openPasswordLogin(loginIsPw, controller.isSdkReady(), context, newStack);
                        break;
                }
                Analytics.trackEventWithValue("fastlogin_yijianlogin_error", errorMsg);
            }
        });
        controller.startLogin();
        return null;
    }

    /**
     * 打开登录页面
     *
     * @param loginIsPw
     * @param isShowFlashAuth
     * @param context
     * @param newStack
     * @return
     */
    @SuppressLint("WrongConstant")
    private static Object openPasswordLogin(boolean loginIsPw, boolean isShowFlashAuth, Context context, boolean newStack) {
        // CLEAR_TOP finishes any activities above an existing login page in the task, so repeated
        // calls do not stack login screens.
        Postcard postcard = ARouter.getInstance().build(LOGIN);
        if (newStack) {
            postcard.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        } else {
            postcard.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        }
        // loginIsPw and isShowFlashAuth reach the page under the keys "login_is_pw" and
        // "is_show_flash_auth".
        postcard.withBoolean("login_is_pw", loginIsPw);
        postcard.withBoolean("is_show_flash_auth", isShowFlashAuth);
        return postcard.navigation(context);
    }

    /**
     * 打开注销页面
     *
     * @param context
     * @return
     */
    @SuppressLint("WrongConstant")
    public static Object openLogout(Context context) {

        // Both flags are always set, so this works from any Context and clears activities above an
        // existing logout page.
        return ARouter.getInstance().build(LOGOUT).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP).navigation(context);
    }

    /**
     * 打开注销引导页面
     *
     * @param context
     * @return
     */
    @SuppressLint("WrongConstant")
    public static Object openLogoutGuide(Context context) {

        return ARouter.getInstance().build(LOGOUT_GUIDE).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP).navigation(context);
    }

    /**
     * 跳转到用户信息
     *
     * @param context
     * @param newStack
     */
    public static void openUserInfo(Context context, boolean newStack) {

        Postcard postcard = ARouter.getInstance().build(USER_INFO);

        if (newStack) {
            // NEW_TASK is added only on request. Unlike the login pages, CLEAR_TOP is never added
            // here.
            postcard.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        postcard.navigation(context);
    }

    /**
     * 跳转到修改密码界面
     *
     * @param context
     */
    public static void openModifyPassword(Context context) {

        ARouter.getInstance().build(MODIFY_PASSWORD)
                .navigation(context);
    }
}
