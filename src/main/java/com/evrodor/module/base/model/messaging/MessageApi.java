package com.evrodor.module.base.model.messaging;

import android.app.Activity;

import com.evrodor.module.base.api.ApiClient;
import com.evrodor.module.base.api.ApiListener;
import com.evrodor.module.base.api.JsonPostRequest;

import java.util.List;

/**
 * The message centre's requests: message pages, read marks, removal, unread counts and the push
 * device registration.
 */
public class MessageApi {
    private static final String BASE_URL = "https://api.example/";

    /**
     * 注册推送设备
     */
    public static void registerDevice(Activity activity, String registrationId, String deviceId, ApiListener<?> callback) {
        JsonPostRequest build = JsonPostRequest.of(BASE_URL, "appmsgmanage/device/register");
        build.addParam("registrationId", registrationId);
        build.addParam("deviceId", deviceId);
        build.addParam("deviceType", 1);
        ApiClient.enqueueWithDialog(activity, build, callback, false);
    }

    /**
     * 注销推送设备（退出登录时）
     */
    public static void unregisterDevice(ApiListener<?> callback) {
        JsonPostRequest build = JsonPostRequest.of(BASE_URL, "appmsgmanage/device/unregister");
        ApiClient.enqueueWithDialog(null, build, callback, false);
    }

    /**
     * 消息分页：从 startId 往后取，unreadIds 为本次刷新后已看到的未读消息
     */
    public static void fetchHistoryPage(Activity activity, List<Long> unreadIds, Long startId, boolean isRead, int pageSize, ApiListener<?> callback) {
        fetchTypedHistoryPage(activity, null, unreadIds, startId, isRead, pageSize, callback);
    }

    /**
     * 按类型的消息分页
     */
    public static void fetchTypedHistoryPage(Activity activity, int[] messageTypes, List<Long> unreadIds, Long lastMessageId, boolean isLastRead, int pageSize, ApiListener<?> callback) {
        JsonPostRequest build = JsonPostRequest.of(BASE_URL, "appmsgmanage/message/list");
        build.addParam("types", messageTypes);
        build.addParam("unreadIds", unreadIds);
        build.addParam("lastId", lastMessageId);
        build.addParam("lastRead", isLastRead);
        build.addParam("pageSize", pageSize);
        ApiClient.enqueueWithDialog(activity, build, callback, false);
    }

    /**
     * 系统通知分页
     */
    public static void fetchSystemHistory(Activity activity, Long lastId, boolean read, int pageSize, ApiListener<?> callback) {
        fetchTypedHistoryPage(activity, NoticeCode.CLINIC_TYPES, null, lastId, read, pageSize, callback);
    }

    /**
     * 某日以后的最新未读消息
     */
    public static void fetchLatestUnread(String sinceDate, ApiListener<?> callback) {
        JsonPostRequest build = JsonPostRequest.of(BASE_URL, "appmsgmanage/message/latestUnread");
        build.addParam("sinceDate", sinceDate);
        ApiClient.enqueueWithDialog(null, build, callback, false);
    }

    /**
     * 未读消息数
     */
    public static void fetchUnreadCount(int[] messageTypes, ApiListener<?> callback) {
        JsonPostRequest build = JsonPostRequest.of(BASE_URL, "appmsgmanage/message/unreadCount");
        build.addParam("types", messageTypes);
        ApiClient.enqueueWithDialog(null, build, callback, false);
    }

    public static void markMessageRead(Activity activity, Long messageId, ApiListener<?> callback) {
        JsonPostRequest build = JsonPostRequest.of(BASE_URL, "appmsgmanage/message/read");
        build.addParam("messageId", messageId);
        ApiClient.enqueueWithDialog(activity, build, callback, false);
    }

    public static void markMessagesRead(Activity activity, List<Long> messageIds, ApiListener<?> callback) {
        JsonPostRequest build = JsonPostRequest.of(BASE_URL, "appmsgmanage/message/readBatch");
        build.addParam("messageIds", messageIds);
        ApiClient.enqueueWithDialog(activity, build, callback, false);
    }

    public static void markTypesRead(Activity activity, int[] messageTypes, ApiListener<?> callback) {
        JsonPostRequest build = JsonPostRequest.of(BASE_URL, "appmsgmanage/message/readTypes");
        build.addParam("types", messageTypes);
        ApiClient.enqueueWithDialog(activity, build, callback, false);
    }

    public static void markAnnouncementRead(Activity activity, long hospitalId, long announcementId, ApiListener<?> callback) {
        JsonPostRequest build = JsonPostRequest.of(BASE_URL, "appmsgmanage/announcement/read");
        build.addParam("hospitalId", hospitalId);
        build.addParam("announcementId", announcementId);
        ApiClient.enqueueWithDialog(activity, build, callback, false);
    }

    public static void removeMessages(Activity activity, List<Long> messageIds, ApiListener<?> callback, boolean showDialog) {
        JsonPostRequest build = JsonPostRequest.of(BASE_URL, "appmsgmanage/message/remove");
        build.addParam("messageIds", messageIds);
        ApiClient.enqueueWithDialog(activity, build, callback, showDialog);
    }
}
