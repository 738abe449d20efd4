/*
 * Holds key strings for prompts, guides, counts and last-shown or last-closed times, as their
 * Javadoc describes. buildKey derives a longer key from one of these bases plus any number of
 * extra parts.
 */
package com.evrodor.module.base;

public class PromptKey {

    /**
     * Each key acts by its string value, so editing a string makes a different key from the old
     * one.
     */
    public static final String REMIND_EVENT_OPEN = "remind_event_open";

    /**
     * 首页引导
     */
    public static final String APP_HOME_GUIDE = "app_home_guide";
    /**
     * 是否提示过妈咪按钮的提示
     */
    public static final String APP_MAMI_BUTTON_TIP = "app_mami_button_tip";
    /**
     * 是否提示过首页儿童同步提示
     */
    public static final String APP_HOME_CHILD_SYNC_TIP = "app_home_child_sync_tip";
    /**
     * 是否提示过首页儿童添加医院
     */
    public static final String APP_HOME_CHILD_ADD_HOSPITAL_TIP = "app_home_child_add_hospital_tip";

    /**
     * 是否提示过PDA下次计划提示
     */
    public static final String PDA_NEXT_PLAN_PROMPT = "flag_pda_next_plan_prompt";

    /**
     * 是否提示过下次计划改变提示
     */
    public static final String NEXT_PLAN_CHANGE_PROMPT = "flag_next_plan_change_prompt";

    /**
     * 是否提示过 妈咪服务开通使用提示
     */
    public static final String MAMI_SERVICE_USE_PROMPT = "mami_service_open_use_prompt";

    /**
     * 妈咪服务开通通知提示次数
     */
    public static final String MAMI_SERVICE_NOTICE_PROMPT_NUM = "mami_service_open_notice_prompt_num";


    /**
     * 开启通知
     */
    public static final String OPEN_NOTIFY_PROMPT = "open_notify_prompt";

    /**
     * 定时不再提示
     */

    public static final String OPEN_TIMING_NO_WARN = "open_timing_no_warn";

    /**
     * 纸质签名指引
     */
    public static final String PAPER_SIGN_GUIDE = "paper_sign_guide";

    /**
     * 关闭JLQ列表推荐关注
     */
    public static final String CLOSE_JLQ_LIST_RECOMMEND_FOLLOW = "close_jlq_list_recommend_follow";


    /**
     * 关注YM 官方公众号
     */
    public static final String FOLLOW_OFFICIAL_ACCOUNT = "follow_ym_official_account";


    /**
     * 添加儿童时的权限提示
     */
    public static final String ADD_CHILD_PERMISSION_DIALOG = "add_child_permission_dialog";

    /**
     * 福利提醒的弹出次数状态
     */
    public static final String WELFARE_SHOW_COUNT = "welfare_show_count";
    /**
     * 福利提醒的弹出状态之 APP是否重新运行
     */
    public static final String WELFARE_SHOW_APP_RELOAD = "welfare_show_app_reload";

    /**
     * 孕周输入弹框的显示次数
     */
    public static final String GESTATIONAL_WEEK_INPUT_DIALOG_SHOW_COUNT = "gestational_week_input_dialog_show_count";

    /**
     * 图表提醒卡片 点击关闭的最后时间
     */
    public static final String REMIND_CARD_CHART_LAST_CLOSE_TIME = "remind_card_chart_last_close_time";
    /**
     * 图表提醒卡片 最后一次显示的时间
     */
    public static final String REMIND_CARD_CHART_LAST_SHOW_TIME = "remind_card_chart_last_show_time";

    /**
     * 首页提醒卡片 点击关闭的最后时间
     */
    public static final String REMIND_CARD_HOME_LAST_CLOSE_TIME = "remind_card_home_last_close_time";
    /**
     * 首页提醒卡片 最后一次显示的时间
     */
    public static final String REMIND_CARD_HOME_LAST_SHOW_TIME = "remind_card_home_last_show_time";
    /**
     * 弹出定位的间隔时间
     */
    public static final String LOCATION_ALERT_DURATION = "location_alert_duration";

    /**
     * 成长 tab 提示
     */
    public static final String USER_GROWTH_TAB_TIP = "user_growth_tab_tip";
    /**
     * 成长 tab 提示的时间限制
     */
    public static final String USER_GROWTH_TAB_TIP_TIME_LIMIT = "user_growth_tab_tip_time_limit";
    /**
     * 用户登录后添加宝宝建议的标记
     */
    public static final String USER_LOGIN_ADD_BABY_ADVISE_FLAG = "user_login_add_baby_advise_flag";

    /**
     * 用 "_" 拼接生成key
     *
     * @param app   app
     * @param child child
     * @return String
     */
    public static String buildKey(String app, Object... child) {
        // Any exception is caught, printed and turned into a return of app. new StringBuilder(app)
        // throws for a null app, so buildKey(null, 1) returns null.
        try {
            // A null array, as from buildKey("a", (Object[]) null), skips building and returns app
            // unchanged. Calling with no parts passes an empty array, which also yields just "a".
            if (child != null) {
                StringBuilder buffer = new StringBuilder(app);
                for (Object obj : child) {
                    // Null parts are skipped entirely and add no separator.
                    if (obj != null) {
                        buffer.append("_");
                        // Non-String parts are appended in their toString form.
                        buffer.append(obj);
                        // Each part gets '_' on both sides, so neighbouring parts are joined by
                        // two underscores and the key ends in '_'. For example, buildKey("a", 1,
                        // null, "b") gives "a_1__b_".
                        buffer.append("_");
                    }
                }
                return buffer.toString();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return app;
    }

    /**
     * 是否显示过儿童访问按钮
     */
    public static final String CHILD_HAS_SHOW_ACCESS_BUTTON = "child_has_show_access_button";
}
