/*
 * Turns JPush payloads into app behaviour: each entry point parses the extras JSON into a PushInfo
 * only while the user has a token, sends an analytics event, then branches on messageType. Custom
 * messages may trigger side effects (check-in screen, child vaccine sync, event bus posts) and are
 * then reposted as local notifications with a rolling id. Arrived notifications handle consent
 * tracking and alarm clocks, and opened notifications route to a screen. One lazily created
 * instance holds the path passed to the routers, and the static notifyId counter is shared by
 * every call.
 */
package com.evrodor.module.message.receiver;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.data.JPushLocalNotification;

import com.evrodor.common.util.GsonUtils;
import com.evrodor.module.base.YeemiaoApp;
import com.evrodor.module.base.analytics.Analytics;
import com.evrodor.module.base.analytics.EventBuilder;
import com.evrodor.module.base.analytics.UrlBuilder;
import com.evrodor.module.base.camera.WebNavigator;
import com.evrodor.module.base.model.event.ValueMessage;
import com.evrodor.module.base.model.event.EventMessage;
import com.evrodor.module.base.model.grow.ResultCallback;
import com.evrodor.module.base.model.account.AccountManager;
import com.evrodor.module.base.model.account.FollowModel;
import com.evrodor.module.base.model.alarm.week.AlarmClockManager;
import com.evrodor.module.base.model.alarm.week.GrowService;
import com.evrodor.module.base.model.db.DBAlarmClock;
import com.evrodor.module.base.model.vo.AlarmPush;
import com.evrodor.module.base.model.vo.Article;
import com.evrodor.module.base.model.vo.Child;
import com.evrodor.module.base.model.vo.Msg;
import com.evrodor.module.base.model.vo.PushInfo;
import com.evrodor.module.base.route.AppointmentRouter;
import com.evrodor.module.base.route.AssessmentRouter;
import com.evrodor.module.base.route.ChildRouter;
import com.evrodor.module.base.route.GrowRouter;
import com.evrodor.module.base.route.InformedConsentRouter;
import com.evrodor.module.base.route.MainRouter;
import com.evrodor.module.base.route.MessageRouter;
import com.evrodor.module.base.route.MotherRouter;
import com.evrodor.module.base.route.MoreRouter;
import com.evrodor.module.message.ui.CheckInRemindActivity;
import com.evrodor.module.message.ui.InoculatePreCheckDetailActivity;
import com.evrodor.yeemiao.R;

import org.greenrobot.eventbus.EventBus;

public class JpushProcessor {
    /**
     * Single shared instance, created on the first getInstance call.
     */
    private static JpushProcessor instance;
    /**
     * Shared counter for local notification ids, incremented before each use.
     */
    private static int notifyId = 100;

    /**
     * Built once from a string resource and passed as the path argument to routers and
     * WebNavigator calls.
     */
    private final UrlBuilder path;

    private JpushProcessor() {
        path = UrlBuilder.createWithPath(YeemiaoApp.getInstance().getString(R.string.ls));
    }

    /**
     * The unsynchronized check skips the lock once the instance exists, and the second check
     * inside the lock stops two threads from both constructing one.
     */
    public static JpushProcessor getInstance() {
        if (null == instance) {
            synchronized (JpushProcessor.class) {
                if (null == instance) {
                    instance = new JpushProcessor();
                }
            }
        }
        return instance;
    }

    /**
     * 自定义消息接收
     * */

    void processCustomMessage(Context context, String message, String extra) {
        // Drops messages with no extras, and drops everything while the user has no token, before
        // any parsing or analytics.
        if (extra == null)
            return;

        if (!AccountManager.getInstance().getUser().isTokenExist())
            return;

        // Null when the extras are not valid PushInfo JSON, so nothing further is done.
        PushInfo pushInfo = convertPushInfo(message, extra);
        if (pushInfo == null)
            return;

        // Receipt is tracked before any type-specific handling, so even types the switch later
        // rejects are counted.
        EventBuilder.create("notification_push")
                .withMsgId(pushInfo.messageId)
                .withMsgType(pushInfo.messageType)
                .withPushTime(pushInfo.pushTime).send();

        // Cleared only by type 5; every other handled type goes on to post a local notification.
        boolean notifyStatus = true;

        // 需要在通知中心显示消息
        switch (pushInfo.messageType) {
            // These types and the group starting at 4096 need no side effect here, but still reach
            // the local notification below.
            case -7:
            case -6:
            case -5:
            case -4:
            case -3:
            case -1:
            case 0:
                break;
            case -2:
                // Opens the check-in screen immediately, and a notification is still posted
                // afterwards.
                openCheckInPage(context, pushInfo);
                break;
            case 1:
            case 2:
            case 3:
            case 4:
            case 6:
            case 7:
            case 8:
            case 9:
                // Vaccine-related types resync the child named in the extras before the
                // notification is posted.
                updateChildVaccine(pushInfo);
                break;
            case 5:
                // 不弹出通知
                notifyStatus = false;
                // The child is still synced even though no notification will be posted.
                updateChildVaccine(pushInfo);
                break;
            case 4096:
            case 4097:
            case 4098:
            case 8192:
            case 8196:
            case 12291:
            case 12292:
            case 12293:
            case 12544:
            case 16385:
            case 16386:
            case 16387:
            case 20482:
            case 28672:
            case 28673:
            case 32768:
            case 32769:
            case 32770:
                break;
            case 24576:
            case 24577:
                // Posts event code 3015 with -1 as its value; no child id is attached for these
                // types.
                EventBus.getDefault().post(new ValueMessage(3015, -1L));
                break;
            case 24578: {
                Msg.ChildRemindExtra childRemindExtra = pushInfo.getExtra(Msg.ChildRemindExtra.class);
                // The child id is null when the extras do not parse, and subscribers receive that
                // null value.
                Long childId = childRemindExtra != null ? childRemindExtra.childId : null;
                EventBus.getDefault().post(new ValueMessage(3014, childId));
                break;
            }
            // Unlisted types end the method here, so they are tracked but never shown; for example
            // type 16 or 65536 gets no local notification.
            default:
                return;
        }

        if (!notifyStatus) {
            return;
        }
        String title = pushInfo.title;
        // 如果是其他消息，按照客户端通知消息处理
        if (TextUtils.isEmpty(title)) {
            title = "小豆苗";
        }
        // Example: at 9999 the counter steps to 10000 and is reset to 1000, so ids run 101 to 9999
        // on the first pass and 1000 to 9999 after that.
        notifyId++;
        if (notifyId == 10000) {
            notifyId = 1000;
        }
        // The raw extras string is attached unchanged so the local notification carries the same
        // payload parsed above; any failure while building or posting it is printed and ignored.
        try {
            JPushLocalNotification localNotification = new JPushLocalNotification();
            localNotification.setTitle(title);
            localNotification.setContent(pushInfo.message);
            localNotification.setExtras(extra);
            localNotification.setNotificationId(notifyId);
            JPushInterface.addLocalNotification(context, localNotification);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Repeats the null and token checks so the notification callbacks get the same filtering as
     * custom messages. When the parsed message is null or empty, the separate message argument
     * fills it; for example extras without a message plus content "Hi" give pushInfo.message "Hi".
     * Any parse exception yields null.
     */
    private PushInfo convertPushInfo(String message, String extra) {
        // token 不存在，忽略推送消息
        if (extra == null || !AccountManager.getInstance().getUser().isTokenExist())
            return null;
        try {
            PushInfo pushInfo = GsonUtils.fromJsonClass(extra, PushInfo.class);
            if (pushInfo != null) {
                if (pushInfo.message == null || pushInfo.message.isEmpty()) {
                    pushInfo.message = message;
                }
            }
            return pushInfo;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }


    /**
     * 通知消息到达
     * */

    void onNotifyMessageArrived(Context context, String message, String extra) {

        // Same parse-and-filter step as the other entry points; a missing token or bad JSON stops
        // here.
        PushInfo pushInfo = convertPushInfo(message, extra);
        if (pushInfo == null)
            return;

        EventBuilder.create("notification_push")
                .withMsgId(pushInfo.messageId)
                .withMsgType(pushInfo.messageType)
                .withPushTime(pushInfo.pushTime).send();

        // Only types -7 and -6 act on arrival; every other type is tracked above and then ignored.
        switch (pushInfo.messageType) {
            case -7:
                // 提前查看知情同意书
                Analytics.trackEventWithValue("push_zqtys_tiqianchakan_s", pushInfo.message);
                break;
            case -6:
                // 闹钟提醒消息
                AlarmPush alarmPush = GsonUtils.fromJsonClass(pushInfo.extra, AlarmPush.class);
                // An alarm not found locally is ignored.
                DBAlarmClock alarmClock = AlarmClockManager.getInstance().getAlarmClock(alarmPush.alarmClockId);
                if (alarmClock != null) {
                    // With model 1 and weekTime 0 the alarm is disabled and saved locally, then
                    // disabled through GrowService; event 9004 is posted only when that call
                    // succeeds, and a failure is silently dropped.
                    if (alarmClock.getModel() == 1 && alarmClock.getWeekTime() == 0) {
                        alarmClock.setEnabled(false);
                        AlarmClockManager.getInstance().saveAlarmClock(alarmClock);
                        GrowService.getInstance().setAlarmClockEnabled(alarmClock.getId(), false, new ResultCallback<Void>() {
                            @Override
                            public void onSuccess(int action, Void aVoid, boolean fromCache) {
                                EventBus.getDefault().post(new EventMessage(9004));
                            }

                            @Override
                            public void onFail(int action, String message) {
                            }
                        });
                    } else {
                        // Any other alarm stays enabled; alarms are reset and event 9004 is posted
                        // at once.
                        AlarmClockManager.getInstance().resetAlarms();
                        EventBus.getDefault().post(new EventMessage(9004));
                    }
                }
                break;
        }
    }


    /**
     * 当用户点击通知消息跳转到目标
     * */

    public void onNotificationOpened(Context context, String message, String extra) {
        // Same parse-and-filter step; the click is tracked under its own event name, separate from
        // receipt.
        PushInfo pushInfo = convertPushInfo(message, extra);
        if (pushInfo == null)
            return;

        EventBuilder.create("notification_click")
                .withMsgId(pushInfo.messageId)
                .withMsgType(pushInfo.messageType)
                .withPushTime(pushInfo.pushTime).send();

        // Routes the tap by messageType; unlisted types fall to the default and open the main
        // screen.
        switch (pushInfo.messageType) {
            case -7: {
                // 提前查看知情同意书
                Msg.ChildRemindExtra childRemindExtra = pushInfo.getExtra(Msg.ChildRemindExtra.class);
                // Nothing opens unless the extras name a child of the current user; the consent
                // page also needs a hospital id, and the active child is switched just before
                // opening it.
                if (childRemindExtra != null) {
                    Child child = AccountManager.getInstance().getUser().getChild(childRemindExtra.childId);
                    if (child != null) {
                        Analytics.onEvent("push_zqtys_tiqianchakan_c");
                        if (child.getHospitalId() != null) {
                            AccountManager.getInstance().getUser().switchChild(childRemindExtra.childId);
                            InformedConsentRouter.openChooseVaccine(context, childRemindExtra.childId, child.getHospitalId(), true);
                        }
                    }
                }
                break;
            }
            case -6:
                // Opens the grow home with false as the last flag, whereas type 69632 passes true.
                GrowRouter.openHome(context, path, false);
                break;
            case -5: {
                // Opens the archive for the child id from the extras without switching the active
                // child.
                Msg.ChildRemindExtra archiveRemindExtra = pushInfo.getExtra(Msg.ChildRemindExtra.class);
                if (archiveRemindExtra != null) {
                    ChildRouter.openArchiveInfo(context, archiveRemindExtra.childId, true);
                }
                break;
            }
            case -4:
            case -3: {
                Msg.ChildRemindExtra childRemind = pushInfo.getExtra(Msg.ChildRemindExtra.class);
                if (childRemind != null) {
                    AccountManager.getInstance().getUser().switchChild(childRemind.childId);
                }
                // Runs even when the extra is null, and openMakeAppointmentPage then opens
                // nothing.
                openMakeAppointmentPage(context, pushInfo);
                break;
            }
            case -2: {
                // Switches to the named child when present, then always opens the main screen.
                Msg.ChildRemindExtra childRemind2 = pushInfo.getExtra(Msg.ChildRemindExtra.class);
                if (childRemind2 != null) {
                    AccountManager.getInstance().getUser().switchChild(childRemind2.childId);
                }
                MainRouter.openMain(context, true);
                break;
            }
            case -1: {
                // Pre-check detail opens only when the child belongs to the current user;
                // otherwise the tap does nothing.
                Msg.ChildRemindExtra preCheckExtra = pushInfo.getExtra(Msg.ChildRemindExtra.class);
                if (preCheckExtra != null) {
                    Child child = AccountManager.getInstance().getUser().getChild(preCheckExtra.childId);
                    if (child != null) {
                        AccountManager.getInstance().getUser().switchChild(preCheckExtra.childId);
                        InoculatePreCheckDetailActivity.start(context, preCheckExtra.childId);
                    }
                }
                break;
            }
            case 0: {
                // openUri falls back to the main screen when the extras or URL are missing.
                openUri(context, pushInfo.getExtra(Msg.UrlForwardExtra.class));
                // 客户端跳转到指定URL
                break;
            }
            case 1:
            case 2:
            case 3:
            case 4:
            case 6:
            case 7:
            case 8:
            case 9:
            case 16:
            case 4096:
            case 4097:
            case 4098:
            case 28672:
            case 28673:
                // These types open the message screen with a Msg built from the push fields.
                onMsgRemind(context, pushInfo);
                break;
            case 5:
                // 点击不跳转
                break;
            // Each type group below opens its own message home variant.
            case 8195:
            case 8196:
            case 20482:
                MessageRouter.openMsgHomeType6(context, true);
                break;
            case 12291:
            case 12292:
            case 12293:
                MessageRouter.openMsgHomeType7(context, true);
                break;
            case 16385:
            case 16386:
            case 16387:
                MessageRouter.openMsgHomeType8(context, true);
                break;
            case 24576:
            case 24577: {
                // If converting recordId to a long throws, or the extras did not parse, the
                // exception is caught and nothing opens. The record id goes to the same archive
                // method that -5 calls with a child id.
                Msg.ArchiveExtra archiveExtra = pushInfo.getExtra(Msg.ArchiveExtra.class);
                try {
                    long recordId = Long.valueOf(archiveExtra.recordId);
                    ChildRouter.openArchiveInfo(context, recordId, true);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            }
            case 24578:
                MainRouter.openMain(context, true);
                break;
            case 32768:
            case 32769:
            case 32770: {
                // An artId above 0 opens the in-app detail page; otherwise artUrl is opened as a
                // web page, and nothing happens without extras.
                Msg.SystemExtra extra1 = pushInfo.getExtra(Msg.SystemExtra.class);
                if (extra1 != null) {
                    if (extra1.artId != null && extra1.artId > 0) {
                        MotherRouter.openActivityDetail(context, extra1.artId, null, path, false, true);
                    } else {
                        // 直接打开
                        WebNavigator.openUrl(context, extra1.artUrl, path, true);
                    }
                }
                break;
            }
            case 8192: {
                // 推荐文章
                openRecommendArticlePage(context, pushInfo);
                break;
            }
            case 8448:
                MessageRouter.openMsgHomeType9(context, true);
                break;
            case 12544: {
                openUri(context, pushInfo.getExtra(Msg.UrlForwardExtra.class));
                break;
            }
            case 65536: {
                // Refreshes follow data before opening the user's home page.
                FollowModel.getInstance().refresh();
                MoreRouter.openMyHomePageDefault(context, true);
                break;
            }
            case 69632:
                GrowRouter.openHome(context, path, true);
                break;
            case 73728: {
                Msg.UrlForwardExtra urlForwardExtra = pushInfo.getExtra(Msg.UrlForwardExtra.class);
                // The URL is used only when non-empty; openUri itself checks only for null, so an
                // empty string would reach WebNavigator.
                if (urlForwardExtra != null && !TextUtils.isEmpty(urlForwardExtra.naviURL)) {
                    openUri(context, urlForwardExtra);
                } else {
                    // 没有跳转地址时打开评估列表
                    AssessmentRouter.openList(context, path, true);
                }
                break;
            }
            case 77824: {
                // Passes the push as an unread Msg built by convertToMsg.
                MessageRouter.openChildCareRemind(context, convertToMsg(pushInfo), true, false);
                break;
            }
            default:
                MainRouter.openMain(context, true);
        }
    }

    /**
     * naviType 2 uses the plain openUrl overload; any other type passes the shared path and true.
     * A null extras object or null naviURL opens the main screen instead.
     */
    private void openUri(Context context, Msg.UrlForwardExtra extra) {
        if (extra != null) {
            if (extra.naviURL != null) {
                if (extra.naviType == 2) {
                    WebNavigator.openUrl(context, extra.naviURL);
                } else {
                    WebNavigator.openUrl(context, extra.naviURL, path, true);
                }
            } else {
                MainRouter.openMain(context, true);
            }
        } else {
            MainRouter.openMain(context, true);
        }
    }

    /**
     * Copies the push fields into an unread Msg, nesting extra, title and message in a new
     * ExtraContent, so routers that take a Msg can be fed straight from a push.
     */
    private Msg convertToMsg(PushInfo pushInfo) {
        Msg msg = new Msg();
        msg.messageId = pushInfo.messageId;
        msg.messageType = pushInfo.messageType;
        msg.read = false;
        msg.pushTime = pushInfo.pushTime;
        msg.contents = new Msg.ExtraContent();
        msg.contents.extra = pushInfo.extra;
        msg.contents.title = pushInfo.title;
        msg.contents.message = pushInfo.message;
        return msg;
    }

    /**
     * 弹出签到页面
     * */

    private void openCheckInPage(final Context context, final PushInfo pushInfo) {
        // Nothing starts without inoculate extras. NEW_TASK lets the activity start from a
        // non-activity context such as a receiver, and CLEAR_TOP clears activities above an
        // existing instance.
        Msg.InoculateExtra inoculateExtra = pushInfo.getExtra(Msg.InoculateExtra.class);
        if (inoculateExtra != null) {
            Intent i = new Intent(context, CheckInRemindActivity.class);
            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            i.putExtra("childId", inoculateExtra.childId);
            context.startActivity(i);
        }
    }

    private void openMakeAppointmentPage(final Context context, final PushInfo pushInfo) {
        // Opens appointment booking for the child id in the extras.
        Msg.ChildRemindExtra extra = pushInfo.getExtra(Msg.ChildRemindExtra.class);
        if (extra != null) {
            AppointmentRouter.openMakeAppointment(context, extra.childId, true);
        }
    }

    private void openRecommendArticlePage(final Context context, final PushInfo pushInfo) {
        // Opens the article detail by articleExtra.id, which may be null; nothing opens without
        // extras.
        Msg.ArticleExtra articleExtra = pushInfo.getExtra(Msg.ArticleExtra.class);
        if (articleExtra != null) {
            Article article = new Article();
            article.setDetailUrl(articleExtra.detailUrl);
            article.setId(String.valueOf(articleExtra.id == null ? -1 : articleExtra.id));
            MotherRouter.openActivityDetail(context, articleExtra.id, null, path, false, true);
        }
    }

    private void updateChildVaccine(PushInfo pushInfo) {
        // Syncs everything for the child named in the extras when that child belongs to the
        // current user; missing extras or an unknown child do nothing.
        Msg.InoculateExtra extra = pushInfo.getExtra(Msg.InoculateExtra.class);
        if (extra != null) {
            Long childId = extra.childId;
            Child child = AccountManager.getInstance().getUser().getChild(childId);
            if (child != null) {
                child.syncAll();
            }
        }
    }

    /**
     * Shared target for the reminder types in onNotificationOpened; the Msg it opens is built from
     * the push by convertToMsg.
     */
    private void onMsgRemind(Context context, PushInfo pushInfo) {
        MessageRouter.openMessage(context, convertToMsg(pushInfo), null, true, false);
    }
}
