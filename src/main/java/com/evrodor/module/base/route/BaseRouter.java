/*
 * Creates ARouter Postcards for route paths, optionally flagged to start in a new task, for the
 * other routers in this package to fill and navigate.
 */
package com.evrodor.module.base.route;

import android.content.Intent;

import com.alibaba.android.arouter.facade.Postcard;
import com.alibaba.android.arouter.launcher.ARouter;

/**
 * 路由
 */
public class BaseRouter {


    protected static Postcard newPostcard(String url) {
        return ARouter.getInstance().build(url);
    }

    /**
     * Adds FLAG_ACTIVITY_NEW_TASK only when isNewTask is true; otherwise the result matches
     * newPostcard.
     */
    protected static Postcard newPostcardWithNewTask(String url, boolean isNewTask) {
        Postcard postcard = ARouter.getInstance().build(url);
        if (isNewTask) {
            postcard.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        return postcard;
    }
}
