/*
 * Opens the mother-school module's pages through ARouter and returns its two favorite-list
 * fragments. Most methods fill a fixed set of extras for one route and call navigation.
 * openResolvedPage differs: it opens a web page at a URL that OauthApi builds from a key.
 * Overloads of openMotherHome, openCommentList and openActivityDetail supply null or false
 * defaults and end in one full method. Where a method adds FLAG_ACTIVITY_NEW_TASK itself, it does
 * so only when its newTask flag is true.
 */
package com.evrodor.module.base.route;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import androidx.fragment.app.Fragment;

import com.alibaba.android.arouter.facade.Postcard;
import com.alibaba.android.arouter.launcher.ARouter;
import com.evrodor.module.base.analytics.UrlBuilder;
import com.evrodor.module.base.camera.WebNavigator;
import com.evrodor.module.base.model.oauth.OauthApi;
import com.evrodor.module.base.model.vo.LessonComment;
import com.evrodor.module.base.model.vo.Msg;
import com.evrodor.module.base.ui.BaseFragment;

/**
 * 精华模块路由
 */
public class MotherRouter {

    /**
     * 精华模块的Activity
     */

    public static final String ACTIVITY_LIST = "/mother/activity/list";
    public static final String COMMENT_LIST = "/mother/activity/comment_list";
    public static final String MOTHER_HOME = "/mother/activity/mother_home";
    public static final String ACTIVITY_DETAIL = "/mother/activity/detail";
    public static final String FEATURE_DETAIL = "/mother/activity/feature_detail";
    public static final String ABOUT_US = "/mother/activity/about_us";
    public static final String ALL_TOOL = "/mother/activity/all_tool";
    public static final String MESSAGE_REPLY = "/mother/activity/message/reply";
    public static final String VIDEO_LIST = "/mother/activity/video_list";
    public static final String LESSON_PLAY = "/mother/microclass/play";
    /**
     * 精华模块的评论详情
     */
    public static final String MICRO_CLASS_COMMENT_DETAIL = "/mother/microClassDetail/comment/detail";
    /**
     * 精华模块的Fragment
     */
    public static final String FAVORITE_LESSON = "/mother/fragment/favorite/lesson";
    public static final String FAVORITE_ARTICLE = "/mother/fragment/favorite/article";

    /**
     * 打开妈妈学校的首页
     *
     * @param context
     * @param path
     * @param newTask
     */
    public static void openMotherHome(Context context, UrlBuilder path, boolean newTask) {
        // Passes a null anchor, which the full overload leaves out.
        openMotherHome(context, null, path, newTask);
    }

    /**
     * @param context
     * @param anchor  锚点
     * @param path
     * @param newTask 是否另起栈
     */
    public static void openMotherHome(Context context, String anchor, UrlBuilder path, boolean newTask) {
        // Passes a null type, which the full overload likewise leaves out.
        openMotherHome(context, anchor, null, path, newTask);
    }

    /**
     * @param context
     * @param anchor
     * @param type
     * @param path
     * @param newTask
     */
    public static void openMotherHome(Context context, String anchor, String type, UrlBuilder path, boolean newTask) {

        Postcard postcard = ARouter.getInstance().build(MOTHER_HOME);

        // TextUtils.isEmpty is true for both null and "", so either value omits the extra and the
        // page sees no "anchor" key at all.
        if (!TextUtils.isEmpty(anchor)) {
            postcard.withString("anchor", anchor);
        }

        // Same rule as for anchor: a null or empty type sends no "type" key.
        if (!TextUtils.isEmpty(type)) {
            postcard.withString("type", type);
        }
        if (newTask) {
            postcard.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        postcard.withSerializable("path", path);

        postcard.navigation(context);
    }

    /**
     * 打开解析页面
     *
     * @param context
     * @param urlKey
     * @param isAddParameter
     */
    public static void openResolvedPage(Context context, String urlKey, boolean isAddParameter) {

        // The URL comes from OauthApi.getCourseDetailsUrl(urlKey) and opens through WebNavigator,
        // not an ARouter route. isAddParameter is passed straight through.
        String url = OauthApi.getCourseDetailsUrl(urlKey);
        WebNavigator.open(context, url, null, true, isAddParameter);

    }

    /**
     * @param context
     * @param data    打开评论详情
     */
    public static void openCommentDetail(Context context, LessonComment data) {
        ARouter.getInstance().build(MICRO_CLASS_COMMENT_DETAIL)
                .withSerializable("comment", data)
                .navigation(context);
    }


    /**
     * 打开活动列表
     *
     * @param context
     * @param code
     * @param htmlTitle
     * @param path
     * @param newTask
     */
    public static void openActivityList(Context context, String code, String htmlTitle, String path, boolean newTask) {
        // path here is a String sent with withString, while most methods in this class send a
        // UrlBuilder as a Serializable under the same key.
        Postcard postcard = ARouter.getInstance().build(ACTIVITY_LIST)
                .withString("code", code)
                .withString("title", htmlTitle)
                .withString("path", path);
        if (newTask) {
            postcard.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        postcard.navigation(context);
    }


    /**
     * 打开评论列表
     *
     * @param context
     * @param data
     * @param showType
     */
    public static void openCommentList(Context context, long data, boolean showType) {
        // showOriginArticleBtn defaults to false.
        openCommentList(context, data, showType, false);
    }

    public static void openCommentList(Context context, long data, boolean showType, boolean showOriginArticleBtn) {

        // showType is sent under the key "data", and the id under "id".
        ARouter.getInstance().build(COMMENT_LIST)
                .withLong("id", data)
                .withBoolean("data", showType)
                .withBoolean("showOriginArticleBtn", showOriginArticleBtn)

                .navigation(context);

    }

    /**
     * @param context
     * @param data    打开活动详情
     */
    public static void openActivityDetail(Context context, long data, UrlBuilder path) {
        // No title, not marked as coming from the activity list, and no new task.
        openActivityDetail(context, data, null, path, false, false);
    }

    public static void openActivityDetail(Context context, long sourceId, String htmlTitle, UrlBuilder path) {
        openActivityDetail(context, sourceId, htmlTitle, path, false, false);
    }

    /**
     * 跳转到活动详情
     *
     * @param context
     * @param sourceId
     * @param htmlTitle
     * @param path
     * @param fromActivityList
     * @param isNeedNewTask
     */
    public static Object openActivityDetail(Context context, long sourceId, String htmlTitle, UrlBuilder path, boolean fromActivityList, boolean isNeedNewTask) {

        // show_share_button is always true. fromActivityList is sent as "is_activity", and the
        // title under "html_Title" with that capital T.
        Postcard postcard = ARouter.getInstance().build(ACTIVITY_DETAIL)
                .withLong("id", sourceId)
                .withSerializable("path", path)
                .withString("html_Title", htmlTitle)
                .withBoolean("show_share_button", true)
                .withBoolean("is_activity", fromActivityList);
        if (isNeedNewTask) {
            postcard.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        return postcard.navigation(context);
    }


    /**
     * @param context
     * @param data    跟活动详情传参基本一致
     */
    public static Object openFeatureDetail(Context context, long data, String htmlTitle, UrlBuilder path) {

        // Uses the same extras as openActivityDetail except "is_activity", and offers no new-task
        // option.
        return ARouter.getInstance().build(FEATURE_DETAIL)
                .withLong("id", data)
                .withSerializable("path", path)
                .withString("html_Title", htmlTitle)
                .withBoolean("show_share_button", true)
                .navigation(context);
    }

    /**
     * 打开微课喜欢页面
     *
     * @param context
     * @return
     */
    public static Fragment openFavoriteLessonFragment(Context context) {

        // For a fragment route, navigation(context) returns the instance. The cast needs the
        // route's class to extend BaseFragment, and the declared return type widens it back to
        // Fragment.
        return (BaseFragment) ARouter.getInstance().build(FAVORITE_LESSON).navigation(context);
    }

    /**
     * 打开文章喜欢内容页面
     *
     * @param context
     * @return
     */
    public static Fragment openFavoriteArticleFragment(Context context) {

        // Same pattern as the lesson fragment, for the article favorites route.
        return (BaseFragment) ARouter.getInstance().build(FAVORITE_ARTICLE).navigation(context);
    }

    /**
     * 打开关于我们
     *
     * @param context
     * @param newTask
     */
    public static void openAboutUs(Context context, boolean newTask) {
        Postcard postcard = ARouter.getInstance().build(ABOUT_US);
        if (newTask) {
            postcard.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        postcard.navigation(context);
    }

    /**
     * 打开所有工具页面
     *
     * @param context
     * @param newTask
     */
    public static void openAllTool(Context context, boolean newTask) {
        Postcard postcard = ARouter.getInstance().build(ALL_TOOL);
        if (newTask) {
            postcard.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        postcard.navigation(context);
    }


    public static void openMessageReply(Context context, Msg data) {

        // The Msg goes under "data", not "message" as in MessageRouter.
        Postcard postcard = ARouter.getInstance().build(MESSAGE_REPLY);
        postcard.withSerializable("data", data);
        postcard.navigation(context);

    }

    public static void openVideoList(Context context, long data, int mTabIndex, String categoryName, String mVideoCategory, String mVideoTitle, UrlBuilder path) {

        // Keys do not follow the parameter names: mTabIndex is sent as "sectionType", categoryName
        // as "sectionName", mVideoCategory as "categoryCode" and mVideoTitle as "type".
        ARouter.getInstance().build(VIDEO_LIST)
                .withLong("sectionId", data)
                .withInt("sectionType", mTabIndex)
                .withString("sectionName", categoryName)
                .withString("categoryCode", mVideoCategory)
                .withString("type", mVideoTitle)
                .withSerializable("path", path)
                .navigation(context);

    }



    /**
     * Opens the player of a course: mainCode is the course, playSubCode the lesson to play first
     * (null plays the first one), as LessonPlayActivity reads them.
     */
    public static void openLessonPlay(Context context, String mainCode, String playSubCode, String path, boolean newTask) {
        // path is sent as a String, as in openActivityList, rather than as a UrlBuilder.
        BaseRouter.newPostcardWithNewTask(LESSON_PLAY, newTask)
                .withString("code", mainCode)
                .withString("playSubCode", playSubCode)
                .withString("path", path)
                .navigation(context);
    }
}
