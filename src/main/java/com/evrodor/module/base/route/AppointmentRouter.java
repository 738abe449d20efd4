/*
 * Builds ARouter navigations into the appointment screens: making an appointment, its detail, the
 * record list and a QR code screen. Each method fills a Postcard with extras under fixed keys that
 * the target screen reads, then navigates with the given Context or Activity. Null Long ids are
 * sent as -1, so the target sees -1 instead of a missing extra. The shorter open methods delegate
 * to fuller ones and pass default arguments.
 */
package com.evrodor.module.base.route;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.alibaba.android.arouter.facade.Postcard;
import com.alibaba.android.arouter.launcher.ARouter;

/**
 * 预约路由
 */
public class AppointmentRouter {

    /**
     * Route paths for the target screens; each must match the path its target is registered under,
     * or ARouter finds no destination.
     */
    public static final String makePath = "/appointment/activity/make";
    public static final String detailPath = "/appointment/activity/detail";
    public static final String recordListPath = "/appointment/activity/record_list";
    public static final String qrCodePath = "/appointment/activity/rqcode";

    public static void openMakeAppointment(Context context, Long childId, boolean isNewTask) {
        // Passes -1 rather than null as hospitalId, so on this path the hospitalId extra is always
        // set, to -1.
        openMakeAppointmentForHospital(context, childId, -1l, isNewTask);
    }

    public static void openMakeAppointmentForHospital(Context context, Long childId, Long hospitalId, boolean isNewTask) {
        Postcard postcard = BaseRouter.newPostcardWithNewTask(makePath, isNewTask);
        // withLong takes a primitive long, so a null Long would fail on unboxing; null is mapped
        // to -1 first.
        postcard.withLong("childId", childId == null ? -1l : childId);
        // A null hospitalId leaves the extra unset instead of sending -1.
        if (hospitalId != null) {
            postcard.withLong("hospitalId", hospitalId);
        }
        postcard.navigation(context);
    }

    public static void openMakeAppointmentWithUri(Context context, Long childId, String uri, boolean isNewTask) {
        Postcard postcard = BaseRouter.newPostcardWithNewTask(makePath, isNewTask);
        postcard.withLong("childId", childId == null ? -1l : childId);
        // The String uri is attached with withSerializable, so it is stored as a Serializable
        // extra under "uri".
        postcard.withSerializable("uri", uri);
        postcard.navigation(context);
    }

    /**
     * 预约详情
     */
    public static void openAppointmentDetail(Context context, Long appointmentId, Long childId) {
        openAppointmentDetailWithOptions(context, appointmentId, childId, null, false, false);
    }

    /**
     * @param fromMakeAppointment 是否来自制作页面
     * @param backToHomeVaccination 是否要回到首页预防接种
     */
    public static void openAppointmentDetailWithOptions(Context context, Long appointmentId, Long childId, String uri, boolean fromMakeAppointment, boolean backToHomeVaccination) {
        // FLAG_ACTIVITY_CLEAR_TOP closes any screens stacked above an existing detail screen in
        // the task instead of piling another copy on top.
        ARouter.getInstance().build(detailPath)
                .withLong("appointmentId", appointmentId == null ? -1l : appointmentId)
                .withLong("childId", childId == null ? -1l : childId)
                .withString("uri", uri)
                .withBoolean("from_make_appointment", fromMakeAppointment)
                .withBoolean("back_to_home_vaccination", backToHomeVaccination)
                .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                .navigation(context);
    }

    /**
     * 预约记录
     */
    public static void openRecordList(Context context) {
        ARouter.getInstance().build(recordListPath).navigation(context);
    }


    /**
     * Navigates with a request code, so the outcome returns to the activity's onActivityResult;
     * the ids are primitive longs and need no null mapping.
     */
    public static void openQrCode(Activity activity, long childId, long hospitalId, String regcode, String qrinfo, String qrdesc, int requestCode) {
        Postcard postcard = BaseRouter.newPostcard(qrCodePath);
        postcard.withString("qrinfo", qrinfo);
        postcard.withString("qrdesc", qrdesc);
        postcard.withLong("appointmentHospitalId", hospitalId);
        postcard.withString("appointmentCode", regcode);
        postcard.withLong("childId", childId);
        postcard.navigation(activity, requestCode);
    }


}
