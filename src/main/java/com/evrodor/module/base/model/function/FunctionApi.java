/*
 * Builds a JSON POST that sends the given region ids under the key "regionIds" and hands it to
 * ApiClient.enqueueWithDialog, so results arrive asynchronously as a list of DBFunction rows in
 * the typed callback.
 */
package com.evrodor.module.base.model.function;

import com.evrodor.module.base.api.ApiClient;
import com.evrodor.module.base.api.JsonPostRequest;
import com.evrodor.module.base.api.TypedApiCallback;
import com.evrodor.module.base.model.db.DBFunction;

import java.util.List;

/**
 * 类说明：行政区域功能接口
 */

public class FunctionApi {

    public static void fetchCloseAppFunctions(List<Long> allChildId, TypedApiCallback<List<DBFunction>> callback) {
        JsonPostRequest request = JsonPostRequest.of("https://dm.service.example/", "common/getCloseAppFunction");
        request.addParam("regionIds", allChildId);
        ApiClient.enqueueWithDialog(null, request, callback, false);
    }

}
