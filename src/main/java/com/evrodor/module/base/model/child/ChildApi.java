/*
 * Static request builders for the child, vaccination and child-sharing endpoints of the backend.
 * Each method creates a JsonPostRequest from the shared base URL and an endpoint path, copies its
 * arguments into named body parameters, and hands the request and the caller's callback to
 * ApiClient.enqueueWithDialog. Results arrive only through that callback, and no method returns
 * anything. No method calls another except addChildWithoutCode, which delegates to addChild. Every
 * child/updateChild helper sends the child id under the key id, plus only the field being changed.
 */
package com.evrodor.module.base.model.child;

import android.app.Activity;

import com.evrodor.module.base.api.ApiClient;
import com.evrodor.module.base.api.ApiListener;
import com.evrodor.module.base.api.JsonPostRequest;
import com.evrodor.module.base.api.TypedApiCallback;
import com.evrodor.module.base.api.request.RequestNextVaccine;
import com.evrodor.module.base.api.response.RelateBabyResponse;
import com.evrodor.module.base.api.response.result.QRCode;
import com.evrodor.module.base.api.response.result.ResultChildBirthdayReminder;
import com.evrodor.module.base.api.response.result.ResultChildVccHistory;
import com.evrodor.module.base.api.response.result.ResultFindShareVchild;
import com.evrodor.module.base.api.response.result.ResultGetApplyStatus;
import com.evrodor.module.base.api.response.result.ResultId;
import com.evrodor.module.base.api.response.result.ResultModifyChildInfo;
import com.evrodor.module.base.api.response.result.ResultNextPlan;
import com.evrodor.module.base.api.response.result.ResultSyncChild;
import com.evrodor.module.base.model.alarm.week.GrowService;
import com.evrodor.module.base.model.db.DBChild;
import com.evrodor.module.base.model.db.DBVaccine;
import com.evrodor.module.base.model.vo.ChildCareNextPlan;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Holds no fields. relateChildV2 and relateChildV3 take the final boolean passed to
 * enqueueWithDialog from their showWaitingDialog parameter, while every other method fixes it as a
 * literal true or false.
 */
public class ChildApi {


    /**
     * 获取儿童详情
     */
    public static void getChildDetail(final Activity ct, long childId, TypedApiCallback<DBChild> callback) {
        // Fixes dataType to 1. getChild hits the same endpoint with a caller-chosen dataType, so
        // getChildDetail(ct, 5, cb) sends the same body as getChild(ct, 5L, 1, cb).
        JsonPostRequest request = JsonPostRequest.of("https://api.example/", "child/findChildDetail");
        request.addParam("childId", childId);
        request.addParam("dataType", 1);
        ApiClient.enqueueWithDialog(ct, request, callback, false);
    }

    /**
     * 获取儿童详情（按数据类型）
     */
    public static void getChild(final Activity ct, Long childId, int dataType, TypedApiCallback<DBChild> callback) {
        // The same endpoint and keys as getChildDetail. Here the caller supplies dataType instead
        // of the fixed 1, and childId is a boxed Long rather than a primitive.
        JsonPostRequest request = JsonPostRequest.of("https://api.example/", "child/findChildDetail");
        request.addParam("childId", childId);
        request.addParam("dataType", dataType);
        ApiClient.enqueueWithDialog(ct, request, callback, false);
    }

    /**
     * 儿童疫苗记录
     */
    public static void getChildVaccines(final Activity ct, Long childId, TypedApiCallback<List<DBVaccine>> callback) {
        // childVccList and childAllVccList take the same childId body and both decode into a List
        // of DBVaccine. Only the endpoint path differs between the two methods.
        JsonPostRequest request = JsonPostRequest.of("https://api.example/", "vcc/childVccList");
        request.addParam("childId", childId);
        ApiClient.enqueueWithDialog(ct, request, callback, false);
    }

    /**
     * 儿童全部疫苗（计划与接种记录）
     */
    public static void getAllChildVaccines(final Activity ct, Long childId, TypedApiCallback<List<DBVaccine>> callback) {
        JsonPostRequest request = JsonPostRequest.of("https://api.example/", "vcc/childAllVccList");
        request.addParam("childId", childId);
        ApiClient.enqueueWithDialog(ct, request, callback, false);
    }

    /**
     * 更新接种计划; terminate 1 ends the last plan group
     */
    public static void updateVaccinePlan(final Activity ct, Long childId, int terminate, TypedApiCallback<Void> callback) {
        // The child id goes out under the key vchildId, not childId as in the vaccine-list calls
        // just above.
        JsonPostRequest request = JsonPostRequest.of("https://api.example/", "vcc/nextVaccinate/updatePlan");
        request.addParam("vchildId", childId);
        request.addParam("terminate", terminate);
        ApiClient.enqueueWithDialog(ct, request, callback, false);
    }

    /*
    同步儿童接种记录
     */
    public static void refreshInoculateLogs(final Activity ct, Long vchildId, int dataType, TypedApiCallback<Void> callback) {
        // Keys differ from the parameter names: vchildId is sent as childId and dataType as
        // status. A server-side key rename must be matched here, not in the signature.
        JsonPostRequest request = JsonPostRequest.of("https://api.example/", "dock/refreshInoculateLogs");
        request.addParam("childId", vchildId);
        request.addParam("status", dataType);
        ApiClient.enqueueWithDialog(ct, request, callback, false);
    }

    /**
     * 接种历史
     */
    public static void getVccHistory(Long vchildId, TypedApiCallback<ResultChildVccHistory> callback) {
        // Like every method without an Activity parameter, this passes null as the Activity. Its
        // vchildId argument is sent under the key childId.
        JsonPostRequest request = JsonPostRequest.of("https://api.example/", "vcc/vccHistory/v2");
        request.addParam("childId", vchildId);
        ApiClient.enqueueWithDialog(null, request, callback, false);
    }

    /**
     * 下次接种记录
     */
    public static void getNextVaccine(Long vchildId, TypedApiCallback<ResultNextPlan> callback) {
        // Unlike getVccHistory, which sends its vchildId argument as childId, this endpoint
        // receives it under the key vchildId.
        JsonPostRequest request = JsonPostRequest.of("https://api.example/", "vcc/nextVaccinate/getNextVacc/v2");
        request.addParam("vchildId", vchildId);
        ApiClient.enqueueWithDialog(null, request, callback, false);
    }

    /**
     * 设置下次记录
     */
    public static void setNextVaccine(Long vchildId, String inoculateTime, List<RequestNextVaccine> vccList, TypedApiCallback<Void> callback) {
        // inoculateTime is forwarded as the caller's string with no date formatting or checking
        // here. vccList is added as the list object itself.
        JsonPostRequest request = JsonPostRequest.of("https://api.example/", "vcc/nextVaccinate/setNextVacc");
        request.addParam("vchildId", vchildId);
        request.addParam("inoculateTime", inoculateTime);
        request.addParam("vccList", vccList);
        ApiClient.enqueueWithDialog(null, request, callback, false);
    }

    /**
     * 更新下次接种状态
     */
    public static void updateNextVaccineState(Long vchildId, String inoculateTime, int completed, List<RequestNextVaccine> vccList, TypedApiCallback<Void> callback) {
        // Sends the same body as setNextVaccine plus the completed value, to a different path. It
        // is the only next-vaccine call that passes true as the final enqueue flag.
        JsonPostRequest request = JsonPostRequest.of("https://api.example/", "vcc/nextVaccinate/updateState");
        request.addParam("vchildId", vchildId);
        request.addParam("completed", completed);
        request.addParam("inoculateTime", inoculateTime);
        request.addParam("vccList", vccList);
        ApiClient.enqueueWithDialog(null, request, callback, true);
    }


    /**
     * 解码出生证编号
     */
    public static void decodeChildCode(final Activity ct, Long regionId, String regCode, TypedApiCallback<String> callback) {
        // regCode is sent under the key childNo, the same key relateChildV2 and relateChildV3 use
        // for it. The decoded result reaches the callback typed as a String.
        JsonPostRequest request = JsonPostRequest.of("https://api.example/", "dock/decodeChildCode");
        request.addParam("regionId", regionId);
        request.addParam("childNo", regCode);
        ApiClient.enqueueWithDialog(ct, request, callback, true);
    }

    /**
     * 关联宝宝
     */
    public static void relateChildV2(final Activity activity, Long regionId, String regCode, String phoneNum, String birthDay, Integer userRelateInfo, Long childId, int autoRelate, ApiListener<RelateBabyResponse> callback, boolean showWaitingDialog) {
        // Sends regCode as childNo, userRelateInfo as relativeId and autoRelate as relateType, so
        // look for those keys when tracing a request.
        JsonPostRequest request = JsonPostRequest.of("https://api.example/", "dock/childRelation/v2");
        request.addParam("regionId", regionId);
        request.addParam("childNo", regCode);
        request.addParam("phoneNum", phoneNum);
        request.addParam("birthday", birthDay);
        request.addParam("relativeId", userRelateInfo);
        request.addParam("childId", childId);
        request.addParam("relateType", autoRelate);
        // Marks the request for the longer timeout. relateChildV3, addGrowChild and addChild do
        // the same, and no other method calls setLongTimeout.
        request.setLongTimeout(true);
        // The callback is an ApiListener rather than a TypedApiCallback, and the final flag comes
        // from the caller's showWaitingDialog instead of a literal.
        ApiClient.enqueueWithDialog(activity, request, callback, showWaitingDialog);
    }

    /**
     * 关联宝宝（带验证码）
     */
    public static void relateChildV3(final Activity activity, Long regionId, String regCode, String phoneNum, String birthDay, Integer userRelateInfo, Long childId, int autoRelate, String mobile, String vcode, String vcodeToken, ApiListener<RelateBabyResponse> callback, boolean showWaitingDialog) {
        // The body is relateChildV2's seven keys plus mobile, vcode and vcodeToken, posted to the
        // v3 path. Keep the shared keys in step with relateChildV2 when either method changes.
        JsonPostRequest request = JsonPostRequest.of("https://api.example/", "dock/childRelation/v3");
        request.addParam("regionId", regionId);
        request.addParam("childNo", regCode);
        request.addParam("phoneNum", phoneNum);
        request.addParam("birthday", birthDay);
        request.addParam("relativeId", userRelateInfo);
        request.addParam("childId", childId);
        request.addParam("relateType", autoRelate);
        request.addParam("mobile", mobile);
        request.addParam("vcode", vcode);
        request.addParam("vcodeToken", vcodeToken);
        request.setLongTimeout(true);
        ApiClient.enqueueWithDialog(activity, request, callback, showWaitingDialog);
    }

    /**
     * 成长建档
     */
    public static void addGrowChild(final Activity activity, final String birthday, final String name, final Integer gender, Integer relativeId, long regionId, int gestationalWeek, Integer bornWeight, Integer bornHeight, Integer modeProduction, Long hospitalId, String barCode, TypedApiCallback<ResultId> callback) {
        // The birth details go at the top level. hospitalId and barCode are not sent there; they
        // are nested in the childCareVo map built below.
        JsonPostRequest request = JsonPostRequest.of("https://api.example/", "child/growth/addChild");
        request.addParam("birthday", birthday);
        request.addParam("name", name);
        request.addParam("gender", gender);
        request.addParam("relativeId", relativeId);
        request.addParam("regionId", regionId);
        request.addParam("gestationalWeek", gestationalWeek);
        request.addParam("bornWeight", bornWeight);
        request.addParam("bornHeight", bornHeight);
        request.addParam("modeProduction", modeProduction);
        // A new HashMap is built per call, and it accepts null values, so childCareVo holds both
        // entries even when hospitalId or barCode is null.
        Map<String, Object> childCareVo = new HashMap<>();
        childCareVo.put("hospitalId", hospitalId);
        childCareVo.put("barCode", barCode);
        request.addParam("childCareVo", childCareVo);
        request.setLongTimeout(true);
        ApiClient.enqueueWithDialog(activity, request, callback, true);
    }

    /**
     * 建档（无条形码）
     */
    public static void addChildWithoutCode(final Activity activity, final String birthday, final String name, final Integer gender, Long regionId, Long productHospitalId, Integer relativeId, String tempChildCode, Long hospitalId, TypedApiCallback<ResultId> callback) {
        // Delegates to addChild with barCode null and hospitalId passed as careHospitalId. That id
        // lands inside childCareVo, while productHospitalId becomes the top-level hospitalId.
        addChild(activity, birthday, name, gender, regionId, productHospitalId, relativeId, tempChildCode, null, hospitalId, callback);
    }

    /**
     * 建档
     *
     * @param careHospitalId 放入 childCareVo 的医院
     */
    public static void addChild(final Activity activity, final String birthday, final String name, final Integer gender,
                                Long regionId, Long productHospitalId, Integer relativeId, String tempChildCode, String barCode, Long careHospitalId,
                                TypedApiCallback<ResultId> callback) {

        // Two hospital ids go out: productHospitalId as the top-level hospitalId and
        // careHospitalId nested in childCareVo. Swapping the two arguments swaps the ids in the
        // body, and nothing here detects it.
        JsonPostRequest request = JsonPostRequest.of("https://api.example/", "child/addChild");
        request.addParam("birthday", birthday);
        request.addParam("name", name);
        request.addParam("gender", gender);
        request.addParam("hospitalId", productHospitalId);
        request.addParam("relativeId", relativeId);
        request.addParam("regionId", regionId);
        request.addParam("tempChildCode", tempChildCode);
        // barCode is sent at the top level here, whereas addGrowChild nests it in childCareVo.
        // addChildWithoutCode passes null for it.
        request.addParam("barCode", barCode);

        // Here childCareVo carries only hospitalId, the same nested shape that
        // updateCareVoHospitalId sends to child/updateChild.
        Map<String, Object> params = new HashMap<>();
        params.put("hospitalId", careHospitalId);
        request.addParam("childCareVo", params);

        request.setLongTimeout(true);
        ApiClient.enqueueWithDialog(activity, request, callback, true);
    }


    /**
     * 删除宝宝
     */
    public static void deleteChild(Long childId, TypedApiCallback<Integer> callback) {
        // Takes no Activity, passes null in its place, and decodes the result as an Integer.
        JsonPostRequest request = JsonPostRequest.of("https://api.example/", "child/deleteChild");
        request.addParam("childId", childId);
        ApiClient.enqueueWithDialog(null, request, callback, false);
    }

    /**
     * 获取宝宝的QR码
     */
    public static void getVchildQrCode(final Activity activity, long vchildId, TypedApiCallback<QRCode> callback) {
        // vchildId is a primitive long. A caller passing a null Long gets a NullPointerException
        // from unboxing before any request is built, and the same holds for the other long
        // vchildId methods below.
        JsonPostRequest request = JsonPostRequest.of("https://api.example/", "child/getVchildQR");
        request.addParam("vchildId", vchildId);
        ApiClient.enqueueWithDialog(activity, request, callback, false);
    }

    /**
     * 分享宝宝给他人
     */
    public static void shareVchild(final Activity activity, long vchildId, String acceptUserPhone, TypedApiCallback<Void> callback) {
        JsonPostRequest request = JsonPostRequest.of("https://api.example/", "child/shareVchild");
        // acceptUserPhone is sent exactly as given; the phone number is not normalised here.
        request.addParam("vchildId", vchildId);
        request.addParam("acceptUserPhone", acceptUserPhone);
        ApiClient.enqueueWithDialog(activity, request, callback, true);
    }


    /**
     * 查找分享宝宝的请求
     */
    public static void findShareVchildList(final Activity activity, TypedApiCallback<List<ResultFindShareVchild>> callback) {
        // Adds no parameters, so the endpoint path alone selects what the server returns.
        JsonPostRequest request = JsonPostRequest.of("https://api.example/", "child/findShareVchildList");
        ApiClient.enqueueWithDialog(activity, request, callback, false);
    }

    /**
     * 回复分享宝宝的请求
     */
    public static void replyShareVchild(final Activity activity, long shareUserId, long vchildId, int type, int relativeId, TypedApiCallback<Void> callback) {
        // type and relativeId are raw ints, sent without any range check.
        JsonPostRequest request = JsonPostRequest.of("https://api.example/", "child/replyShareVchild");
        request.addParam("shareUserId", shareUserId);
        request.addParam("vchildId", vchildId);
        request.addParam("type", type);
        request.addParam("relativeId", relativeId);
        ApiClient.enqueueWithDialog(activity, request, callback, false);
    }

    /**
     * 查找宝宝
     */
    public static void getVchildByVchildId(final Activity activity, long vchildId, TypedApiCallback<ResultSyncChild> callback) {
        // Decodes a ResultSyncChild for one vchildId and passes true as the final flag, unlike
        // getVchildQrCode, which passes false.
        JsonPostRequest request = JsonPostRequest.of("https://api.example/", "child/getVchildByVchildId");
        request.addParam("vchildId", vchildId);
        ApiClient.enqueueWithDialog(activity, request, callback, true);
    }


    /**
     * 扫码申请添加宝宝
     */
    public static void applyAddVchild(final Activity activity, String qrCode, TypedApiCallback<Void> callback) {
        // applyAddVchild and getApplyVchildStatus both key on the scanned qrCode string. The apply
        // call passes true as the final flag and the status call passes false.
        JsonPostRequest request = JsonPostRequest.of("https://api.example/", "child/applyAddVchild");
        request.addParam("qrCode", qrCode);
        ApiClient.enqueueWithDialog(activity, request, callback, true);
    }

    /**
     * 扫码获取的状态
     */
    public static void getApplyVchildStatus(final Activity activity, String qrCode, TypedApiCallback<ResultGetApplyStatus> callback) {
        JsonPostRequest request = JsonPostRequest.of("https://api.example/", "child/getApplyVchildStatus");
        request.addParam("qrCode", qrCode);
        ApiClient.enqueueWithDialog(activity, request, callback, false);
    }

    /**
     * 申请绑定
     */
    public static void addApplyVchild(final Activity activity, long vchildId, long relativeId, TypedApiCallback<Void> callback) {
        // relativeId is a long here, but an Integer or int in the other methods that send it, so
        // callers may need a conversion.
        JsonPostRequest request = JsonPostRequest.of("https://api.example/", "child/addApplyVchild");
        request.addParam("vchildId", vchildId);
        request.addParam("relativeId", relativeId);
        ApiClient.enqueueWithDialog(activity, request, callback, true);
    }

    /**
     * 生日祝福
     */
    public static void birthdayWish(final Activity activity, int age, TypedApiCallback<ResultChildBirthdayReminder> callback) {
        // Sends only age; no child id is included in the body.
        JsonPostRequest request = JsonPostRequest.of("https://api.example/", "child/birthdaywish");
        request.addParam("age", age);
        ApiClient.enqueueWithDialog(activity, request, callback, true);
    }


    /**
     * 更新宝宝关系
     */
    public static void updateRelativeId(Long childId, Integer relativeId, TypedApiCallback<ResultModifyChildInfo> callback) {
        // One of five updateChild helpers, together with the bornWeight, bornHeight,
        // modeProduction and gestationalWeek updates, that also call
        // GrowService.updateRefreshTime.
        JsonPostRequest request = JsonPostRequest.of("https://api.example/", "child/updateChild");
        request.addParam("id", childId);
        request.addParam("relativeId", relativeId);
        ApiClient.enqueueWithDialog(null, request, callback, false);
        // Runs right after enqueueing rather than inside the callback. The refresh time is
        // therefore updated whatever the server answers.
        GrowService.getInstance().updateRefreshTime();
    }

    /**
     * 出生体重
     */
    public static void updateBornWeight(Long childId, Integer bornWeight, TypedApiCallback<ResultModifyChildInfo> callback) {
        JsonPostRequest request = JsonPostRequest.of("https://api.example/", "child/updateChild");
        request.addParam("id", childId);
        request.addParam("bornWeight", bornWeight);
        ApiClient.enqueueWithDialog(null, request, callback, false);
        GrowService.getInstance().updateRefreshTime();
    }

    /**
     * 出生身长
     */
    public static void updateBornHeight(Long childId, Integer bornHeight, TypedApiCallback<ResultModifyChildInfo> callback) {
        JsonPostRequest request = JsonPostRequest.of("https://api.example/", "child/updateChild");
        request.addParam("id", childId);
        request.addParam("bornHeight", bornHeight);
        ApiClient.enqueueWithDialog(null, request, callback, false);
        GrowService.getInstance().updateRefreshTime();
    }

    /**
     * 生产模式
     */
    public static void updateModeProduction(Long childId, int modeProduction, TypedApiCallback<ResultModifyChildInfo> callback) {
        JsonPostRequest request = JsonPostRequest.of("https://api.example/", "child/updateChild");
        request.addParam("id", childId);
        request.addParam("modeProduction", modeProduction);
        ApiClient.enqueueWithDialog(null, request, callback, false);
        // modeProduction is a primitive int, so unlike the boxed values in the sibling updates it
        // can never be sent as null.
        GrowService.getInstance().updateRefreshTime();
    }

    /**
     * 更新怀孕周期
     */
    public static void updateGestationalWeek(Long childId, Integer gestationalWeek, TypedApiCallback<ResultModifyChildInfo> callback) {
        JsonPostRequest request = JsonPostRequest.of("https://api.example/", "child/updateChild");
        request.addParam("id", childId);
        request.addParam("gestationalWeek", gestationalWeek);
        ApiClient.enqueueWithDialog(null, request, callback, false);
        GrowService.getInstance().updateRefreshTime();
    }

    /**
     * 医院
     */
    public static void updateHospitalId(Long childId, Long hospitalId, TypedApiCallback<ResultModifyChildInfo> callback) {
        // Changes the top-level hospitalId and, unlike the birth-data updates above, does not call
        // GrowService.updateRefreshTime.
        JsonPostRequest request = JsonPostRequest.of("https://api.example/", "child/updateChild");
        request.addParam("id", childId);
        request.addParam("hospitalId", hospitalId);
        ApiClient.enqueueWithDialog(null, request, callback, false);
    }

    /**
     * 建档医院
     */
    public static void updateCareVoHospitalId(Long childId, Long hospitalId, TypedApiCallback<ResultModifyChildInfo> callback) {
        JsonPostRequest request = JsonPostRequest.of("https://api.example/", "child/updateChild");
        request.addParam("id", childId);

        // The nested counterpart of updateHospitalId's top-level field: childCareVo here holds
        // just hospitalId.
        Map<String, Object> params = new HashMap<>();
        params.put("hospitalId", hospitalId);
        request.addParam("childCareVo", params);

        ApiClient.enqueueWithDialog(null, request, callback, false);
    }

    /**
     * 编号
     */
    public static void updateCareVoBarCode(Long childId, String barCode, TypedApiCallback<ResultModifyChildInfo> callback) {
        JsonPostRequest request = JsonPostRequest.of("https://api.example/", "child/updateChild");
        request.addParam("id", childId);

        // The nested counterpart of updateBarCode, which sends barCode at the top level. Choose
        // the method that matches where the value lives.
        Map<String, Object> params = new HashMap<>();
        params.put("barCode", barCode);
        request.addParam("childCareVo", params);

        ApiClient.enqueueWithDialog(null, request, callback, false);
    }

    /**
     * 修改孩子姓名
     */
    public static void updateChildName(final Activity activity, Long childId, String childName, TypedApiCallback<ResultModifyChildInfo> callback) {
        // The name, nickname and gender updates pass the caller's Activity to enqueueWithDialog,
        // while the other updateChild helpers pass null.
        JsonPostRequest request = JsonPostRequest.of("https://api.example/", "child/updateChild");
        request.addParam("id", childId);
        request.addParam("name", childName);
        ApiClient.enqueueWithDialog(activity, request, callback, false);
    }

    /**
     * 修改孩子昵称
     */
    public static void updateNickName(final Activity activity, Long childId, String childNickName, TypedApiCallback<ResultModifyChildInfo> callback) {
        JsonPostRequest request = JsonPostRequest.of("https://api.example/", "child/updateChild");
        request.addParam("id", childId);
        request.addParam("nickName", childNickName);
        ApiClient.enqueueWithDialog(activity, request, callback, false);
    }

    /**
     * 修改孩子性别
     */
    public static void updateGender(final Activity activity, Long childId, Integer sex, TypedApiCallback<ResultModifyChildInfo> callback) {
        JsonPostRequest request = JsonPostRequest.of("https://api.example/", "child/updateChild");
        request.addParam("id", childId);
        // The parameter sex is sent under the key gender.
        request.addParam("gender", sex);
        ApiClient.enqueueWithDialog(activity, request, callback, false);
    }

    /**
     * 修改孩子头像
     */
    public static void updateHeadUrl(Long childId, String headUrl, TypedApiCallback<ResultModifyChildInfo> callback) {
        JsonPostRequest request = JsonPostRequest.of("https://api.example/", "child/updateChild");
        request.addParam("id", childId);
        // Only the URL string is recorded; this method uploads no image.
        request.addParam("headUrl", headUrl);
        ApiClient.enqueueWithDialog(null, request, callback, false);
    }

    public static void updateBarCode(Long childId, String barCode, TypedApiCallback<ResultModifyChildInfo> callback) {
        JsonPostRequest request = JsonPostRequest.of("https://api.example/", "child/updateChild");
        request.addParam("id", childId);
        // Sends barCode at the top level of child/updateChild, where addChild also puts it,
        // whereas updateCareVoBarCode nests it.
        request.addParam("barCode", barCode);
        ApiClient.enqueueWithDialog(null, request, callback, false);
    }

    public static void saveVaccinationLogs(Activity activity, Long vchildId, List<DBVaccine> inoculateLogs, TypedApiCallback<Boolean> callback) {
        JsonPostRequest request = JsonPostRequest.of("https://api.example/", "vchildInoc/save");
        request.addParam("vchildId", vchildId);
        // The list goes out under the key inoculateLogInfo, and the server's answer is decoded as
        // a Boolean.
        request.addParam("inoculateLogInfo", inoculateLogs);
        ApiClient.enqueueWithDialog(activity, request, callback, true);
    }

    public static void checkVaccinationPlan(Activity activity, Long vchildId, Long hospitalId, Long regionId, TypedApiCallback<Boolean> callback) {
        JsonPostRequest request = JsonPostRequest.of("https://api.example/", "vchildInoc/checkPlan");
        // Callers pass hospitalId before regionId. Mixing up the two Long arguments would send
        // each value under the other's key, and the compiler cannot catch it.
        request.addParam("vchildId", vchildId);
        request.addParam("regionId", regionId);
        request.addParam("hospitalId", hospitalId);
        ApiClient.enqueueWithDialog(activity, request, callback, false);
    }

    public static void getNextSchedule(Long childId, TypedApiCallback<ChildCareNextPlan> cb) {
        // Uses the growth childcare card path rather than the vcc paths used by getNextVaccine,
        // and decodes a ChildCareNextPlan.
        JsonPostRequest request = JsonPostRequest.of("https://api.example/", "growup/childcare/card/nextSchedule");
        request.addParam("childId", childId);
        ApiClient.enqueueWithDialog(null, request, cb, false);
    }

    public static String getHealthPageUrl() {
        // Sends no request; it returns a fixed page address on the same host as the API base.
        return "https://api.example/health/#/";
    }

    public static String getAcceptBabyPageUrl() {
        // Also a fixed string; ApiClient is not involved.
        return "https://api.example/share/acceptBaby.html";
    }
}
