/*
 * Two reads for booking: the time slots of one day at a hospital for a child, and the vaccine
 * stock a hospital can book. Both build a JsonPostRequest and enqueue it through ApiClient.
 */
package com.evrodor.module.base.api;

import android.app.Activity;

import com.evrodor.module.base.api.response.result.ResultAppointmentTimeList;
import com.evrodor.module.base.api.response.result.ResultHospitalInventoryV2;

/**
 * 预约相关接口
 */
public class AppointmentApi {

    /**
     * 预约日期下的时间段
     */
    public static void getAppointmentTimeList(Activity activity, Long hospitalId, String date, String childNo, String birthday, TypedApiCallback<ResultAppointmentTimeList> callback) {
        JsonPostRequest post = JsonPostRequest.of("https://api.example/", "appointment/getAppointmentTimeList");
        post.addParam("hospitalId", hospitalId);
        post.addParam("date", date);
        post.addParam("childNo", childNo);
        post.addParam("birthday", birthday);
        ApiClient.enqueueWithDialog(activity, post, callback, true);
    }

    /**
     * 门诊可预约疫苗库存
     */
    public static void getHospitalInventory(Long hospitalId, Long regionId, TypedApiCallback<ResultHospitalInventoryV2> callback) {
        JsonPostRequest post = JsonPostRequest.of("https://api.example/", "inventory/findByHospitalId/v2");
        post.addParam("hospitalId", hospitalId);
        post.addParam("regionId", regionId);
        // The method takes no activity, so null goes in its place along with a false flag.
        ApiClient.enqueueWithDialog(null, post, callback, false);
    }
}
