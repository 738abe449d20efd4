/*
 * Opens pages of the more module through ARouter. It also returns two fragments, the more page and
 * the phone-binding page, as BaseFragment instances. The activity methods that take newTask add
 * FLAG_ACTIVITY_NEW_TASK only when it is true.
 */
package com.evrodor.module.base.route;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.alibaba.android.arouter.facade.Postcard;
import com.alibaba.android.arouter.launcher.ARouter;
import com.evrodor.module.base.ui.BaseFragment;

/**
 * 更多模块路由
 */
public class MoreRouter {

    /**
     * 更多模块的Fragment
     */
    public static final String MORE = "/more/fragment/more";

    public static BaseFragment openMoreFragment() {
        Postcard postcard = ARouter.getInstance().build(MORE);

        // Replaces the postcard extras with an empty Bundle, which ARouter gives the new fragment
        // as its arguments.
        postcard.with(new Bundle());

        // For a fragment route, navigation() returns the instance. The route must resolve to a
        // BaseFragment subclass for this cast.
        return (BaseFragment) postcard.navigation();
    }

    public static final String myFavoritePath = "/more/activity/my_favorite";
    public static final String myPublishPath = "/more/activity/my_publish";
    public static final String recommendListPath = "/more/activity/recommend_list";
    public static final String myHomePagePath = "/more/activity/my_home_page";
    public static final String bindPhoneFragmentPath = "/login/fragment/bind_phone";
    public static final String bindPhoneActivityPath = "/login/activity/bind_phone";

    public static Object openMyFavorite(Context context) {
        return BaseRouter.newPostcard(myFavoritePath)
                .navigation(context);
    }

    public static void openMyHomePageDefault(Context context, boolean newTask) {
        // -1 is cast to long so that it boxes to the Long the overload takes.
        openMyHomePage(context, (long) -1, newTask);
    }

    public static Object openMyHomePage(Context context, Long userId, boolean newTask) {
        // A null userId is sent as -1, the same value openMyHomePageDefault passes.
        Postcard postCard = ARouter.getInstance().build(myHomePagePath)
                .withLong("id", userId != null ? userId : -1);
        if (newTask) {
            postCard.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }

        return postCard.navigation(context);
    }

    public static Object openRecommendList(Context context, boolean newTask) {
        Postcard postCard = ARouter.getInstance().build(recommendListPath);
        if (newTask) {
            postCard.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        return postCard.navigation(context);
    }

    /**
     * Built the same way as openMoreFragment, with an empty Bundle as the fragment's arguments,
     * for a route under /login.
     */
    public static BaseFragment getBindPhoneFragment() {
        return (BaseFragment) ARouter.getInstance().build(bindPhoneFragmentPath)
                .with(new Bundle())
                .navigation();
    }

    public static void openBindPhone(Context context, boolean newTask) {
        // No extras are sent; NEW_TASK is added only on request.
        Postcard postCard = ARouter.getInstance().build(bindPhoneActivityPath);
        if (newTask) {
            postCard.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        postCard.navigation(context);
    }
}
