/*
 * Wraps each inoculation-feedback server endpoint in a static method that builds a JsonPostRequest
 * from a fixed base address and a relative path, copies its arguments into named body parameters,
 * and passes request and typed callback to ApiClient.enqueueWithDialog. No state is kept, so every
 * call is independent and results arrive only through the callback, whose type argument states
 * what the response data is expected to hold. The methods differ only in path, parameter names,
 * whether an Activity is forwarded (several pass null), and the final boolean flag.
 * InoculationFeedbackManager uses keepRemark, fetchRemark and checkOpenRegions to refresh its
 * cached tips and to find regions where feedback is open.
 */
package com.evrodor.module.base.model.inoculation.feedback;

import android.app.Activity;

import com.evrodor.module.base.api.ApiClient;
import com.evrodor.module.base.api.JsonPostRequest;
import com.evrodor.module.base.api.TypedApiCallback;
import com.evrodor.module.base.api.response.result.ResultCheckRegionInoculateFeedback;
import com.evrodor.module.base.api.response.result.ResultFeedbackState;
import com.evrodor.module.base.api.response.result.ResultInoculationConfig;
import com.evrodor.module.base.model.db.DBSymptom;
import com.evrodor.module.base.model.vo.FeedbackVaccine;
import com.evrodor.module.base.model.vo.InoculationFeedback;
import com.evrodor.module.base.model.vo.InoculationFeedbackReason;
import com.evrodor.module.base.model.vo.RuleVaccine;

import java.util.List;

/**
 * 接种反馈接口
 */
public class FeedbackApi {

    // 获取接种留观须知
    public static void fetchRemark(TypedApiCallback<String> callback) {
        // Sends an empty body with no Activity and the flag false; InoculationFeedbackManager
        // caches the returned string under its notice key.
        JsonPostRequest request = JsonPostRequest.of("https://api.service-host.example/", "vcc/remark");
        ApiClient.enqueueWithDialog(null, request, callback, false);
    }


    public static void fetchPredefinedSymptoms(Activity activity, boolean progress, TypedApiCallback<List<DBSymptom>> callback) {
        // This is the only method here where the last enqueue flag comes from the caller instead
        // of being fixed.
        JsonPostRequest request = JsonPostRequest.of("https://api.service-host.example/", "report/predefinedSymptoms");
        ApiClient.enqueueWithDialog(activity, request, callback, progress);
    }

    // 获取接种留观提示备注
    public static void keepRemark(TypedApiCallback<String> callback) {
        JsonPostRequest request = JsonPostRequest.of("https://api.service-host.example/", "vcc/keepRemark");
        ApiClient.enqueueWithDialog(null, request, callback, false);
    }

    // 获取接种医院疫苗计划疫苗列表
    public static void fetchHospitalPlan(Activity activity, Long hospitalId, TypedApiCallback<List<RuleVaccine>> callback) {
        JsonPostRequest request = JsonPostRequest.of("https://api.service-host.example/", "vcc/findHospitalPlan");
        // hospitalId is a boxed Long, so a null value reaches addParam unchanged, unlike the
        // primitive ids in fetchFeedbackState and fetchInoculationConfig.
        request.addParam("hospitalId", hospitalId);
        ApiClient.enqueueWithDialog(activity, request, callback, true);
    }

    // 获取接种反馈状态
    public static void fetchFeedbackState(long childId, TypedApiCallback<ResultFeedbackState> callback) {
        JsonPostRequest request = JsonPostRequest.of("https://api.service-host.example/", "appmsgmanage/inoculate/inocexaminefeedbackInfo");
        // childId is a primitive long here, so this call can never send a null child id.
        request.addParam("childId", childId);
        ApiClient.enqueueWithDialog(null, request, callback, true);
    }

    // 新接种反馈提交
    public static void submitFeedback(long childId, String reminderId, String reason, List<String> vccIds, int operator, long msgId, TypedApiCallback<Void> callback) {
        // Wire keys differ from parameter names: reminderId goes out as nextTime, operator as
        // source, msgId as configId, and the whole vccIds list under the singular key vccId.
        JsonPostRequest request = JsonPostRequest.of("https://api.service-host.example/", "appmsgmanage/newfeedback");
        request.addParam("childId", childId);
        // The explicit Object cast decides at compile time which addParam overload the String
        // binds to; the same pattern is used for every String parameter in this class.
        request.addParam("reason", (Object) reason);
        request.addParam("vccId", vccIds);
        request.addParam("nextTime", (Object) reminderId);
        request.addParam("source", operator);
        request.addParam("configId", msgId);
        ApiClient.enqueueWithDialog(null, request, callback, false);
    }

    // 新接种反馈获取
    public static void fetchFeedbackReason(Long childId, List<String> vccIds, String date, int operator, TypedApiCallback<InoculationFeedbackReason> callback) {
        // Uses the same childId, vccId, nextTime and source keys as submitFeedback, with date sent
        // as nextTime, but sends no configId.
        JsonPostRequest request = JsonPostRequest.of("https://api.service-host.example/", "appmsgmanage/newGetFeedback");
        request.addParam("childId", childId);
        request.addParam("vccId", vccIds);
        request.addParam("nextTime", (Object) date);
        request.addParam("source", operator);
        ApiClient.enqueueWithDialog(null, request, callback, false);
    }


    // 获取反馈选项
    public static void fetchFeedbackOptions(Activity activity, TypedApiCallback<List<InoculationFeedbackReason>> callback) {
        // Takes no parameters; the reasons returned have the same type that FeedbackReasonDialog
        // lists and passes back to its listener.
        JsonPostRequest request = JsonPostRequest.of("https://api.service-host.example/", "appmsgmanage/getFeedbackOptions");
        ApiClient.enqueueWithDialog(activity, request, callback, false);
    }

    /**
     * Submits a new inoculation reaction report for one child, with the Activity and a true flag
     * passed to the enqueue call; the callback is typed to receive a Long.
     */
    public static void commitInoculation(Activity activity,
                                         String phone,
                                         Long childId,
                                         Long hospitalId,
                                         Long regionId,
                                         int gender,
                                         String childName,
                                         String birthday,
                                         int temp,
                                         int swelling,
                                         int inducered,
                                         String inoculateTime,
                                         List<FeedbackVaccine> vccList,
                                         String desc,
                                         String imgUrls,
                                         TypedApiCallback<Long> callback) {
        JsonPostRequest request = JsonPostRequest.of("https://api.service-host.example/", "appmsgmanage/inoculate/commit");
        // Renamed on the wire: phone becomes userName, birthday becomes birthdate, temp, swelling
        // and inducered become tempType, swellingType and indurationType, and desc becomes descr.
        request.addParam("userName", (Object) phone);
        request.addParam("childId", childId);
        request.addParam("hospitalId", hospitalId);
        request.addParam("regionId", regionId);
        request.addParam("gender", gender);
        request.addParam("childName", (Object) childName);
        request.addParam("birthdate", (Object) birthday);
        request.addParam("tempType", temp);
        request.addParam("swellingType", swelling);
        request.addParam("indurationType", inducered);
        request.addParam("inoculationTime", (Object) inoculateTime);
        // The FeedbackVaccine list is handed over as objects, so the body shape depends on how
        // JsonPostRequest serializes them.
        request.addParam("vccList", vccList);
        request.addParam("descr", (Object) desc);
        // imgUrls is one String, not a list, so several images must already be joined by the
        // caller.
        request.addParam("imgUrls", (Object) imgUrls);
        ApiClient.enqueueWithDialog(activity, request, callback, true);
    }

    /**
     * Adds a description and images to an existing feedback identified by both childId and
     * feedbackId, using the same descr and imgUrls keys as commitInoculation.
     */
    public static void addInoculationFeedback(Activity activity, Long childId, Long feedbackId, String desc, String imgUrls, TypedApiCallback<Void> callback) {
        JsonPostRequest request = JsonPostRequest.of("https://api.service-host.example/", "appmsgmanage/inoculate/add");
        request.addParam("childId", childId);
        request.addParam("feedbackId", feedbackId);
        request.addParam("descr", (Object) desc);
        request.addParam("imgUrls", (Object) imgUrls);
        ApiClient.enqueueWithDialog(activity, request, callback, true);
    }

    public static void checkOpenRegions(Activity activity, List<Long> regionIds, TypedApiCallback<List<ResultCheckRegionInoculateFeedback>> callback) {
        JsonPostRequest request = JsonPostRequest.of("https://api.service-host.example/", "appmsgmanage/inoculate/hasOpen");
        // InoculationFeedbackManager sends a deduplicated list here and reads regionId and enabled
        // from each returned item.
        request.addParam("regionIds", regionIds);
        ApiClient.enqueueWithDialog(activity, request, callback, false);
    }

    public static void findInoculationFeedback(Long childId, Long feedbackId, TypedApiCallback<InoculationFeedback> callback) {
        JsonPostRequest request = JsonPostRequest.of("https://api.service-host.example/", "appmsgmanage/inoculate/find");
        request.addParam("childId", childId);
        request.addParam("feedbackId", feedbackId);
        // Unlike most calls, no Activity is passed here even though the flag is true.
        ApiClient.enqueueWithDialog(null, request, callback, true);
    }

    public static void listInoculationFeedbacks(Activity activity, List<Long> childIds, int pageNum, int pageSize, TypedApiCallback<List<InoculationFeedback>> callback) {
        JsonPostRequest request = JsonPostRequest.of("https://api.service-host.example/", "appmsgmanage/inoculate/get-list");
        request.addParam("childIds", childIds);
        // pageNum is sent under the key page, next to pageSize.
        request.addParam("page", pageNum);
        request.addParam("pageSize", pageSize);
        ApiClient.enqueueWithDialog(activity, request, callback, false);
    }

    public static void fetchInoculationConfig(Activity activity, long regionId, TypedApiCallback<ResultInoculationConfig> callback) {
        JsonPostRequest request = JsonPostRequest.of("https://api.service-host.example/", "childinocexamine/getConfig");
        request.addParam("regionId", regionId);
        ApiClient.enqueueWithDialog(activity, request, callback, false);
    }
}
