/*
 * Sends a JSON POST with a source type and an info string to a fixed endpoint through ApiClient,
 * and passes the result to the typed callback.
 */
package com.evrodor.module.player.api;

import com.evrodor.module.base.api.ApiClient;
import com.evrodor.module.base.api.JsonPostRequest;
import com.evrodor.module.base.api.TypedApiCallback;

public class UploadInfoRequest {
    public static void uploadInfo(int type, String info, TypedApiCallback<String> callback){
        JsonPostRequest request = JsonPostRequest.of("https://api.sample-health.example/", "common/uploadInfo");
        request.addParam("sourceType", type);
        // The cast selects the Object overload of addParam for the string value.
        request.addParam("uploadInfo", (Object) info);
        ApiClient.enqueueWithDialog(null, request, callback, false);
    }
}
