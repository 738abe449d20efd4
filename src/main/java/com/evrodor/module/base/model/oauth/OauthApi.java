/*
 * Builds web page addresses from fixed base addresses and sends JSON POST requests to the auth and
 * policy services. Those requests load the third-party platform list, check authorization codes,
 * confirm or delete authorizations, check for orders and fetch the customer-service address. Every
 * request method builds a JsonPostRequest, adds its parameters and passes it to
 * ApiClient.enqueueWithDialog with the caller's typed callback, so results arrive only through
 * that callback. The mami, homepage and course-details addresses are derived from getAskDoctorUrl
 * and getParentingUrl. Changing either base therefore changes those addresses and the prefix
 * checks that ThirdPlatformManager runs against them.
 */
package com.evrodor.module.base.model.oauth;

import android.app.Activity;

import com.evrodor.module.base.api.ApiClient;
import com.evrodor.module.base.api.JsonPostRequest;
import com.evrodor.module.base.api.TypedApiCallback;
import com.evrodor.module.base.api.response.result.ResultAuthorize;
import com.evrodor.module.base.api.response.result.ResultOnlineCustomerServiceUrl;
import com.evrodor.module.base.api.response.result.URLValidateResult;
import com.evrodor.module.base.model.db.DBThirdPlatform;

import java.util.List;
import java.util.Locale;

/**
 * 平台授权
 */

public class OauthApi {

    /**
     * 保单地址
     */
    public static String getPolicyUrl() {
        // Math.random() fills the %f slot with six decimals, for example r=0.532917, so each call
        // returns a different query string. Locale.CHINESE keeps the decimal separator as a dot.
        return String.format(Locale.CHINESE, "https://policy.example/insurance-static/policy-mgmt/home?r=%f", Math.random());
    }

    /**
     * mami地址
     */
    public static String getMamiUrl() {
        // Resolves to the ask-doctor base followed by /mami_mid_page.html?code=mami001, so the
        // mami address always starts with getAskDoctorUrl().
        return String.format(Locale.CHINESE, "%1$s/mami_mid_page.html?code=mami001",getAskDoctorUrl());
    }

    /**
     * 首页地址
     */
    public static String getHomepageUrl() {
        // Resolves to the parenting base followed by /homepage.
        return String.format(Locale.CHINESE, "%1$s/homepage",getParentingUrl());
    }

    public static String getCourseDetailsUrl(String code) {
        // The code is inserted verbatim, so "A1" gives the parenting base followed by
        // /course-details?code=A1.
        return String.format(Locale.CHINESE, "%1$s/course-details?code=%2$s", getParentingUrl(), code);
    }

    /**
     * 加载三方平台列表
     */
    public static void fetchThirdPlatformList(TypedApiCallback<List<DBThirdPlatform>> apiCallback) {
        JsonPostRequest request = JsonPostRequest.of("https://auth.example/", "oauth/initOauth/getThirdPlatformList");
        // Passes null as the first argument and false as the last; among these requests only
        // getUserAuthorizeList passes true.
        ApiClient.enqueueWithDialog(null, request, apiCallback, false);
    }

    /**
     * 校验授权码
     */
    public static void initAuthCode(String url, TypedApiCallback<URLValidateResult> apiCallback) {
        JsonPostRequest request = JsonPostRequest.of("https://auth.example/", "oauth/initOauth/initAuthCode");
        // The cast selects the addParam overload that takes Object for a String value.
        request.addParam("url", (Object) url);
        ApiClient.enqueueWithDialog(null, request, apiCallback, false);
    }

    /**
     * 校验授权码针对js
     */
    public static void initJsAuthCode(String url, String appKey, TypedApiCallback<URLValidateResult> apiCallback) {
        JsonPostRequest request = JsonPostRequest.of("https://auth.example/", "oauth/initOauth/initJsAuthCode");
        request.addParam("url", (Object) url);
        request.addParam("appKey", (Object) appKey);
        ApiClient.enqueueWithDialog(null, request, apiCallback, false);
    }

    /**
     * 确认授权
     */
    public static void confirmAuth(String authCode, String appKey, TypedApiCallback<Void> apiCallback) {
        JsonPostRequest request = JsonPostRequest.of("https://auth.example/", "oauth/initOauth/confirmAuth");
        request.addParam("authCode", (Object) authCode);
        request.addParam("appKey", (Object) appKey);
        ApiClient.enqueueWithDialog(null, request, apiCallback, false);
    }

    public static void hasOrder(Activity context, TypedApiCallback<Integer> apiCallback) {
        JsonPostRequest request = JsonPostRequest.of("https://policy.example/", "insurance/api/order/has-order");
        // Unlike the other requests, this one targets the policy host and passes the caller's
        // Activity as the first argument.
        ApiClient.enqueueWithDialog(context, request, apiCallback, false);
    }

    public static void getUserAuthorizeList(TypedApiCallback<List<ResultAuthorize>> apiCallback) {
        JsonPostRequest request = JsonPostRequest.of("https://auth.example/", "oauth/oauthManage/getUserAuthorizeList");

        ApiClient.enqueueWithDialog(null, request, apiCallback, true);
    }

    public static void deleteUserAuthorize(long authorizeId, TypedApiCallback<Void> apiCallback) {
        JsonPostRequest request = JsonPostRequest.of("https://auth.example/", "oauth/oauthManage/deleteUserAuthorize");
        // The long id goes to addParam without a cast, unlike the String parameters elsewhere.
        request.addParam("authorizeId", authorizeId);
        ApiClient.enqueueWithDialog(null, request, apiCallback, false);
    }

    /**
     * 在线客服
     */
    public static void fetchOnlineCustomerServiceUrl(TypedApiCallback<ResultOnlineCustomerServiceUrl> apiCallback) {
        JsonPostRequest request = JsonPostRequest.of("https://auth.example/", "oauth/oauthManage/getOnlineCustomerServiceUrl");
        ApiClient.enqueueWithDialog(null, request, apiCallback, false);
    }

    /**
     * 妈咪指数地址
     */
    static public String getAskDoctorUrl() {
        // Root address that getMamiUrl builds on.
        return "https://static.example/res/app/askdoctor";
    }

    /**
     * 评估模型地址
     */
    static public String getGrowthAssessmentUrl() {
        return "https://data.example/growth-assessment/index.html";
    }

    /**
     * Root address for the homepage and course-details pages, and the prefix that
     * isThirdPlatformUrl accepts in its fallback branch.
     */
    static public String getParentingUrl() {
        return "https://media.example/parenting/web/app/mc";
    }
}
