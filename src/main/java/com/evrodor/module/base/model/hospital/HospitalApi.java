/*
 * Static wrappers around the server's hospital, evaluation and inventory endpoints. Each method
 * builds a JSON POST request for a path under one shared base address, attaches its arguments as
 * named parameters, and hands the request and the caller's typed callback to
 * ApiClient.enqueueWithDialog. Results arrive later through that callback, never as a return
 * value. No state is kept between calls, so calls can be made in any order. Methods without an
 * Activity parameter pass null for it. InventoryManager calls several of these and adds caching on
 * top.
 */
package com.evrodor.module.base.model.hospital;

import android.app.Activity;

import com.evrodor.module.base.api.ApiClient;
import com.evrodor.module.base.api.JsonPostRequest;
import com.evrodor.module.base.api.TypedApiCallback;
import com.evrodor.module.base.api.request.RequestInventoryVaccine;
import com.evrodor.module.base.api.response.result.ResultHospitalAppraise;
import com.evrodor.module.base.api.response.result.ResultHospitalEvaluate;
import com.evrodor.module.base.api.response.result.ResultHospitalInventory;
import com.evrodor.module.base.api.response.result.ResultHospitalIsEvaluate;
import com.evrodor.module.base.api.response.result.ResultHospitalOnlineNumberConfig;
import com.evrodor.module.base.api.response.result.ResultHospitalSpecialVaccineServiceDay;
import com.evrodor.module.base.api.response.result.ResultHospitalWaitInfo;
import com.evrodor.module.base.api.response.result.ResultInventoryHospital;
import com.evrodor.module.base.api.response.result.ResultVaccineClsInventory;
import com.evrodor.module.base.api.response.result.ResultVaccineInventory;
import com.evrodor.module.base.model.db.DBHospitalService;
import com.evrodor.module.base.model.vo.Evaluation;
import com.evrodor.module.base.model.vo.Hospital;
import com.evrodor.module.base.model.vo.HospitalAnnouncement;
import com.evrodor.module.base.model.vo.SimplestVaccineInfo;

import java.util.List;

/**
 * Holds no fields. Every method is static and returns void, so it only starts a request, and the
 * outcome depends entirely on the callback passed in.
 */
public class HospitalApi {

    /**
     * 获取医院详情
     */
    public static void getHospitalDetail(Activity activity, Long hospitalId, TypedApiCallback<Hospital> callback) {

        // The hospital id goes out under the key "id" here, while every other call in this class
        // that sends a hospital id uses "hospitalId".
        JsonPostRequest request = JsonPostRequest.of("https://api.example/", "hospital/detail");
        request.addParam("id", hospitalId);
        // The trailing false is passed identically by every method in this class. A change to it
        // here affects only this request.
        ApiClient.enqueueWithDialog(activity, request, callback, false);
    }

    /**
     * 查询可用号源
     *
     * @param childId    儿童id
     * @param hospitalId 诊所id
     * @param planDate   计划接种时间
     * @param vaccList   疫苗列表
     */
    public static void queryAppointmentTicket(Activity activity, Long childId, Long hospitalId,
                                              String planDate, String vaccList, TypedApiCallback<ResultHospitalWaitInfo> callback) {

        // The appointment ticket query returns one ResultHospitalWaitInfo object rather than a
        // list, so the callback is typed to that result class.
        JsonPostRequest request = JsonPostRequest.of("https://api.example/", "appointment/ticket/query");
        // The child id is sent as "vChildId" on this endpoint, unlike the plain "childId" key used
        // by the other child-related calls. Renaming it would change what the server receives.
        request.addParam("vChildId", childId);
        request.addParam("hospitalId", hospitalId);
        // Plan date and vaccine list are taken as ready-made strings and forwarded unchanged. Any
        // formatting or joining of several vaccines must be done by the caller before this call.
        request.addParam("planDate", (Object) planDate);
        request.addParam("vaccList", (Object) vaccList);
        ApiClient.enqueueWithDialog(activity, request, callback, false);
    }

    /**
     * 获取具有功能的图标
     */
    public static void getAppFunctionIcons(Activity activity, Long hospitalId, String androidVersion,
                                           Long childId, TypedApiCallback<List<DBHospitalService>> callback) {

        // The icon endpoint is versioned (v3). It also receives the Android version string and the
        // child id, so the icon set can depend on the caller's platform version and the selected
        // child as well as the hospital.
        JsonPostRequest request = JsonPostRequest.of("https://api.example/", "common/getAppFunctionIcon/v3");
        request.addParam("hospitalId", hospitalId);
        request.addParam("androidVersion", (Object) androidVersion);
        request.addParam("childId", childId);
        ApiClient.enqueueWithDialog(activity, request, callback, false);
    }

    /**
     * 查询诊所最新公告
     */
    public static void getNewestAnnouncement(Activity activity, Long hospitalId, TypedApiCallback<HospitalAnnouncement> callback) {

        // The newest announcement comes back as a single HospitalAnnouncement, while
        // getAnnouncementPage below returns a list for the same hospital id.
        JsonPostRequest request = JsonPostRequest.of("https://api.example/", "notify/announcement/newest/v2");
        request.addParam("hospitalId", hospitalId);
        ApiClient.enqueueWithDialog(activity, request, callback, false);
    }

    /**
     * 查询诊所公告
     */
    public static void getAnnouncementPage(Activity activity, Long hospitalId, int page, int pageSize,
                                           TypedApiCallback<List<HospitalAnnouncement>> callback) {

        // Page and page size are primitive ints forwarded without any bounds check. A zero or
        // negative value reaches the server as given.
        JsonPostRequest request = JsonPostRequest.of("https://api.example/", "notify/announcement/more");
        request.addParam("hospitalId", hospitalId);
        request.addParam("page", page);
        request.addParam("pageSize", pageSize);
        ApiClient.enqueueWithDialog(activity, request, callback, false);
    }

    /**
     * 根据关键字搜索医院
     *
     * @param keyword    关键字
     * @param code       编码
     * @param regionId   行政区code
     * @param lat        纬度
     * @param lng        经度
     * @param pageNumber 当前页码
     * @param pageSize   每页条数
     */
    public static void searchHospitals(String keyword, String code, Long regionId, Double lat, Double lng,
                                       int pageNumber, int pageSize, TypedApiCallback<List<Hospital>> callback) {

        // Has no Activity parameter and enqueues with null. Search results are paged with the same
        // page and pageSize keys used by getAnnouncementPage.
        JsonPostRequest request = JsonPostRequest.of("https://api.example/", "hospital/list");
        // The search keyword is sent under the key "name", and pageNumber below goes out as
        // "page". The parameter names of this method do not match the request keys.
        request.addParam("name", (Object) keyword);
        request.addParam("code", (Object) code);
        request.addParam("regionId", regionId);
        // Latitude and longitude are boxed Doubles here, so callers may pass null when no location
        // is known. The inventory paging call further down takes primitive doubles instead.
        request.addParam("lat", lat);
        request.addParam("lng", lng);
        request.addParam("page", pageNumber);
        request.addParam("pageSize", pageSize);
        ApiClient.enqueueWithDialog(null, request, callback, false);
    }

    /**
     * 查询接种记录中的医院
     *
     * @param childId 儿童id
     */
    public static void getHospitalsByChildId(Activity activity, Long childId, TypedApiCallback<List<Hospital>> callback) {

        // Looks up hospitals from the child's vaccination history using only the child id. No
        // hospital id or paging parameters are sent.
        JsonPostRequest request = JsonPostRequest.of("https://api.example/", "hospital/findHisByChildId");
        request.addParam("childId", childId);
        ApiClient.enqueueWithDialog(activity, request, callback, false);
    }

    /**
     * 获取医院评价指标
     *
     * @param hospitalId 医院ID
     */
    public static void getEvaluationIndex(Activity activity, Long hospitalId, TypedApiCallback<ResultHospitalAppraise> callback) {

        // Fetches the evaluation criteria for one hospital. The evaluation status and detail calls
        // below identify the evaluation by both child id and hospital id.
        JsonPostRequest request = JsonPostRequest.of("https://api.example/", "hospital/evaluationIndex");
        request.addParam("hospitalId", hospitalId);
        ApiClient.enqueueWithDialog(activity, request, callback, false);
    }

    /**
     * 获取评价状态
     *
     * @param childId    儿童id
     * @param hospitalId 医院id
     */
    public static void getEvaluationStatus(Activity activity, Long childId, Long hospitalId, TypedApiCallback<ResultHospitalIsEvaluate> callback) {

        // Sends the same childId and hospitalId pair as getEvaluationDetail, so both calls refer
        // to one child's evaluation of one hospital.
        JsonPostRequest request = JsonPostRequest.of("https://api.example/", "hospital/isEvaluated");
        request.addParam("childId", childId);
        request.addParam("hospitalId", hospitalId);
        ApiClient.enqueueWithDialog(activity, request, callback, false);
    }

    /**
     * 获取已评价信息详情
     *
     * @param childId    儿童id
     * @param hospitalId 医院id
     */
    public static void getEvaluationDetail(Activity activity, Long childId, Long hospitalId,
                                           TypedApiCallback<ResultHospitalEvaluate> callback) {

        JsonPostRequest request = JsonPostRequest.of("https://api.example/", "hospital/evaluationDetail");
        request.addParam("childId", childId);
        request.addParam("hospitalId", hospitalId);
        ApiClient.enqueueWithDialog(activity, request, callback, false);
    }

    /**
     * 评价
     *
     * @param childId       儿童id
     * @param hospitalId    诊所id
     * @param inoculateDate 接种日期
     * @param inoculation   接种疫苗信息列表
     * @param evaluation    评价项集合
     */
    public static void submitEvaluation(Activity activity, Long childId, Long hospitalId, String inoculateDate,
                                        List<SimplestVaccineInfo> inoculation, List<Evaluation> evaluation, TypedApiCallback<Boolean> callback) {

        // Submits one evaluation. The inoculation and evaluation lists are added as whole objects,
        // and the vaccination date is sent under the key "inoculateTime".
        JsonPostRequest request = JsonPostRequest.of("https://api.example/", "hospital/evaluate");
        request.addParam("childId", childId);
        request.addParam("hospitalId", hospitalId);
        request.addParam("inoculateTime", (Object) inoculateDate);
        request.addParam("inoculation", inoculation);
        request.addParam("evaluation", evaluation);
        request.addParam("inoculateTime", (Object) inoculateDate);
        request.addParam("inoculateTime", (Object) inoculateDate);
        ApiClient.enqueueWithDialog(activity, request, callback, false);
    }

    /**
     * 查询诊所疫苗库存情况
     */
    public static void getHospitalInventory(Activity activity, Long hospitalId, TypedApiCallback<ResultHospitalInventory> callback) {

        // Whole-hospital inventory uses the v4 path. It is queried by hospital id alone, unlike
        // the per-vaccine lookup below.
        JsonPostRequest request = JsonPostRequest.of("https://api.example/", "inventory/findByHospitalId/v4");
        request.addParam("hospitalId", hospitalId);
        ApiClient.enqueueWithDialog(activity, request, callback, false);
    }

    /**
     * 根据疫苗ID与诊所ID，查询库存
     *
     * @param hospitalId 诊所id
     * @param vaccList   疫苗列表，（不该库存的查询传null）
     */
    public static void getVaccineInventory(Long hospitalId, List<RequestInventoryVaccine> vaccList,
                                           TypedApiCallback<ResultVaccineInventory> callback) {

        // vaccList may be null. InventoryManager.loadUpdateTime passes null here and reads only
        // the update time from the response.
        JsonPostRequest request = JsonPostRequest.of("https://api.example/", "inventory/findByHospitalIdAndVccId/v2");
        request.addParam("hospitalId", hospitalId);
        request.addParam("vaccList", vaccList);
        ApiClient.enqueueWithDialog(null, request, callback, false);
    }

    /**
     * 分页查询有库存的诊所列表
     *
     * @param regionId 行政区id
     * @param clsId    疫苗分类id
     * @param lat      纬度
     * @param lng      经度
     * @param pageNum  开始页
     * @param pageSize 每页限制
     */
    public static void getInventoryHospitalsPage(Long regionId, String clsId, double lat, double lng, int pageNum,
                                                 int pageSize, TypedApiCallback<ResultInventoryHospital> callback) {
        // Has no Activity parameter. Latitude and longitude are primitive doubles, so they are
        // always sent, with 0.0 when the caller has nothing better.
        JsonPostRequest request = JsonPostRequest.of("https://api.example/", "inventory/moreHospital");
        request.addParam("regionId", regionId);
        request.addParam("clsId", (Object) clsId);
        request.addParam("lat", lat);
        request.addParam("lng", lng);
        // The page number goes out as "pageNum" on this endpoint, whereas the other paged calls in
        // this class use "page".
        request.addParam("pageNum", pageNum);
        request.addParam("pageSize", pageSize);
        ApiClient.enqueueWithDialog(null, request, callback, false);
    }

    /**
     * 根据疫苗类接口与诊所id, 查询库存
     *
     * @param hospitalId 诊所id
     * @param clsId      疫苗分类id
     */
    public static void getVaccineClsInventory(Long hospitalId, String clsId, TypedApiCallback<ResultVaccineClsInventory> callback) {
        // Combines a hospital id with a vaccine class id. The class id is a String, while hospital
        // and region ids in this class are Long.
        JsonPostRequest request = JsonPostRequest.of("https://api.example/", "inventory/findByHospitalAndClsId/v2");
        request.addParam("clsId", (Object) clsId);
        request.addParam("hospitalId", hospitalId);
        ApiClient.enqueueWithDialog(null, request, callback, false);
    }

    /**
     * 查询提供专项疫苗诊所的放苗日期
     */
    public static void getSpecialVaccineServiceDays(Long hospitalId, TypedApiCallback<ResultHospitalSpecialVaccineServiceDay> callback) {
        // The path string is used exactly as written. The request carries only the hospital id.
        JsonPostRequest request = JsonPostRequest.of("https://api.example/", "hospital/specail/inocVaccDays");
        request.addParam("hospitalId", hospitalId);
        ApiClient.enqueueWithDialog(null, request, callback, false);
    }

    /**
     * 获取功能图标
     *
     * @param hospitalId 诊所id
     * @param funcType   功能类型
     */
    public static void getFunctionIconConfig(long hospitalId, int funcType,
                                             TypedApiCallback<ResultHospitalOnlineNumberConfig> typedApiCallback) {

        // hospitalId is a primitive long here, so a null id cannot reach this request. The other
        // methods accept a nullable Long.
        JsonPostRequest request = JsonPostRequest.of("https://api.example/", "common/getIconByFunction");
        request.addParam("hospitalId", hospitalId);
        request.addParam("funcType", funcType);
        ApiClient.enqueueWithDialog(null, request, typedApiCallback, false);
    }
}
