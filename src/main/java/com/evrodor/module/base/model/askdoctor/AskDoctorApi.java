/*
 * Static entry points to the ask-doctor server endpoints, plus fixed web page addresses for its
 * index and list pages. Every method follows one pattern: build a JsonPostRequest from the shared
 * base address and an endpoint path, add each argument as a named parameter, and hand the request,
 * the caller's callback and a boolean flag to ApiClient.enqueueWithDialog. The class holds no
 * state, so the methods can be called in any order. Results reach the caller only through the
 * callback, whose generic type fixes the shape the response is read as.
 */
package com.evrodor.module.base.model.askdoctor;

import android.app.Activity;

import com.evrodor.module.base.api.ActivityApiCallback;
import com.evrodor.module.base.api.ApiClient;
import com.evrodor.module.base.api.ApiListener;
import com.evrodor.module.base.api.JsonPostRequest;
import com.evrodor.module.base.api.TypedApiCallback;
import com.evrodor.module.base.api.response.ApiResponse;
import com.evrodor.module.base.api.response.GetQuestionDetailedResponse;
import com.evrodor.module.base.api.response.result.ResultRecommendDoctor;
import com.evrodor.module.base.api.response.result.ResultRepliedQuestionIds;
import com.evrodor.module.base.api.response.result.ResultReplyQuestion;
import com.evrodor.module.base.model.db.DBDoctor;
import com.evrodor.module.base.model.vo.QuesData;
import com.evrodor.module.base.model.vo.Reply;

import java.util.List;

/**
 * 问医生模块的API
 */
public class AskDoctorApi {
    // 首页
    public static final String INDEX_URL = "https://dm.vaccine.example/faq/askdoctor/index.html";

    /**
     * The LIST_URL constants share one list page and differ only in the type, subType and id query
     * values that each name spells out; the ID0 variant orders its query keys differently.
     */
    public static final String LIST_URL_TYPE1_SUB2_ID27 = "https://dm.vaccine.example/faq/askdoctor/list.html?type=1&subType=2&id=27";

    public static final String LIST_URL_TYPE1_SUB2_ID30 = "https://dm.vaccine.example/faq/askdoctor/list.html?type=1&subType=2&id=30";

    public static final String LIST_URL_TYPE1_SUB2_ID26 = "https://dm.vaccine.example/faq/askdoctor/list.html?type=1&subType=2&id=26";

    public static final String LIST_URL_TYPE0_SUB0_ID2 = "https://dm.vaccine.example/faq/askdoctor/list.html?type=0&subType=0&id=2";

    public static final String LIST_URL_TYPE0_SUB0_ID7 = "https://dm.vaccine.example/faq/askdoctor/list.html?type=0&subType=0&id=7";

    public static final String LIST_URL_TYPE0_SUB0_ID0 = "https://dm.vaccine.example/faq/askdoctor/list.html?type=0&id=0&subType=0";

    public static final String LIST_URL_TYPE0_SUB0_ID3 = "https://dm.vaccine.example/faq/askdoctor/list.html?type=0&subType=0&id=3";

    public static final String LIST_URL_TYPE0_SUB1_ID17 = "https://dm.vaccine.example/faq/askdoctor/list.html?type=0&subType=1&id=17";

    /**
     * 点赞
     */
    public static void likeQuestion(long questionId, ActivityApiCallback<Integer> callback) {
        // This is the only method here that passes a literal null as the Activity to
        // enqueueWithDialog; the callback still receives an Integer result.
        JsonPostRequest r = JsonPostRequest.of("https://dm.vaccine.example/", "askDoctor/like");
        r.addParam("questionId", questionId);
        ApiClient.enqueueWithDialog(null, r, callback, false);
    }

    /**
     * 首页推荐医生
     */
    public static void getRecommendedDoctors(Activity activity, TypedApiCallback<List<ResultRecommendDoctor>> callback) {
        JsonPostRequest r = JsonPostRequest.of("https://dm.vaccine.example/", "askDoctor/doctor/get-recommend-doctors");
        ApiClient.enqueueWithDialog(activity, r, callback, false);
    }

    /**
     * 回复问题
     *
     * @param questionId  父问题ID
     * @param replyId     回复的ID
     * @param type        回复类型
     * @param content     回复内容
     * @param userName    用户名
     * @param headUrl     用户头像
     * @param callback    请求结果回调
     */
    public static void replyToQuestion(Activity activity, List<String> imgUrls, Long questionId, Long replyId, Integer type, String content, String userName, String headUrl, ActivityApiCallback<ResultReplyQuestion> callback, boolean cancellable) {
        // questionId, replyId and type are boxed, so a caller may pass null for any of them; how a
        // null parameter is written into the body is left to JsonPostRequest.addParam. The image
        // list goes as one parameter. This is the only method whose last enqueue argument,
        // cancellable, comes from the caller rather than being fixed.
        JsonPostRequest r = JsonPostRequest.of("https://dm.vaccine.example/", "askDoctor/content/reply");
        r.addParam("questionId", questionId);
        r.addParam("replyId", replyId);
        r.addParam("type", type);
        r.addParam("replyContent", content);
        r.addParam("userName", userName);
        r.addParam("headUrl", headUrl);
        r.addParam("imgUrls", imgUrls);
        ApiClient.enqueueWithDialog(activity, r, callback, cancellable);
    }

    /**
     * 删除回复
     *
     * @param replyId  回复ID
     * @param callback 请求结果回调
     */
    public static void deleteReply(Activity activity, long replyId, ApiListener<ApiResponse<Void>> callback) {
        // Only the reply id is sent, and the listener is typed to an ApiResponse of Void, so a
        // success carries no payload to read.
        JsonPostRequest r = JsonPostRequest.of("https://dm.vaccine.example/", "askDoctor/content/delete-reply");
        r.addParam("replyId", replyId);
        ApiClient.enqueueWithDialog(activity, r, callback, false);
    }

    /**
     * 删除问题
     */
    public static void deleteQuestion(Activity activity, long questionId, ApiListener<ApiResponse<Void>> callback) {
        // Mirrors deleteReply but keys the deletion by question id and uses its own endpoint path.
        JsonPostRequest r = JsonPostRequest.of("https://dm.vaccine.example/", "askDoctor/content/delete-quesion");
        r.addParam("questionId", questionId);
        ApiClient.enqueueWithDialog(activity, r, callback, false);
    }

    /**
     * 问题详情
     */
    public static void getQuestionDetail(Activity activity, long questionId, Long doctorId, ApiListener<GetQuestionDetailedResponse> callback) {
        // doctorId is a boxed Long and may be null, while questionId is always present; the
        // response is parsed as GetQuestionDetailedResponse rather than a generic ApiResponse.
        JsonPostRequest r = JsonPostRequest.of("https://dm.vaccine.example/", "askDoctor/content/get-question-detail");
        r.addParam("questionId", questionId);
        r.addParam("doctorId", doctorId);
        ApiClient.enqueueWithDialog(activity, r, callback, false);
    }

    /**
     * 我的提问
     */
    public static void getMyQuestions(Activity activity, int page, int pageSize, TypedApiCallback<List<QuesData>> callback) {
        // page and pageSize are passed through unchecked, so a zero or negative value reaches the
        // server as is; each page is read as a list of QuesData.
        JsonPostRequest r = JsonPostRequest.of("https://dm.vaccine.example/", "askDoctor/content/get-my-questions");
        r.addParam("page", page);
        r.addParam("pageSize", pageSize);
        ApiClient.enqueueWithDialog(activity, r, callback, false);
    }

    /**
     * 获取医生列表
     */
    public static void getDoctors(Activity activity, int page, int pageSize, long regionId, long hospitalId, TypedApiCallback<List<DBDoctor>> callback) {
        // regionId and hospitalId are primitive longs, so both are always present in the body
        // alongside the paging values.
        JsonPostRequest r = JsonPostRequest.of("https://dm.vaccine.example/", "askDoctor/doctor/get-doctors");
        r.addParam("page", page);
        r.addParam("pageSize", pageSize);
        r.addParam("regionId", regionId);
        r.addParam("hospitalId", hospitalId);
        ApiClient.enqueueWithDialog(activity, r, callback, false);
    }

    /**
     * 根据用户id获取医生
     */
    public static void getDoctorByUserId(Activity activity, long userId, ApiListener<? extends ApiResponse<DBDoctor>> callback) {
        // Looks a doctor up by account user id instead of doctor id. This and getDoctorById are
        // the only calls here that pass true as the last enqueue argument.
        JsonPostRequest r = JsonPostRequest.of("https://dm.vaccine.example/", "askDoctor/doctor/get-doctor-by-user");
        r.addParam("userId", userId);
        ApiClient.enqueueWithDialog(activity, r, callback, true);
    }

    /**
     * 医生根据id获取
     */
    public static void getDoctorById(Activity activity, long doctorId, TypedApiCallback<DBDoctor> callback) {
        // DoctorRepository.loadDoctor uses this on a database miss; the TypedApiCallback reads the
        // data as a single DBDoctor.
        JsonPostRequest r = JsonPostRequest.of("https://dm.vaccine.example/", "askDoctor/doctor/get-doctor");
        r.addParam("doctorId", doctorId);
        ApiClient.enqueueWithDialog(activity, r, callback, true);
    }

    /**
     * 医生的提问
     */
    public static void getDoctorQuestions(Activity activity, long doctorId, int page, int pageSize, TypedApiCallback<List<QuesData>> callback) {
        // Uses the same paging parameters as getMyQuestions, scoped to one doctor by doctorId.
        JsonPostRequest r = JsonPostRequest.of("https://dm.vaccine.example/", "askDoctor/content/get-doctor-questions");
        r.addParam("doctorId", doctorId);
        r.addParam("page", page);
        r.addParam("pageSize", pageSize);
        ApiClient.enqueueWithDialog(activity, r, callback, false);
    }

    /**
     * 获取问题分页回复
     *
     * @param questionId 问题ID
     * @param doctorId   医生ID
     * @param callback   请求结果回调
     */
    public static void getReplies(Activity activity, long questionId, Long doctorId, int page, int pageSize, TypedApiCallback<List<Reply>> callback) {
        // doctorId is boxed, so a caller may pass null, unlike questionId; each page is read as a
        // list of Reply.
        JsonPostRequest r = JsonPostRequest.of("https://dm.vaccine.example/", "askDoctor/content/get-replies");
        r.addParam("questionId", questionId);
        r.addParam("doctorId", doctorId);
        r.addParam("page", page);
        r.addParam("pageSize", pageSize);
        ApiClient.enqueueWithDialog(activity, r, callback, false);
    }

    /**
     * 快速提问
     *
     * @param childId     儿童ID
     * @param content     问题内容
     * @param sectionId   部门ID
     * @param userName    用户名
     * @param headUrl     用户头像
     * @param hospitalId  医院ID
     * @param callback    请求结果回调
     */
    public static void askQuickQuestion(Activity activity, long childId, String content, Long sectionId, List<String> imgUrls, String userName, String headUrl, Long hospitalId, ActivityApiCallback<Long> callback) {
        // Sends no doctorId. The boxed sectionId and hospitalId, either of which may be null, are
        // sent in its place alongside the child id, text, images and the asker's name and avatar.
        JsonPostRequest r = JsonPostRequest.of("https://dm.vaccine.example/", "askDoctor/content/quick-question");
        r.addParam("childId", childId);
        r.addParam("content", content);
        r.addParam("sectionId", sectionId);
        r.addParam("imgUrls", imgUrls);
        r.addParam("userName", userName);
        r.addParam("headUrl", headUrl);
        r.addParam("hospitalId", hospitalId);
        ApiClient.enqueueWithDialog(activity, r, callback, false);
    }

    /**
     * 问医生
     *
     * @param childId     儿童ID
     * @param content     问题内容
     * @param doctorId    医生ID
     * @param userName    用户名
     * @param headUrl     用户头像
     * @param callback    请求结果回调
     */
    public static void askDoctorQuestion(Activity activity, long childId, String content, long doctorId, List<String> imgUrls, String userName, String headUrl, ActivityApiCallback<Long> callback) {
        // Same body as askQuickQuestion, except that a required primitive doctorId replaces
        // sectionId and hospitalId; the insertion order differs, but each parameter is added once
        // by name.
        JsonPostRequest r = JsonPostRequest.of("https://dm.vaccine.example/", "askDoctor/content/question-doctor");
        r.addParam("content", content);
        r.addParam("doctorId", doctorId);
        r.addParam("imgUrls", imgUrls);
        r.addParam("userName", userName);
        r.addParam("headUrl", headUrl);
        r.addParam("childId", childId);
        ApiClient.enqueueWithDialog(activity, r, callback, false);
    }

    /**
     * 问过的问题是否有回复
     */
    public static void isQuestionReplied(Activity activity, List<Long> questionIds, TypedApiCallback<ResultRepliedQuestionIds> callback) {
        // All ids go in one request as a single list parameter, so checking many questions costs
        // one round trip; the answer is read as ResultRepliedQuestionIds.
        JsonPostRequest r = JsonPostRequest.of("https://dm.vaccine.example/", "askDoctor/content/is-question-replied");
        r.addParam("questionIds", questionIds);
        ApiClient.enqueueWithDialog(activity, r, callback, false);
    }


}
