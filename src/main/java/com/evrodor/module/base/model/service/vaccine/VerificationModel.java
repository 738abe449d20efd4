/*
 * Asks for one child's inoculation check-up result and passes the answer straight to the caller's
 * callback.
 */
package com.evrodor.module.base.model.service.vaccine;

import android.app.Activity;

import com.evrodor.module.base.api.ApiClient;
import com.evrodor.module.base.api.JsonPostRequest;
import com.evrodor.module.base.api.TypedApiCallback;
import com.evrodor.module.base.api.response.result.ResultCYZ;

/**
 * 入托入学接种查验
 */
public class VerificationModel {

    /**
     * The child's inoculation check-up: its result, the planned and missed vaccines (ResultCYZ).
     */
    public static void requestExamineResult(Activity activity, long childId, TypedApiCallback<ResultCYZ> callback) {
        // This request goes to a different host from the archive and question requests; childId is
        // sent as a number.
        JsonPostRequest request = JsonPostRequest.of("https://api.service-host.example/", "childinocexamine/examineResult");
        request.addParam("childId", childId);
        ApiClient.enqueueWithDialog(activity, request, callback, false);
    }
}
