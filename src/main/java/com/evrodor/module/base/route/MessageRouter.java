/*
 * Opens message detail pages through BaseRouter postcards. openMessage is the dispatcher: it reads
 * message.messageType and sends each known type to one route, passing the Msg as a Serializable
 * "message" extra along with the isRead flag; types it does not list open nothing. Most types go
 * through openMessageRoute. The types handled by openMsg also carry the UrlBuilder path and a
 * back_to_msg_list flag. The openMsgHome variants all open the same message home page and differ
 * only in the "type" extra.
 */
package com.evrodor.module.base.route;

import android.content.Context;

import com.evrodor.module.base.analytics.UrlBuilder;
import com.evrodor.module.base.model.vo.Msg;

/**
 * 消息模块路由
 */
public class MessageRouter {

    public static final String MSG = "/message/activity/msg";
    public static final String TEXT = "/message/activity/text";
    public static final String STORE_OUTS = "/message/activity/storeouts";
    public static final String ARRIVE_IN_STORES = "/message/activity/arrive_in_stores";
    public static final String INOCULATE_APPOINTMENT_CHANGED = "/message/activity/inoculate_appointment_changed";
    public static final String INOCULATE_APPOINTMENT_CANCEL = "/message/activity/inoculate_appointment_cancel";
    public static final String INOCULATE_BEFORE_REMIND = "/message/activity/inoculate_before_remind";
    public static final String INOCULATE_OVERDUE_REMIND = "/message/activity/inoculate_overdue_remind";
    public static final String INOCULATE_NEXT_VACCINE = "/message/activity/inoculate_next_vaccine";
    public static final String INOCULATE_PRECHECK_REMIND = "/message/activity/inoculate_precheck_remind";
    public static final String INOCULATE_STAY_OBSERVER_REMIND = "/message/activity/inoculate_stay_observer_remind";
    public static final String MSG_HOME = "/message/activity/msg_home";
    public static final String HOSPITAL_NOTICE_LIST = "/message/activity/hospital_notice_list";
    public static final String CHILD_CARE_REMIND = "/message/activity/child_care_remind";

    /**
     * message must not be null, since the switch reads messageType directly. path is used only on
     * the openMsg branch; every other branch drops it.
     */
    public static void openMessage(Context context, Msg message, UrlBuilder path, boolean isRead, boolean newStack) {
        // Types 1 and 3 share the overdue page, 8 and 9 share the changed page, and 6, 4096, 4097,
        // 4098 and 28675 share the generic MSG page. Any unlisted type, such as 5, falls to
        // default and nothing opens.
        switch (message.messageType) {
            case 1:
            case 3:
                openMessageRoute(context, INOCULATE_OVERDUE_REMIND, message, isRead, newStack);
                break;
            case 2:
                openMessageRoute(context, INOCULATE_BEFORE_REMIND, message, isRead, newStack);
                break;
            case 4:
                openMessageRoute(context, INOCULATE_STAY_OBSERVER_REMIND, message, isRead, newStack);
                break;

            case 6:
            case 4096:
            case 4097:
            case 4098:
            case 28675:
                // fromMsgList is fixed to false on this path.
                openMsg(context, path, message, isRead, false, newStack);
                break;
            case 7:
                openMessageRoute(context, INOCULATE_APPOINTMENT_CANCEL, message, isRead, newStack);
                break;
            case 8:
            case 9:
                openMessageRoute(context, INOCULATE_APPOINTMENT_CHANGED, message, isRead, newStack);
                break;
            case 16:
                openMessageRoute(context, INOCULATE_NEXT_VACCINE, message, isRead, newStack);
                break;
            case 28672:
                openMessageRoute(context, STORE_OUTS, message, isRead, newStack);
                break;
            case 28673:
                openMessageRoute(context, ARRIVE_IN_STORES, message, isRead, newStack);
                break;
            default:
                break;

        }
    }

    /**
     * 预检提醒信息跳转
     *
     * @param context
     * @param childId
     */
    public static void openPrecheckRemind(Context context, long childId) {
        // Sends only the child id; no message object or read flag.
        BaseRouter.newPostcard(INOCULATE_PRECHECK_REMIND)
                .withLong("childId", childId)
                .navigation(context);

    }

    /**
     * 通用message跳转
     *
     * @param context
     * @param path
     * @param data
     * @param isRead
     * @param fromMsgList
     * @param newTask
     */
    public static void openMsg(Context context, UrlBuilder path, Msg data, boolean isRead, boolean fromMsgList, boolean newTask) {
        // fromMsgList goes out under "back_to_msg_list", and the UrlBuilder path as a Serializable
        // under "path".
        BaseRouter.newPostcardWithNewTask(MSG, newTask)
                .withSerializable("message", data)
                .withSerializable("path", path)
                .withBoolean("back_to_msg_list", fromMsgList)
                .withBoolean("isRead", isRead)
                .navigation(context);
    }

    /**
     * Used by the dispatcher for every route except MSG. Only the message and isRead are sent,
     * with no path or back_to_msg_list.
     */
    private static void openMessageRoute(Context context, String activityRoute, Msg data, boolean isRead, boolean newTask) {
        BaseRouter.newPostcardWithNewTask(activityRoute, newTask)
                .withSerializable("message", data)
                .withBoolean("isRead", isRead)
                .navigation(context);
    }


    /**
     * 单纯文字信息的跳转
     *
     * @param context
     * @param msg
     * @param newTask
     * @param isRead
     */
    public static void openText(Context context, Msg msg, boolean newTask, boolean isRead) {
        // Same extras as openMessageRoute, but note that newTask comes before isRead in this
        // signature.
        BaseRouter.newPostcardWithNewTask(TEXT, newTask)
                .withSerializable("message", msg)
                .withBoolean("isRead", isRead)
                .navigation(context);
    }


    /**
     * 儿保提醒
     *
     * @param context
     * @param data
     * @param newStack
     * @param isRead
     */
    public static void openChildCareRemind(Context context, Msg data, boolean newStack, boolean isRead) {
        // Same extras as openText, for the child care remind route.
        BaseRouter.newPostcardWithNewTask(CHILD_CARE_REMIND, newStack)
                .withSerializable("message", data)
                .withBoolean("isRead", isRead)
                .navigation(context);
    }

    /**
     * 消息合并主页
     *
     * @param context
     * @param newTask
     */
    public static void openMsgHome(Context context, boolean newTask) {
        // Sends no "type" extra, unlike the numbered variants below.
        BaseRouter.newPostcardWithNewTask(MSG_HOME, newTask)
                .navigation(context);
    }

    /**
     * These variants send the values 6 to 9 as "type" to the same MSG_HOME route.
     */
    public static void openMsgHomeType6(Context context, boolean newTask) {
        BaseRouter.newPostcardWithNewTask(MSG_HOME, newTask)
                .withInt("type", 6)
                .navigation(context);
    }

    public static void openMsgHomeType7(Context context, boolean newTask) {
        BaseRouter.newPostcardWithNewTask(MSG_HOME, newTask)
                .withInt("type", 7)

                .navigation(context);

    }

    public static void openMsgHomeType8(Context context, boolean newTask) {
        BaseRouter.newPostcardWithNewTask(MSG_HOME, newTask)
                .withInt("type", 8)

                .navigation(context);
    }

    public static void openMsgHomeType9(Context context, boolean newTask) {
        BaseRouter.newPostcardWithNewTask(MSG_HOME, newTask)
                .withInt("type", 9)

                .navigation(context);
    }

    /**
     * 打开医院通知列表
     *
     * @param context
     * @param path
     * @param newTask
     */
    public static void openHospitalNoticeList(Context context, UrlBuilder path, boolean newTask) {
        // Only the UrlBuilder path is sent, as a Serializable under "path".
        BaseRouter.newPostcardWithNewTask(HOSPITAL_NOTICE_LIST, newTask)
                .withSerializable("path", path)
                .navigation(context);
    }

}
