/*
 * Static helpers for the vaccine service, each of which builds a JsonPostRequest for one path on a
 * shared base address. Each helper adds its named parameters and queues the request through
 * ApiClient.enqueueWithDialog with the caller's typed callback. Results arrive only through that
 * callback, since nothing here caches or shares state between calls. Methods given an Activity
 * pass it on; the rest pass null. The final boolean is true only in getVaccineDetails and
 * findPlanList.
 */
package com.evrodor.module.base.model.inoculate;

import android.app.Activity;

import com.evrodor.module.base.api.ApiClient;
import com.evrodor.module.base.api.JsonPostRequest;
import com.evrodor.module.base.api.TypedApiCallback;
import com.evrodor.module.base.api.request.RequestInoculateLog;
import com.evrodor.module.base.api.request.RequestMultipleInoculateLog;
import com.evrodor.module.base.api.response.result.InoculateRecord;
import com.evrodor.module.base.api.response.result.ResultEmpty;
import com.evrodor.module.base.api.response.result.ResultRuleVaccine;
import com.evrodor.module.base.api.response.result.ResultVaccineKnowledge;
import com.evrodor.module.base.model.db.DBVaccine;
import com.evrodor.module.base.model.db.DBVaccineDetail;
import com.evrodor.module.base.model.vo.AppointmentOptionalVaccine;
import com.evrodor.module.base.model.vo.InoculatePlan;
import com.evrodor.module.base.model.vo.Observation;
import com.evrodor.module.base.model.vo.VaccineTabInfo;

import java.util.List;
import java.util.Map;

public class VaccineApi {


    /**
     * Sends only regionId and expects a String result.
     */
    public static void getPreCheckUrl(Activity activity, Long regionId, TypedApiCallback<String> apiCallback) {
        JsonPostRequest request = JsonPostRequest.of("https://api.vaccine.example/", "vcc/paper/getPreCheckUrl");
        request.addParam("regionId", regionId);
        ApiClient.enqueueWithDialog(activity, request, apiCallback, false);
    }

    /**
     * 获取疫苗详情
     */
    public static void getVaccineDetail(Activity activity, Long regionId, String hospitalId, String vaccineId, TypedApiCallback<DBVaccineDetail> typedApiCallback) {
        JsonPostRequest request = JsonPostRequest.of("https://api.vaccine.example/", "vcc/detail");
        // Casting the String to Object makes the compiler pick the addParam overload that takes an
        // Object.
        request.addParam("vccId", (Object) vaccineId);
        request.addParam("regionId", regionId);
        // The caller's hospitalId is sent under the key hospitalCode.
        request.addParam("hospitalCode", (Object) hospitalId);
        // A fixed source value of 2 is sent with every detail request.
        request.addParam("source", 2);
        ApiClient.enqueueWithDialog(activity, request, typedApiCallback, false);
    }

    /**
     * The ids arrive as one String and are sent unchanged under vccIds; nothing here splits or
     * checks them.
     */
    public static void getVaccineDetails(Activity activity, String vaccineIds, TypedApiCallback<List<DBVaccineDetail>> typedApiCallback) {
        JsonPostRequest request = JsonPostRequest.of("https://api.vaccine.example/", "vcc/details");
        request.addParam("vccIds", (Object) vaccineIds);
        ApiClient.enqueueWithDialog(activity, request, typedApiCallback, true);
    }

    /**
     * 获取疫苗相关冲突疫苗信息
     */
    public static void getRelatedVaccines(Activity activity, Long childId, String vaccineId, TypedApiCallback<List<DBVaccine>> typedApiCallback) {
        JsonPostRequest request = JsonPostRequest.of("https://api.vaccine.example/", "vcc/relationVccList");
        request.addParam("childId", childId);
        request.addParam("vccId", (Object) vaccineId);
        ApiClient.enqueueWithDialog(activity, request, typedApiCallback, false);
    }

    /**
     * 获取相关冲突疫苗
     *
     * @param vaccineIds 例: 01,02,03,04
     */
    public static void getMoreRelatedVaccines(Activity activity, Long childId, String vaccineIds, TypedApiCallback<Map<String, List<DBVaccine>>> typedApiCallback) {
        // Following the example "01,02,03,04", the comma-joined ids come back as a map from String
        // keys to lists of conflicting DBVaccine entries.
        JsonPostRequest request = JsonPostRequest.of("https://api.vaccine.example/", "vcc/moreRelationVccList");
        request.addParam("childId", childId);
        request.addParam("vccIds", (Object) vaccineIds);
        ApiClient.enqueueWithDialog(activity, request, typedApiCallback, false);
    }

    /**
     * 获取本地需要接种疫苗（可预约）
     *
     * @param typedApiCallback ResultRuleVaccine对象
     */
    public static void getInoculatePlan(Activity activity, Long regionId, TypedApiCallback<ResultRuleVaccine> typedApiCallback) {
        // Calls the v2 path of the inoculation plan endpoint, keyed only by region.
        JsonPostRequest request = JsonPostRequest.of("https://api.vaccine.example/", "vcc/inoculatePlan/v2");
        request.addParam("regionId", regionId);
        ApiClient.enqueueWithDialog(activity, request, typedApiCallback, false);
    }

    /**
     * @param typedApiCallback 可预约疫苗
     */
    public static void findPlanList(Long childId, List<String> nextVccIds, Long hospitalId, TypedApiCallback<List<AppointmentOptionalVaccine>> typedApiCallback) {
        // Unlike the String id parameters elsewhere, nextVccIds is added as a List and hospitalId
        // as a Long.
        JsonPostRequest request = JsonPostRequest.of("https://api.vaccine.example/", "vcc/findPlanList");
        request.addParam("childId", childId);
        request.addParam("nextVccIds", nextVccIds);
        request.addParam("hospitalId", hospitalId);
        // No Activity is passed here, and the final flag is true.
        ApiClient.enqueueWithDialog(null, request, typedApiCallback, true);
    }

    /**
     * 疫苗大全 数据
     */
    public static void getVaccineStoreList(TypedApiCallback<List<ResultVaccineKnowledge>> typedApiCallback) {
        JsonPostRequest request = JsonPostRequest.of("https://api.vaccine.example/", "mm/api/module/getVaccineStoreList");
        // Sends a fixed location value of 2 and no other parameters.
        request.addParam("location", 2);
        ApiClient.enqueueWithDialog(null, request, typedApiCallback, false);
    }


    /**
     * 根据 vaccine id 返回疫苗标签页列表
     */
    public static void getVaccineTabs(String vaccineId, TypedApiCallback<List<VaccineTabInfo>> typedApiCallback) {
        // The vaccine id is the only parameter, again cast to Object.
        JsonPostRequest request = JsonPostRequest.of("https://api.vaccine.example/", "mm/api/module/getVccTabList");
        request.addParam("vccId", (Object) vaccineId);
        ApiClient.enqueueWithDialog(null, request, typedApiCallback, false);
    }


    /**
     * 获取接种计划滚动列表
     */
    public static void getNextInoculatePlan(Long vChildId, TypedApiCallback<InoculatePlan> typedApiCallback) {
        // Keyed by vChildId rather than the childId that the conflict lookups use.
        JsonPostRequest request = JsonPostRequest.of("https://api.vaccine.example/", "vcc/nextVaccinate/getInoculatePlan");
        request.addParam("vChildId", vChildId);
        ApiClient.enqueueWithDialog(null, request, typedApiCallback, false);
    }

    /**
     * 获取接种历史
     */
    public static void getInoculateHistory(Long vChildId, TypedApiCallback<InoculateRecord> typedApiCallback) {
        // Calls the v3 history path, keyed only by vChildId.
        JsonPostRequest request = JsonPostRequest.of("https://api.vaccine.example/", "vcc/vccHistory/v3");
        request.addParam("vChildId", vChildId);
        ApiClient.enqueueWithDialog(null, request, typedApiCallback, false);
    }


    /**
     * 接种后留观状态
     */
    public static void getObservation(Activity activity, Long vChildId, String fchildno, TypedApiCallback<Observation> typedApiCallback) {
        // Sends both vChildId and fchildno; the String is cast to Object like the other String
        // parameters.
        JsonPostRequest request = JsonPostRequest.of("https://api.vaccine.example/", "vcc/observation/state");
        request.addParam("vChildId", vChildId);
        request.addParam("fchildno", (Object) fchildno);
        ApiClient.enqueueWithDialog(activity, request, typedApiCallback, false);
    }

    /**
     * 标记接种记录
     */
    public static void updateInoculateLog(Long vChildId, List<RequestInoculateLog> inoculateLog, TypedApiCallback<ResultEmpty> typedApiCallback) {
        // Amends existing marks with RequestInoculateLog entries and returns ResultEmpty. The
        // sibling saveInoculateLog adds new ones instead.
        JsonPostRequest request = JsonPostRequest.of("https://api.vaccine.example/", "vcc/childInoc/update");
        request.addParam("vChildId", vChildId);
        request.addParam("inoculateLog", inoculateLog);
        ApiClient.enqueueWithDialog(null, request, typedApiCallback, false);
    }

    /**
     * 新增标记接种记录
     */
    public static void saveInoculateLog(Long vChildId, List<RequestMultipleInoculateLog> inoculateLog, TypedApiCallback<ResultEmpty> typedApiCallback) {
        // Posts to the save path with RequestMultipleInoculateLog entries under the same
        // inoculateLog key as the update call.
        JsonPostRequest request = JsonPostRequest.of("https://api.vaccine.example/", "vcc/childInoc/save");
        request.addParam("vChildId", vChildId);
        request.addParam("inoculateLog", inoculateLog);
        ApiClient.enqueueWithDialog(null, request, typedApiCallback, false);
    }

}
