/*
 * Builds one JSON POST for linkage module data, carrying page type, child birthday, vcc ids and
 * region ids. It queues the request through ApiClient, and the typed callback receives the result.
 */
package com.evrodor.module.base.model.linkage;

import com.evrodor.module.base.api.ApiClient;
import com.evrodor.module.base.api.JsonPostRequest;
import com.evrodor.module.base.api.TypedApiCallback;
import com.evrodor.module.base.api.response.result.ResultLnkageData;

import java.util.List;

/**
 * 联动模块的API
 */
public class LinkageApi {

    public static void requestLinkageModule(int pageType, String childBirthday, List<String> vccIds, List<Long> regionIds,
                                            TypedApiCallback<ResultLnkageData> callback) {
        JsonPostRequest jsonPostRequest = JsonPostRequest.of("https://dm.app.example/", "ad/getNewLinkageModule");
        jsonPostRequest.addParam("pageType", Integer.valueOf(pageType));
        jsonPostRequest.addParam("childBirthday", (Object) childBirthday);
        jsonPostRequest.addParam("vccIds", vccIds);
        jsonPostRequest.addParam("regionIds", regionIds);
        // The request is queued with null as the first argument, and the outcome arrives only
        // through callback.
        ApiClient.enqueueWithDialog(null, jsonPostRequest, callback, false);
    }


}
