/*
 * Opens hospital and vaccine-inventory screens through ARouter, each method filling one route's
 * Postcard with fixed extra keys. Where a method guards a nullable Long id, a null becomes -1, so
 * the page always receives a plain long; primitive ids go out unchanged. The two switch-hospital
 * methods start their page for a result with a request code on an Activity. openHospitalDetail
 * comes in three forms: one takes a Hospital object, one a hospital id, and one an id plus a
 * vaccine id.
 */
package com.evrodor.module.base.route;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.alibaba.android.arouter.launcher.ARouter;
import com.evrodor.module.base.model.vo.Hospital;
import com.evrodor.module.base.model.vo.HospitalAnnouncement;

/**
 * 医院模块路由
 */
public class HospitalRouter {

    /**
     * 疫苗模块Activity
     */
    public static final String HOSPITAL_INVENTORY_DETAIL = "/vaccine/activity/hospital_inventory_detail";
    public static final String INVENTORY_HOSPITAL_LIST = "/vaccine/activity/inventory_hospital_list";

    /**
     * 跳转到医院库存明细页面
     *
     * @param context
     * @param childId
     * @param vaccineId 医院id
     * @param newStack
     */
    public static void openInventoryDetail(Context context, Long childId, Long vaccineId, boolean newStack) {
        // The argument named vaccineId is sent under "hospitalId". A null childId or a null id
        // becomes -1.
        BaseRouter.newPostcardWithNewTask(HOSPITAL_INVENTORY_DETAIL, newStack)
                .withLong("childId", childId == null ? -1L : childId.longValue())
                .withLong("hospitalId", vaccineId == null ? -1L : vaccineId.longValue())
                .navigation(context);
    }

    /***
     * 跳转到医院库存列表
     *
     * @param context
     * @param childId
     * @param code      医院id
     * @param name      疫苗名称
     * @param vaccineId 疫苗id
     */
    public static void openInventoryHospitalList(Context context, Long childId, long code, String name, String vaccineId) {
        // With FLAG_ACTIVITY_CLEAR_TOP, if the list page is already in the task, the activities
        // above it are finished. code goes out as "hospitalId", vaccineId as "yeemiaoId" and name
        // as "yeemiaoName".
        BaseRouter.newPostcard(INVENTORY_HOSPITAL_LIST)
                .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                .withLong("childId", childId == null ? -1L : childId.longValue())
                .withLong("hospitalId", code)
                .withString("yeemiaoId", vaccineId)
                .withString("yeemiaoName", name)
                .navigation(context);
    }

    /***
     * 医院模块Activity
     */
    public static final String HOSPITAL_DETAIL = "/hospital/activity/detail";
    public static final String SELECT_VACCINATION_HOSPITAL = "/hospital/activity/select_vaccination_hospital";
    public static final String APPRISE_HOSPITAL = "/hospital/activity/apprise_hospital";
    public static final String APPRISE_HOSPITAL_DETAIL = "/hospital/activity/apprise_hospital_detail";
    public static final String SWITCH_APPOINTMENT_HOSPITAL = "/hospital/activity/switch_appointment_hospital";
    public static final String SWITCH_INFORMED_CONSENT_HOSPITAL = "/hospital/activity/switch_informed_consent_hospital";
    public static final String ANNOUNCEMENT_DETAIL = "/hospital/activity/announcement_detail";
    public static final String ANNOUNCEMENT_LIST = "/hospital/activity/announcement_list";
    public static final String SELECT_CHILD_CARE_HOSPITAL = "/hospital/activity/select_child_care_hospital";

    /**
     * 跳转到医院详情页
     *
     * @param context
     * @param childId
     * @param hospital
     * @param isAppointed
     */
    public static void openHospitalDetail(Context context, long childId, Hospital hospital, boolean isAppointed) {
        //hospital为空时不跳转
        if (hospital != null) {
            // The whole Hospital goes as a Serializable under "data", and isAppointed goes under
            // the key "switch".
            ARouter.getInstance().build(HOSPITAL_DETAIL)
                    .withLong("childId", childId)
                    .withSerializable("data", hospital)
                    .withBoolean("switch", isAppointed)
                    .navigation(context);
        }
    }

    //可直接传递hospitalId，不必关注Hospital实体类了。
    public static void openHospitalDetail(Context context, long childId, long hospitalId, boolean isAppointed) {
        // Sends the id under "hospitalId" in place of the "data" object used by the first
        // overload. The "switch" key still carries isAppointed.
        ARouter.getInstance().build(HOSPITAL_DETAIL)
                .withLong("childId", childId)
                .withLong("hospitalId", hospitalId)
                .withBoolean("switch", isAppointed)
                .navigation(context);
    }

    public static void openHospitalDetail(Context context, long childId, Long hospitalId, String yeemiaoId) {

        // hospitalId is unboxed, so it must not be null. "switch" is fixed to false here, and the
        // vaccine id rides along as "yeemiaoId".
        ARouter.getInstance().build(HOSPITAL_DETAIL)
                .withLong("childId", childId)
                .withLong("hospitalId", hospitalId.longValue())
                .withString("yeemiaoId", yeemiaoId)
                .withBoolean("switch", false)
                .navigation(context);
    }

    /**
     * 跳转切换预约医院页面
     *
     * @param activity
     * @param childId
     * @param hospitalId
     * @param requestCode
     */
    public static void openSwitchAppointmentHospital(Activity activity, long childId, Long hospitalId, int requestCode) {
        // navigation(activity, requestCode) starts the page for a result. Whatever result the page
        // sets comes back to that activity's onActivityResult with this requestCode.
        ARouter.getInstance().build(SWITCH_APPOINTMENT_HOSPITAL).withLong("childId", childId)
                .withLong("hospitalId", hospitalId == null ? -1L : hospitalId.longValue())
                .navigation(activity, requestCode);
    }

    /**
     * 跳转切换知情同意书医院页面
     *
     * @param activity
     * @param childId
     * @param hospitalId
     * @param regionId
     * @param requestCode
     */
    public static void openSwitchInformedConsentHospital(Activity activity, long childId, Long hospitalId, long regionId, int requestCode) {
        // Works like openSwitchAppointmentHospital, with regionId added as an extra. A null
        // hospitalId again becomes -1.
        ARouter.getInstance().build(SWITCH_INFORMED_CONSENT_HOSPITAL)
                .withLong("childId", childId)
                .withLong("regionId", regionId)
                .withLong("hospitalId", hospitalId == null ? -1L : hospitalId.longValue())
                .navigation(activity, requestCode);
    }


    /**
     * 跳转到选择接种医院
     *
     * @param context
     * @param data    孩子id
     */
    public static void openSelectVaccinationHospital(Context context, long data) {
        // A plain start with only the child id. The overload below takes an Activity and a request
        // code so a result can come back.
        ARouter.getInstance().build(SELECT_VACCINATION_HOSPITAL)
                .withLong("childId", data)
                .navigation(context);
    }

    public static void openSelectVaccinationHospital(Activity context, long data, int requestCode) {
        // Starts the page for a result on the given Activity with requestCode, carrying the same
        // single "childId" extra as the plain overload.
        ARouter.getInstance().build(SELECT_VACCINATION_HOSPITAL)
                .withLong("childId", data)
                .navigation(context, requestCode);
    }



    public static void openSelectChildCareHospital(Context context, long childId) {
        // Sends only the child id; no flags are added, so the page joins the caller's task.
        ARouter.getInstance().build(SELECT_CHILD_CARE_HOSPITAL)
                .withLong("childId", childId)
                .navigation(context);
    }

    /**
     * 打开公告详情
     *
     * @param context
     * @param data
     */
    public static void openAnnouncementDetail(Context context, HospitalAnnouncement data) {
        // Defaults backToMsgList to false.
        openAnnouncementDetail(context, data, false);
    }


    /**
     * 打开公告详情
     *
     * @param context
     * @param data
     * @param backToMsgList
     */
    public static void openAnnouncementDetail(Context context, HospitalAnnouncement data, boolean backToMsgList) {
        // backToMsgList is sent under the key "back_to_msg_list", and the announcement goes as a
        // Serializable under "data".
        BaseRouter.newPostcard(ANNOUNCEMENT_DETAIL)
                .withBoolean("back_to_msg_list", backToMsgList)
                .withSerializable("data", data)
                .navigation(context);
    }

    /**
     * 打开公告列表
     *
     * @param context
     * @param hospitalId
     */
    public static void openAnnouncementList(Context context, long hospitalId) {
        // The id is boxed and put with withSerializable rather than withLong.
        BaseRouter.newPostcard(ANNOUNCEMENT_LIST)
                .withSerializable("hospitalId", Long.valueOf(hospitalId))
                .navigation(context);
    }

}
