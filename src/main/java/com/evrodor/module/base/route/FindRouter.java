/*
 * Opens the find fragment route with an anchor URL and a UrlBuilder path. It always sets CLEAR_TOP
 * and adds NEW_TASK when isNewTask is set.
 */
package com.evrodor.module.base.route;

import android.content.Context;
import android.content.Intent;

import com.evrodor.module.base.analytics.UrlBuilder;

/**
 * 发现
 */
public class FindRouter {

    public static final String findPath = "/find/fragment/find";

    public static void openFind(Context context, String url, UrlBuilder path, boolean isNewTask) {
        int flag;
        if (isNewTask) {
            flag = Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP;
        } else {
            flag = Intent.FLAG_ACTIVITY_CLEAR_TOP;
        }
        // url is sent under the key "anchor".
        BaseRouter.newPostcard(findPath).withString("anchor", url).withSerializable("path", path).addFlags(flag).navigation(context);
    }
}
