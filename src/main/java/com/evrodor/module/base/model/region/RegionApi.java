/*
 * Builds JSON POST requests for three region endpoints on one host and hands each to
 * ApiClient.enqueueWithDialog with the caller's typed callback, passing false in every case. Only
 * requestRegionMark forwards an Activity; the other two pass null.
 */
package com.evrodor.module.base.model.region;

import android.app.Activity;

import com.evrodor.module.base.api.ApiClient;
import com.evrodor.module.base.api.JsonPostRequest;
import com.evrodor.module.base.api.TypedApiCallback;
import com.evrodor.module.base.api.response.result.ResultRegionInfo;
import com.evrodor.module.base.api.response.result.ResultRegionMark;
import com.evrodor.module.base.model.db.DBArea;

import java.util.ArrayList;

public class RegionApi {
    public static void requestRegionList(String pattern, TypedApiCallback<ArrayList<DBArea>> callback) {
        JsonPostRequest request = JsonPostRequest.of("https://dm.api-host.example/", "region/list");
        // RegionDataLoader passes the newest local MODIFY_TIME here, so the request asks only for
        // regions changed since then.
        request.addParam("modifyTime", (Object) pattern);
        ApiClient.enqueueWithDialog(null, request, callback, false);
    }

    public static void requestRegionMark(Activity activity, Long regionId, TypedApiCallback<ResultRegionMark> cb) {
        JsonPostRequest request = JsonPostRequest.of("https://dm.api-host.example/", "regionMark/find");
        request.addParam("regionId", regionId);
        ApiClient.enqueueWithDialog(activity, request, cb, false);
    }


    public static void requestPlatformInfo(Long cityId, TypedApiCallback<ResultRegionInfo> cb) {
        JsonPostRequest request = JsonPostRequest.of("https://dm.api-host.example/", "dock/platformInfo");
        // The city id is sent under the key regionId, the same key requestRegionMark uses.
        request.addParam("regionId", cityId);
        ApiClient.enqueueWithDialog(null, request, cb, false);
    }
}
