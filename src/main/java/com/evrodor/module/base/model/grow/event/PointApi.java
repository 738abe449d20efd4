/*
 * Builds and sends the points-related HTTP requests. Each static method creates a JsonPostRequest
 * against the same base address with its own path, attaches its arguments as named parameters, and
 * hands it to ApiClient.enqueueWithDialog with the caller's typed callback. No state is kept
 * between calls, so the methods can be called in any order, and results reach the caller only
 * through the callback. PointRepository wraps most of these methods and adapts their callbacks.
 */
package com.evrodor.module.base.model.grow.event;

import android.app.Activity;

import com.evrodor.module.base.api.ApiClient;
import com.evrodor.module.base.api.JsonPostRequest;
import com.evrodor.module.base.api.TypedApiCallback;
import com.evrodor.module.base.api.request.RequestUploadAppointment;
import com.evrodor.module.base.api.response.result.HotGood;
import com.evrodor.module.base.api.response.result.ResultPointModuleRuleList;
import com.evrodor.module.base.api.response.result.ResultReceivePendingPoint;
import com.evrodor.module.base.api.response.result.ResultSignIn;
import com.evrodor.module.base.model.vo.Point;
import com.evrodor.module.base.model.vo.PointNoviceBenefits;
import com.evrodor.module.base.model.vo.PointRecord;
import com.evrodor.module.base.model.vo.PointReward;
import com.evrodor.module.base.model.vo.PointRuleGroup;
import com.evrodor.module.base.model.vo.PointUseInfo;
import com.evrodor.module.base.model.vo.PointsInfo;
import com.evrodor.module.base.model.vo.SignInfo;

import java.util.List;

public class PointApi {

    public static final String SHARE_ARTICLE_URL = "https://api.service.example/mm/api/share/article-detail-2683";

    /**
     * 签到
     */
    public static void signIn(int ruleId, int showModel, TypedApiCallback<ResultSignIn> listener) {
        // This is the only request that passes true as the last argument to enqueueWithDialog;
        // every other method here passes false.
        JsonPostRequest post = JsonPostRequest.of("https://api.service.example/", "point/signin");
        // ruleId and showModel are sent exactly as given; PointRepository.signIn always passes 1
        // as ruleId.
        post.addParam("ruleId", ruleId);
        post.addParam("showModel", showModel);
        ApiClient.enqueueWithDialog(null, post, listener, true);
    }

    /**
     * 加积分
     */
    public static void updatePointsByRuleIds(List<Point> rules, TypedApiCallback<List<PointReward>> listener) {
        JsonPostRequest post = JsonPostRequest.of("https://api.service.example/", "point/updatePointByRuleIdList");
        // The whole list goes as one parameter, so several rules are submitted in a single
        // request; if this request errors, PointRepository stores each rule of the list as a
        // failed entry.
        post.addParam("ruleList", rules);
        ApiClient.enqueueWithDialog(null, post, listener, false);
    }

    /**
     * 获取签到信息
     */
    public static void getSignInDays(Activity activity, TypedApiCallback<SignInfo> listener) {
        JsonPostRequest post = JsonPostRequest.of("https://api.service.example/", "point/getSigninDays");
        // This is the only method here that hands an Activity to enqueueWithDialog; every other
        // call passes null.
        ApiClient.enqueueWithDialog(activity, post, listener, false);
    }

    /**
     * 获取积分信息
     */
    public static void getUserPointInfo(TypedApiCallback<PointsInfo> listener) {
        JsonPostRequest post = JsonPostRequest.of("https://api.service.example/", "point/getUserPointInfo");
        ApiClient.enqueueWithDialog(null, post, listener, false);
    }

    /**
     * 领取待领取积分
     */
    public static void receivePendingPoint(TypedApiCallback<ResultReceivePendingPoint> listener) {
        JsonPostRequest post = JsonPostRequest.of("https://api.service.example/", "point/receivePendingPoint");
        ApiClient.enqueueWithDialog(null, post, listener, false);
    }

    /**
     * 获取积分记录
     */
    public static void getPointDetailList(int page, int pageSize, TypedApiCallback<List<PointRecord>> listener) {
        JsonPostRequest post = JsonPostRequest.of("https://api.service.example/", "point/getPointDetailList");
        // page and pageSize are forwarded unchecked; no range is enforced here, so paging bounds
        // are left to the caller.
        post.addParam("page", page);
        post.addParam("pageSize", pageSize);
        ApiClient.enqueueWithDialog(null, post, listener, false);
    }

    /**
     * 获取规则列表
     */
    public static void getRuleList(TypedApiCallback<List<PointRuleGroup>> listener) {
        // Rule groups come back as a plain list; getPointModuleRuleList below fetches the grouped
        // module form from a separate path.
        JsonPostRequest post = JsonPostRequest.of("https://api.service.example/", "point/rule/getRuleList");
        ApiClient.enqueueWithDialog(null, post, listener, false);
    }

    /**
     * 获取积分商城的url
     *
     * @param listener 回调积分商城的url
     */
    public static void getPointsMarketUrl(TypedApiCallback<String> listener) {
        JsonPostRequest post = JsonPostRequest.of("https://api.service.example/", "point/getPointsMarketUrl");
        ApiClient.enqueueWithDialog(null, post, listener, false);
    }

    /**
     * 获取icon信息
     */
    public static void getIcons(TypedApiCallback<List<PointUseInfo>> listener) {
        JsonPostRequest post = JsonPostRequest.of("https://api.service.example/", "point/getIcons");
        ApiClient.enqueueWithDialog(null, post, listener, false);
    }

    /**
     * 获取热门兑换商品列表
     */
    public static void getHotGoods(int page, int pageSize, TypedApiCallback<List<HotGood>> listener) {
        JsonPostRequest post = JsonPostRequest.of("https://api.service.example/", "point/getHotGoods");
        post.addParam("page", page);
        post.addParam("pageSize", pageSize);
        ApiClient.enqueueWithDialog(null, post, listener, false);
    }

    /**
     * 加积分
     *
     * @param extra      加积分需要的数据相关
     * @param uniqueCode 用于唯一标记该次加积分请求
     * @param listener   加积分对应的奖励
     */
    public static void updatePointByRuleId(int ruleId, String extra, long uniqueCode, TypedApiCallback<PointReward> listener) {
        // Sends a single rule rather than a list, on the v2 path. PointRepository uses it to
        // resend stored failures one at a time, passing each record's first-add time as
        // uniqueCode, so every resend of the same record carries the same value.
        JsonPostRequest post = JsonPostRequest.of("https://api.service.example/", "point/updatePointByRuleId/v2");
        post.addParam("ruleId", ruleId);
        // The cast makes overload resolution pick the addParam variant that takes Object instead
        // of one specific to String; the String values in saveVaccine use the same cast.
        post.addParam("extra", (Object) extra);
        post.addParam("uniqueCode", uniqueCode);
        ApiClient.enqueueWithDialog(null, post, listener, false);
    }

    /**
     * 上传疫苗
     */
    public static void saveVaccine(String date, String refStr, List<RequestUploadAppointment.Vaccine> vaccList, String appointmentCode, RequestUploadAppointment.ExtraInfo extraInfo, TypedApiCallback<Void> callback) {
        JsonPostRequest post = JsonPostRequest.of("https://api.service.example/", "point/saveVaccine");
        post.addParam("date", (Object) date);
        // The argument refStr is sent under the key refstr, all lower case.
        post.addParam("refstr", (Object) refStr);
        post.addParam("vaccList", vaccList);
        post.addParam("appointmentCode", (Object) appointmentCode);
        post.addParam("extraInfo", extraInfo);
        // The callback is passed on as given; PointRepository.saveVaccine calls this method with
        // null.
        ApiClient.enqueueWithDialog(null, post, callback, false);
    }

    /**
     * 获取新手引导中的积分体系下的介绍信息
     */
    public static void getNoviceBenefits(TypedApiCallback<PointNoviceBenefits> callback) {
        JsonPostRequest post = JsonPostRequest.of("https://api.service.example/", "point/getNoviceBenefits");
        ApiClient.enqueueWithDialog(null, post, callback, false);
    }

    /**
     * 获取提醒状态
     * 0:未打开提醒功能
     * 1:已打开提醒功能
     */
    public static void getRemindState(TypedApiCallback<Integer> callback) {
        JsonPostRequest post = JsonPostRequest.of("https://api.service.example/", "point/remind/getState");
        // The Integer delivered follows the 0/1 meaning documented above;
        // PointRepository.loadRemindState turns it into a Boolean that is true only for 1.
        ApiClient.enqueueWithDialog(null, post, callback, false);
    }

    /**
     * 更新提醒状态
     */
    public static void updateRemindState(boolean remind, TypedApiCallback<Integer> callback) {
        JsonPostRequest post = JsonPostRequest.of("https://api.service.example/", "point/remind/updateState");
        // The boolean is encoded in the same 0/1 convention that getRemindState reports: true
        // sends 1, false sends 0.
        post.addParam("remindState", remind ? 1 : 0);
        ApiClient.enqueueWithDialog(null, post, callback, false);
    }

    /**
     * 加载积分模块分组列表
     */
    public static void getPointModuleRuleList(TypedApiCallback<ResultPointModuleRuleList> listener) {
        JsonPostRequest post = JsonPostRequest.of("https://api.service.example/", "point/rule/getPointModuleRuleList");
        // displayType is fixed at 1 and cannot be chosen by callers.
        post.addParam("displayType", 1);
        ApiClient.enqueueWithDialog(null, post, listener, false);
    }
}
