/*
 * Holds app-wide constants and no logic: two font asset paths, string keys grouped in ExtraKey,
 * small int codes grouped in nested classes, and a set of top-level ints and booleans. Every field
 * is a static final primitive or String set from a constant expression, so Java copies each value
 * into the code that reads it. A changed value therefore only reaches that code once it is
 * rebuilt.
 */
package com.evrodor.module.base;

public class AppConstants {


    /**
     * The two font values share the asset:fonts/ prefix and differ only in the .ttf file name that
     * follows it.
     */
    public static final String FONT_MENLO_BOLD = "asset:fonts/Menlo_Bold.ttf";

    public static final String FONT_UNTITLED_REGULAR = "asset:fonts/Untitled_Regular.ttf";

    // Extra Keys
    public static class ExtraKey {
        // 儿童性别
        public static final String GENDER = "gender";
        //儿童与家长的关系
        public static final String RELATION_NAME = "relationName";
        // 修改状态
        public static final String MODIFY = "modify";
        // 月份
        public static final String MONTH = "month";
        // 预防接种id
        public static final String YEEMIAO_ID = "yeemiaoId";
        // 预防接种名称
        public static final String YEEMIAO_NAME = "yeemiaoName";
        // 预防接种资源id
        public static final String YEEMIAO_RESOURCE_ID = "yeemiaoResourceId";
        // 预防接种标题
        public static final String YEEMIAO_DESC_TITLE = "yeemiaoDescTitle";
        // 预防接种的tabId
        public static final String YEEMIAO_DESC_TAB_ID = "yeemiaoDescTabId";
        // 预防接种反馈
        public static final String INOCULATION_FEEDBACK_TAG = "tag_inoculation_feedback";
        // 医院id
        public static final String HOSPITAL_ID = "hospitalId";
        // 医院编码
        public static final String HOSPITAL_CODE = "hospitalCode";
        // 医院名称
        public static final String HOSPITAL_NAME = "hospitalName";
        // 地区id
        public static final String REGION_ID = "regionId";
        // 地区类型
        public static final String REGION_TYPE = "regionType";
        // 纬度
        public static final String LAT = "lat";
        // 经度
        public static final String LNG = "lng";
        // 返回到消息列表
        public static final String BACK_TO_MSG_LIST = "back_to_msg_list";
        // 问题id
        public static final String QUESTION_ID = "questionId";
        // 医生id
        public static final String DOCTOR_ID = "doctorId";
        // 支付
        public static final String PAY = "pay";
        // 订单编号
        public static final String ORDER_NO = "order_no";
        // 订单总金额
        public static final String ORDER_TOTAL_AMOUNT = "order_total_amount";
        // 锚
        public static final String ANCHOR = "anchor";
        // 定位到生长界面
        public static final String HOME_GROW = "home_grow";
        // 从预约进入
        public static final String FROM_MAKE_APPOINTMENT = "from_make_appointment";
        // id
        public static final String ID = "id";
        // 返回到首页接种
        public static final String BACK_TO_HOME_VACCINATION = "back_to_home_vaccination";
        // 预约id
        public static final String APPOINTMENT_ID = "appointmentId";
        // 提示
        public static final String TIPS = "tips";
        //显示底部确认的弹窗
        public static final String SHOW_NO_INPUT_CONFIRM_DIALOG = "show_no_input_confirm_dialog";
        //显示在多功能弹框上的文案
        public static final String TIP_MESSAGE_TEXT = "tip_message_text";
        //按钮文字
        public static final String BUTTON_TEXT = "button_text";

        //展示的图片资源ID
        public static final String IMAGE_RES_ID = "image_res_id";

        //登录的方式 是否是密码登录的方式
        public static final String LOGIN_IS_PW = "login_is_pw";

        // 是否显示一键登录
        public static final String IS_SHOW_FLASH_AUTH = "is_show_flash_auth";

        //一些名称
        public static final String NAME = "name";


        // 附带的数据
        public static final String DATA = "data";
        // 地址
        public static final String URI = "uri";
        /**
         * Keys are used by their string value, so two constants holding the same string, such as
         * DATA and DATA_ALT, both name one entry. Writing under one and reading under the other
         * returns the same value.
         */
        public static final String CODE = "code";
        // 类型
        public static final String TYPE = "type";
        // 地址
        public static final String PATH = "path";
        // 标签
        public static final String TAB = "tab";
        // 状态
        public static final String STATE = "state";
        // 开关
        public static final String SWITCH = "switch";
        // 分类
        public static final String CATEGORY = "category";
        // 标题
        public static final String TITLE = "title";
        // 版本
        public static final String VERSION = "version";
        // 附加的标示
        public static final String FLAG = "flag";
        // 计数
        public static final String COUNT = "count";
        // 附带的数据
        public static final String DATA_ALT = "data";

        //用户ID
        public static final String USER_ID="userId";
        //手机号码
        public static final String PHONE_NUMBER="phoneNumber";

        /**
         * Some key strings here are snake_case (add_baby, child_mode, is_open) and others
         * camelCase (userId, childId, relationId). The exact string, not the constant name, is
         * what the writing and reading sides must agree on.
         */
        public static final String ADD_BABY = "add_baby";

        //孩子的模式
        public static final String CHILD_MODE = "child_mode";

        //是否打开状态
        public static final String IS_OPEN = "is_open";

        //不对接个案的扫码状态
        public static final String NON_DOCKING_SCAN_CODE_STATUS = "non_docking_scan_code_status";

        //选择得到CHILDID
        public static final String CHILD_ID="childId";
        //选择的CHILDNAME
        public static final String CHILD_NAME="childName";
        // 家庭成员id
        public static final String RELATION_ID = "relationId";
        //选择的CHILDBIRTH
        public static final String CHILD_BIRTH="childBirth";
    }
    /**
     * These hold the same 1, 2 and 3 as the top-level MODE_ONE to MODE_THREE, so the two sets
     * compare equal. Only the top level also has MODE_NONE = 0.
     */
    public static class Mode {
        // 一
        public static final int MODE_ONE = 1;
        //二
        public static final int MODE_TWO = 2;
        //三
        public static final int MODE_THREE = 3;
    }
    /**
     * GENDER_UNKNOWN is -1, kept apart from GENDER_NONE = 0. An int field that was never set reads
     * as 0 and so matches GENDER_NONE, not GENDER_UNKNOWN.
     */
    public static class Gender {
        //未确定
        public final static int GENDER_UNKNOWN = -1;
        // 无
        public static final int GENDER_NONE = 0;
        // 男
        public static final int GENDER_MALE = 1;
        // 女
        public static final int GENDER_FEMALE = 2;
        // 其他
        public static final int GENDER_OTHER = 3;
    }

    /**
     * The values are 0, 1, 2, 4, 8, 10 and 11, with no constant for 3, 5, 6, 7 or 9. PLATFORM_NONE
     * and PLATFORM_ONE appear again with equal values at the top level.
     */
    public static class Platform {
        //无
        public static final int PLATFORM_NONE = 0;
        // 一
        public static final int PLATFORM_ONE = 1;
        //二
        public static final int PLATFORM_TWO = 2;
        //四
        public static final int PLATFORM_FOUR = 4;
        //八
        public static final int PLATFORM_EIGHT = 8;
        //十
        public static final int PLATFORM_TEN = 10;
        // 十一
        public static final int PLATFORM_ELEVEN = 11;
    }

    /**
     * STATUS_ZERO to STATUS_EIGHT cover 0 to 8 with no gaps, while STATUS_UNKNOWN is 99, outside
     * that run. A range check for 0..8 therefore treats the unknown status as out of range.
     */
    public static class Status {
        //零
        public static final int STATUS_ZERO = 0;
        // 一
        public static final int STATUS_ONE = 1;
        // 二
        public static final int STATUS_TWO = 2;
        // 三
        public static final int STATUS_THREE = 3;
        // 四
        public static final int STATUS_FOUR = 4;
        // 五
        public static final int STATUS_FIVE = 5;
        // 六
        public static final int STATUS_SIX = 6;
        // 七
        public static final int STATUS_SEVEN = 7;
        // 八
        public static final int STATUS_EIGHT = 8;

        //未知
        public static final int STATUS_UNKNOWN = 99;
    }

    /**
     * The FLAG_, TYPE_ and KIND_ pairs all use 1 and 2. A stored int cannot show which pair it
     * came from, so compare it only against the pair its field belongs to.
     */
    public static class Flag {
        // 一
        public static final int FLAG_ONE = 1;
        // 二
        public static final int FLAG_TWO = 2;
        // 一
        public static final int TYPE_ONE = 1;
        // 二
        public static final int TYPE_TWO = 2;
        public static final int KIND_ONE = 1;
        public static final int KIND_TWO = 2;
    }

    /**
     * The values jump from TAB_THREE = 3 to TAB_FIVE = 5 with no constant for 4. Code that steps
     * through the tabs by +1 meets a value that has no name here.
     */
    public static class Tab {
        // 零
        public static final int TAB_ZERO = 0;
        // 一
        public static final int TAB_ONE = 1;
        // 二
        public static final int TAB_TWO = 2;
        // 三
        public static final int TAB_THREE = 3;
        // 五
        public static final int TAB_FIVE = 5;
        // 六
        public static final int TAB_SIX = 6;
        // 七
        public static final int TAB_SEVEN = 7;
        // 八
        public static final int TAB_EIGHT = 8;
    }

    /**
     * These are lower-case strings, and PAPER_IMAGE is the only one holding a '/'. Wherever they
     * are joined into a path, that one spans two segments.
     */
    public static class ChildCategory {
        public static final String CHILD = "child";
        public static final String USER = "user";
        public static final String ARTICLE = "article";
        public static final String ASK_DOCTOR = "askdoctor";
        public static final String FORUM = "forum";
        public static final String FEEDBACK = "feedback";
        public static final String GROW = "grow";
        public static final String RECIPE = "recipe";
        public static final String PAPER_IMAGE = "paper/img";
    }

    /**
     * DEBUG_ENABLED and DEBUG_DISABLED are set separately, not one from the other, so changing one
     * leaves the other as it is.
     */
    public static final boolean DEBUG_ENABLED = false;

    public static final boolean DEBUG_DISABLED = true;

    // 无
    public static final int MODE_NONE = 0;

    // 一
    public static final int MODE_ONE = 1;
    // 二
    public static final int MODE_TWO = 2;
    // 三
    public static final int MODE_THREE = 3;

    // 无
    public static final int PLATFORM_NONE = 0;

    // 一
    public static final int PLATFORM_ONE = 1;

    // 一
    public static final int PAGE_ONE = 1;

    // 零
    public static final int STATE_NONE = 0;
    // 一
    public static final int STATE_ONE = 1;
    // 一
    public static final int STATE_CURRENT = 1;

    // 二
    public static final int STATE_TWO = 2;
    // 一
    public static final int ORDER_ONE = 1;
    // 二
    public static final int ORDER_TWO = 2;

    // 零
    public static final int ORDER_NONE = 0;

    /**
     * The LIMIT_ values are the plain numbers 6 to 9. Further down, TIMEOUT_SECONDS works out to
     * 30 * 2 = 60 and INTERVAL_SECONDS to 15 * 2 = 30, half the timeout.
     */
    public static final int LIMIT_SIX = 6;
    public static final int LIMIT_SEVEN = 7;
    public static final int LIMIT_EIGHT = 8;
    public static final int LIMIT_NINE = 9;
    //六十
    public static final int TIMEOUT_SECONDS = 30 * 2;

    //间隔 三十
    public static final int INTERVAL_SECONDS = 15 * 2;

    /**
     * The sizes are 50, 150 and, for SIZE_MEDIUM below, 40. Code that orders them must use these
     * numbers, since the names give no order.
     */
    public static final int SIZE_SMALL = 50;
    public static final int SIZE_LARGE = 150;
    //中等大小
    public static final int SIZE_MEDIUM = 40;
}
