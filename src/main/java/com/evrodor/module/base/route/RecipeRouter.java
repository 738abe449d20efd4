/*
 * Routes to the recipe screens: list, detail, comment list and message reply, and builds the
 * recipe favorites fragment. Each isNewTask flag adds FLAG_ACTIVITY_NEW_TASK, and recipe ids
 * travel under "id".
 */
package com.evrodor.module.base.route;

import android.content.Context;
import android.content.Intent;

import androidx.fragment.app.Fragment;

import com.alibaba.android.arouter.facade.Postcard;
import com.alibaba.android.arouter.launcher.ARouter;
import com.evrodor.module.base.model.vo.Msg;
import com.evrodor.module.base.ui.BaseFragment;

/**
 * 食谱
 */
public class RecipeRouter {

    public static final String listPath = "/recipe/activity/list";
    public static final String detailPath = "/recipe/activity/detail";
    public static final String commentListPath = "/recipe/activity/comment_list";
    public static final String favoritePath = "/recipe/fragment/favorite";
    public static final String replyPath = "/recipe/activity/message/reply";

    /**
     * 食谱列表
     */
    public static void openList(Context context, boolean isNewTask) {
        Postcard postcard = ARouter.getInstance().build(listPath);

        if (isNewTask) {
            postcard.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        postcard.navigation(context);
    }

    /**
     * 食谱详情
     */
    public static void openDetail(Context context, long recipeId, boolean needReview, boolean isNewTask) {
        Postcard postcard = ARouter.getInstance().build(detailPath);
        postcard.withLong("id", recipeId);
        // needReview is sent under the key "switch".
        postcard.withBoolean("switch", needReview);
        if (isNewTask) {
            postcard.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        postcard.navigation(context);
    }

    /**
     * 食谱评论列表
     */
    public static void openCommentList(Context context, long recipeId, boolean isNewTask) {
        // recipeId is sent under "id", the same key openDetail uses.
        Postcard postcard = ARouter.getInstance().build(commentListPath).withLong("id", recipeId);
        if (isNewTask) {
            postcard.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        postcard.navigation(context);
    }

    public static Fragment getFavoriteFragment(Context context) {
        // The fragment route's navigation result is cast to BaseFragment, so the route must
        // resolve to a BaseFragment subclass or a ClassCastException follows.
        return (BaseFragment) ARouter.getInstance().build(favoritePath).navigation(context);
    }

    /**
     * 回复
     */
    public static void openMessageReply(Context context, Msg data) {
        Postcard postcard = ARouter.getInstance().build(replyPath);
        // The Msg travels whole as a Serializable under "data", the same key the circle and doctor
        // reply routes use.
        postcard.withSerializable("data", data);
        postcard.navigation(context);
    }
}
