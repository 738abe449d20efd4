/*
 * Two static request builders for child-care records: one fetches a child's check schedule, and
 * the other submits one check's measurements. Both pass a null Activity and false to
 * ApiClient.enqueueWithDialog, and results come back only through the callback.
 */
package com.evrodor.module.base.model.grow.record;

import com.evrodor.module.base.api.ApiClient;
import com.evrodor.module.base.api.JsonPostRequest;
import com.evrodor.module.base.api.TypedApiCallback;
import com.evrodor.module.base.model.vo.Schedule;

public class RecordApi {
    public static void fetchScheduleList(Long childId, TypedApiCallback<Schedule> callback) {
        JsonPostRequest request = JsonPostRequest.of("https://api.example/",
                "growup/childcare/record/getScheduleList");
        request.addParam("childId", childId);
        ApiClient.enqueueWithDialog(null, request, callback, false);
    }

    public static void fillChildCare(Long childId, Long scheduleId, String checkTime, Integer weight, Integer height,
                                     Integer headCircumference, TypedApiCallback<Void> callback) {
        JsonPostRequest request = JsonPostRequest.of("https://api.example/",
                "growup/childcare/record/fillChildCare");
        request.addParam("childId", childId);
        request.addParam("scheduleId", scheduleId);
        request.addParam("checkTime", checkTime);
        // Arguments arrive in weight-then-height order but are added height first. Keys, not
        // order, pair them up, so swapped weight and height at a call site go unnoticed.
        request.addParam("height", height);
        request.addParam("weight", weight);
        request.addParam("headCircumference", headCircumference);
        ApiClient.enqueueWithDialog(null, request, callback, false);
    }
}
