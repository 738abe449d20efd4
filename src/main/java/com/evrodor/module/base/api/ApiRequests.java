/*
 * Asks the server whether a newer build exists, sending the app's version code as buildId and a
 * fixed platform value. The typed result comes back through the callback.
 */
package com.evrodor.module.base.api;

import android.app.Activity;

import com.evrodor.module.base.api.response.result.ResultCheckVersion;

/**
 * 版本检查
 */
public class ApiRequests {

    /**
     * The dialog shows only for a check the user asked for (showDialog), not for the silent one.
     */
    public static void checkVersion(Activity activity, int versionCode, TypedApiCallback<ResultCheckVersion> callback, boolean showDialog) {
        JsonPostRequest post = JsonPostRequest.of("https://dm.service.example/", "version/check");
        post.addParam("buildId", versionCode);
        post.addParam("platform", 1);
        ApiClient.enqueueWithDialog(activity, post, callback, showDialog);
    }
}
