/*
 * Routes into the child archive module: creating or syncing a child record, the child list, info,
 * detail tabs, QR codes, sharing and reminder screens. Every creation flow goes to the one add
 * path, and the flows are told apart by the "type" extra taken from AddBabyActivity constants;
 * TYPE_OTHER adds a "category" extra. The other screens are reached by path with a child id, and
 * isNewTask parameters add FLAG_ACTIVITY_NEW_TASK either inline or through BaseRouter. The phone
 * sync methods chain from shortest to fullest and fill in defaults at each step.
 */
package com.evrodor.module.base.route;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.alibaba.android.arouter.facade.Postcard;
import com.alibaba.android.arouter.launcher.ARouter;
import com.evrodor.module.base.analytics.UrlBuilder;
import com.evrodor.module.child.ui.AddBabyActivity;

/**
 * 成长档案
 */
public class ChildRouter {

    /**
     * Paths that must match the target screens' registrations; addPath serves every creation flow,
     * and the extras pick the mode.
     */
    public static final String addPath = "/child/activity/add";
    public static final String addAdvisePath = "/child/activity/add_advise";
    public static final String childListPath = "/child/activity/child_list";
    public static final String childInfoPath = "/child/activity/child_info";
    public static final String archiveInfoPath = "/child/activity/archive_info";
    public static final String birthdayReminderPath = "/child/activity/birthday_reminder";
    public static final String shareBabyPath = "/child/activity/share_baby";
    public static final String shareNewBabyPath = "/child/activity/share_new_baby";
    public static final String getBabyPath = "/child/activity/get_baby";
    public static final String qrCodePath = "/child/activity/qrcode";
    public static final String modifyVaccBarcodePath = "/child/activity/modify_vacc_barcode";
    public static final String childDetailPath = "/child/activity/child_detail";
    public static final String childDetailQrCodePath = "/child/activity/child_detail_qr_code";
    public static final String noBabyTipPath = "/child/activity/no_baby_tip";
    public static final String noBindHospitalPath = "/child/activity/no_bind_hospital";
    public static final String modifyChildCareCodePath = "/child/activity/modify_child_care_code";


    /**
     * 新建档案
     */
    public static void openAdd(Context context) {
        // Same as openAddWithFlag with isNewTask false, so no NEW_TASK flag is added.
        openAddWithFlag(context, false);
    }


    public static void openAddWithFlag(Context context, boolean isNewTask) {
        Postcard postcard = ARouter.getInstance().build(addPath);
        postcard.withInt("type", AddBabyActivity.TYPE_NEW);
        if(isNewTask){
            postcard.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        postcard.navigation(context);
    }

    /**
     * 新建档案
     */
    public static void openAddForResult(Activity activity, int requestCode) {
        // Like openAdd but started for a result, so the calling activity receives the outcome in
        // onActivityResult with requestCode.
        Postcard postcard = ARouter.getInstance().build(addPath);
        postcard.withInt("type", AddBabyActivity.TYPE_NEW);
        postcard.navigation(activity, requestCode);
    }

    /**
     * 手机号同步档案
     */
    public static void openAddByPhone(Activity activity, String phoneNumber, Long childId, Long regionId) {
        // Defaults birth and code to null; openAddByPhoneWithCode then defaults gender to -1 and
        // the name to an empty string.
        openAddByPhoneWithCode(activity, phoneNumber, childId, null, null, regionId);
    }

    /**
     * 手机号同步档案
     */
    public static void openAddByPhoneWithCode(Activity activity, String phoneNumber, Long childId, String birth, String code, Long regionId) {
        // -1 and "" are the defaults for gender and childName when only the phone, birth and code
        // are known.
        openAddByPhoneFull(activity, phoneNumber, childId, birth, code, regionId, -1, "");
    }

    /**
     * 手机号同步档案
     */
    public static void openAddByPhoneFull(Activity activity, String phoneNumber, Long childId, String birth, String code, Long regionId, int gender, String childName) {
        Postcard postcard = ARouter.getInstance().build(addPath);
        // TYPE_FROM_REGION marks the phone sync flow. A null childId or regionId goes out as -1,
        // because withLong needs a primitive.
        postcard.withInt("type", AddBabyActivity.TYPE_FROM_REGION);
        postcard.withString("phoneNumber", phoneNumber);
        postcard.withLong("childId", childId == null ? -1l : childId);
        postcard.withString("childBirth", birth);
        postcard.withString("code", code);
        postcard.withLong("regionId", regionId == null ? -1l : regionId);
        postcard.withInt("relationId", gender);
        postcard.withString("relationName", childName);
        // Navigates with the Activity but without a request code, so no result is delivered back.
        postcard.navigation(activity);
    }

    /**
     * 关系同步档案
     */
    public static void openAddByRelation(Context context) {
        Postcard postcard = ARouter.getInstance().build(addPath);
        // TYPE_GROWTH selects syncing by relation and carries no other extras.
        postcard.withInt("type", AddBabyActivity.TYPE_GROWTH);
        postcard.navigation(context);
    }


    /**
     * 活动报名
     */
    public static void openAddForUser(Context context, Long childId, long userId) {
        // childId is a Long unboxed by withLong here, so it must be non-null; userId is already
        // primitive.
        Postcard postcard = ARouter.getInstance().build(addPath);
        postcard.withInt("type", AddBabyActivity.TYPE_OTHER);
        // Category 1 selects activity sign-up and category 2 the illness record; both share
        // TYPE_OTHER.
        postcard.withInt("category", 1);
        postcard.withLong("childId", childId); //修改信息
        postcard.withLong("userId", userId); //用户
        postcard.navigation(context);
    }

    /**
     * 记录疾病宝宝信息
     */
    public static void openAddChildRecord(Context context, Long childId, String name, String birth, String activityCode, String hospitalCode, int gender) {
        // Uses the same TYPE_OTHER as openAddForUser but category 2. childId must be non-null for
        // the same unboxing reason.
        Postcard postcard = ARouter.getInstance().build(addPath);
        postcard.withInt("type", AddBabyActivity.TYPE_OTHER);
        postcard.withInt("category", 2);
        postcard.withLong("childId", childId); //修改信息
        postcard.withString("childName", name); //孩子姓名
        postcard.withString("childBirth", birth); //孩子出生日期
        postcard.withString("code", activityCode); //活动编号
        postcard.withString("hospitalName", hospitalCode); //疫苗接种机构信息
        postcard.withInt("gender", gender); //性别
        postcard.navigation(context);
    }


    /**
     * 依医嘱建档
     */
    public static void openAddAdvise(Context context) {
        // Goes to the separate add-advise path but still tags the request as TYPE_NEW.
        Postcard postcard = ARouter.getInstance().build(addAdvisePath);
        postcard.withInt("type", AddBabyActivity.TYPE_NEW);
        postcard.navigation(context);
    }


    /**
     * 小孩列表
     */
    public static void openChildList(Context context, boolean isNewTask) {
        Postcard postcard = ARouter.getInstance().build(childListPath);
        if (isNewTask) {
            postcard.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        postcard.navigation(context);
    }

    public static void openChildInfo(Context context, long childId, UrlBuilder path) {
        // Always sets "modify" to true; childId is primitive, so no null mapping is needed.
        ARouter.getInstance().build(childInfoPath).withLong("childId", childId).withSerializable("path", path).withBoolean("modify", true).navigation(context);
    }

    public static void openArchiveInfo(Context context, long childId, boolean isNewTask) {
        // NEW_TASK is combined with CLEAR_TOP only for isNewTask. Otherwise CLEAR_TOP alone closes
        // screens above an existing archive info screen.
        int flag;
        if (isNewTask) {
            flag = Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP;
        } else {
            flag = Intent.FLAG_ACTIVITY_CLEAR_TOP;
        }
        BaseRouter.newPostcard(archiveInfoPath).withLong("childId", childId).addFlags(flag).navigation(context);
    }

    public static void openBirthdayReminder(Context context, Long childId, boolean isNewTask) {
        // The cast unboxes childId, so a null childId throws NullPointerException before
        // navigation.
        BaseRouter.newPostcardWithNewTask(birthdayReminderPath, isNewTask).withLong("childId", (long) childId).navigation(context);
    }

    public static void openShareBaby(Context context, String name, long childId, String path, boolean isNewTask) {
        BaseRouter.newPostcardWithNewTask(shareBabyPath, isNewTask).withLong("childId", childId).withString("name", path).withString("path", name).navigation(context);
    }

    public static void openShareNewBaby(Context context, String name, long childId, String path, boolean isNewTask) {
        BaseRouter.newPostcardWithNewTask(shareNewBabyPath, isNewTask).withLong("childId", childId).withString("name", path).withString("path", name).navigation(context);
    }

    public static void openQrCode(Context context, long childId, String data) {
        // data is passed as a plain string under "data".
        BaseRouter.newPostcard(qrCodePath).withLong("childId", childId).withString("data", data).navigation(context);
    }


    public static void openModifyVaccBarcode(Context context, long childId) {
        BaseRouter.newPostcard(modifyVaccBarcodePath).withLong("childId", childId).navigation(context);
    }


    public static void openModifyChildCareCode(Context context, long childId) {
        BaseRouter.newPostcard(modifyChildCareCodePath).withLong("childId", childId).navigation(context);
    }



    public static void openChildDetail(Context context, long childId, UrlBuilder path) {
        // Tab 0 opens the first tab, and openChildDetailSecondTab passes 1; the detail screen
        // reads the index from "tab".
        openChildDetailTab(context, childId, 0, path);
    }

    public static void openChildDetailSecondTab(Context context, long childId, UrlBuilder path) {
        openChildDetailTab(context, childId, 1, path);
    }

    public static void openChildDetailTab(Context context, long childId, int tab, UrlBuilder path) {
        // Both tab helpers funnel into this method, so the "childId", "path" and "tab" keys are
        // set in one place.
        BaseRouter.newPostcard(childDetailPath).withLong("childId", childId).withSerializable("path", path).withInt("tab", tab).navigation(context);
    }


    public static void openChildDetailQrCode(Context context, long childId) {
        BaseRouter.newPostcard(childDetailQrCodePath).withLong("childId", childId).navigation(context);
    }


    /**
     * type is passed through unchanged under "type".
     */
    public static void openNoBabyTip(Context context, int type) {
        Postcard postcard = ARouter.getInstance().build(noBabyTipPath);
        postcard.withInt("type", type);
        postcard.navigation(context);
    }


    public static void openNoBindHospital(Context context) {
        // Navigates with no extras.
        ARouter.getInstance().build(noBindHospitalPath).navigation(context);
    }
}
