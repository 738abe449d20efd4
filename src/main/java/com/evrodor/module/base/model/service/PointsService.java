/*
 * A lazily created singleton that wraps the points and sign-in API calls and caches sign-in and
 * points info between them. getSignInfo and getPointsInfo either hand back the stored value or
 * queue the caller on a PendingRequest and start one network call. That call's static listener
 * stores the result on the singleton and completes every queued callback. The needRefresh flag is
 * shared by all methods and decides whether stored values may be reused: confirming, signing in,
 * rewarding and clearCache set it true, and within this class only the public setter and a
 * successful points-info load set it false. Birthday rewards are held to one request per child by
 * an in-memory in-flight map plus an occur record touched on success.
 */
package com.evrodor.module.base.model.service;

import com.evrodor.common.util.DateUtils2;
import com.evrodor.module.base.api.AdvertisementApi;
import com.evrodor.module.base.model.grow.event.PointApi;
import com.evrodor.module.base.api.TypedApiCallback;
import com.evrodor.module.base.api.ApiException;
import com.evrodor.module.base.api.response.ApiResponse;
import com.evrodor.module.base.api.response.result.ResultSignIn;
import com.evrodor.module.base.model.db.DBOccurRecord;
import com.evrodor.module.base.model.occurrecord.OccurRecordCache;
import com.evrodor.module.base.model.vo.PointReward;
import com.evrodor.module.base.camera.RewardToastQueue;
import com.evrodor.module.base.model.vo.PointRecord;
import com.evrodor.module.base.model.vo.PointRule;
import com.evrodor.module.base.model.vo.PointsInfo;
import com.evrodor.module.base.model.vo.SignInfo;
import com.evrodor.module.base.camera.RewardToastQueue;

import java.util.Date;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ConcurrentHashMap;

public class PointsService {

    /**
     * 登录
     */
    public static final int POINT_TYPE_LOGIN = 1;

    /**
     * 使用分享功能
     */
    public static final int POINT_TYPE_SHARE = 4;
    /**
     * 完善基本信息
     */
    public static final int POINT_TYPE_COMPLETE_INFO = 5;
    /**
     * 接种疫苗
     */
    public static final int POINT_TYPE_VACCINE = 6;
    public static final int POINT_TYPE_RECORD = 7;
    /**
     * 评论,回复
     */
    public static final int POINT_TYPE_COMMENT = 8;
    /**
     * 发帖子
     */
    public static final int POINT_TYPE_TOPIC = 9;
    /**
     * 回复用户回复
     */
    public static final int POINT_TYPE_REPLY = 10;
    public static final int POINT_TYPE_INVITE = 11;
    /**
     * 签到
     */
    public static final int POINT_TYPE_SIGN_IN_BONUS = 12;

    /**
     * 签到,登录,其他
     */
    public static final int POINT_TYPE_DAILY = 13;
    /**
     * 完成评估
     */
    public static final int POINT_TYPE_SURVEY = 16;

    /**
     * 完成测试
     */
    public static final int POINT_TYPE_EXAM = 22;
    /**
     * 查看文章
     */
    public static final int POINT_TYPE_ARTICLE = 23;
    /**
     * 观看视频
     */
    public static final int POINT_TYPE_VIDEO = 24;
    /**
     * 成长评测奖励积分
     */
    public static final int POINT_TYPE_EVALUATION = 25;
    /**
     * 参与H5活动
     */
    public static final int POINT_TYPE_ACTIVITY = 27;
    /**
     * 宝宝生日得积分
     */
    public static final int POINT_TYPE_BIRTHDAY = 30;

    /**
     * Formatted with a child id, for example 42 gives "child.birth.remind.42". The same key is
     * used to look up and to touch the occur record, so both places must format it identically.
     */
    private static final String BIRTH_REMIND_KEY = "child.birth.remind.%d";

    /**
     * Created on first use in getInstance; the static listener classes reach the cached fields
     * through it.
     */
    private static PointsService instance;

    /**
     * Set to null after a successful sign-in and by clearCache, so the next getSignInfo call goes
     * to the network.
     */
    private SignInfo signInInfo;
    /**
     * clearCache leaves this value in place, but it also sets needRefresh, so getPointsInfo still
     * refetches.
     */
    private PointsInfo pointsInfo;


    /**
     * Collects callers while a sign-info request is in flight. Its last request time also ages out
     * the cached SignInfo by day.
     */
    private final PendingRequest<SignInfo> signInCache = new PendingRequest<>();
    private final PendingRequest<PointsInfo> pointsInfoCache = new PendingRequest<>();

    /**
     * 数据是否需要更新
     */
    private boolean needRefresh = true;

    /**
     * 宝宝生日的记录
     */
    private ConcurrentHashMap<Long, Boolean> birthdayRewardRecords;


    /**
     * Synchronized, so concurrent first calls still create only one instance.
     */
    public static synchronized PointsService getInstance() {
        if (instance == null) {
            instance = new PointsService();
        }
        return instance;
    }

    public void setNeedRefresh(boolean needRefresh) {
        this.needRefresh = needRefresh;
    }

    /**
     * On success this marks cached data stale before notifying the caller, so the next getSignInfo
     * or getPointsInfo call reloads. A null callback is allowed.
     */
    public void confirmPointsUpdate(final PendingRequest.Callback<String> pendingCallback) {
        AdvertisementApi.confirmPointsUpdate(new TypedApiCallback<String>() {
            @Override
            public void onSuccess(ApiResponse<String> response) {
                setNeedRefresh(true);
                if (pendingCallback != null) {
                    pendingCallback.onSuccess(1000000, response.getData(), false);
                }
            }

            @Override
            public void onError(ApiException error) {
                if (pendingCallback != null) {
                    pendingCallback.onFail(1000000, error.getDetail());
                }
            }
        });
    }

    /**
     * Pass-through: nothing is cached, and the list goes straight to the callback.
     */
    public void loadPointRules(final PendingRequest.Callback<List<PointRule>> pendingCallback) {
        AdvertisementApi.getPointRules(new TypedApiCallback<List<PointRule>>() {
            @Override
            public void onSuccess(ApiResponse<List<PointRule>> response) {
                if (pendingCallback != null) {
                    pendingCallback.onSuccess(1000000, response.getData(), false);
                }
            }

            @Override
            public void onError(ApiException error) {
                if (pendingCallback != null) {
                    pendingCallback.onFail(1000000, error.getDetail());
                }
            }
        });
    }

    /**
     * The paging arguments are forwarded unchanged and the result is not cached.
     */
    public void loadPointRecords(int currentPage, int pageSize, final PendingRequest.Callback<List<PointRecord>> pendingCallback) {
        PointApi.getPointDetailList(currentPage, pageSize, new TypedApiCallback<List<PointRecord>>() {
            @Override
            public void onSuccess(ApiResponse<List<PointRecord>> response) {
                if (pendingCallback != null) {
                    pendingCallback.onSuccess(1000000, response.getData(), false);
                }
            }

            @Override
            public void onError(ApiException error) {
                if (pendingCallback != null) {
                    pendingCallback.onFail(1000000, error.getDetail());
                }
            }
        });
    }

    /**
     * 签到
     */
    public void signIn(PendingRequest.Callback<ResultSignIn> pendingCallback) {
        // All state handling happens in SignInResponseListener once the call returns.
        AdvertisementApi.signIn(1, new SignInResponseListener(pendingCallback));
    }

    /**
     * 获取签到信息
     */
    public void getSignInfo(PendingRequest.Callback<SignInfo> pendingCallback) {
        // Cached info is served only when all four hold: data is not marked stale, no request is
        // in flight, info is present, and DateUtils2.daysBetween reports zero between the last
        // request time and now. If any one fails, the caller waits for a fresh load.
        if (!needRefresh
                && !signInCache.isRequesting()
                && signInInfo != null
                && DateUtils2.daysBetween(signInCache.getLastRequestTime(), System.currentTimeMillis()) == 0) {
            // The true flag marks a cache hit, as in the other cache-served paths; network results
            // pass false.
            PendingRequest.deliver(pendingCallback, signInInfo, true);
        } else {
            // The callback is queued before the in-flight check, so callers arriving during a
            // request all receive that one response.
            signInCache.addCallback(pendingCallback);
            if (!signInCache.isRequesting()) {
                // Marked before the call is issued, so a second caller in the meantime only queues
                // and does not start a duplicate request.
                signInCache.markRequesting();
                PointApi.getSignInDays(null, new LoadSignInfoResponseListener());
            }
        }
    }

    /**
     * 获取积分信息
     */
    public void getPointsInfo(PendingRequest.Callback<PointsInfo> pendingCallback) {
            // Unlike getSignInfo, there is no day check and no in-flight check. A stored value is
            // reused for as long as needRefresh stays false.
            if (!needRefresh && pointsInfo!=null) {
                PendingRequest.deliver(pendingCallback, pointsInfo, true);
            } else {
            pointsInfoCache.addCallback(pendingCallback);
            if (!pointsInfoCache.isRequesting()) {
                pointsInfoCache.markRequesting();
                PointApi.getUserPointInfo(new LoadPointsInfoResponseListener());
            }
        }
    }

    /**
     * 奖励积分的时候请求一次接口.默认不显示错误
     */
    public void rewardPoints(int POINT_TYPE) {
        // Marked stale before the request, whatever its outcome; errors from the reward call are
        // ignored by its listener.
        needRefresh = true;
        AdvertisementApi.rewardPoints(null, POINT_TYPE, new RewardPointsResponseListener());

    }

    /**
     * 宝宝生日奖励
     */
    public void rewardChildBirthday(long childId) {
        // The occur record holds the last time a birthday reward succeeded for this child.
        DBOccurRecord occurRecord = OccurRecordCache.findCurrent(String.format(Locale.CHINESE, BIRTH_REMIND_KEY, childId));
        // Continue only when there is no record, or when the first element returned by
        // DateUtils2.getDateDifference between the record's update time and now is nonzero.
        if (occurRecord == null || DateUtils2.getDateDifference(new Date(occurRecord.getUpdateTime()), new Date())[0] != 0) {
            if (birthdayRewardRecords == null) {
                birthdayRewardRecords = new ConcurrentHashMap<>();
            }
            // The entry is true while a reward request for this child is in flight. Putting true
            // before the call keeps repeat calls from sending another request until the listener
            // resets it to false.
            Boolean isGiving = birthdayRewardRecords.get(childId);
            if (isGiving == null || !isGiving) {
                birthdayRewardRecords.put(childId, true);
                AdvertisementApi.rewardPoints(null, POINT_TYPE_BIRTHDAY, new ChildBirthdayRewardPointResponseListener(childId));
            }
        }
    }

    /**
     * Resets both pending requests and forces the next getSignInfo and getPointsInfo calls to hit
     * the network.
     */
    public void clearCache() {
        needRefresh = true;
        signInInfo = null;
        signInCache.reset();
        pointsInfoCache.reset();
    }

    /**
     * Stores the result on the singleton and completes the queued sign-info callbacks. On error it
     * completes the queue with null rather than calling fail, unlike the points-info listener.
     */
    private static class LoadSignInfoResponseListener extends TypedApiCallback<SignInfo> {
        @Override
        public void onSuccess(ApiResponse<SignInfo> response) {
            PointsService instance = getInstance();
            // If the response carries no data, the field becomes null, which also forces a reload
            // on the next getSignInfo.
            instance.signInInfo = response.getData();
            instance.signInCache.complete(instance.signInInfo, false);
        }

        @Override
        public void onError(ApiException error) {
            getInstance().signInCache.complete(null, false);
        }
    }

    /**
     * Holds one caller's callback and clears it after use, so that caller is notified at most
     * once.
     */
    private static class SignInResponseListener extends TypedApiCallback<ResultSignIn> {

        private PendingRequest.Callback<ResultSignIn> callback;

        SignInResponseListener(PendingRequest.Callback<ResultSignIn> callback) {
            this.callback = callback;
        }

        @Override
        public void onSuccess(ApiResponse<ResultSignIn> response) {
            ResultSignIn resultSignIn = response.getData();
            // When the response has no data, nothing is invalidated and the caller is not
            // notified; the callback is just dropped.
            if (resultSignIn != null) {
                PointsService instance = getInstance();
                instance.setNeedRefresh(true);
                // Dropping the stored sign info, along with needRefresh, makes the next
                // getSignInfo fetch the updated sign-in days.
                instance.signInInfo = null;
                if (callback != null) {
                    callback.onSuccess(1000000, resultSignIn, false);
                    callback = null;
                }
                // The points earned by signing in are queued for display, whether or not a
                // callback was given.
                RewardToastQueue.enqueue(resultSignIn.pointList);
            }
            callback = null;
        }

        @Override
        public void onError(ApiException error) {
            if (callback != null) {
                callback.onFail(1000000, error.getDetail());
                callback = null;
            }
        }
    }

    private static class LoadPointsInfoResponseListener extends TypedApiCallback<PointsInfo> {

        @Override
        public void onSuccess(ApiResponse<PointsInfo> layoutResultResponse) {
            PointsService instance = getInstance();
            instance.pointsInfo = layoutResultResponse.getData();
            // Within this class, apart from the public setter, this is the only place that clears
            // the stale flag, so cached points info becomes reusable only after a successful load.
            instance.needRefresh = false;
            instance.pointsInfoCache.complete(layoutResultResponse.getData(), false);
        }

        @Override
        public void onError(ApiException error) {
            // Failures go to the queued callers through fail, with the error detail.
            getInstance().pointsInfoCache.fail(error.getDetail());
        }
    }


    /**
     * On success the single reward is wrapped in a one-element list and queued for display; errors
     * are silently ignored.
     */
    private static class RewardPointsResponseListener extends TypedApiCallback<PointReward> {

        @Override
        public void onSuccess(ApiResponse<PointReward> response) {
            RewardToastQueue.enqueue(Collections.singletonList(response.getData()));
        }

        @Override
        public void onError(ApiException error) {

        }
    }

    /**
     * Both outcomes reset the child's in-flight flag, but only success touches the occur record. A
     * failed attempt can therefore be retried on the next rewardChildBirthday call.
     */
    private static class ChildBirthdayRewardPointResponseListener extends RewardPointsResponseListener {

        private long childId;

        ChildBirthdayRewardPointResponseListener(long childId) {
            super();
            this.childId = childId;
        }

        @Override
        public void onSuccess(ApiResponse<PointReward> response) {
            super.onSuccess(response);
            getInstance().birthdayRewardRecords.put(childId, false);
            // Refreshing the record's time makes the check in rewardChildBirthday skip this child
            // until the date difference becomes nonzero again.
            OccurRecordCache.touchCurrent(String.format(Locale.CHINESE, BIRTH_REMIND_KEY, childId));
        }

        @Override
        public void onError(ApiException error) {
            getInstance().birthdayRewardRecords.put(childId, false);
        }
    }

}
