/*
 * Sends one JSON POST to the insurance service for an appointment's vaccine and insurance details,
 * and the given callback receives the result.
 */
package com.evrodor.module.base.model.insurance;

import com.evrodor.module.base.api.ApiClient;
import com.evrodor.module.base.api.JsonPostRequest;
import com.evrodor.module.base.api.TypedApiCallback;
import com.evrodor.module.base.api.response.result.AppointmentInsuranceInfo;

import java.util.List;

/**
 * 保险相关接口
 */
public class VccInsuranceApi {

    /**
     * 获取疫苗和保险的信息
     *
     * @param cid
     * @param hid
     * @param vids
     * @param appointDate
     * @param callback
     */
    public static void getVccInsuranceInfo(Long cid, Long hid, List<String> vids, String appointDate, TypedApiCallback<AppointmentInsuranceInfo> callback) {
        JsonPostRequest request = JsonPostRequest.of("https://insurance.api.example/", "insurance/app/getVccInsuranceInfo");
        // cid, hid and vids are sent under the keys childId, hospitalId and vccIds; appointDate
        // keeps its own name.
        request.addParam("childId", cid);
        request.addParam("hospitalId", hid);
        request.addParam("vccIds", vids);
        request.addParam("appointDate", (Object) appointDate);
        ApiClient.enqueueWithDialog(null, request, callback, true);
    }

}
