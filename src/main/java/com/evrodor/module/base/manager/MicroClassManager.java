/*
 * Caches lesson details and per-course play-plan maps in a lazily created singleton, keyed by
 * course code. Each load merges concurrent requests for the same code into one API call through a
 * ManagerCallbacks holder, and the holder sends the result to every waiting callback. The response
 * listeners write into the caches, notify the holder, and then rearm a five-minute cleanup on the
 * app's handler. That cleanup keeps only entries for the media now playing. Static helpers build
 * Reply view models from comments, send favorite changes that show a toast and post an event, and
 * map user auth codes to VIP flags and badge drawables.
 */
package com.evrodor.module.base.manager;

import android.app.Activity;

import com.evrodor.common.CommonApp;
import com.evrodor.common.util.ToastUtils;
import com.evrodor.module.base.api.TypedApiCallback;
import com.evrodor.module.base.api.AdvertisementApi;
import com.evrodor.module.base.api.ApiException;
import com.evrodor.module.base.api.response.ApiResponse;
import com.evrodor.module.base.model.event.MessageEvent;
import com.evrodor.module.base.model.vo.Lesson;
import com.evrodor.module.base.model.vo.LessonComment;
import com.evrodor.module.base.model.vo.LessonDetail;
import com.evrodor.module.base.model.vo.LessonPlayInfo;
import com.evrodor.module.base.model.vo.Reply;
import com.evrodor.module.mother.service.ServiceBinder;
import com.evrodor.yeemiao.MediaInfo;
import com.evrodor.yeemiao.R;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.greenrobot.eventbus.EventBus;

/**
 * 微课管理器
 */
public class MicroClassManager {

    /**
     * The static listeners below reach the caches through this instance, because they hold only a
     * code.
     */
    private static MicroClassManager instance;

    /**
     * 课程详情的本地缓存
     */
    private Map<String, LessonDetail> lessonDetails = new HashMap<>();

    /**
     * Holds one holder per lesson code for the manager's lifetime, and cleanup never removes it.
     * Its last update time drives the 40-second freshness check even after cleanup has dropped the
     * cached detail.
     */
    private final ConcurrentHashMap<String, ManagerCallbacks<LessonDetail>> lessonDetailCallbacks = new ConcurrentHashMap<>();

    /**
     * 课程播放方案列表
     */
    private Map<String, Map<String, List<LessonPlayInfo>>> lessonPlayInfos = new HashMap<>();

    /**
     * Works like the detail holders, but the freshness window is five minutes.
     */
    private final ConcurrentHashMap<String, ManagerCallbacks<Map<String, List<LessonPlayInfo>>>> lessonPlayInfoCallbacks = new ConcurrentHashMap<>();

    /**
     * Prunes both caches, then reschedules itself while lesson details remain.
     */
    private Runnable cleanupTask = new Runnable() {
        @Override
        public void run() {
            boolean isConnected = ServiceBinder.isConnected();
            if (isConnected) {
                MediaInfo mediaInfo = ServiceBinder.getMediaInfo();
                if (mediaInfo != null) {
                    // 只保留当前播放的课程相关缓存
                    Iterator<String> lessonDetailIterator = lessonDetails.keySet().iterator();
                    while (lessonDetailIterator.hasNext()) {
                        String code = lessonDetailIterator.next();
                        // For example, if lesson "A1" of album "C9" is playing, entries keyed "A1"
                        // and "C9" survive and every other code is removed.
                        if (!code.equals(mediaInfo.code) && !code.equals(mediaInfo.albumCode)) {
                            lessonDetails.put(code, null);
                            lessonDetailIterator.remove();
                        }
                    }
                    Iterator<String> lessonPlayInfoIterator = lessonPlayInfos.keySet().iterator();
                    while (lessonPlayInfoIterator.hasNext()) {
                        String code = lessonPlayInfoIterator.next();
                        if (!code.equals(mediaInfo.code) && !code.equals(mediaInfo.albumCode)) {
                            lessonPlayInfos.put(code, null);
                            lessonPlayInfoIterator.remove();
                        }
                    }
                    // Only remaining detail entries rearm the timer, so play-plan entries left on
                    // their own are not rechecked until the next response schedules cleanup.
                    if (!lessonDetails.isEmpty()) {
                        scheduleCleanup();
                    }
                } else {
                    // The service is connected but nothing is playing, so no entry is worth
                    // keeping.
                    lessonDetails.clear();
                    lessonPlayInfos.clear();
                }
            } else {
                lessonDetails.clear();
                lessonPlayInfos.clear();
            }
        }
    };

    /**
     * Synchronized so that concurrent first calls cannot create two instances.
     */
    public static synchronized MicroClassManager getInstance() {
        if (instance == null) {
            instance = new MicroClassManager();
        }
        return instance;
    }

    /**
     * Fills the given reply in place, or a new one when it is null. A non-null reply must already
     * carry a non-null user.
     */
    public static Reply buildReply(LessonComment lessonComment, LessonComment parentLessonComment, Reply reply) {
        if (reply == null) {
            reply = new Reply();
            reply.user = new Reply.User();
        }
        reply.id = lessonComment.id;
        reply.content = lessonComment.content;
        reply.user.name = lessonComment.userName;
        reply.user.nickName = lessonComment.userName;
        reply.user.isVip = isVip(lessonComment.userAuthCode);
        reply.user.vipResId = getVipResId(lessonComment.userAuthCode);
        reply.user.avatar = lessonComment.userAvatar;
        reply.user.id = lessonComment.userId;
        reply.loadingMoreFeedComment = lessonComment.loadingMoreFeedComment;
        // The reply target is shown only when it is someone other than the comment's author and
        // other than the parent comment's author. For example, with the parent by U1 and the
        // comment by U2: feedUserId U1 gives no target, and U3 fills feedUser.
        if (lessonComment.feedUserId == null || lessonComment.feedUserId.equals(lessonComment.userId) || (parentLessonComment != null && parentLessonComment.userId != null && parentLessonComment.userId.equals(lessonComment.feedUserId))) {
            reply.feedUser = null;
        } else {
            // Reuses an existing feedUser object instead of allocating a new one on each rebuild.
            if (reply.feedUser == null) {
                reply.feedUser = new Reply.User();
            }
            reply.feedUser.name = lessonComment.feedUserName;
            reply.feedUser.nickName = lessonComment.feedUserName;
            reply.feedUser.isVip = isVip(lessonComment.feedUserAuthCode);
            reply.feedUser.vipResId = getVipResId(lessonComment.feedUserAuthCode);
            reply.feedUser.avatar = lessonComment.feedUserAvatar;
            reply.feedUser.id = lessonComment.feedUserId;
        }
        reply.createTime = lessonComment.createTime;
        return reply;
    }

    /**
     * With checkLoadMore, returns the cached detail, flagged true, when the last response for this
     * code arrived less than 40 s ago. A hit at 30 s returns the cache, while 45 s falls through
     * to a new request.
     */
    public void loadLessonDetail(String code, ManagerCallbacks.LoadCallback<LessonDetail> callback, boolean checkLoadMore) {
        if (checkLoadMore) {
            LessonDetail lessonDetail = lessonDetails.get(code);
            ManagerCallbacks<LessonDetail> callbacks = lessonDetailCallbacks.get(code);
            if (callbacks != null && lessonDetail != null && System.currentTimeMillis() - callbacks.getLastUpdateTime() < 40000) {
                ManagerCallbacks.callSuccess(callback, lessonDetail, true);
                return;
            }

        }
        ManagerCallbacks<LessonDetail> callbacks = lessonDetailCallbacks.get(code);
        if (callbacks == null) {
            callbacks = new ManagerCallbacks<>();
            lessonDetailCallbacks.put(code, callbacks);
        }
        callbacks.addCallback(callback);
        // A request for this code is already in flight, so the callback registered above just
        // waits for its result.
        if (callbacks.isLoading()) {
            return;
        }
        callbacks.startLoading();
        AdvertisementApi.getLessonDetail(null, code, new LessonDetailResponseListener(code));
    }

    /**
     * Completes a detail request. It caches the result and clears the holder's loading state
     * through its notifications.
     */
    private static class LessonDetailResponseListener extends TypedApiCallback<LessonDetail> {

        private String code;

        LessonDetailResponseListener(String code) {
            this.code = code;
        }

        @Override
        public void onSuccess(ApiResponse<LessonDetail> response) {
            MicroClassManager manager = MicroClassManager.getInstance();
            LessonDetail lessonDetail = response.getData();
            if (lessonDetail != null) {
                // 加入到缓存中
                manager.lessonDetails.put(code, lessonDetail);
                if (lessonDetail.subCourses != null) {
                    // 移除之前的缓存
                    for (Lesson lesson : lessonDetail.subCourses) {
                        // Removes any separately cached detail for a sub-course so that it reloads
                        // fresh. If the course lists its own code as a sub-course, the entry just
                        // stored is removed too.
                        manager.lessonDetails.remove(lesson.code);
                    }
                }
            }

            // Null data still reaches callbacks as success, and in that case any earlier cached
            // entry for the code stays untouched.
            manager.lessonDetailCallbacks.get(code).notifySuccess(lessonDetail, false);
            manager.scheduleCleanup();
        }

        @Override
        public void onError(ApiException error) {
            super.onError(error);
            MicroClassManager manager = MicroClassManager.getInstance();
            // Every failure reaches the callbacks with the fixed code 1000000 and the API's detail
            // text.
            manager.lessonDetailCallbacks.get(code).notifyError(1000000, error.getDetail());
            manager.scheduleCleanup();
        }
    }

    /**
     * The cache is consulted only while the media service is connected. If the requested course is
     * the album now playing, the cached map is returned whatever its age, so playback is not
     * disturbed. Otherwise it is returned only within 300000 ms (five minutes) of the last
     * response.
     */
    public void loadLessonPlayInfo(String courseCode, String userNo, ManagerCallbacks.LoadCallback<Map<String, List<LessonPlayInfo>>> callback) {
        Map<String, List<LessonPlayInfo>> map = lessonPlayInfos.get(courseCode);
        if (map != null && ServiceBinder.isConnected()) {
            MediaInfo mediaInfo = ServiceBinder.getMediaInfo();
            // 判断如果正在播放，避免刷新
            if (mediaInfo != null && mediaInfo.albumCode != null && mediaInfo.albumCode.equals(courseCode)) {
                // 正在播放
                ManagerCallbacks.callSuccess(callback, map, true);
                return;
            }
            // 没有正在播放的，播放方案刷新周期5分钟
            ManagerCallbacks<Map<String, List<LessonPlayInfo>>> callbacks = lessonPlayInfoCallbacks.get(courseCode);
            if (callbacks != null && System.currentTimeMillis() - callbacks.getLastUpdateTime() < 300000) {
                ManagerCallbacks.callSuccess(callback, map, true);
                return;
            }
        }
        // On a cache miss, this merges concurrent requests in the same way loadLessonDetail does.
        ManagerCallbacks<Map<String, List<LessonPlayInfo>>> callbacks = lessonPlayInfoCallbacks.get(courseCode);
        if (callbacks == null) {
            callbacks = new ManagerCallbacks<>();
            lessonPlayInfoCallbacks.put(courseCode, callbacks);
        }
        callbacks.addCallback(callback);
        if (callbacks.isLoading()) {
            return;
        }
        callbacks.startLoading();
        AdvertisementApi.getLessonPlayInfo(null, courseCode, userNo, new LessonPlayInfoResponseListener(courseCode), false);
    }

    /**
     * Completes a play-plan request and stores the map under the course code it was created with.
     */
    private static class LessonPlayInfoResponseListener extends TypedApiCallback<Map<String, List<LessonPlayInfo>>> {
        private String code;

        LessonPlayInfoResponseListener(String code) {
            this.code = code;
        }

        @Override
        public void onSuccess(ApiResponse<Map<String, List<LessonPlayInfo>>> response) {
            MicroClassManager manager = MicroClassManager.getInstance();
            Map<String, List<LessonPlayInfo>> map = response.getData();
            if (map != null) {
                // Null data leaves the previous map cached, while the callbacks below still
                // receive null.
                manager.lessonPlayInfos.put(code, map);
            }
            manager.lessonPlayInfoCallbacks.get(code).notifySuccess(map, false);
            manager.scheduleCleanup();
        }

        @Override
        public void onError(ApiException error) {
            MicroClassManager manager = MicroClassManager.getInstance();
            // Reports the same fixed error code as the detail listener.
            manager.lessonPlayInfoCallbacks.get(code).notifyError(1000000, error.getDetail());
            manager.scheduleCleanup();
        }
    }

    /**
     * Removing the pending task before posting makes each response push cleanup back to five
     * minutes after the latest response, instead of stacking several runs.
     */
    private void scheduleCleanup() {
        CommonApp.getInstance().removeCallbacks(cleanupTask);
        CommonApp.getInstance().postDelayed(cleanupTask, 5 * 60 * 1000);
    }

    /**
     * Sends the add request, and the listener reports the outcome. Both this method and unfavorite
     * leave the from argument unused.
     */
    public static void favorite(Activity activity, Long lessonId, String from) {
        AdvertisementApi.addFavorite(activity, lessonId, new FavoriteChangeResponseListener(lessonId, true));
    }

    public static void unfavorite(Activity activity, Long lessonId, String from) {
        AdvertisementApi.removeFavorite(activity, lessonId, new FavoriteChangeResponseListener(lessonId, false));
    }

    /**
     * Shared by favorite and unfavorite. isFavorite selects the toast text and the event id.
     */
    private static class FavoriteChangeResponseListener extends TypedApiCallback<Boolean> {
        private Long lessonId;
        private boolean isFavorite;

        FavoriteChangeResponseListener(Long lessonId, boolean isFavorite) {
            this.lessonId = lessonId;
            this.isFavorite = isFavorite;
        }

        @Override
        public void onSuccess(ApiResponse<Boolean> response) {
            // Only a Boolean true counts as success, so null or false shows the failure toast and
            // posts no event.
            if (response.getData() != null && response.getData()) {
                ToastUtils.show(isFavorite ? "收藏成功" : "取消收藏成功");
                // Posts 7010 after adding and 7011 after removing, each carrying the lesson id.
                EventBus.getDefault().post(new MessageEvent(isFavorite ? 7010 : 7011, lessonId));
            } else {
                ToastUtils.show(isFavorite ? "收藏失败" : "取消收藏失败");
            }
        }
    }

    public static boolean isVip(int userAuthCode) {
        // Auth codes 10 and 11 are the only VIP codes.
        return userAuthCode == 10 || userAuthCode == 11;
    }

    public static int getVipResId(int userAuthCode) {
        // Code 11 gets the blue badge. Every other code, including non-VIP ones, gets the default
        // badge, so callers pair this with isVip, as buildReply does.
        if (userAuthCode == 11) {
            return R.drawable.vip_blue;
        }
        return R.drawable.vip;
    }
}
