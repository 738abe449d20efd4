/*
 * Launch helpers for the settings pages; each opens one ARouter path with no extras.
 */
package com.evrodor.module.base.route;

import android.content.Context;
import android.content.Intent;

import com.alibaba.android.arouter.facade.Postcard;

/**
 * 设置模块
 */
public class SettingRouter {

    public static final String settingHomePath = "/setting/activity/setting_home";
    public static final String aboutPath = "/setting/activity/about";
    public static final String feedbackPath = "/setting/activity/feedback";
    public static final String authorizationManagePath = "/setting/activity/authorization_manage";
    public static final String privacySettingsPath = "/setting/activity/privacy_settings";

    public static void openSettingHome(Context context) {
        BaseRouter.newPostcard(settingHomePath)
                .navigation(context);
    }

    public static void openAbout(Context context) {
        BaseRouter.newPostcard(aboutPath)
                .navigation(context);
    }

    /**
     * Returns navigation's result directly; ARouter gives null for an activity route and null when
     * the path is not found.
     */
    public static Object openFeedback(Context context, boolean openNewTask) {
        Postcard postCard = BaseRouter.newPostcard(feedbackPath);
        // Only this entry can add NEW_TASK, which is needed when context is not an activity.
        if (openNewTask) {
            postCard.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        return postCard.navigation(context);
    }

    public static void openAuthorizationManage(Context context) {
        BaseRouter.newPostcard(authorizationManagePath)
                .navigation(context);
    }

    public static void openPrivacySettings(Context context) {
        BaseRouter.newPostcard(privacySettingsPath)
                .navigation(context);
    }
}
