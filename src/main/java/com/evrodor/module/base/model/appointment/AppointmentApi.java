/*
 * Wraps each appointment endpoint in one static method. Each builds a JSON POST to HOST plus a
 * fixed path, adds its arguments under the keys the server expects, and queues it through
 * ApiClient with the caller's callback. Nothing is stored between calls, and every answer reaches
 * only the callback given. The strings in addParam are what go over the wire, so a Java
 * parameter's name can differ from its key without effect.
 */
package com.evrodor.module.base.model.appointment;

import android.app.Activity;

import com.evrodor.module.base.api.ApiClient;
import com.evrodor.module.base.api.ApiListener;
import com.evrodor.module.base.api.JsonPostRequest;
import com.evrodor.module.base.api.TypedApiCallback;
import com.evrodor.module.base.api.response.GetAppointmentDateListResponse;
import com.evrodor.module.base.api.response.result.ResultAppointmentDefaultNotice;
import com.evrodor.module.base.api.response.result.ResultAppointmentNextVaccine;
import com.evrodor.module.base.api.response.result.ResultAppointmentNotice;
import com.evrodor.module.base.api.response.result.ResultAppointmentTimeList;
import com.evrodor.module.base.api.response.result.ResultAppointmentVaccineList;
import com.evrodor.module.base.api.response.result.ResultAppointmentVaccineListState;
import com.evrodor.module.base.api.response.result.ResultChildAppointmentCount;
import com.evrodor.module.base.api.response.result.ResultMakeAppointment;
import com.evrodor.module.base.api.response.result.ResultTicketCheckIn;
import com.evrodor.module.base.model.db.DBAppointmentVaccine;
import com.evrodor.module.base.model.db.DBHospitalAppointmentConfig;
import com.evrodor.module.base.model.vo.Appointment;
import com.evrodor.module.base.model.vo.AppointmentInLineDetail;
import com.evrodor.module.base.model.vo.AppointmentSearchHospital;
import com.evrodor.module.base.model.vo.AppointmentVaccineGuide;
import com.evrodor.module.base.model.vo.FreeVccInsurancesInfo;

import java.util.List;

/**
 * 预约相关接口 (appointment booking, records, tickets and notices), as AppointmentRepository and
 * the appointment screens call them.
 */
public class AppointmentApi {

    /**
     * Every request path below is relative to this base, so changing it moves all the endpoints
     * together.
     */
    private static final String HOST = "https://api.example/";

    /**
     * 预约
     */
    public static void makeAppointment(Long hospitalId, String hospitalCode, String refDate, int hh, String startTime, String endTime, String dateNote,
                                       Appointment.ExtraInfo extraInfo, List<?> stockVaccines, List<DBAppointmentVaccine> vaccines,
                                       TypedApiCallback<ResultMakeAppointment> callback) {
        // stockVaccines is sent as "stockVaccList" and vaccines as "vaccList". Unlike most methods
        // here, it also sends the extra info object and the hour slot hh as they are. No activity
        // is passed to enqueueWithDialog.
        JsonPostRequest post = JsonPostRequest.of(HOST, "appointment/makeAppointment");
        post.addParam("hospitalId", hospitalId);
        post.addParam("hospitalCode", hospitalCode);
        post.addParam("refDate", refDate);
        post.addParam("hh", hh);
        post.addParam("startTime", startTime);
        post.addParam("endTime", endTime);
        post.addParam("dateNote", dateNote);
        post.addParam("extraInfo", extraInfo);
        post.addParam("stockVaccList", stockVaccines);
        post.addParam("vaccList", vaccines);
        ApiClient.enqueueWithDialog(null, post, callback, false);
    }

    /**
     * 预约记录
     */
    public static void fetchAppointmentList(Activity activity, TypedApiCallback<List<Appointment>> callback) {
        // Sends no parameters of its own. It is the only call here that passes true as the last
        // argument to enqueueWithDialog.
        JsonPostRequest post = JsonPostRequest.of(HOST, "appointment/findAppointmentList");
        ApiClient.enqueueWithDialog(activity, post, callback, true);
    }

    /**
     * 小孩当前的预约
     */
    public static void loadAppointment(Activity activity, long childId, TypedApiCallback<Appointment> callback) {
        // One of the few calls that passes the caller's activity to enqueueWithDialog.
        JsonPostRequest post = JsonPostRequest.of(HOST, "appointment/findChildAppointment");
        post.addParam("childId", childId);
        ApiClient.enqueueWithDialog(activity, post, callback, false);
    }

    /**
     * 预约详情
     */
    public static void fetchAppointment(long childId, long appointmentId, TypedApiCallback<Appointment> callback) {
        // Both ids are sent so the server can match the appointment to the child.
        JsonPostRequest post = JsonPostRequest.of(HOST, "appointment/detail");
        post.addParam("childId", childId);
        post.addParam("appointmentId", appointmentId);
        ApiClient.enqueueWithDialog(null, post, callback, false);
    }

    /**
     * 取消预约
     */
    public static void cancelAppointment(long appointmentId, String appointmentCode, long childId, long hospitalId, TypedApiCallback<Void> callback) {
        // Sends both the numeric appointment id and its code, together with the child and
        // hospital.
        JsonPostRequest post = JsonPostRequest.of(HOST, "appointment/cancel");
        post.addParam("appointmentId", appointmentId);
        post.addParam("appointmentCode", appointmentCode);
        post.addParam("childId", childId);
        post.addParam("hospitalId", hospitalId);
        ApiClient.enqueueWithDialog(null, post, callback, false);
    }

    /**
     * 检查已有预约的医院: the server refuses when the account's existing appointments rule out booking there
     */
    public static void checkHospitalAppointment(Long hospitalId, TypedApiCallback<Void> callback) {
        // Sends only the hospital. The answer carries no data, so success and failure are the
        // whole result.
        JsonPostRequest post = JsonPostRequest.of(HOST, "appointment/checkHospital");
        post.addParam("hospitalId", hospitalId);
        ApiClient.enqueueWithDialog(null, post, callback, false);
    }

    /**
     * 完成预约 (取号/接种后)
     */
    public static void completeAppointment(String appointmentCode, String childNo, String birthday, int type, TypedApiCallback<Void> callback) {
        // type is sent as given. childNo and birthday identify the child here rather than childId.
        JsonPostRequest post = JsonPostRequest.of(HOST, "appointment/complete");
        post.addParam("appointmentCode", appointmentCode);
        post.addParam("childNo", childNo);
        post.addParam("birthday", birthday);
        post.addParam("type", type);
        ApiClient.enqueueWithDialog(null, post, callback, false);
    }

    /**
     * 确认预约 (no answer is awaited)
     */
    public static void confirmAppointment(long appointmentId, String appointmentCode) {
        // Queued with plain ApiClient.enqueue rather than enqueueWithDialog.
        JsonPostRequest post = JsonPostRequest.of(HOST, "appointment/confirm");
        post.addParam("appointmentId", appointmentId);
        post.addParam("appointmentCode", appointmentCode);
        ApiClient.enqueue(post, new TypedApiCallback<Void>() {
            // Success is ignored, and no failure handling is added here, so the caller learns
            // nothing.
            @Override
            public void onSuccess(com.evrodor.module.base.api.response.ApiResponse<Void> response) {
            }
        });
    }

    /**
     * 预约日期列表
     */
    public static void getAppointmentDateList(Long hospitalId, String childNo, String birthday, String date, String mobile, String vccIds, boolean refresh,
                                              ApiListener<GetAppointmentDateListResponse> callback) {
        // vccIds goes as one String here, while the vaccine-list and insurance calls send a
        // List<String>. refresh is passed through as a boolean. This is the only method taking an
        // ApiListener rather than a TypedApiCallback.
        JsonPostRequest post = JsonPostRequest.of(HOST, "appointment/getAppointmentDateList");
        post.addParam("hospitalId", hospitalId);
        post.addParam("childNo", childNo);
        post.addParam("birthday", birthday);
        post.addParam("date", date);
        post.addParam("mobile", mobile);
        post.addParam("vccIds", vccIds);
        post.addParam("refresh", refresh);
        ApiClient.enqueueWithDialog(null, post, callback, false);
    }

    /**
     * 预约日期下的时间段
     */
    public static void getAppointmentTimeList(Long hospitalId, String date, String childNo, String birthday, String vccIds, boolean refresh,
                                              TypedApiCallback<ResultAppointmentTimeList> callback) {
        // Sends the same child and vaccine keys as the date list, but without mobile; date is the
        // day whose time slots are wanted.
        JsonPostRequest post = JsonPostRequest.of(HOST, "appointment/getAppointmentTimeList");
        post.addParam("hospitalId", hospitalId);
        post.addParam("date", date);
        post.addParam("childNo", childNo);
        post.addParam("birthday", birthday);
        post.addParam("vccIds", vccIds);
        post.addParam("refresh", refresh);
        ApiClient.enqueueWithDialog(null, post, callback, false);
    }

    /**
     * 所选疫苗在所选日期是否可约
     */
    public static void getAppointmentVaccineState(Long childId, Long hospitalId, List<?> vaccines, TypedApiCallback<ResultAppointmentVaccineListState> callback) {
        // The list's element type is left open (List<?>), and it is sent under "vaccList" as
        // given.
        JsonPostRequest post = JsonPostRequest.of(HOST, "appointment/vaccineState");
        post.addParam("childId", childId);
        post.addParam("hospitalId", hospitalId);
        post.addParam("vaccList", vaccines);
        ApiClient.enqueueWithDialog(null, post, callback, false);
    }

    /**
     * 下一针可预约的疫苗
     */
    public static void getAppointmentNextVaccine(Long hospitalId, List<DBAppointmentVaccine> vaccines, TypedApiCallback<ResultAppointmentNextVaccine> callback) {
        // Only the hospital and the vaccines already chosen are sent; no child id goes with this
        // request.
        JsonPostRequest post = JsonPostRequest.of(HOST, "appointment/nextVaccine");
        post.addParam("hospitalId", hospitalId);
        post.addParam("vaccList", vaccines);
        ApiClient.enqueueWithDialog(null, post, callback, false);
    }

    /**
     * 小孩在该门诊的预约次数
     */
    public static void getChildAppointmentCount(Long hospitalId, Long childId, TypedApiCallback<ResultChildAppointmentCount> callback) {
        // Both ids are boxed Long and are added as they are.
        JsonPostRequest post = JsonPostRequest.of(HOST, "appointment/childAppointmentCount");
        post.addParam("hospitalId", hospitalId);
        post.addParam("childId", childId);
        ApiClient.enqueueWithDialog(null, post, callback, false);
    }

    /**
     * 门诊默认预约须知
     */
    public static void getDefaultNotice(String childId, long hospitalId, TypedApiCallback<ResultAppointmentDefaultNotice> callback) {
        // childId is a String here, unlike the Long or long used by the other calls.
        JsonPostRequest post = JsonPostRequest.of(HOST, "appointment/defaultNotice");
        post.addParam("childId", childId);
        post.addParam("hospitalId", hospitalId);
        ApiClient.enqueueWithDialog(null, post, callback, false);
    }

    /**
     * 预约须知
     */
    public static void fetchAppointmentNotice(long hospitalId, long regionId, TypedApiCallback<ResultAppointmentNotice> callback) {
        // The notice is looked up by hospital and region; no child goes with it.
        JsonPostRequest post = JsonPostRequest.of(HOST, "appointment/notice");
        post.addParam("hospitalId", hospitalId);
        post.addParam("regionId", regionId);
        ApiClient.enqueueWithDialog(null, post, callback, false);
    }

    /**
     * 可预约的门诊
     */
    public static void searchAppointmentHospitals(String keyword, Long hospitalId, int pageIndex, int pageSize, TypedApiCallback<List<AppointmentSearchHospital>> callback) {
        // pageIndex and pageSize go to the server unchanged, so paging is the caller's job.
        JsonPostRequest post = JsonPostRequest.of(HOST, "appointment/searchHospital");
        post.addParam("keyword", keyword);
        post.addParam("hospitalId", hospitalId);
        post.addParam("pageIndex", pageIndex);
        post.addParam("pageSize", pageSize);
        ApiClient.enqueueWithDialog(null, post, callback, false);
    }

    /**
     * 门诊预约配置
     */
    public static void fetchHospitalAppointmentConfig(Activity activity, Long hospitalId, TypedApiCallback<DBHospitalAppointmentConfig> callback) {
        // The only path outside "appointment/". It passes the caller's activity.
        JsonPostRequest post = JsonPostRequest.of(HOST, "hospital/appointmentConfig");
        post.addParam("hospitalId", hospitalId);
        ApiClient.enqueueWithDialog(activity, post, callback, false);
    }

    /**
     * 取号码
     */
    public static void fetchTicketCode(Activity activity, String appointmentCode, String hospitalCode, TypedApiCallback<ResultTicketCheckIn> callback) {
        // Identifies the appointment by its code and the hospital by its code rather than by ids.
        // It passes the caller's activity.
        JsonPostRequest post = JsonPostRequest.of(HOST, "appointment/ticket/checkIn");
        post.addParam("appointmentCode", appointmentCode);
        post.addParam("hospitalCode", hospitalCode);
        ApiClient.enqueueWithDialog(activity, post, callback, false);
    }

    /**
     * 排队详情
     */
    public static void fetchInLineDetail(long hospitalId, long appointmentId, String appointmentCode, Long childId, int status, TypedApiCallback<AppointmentInLineDetail> callback) {
        // status is sent with the ids and the code, and the server answers with one in-line detail
        // object.
        JsonPostRequest post = JsonPostRequest.of(HOST, "appointment/inLineDetail");
        post.addParam("hospitalId", hospitalId);
        post.addParam("appointmentId", appointmentId);
        post.addParam("appointmentCode", appointmentCode);
        post.addParam("childId", childId);
        post.addParam("status", status);
        ApiClient.enqueueWithDialog(null, post, callback, false);
    }

    /**
     * 疫苗接种指引
     */
    public static void fetchVaccineGuide(Long childId, Long hospitalId, List<DBAppointmentVaccine> vaccines, TypedApiCallback<List<AppointmentVaccineGuide>> callback) {
        // Sends the same child, hospital and "vaccList" keys as getAppointmentVaccineState, but
        // expects a list of guides in answer.
        JsonPostRequest post = JsonPostRequest.of(HOST, "appointment/vaccineGuide");
        post.addParam("childId", childId);
        post.addParam("hospitalId", hospitalId);
        post.addParam("vaccList", vaccines);
        ApiClient.enqueueWithDialog(null, post, callback, false);
    }

    /**
     * 可预约疫苗列表
     */
    public static void fetchAppointmentVaccineList(Long childId, List<String> vccIds, Long hospitalId, TypedApiCallback<ResultAppointmentVaccineList> callback) {
        // vccIds is sent as a list under "vccIds", with the child and hospital alongside.
        JsonPostRequest post = JsonPostRequest.of(HOST, "appointment/vaccineList");
        post.addParam("childId", childId);
        post.addParam("vccIds", vccIds);
        post.addParam("hospitalId", hospitalId);
        ApiClient.enqueueWithDialog(null, post, callback, false);
    }

    /**
     * 免费疫苗保险
     */
    public static void fetchFreeVaccineInsurance(long hospitalId, List<String> vccIds, TypedApiCallback<FreeVccInsurancesInfo> callback) {
        // hospitalId is a primitive long here, so it can never be null, and vccIds is sent as a
        // list.
        JsonPostRequest post = JsonPostRequest.of(HOST, "appointment/freeVaccineInsurance");
        post.addParam("hospitalId", hospitalId);
        post.addParam("vccIds", vccIds);
        ApiClient.enqueueWithDialog(null, post, callback, false);
    }
}
