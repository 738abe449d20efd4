package com.evrodor.module.base.model.appointment;

import android.app.Activity;

import com.evrodor.module.base.api.ApiClient;
import com.evrodor.module.base.api.JsonPostRequest;
import com.evrodor.module.base.api.TypedApiCallback;
import com.evrodor.module.base.api.response.result.ResultAppointmentNotice;
import com.evrodor.module.base.api.response.result.ResultAppointmentVaccineList;
import com.evrodor.module.base.api.response.result.ResultMakeAppointment;
import com.evrodor.module.base.api.response.result.ResultTicketCheckIn;
import com.evrodor.module.base.model.db.DBAppointmentVaccine;
import com.evrodor.module.base.model.db.DBHospitalAppointmentConfig;
import com.evrodor.module.base.model.vo.Appointment;
import com.evrodor.module.base.model.vo.AppointmentInLineDetail;
import com.evrodor.module.base.model.vo.AppointmentVaccineGuide;
import com.evrodor.module.base.model.vo.FreeVccInsurancesInfo;

import java.util.List;

/**
 * The appointment endpoints that AppointmentRepository calls: a child's appointment, making,
 * cancelling and completing one, the hospital's notice and appointment settings, the vaccines an
 * appointment may take, the queue and ticket of the visit.
 */
public class AppointmentApi {

    private static final String HOST = "https://api.example/";

    private static JsonPostRequest post(String path) {
        return JsonPostRequest.of(HOST, path);
    }

    /**
     * The child's current appointment.
     */
    public static void loadAppointment(Activity activity, long childId, TypedApiCallback<Appointment> callback) {
        JsonPostRequest post = post("appointment/getChildAppointment");
        post.addParam("childId", childId);
        ApiClient.enqueueWithDialog(activity, post, callback, false);
    }

    /**
     * One appointment of the child by its id.
     */
    public static void fetchAppointment(long childId, long id, TypedApiCallback<Appointment> callback) {
        JsonPostRequest post = post("appointment/getAppointment");
        post.addParam("childId", childId);
        post.addParam("id", id);
        ApiClient.enqueueWithDialog(null, post, callback, false);
    }

    /**
     * The notice a hospital shows before an appointment is made.
     */
    public static void fetchAppointmentNotice(long hospitalId, long regionId, TypedApiCallback<ResultAppointmentNotice> callback) {
        JsonPostRequest post = post("appointment/getAppointmentNotice");
        post.addParam("hospitalId", hospitalId);
        post.addParam("regionId", regionId);
        ApiClient.enqueueWithDialog(null, post, callback, false);
    }

    /**
     * Records that the user has read the hospital's notice; nobody waits for the answer.
     */
    public static void confirmAppointment(long hospitalId, String noticeContent) {
        JsonPostRequest post = post("appointment/confirmAppointmentNotice");
        post.addParam("hospitalId", hospitalId);
        post.addParam("noticeContent", noticeContent);
        ApiClient.enqueueWithDialog(null, post, new TypedApiCallback<Void>() {
            @Override
            public void onSuccess(com.evrodor.module.base.api.response.ApiResponse<Void> response) {
            }
        }, false);
    }

    /**
     * Marks the appointment done (type: why), for the child with that vaccination number and
     * birthday.
     */
    public static void completeAppointment(String appointmentCode, String childNo, String birthday, int type, TypedApiCallback<Void> callback) {
        JsonPostRequest post = post("appointment/completeAppointment");
        post.addParam("appointmentCode", appointmentCode);
        post.addParam("childNo", childNo);
        post.addParam("birthday", birthday);
        post.addParam("type", type);
        ApiClient.enqueueWithDialog(null, post, callback, false);
    }

    public static void cancelAppointment(long appointmentId, String appointmentCode, long childId, long hospitalId, TypedApiCallback<Void> callback) {
        JsonPostRequest post = post("appointment/cancelAppointment");
        post.addParam("appointmentId", appointmentId);
        post.addParam("appointmentCode", appointmentCode);
        post.addParam("childId", childId);
        post.addParam("hospitalId", hospitalId);
        ApiClient.enqueueWithDialog(null, post, callback, false);
    }

    /**
     * Books the time slot (hh, startTime-endTime) of the day (refDate) at the hospital for the
     * child in extraInfo, with the stocked vaccines chosen and the planned ones.
     */
    public static void makeAppointment(Long hospitalId, String hospitalCode, String refDate, int hh, String startTime, String endTime, String dateNote, Appointment.ExtraInfo extraInfo, List<DBAppointmentVaccine> stockVaccines, List<DBAppointmentVaccine> vaccines, TypedApiCallback<ResultMakeAppointment> callback) {
        JsonPostRequest post = post("appointment/makeAppointment");
        post.addParam("hospitalId", hospitalId);
        post.addParam("hospitalCode", hospitalCode);
        post.addParam("refDate", refDate);
        post.addParam("hh", hh);
        post.addParam("startTime", startTime);
        post.addParam("endTime", endTime);
        post.addParam("dateNote", dateNote);
        post.addParam("extraInfo", extraInfo);
        post.addParam("stockVaccines", stockVaccines);
        post.addParam("vaccines", vaccines);
        ApiClient.enqueueWithDialog(null, post, callback, false);
    }

    /**
     * What to know before each of the vaccines for the child at the hospital.
     */
    public static void fetchVaccineGuide(Long childId, Long hospitalId, List<DBAppointmentVaccine> vaccines, TypedApiCallback<List<AppointmentVaccineGuide>> callback) {
        JsonPostRequest post = post("appointment/getVaccineGuide");
        post.addParam("childId", childId);
        post.addParam("hospitalId", hospitalId);
        post.addParam("vaccines", vaccines);
        ApiClient.enqueueWithDialog(null, post, callback, false);
    }

    /**
     * The vaccines the child may take at the hospital, the named ones first.
     */
    public static void fetchAppointmentVaccineList(Long childId, List<String> vccIds, Long hospitalId, TypedApiCallback<ResultAppointmentVaccineList> callback) {
        JsonPostRequest post = post("appointment/getAppointmentVaccineList");
        post.addParam("childId", childId);
        post.addParam("vccIds", vccIds);
        post.addParam("hospitalId", hospitalId);
        ApiClient.enqueueWithDialog(null, post, callback, false);
    }

    /**
     * The free insurance the hospital gives with the vaccines.
     */
    public static void fetchFreeVaccineInsurance(long hospitalId, List<String> vccIds, TypedApiCallback<FreeVccInsurancesInfo> callback) {
        JsonPostRequest post = post("insurance/getFreeVaccineInsurance");
        post.addParam("hospitalId", hospitalId);
        post.addParam("vccIds", vccIds);
        ApiClient.enqueueWithDialog(null, post, callback, false);
    }

    /**
     * Where the child stands in the queue of the visit.
     */
    public static void fetchInLineDetail(long hospitalId, long appointmentId, String appointmentCode, Long childId, int status, TypedApiCallback<AppointmentInLineDetail> callback) {
        JsonPostRequest post = post("appointment/getInLineDetail");
        post.addParam("hospitalId", hospitalId);
        post.addParam("appointmentId", appointmentId);
        post.addParam("appointmentCode", appointmentCode);
        post.addParam("childId", childId);
        post.addParam("status", status);
        ApiClient.enqueueWithDialog(null, post, callback, false);
    }

    public static void deleteAppointment(Long id, TypedApiCallback<Void> callback) {
        JsonPostRequest post = post("appointment/deleteAppointment");
        post.addParam("id", id);
        ApiClient.enqueueWithDialog(null, post, callback, false);
    }

    /**
     * How the hospital takes appointments (days ahead, slots ...).
     */
    public static void fetchHospitalAppointmentConfig(Activity activity, Long hospitalId, TypedApiCallback<DBHospitalAppointmentConfig> callback) {
        JsonPostRequest post = post("appointment/getHospitalAppointmentConfig");
        post.addParam("hospitalId", hospitalId);
        ApiClient.enqueueWithDialog(activity, post, callback, false);
    }

    /**
     * Takes the visit's ticket for the appointment at the hospital.
     */
    public static void fetchTicketCode(Activity activity, String appointmentCode, String hospitalCode, TypedApiCallback<ResultTicketCheckIn> callback) {
        JsonPostRequest post = post("appointment/ticketCheckIn");
        post.addParam("appointmentCode", appointmentCode);
        post.addParam("hospitalCode", hospitalCode);
        ApiClient.enqueueWithDialog(activity, post, callback, false);
    }
}
