/*
 * Holds assessment state for the app in one lazily created instance and forwards loads to
 * AssessmentApi. Three kinds of state live in concurrent maps: answer sessions keyed by child and
 * type, project details keyed by project and version, and one CallbackDispatcher per detail key or
 * per list display type. A shared load registers the caller's callback on the matching dispatcher
 * and sends a request only when that dispatcher is not already loading. The response goes to the
 * dispatcher, and project details can also be served from the cache for one minute. The remaining
 * loads call AssessmentApi directly behind an ApiCallback wrapper.
 */
package com.evrodor.module.base.model.assessment;

import android.util.SparseArray;

import com.evrodor.module.base.analytics.EventBuilder;
import com.evrodor.module.base.api.ApiException;
import com.evrodor.module.base.api.TypedApiCallback;
import com.evrodor.module.base.api.response.ApiResponse;
import com.evrodor.module.base.api.response.result.ResultAssessment;
import com.evrodor.module.base.api.response.result.ResultAttributeList;
import com.evrodor.module.base.api.response.result.ResultValidChild;
import com.evrodor.module.base.model.grow.ApiCallback;
import com.evrodor.module.base.model.grow.CallbackDispatcher;
import com.evrodor.module.base.model.grow.ResultCallback;
import com.evrodor.module.base.model.vo.Assessment;
import com.evrodor.module.base.model.vo.AssessmentQuestion;
import com.evrodor.module.base.model.vo.AssessmentQuestionAnswer;
import com.evrodor.module.base.model.vo.AssessmentRecord;

import java.util.List;
import java.util.Locale;
import java.util.concurrent.ConcurrentHashMap;

public class AssessmentRepository {

    public static final int TYPE_ONE = 1;
    public static final int TYPE_TWO = 2;

    /**
     * Stores each project detail that comes back with data, keyed by buildKey(projectId, version).
     * loadAssessment reads it back only inside its one-minute window.
     */
    private final ConcurrentHashMap<String, Assessment> assessmentCache = new ConcurrentHashMap<>();

    /**
     * Written only by putSession and emptied by removeSession or clearSessions. The key is
     * buildKey(childId, type).
     */
    private final ConcurrentHashMap<String, AssessmentSession> sessionCache = new ConcurrentHashMap<>();

    /**
     * One dispatcher per detail key and one per display type. Both loaders register callers here
     * and send responses through these dispatchers rather than to the caller's callback directly.
     */
    private final ConcurrentHashMap<String, CallbackDispatcher<Assessment>> assessmentLoaders = new ConcurrentHashMap<>();
    private final ConcurrentHashMap<Integer, CallbackDispatcher<List<Assessment>>> listLoaders = new ConcurrentHashMap<>();

    private AssessmentRepository() {
    }

    public static AssessmentRepository getInstance() {
        return InstanceHolder.instance;
    }

    /**
     * Replaces any session already stored for the same child and type. For example, child 42 with
     * type 2 overwrites the entry under key "42_2".
     */
    public void putSession(long childId, int type, long projectId, int version, SparseArray<AssessmentQuestion> questions) {
        String key = buildKey(childId, type);
        sessionCache.put(key, new AssessmentSession(projectId, version, questions));
    }

    public AssessmentSession getSession(long childId, int type) {
        String key = buildKey(childId, type);
        return sessionCache.get(key);
    }

    public void removeSession(long childId, int type) {
        String key = buildKey(childId, type);
        sessionCache.remove(key);
    }

    /**
     * Joins the two numbers with an underscore, so 42 and 1 give "42_1". The fixed locale keeps
     * the digits the same whatever the device default is. Child/type keys and project/version keys
     * share this format and stay apart only because they live in different maps.
     */
    private String buildKey(long childId, int type) {
        return String.format(Locale.CHINESE, "%d_%d", childId, type);
    }

    /**
     * 加载历史记录
     */
    public void loadHistoryRecords(int assessType, ResultCallback<List<AssessmentRecord>> callback) {
        // The ApiCallback wrapper overrides nothing, so the result reaches the caller through
        // ApiCallback's default handling.
        AssessmentApi.listHistoryByChild(assessType, new ApiCallback<List<AssessmentRecord>>(callback) {

        });
    }

    /**
     * 获取评估项目详情
     */
    public void loadAssessment(long projectId, int version, ResultCallback<Assessment> callback) {
        // The detail cache and the dispatcher share this key. For example, project 12 at version 3
        // gives "12_3", and version -1 gives "12_-1".
        final String key = buildKey(projectId, version);

        CallbackDispatcher<Assessment> dispatcher = assessmentLoaders.get(key);
        if (dispatcher == null) {
            dispatcher = new CallbackDispatcher<>();
            assessmentLoaders.put(key, dispatcher);
        }

        // This is the time elapsed since the dispatcher's reported start time. A negative value
        // fails the window test below and leads to a fresh load.
        long duration = System.currentTimeMillis() - dispatcher.getStartTime();

        //缓存有效期1分钟
        if (duration < 60 * 1000 && duration >= 0) {
            // A cached detail is returned at once with the flag true, and the callback is never
            // registered. A null callback or a missing cache entry falls through to the
            // dispatcher. For example, 30 s after a load that cached data, the cache answers;
            // after 90 s the code goes on to the dispatcher instead.
            if (callback != null) {
                Assessment cache = assessmentCache.get(key);
                if (cache != null) {
                    callback.onSuccess(0, cache, true);
                    return;
                }
            }
        }

        dispatcher.addCallback(callback);

        // While a request for this key is in flight, the callback just added waits on the
        // dispatcher and no second request is sent.
        if (dispatcher.isLoading()) {
            return;
        }

        dispatcher.startLoading();

        // The overrides below never call the callback given to ApiCallback. Instead, they look up
        // the dispatcher again by key and report through it.
        AssessmentApi.getProjectDetail(projectId, version, new ApiCallback<Assessment>(callback) {

            @Override
            public void handleResponse(ApiResponse<Assessment> response) {
                // Data is cached before it is dispatched, so any later load inside the window can
                // hit the cache. A null body is not cached and is dispatched as a failure with
                // NULL_DATA_CODE.
                if (response.getData() != null) {
                    assessmentCache.put(key, response.getData());

                    CallbackDispatcher<Assessment> cr = getInstance().assessmentLoaders.get(key);
                    if (cr != null) {
                        cr.dispatchSuccess(response.getData(), false);
                    }
                } else {
                    CallbackDispatcher<Assessment> cr = getInstance().assessmentLoaders.get(key);
                    if (cr != null) {
                        cr.dispatchFail(ResultCallback.NULL_DATA_CODE, null);
                    }
                }
            }

            @Override
            public void onError(ApiException exception) {
                CallbackDispatcher<Assessment> cr = getInstance().assessmentLoaders.get(key);
                if (cr != null) {
                    cr.dispatchFail(exception.getDetail());
                }
            }
        });
    }

    /**
     * 加载评估项目列表
     */
    public void loadProjects(int displayType, ResultCallback<List<Assessment>> callback) {
        // There is one dispatcher per display type and no time-based cache here, so every call
        // made while no load is in flight sends a new request.
        CallbackDispatcher<List<Assessment>> dispatcher = getInstance().listLoaders.get(displayType);
        if (dispatcher == null) {
            dispatcher = new CallbackDispatcher<>();
            getInstance().listLoaders.put(displayType, dispatcher);
        }
        dispatcher.addCallback(callback);

        if (dispatcher.isLoading()) {
            return;
        }

        dispatcher.startLoading();

        // This uses a plain TypedApiCallback, so the caller's callback is reached only through the
        // dispatcher, and a null body becomes a NULL_DATA_CODE failure.
        AssessmentApi.listProjects(displayType, new TypedApiCallback<List<Assessment>>() {

            @Override
            public void onSuccess(ApiResponse<List<Assessment>> response) {
                CallbackDispatcher<List<Assessment>> cr = getInstance().listLoaders.get(displayType);
                if (response.getData() != null) {
                    if (cr != null) {
                        cr.dispatchSuccess(response.getData(), false);
                    }
                } else {
                    if (cr != null) {
                        cr.dispatchFail(ResultCallback.NULL_DATA_CODE, null);
                    }
                }
            }

            @Override
            public void onError(ApiException exception) {
                CallbackDispatcher<List<Assessment>> cr = getInstance().listLoaders.get(displayType);
                if (cr != null) {
                    cr.dispatchFail(exception.getDetail());
                }

            }
        });
    }

    /**
     * 加载下一个题目
     *
     * @param childId           儿童Id
     * @param projectId         项目Id
     * @param version           项目版本
     * @param currentQuestionId 当前题目Id
     * @param renew             是否重新评估
     * @param answers           已回答的问题
     */
    public void loadNextQuestion(long childId, long projectId, int version, Long currentQuestionId, boolean renew, List<AssessmentQuestionAnswer> answers, ResultCallback<ResultAssessment> callback) {
        // Every argument passes through unchanged. No dispatcher is used, so two calls send two
        // requests.
        AssessmentApi.getNextQuestion(childId, projectId, version, currentQuestionId, renew, answers, new ApiCallback<ResultAssessment>(callback) {

        });
    }

    /**
     * 用户当前年龄范围
     */
    public void loadValidChildAgeRange(long childId, int assessType, ResultCallback<ResultValidChild> callback) {
        AssessmentApi.getValidChildAgeRange(childId, assessType, new ApiCallback<ResultValidChild>(callback) {

            @Override
            public void handleResponse(ApiResponse<ResultValidChild> response) {
                // The default ApiCallback handling runs first. After it, an analytics event is
                // sent carrying the assessment type as its id and the child id.
                super.handleResponse(response);

                EventBuilder.create("")
                        .withId(assessType)
                        .withChildId(childId)
                        .send();
            }
        });
    }

    /**
     * 加载选项详情
     */
    public void loadItemDetail(Long itemId, Long projectId, int version, ResultCallback<ResultAttributeList> callback) {
        AssessmentApi.getItemDetail(itemId, projectId, version, new ApiCallback<ResultAttributeList>(callback) {

        });
    }

    /**
     * Drops every session but leaves cached project details and the dispatchers in place.
     */
    public void clearSessions() {
        sessionCache.clear();
    }

    /**
     * The holder defers creating the instance until getInstance first runs. JVM class
     * initialization makes that creation happen once, even across threads.
     */
    private static class InstanceHolder {
        private static final AssessmentRepository instance = new AssessmentRepository();
    }

    /**
     * Records, for one child and type, a project id, its version and its int-keyed questions. The
     * fields are public and mutable, and the array reference is kept as passed.
     */
    public static class AssessmentSession {
        public long projectId;
        public int version;
        public SparseArray<AssessmentQuestion> questions;

        AssessmentSession(long projectId, int version, SparseArray<AssessmentQuestion> questions) {
            this.projectId = projectId;
            this.version = version;
            this.questions = questions;
        }
    }

}
