/*
 * Fetches advertisements for four slots and the user's doctor. The four ad methods differ only in
 * path and reply type. Each builds its request through advRequest, which puts the region ids and
 * child ages on one shared base address, and enqueues it with the final flag false. getUserDoctor
 * goes to a different base address and sends only the user id.
 */
package com.evrodor.module.base.api;

import android.app.Activity;

import com.evrodor.module.base.api.response.AdvertisementListResponse;
import com.evrodor.module.base.api.response.AdvertisementResponse;
import com.evrodor.module.base.api.response.DoctorResponse;

import java.util.List;

/**
 * 广告和用户医生接口
 */
public class Api {

    public static void getSplashAdv(Activity activity, List<Number> regionIds, List<Number> childAges, ApiListener<AdvertisementListResponse> listener) {
        ApiClient.enqueueWithDialog(activity, advRequest("ad/getSplashAdv", regionIds, childAges), listener, false);
    }

    public static void getHomeAdv(Activity activity, List<Number> regionIds, List<Number> childAges, ApiListener<AdvertisementListResponse> listener) {
        ApiClient.enqueueWithDialog(activity, advRequest("ad/getHomeAdv", regionIds, childAges), listener, false);
    }

    public static void getHomeBannerAdv(Activity activity, List<Number> regionIds, List<Number> childAges, ApiListener<AdvertisementListResponse> listener) {
        ApiClient.enqueueWithDialog(activity, advRequest("ad/getHomeBannerAdv", regionIds, childAges), listener, false);
    }

    /**
     * Same request as the list slots, but the reply type holds a single advertisement, not a list.
     */
    public static void getPopupAdv(Activity activity, List<Number> regionIds, List<Number> childAges, ApiListener<AdvertisementResponse> listener) {
        ApiClient.enqueueWithDialog(activity, advRequest("ad/getPopupAdv", regionIds, childAges), listener, false);
    }

    /**
     * Both lists are added whole, exactly as given; only the path changes from slot to slot.
     */
    private static JsonPostRequest advRequest(String path, List<Number> regionIds, List<Number> childAges) {
        JsonPostRequest post = JsonPostRequest.of("https://dm.app.example/", path);
        post.addParam("regionIds", regionIds);
        post.addParam("childAges", childAges);
        return post;
    }

    /**
     * 用户的医生
     */
    public static void getUserDoctor(Activity activity, Long userId, ApiListener<DoctorResponse> listener) {
        JsonPostRequest post = JsonPostRequest.of("https://dm.vaccine.example/", "askDoctor/doctor/get-doctor-by-user");
        post.addParam("userId", userId);
        ApiClient.enqueueWithDialog(activity, post, listener, false);
    }
}
