/*
 * Turns JPush custom messages into app-side work and system notifications, and later routes taps
 * on those notifications to screens. processCustomMessage parses the JSON into a PushInfo and runs
 * per-type side effects such as child vaccine sync, unread-count refresh or the check-in page. It
 * then posts a notification whose tap sends a JPush notification-opened broadcast carrying that
 * PushInfo. onNotificationOpened takes such an intent and opens the screen for the message type.
 * Both steps stop when the current user has no token, and one process-wide instance numbers
 * notifications with a static counter.
 */
package com.evrodor.yeemiao.receiver;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;

import cn.jpush.android.api.JPushInterface;

import com.google.gson.Gson;
import com.evrodor.yeemiao.R;
import com.evrodor.yeemiao.YeemiaoApp;
import com.evrodor.yeemiao.message.MessageManager;
import com.evrodor.yeemiao.ui.activity.ArchiveInfoActivity;
import com.evrodor.yeemiao.ui.activity.ArticleDetailActivity;
import com.evrodor.yeemiao.ui.activity.CheckInRemindActivity;
import com.evrodor.yeemiao.ui.activity.HospitalMsgDetailActivity;
import com.evrodor.yeemiao.ui.activity.InoculateRemindDetailActivity;
import com.evrodor.yeemiao.ui.activity.MainActivity;
import com.evrodor.yeemiao.ui.activity.MyMessageInfoActivity;
import com.evrodor.yeemiao.vo.Article;
import com.evrodor.module.base.model.vo.Child;
import com.evrodor.yeemiao.vo.HistoryMsg;
import com.evrodor.yeemiao.vo.HospitalMsg;
import com.evrodor.yeemiao.vo.User;

import java.io.Serializable;

/**
 * 极光推送消息的处理器。
 *
 */
public class JpushProcessor {

    private static JpushProcessor instance;

    /**
     * Lazy singleton using double-checked locking; the constructor is private, so this is the only
     * way to get the processor.
     */
    public static JpushProcessor getInstance() {
        if (instance == null) {
            synchronized (JpushProcessor.class) {
                if (instance == null) {
                    instance = new JpushProcessor();
                }
            }
        }
        return instance;
    }

    private JpushProcessor() {

    }

    /**
     * Shared id for notifications and their PendingIntents: the first notification gets 101, and
     * after 9999 the next value wraps to 1000, so ids 101 to 999 are used only in the first pass.
     */
    private static int notifyId = 100;

    /**
     * Messages are ignored when no user token exists or the body is empty; malformed JSON is
     * logged and dropped.
     */
    public void processCustomMessage(Context context, String message) {
        if (!YeemiaoApp.getInstance().getUser().isTokenExist() || TextUtils.isEmpty(message)) {
            return;
        }
        PushInfo pushInfo;
        try {
            Gson gson = new Gson();
            pushInfo = gson.fromJson(message, PushInfo.class);
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        // A missing messageType also stops here, before the switch would unbox it.
        if (pushInfo == null || pushInfo.messageType == null) {
            return;
        }
        // Types that break fall through to the notification, type 5 clears showNotify, and any
        // unlisted type returns with neither side effect nor notification.
        boolean showNotify = true;
        switch (pushInfo.messageType) {
            // 签到提醒
            case -2:
                // The check-in page opens at once on receipt and a notification is still posted;
                // tapping that notification later opens MainActivity instead.
                openCheckInPage(context, pushInfo);
                break;
            // These types need no work on receipt; they only get a notification.
            case -1:
            case 20480:
            case 24576:
            case 24577:
                break;
            case 1:
            case 2:
            case 3:
            case 4:
                updateChildVaccine(pushInfo);
                MessageManager.getDefault().checkNoticeUnReadMsg();
                break;
            // 只同步疫苗数据，不弹通知
            case 5:
                updateChildVaccine(pushInfo);
                showNotify = false;
                break;
            case 4096:
            case 4097:
            case 4098:
                MessageManager.getDefault().checkNoticeUnReadMsg();
                break;
            case 8192:
            case 8196:
                MessageManager.getDefault().checkReplyUnReadMsg();
                break;
            case 12291:
            case 12292:
            case 12293:
                MessageManager.getDefault().checkReplyUnReadMsg();
                break;
            case 16385:
            case 16386:
            case 16387:
                MessageManager.getDefault().checkReplyUnReadMsg();
                break;
            default:
                return;
        }
        if (showNotify) {
            String notifyTitle = pushInfo.title;
            String notifyContent = pushInfo.message;
            // Fallback title when the push has none; the content text may still be null.
            if (TextUtils.isEmpty(notifyTitle)) {
                notifyTitle = "小豆苗疫苗助手";
            }

            // 生成自增系列
            notifyId++;
            // Restarts the counter at 1000 so ids stay below 10000.
            if (notifyId == 10000) {
                notifyId = 1000;
            }
            // The tap intent is a broadcast limited to this app's package, carrying the whole
            // PushInfo as a Serializable extra for onNotificationOpened to read back.
            Intent in = new Intent(JPushInterface.ACTION_NOTIFICATION_OPENED);  //消息的点击事件
            in.putExtra("push_info", pushInfo);
            in.setPackage(context.getPackageName());
            // Using notifyId as the request code keeps each pending intent distinct; with a reused
            // code, FLAG_UPDATE_CURRENT would overwrite an earlier notification's push_info extra.
            PendingIntent contentPendingIntent = PendingIntent.getBroadcast(context, notifyId, in, PendingIntent.FLAG_UPDATE_CURRENT);

            final NotificationManager manager = (NotificationManager) context.getSystemService
                    (Context.NOTIFICATION_SERVICE);
            //调用build
            NotificationCompat.Builder builder = new NotificationCompat.Builder(context)
                    .setStyle(new NotificationCompat.BigTextStyle()
                            .bigText(notifyContent))
                    .setContentTitle(notifyTitle)
                    .setContentText(notifyContent)
                    .setTicker(notifyContent)
                    .setSmallIcon(R.drawable.logo_small_icon)//设置小图标
                    .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.app_icon))
                    .setColor(Color.parseColor("#13BCD3"))
                    .setPriority(Notification.PRIORITY_HIGH)//设置该通知优先级
                    .setDefaults(Notification.DEFAULT_ALL)
                    .setContentIntent(contentPendingIntent)
                    .setSound(null)
                    .setVibrate(null)
                    .setAutoCancel(true);//设置这个标志当用户单击面板就可以让通知将自动取消

            boolean voice = YeemiaoApp.getInstance().getUser().isOpenPushVoice();
            boolean vibration = YeemiaoApp.getInstance().getUser().isOpenPushVibration();
            // The builder's DEFAULT_ALL is replaced after build from the user's two settings:
            // voice only gives sound, vibration only gives vibrate, both give DEFAULT_ALL, and
            // neither leaves 0, so the notification is silent.
            Notification notification = builder.build();
            notification.defaults = 0;
            if (voice && !vibration) {
                notification.defaults = Notification.DEFAULT_SOUND;
            }
            if (!voice && vibration) {
                notification.defaults = Notification.DEFAULT_VIBRATE;
            }
            if (voice && vibration) {
                notification.defaults = Notification.DEFAULT_ALL;
            }
            // Posted under the same id used as the pending intent's request code.
            manager.notify(notifyId, notification);
        }
    }

    /**
     * Reads back the PushInfo placed in the tap intent; a missing or wrong-typed extra, or a user
     * without a token, opens nothing.
     */
    public void onNotificationOpened(Context context, Intent in) {
        Serializable obj = in.getSerializableExtra("push_info");
        if (obj == null || !(obj instanceof PushInfo)) {
            return;
        }
        PushInfo pushInfo = (PushInfo) obj;
        if (!YeemiaoApp.getInstance().getUser().isTokenExist()) {
            return;
        }
        // Types notified on receipt but not listed here, such as 20480, open no screen when
        // tapped.
        switch (pushInfo.messageType) {
            // 签到提醒
            case -2:
                openActivity(context, MainActivity.class, null);
                break;
            // Switches the active child to the one in the extra, if it parses, before opening the
            // main screen.
            case -1: {
                PushInfo.InoculateRemindExtra extra = pushInfo.getExtra(PushInfo.InoculateRemindExtra.class);
                if (extra != null) {
                    YeemiaoApp.getInstance().getUser().switchChild(extra.childId);
                }
                openActivity(context, MainActivity.class, null);
                break;
            }
            // 接种提醒
            case 1:
            case 2:
            case 3:
            case 4:
                onInoculateRemind(context, pushInfo);
                break;
            // 医院信息
            case 4096:
            case 4097:
            case 4098:
                // Builds an unread hospital message from the push fields and shows it directly.
                HospitalMsgDetailActivity.launch(context, convertToHospitalMessage(pushInfo), true, false);
                break;
            // 文章推荐
            case 8192:
                // Only 8192 opens the recommended article; the other reply-type messages below all
                // open the message list.
                openRecommendArticlePage(context, pushInfo);
                break;
            case 8196:
                openActivity(context, MyMessageInfoActivity.class, null);
                break;
            case 12291:
            case 12292:
            case 12293:
                openActivity(context, MyMessageInfoActivity.class, null);
                break;
            case 16385:
            case 16386:
            case 16387:
                openActivity(context, MyMessageInfoActivity.class, null);
                break;
            // 补录档案
            case 24576:
            case 24577: {
                // The archive screen opens only when the extra parses; recordId is passed as-is
                // and may be null.
                PushInfo.ArchiveExtra archiveExtra = pushInfo.getExtra(PushInfo.ArchiveExtra.class);
                if (archiveExtra != null) {
                    Bundle bundle = new Bundle();
                    bundle.putString("recordId", archiveExtra.recordId);
                    openActivity(context, ArchiveInfoActivity.class, bundle);
                }
                break;
            }
        }
    }

    /**
     * CLEAR_TOP reuses an existing instance by closing screens above it, and NEW_TASK is needed
     * because the Context here may belong to a receiver rather than an Activity.
     */
    private void openActivity(Context context, Class<?> activity, Bundle bundle) {
        Intent intent = new Intent(context, activity);
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * read is set to false, and extra is kept as the raw JSON string inside contents.
     */
    private HospitalMsg convertToHospitalMessage(PushInfo pushInfo) {
        HospitalMsg msg = new HospitalMsg();
        msg.messageId = pushInfo.messageId;
        msg.messageType = pushInfo.messageType;
        msg.read = false;
        msg.pushTime = pushInfo.pushTime;
        msg.contents = new HistoryMsg.ExtraContent();
        msg.contents.extra = pushInfo.extra;
        msg.contents.title = pushInfo.title;
        msg.contents.message = pushInfo.message;
        return msg;
    }

    /**
     * Opens the check-in reminder for the child named in the extra; with no parseable extra
     * nothing opens.
     */
    private void openCheckInPage(Context context, PushInfo pushInfo) {
        PushInfo.InoculateRemindExtra extra = pushInfo.getExtra(PushInfo.InoculateRemindExtra.class);
        if (extra != null) {
            Bundle b = new Bundle();
            b.putLong("child_id", extra.childId);
            openActivity(context, CheckInRemindActivity.class, b);
        }
    }

    private void openRecommendArticlePage(Context context, PushInfo pushInfo) {
        PushInfo.ArticleExtra extra = pushInfo.getExtra(PushInfo.ArticleExtra.class);
        if (extra != null) {
            Article article = new Article();
            article.setDetailUrl(extra.detailUrl);
            // A missing article id becomes -1L.
            article.setId(extra.id == null ? -1L : extra.id);
            ArticleDetailActivity.launchInNewTask(context, article, "文章推荐");
        }
    }

    /**
     * Forces a full sync of the child named in the extra when the current user's getChild finds
     * it; otherwise nothing happens.
     */
    private void updateChildVaccine(PushInfo info) {
        PushInfo.InoculateRemindExtra extra = info.getExtra(PushInfo.InoculateRemindExtra.class);
        if (extra != null) {
            Long childId = extra.childId;
            User user = YeemiaoApp.getInstance().getUser();
            Child child = user.getChild(childId);
            if (child != null) {
                child.forceSyncAll();
            }
        }
    }

    // 处理接种提醒的点击。
    private void onInoculateRemind(Context context, PushInfo pushInfo) {
        // The date falls back to pushTime and is cut to its first 10 characters, so a 19-character
        // value keeps only 10 and shorter values pass unchanged; without a parseable extra or a
        // childId no screen opens.
        PushInfo.InoculateRemindExtra extra = pushInfo.getExtra(PushInfo.InoculateRemindExtra.class);
        if (extra != null) {
            Long childId = extra.childId;
            String inoculateDate = extra.inoculateDate;
            if (inoculateDate == null) {
                inoculateDate = pushInfo.pushTime;
            }
            if (inoculateDate != null && inoculateDate.length() > 10) {
                inoculateDate = inoculateDate.substring(0, 10);
            }
            if (childId != null) {
                InoculateRemindDetailActivity.launch(context, pushInfo.messageId, inoculateDate, pushInfo
                        .messageType, childId);
            }
        }

    }
}
