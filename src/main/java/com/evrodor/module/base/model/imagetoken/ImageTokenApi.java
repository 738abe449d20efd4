/*
 * Requests image upload tokens from two server paths, one for paper images and one for child
 * icons. Both methods enqueue through ApiClient.enqueueWithDialog with the caller's Activity and
 * false as the last argument, and deliver a ResultImageToken to the callback.
 */
package com.evrodor.module.base.model.imagetoken;

import android.app.Activity;

import com.evrodor.module.base.api.ApiClient;
import com.evrodor.module.base.api.JsonPostRequest;
import com.evrodor.module.base.api.TypedApiCallback;
import com.evrodor.module.base.api.response.result.ResultImageToken;

public class ImageTokenApi {

    /**
     * 图片上传 token
     *
     * @param context
     * @param callback
     */
    public static void fetchPaperImageToken(Activity context, TypedApiCallback<ResultImageToken> callback) {
        JsonPostRequest request = JsonPostRequest.of("https://api.example/", "vcc/paper/getDigQiniuToken");
        // Same enqueue call as fetchChildIconToken; only the endpoint path differs.
        ApiClient.enqueueWithDialog(context, request, callback, false);
    }

    /**
     * 孩子头像
     *
     * @param context
     * @param callback
     */
    public static void fetchChildIconToken(Activity context, TypedApiCallback<ResultImageToken> callback) {
        JsonPostRequest request = JsonPostRequest.of("https://api.example/", "common/getChildIconToken");
        ApiClient.enqueueWithDialog(context, request, callback, false);
    }
}
