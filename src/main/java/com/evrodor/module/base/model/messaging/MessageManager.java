package com.evrodor.module.base.model.messaging;

import android.content.Context;
import android.content.SharedPreferences;

import com.evrodor.common.CommonApp;
import com.evrodor.module.base.YeemiaoApp;
import com.evrodor.module.base.api.ApiException;
import com.evrodor.module.base.api.TypedApiCallback;
import com.evrodor.module.base.api.response.ApiResponse;
import com.evrodor.module.base.model.grow.ResultCallback;

import chat.icloudsoft.userwebchatlib.callback.MessCallBack;
import chat.icloudsoft.userwebchatlib.utils.MessageNotifyUtils;

/**
 * Unread message counts (inoculation replies, clinic notices, system notices), kept between starts
 * so the launcher badge and the red dots show at once, and the marks of which clinic
 * announcement and stock update the user has already seen.
 */
public class MessageManager {
    private static final String PREFS_NAME = "message_counts";

    public static final String KEY_INOCULATE_REPLY = "msg_system_inoculate_reply";
    public static final String KEY_HOSPITAL_NOTICE = "msg_notice_hospital";
    public static final String KEY_SYSTEM_NOTICE = "msg_notice_system";
    private static final String KEY_ANNOUNCEMENT = "announcement_";
    private static final String KEY_INVENTORY = "inventory_";
    /** customer-service chat messages received while the chat page was closed */
    public static final String KEY_CHAT_UNREAD = "msg_chat_unread";

    private static MessageManager instance;

    private MessageManager() {
    }

    public static synchronized MessageManager getInstance() {
        if (instance == null) {
            instance = new MessageManager();
        }
        return instance;
    }

    /**
     * The running application's store of counts and marks.
     */
    private SharedPreferences prefs() {
        return CommonApp.getContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /**
     * The long kept under key (a count of unread messages); 0 when none is kept.
     */
    public long getStoredTime(String key) {
        return prefs().getLong(key, 0);
    }

    /**
     * Text of a badge: empty for no or no positive count, "99+" above 99.
     */
    public static String formatBadgeCount(Long count) {
        if (count == null || count <= 0) {
            return "";
        }
        return count > 99 ? "99+" : String.valueOf(count);
    }

    public void fetchInoculateReplyCount(ResultCallback<Long> callback) {
        fetchCount(KEY_INOCULATE_REPLY, NoticeCode.VACCINE_TYPES, callback);
    }

    public void fetchHospitalCount(ResultCallback<Long> callback) {
        fetchCount(KEY_HOSPITAL_NOTICE, NoticeCode.CLINIC_TYPES, callback);
    }

    public void fetchSystemCount(ResultCallback<Long> callback) {
        fetchCount(KEY_SYSTEM_NOTICE, NoticeCode.PUSH_TYPES, callback);
    }

    /**
     * The kept count goes to the callback first (from cache), then the server's, which is kept.
     */
    private void fetchCount(final String key, int[] types, final ResultCallback<Long> callback) {
        if (callback != null && prefs().contains(key)) {
            callback.onSuccess(ResultCallback.DEFAULT_CODE, prefs().getLong(key, 0), true);
        }
        MessageApi.fetchUnreadCount(types, new TypedApiCallback<Long>() {
            @Override
            public void onSuccess(ApiResponse<Long> response) {
                Long count = response.getData();
                prefs().edit().putLong(key, count != null ? count : 0).apply();
                if (callback != null) {
                    callback.onSuccess(ResultCallback.DEFAULT_CODE, count, false);
                }
            }

            @Override
            public void onError(ApiException e) {
                super.onError(e);
                if (callback != null) {
                    callback.onFail(ResultCallback.DEFAULT_CODE, e.getDetail());
                }
            }
        });
    }

    /**
     * Refreshes every unread count, then the launcher badge that is drawn from them.
     */
    public void scheduleReminders() {
        final int[] pending = {3};
        ResultCallback<Long> done = new ResultCallback<Long>() {
            @Override
            public void onFail(int code, String msg) {
                countDone();
            }

            @Override
            public void onSuccess(int code, Long count, boolean fromCache) {
                if (!fromCache) {
                    countDone();
                }
            }

            private void countDone() {
                synchronized (pending) {
                    if (--pending[0] == 0) {
                        YeemiaoApp.getInstance().scheduleDeferredInit();
                    }
                }
            }
        };
        fetchInoculateReplyCount(done);
        fetchHospitalCount(done);
        fetchSystemCount(done);
    }

    /**
     * True when the clinic's announcement was updated after the one the user last opened.
     */
    public boolean hasAnnouncementChanged(long hospitalId, String updateTime) {
        return hasChanged(KEY_ANNOUNCEMENT + hospitalId, updateTime);
    }

    public void saveAnnouncementTime(long hospitalId, String updateTime) {
        prefs().edit().putString(KEY_ANNOUNCEMENT + hospitalId, updateTime).apply();
    }

    /**
     * True when the clinic's stock was updated after the user last opened it.
     */
    public boolean hasInventoryChanged(long hospitalId, String updateTime) {
        return hasChanged(KEY_INVENTORY + hospitalId, updateTime);
    }

    public void saveInventoryTime(Long hospitalId, String updateTime) {
        prefs().edit().putString(KEY_INVENTORY + hospitalId, updateTime).apply();
    }

    private boolean hasChanged(String key, String updateTime) {
        return updateTime != null && !updateTime.equals(prefs().getString(key, null));
    }

    /**
     * Forgets the counts and marks of the user who signs out.
     */
    public void clearCachedKeys() {
        prefs().edit().clear().apply();
    }

    /**
     * Counts the customer-service chat messages that arrive while the chat page is closed.
     */
    public void registerMessageCallback() {
        MessageNotifyUtils.getMessCallBack(new MessCallBack<String>() {
            @Override
            public void onSuccess(String data) {
                prefs().edit().putLong(KEY_CHAT_UNREAD, getStoredTime(KEY_CHAT_UNREAD) + 1).apply();
            }
        });
    }

    /**
     * The chat page is opened: its messages are read.
     */
    public void clearUnread() {
        prefs().edit().remove(KEY_CHAT_UNREAD).apply();
    }
}
