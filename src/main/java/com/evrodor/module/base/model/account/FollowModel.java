/*
 * Keeps one lazily created FollowModel that hands follow and feed requests to FollowApi, wrapping
 * each caller's ResultCallback in an ApiCallback. Follow and unfollow calls post a ListMessage on
 * the default EventBus once the base response handling has run: code 1 for single or batch
 * follows, code 2 for unfollows. Feed, recommendation and count lookups forward their arguments
 * unchanged and leave all result handling to ApiCallback. followOfficialAccount checks an
 * OccurRecordCache key before sending its request and sets that key only when the request
 * succeeds.
 */
package com.evrodor.module.base.model.account;

import com.evrodor.module.base.api.ApiException;
import com.evrodor.module.base.api.TypedApiCallback;
import com.evrodor.module.base.api.response.ApiResponse;
import com.evrodor.module.base.api.response.result.ResultRecommendUserToFollow;
import com.evrodor.module.base.api.response.result.ResultType;
import com.evrodor.module.base.api.response.result.ResultUserMomentsList;
import com.evrodor.module.base.model.event.ListMessage;
import com.evrodor.module.base.model.grow.ApiCallback;
import com.evrodor.module.base.model.grow.ResultCallback;
import com.evrodor.module.base.model.occurrecord.OccurRecordCache;
import com.evrodor.module.base.model.vo.UserFollower;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class FollowModel {

    /**
     * Builds the instance on the first call and returns that same object on every later call.
     */
    public static FollowModel getInstance() {
        if (instance == null) {
            instance = new FollowModel();
        }
        return instance;
    }

    private static FollowModel instance;


    public void init() {

    }

    /**
     * 关注用户
     */
    public void followUser(final Long userId, final ResultCallback<ResultType> callback) {
        // The follow broadcast lives in handleResponse, so it runs on every path that reaches it.
        FollowApi.followUser(userId, new ApiCallback<ResultType>(callback) {
            @Override
            public void onSuccess(ApiResponse<ResultType> o) {
                // onSuccess calls handleResponse so that a success response also triggers the
                // broadcast below.
                handleResponse(o);
            }

            @Override
            public void handleResponse(ApiResponse<ResultType> response) {
                // The base handling runs before the event is posted, so subscribers hear of the
                // change only after the ApiCallback has processed the response.
                super.handleResponse(response);
                // 通知列表发生改变
                EventBus.getDefault().post(new ListMessage(1, userId));
            }
        });
    }

    /**
     * 通过父母id集合添加 关注关系
     */
    public void followUsers(final List<Long> parentIdList, final ResultCallback<Void> callback) {
        // Uses the same code 1 as a single follow, but the message carries the whole id list
        // instead of one id.
        FollowApi.batchFollowUsers(parentIdList, new ApiCallback<Void>(callback) {
            @Override
            public void onSuccess(ApiResponse<Void> o) {
                handleResponse(o);
            }

            @Override
            public void handleResponse(ApiResponse<Void> response) {
                super.handleResponse(response);
                // 通知列表发生改变
                EventBus.getDefault().post(new ListMessage(1, parentIdList));
            }
        });
    }

    /**
     * 取消关注用户
     */
    public void unfollowUser(final Long userId, final ResultCallback<ResultType> callback) {
        FollowApi.unfollowUser(userId, new ApiCallback<ResultType>(callback) {
            @Override
            public void onSuccess(ApiResponse<ResultType> o) {
                handleResponse(o);
            }

            @Override
            public void handleResponse(ApiResponse<ResultType> response) {
                // Code 2 lets subscribers tell an unfollow apart from the follow messages, which
                // use code 1.
                super.handleResponse(response);
                // 通知列表发生改变
                EventBus.getDefault().post(new ListMessage(2, userId));
            }
        });
    }

    /**
     * @param userId     用户ID
     * @param lastId     上一次ID
     */
    public void getUserMoments(Long userId, long lastId, int pageIndex, int pageSize, ResultCallback<ResultUserMomentsList> callback) {
        // Both lastId and pageIndex are passed through unchanged. The empty subclass adds nothing,
        // so ApiCallback alone delivers the result to the callback.
        FollowApi.getFollowingList(userId, lastId, pageIndex, pageSize, new ApiCallback<ResultUserMomentsList>(callback) {

        });
    }

    /**
     * 获取好友最新动态
     */
    public void getFriendMoments(Long userId, long lastId, int pageIndex, int pageSize, ResultCallback<ResultUserMomentsList> callback) {
        // Same paging contract as getUserMoments; only the FollowApi endpoint differs.
        FollowApi.getMutualFollowList(userId, lastId, pageIndex, pageSize, new ApiCallback<ResultUserMomentsList>(callback) {

        });
    }

    /**
     * 获取关注社区最新动态
     */
    public void getFollowedMoments(Long userId, long lastId, int pageIndex, int pageSize, ResultCallback<ResultUserMomentsList> callback) {
        FollowApi.getFollowerList(userId, lastId, pageIndex, pageSize, new ApiCallback<ResultUserMomentsList>(callback) {

        });
    }

    public void getFollowers(int pageIndex, int pageSize, ResultCallback<List<UserFollower>> callback) {
        // Takes no user id, only page position and size, and returns a list of UserFollower.
        FollowApi.getRecommendedFollowList(pageIndex, pageSize, new ApiCallback<List<UserFollower>>(callback) {

        });
    }

    /**
     * 获取推荐用户
     */
    public void getRecommendUsers(ResultCallback<ResultRecommendUserToFollow> callback) {
        FollowApi.getRecommendedModule(new ApiCallback<ResultRecommendUserToFollow>(callback) {

        });
    }

    public void getFollowCount(final Long userId, final ResultCallback<Integer> callback) {
        // The Integer result comes from FollowApi.getFollowRelation and passes through the default
        // ApiCallback handling.
        FollowApi.getFollowRelation(userId, new ApiCallback<Integer>(callback) {

        });
    }

    /**
     * 关注官方公众号（只在尚未记录时请求）
     */
    public void followOfficialAccount() {
        // The same literal key is read here and written in recordOfficialAccountFollow; both
        // strings must stay identical, or the request will repeat on every call.
        if (!OccurRecordCache.hasCurrent("follow_ym_official_account")) {
            // Uses a bare TypedApiCallback with no caller callback, so nothing is reported back to
            // the caller.
            FollowApi.setFollowDefault(new TypedApiCallback<Void>() {

                @Override
                public void onSuccess(ApiResponse<Void> response) {
                    recordOfficialAccountFollow(response);
                }

                // Errors are ignored and leave the key unset, so the next call sends the request
                // again.
                @Override
                public void onError(ApiException e) {
                }

                public void recordOfficialAccountFollow(ApiResponse<Void> response) {
                    OccurRecordCache.touchCurrent("follow_ym_official_account");
                }

            });
        }
    }

    /**
     * Sends the mark-read request without a callback, so the caller never learns the outcome.
     */
    public void refresh() {
        FollowApi.markFollowRead();
    }

    /**
     * 解除关系
     */
    public void removeFollower(Long followId, ResultCallback<Void> callback) {
        // The empty ApiCallback subclass passes the Void result straight to the caller's callback.
        FollowApi.setFollowTargetDefault(followId, new ApiCallback<Void>(callback) {});
    }

    public void clearFollowData(Long parentIdInt) {
        FollowApi.addVisitorInfo(parentIdInt);
    }
}
