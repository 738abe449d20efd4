/*
 * Field names used in analytics event JSON. EventUploader adds the user or open id, log type,
 * version, platform, device, network, screen size, channel and model keys to every uploaded line.
 * The event name and time come from EventBuilder or Analytics.onEventJson, and the remaining keys
 * are set per event through EventBuilder's with* methods.
 */
package com.evrodor.module.base.analytics;

/**
 * 埋点项
 */
public class EventKeys {
    public static final String MB_NUMBER = "mb_number";
    public static final String SCENE = "scene";
    /**
     * 登陆平台
     */
    public static final String LOGIN_PLAT = "login_plat";

    public static final String ARTICLE_ID = "articleId";

    public static final String SHARE_PLAT = "share_plat";

    public static final String AD_INFO = "adi";

    public static final String REASON = "reason";

    public static final String SUCCESS = "success";

    public static final String ORDER_NO = "orderNo";

    public static final String SECTION_ID = "sectionId";

    public static final String DOCTOR_ID = "doctorId";

    public static final String MSG_ID = "msgId";

    public static final String MSG_TYPE = "msgType";

    public static final String PUSH_TIME = "pushTime";

    public static final String MODULE_ID = "moduleId";

    public static final String SEARCH_WAY = "search_way";

    public static final String POSITION = "position";

    public static final String URL = "url";

    public static final String SUB_ID = "sub_id";

    public static final String NAV_ID = "navId";

    /**
     * Analytics.onEventJson accepts a JSON event only when it contains this key.
     */
    public static final String EVENT_NAME = "_ei";
    /**
     * 用户ID
     */
    public static final String USER_ID = "_ui";
    /**
     * Sent instead of "_ui" when no login token exists, and holds the device id.
     */
    public static final String OPEN_ID = "_oi";
    /**
     * 日志类型
     */
    public static final String LOG_TYPE = "_t";
    /**
     * 时间搓
     */
    public static final String EVENT_TIME = "_et";
    /**
     * 应用版本
     */
    public static final String APP_VERSION = "_v";
    /**
     * 平台
     */
    public static final String PLATFORM = "_p";
    /**
     * 设备识别码
     */
    public static final String DEVICE_ID = "_dc";
    /**
     * EventUploader fills this key with the network type name from NetworkUtils.
     */
    public static final String SYSTEM_VERSION = "_ct";
    /**
     * 屏幕宽
     */
    public static final String SCREEN_WIDTH = "_sw";
    /**
     * 屏幕高
     */
    public static final String SCREEN_HEIGHT = "_sh";
    /**
     * 地址省份
     */
    public static final String PROVINCE = "_prov";
    /**
     * 地址城市
     */
    public static final String CITY = "_c";
    /**
     * 纬度
     */
    public static final String LATITUDE = "_lat";
    /**
     * 经度
     */
    public static final String LONGITUDE = "_lng";
    /**
     * 渠道
     */
    public static final String CHANNEL = "_cha";
    /**
     * 设备版本
     */
    public static final String MODEL = "_m";
    /**
     * ID 建
     */
    public static final String ID_KEY = "id";
    /**
     * type序号
     */
    public static final String TYPE = "type";
    /**
     * 时长
     */
    public static final String DURATION = "_dur";
    /**
     * 孩子ID
     */
    public static final String CHILD_ID = "childId";

    public static final String VCC_ID = "vcc_id";

    public static final String PATH = "path";

    public static final String KEYWORDS = "keywords";
    public static final String APPOINTMENT_CODE = "appointmentCode";
    public static final String AD_ID = "adId";


}
