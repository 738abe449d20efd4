/*
 * Wraps the follow-system endpoints as static calls with no shared state and no required call
 * order. Each method builds a JsonPostRequest on the same base URL and adds its parameters. It
 * then hands the request to ApiClient.enqueueWithDialog with a null activity and false as the last
 * argument, and the result arrives later through the supplied callback. Several methods share one
 * path and differ only in a fixed parameter, such as the cancle flag on followOrCancle or the type
 * value on followList.
 */
package com.evrodor.module.base.model.account;

import com.evrodor.module.base.api.ApiClient;
import com.evrodor.module.base.api.JsonPostRequest;
import com.evrodor.module.base.api.TypedApiCallback;
import com.evrodor.module.base.api.response.result.ResultRecommendUserToFollow;
import com.evrodor.module.base.api.response.result.ResultType;
import com.evrodor.module.base.api.response.result.ResultUserMomentsList;
import com.evrodor.module.base.model.vo.UserFollower;

import java.util.List;

public class FollowApi {
    /**
     * 关注用户
     *
     * @param userId
     * @param callback
     */
    public static void followUser(Long userId, TypedApiCallback<ResultType> callback) {
        // followUser and unfollowUser post to the same followOrCancle path, and only the cancle
        // value tells them apart; it is false here.
        JsonPostRequest build = JsonPostRequest.of("https://api.example/", "bbs/followSystem/followOrCancle");
        build.addParam("userId", userId);
        build.addParam("cancle", false);
        ApiClient.enqueueWithDialog(null, build, callback, false);
    }

    /**
     * The whole id list goes out as one userIds parameter in a single request, instead of one
     * followOrCancle call per user, and the callback is typed Void rather than ResultType.
     */
    public static void batchFollowUsers(List<Long> followUserIds, TypedApiCallback<Void> callback) {
        JsonPostRequest build = JsonPostRequest.of("https://api.example/", "bbs/followSystem/batchFollow");
        build.addParam("userIds", followUserIds);
        ApiClient.enqueueWithDialog(null, build, callback, false);
    }

    /**
     * 取消关注用户
     *
     * @param userId
     * @param callback
     */
    public static void unfollowUser(Long userId, TypedApiCallback<ResultType> callback) {
        JsonPostRequest build = JsonPostRequest.of("https://api.example/", "bbs/followSystem/followOrCancle");
        build.addParam("userId", userId);
        // true here is the only difference from followUser, so flipping it turns this call into a
        // follow.
        build.addParam("cancle", true);
        ApiClient.enqueueWithDialog(null, build, callback, false);
    }

    /**
     * 获取用户关注列表
     *
     * @param userId
     * @param minId
     * @param page
     * @param pageSize
     * @param callback
     */
    public static void getFollowingList(Long userId, long minId, int page, int pageSize, TypedApiCallback<ResultUserMomentsList> callback) {
        // getFollowingList, getFollowerList and getMutualFollowList send identical parameters to
        // followList and differ only in type, which is 1, 2 or 3. For example,
        // getFollowerList(42L, 0, 1, 20, cb) posts minId 0, page 1, pageSize 20, byUserId 42 and
        // type 2.
        JsonPostRequest build = JsonPostRequest.of("https://api.example/", "bbs/followSystem/followList");
        build.addParam("minId", minId);
        build.addParam("page", page);
        build.addParam("pageSize", pageSize);
        build.addParam("byUserId", userId);
        build.addParam("type", 1);
        ApiClient.enqueueWithDialog(null, build, callback, false);

    }

    /**
     * 获取用户的粉丝列表
     *
     * @param userId
     * @param minId
     * @param page
     * @param pageSize
     * @param callback
     */
    public static void getFollowerList(Long userId, long minId, int page, int pageSize, TypedApiCallback<ResultUserMomentsList> callback) {
        JsonPostRequest build = JsonPostRequest.of("https://api.example/", "bbs/followSystem/followList");
        build.addParam("minId", minId);
        build.addParam("page", page);
        build.addParam("pageSize", pageSize);
        build.addParam("byUserId", userId);
        // Same parameters as getFollowingList apart from type 2.
        build.addParam("type", 2);
        ApiClient.enqueueWithDialog(null, build, callback, false);
    }

    /**
     * 获取用户的互相关注列表
     *
     * @param userId
     * @param minId
     * @param page
     * @param pageSize
     * @param callback
     */
    public static void getMutualFollowList(Long userId, long minId, int page, int pageSize, TypedApiCallback<ResultUserMomentsList> callback) {
        JsonPostRequest build = JsonPostRequest.of("https://api.example/", "bbs/followSystem/followList");
        build.addParam("minId", minId);
        build.addParam("page", page);
        build.addParam("pageSize", pageSize);
        build.addParam("byUserId", userId);
        // Same parameters as getFollowingList apart from type 3.
        build.addParam("type", 3);
        ApiClient.enqueueWithDialog(null, build, callback, false);
    }

    /**
     * 获取推荐关注列表
     *
     * @param pageIndex
     * @param pageSize
     */

    public static void getRecommendedFollowList(int pageIndex, int pageSize, TypedApiCallback<List<UserFollower>> callback) {
        // Paging here uses pageIndex rather than page and sends no minId or user id. The callback
        // gets the list itself rather than a wrapper result.
        JsonPostRequest build = JsonPostRequest.of("https://api.example/", "bbs/followSystem/recommendfollowList");
        build.addParam("pageIndex", pageIndex);
        build.addParam("pageSize", pageSize);
        ApiClient.enqueueWithDialog(null, build, callback, false);
    }

    /**
     * 获取推荐用户
     *
     * @param callback
     */
    public static void getRecommendedModule(TypedApiCallback<ResultRecommendUserToFollow> callback) {
        // Posts with no parameters to a forum/content path, outside the followSystem paths used by
        // the other calls.
        ApiClient.enqueueWithDialog(null, JsonPostRequest.of("https://api.example/", "forum/content/recommendedModule"), callback, false);
    }

    /**
     * 获取关注关系
     *
     * @param userId
     * @param callback
     */
    public static void getFollowRelation(Long userId, TypedApiCallback<Integer> callback) {
        // The callback type is a bare Integer, so callers interpret the relation code themselves.
        JsonPostRequest build = JsonPostRequest.of("https://api.example/", "bbs/followSystem/relation");
        build.addParam("userId", userId);
        ApiClient.enqueueWithDialog(null, build, callback, false);
    }

    /**
     * 设置关注默认范围接口
     *
     * @param callback
     */
    public static void setFollowDefault(TypedApiCallback<Void> callback) {
        // Same followDefault path as setFollowTargetDefault, but no targetUserId is added.
        ApiClient.enqueueWithDialog(null, JsonPostRequest.of("https://api.example/", "bbs/followSystem/followDefault"), callback, false);
    }

    public static void markFollowRead() {
        // The callback is null, so the caller receives no result or error from this call.
        ApiClient.enqueueWithDialog(null, JsonPostRequest.of("https://api.example/", "bbs/followSystem/readMark"), null, false);
    }

    /**
     * 设置关注默认范围接口--个人主页
     *
     * @param targetUserId
     * @param callback
     */
    public static void setFollowTargetDefault(Long targetUserId, TypedApiCallback<Void> callback) {
        JsonPostRequest request = JsonPostRequest.of("https://api.example/", "bbs/followSystem/followDefault");
        // Adding targetUserId is what separates this call from setFollowDefault on the same path.
        request.addParam("targetUserId", targetUserId);
        ApiClient.enqueueWithDialog(null, request, callback, false);
    }

    /**
     * 保存主页访客信息
     *
     * @param targetUserId
     */
    public static void addVisitorInfo(Long targetUserId) {
        JsonPostRequest request = JsonPostRequest.of("https://api.example/", "bbs/homepage/addVisitorInfo");
        request.addParam("targetUserId", targetUserId);
        // The callback is null and the method returns nothing, so the caller never learns the
        // outcome.
        ApiClient.enqueueWithDialog(null, request, null, false);
    }
}
