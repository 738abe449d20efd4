/*
 * Holds int codes for notice types, delivery channels and delivery statuses, groups them into
 * constant arrays, and turns clinic codes into display titles. Types occupy separate hex blocks
 * (0x1000s clinic, 0x3000s to 0x8000s, 0x10000 upward), channels sit in the 0x2000s, statuses run
 * 0x00 to 0x09 and -1 to -7, and FLAG_SILENT is 0x10. The arrays are plain membership lists that
 * mix kinds. ALL_TYPES and PUSH_TYPES hold status codes beside type codes, and ALL_TYPES,
 * VACCINE_TYPES and STOCK_TYPES hold channel codes. Only getNoticeTitle holds logic: a switch over
 * clinic codes.
 */
package com.evrodor.module.base.model.messaging;

/**
 * 健康消息的状态码定义
 */
public class NoticeCode {
    /**
     * 通用通知
     */
    public static final int TYPE_SYSTEM = 0x8000;
    /**
     * 版本更新通知
     */
    public static final int TYPE_SYSTEM_UPDATE = 0x8001;
    /**
     * 公司通知
     */
    public static final int TYPE_SYSTEM_NOTICE = 0x8002;
    /**
     * TYPE_ACCOUNT, 0x10000, lies just below the child codes 0x11000 to 0x13000. It is listed in
     * none of the group arrays, including ALL_TYPES.
     */
    public static final int TYPE_ACCOUNT = 0x10000;
    //预约回馈
    public static final int TYPE_VACCINE_BASE = 0x3003;
    /**
     * 预约锁
     */
    public static final int TYPE_VACCINE_RESERVE = 0x3004;
    /**
     * Cancel sits at 0x3005, right after reserve at 0x3004. Like reserve, it belongs to ALL_TYPES,
     * VACCINE_TYPES and RESERVE_TYPES.
     */
    public static final int TYPE_VACCINE_RESERVE_CANCEL = 0x3005;
    /**
     * 预约结果
     */
    public static final int TYPE_VACCINE_ORDER = 0x3100;

    /**
     * 预约确认/催约
     */
    public static final int TYPE_APPOINTMENT_CONFIRM = 0x4002;
    /**
     * 预约取消
     */
    public static final int TYPE_APPOINTMENT_CANCEL = 0x4003;
    /**
     * 预约
     */
    public static final int TYPE_APPOINTMENT = 0x4001;

    /**
     * 疫苗库存提醒
     */
    public static final int TYPE_STOCK_ALERT = 0x5002;

    /**
     * 疫苗基础状态
     */
    public static final int TYPE_REMINDER = 0x6000;
    /**
     * 第一次接种 提醒
     */
    public static final int TYPE_REMINDER_DUE = 0x6001;
    /**
     * 过期状态
     */
    public static final int TYPE_REMINDER_OVERDUE = 0x6002;

    /**
     * 宝宝成长状态
     */
    public static final int TYPE_CHILD_GROWTH = 0x11000;
    /**
     * 宝宝档案更新提醒
     */
    public static final int TYPE_CHILD_RECORD = 0x12000;
    /**
     * 宝宝档案变更提醒
     */
    public static final int TYPE_CHILD_ALERT = 0x13000;

    /**
     * 门诊通知
     */
    public static final int CLINIC_NOTICE = 0x1000;
    /**
     * 疫苗库存变更通知
     */
    public static final int STOCK_CHANGE_NOTICE = CLINIC_NOTICE + 1;

    /**
     * 变更为对接门诊通知
     */
    public static final int DOCKING_CLINIC_NOTICE = CLINIC_NOTICE + 2;


    /**
     * Channel codes share the 0x2000 block, clear of the clinic codes 0x1000 to 0x1002. SMS is the
     * only channel that appears in no group array.
     */
    public static final int CHANNEL_SMS = 0x2000;//短信渠道
    /**
     * Push appears in ALL_TYPES, VACCINE_TYPES and STOCK_TYPES.
     */
    public static final int CHANNEL_PUSH = 0x2003;//推送渠道
    /**
     * WeChat has exactly the same array membership as push.
     */
    public static final int CHANNEL_WECHAT = 0x2004;//微信渠道
    /**
     * In-app is in ALL_TYPES, VACCINE_TYPES and INAPP_TYPES but, unlike push and WeChat, not in
     * STOCK_TYPES. Its value 0x2100 sits apart from the other channels.
     */
    public static final int CHANNEL_INAPP = 0x2100;//本地渠道

    /**
     * 一个通知已发起，正在发放中
     */
    public static final int STATUS_PENDING = 0x01;
    /**
     * 通知已投递到接收客户端
     */
    public static final int STATUS_DONE = 0x02;
    /**
     * 用户已经阅读通知
     */
    public static final int STATUS_READ = 0x03;
    /**
     * 通知已发送
     */
    public static final int STATUS_SENT = 0x04;
    /**
     * 通知已接收
     */
    public static final int STATUS_RECEIVED = 0x05;
    /**
     * 通知已跳过
     */
    public static final int STATUS_SKIPPED = 0x06;
    /**
     * 一个通知已过期处理
     */
    public static final int STATUS_EXPIRED = 0x07;

    /**
     * 已隐藏处理
     */
    public static final int STATUS_HIDDEN = 0x08;
    /**
     * 已归档的处理
     */
    public static final int STATUS_ARCHIVED = 0x09;

    /**
     * 不显示通知
     */
    public static final int FLAG_SILENT = 0x10;


    /**
     * 用户取消了请求
     */
    public static final int STATUS_CANCELLED = -2;

    /**
     * 一个通知处理失败
     */
    public static final int STATUS_FAILED = -1;

    /**
     * 初始状态
     */
    public static final int STATUS_NONE = 0x00;

    /**
     * 请求超时失败
     */
    public static final int STATUS_TIMEOUT = -3;

    /**
     * 网络错误/服务器连接失败
     */
    public static final int STATUS_NETWORK_ERROR = -4;

    /**
     * 服务器错误
     */
    public static final int STATUS_SERVER_ERROR = -5;

    /**
     * 服务器返回数据无法解析
     */
    public static final int STATUS_PARSE_ERROR = -6;
    /**
     * 鉴权失败
     */
    public static final int STATUS_AUTH_FAILED = -7;

    /**
     * 疫苗库存缺苗通知
     */
    public static final int TYPE_VACCINE_STOCK_SHORTAGE = 0x7000;

    /**
     * 疫苗库存到苗通知
     */
    public static final int TYPE_VACCINE_STOCK_RESTOCK = 0x7001;

    /**
     * 其他门诊通知
     */
    public static final int TYPE_VACCINE_STOCK_OTHER = 0x7003;


    /**
     * 所有的通知类型
     */
    public static final int ALL_TYPES[] = {
            STATUS_NONE,
            TYPE_SYSTEM,
            TYPE_SYSTEM_UPDATE,
            TYPE_SYSTEM_NOTICE,
            STATUS_PENDING,
            STATUS_SENT,
            STATUS_DONE,
            STATUS_READ,
            STATUS_SKIPPED,
            STATUS_EXPIRED,
            STATUS_HIDDEN,
            STATUS_ARCHIVED,
            TYPE_VACCINE_BASE,
            TYPE_VACCINE_RESERVE,
            TYPE_VACCINE_RESERVE_CANCEL,
            TYPE_VACCINE_ORDER,
            TYPE_APPOINTMENT_CONFIRM,
            TYPE_APPOINTMENT_CANCEL,
            TYPE_APPOINTMENT,
            CHANNEL_PUSH,
            CHANNEL_WECHAT,
            CHANNEL_INAPP,
            TYPE_STOCK_ALERT,
            TYPE_CHILD_GROWTH,
            TYPE_CHILD_RECORD,
            TYPE_CHILD_ALERT

    };
    /**
     * 疫苗预约控制
     */
    public static final int VACCINE_TYPES[] = {
            TYPE_VACCINE_BASE,

            TYPE_VACCINE_RESERVE,
            TYPE_VACCINE_RESERVE_CANCEL,

            TYPE_VACCINE_ORDER,

            TYPE_APPOINTMENT_CONFIRM,
            TYPE_APPOINTMENT_CANCEL,
            TYPE_APPOINTMENT,

            TYPE_STOCK_ALERT,

            CHANNEL_PUSH,
            CHANNEL_WECHAT,
            CHANNEL_INAPP

    };

    /**
     * 预约控制
     */
    public static final int APPOINTMENT_TYPES[] = {
            TYPE_APPOINTMENT_CONFIRM,
            TYPE_APPOINTMENT_CANCEL,
            TYPE_APPOINTMENT

    };

    /**
     * 预定控制
     */
    public static final int RESERVE_TYPES[] = {
            TYPE_VACCINE_BASE,

            TYPE_VACCINE_RESERVE,
            TYPE_VACCINE_RESERVE_CANCEL,
            TYPE_VACCINE_ORDER


    };


    /**
     * 库存控制
     */
    public static final int STOCK_TYPES[] = {

            TYPE_STOCK_ALERT,

            CHANNEL_PUSH,
            CHANNEL_WECHAT

    };

    /**
     * 站内信的通知类型
     */
    public static final int INAPP_TYPES[] = {
            CHANNEL_INAPP
    };

    /**
     * 推送相关的通知类型
     */
    public static final int PUSH_TYPES[] = {
            STATUS_NONE,
            TYPE_SYSTEM,
            TYPE_SYSTEM_UPDATE,
            TYPE_SYSTEM_NOTICE,
            STATUS_PENDING,
            STATUS_SENT,
            STATUS_DONE,
            STATUS_READ,
            STATUS_SKIPPED,
            STATUS_EXPIRED,
            STATUS_HIDDEN,
            STATUS_ARCHIVED,
            TYPE_CHILD_GROWTH,
            TYPE_CHILD_RECORD,
            FLAG_SILENT,
            TYPE_CHILD_ALERT

    };


    /**
     * 门诊相关的状态定义
     */
    public static final int CLINIC_TYPES[] = {
            DOCKING_CLINIC_NOTICE,
            CLINIC_NOTICE,
            STOCK_CHANGE_NOTICE,
            TYPE_VACCINE_STOCK_SHORTAGE,
            TYPE_VACCINE_STOCK_RESTOCK,
            TYPE_VACCINE_STOCK_OTHER
    };


    /**
     * Maps five of the six CLINIC_TYPES codes to a title. TYPE_VACCINE_STOCK_OTHER (0x7003) and
     * every code outside the switch give the empty string. Example: getNoticeTitle(0x1001) matches
     * STOCK_CHANGE_NOTICE, since CLINIC_NOTICE + 1 is 0x1001.
     */
    public static String getNoticeTitle(int type) {
        // Starting from an empty string means unmatched codes return "" rather than null.
        String title = "";
        // The derived values CLINIC_NOTICE + 1 and + 2 are still compile-time constants, so they
        // are legal case labels. No two labels share a value.
        switch (type) {
            // Each title repeats the Javadoc label of its constant, so changing a label means
            // updating both places.
            case DOCKING_CLINIC_NOTICE:
                title = "变更为对接门诊通知";
                break;
            case CLINIC_NOTICE:
                title = "门诊通知";
                break;
            case STOCK_CHANGE_NOTICE:
                title = "疫苗库存变更通知";
                break;
            // The NoticeCode prefix names the same constants as the unqualified labels above.
            case NoticeCode.TYPE_VACCINE_STOCK_SHORTAGE:
                title = "疫苗库存缺苗通知";
                break;
            case NoticeCode.TYPE_VACCINE_STOCK_RESTOCK:
                title = "疫苗库存到苗通知";
                break;
        }
        return title;
    }
}
