/*
 * Sits between UI code and PointApi for the points feature. Most loaders forward to PointApi
 * through ApiCallback, while sign-in, remind state and the two merged loads adapt the raw
 * TypedApiCallback themselves. Point submissions that fail are written to the DBFailPoint table,
 * and retryFailedPoints resends them one by one after each successful batch submission.
 * loadPointsInfo and loadRuleModuleList share one in-flight request among concurrent callers
 * through CallbackDispatcher.
 */
package com.evrodor.module.base.model.grow.event;

import com.evrodor.module.base.api.ApiException;
import com.evrodor.module.base.api.TypedApiCallback;
import com.evrodor.module.base.api.request.RequestUploadAppointment;
import com.evrodor.module.base.api.response.ApiResponse;
import com.evrodor.module.base.api.response.result.HotGood;
import com.evrodor.module.base.api.response.result.ResultPointModuleRuleList;
import com.evrodor.module.base.api.response.result.ResultReceivePendingPoint;
import com.evrodor.module.base.api.response.result.ResultSignIn;
import com.evrodor.module.base.camera.RewardToastQueue;
import com.evrodor.module.base.model.grow.ApiCallback;
import com.evrodor.module.base.model.grow.CallbackDispatcher;
import com.evrodor.module.base.model.grow.ResultCallback;
import com.evrodor.module.base.model.db.DBFactory;
import com.evrodor.module.base.model.db.DBFailPoint;
import com.evrodor.module.base.model.db.dao.DBFailPointDao;
import com.evrodor.module.base.model.vo.Point;
import com.evrodor.module.base.model.vo.PointNoviceBenefits;
import com.evrodor.module.base.model.vo.PointRecord;
import com.evrodor.module.base.model.vo.PointReward;
import com.evrodor.module.base.model.vo.PointRuleGroup;
import com.evrodor.module.base.model.vo.PointUseInfo;
import com.evrodor.module.base.model.vo.PointsInfo;
import com.evrodor.module.base.model.vo.SignInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 积分数据采集点
 * 1、签到
 * 2、获取积分相关的数据
 * 3、获取积分规则
 * 4、加积分
 */
public class PointRepository {

    /**
     * Error code handed to a sign-in callback's onFail when the server answers with code "999";
     * all other sign-in errors report 1000000.
     */
    public static final int SIGN_IN_ERROR_CODE = 11;

    /**
     * Set while one failed point is being resent, so that retryFailedPoints does not start a
     * second resend chain. It is cleared in the response callbacks, or at once when nothing is
     * left to send.
     */
    private boolean retrying;

    private final CallbackDispatcher<SignInfo> signInCache = new CallbackDispatcher<>();
    /**
     * Collects the callbacks waiting on one in-flight request, so concurrent callers of
     * loadPointsInfo share a single network call; ruleListCache does the same for
     * loadRuleModuleList.
     */
    private final CallbackDispatcher<PointsInfo> pointsInfoCache = new CallbackDispatcher<>();
    private final CallbackDispatcher<ResultPointModuleRuleList> ruleListCache = new CallbackDispatcher<>();


    public static PointRepository getInstance() {
        return InstanceHolder.INSTANCE;
    }

    /**
     * 加载积分提醒状态
     *
     * @param callback false-未开启提醒 true-开启提醒
     */
    public void loadRemindState(final ResultCallback<Boolean> callback) {
        PointApi.getRemindState(new TypedApiCallback<Integer>() {
            @Override
            public void onSuccess(ApiResponse<Integer> response) {
                Integer data = response.getData();
                // Maps the server's 0/1 state to a Boolean. Only a non-null 1 gives true, so a
                // missing value or 0 reads as not enabled, and the null check runs before the
                // Integer is unboxed.
                callback.onSuccess(1000000, data != null && data == 1, false);
            }

            @Override
            public void onError(ApiException exception) {
                callback.onFail(1000000, exception.getDetail());
            }

        });
    }

    /**
     * 加载图标信息
     */
    public void loadIcons(final ResultCallback<List<PointUseInfo>> callback) {
        // The empty anonymous ApiCallback subclass is used as is; the result reaches callback
        // through the ApiCallback it is wrapped in. The other simple loaders below follow the same
        // pattern.
        PointApi.getIcons(new ApiCallback<List<PointUseInfo>>(callback) {
        });
    }

    /**
     * 加载热门兑换商品列表
     */
    public void loadHotGoods(int page, int pageSize, final ResultCallback<List<HotGood>> callback) {
        PointApi.getHotGoods(page, pageSize, new ApiCallback<List<HotGood>>(callback) {
        });
    }

    /**
     * 修改提醒状态
     *
     * @param remind false-未开启提醒 true-开启提醒
     */
    public void updateRemindState(boolean remind, final ResultCallback<Integer> callback) {
        PointApi.updateRemindState(remind, new ApiCallback<Integer>(callback) {
        });
    }

    /**
     * 加载积分商城
     */
    public void loadMarketUrl(final ResultCallback<String> callback) {
        // Without a callback the request is not sent at all. loadRuleList, receivePendingPoint and
        // loadPointRecords apply the same guard.
        if (callback != null) {
            PointApi.getPointsMarketUrl(new ApiCallback<String>(callback) {
            }
            );
        }
    }

    /**
     * 加载规则列表
     */
    public void loadRuleList(final ResultCallback<List<PointRuleGroup>> callback) {
        if (callback != null) {
            PointApi.getRuleList(new ApiCallback<List<PointRuleGroup>>(callback) {
            });
        }
    }

    /**
     * 领取待领取积分
     */
    public void receivePendingPoint(final ResultCallback<ResultReceivePendingPoint> callback) {
        if (callback != null) {
            PointApi.receivePendingPoint(new ApiCallback<ResultReceivePendingPoint>(callback) {
            });
        }
    }

    /**
     * 加载积分记录
     */
    public void loadPointRecords(int page, int pageSize, final ResultCallback<List<PointRecord>> callback) {
        if (callback != null) {
            PointApi.getPointDetailList(page, pageSize, new ApiCallback<List<PointRecord>>(callback) {
            });
        }
    }

    /**
     * 签到
     */
    public void signIn(final ResultCallback<ResultSignIn> callback, int showModel) {
        PointApi.signIn(1, showModel, new TypedApiCallback<ResultSignIn>() {
            @Override
            public void onSuccess(ApiResponse<ResultSignIn> response) {
                ResultSignIn data = response.getData();
                // A success with no body ends here, and neither the callback nor the reward queue
                // is notified.
                if (data == null) {
                    return;
                }
                if (callback != null) {
                    callback.onSuccess(1000000, data, false);
                }
                // Rewards are queued after the callback has run, and they are queued even when
                // callback is null.
                RewardToastQueue.enqueue(data.pointList);
            }

            @Override
            public void onError(ApiException exception) {
                if (callback != null) {
                    // Server code "999" is turned into SIGN_IN_ERROR_CODE so callers can tell it
                    // apart from other failures.
                    if ("999".equals(exception.getCode())) {
                        callback.onFail(SIGN_IN_ERROR_CODE, exception.getDetail());
                    } else {
                        callback.onFail(1000000, exception.getDetail());
                    }
                }
            }
        });
    }

    /**
     * 加载积分相关信息
     */
    public void loadPointsInfo(final ResultCallback<PointsInfo> callback) {
        // The callback is registered before the loading check, so a caller that arrives while a
        // request is in flight waits on that request instead of starting another. Example: two
        // calls made before the first reply send one request, and both callbacks are held in
        // pointsInfoCache when dispatchSuccess or dispatchFail runs.
        pointsInfoCache.addCallback(callback);
        if (pointsInfoCache.isLoading()) {
            return;
        }
        pointsInfoCache.startLoading();
        PointApi.getUserPointInfo(new TypedApiCallback<PointsInfo>() {
            @Override
            public void onSuccess(ApiResponse<PointsInfo> response) {
                pointsInfoCache.dispatchSuccess(response.getData(), false);
            }

            @Override
            public void onError(ApiException exception) {
                pointsInfoCache.dispatchFail(exception.getDetail());
            }

        });
    }

    /**
     * 保存失败的上传积分数据
     */
    private void saveFailedPoints(List<Point> points) {
        if (points != null) {
            for (Point point : points) {
                // Each rule becomes its own row with a null key, the current time and a count of
                // 1, and keeps the rule's extra data so it can be resent later.
                DBFailPoint failedPoint = new DBFailPoint(null, point.ruleId, System.currentTimeMillis(), 1, point.extra);
                // Insert errors are caught per row, so one failing insert does not stop the rest
                // of the list from being saved.
                try {
                    DBFactory.sharedSessions().getDBFailPointDao().insert(failedPoint);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * 删除一条积分数据
     */
    private void deleteFailedPoint(DBFailPoint dbFailPoint) {
        try {
            DBFactory.sharedSessions().getDBFailPointDao().delete(dbFailPoint);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 加积分
     */
    public void addPoints(int... ruleId) {
        // Guards against an explicit null array; an empty array still produces an empty list, and
        // that list is submitted.
        if (ruleId != null) {
            List<Point> rules = new ArrayList<>(ruleId.length);
            for (int id : ruleId) {
                Point rule = new Point(id);
                rules.add(rule);
            }
            submitPoints(rules, true, null);
        }
    }

    /**
     * 加积分,不显示奖励
     */
    public void consumePoints(int... ruleId) {
        if (ruleId != null) {
            List<Point> rules = new ArrayList<>(ruleId.length);
            for (int id : ruleId) {
                Point rule = new Point(id);
                rules.add(rule);
            }
            // Differs from addPoints only in passing false for showReward, so no reward toast is
            // queued.
            submitPoints(rules, false, null);
        }
    }

    /**
     * 加积分
     */
    public void addPoint(int ruleId, Map<String, Object> extra) {
        List<Point> rules = new ArrayList<>(1);
        Point rule = new Point(ruleId, extra);
        rules.add(rule);
        submitPoints(rules, true, null);
    }

    /**
     * 加积分,有奖励
     */
    public void addPointReward(int ruleId, ResultCallback<List<PointReward>> callback) {
        List<Point> rules = new ArrayList<>(1);
        Point rule = new Point(ruleId);
        rules.add(rule);
        submitPoints(rules, true, callback);
    }

    private void submitPoints(final List<Point> points, final boolean showReward, ResultCallback<List<PointReward>> callback) {
        PointApi.updatePointsByRuleIds(points, new ApiCallback<List<PointReward>>(callback) {
            @Override
            public void handleResponse(ApiResponse<List<PointReward>> response) {
                // The base handling runs first, so the callback sees the result before rewards are
                // queued. Any backlog of failed points is then resent, so a working connection
                // also drains earlier failures.
                super.handleResponse(response);
                if (showReward) {
                    RewardToastQueue.enqueue(response.getData());
                }
                retryFailedPoints();
            }

            @Override
            public void onError(ApiException exception) {
                super.onError(exception);
                // The whole batch is stored, and retryFailedPoints later resends each of its rules
                // individually.
                saveFailedPoints(points);
            }
        });
    }

    /**
     * 重新上传失败的积分数据
     */
    public synchronized void retryFailedPoints() {
        // The synchronized method and this flag together let only one resend chain run; a call
        // made while a resend is pending returns at once.
        if (retrying) {
            return;
        }
        retrying = true;
        List<DBFailPoint> points = null;
        try {
            // Picks one row: the lowest fail count first, and among equal counts the most recently
            // added. Example: A(count 1, added 100), B(count 1, added 200) and C(count 2) give B;
            // if B then fails, it moves to count 2 and A is picked next.
            points = DBFactory.sharedSessions().getDBFailPointDao().queryBuilder().orderAsc(DBFailPointDao.Properties.FailCount).orderDesc(DBFailPointDao.Properties.FirstAddTime).limit(1).list();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // A failed query leaves points null, which lands in the else branch and clears the flag.
        if (points != null && !points.isEmpty()) {
            DBFailPoint point = points.get(0);
            final DBFailPoint failPoint = point;
            PointApi.updatePointByRuleId(point.getRuleId(), point.getExtra(), point.getFirstAddTime(), new TypedApiCallback<PointReward>() {
                @Override
                public void onSuccess(ApiResponse<PointReward> response) {
                    // The flag is cleared before the recursive call, because otherwise the next
                    // retryFailedPoints would return immediately. Each success deletes its row and
                    // moves on, draining the table one row per request.
                    retrying = false;
                    deleteFailedPoint(failPoint);
                    retryFailedPoints();
                }

                @Override
                public void onError(ApiException exception) {
                    retrying = false;
                    // Code "999" is treated like success for the backlog: the row is dropped and
                    // the chain continues.
                    if ("999".equals(exception.getCode())) {
                        deleteFailedPoint(failPoint);
                        retryFailedPoints();
                    } else {
                        try {
                            // Any other error increases the count and ends the chain. The row is
                            // tried again after the next successful submitPoints, behind rows that
                            // have fewer failures.
                            failPoint.setFailCount(failPoint.getFailCount() + 1);
                            DBFactory.sharedSessions().getDBFailPointDao().insertOrReplace(failPoint);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            });
        } else {
            retrying = false;
        }
    }

    /**
     * 上传疫苗
     */
    public void saveVaccine(String date, String refStr, List<RequestUploadAppointment.Vaccine> vaccList, String appointmentCode, RequestUploadAppointment.ExtraInfo extraInfo) {
        //不处理成功回调
        PointApi.saveVaccine(date, refStr, vaccList, appointmentCode, extraInfo, null);
    }

    /**
     * 获取新手引导中的积分体系下的介绍信息
     */
    public void loadNoviceBenefits(TypedApiCallback<PointNoviceBenefits> callback) {
        // The raw TypedApiCallback is passed straight through, unlike the loaders that adapt a
        // ResultCallback.
        PointApi.getNoviceBenefits(callback);
    }

    /**
     * Resets signInCache and pointsInfoCache; ruleListCache is left as it is.
     */
    public void clearCache() {
        signInCache.reset();
        pointsInfoCache.reset();
    }

    /**
     * Holder idiom: INSTANCE is created when this class is first initialised, which happens on the
     * first getInstance call. JVM class initialisation makes that creation happen once, even
     * across threads.
     */
    private static class InstanceHolder {
        private static final PointRepository INSTANCE = new PointRepository();
    }

    /**
     * 加载新版签到积分模块分组列表
     */
    public void loadRuleModuleList(final ResultCallback<ResultPointModuleRuleList> callback) {
        // Uses the same merge pattern as loadPointsInfo, written as a negated check: only a caller
        // that finds no load in progress starts the request.
        ruleListCache.addCallback(callback);
        if (!ruleListCache.isLoading()) {
            ruleListCache.startLoading();
            PointApi.getPointModuleRuleList(new TypedApiCallback<ResultPointModuleRuleList>() {
                @Override
                public void onSuccess(ApiResponse<ResultPointModuleRuleList> response) {
                    ruleListCache.dispatchSuccess(response.getData(), false);
                }

                @Override
                public void onError(ApiException exception) {
                    ruleListCache.dispatchFail(exception.getDetail());
                }

            });
        }
    }
}
