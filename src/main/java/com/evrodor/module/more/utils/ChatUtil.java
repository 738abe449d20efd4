/*
 * Opens the customer-service chat screen, either directly or after asking the server for a page
 * URL tied to a child or a micro lesson. The two response listeners share one rule: whatever the
 * reply, they call startChat. They pass the returned URL only when data is present and null
 * otherwise, so the chat always opens. startChat sets up the chat library with its socket,
 * download and upload addresses and clears MessageManager's unread count. It then launches
 * ChatActivity with the user's phone, nickname, device id, avatar and city, plus the optional URL,
 * as extras.
 */
package com.evrodor.module.more.utils;

import com.evrodor.module.base.model.account.AccountManager;
import android.app.Activity;
import android.content.Intent;

import chat.icloudsoft.userwebchatlib.bean.PropertyBean;
import chat.icloudsoft.userwebchatlib.utils.AppUtil;

import com.evrodor.common.util.GsonUtils;
import com.evrodor.module.base.anlysis.AnalysisManager;
import com.evrodor.module.base.api.TypedApiCallback;
import com.evrodor.module.base.api.ApiClient;
import com.evrodor.module.base.api.ApiException;
import com.evrodor.module.base.api.response.ApiResponse;
import com.evrodor.module.base.api.response.result.ResultUrl;
import com.evrodor.module.base.model.messaging.MessageManager;
import com.evrodor.module.base.model.location.LocationManager;
import com.evrodor.module.base.model.config.DeviceInfo;
import com.evrodor.module.base.model.db.DBArea;
import com.evrodor.module.more.ui.ChatActivity;

import java.net.URI;
import java.util.ArrayList;
import java.util.List;

public class ChatUtil {

    /**
     * System property naming a host and port (e.g. http://127.0.0.1:8080) that the chat's own
     * addresses below (socket, download, upload) are reached at instead, each keeping its scheme and
     * path; unset, the chat's hosts stay.
     */
    public static final String CHAT_HOST_PROPERTY = "yeemiao.chat.host";

    /**
     * The child id is logged first. -1 skips the request and opens the chat at once, finishing the
     * caller right away when finishOnDone is set. Any other id waits for getChildChatUrl and
     * finishes in its listener.
     */
    public static void openChildChat(Activity activity, long childId, boolean finishOnDone) {

        AnalysisManager.onEventWithId("custom_service_skip", childId);
        if (childId != -1) {
            ApiClient.getChildChatUrl(activity, childId, new GetChildChatUrlResponseListener(activity, childId,
                    finishOnDone));
        } else {
            startChat(activity, null);
            if (finishOnDone) {
                activity.finish();
            }
        }
    }


    /**
     * All lesson details pass straight through to the URL request; unlike openChildChat, the
     * caller is never finished.
     */
    public static void openMicroLessonChat(Activity activity, Long courseId, String courseName,
                                           Double currentStage, Double totalStage, boolean inSmallCourse,
                                           int hasEssay, boolean courseStatus) {
        ApiClient.getMicroLessonChatUrl(activity, courseId, courseName, currentStage, totalStage, inSmallCourse, hasEssay,
                courseStatus, new GetMicroLessonChatUrlResponseListener(activity));

    }

    private static class GetMicroLessonChatUrlResponseListener extends TypedApiCallback<ResultUrl> {
        private Activity activity;

        GetMicroLessonChatUrlResponseListener(Activity activity) {
            this.activity = activity;
        }

        @Override
        public void onSuccess(ApiResponse<ResultUrl> response) {
            if (response.getData() != null) {
                startChat(activity, response.getData().url);
            } else {
                startChat(activity, null);
            }
            // The activity reference is released after its one use, so the callback does not keep
            // the screen alive.
            activity = null;
        }

        @Override
        public void onError(ApiException error) {
            startChat(activity, null);
            activity = null;
        }
    }

    private static class GetChildChatUrlResponseListener extends TypedApiCallback<ResultUrl> {

        private Activity activity;
        private long childId;
        private boolean finishOnDone;

        GetChildChatUrlResponseListener(Activity activity, long childId, boolean finishOnDone) {
            this.activity = activity;
            this.childId = childId;
            this.finishOnDone = finishOnDone;
        }

        @Override
        public void onSuccess(ApiResponse<ResultUrl> response) {
            if (response.getData() != null) {
                startChat(activity, response.getData().url);
            } else {
                startChat(activity, null);
            }
            // finishOnDone applies on success and error alike, right after the chat activity has
            // been started from the caller.
            if (finishOnDone) {
                if (activity != null) {
                    activity.finish();
                }
            }
            activity = null;
        }

        @Override
        public void onError(ApiException error) {
            startChat(activity, null);
            if (finishOnDone) {
                if (activity != null) {
                    activity.finish();
                }
            }
            activity = null;
        }
    }


    public static void startChat(Activity activity, String url) {

        // Each address passes through chatUrl, so setting CHAT_HOST_PROPERTY redirects all three
        // together.
        String wsUrl = chatUrl("ws://u.im-cc.com:17998/httpif");
        String downLoadUrl = chatUrl("http://uccfile.im-cc.com/download/");
        String uploadUrl = chatUrl("http://uccfile.im-cc.com/");
        // The chat library is set up with the application context on every start, before the
        // intent is built.
        AppUtil.init(activity.getApplicationContext(), wsUrl, downLoadUrl, uploadUrl);
        // Opening the chat clears the unread count before launch.
        MessageManager.getInstance().clearUnread();
        Intent intent = new Intent(activity, ChatActivity.class);

        intent.putExtra("hostNum", "<HOST_NUM>");
        intent.putExtra("phone", AccountManager.getInstance().getUser().getPhoneNumber());
        intent.putExtra("MessageFlag", "1");
        intent.putExtra("custId", DeviceInfo.getDeviceId());
        intent.putExtra("imUserNick", AccountManager.getInstance().getUser().getDisplayName());
        DBArea area = LocationManager.getInstance().getCurrentArea();
        // The city id is added only when a current area is known; otherwise that extra is absent.
        if (area != null) {
            intent.putExtra("imUserCityId", area.getPath());
        }
        intent.putExtra("strIMUserheadimgurl", AccountManager.getInstance().getUser().getAvatar());
        List<PropertyBean> propertyBeanList = new ArrayList<>();

        // With a URL, params holds one PropertyBean under key CUSTOMTEXT116. Without one, an empty
        // list is serialised, so the extra is always present.
        if (url != null) {
            PropertyBean propertyBean = new PropertyBean();
            propertyBean.key = "CUSTOMTEXT116";
            propertyBean.value = url;
            propertyBeanList.add(propertyBean);
        }
        intent.putExtra("params", GsonUtils.toJson2(propertyBeanList));

        activity.startActivity(intent);
    }

    /** The chat address url at the host that CHAT_HOST_PROPERTY names, if it is set. */
    private static String chatUrl(String url) {
        String host = System.getProperty(CHAT_HOST_PROPERTY);
        if (host == null || host.isEmpty()) {
            return url;
        }
        // For example, with the property set, the socket address keeps its ws scheme and /httpif
        // path but takes its host and port from the property. The address's own port and any query
        // string are dropped.
        URI code = URI.create(url);
        URI target = URI.create(host);
        return code.getScheme() + "://" + target.getHost() + ":" + target.getPort() + code.getRawPath();
    }
}
