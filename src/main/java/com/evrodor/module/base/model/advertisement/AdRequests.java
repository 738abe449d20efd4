/*
 * Builds JSON POST requests to the advertisement service and queues them through ApiClient, which
 * hands the parsed result to the caller's typed callback. Each call passes a null first argument
 * and false as the last flag. Three calls return ads grouped in a map keyed by string. One returns
 * an appointment ad for a hospital and a list of vaccines.
 */
package com.evrodor.module.base.model.advertisement;

import com.evrodor.module.base.api.ApiClient;
import com.evrodor.module.base.api.JsonPostRequest;
import com.evrodor.module.base.api.TypedApiCallback;
import com.evrodor.module.base.api.response.result.ResultAppointmentAd;
import com.evrodor.module.base.model.vo.Advertisement;

import java.util.List;
import java.util.Map;

public class AdRequests {

    public static void getAdsMap(List<Number> adTypes, List<Long> excludeAdIds, TypedApiCallback<Map<String, List<Advertisement>>> callback) {
        JsonPostRequest postRequest = JsonPostRequest.of("https://dm.example/", "ad/get-ads-map");
        postRequest.addParam("adTypes", adTypes);
        postRequest.addParam("excludeAdIds", excludeAdIds);
        ApiClient.enqueueWithDialog(null, postRequest, callback, false);
    }

    /**
     * Adds childId to the same request body that getAdsMap sends to the same endpoint.
     */
    public static void getAdsMapForChild(Long childId, List<Number> adTypes, List<Long> excludeAdIds, TypedApiCallback<Map<String, List<Advertisement>>> callback) {
        JsonPostRequest postRequest = JsonPostRequest.of("https://dm.example/", "ad/get-ads-map");
        postRequest.addParam("childId", childId);
        postRequest.addParam("adTypes", adTypes);
        postRequest.addParam("excludeAdIds", excludeAdIds);
        ApiClient.enqueueWithDialog(null, postRequest, callback, false);
    }

    /**
     * 获取文章内的广告
     */
    public static void getAdsInArticle(List<Number> adTypes, List<Long> excludeAdIds, Long articleId, TypedApiCallback<Map<String, List<Advertisement>>> callback) {
        // Posts to a separate article endpoint and adds articleId after the same type and
        // exclusion lists.
        JsonPostRequest postRequest = JsonPostRequest.of("https://dm.example/", "ad/get-ads-in-article");
        postRequest.addParam("adTypes", adTypes);
        postRequest.addParam("excludeAdIds", excludeAdIds);
        postRequest.addParam("articleId", articleId);
        ApiClient.enqueueWithDialog(null, postRequest, callback, false);
    }


    /**
     * status is a primitive int and so always has a value, while hospitalId and vaccineIds may be
     * null.
     */
    public static void getAppointmentAd(Long hospitalId,List<String> vaccineIds,int status, TypedApiCallback<ResultAppointmentAd> callback) {
        JsonPostRequest postRequest = JsonPostRequest.of("https://dm.example/", "ad/getAppointmentAd");
        postRequest.addParam("hospitalId",hospitalId);
        postRequest.addParam("vaccineIds",vaccineIds);
        postRequest.addParam("status",status);
        ApiClient.enqueueWithDialog(null, postRequest, callback, false);
    }


}
