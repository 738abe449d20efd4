package com.evrodor.module.base.model.verifycode;

import android.app.Activity;

import com.evrodor.module.base.api.ApiClient;
import com.evrodor.module.base.api.response.ApiResponse;
import com.evrodor.module.base.api.ApiListener;
import com.evrodor.module.base.api.JsonPostRequest;
import com.evrodor.module.base.api.TypedApiCallback;
import com.evrodor.module.base.api.response.result.ResultVcodeToken;

import java.util.Locale;

/**
 * Static helpers for the verification-code feature: building a help-page address, and sending a
 * request that asks the server to deliver a code to a phone number.
 */
public class VerifyCodeApi {
    public static String randomHelpUrl(){
        // Appends Math.random() formatted with %f as a query value, so each call yields a
        // different address.
        return String.format(Locale.CHINESE,"https://dm.app-host.example/help/verification_code.html?r=%f",Math.random());
    }

    public static void sendCode(Activity activity,String phoneNumber, int type, ApiListener<? extends ApiResponse<?>> callback) {
        // Posts mobile and type as JSON parameters and queues the request through ApiClient with a
        // dialog bound to the activity. The response goes to callback.
        JsonPostRequest request = JsonPostRequest.of("https://dm.app-host.example/", "user/sendMobileVCode");
        request.addParam("mobile", (Object) phoneNumber);
        request.addParam("type", type);
        ApiClient.enqueueWithDialog(activity, request, callback, false);
    }
}
