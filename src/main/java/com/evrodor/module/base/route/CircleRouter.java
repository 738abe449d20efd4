/*
 * Routes to the circle screens: home, category list, post detail, topic list and detail, view
 * points, comment publishing and message reply, and builds a favorites fragment. Most open methods
 * return the result of Postcard.navigation to the caller. Each isNewTask flag adds
 * FLAG_ACTIVITY_NEW_TASK, in some methods together with FLAG_ACTIVITY_CLEAR_TOP. The post detail
 * methods all funnel into openDetailFull, which fills in defaults for the flags they do not take.
 */
package com.evrodor.module.base.route;

import android.content.Context;
import android.content.Intent;

import androidx.fragment.app.Fragment;

import com.alibaba.android.arouter.facade.Postcard;
import com.alibaba.android.arouter.launcher.ARouter;
import com.evrodor.module.base.analytics.UrlBuilder;
import com.evrodor.module.base.model.vo.Msg;
import com.evrodor.module.base.model.vo.TopicDetail;
import com.evrodor.module.base.ui.BaseFragment;

/**
 * 圈子
 */
public class CircleRouter {

    /**
     * Paths must match the targets' registrations; favoritePath is fetched as a Fragment by
     * getFavoriteFragment rather than started as an activity.
     */
    public static final String homePath = "/circle/activity/home";
    public static final String listPath = "/circle/activity/list";
    public static final String detailPath = "/circle/activity/detail";
    public static final String replyPath = "/circle/activity/message/reply";
    public static final String topicListPath = "/circle/activity/topic_list";
    public static final String topicDetailPath = "/circle/activity/topic/detail";
    public static final String favoritePath = "/circle/fragment/favorite";
    public static final String selectCategoryPath = "/circle/activity/select_category";
    public static final String fragmentListPath = "/circle/fragment/list";
    public static final String viewPointPath = "/circle/activity/view_point";
    public static final String publishCommentPath = "/circle/activity/view_point/publish_comment";

    /**
     * 圈子首页
     */
    public static Object openHome(Context context, boolean isNewTask) {
        Postcard postcard = ARouter.getInstance().build(homePath);
        // CLEAR_TOP is always set, so reopening home closes screens above an existing home screen;
        // NEW_TASK is added only when asked.
        int flag;
        if (isNewTask) {
            flag = Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP;
        } else {
            flag = Intent.FLAG_ACTIVITY_CLEAR_TOP;
        }
        postcard.addFlags(flag);
        return postcard.navigation(context);
    }

    /**
     * 圈子分类下的列表
     */
    public static Object openList(Context context, long categoryId, String categoryName, int categoryLevel, boolean isNewTask) {
        Postcard postcard = ARouter.getInstance().build(listPath);
        postcard.withLong("categoryId", categoryId);
        postcard.withString("categoryName", categoryName);
        postcard.withInt("categoryLevel", categoryLevel);
        // categoryId is sent twice, under "categoryId" and under "id", so the list screen finds it
        // under either key.
        postcard.withLong("id", categoryId);
        // Same flag rule as openHome: CLEAR_TOP always, with NEW_TASK only for isNewTask.
        int flag;
        if (isNewTask) {
            flag = Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP;
        } else {
            flag = Intent.FLAG_ACTIVITY_CLEAR_TOP;
        }
        postcard.addFlags(flag);
        return postcard.navigation(context);
    }

    /**
     * 话题列表
     */
    public static Object openTopicList(Context context, boolean isNewTask) {
        Postcard postcard = ARouter.getInstance().build(topicListPath);
        if (isNewTask) {
            postcard.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        return postcard.navigation(context);
    }

    /**
     * 话题详情
     */
    public static Object openTopicDetail(Context context, Long id, UrlBuilder path, boolean isNewTask) {
        Postcard postcard = ARouter.getInstance().build(topicDetailPath);
        // The cast unboxes id, so a null id throws NullPointerException.
        postcard.withLong("id", (long) id);
        postcard.withSerializable("path", path);
        if (isNewTask) {
            postcard.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        return postcard.navigation(context);
    }


    /**
     * The whole TopicDetail travels as a Serializable under "data", with qaTag under "id" and
     * view_type under "view_type".
     */
    public static Object openViewPoint(Context context, TopicDetail topicDetail, long qaTag, int view_type, boolean isNewTask) {
        Postcard postcard = ARouter.getInstance().build(viewPointPath);
        postcard.withSerializable("data", topicDetail);
        postcard.withLong("id", qaTag);
        postcard.withInt("view_type", view_type);
        if (isNewTask) {
            postcard.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        return postcard.navigation(context);

    }


    /**
     * Uses the same "data" and "view_type" keys as openViewPoint and adds the text under
     * "view_text".
     */
    public static Object openPublishComment(Context context, TopicDetail topicDetail, int view_type, String text, boolean isNewTask) {
        Postcard postcard = ARouter.getInstance().build(publishCommentPath);
        postcard.withSerializable("data", topicDetail);
        postcard.withInt("view_type", view_type);
        postcard.withString("view_text", text);
        if (isNewTask) {
            postcard.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        return postcard.navigation(context);

    }


    /**
     * 圈子帖子详情
     */
    public static Object openDetail(Context context, long circleId) {
        // Opens with isFromUri, isNewTask and isUpKeyboard all false.
        return openDetailFull(context, circleId, false, false, false);
    }

    /**
     * 圈子帖子详情
     */
    public static Object openDetailNewTask(Context context, long circleId, boolean isNewTask) {
        // Only the new-task flag varies; the post is not marked as coming from a URI and the
        // keyboard stays down.
        return openDetailFull(context, circleId, false, isNewTask, false);
    }

    /**
     * 圈子帖子详情
     *
     * @param isUpKeyboard 是否需要把键盘弹起
     */
    public static Object openDetailWithKeyboard(Context context, boolean isUpKeyboard, long circleId) {
        // The parameter order differs from the other detail helpers: the keyboard flag comes
        // before circleId.
        return openDetailFull(context, circleId, false, false, isUpKeyboard);
    }

    /**
     * 圈子帖子详情
     *
     * @param isUpKeyboard 是否需要把键盘弹起
     */
    public static Object openDetailFull(Context context, long circleId, boolean isFromUri, boolean isNewTask, boolean isUpKeyboard) {
        // "isFromURI" and "isUpKeyboard" are always set, so the detail screen never finds them
        // missing.
        Postcard postcard = ARouter.getInstance().build(detailPath).withLong("id", circleId).withBoolean("isFromURI", isFromUri).withBoolean("isUpKeyboard", isUpKeyboard);
        if (isNewTask) {
            postcard.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        return postcard.navigation(context);
    }

    public static Fragment getFavoriteFragment(Context context) {
        // Navigating a fragment route yields a fragment instance. The cast expects BaseFragment
        // and throws ClassCastException if the route resolves to any other type.
        return (BaseFragment) ARouter.getInstance().build(favoritePath).navigation(context);
    }

    /**
     * 回复
     */
    public static void openMessageReply(Context context, Msg data) {
        // The whole Msg travels as a Serializable under "data".
        Postcard postcard = ARouter.getInstance().build(replyPath);
        postcard.withSerializable("data", data);
        postcard.navigation(context);
    }
}
