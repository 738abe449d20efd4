/*
 * Routes to the assessment screens: list, attribute list, child picker, detail, history and test
 * paper. Most methods attach a UrlBuilder under "path" next to ids, month and version. The
 * isNewTask variants rely on BaseRouter to add FLAG_ACTIVITY_NEW_TASK. openChildList is the only
 * method that navigates for a result.
 */
package com.evrodor.module.base.route;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.alibaba.android.arouter.facade.Postcard;
import com.evrodor.module.base.analytics.UrlBuilder;

/**
 * 测评
 */
public class AssessmentRouter {

    public static final String listPath = "/assessment/activity/list";
    public static final String attributeListPath = "/assessment/activity/attribute_list";
    public static final String childListPath = "/assessment/activity/child_list";
    public static final String detailPath = "/assessment/activity/detail";
    public static final String historyListPath = "/assessment/activity/history_list";
    public static final String testPaperPath = "/assessment/activity/test_paper";

    public static void openList(Context context, UrlBuilder path, boolean isNewTask){
        Postcard postcard = BaseRouter.newPostcardWithNewTask(listPath, isNewTask);
        // The UrlBuilder is attached as a Serializable under the key "path".
        postcard.withSerializable("path", path);
        postcard.navigation(context);
    }

    /**
     * planId is sent under the key "childId". planId and id are Long values unboxed into withLong,
     * so both must be non-null or the call throws NullPointerException.
     */
    public static void openAttributeList(Context context, UrlBuilder path, Long planId, int month, Long id, int version, boolean isNewTask){
        Postcard postcard = BaseRouter.newPostcardWithNewTask(attributeListPath, isNewTask);
        postcard.withLong("childId", planId);
        postcard.withInt("month", month);
        postcard.withLong("id", id);
        postcard.withInt("version", version);
        postcard.withSerializable("path", path);
        postcard.navigation(context);
    }

    /**
     * Starts the child list for a result, with the category under "type" and the topic under
     * "name". The chosen child comes back through the activity's onActivityResult with
     * requestCode.
     */
    public static void openChildList(Activity activity, int requestCode, int category, String topic) {
        Postcard postcard = BaseRouter.newPostcard(childListPath);
        postcard.withInt("type", category);
        postcard.withString("name", topic);
        postcard.navigation(activity, requestCode);
    }
    
    public static void openDetail(Context context, long id, int version, UrlBuilder path, boolean isNewTask){
        Postcard postcard = BaseRouter.newPostcardWithNewTask(detailPath, isNewTask);
        postcard.withLong("id", id);
        postcard.withInt("version", version);
        postcard.withSerializable("path", path);
        postcard.navigation(context);
    }

    /**
     * 测评历史
     */
    public static void openHistoryList(Context context, int category) {
        // The category travels under "type", the same key openChildList uses for it.
        Postcard postcard = BaseRouter.newPostcard(historyListPath);
        postcard.withInt("type", category);
        postcard.navigation(context);
    }

    /**
     * 做测试题
     */
    public static void openTestPaper(Context context, UrlBuilder path, long planId, int month, long id, int version, boolean noDoReason, boolean isPush) {
        // planId travels as "childId", noDoReason goes under "state" and isPush goes under "flag";
        // the test paper screen reads them by these keys.
        Postcard postcard = BaseRouter.newPostcard(testPaperPath);
        postcard.withLong("childId", planId);
        postcard.withInt("month", month);
        postcard.withLong("id", id);
        postcard.withInt("version", version);
        postcard.withBoolean("state", noDoReason);
        postcard.withBoolean("flag", isPush);
        // CLEAR_TOP closes screens stacked above an existing test paper screen in the task instead
        // of adding another copy.
        postcard.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        postcard.withSerializable("path", path);
        postcard.navigation(context);
    }
}
