/*
 * Builds JSON POST requests for the assessment endpoints and enqueues each one through
 * ApiClient.enqueueWithDialog, always with a null Activity and the flag false. Every method is
 * static and keeps no state: it creates a fresh request, adds its parameters and passes the
 * caller's typed callback to ApiClient, so results come back only through that callback.
 * AssessmentRepository wraps these calls and adds caching and request sharing.
 */
package com.evrodor.module.base.model.assessment;

import com.evrodor.module.base.api.ApiClient;
import com.evrodor.module.base.api.JsonPostRequest;
import com.evrodor.module.base.api.TypedApiCallback;
import com.evrodor.module.base.api.response.result.ResultAssessment;
import com.evrodor.module.base.api.response.result.ResultAttributeList;
import com.evrodor.module.base.api.response.result.ResultValidChild;
import com.evrodor.module.base.model.vo.Assessment;
import com.evrodor.module.base.model.vo.AssessmentQuestionAnswer;
import com.evrodor.module.base.model.vo.AssessmentRecord;

import java.util.List;

public class AssessmentApi {

    /**
     * 查询项目列表
     *
     * @param displayType 展示类型
     */
    public static void listProjects(int displayType, final TypedApiCallback<List<Assessment>> callback) {
        JsonPostRequest request = JsonPostRequest.of("https://api.growth.example/", "assess/project/list");
        request.addParam("displayType", displayType);
        ApiClient.enqueueWithDialog(null, request, callback, false);
    }

    /**
     * 孩子历史评估列表，分组展示
     *
     * @param assessType 评估类型
     */
    public static void listHistoryByChild(int assessType, final TypedApiCallback<List<AssessmentRecord>> callback) {
        JsonPostRequest request = JsonPostRequest.of("https://api.growth.example/", "assess/user/historyGroupByChild/list");
        request.addParam("assessType", assessType);
        ApiClient.enqueueWithDialog(null, request, callback, false);
    }

    /**
     * 项目详情
     *
     * @param id      项目编号
     * @param version 版本编号，-1 时不传
     */
    public static void getProjectDetail(long id, int version, final TypedApiCallback<Assessment> callback) {
        JsonPostRequest request = JsonPostRequest.of("https://api.growth.example/", "assess/project/detail");
        request.addParam("", id);
        // A version of -1 leaves the version parameter out of the request. For example,
        // getProjectDetail(12, -1, cb) sends only the id, while a version of 3 also adds
        // version=3.
        if (version != -1) {
            request.addParam("version", version);
        }
        ApiClient.enqueueWithDialog(null, request, callback, false);
    }

    /**
     * 查询下一题
     *
     * @param childId  儿童id
     * @param planId   项目id
     * @param version  项目版本号
     * @param renew    是否重新评估
     * @param answers  答案列表
     */
    public static void getNextQuestion(long childId, long planId, int version, Long currentQuestionId, boolean renew, List<AssessmentQuestionAnswer> answers, final TypedApiCallback<ResultAssessment> callback) {
        JsonPostRequest request = JsonPostRequest.of("https://api.growth.example/", "assess/question/next");
        // The plan id is sent under the key projectId. currentQuestionId is a boxed Long and is
        // passed to addParam as given, null included.
        request.addParam("childId", childId);
        request.addParam("projectId", planId);
        request.addParam("version", version);
        request.addParam("questionId", currentQuestionId);
        request.addParam("renew", renew);
        // The whole answers list goes into the request as a single answerList parameter.
        request.addParam("answerList", answers);
        ApiClient.enqueueWithDialog(null, request, callback, false);
    }


    /**
     * 获取符合用户当前年龄范围的项目
     *
     * @param childId  儿童ID
     * @param planType 项目类型
     */
    public static void getValidChildAgeRange(long childId, int planType, final TypedApiCallback<ResultValidChild> callback) {
        JsonPostRequest request = JsonPostRequest.of("https://api.growth.example/", "assess/user/childAgeRange/valid");
        request.addParam("childId", childId);
        // planType is sent under the key assessType, the same key that listHistoryByChild uses for
        // its own argument.
        request.addParam("assessType", planType);
        ApiClient.enqueueWithDialog(null, request, callback, false);
    }

    /**
     * 候选项列表
     */
    public static void getItemDetail(Long childId, Long itemId, int version, final TypedApiCallback<ResultAttributeList> callback) {
        JsonPostRequest request = JsonPostRequest.of("https://api.growth.example/", "assess/project/itemDetail");
        // Unlike the other methods, childId and itemId are boxed Longs here, and they are added as
        // given, null included.
        request.addParam("childId", childId);
        request.addParam("", itemId);
        request.addParam("version", version);
        ApiClient.enqueueWithDialog(null, request, callback, false);
    }

}
