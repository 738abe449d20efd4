/*
 * Posts a hospital id and region id to the remote hospital-configuration endpoint and delivers the
 * parsed AppointmentLuckDraw to the caller's typed callback through ApiClient.
 */
package com.evrodor.module.base.model.luckdraw;

import android.app.Activity;

import com.evrodor.module.base.api.ApiClient;
import com.evrodor.module.base.api.JsonPostRequest;
import com.evrodor.module.base.api.TypedApiCallback;
import com.evrodor.module.base.model.vo.AppointmentLuckDraw;

public class LuckDrawApi {

    /**
     * 获取医院的抽奖配置
     * @param hospitalId 医院id
     * @param regionId 医院所在地区id
     */
    public static void fetchHospitalConfig(Activity activity, Long hospitalId, Long regionId, TypedApiCallback<AppointmentLuckDraw> callback){
        JsonPostRequest request = JsonPostRequest.of("https://mp.service.example/", "activity/getHospitalConfig");
        // Both ids are added as received; LuckDrawCache rejects null and -1 before calling.
        request.addParam("hospitalId", hospitalId);
        request.addParam("regionId", regionId);

        // The activity argument is passed straight through; LuckDrawCache calls this with null.
        ApiClient.enqueueWithDialog(activity, request, callback, false);
    }
}
