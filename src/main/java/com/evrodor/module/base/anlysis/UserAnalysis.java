/*
 * Records app usage events as JSON strings in a local EventStore and uploads them in batches to a
 * stats endpoint. trackEvent maps positional arguments onto the parameter names registered for an
 * event id, stamps the time, stores the event and schedules an upload through a main-looper
 * Handler; onEventJson stores caller-built JSON that carries an "_ei" key. At upload time each
 * stored event is enriched with user, device, location, channel and child fields; on success the
 * batch is removed and another upload is scheduled if events remain. The on/off switch and the
 * upload delay come from a server config cached in SharedPreferences, which is refetched once,
 * five minutes after construction, when the cache is old enough.
 */
package com.evrodor.module.base.anlysis;

import com.evrodor.module.base.model.config.ConfigApi;
import com.evrodor.module.base.model.account.AccountManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.evrodor.common.util.ManifestUtils;
import com.evrodor.common.util.NetworkUtils;
import com.evrodor.module.base.YeemiaoApp;
import com.evrodor.module.base.api.ApiListener;
import com.evrodor.module.base.api.ApiException;
import com.evrodor.module.base.api.response.AnalysisConfigResponse;
import com.evrodor.module.base.api.response.UploadResponse;
import com.evrodor.module.base.model.config.DeviceInfo;
import com.evrodor.module.base.model.location.LocationManager;
import com.evrodor.module.base.model.vo.Child;
import com.evrodor.module.base.AppManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 用户行为统计
 */
public class UserAnalysis {

    /**
     * Pixel size of the default display, filled in by the constructor and sent as "_sw" and "_sh"
     * with every uploaded event.
     */
    private int screenWidth = -1;
    private int screenHeight = -1;

    /**
     * Gates only enqueueEvent; onEventJson goes straight to saveEvent, so it still stores events
     * when this is false.
     */
    private boolean trackingEnabled = true;
    private boolean launchUpload = true;

    /**
     * Delay in seconds between saving an event and uploading it; scheduleUpload multiplies by
     * 1000, so the default of 90 becomes a 90000 ms delay.
     */
    private int businessInterval = 90;
    private int wifiInterval = 60;

    private int repeatTimes = 3;
    private Context context;
    /**
     * Persistent queue of serialized events; its count, trim, getEvents and remove calls drive
     * both the size cap and batch deletion.
     */
    private EventStore eventStore;

    /**
     * Location snapshot taken once in the constructor; while it is null, uploads omit the "_prov",
     * "_c", "_lat" and "_lng" fields.
     */
    private LocationManager.LocationInfo location;
    private String channel;

    /**
     * Maps an event id to its ordered parameter names; the i-th vararg of trackEvent is stored
     * under the i-th name.
     */
    private Map<String, String[]> eventParams = new HashMap<>();

    /**
     * Initialized before the constructor body runs and bound to the main looper, so uploads and
     * config fetches run on the main thread.
     */
    private MessageHandler handler = new MessageHandler();

    private static UserAnalysis instance;

    /**
     * Builds the parameter table and then sets up state in dependency order: context first,
     * because loadConfig and EventStore both need it; then the cached config; then the environment
     * fields; then the store and any pending work.
     */
    private UserAnalysis() {
        eventParams.put(ACCOUNT_LOGIN, new String[]{"type", "login_plat", "mb_number"});
        eventParams.put(GET_CODE_CLICK, new String[]{"login_plat", "mb_number"});
        eventParams.put(MOBILE_BIND_SUCCESS, new String[]{"login_plat", "mb_number"});
        eventParams.put(MOBILE_BIND_SKIP, new String[]{"login_plat", "mb_number"});
        eventParams.put(NOTIFICATION_CLICK, new String[]{"msgId", "msgType", "pushTime"});
        eventParams.put(NAV_SWITCH, new String[]{"navId"});
        eventParams.put(AD_CLICK, new String[]{"adId", "url", "path"});
        eventParams.put(AD_SHOW, new String[]{"adId", "url", "path"});
        eventParams.put(INDEX_AD_CLOSE, new String[]{"adId", "url"});
        eventParams.put(MOMLESSON_ATICLE_CLICK, new String[]{"articleId", "path"});
        eventParams.put(MOMLESSON_ATICLE_PAGE, new String[]{"articleId", "path", "_dur"});
        eventParams.put(MOMLESSON_MODULE_SWITCH, new String[]{"moduleId"});
        eventParams.put(MOMLESSON_CATEGORY_CLICK, new String[]{"categoryId"});
        eventParams.put(MOMLESSON_SEARCH_SUBMIT, new String[]{"keywords", "search_way"});
        eventParams.put(MOMLESSON_SEARCH_RESULT_CLICK, new String[]{"keywords", "search_way", "articleId", "position"});
        eventParams.put(MOMLESSON_ACTIVITY_CLICK, new String[]{"id", "path"});
        eventParams.put(MOMLESSON_INNER_FEATURE_CLICK, new String[]{"id", "path"});
        eventParams.put(CLOUD_CLICK, new String[]{"articleId", "path"});
        eventParams.put(SHARE_PLAT_CLICK, new String[]{"articleId", "path", "share_plat"});
        eventParams.put(ARTICLE_COMMENT_CLICK, new String[]{"articleId", "path"});
        eventParams.put(ARTICLE_THUMB_CLICK, new String[]{"articleId", "path"});
        eventParams.put(ARTICLE_THUMB_CANCEL_CLICK, new String[]{"articleId", "path"});
        eventParams.put(APPOINTMENT_CANCEL_CLICK, new String[]{"appointmentCode"});
        eventParams.put(APPOINTMENT_DO_CANCEL, new String[]{"appointmentCode", "reason", "success"});
        eventParams.put(FORUM_SUBJECT_CLICK, new String[]{"id"});
        eventParams.put(FORUM_NEXT_PAGE, new String[]{"page"});
        eventParams.put(FORUM_PAGE_STAY, new String[]{"_dur"});
        eventParams.put(ASKDOCTOR_DOCTOR_CLICK, new String[]{"id", "sectionId", "type"});
        eventParams.put(ASKDOCTOR_DOCTOR_ASK_CLICK, new String[]{"id", "sectionId"});
        eventParams.put(ASKDOCTOR_QUSTION_SUBMIT, new String[]{"ask_enter", "doctorId", "sectionId"});
        eventParams.put(CHILDGROWTH_ADD_CLICK, new String[]{"id"});
        eventParams.put(CHILDGROWTH_SUBMIT, new String[]{"id"});
        eventParams.put(CHILDGROWTH_HEIGHT_CLICK, new String[]{"id"});
        eventParams.put(CHILDGROWTH_WEIGHT_CLICK, new String[]{"id"});
        eventParams.put(CUSTOM_SERVICE_SKIP, new String[]{"id"});
        eventParams.put(PAY_ORDER_PAY_CLICK, new String[]{"orderNo"});
        eventParams.put(PAY_ORDER_DO_PAY, new String[]{"orderNo"});
        eventParams.put(PAY_ORDER_CANCEL_PAY, new String[]{"orderNo"});
        eventParams.put(PAY_ORDER_DELETE_CLICK, new String[]{"orderNo"});
        eventParams.put(PAY_ORDER_DO_DELETE, new String[]{"orderNo", "success"});
        eventParams.put(REFUND_CONFIRM_CLICK, new String[]{"orderNo", "reason"});
        eventParams.put(APPLICATION_REFUND_CLICK, new String[]{"orderNo"});

        // Must be assigned before loadConfig, which reads SharedPreferences through this context.
        context = YeemiaoApp.getInstance();

        // Restores the switches, intervals and lastConfigTime from the previous session before any
        // event can be queued.
        loadConfig();

        // Requests an area lookup when no location is cached yet; the field itself is not updated
        // here, so this instance keeps the null value.
        location = LocationManager.getInstance().getLocationInfo();
        if (null == location) {
            LocationManager.getInstance().requestArea(null);
        }

        // The channel is read from manifest meta-data and sent as "_cha".
        channel = ManifestUtils.getMetaData(YeemiaoApp.getInstance(), "UMENG_CHANNEL");

        // Reads the default display's metrics once; a later rotation or display change does not
        // update the stored width and height.
        DisplayMetrics dm = new DisplayMetrics();
        ((WindowManager) YeemiaoApp.getInstance().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getMetrics(dm);
        screenWidth = dm.widthPixels;
        screenHeight = dm.heightPixels;

        eventStore = new EventStore(context);

        // Events left in the store from an earlier run get an upload scheduled now, rather than
        // waiting for the next new event.
        if (eventStore.count() > 0) {
            scheduleUpload();
        }

        // The config fetch runs once, 5 * 60 * 1000 = 300000 ms after construction; fetchConfig
        // itself decides whether a network request is needed.
        handler.sendEmptyMessageDelayed(MSG_FETCH_CONFIG, 5 * 60 * 1000);
    }

    /**
     * Lazily creates the singleton on the first static call, so that call pays for the whole
     * constructor, including the display query and the store setup.
     */
    private static UserAnalysis getInstance() {
        if (instance == null) {
            instance = new UserAnalysis();
        }
        return instance;
    }

    /**
     * Missing keys fall back to the same defaults as the field initializers; lastConfigTime
     * defaults to -1, so a fresh install always passes the age check in fetchConfig.
     */
    private void loadConfig() {
        SharedPreferences preferences = context.getSharedPreferences("u.a.c", Context.MODE_PRIVATE);
        trackingEnabled = preferences.getBoolean("e", true);
        launchUpload = preferences.getBoolean("lu", true);
        businessInterval = preferences.getInt("ib", 90);
        wifiInterval = preferences.getInt("iw", 60);
        repeatTimes = preferences.getInt("rt", 3);
        lastConfigTime = preferences.getLong("ut", -1);
    }

    private long lastConfigTime;

    /**
     * Updates the in-memory values first so they take effect immediately, then persists them
     * together with the current time as the new lastConfigTime; apply() writes asynchronously.
     */
    private void saveConfig(boolean enabled, boolean launch, int b, int w, int r) {
        trackingEnabled = enabled;
        launchUpload = launch;
        businessInterval = b;
        wifiInterval = w;
        repeatTimes = r;
        lastConfigTime = System.currentTimeMillis();

        context.getSharedPreferences("u.a.c", Context.MODE_PRIVATE).edit()
                .putBoolean("e", enabled)
                .putBoolean("lu", launch)
                .putInt("ib", b)
                .putInt("iw", w)
                .putInt("rt", r)
                .putLong("ut", lastConfigTime)
                .apply();
    }

    /**
     * 统计事件并保存
     *
     * @param event  事件
     * @param params 参数
     */
    public static void trackEvent(String event, Object... params) {
        // Entry point for positional events; see enqueueEvent for how arguments map to names and
        // for the size cap.
        getInstance().enqueueEvent(event, params);
    }

    /**
     * Accepts a ready-made JSON object string; it is kept only if it has an "_ei" key, and "_et"
     * is always set to the current time, replacing any caller value. Parse failures are caught and
     * printed, and this path skips both trackingEnabled and the 1000-event trim.
     */
    public static void onEventJson(String event) {
        Gson gson = new Gson();
        try {
            JsonObject jsonObject = gson.fromJson(event, JsonObject.class);
            if (jsonObject.has("_ei")) {
                jsonObject.addProperty("_et", System.currentTimeMillis());
                getInstance().saveEvent(jsonObject.toString());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void enqueueEvent(String event, Object... params) {
        if (trackingEnabled) {
            // Trims the store once it holds 1000 or more events, before the new event is added.
            if (eventStore.count() >= 1000) {
                eventStore.trim();
            }
            Gson gson = new Gson();
            JsonObject content = new JsonObject();
            content.addProperty("_ei", event);
            content.addProperty("_et", System.currentTimeMillis());
            // An id missing from eventParams stores only "_ei" and "_et". Otherwise pairing stops
            // at the shorter list: AD_CLICK called with ("12", "u") gives adId="12" and url="u",
            // with no path; extra arguments are dropped and null arguments are skipped.
            String[] paramDefs = eventParams.get(event);
            if (null != paramDefs && null != params) {
                int paramNumber = paramDefs.length;
                int paramLength = params.length;
                for (int i = 0; i < paramNumber && i < paramLength; i++) {
                    if (null != params[i]) {
                        if (params[i] instanceof String) {
                            content.addProperty(paramDefs[i], (String) params[i]);
                        } else if (params[i] instanceof Number) {
                            content.addProperty(paramDefs[i], ((Number) params[i]));
                        } else if (params[i] instanceof Character) {
                            content.addProperty(paramDefs[i], ((Character) params[i]));
                        } else if (params[i] instanceof Boolean) {
                            content.addProperty(paramDefs[i], ((Boolean) params[i]));
                        } else {
                            // Any other type is serialized as a nested JSON tree with Gson rather
                            // than flattened to a string.
                            content.add(paramDefs[i], gson.toJsonTree(params[i]));
                        }
                    }
                }
            }
            saveEvent(content.toString());
        }
    }

    /**
     * Every stored event, from either entry point, ends here and triggers upload scheduling.
     */
    private void saveEvent(String content) {
        eventStore.add(content);
        scheduleUpload();
    }

    /**
     * 安排一次上传
     */
    private void scheduleUpload() {
        // Keeps at most one pending upload. An event at t=0 schedules an upload for t=90 s; an
        // event at t=30 s sees the pending message and does not push it back.
        if (!handler.hasMessages(MSG_UPLOAD)) {
            handler.sendEmptyMessageDelayed(MSG_UPLOAD, businessInterval * 1000);
        }
    }

    /**
     * 上传
     */
    private void uploadEvents() {
        // Fetches at most MAX_COUNT_IN_REQUEST events; an empty store sends nothing and schedules
        // nothing.
        List<String> events = eventStore.getEvents(MAX_COUNT_IN_REQUEST);
        if (!events.isEmpty()) {
            AppManager deviceInfo = YeemiaoApp.getInstance().getAppComponent();
            String network = NetworkUtils.getNetworkTypeName(NetworkUtils.getNetworkType(YeemiaoApp.getInstance()));
            // The current child is resolved once per batch, so every event in the batch gets the
            // same childId and childAge; with no child both are added as JSON null.
            Child current = AccountManager.getInstance().getUser().getCurrentChild();
            Float childAge = null;
            Long childId = null;
            if (null != current) {
                childAge = (float) current.getMonthAge();
                childId = current.getId();
            }
            Gson gson = new Gson();
            JsonArray jsonArray = new JsonArray();
            for (int i = 0; i < events.size(); i++) {
                JsonObject jsonObject = gson.fromJson(events.get(i), JsonObject.class);

                // Logged-in users are identified by "_ui"; otherwise the device id goes into
                // "_oi". "_dc" below carries the device id in both cases.
                if (AccountManager.getInstance().getUser().isTokenExist()) {
                    jsonObject.addProperty("_ui", String.valueOf(AccountManager.getInstance().getUser().getUserId()));
                } else {
                    jsonObject.addProperty("_oi", DeviceInfo.getDeviceId());
                }
                // 以下是用户属性
                jsonObject.addProperty("_t", "track");
                jsonObject.addProperty("_v", deviceInfo.getVersionName());
                jsonObject.addProperty("_p", "android");
                jsonObject.addProperty("_dc", DeviceInfo.getDeviceId());
                jsonObject.addProperty("_ct", network);
                jsonObject.addProperty("_sw", screenWidth);
                jsonObject.addProperty("_sh", screenHeight);
                if (null != location) {
                    jsonObject.addProperty("_prov", location.province);
                    jsonObject.addProperty("_c", location.city);
                    jsonObject.addProperty("_lat", location.latitude);
                    jsonObject.addProperty("_lng", location.longitude);
                }
                jsonObject.addProperty("_cha", channel);
                jsonObject.addProperty("_m", deviceInfo.getDeviceModel());
                jsonObject.addProperty("childId", childId);
                jsonObject.addProperty("childAge", childAge);
                jsonArray.add(jsonObject);
            }
            // The listener remembers how many events were sent so that success deletes exactly
            // that many. On error nothing is deleted, and nothing is rescheduled until the next
            // saveEvent.
            ConfigApi.addStatEvent(jsonArray.toString(), new SendResponseListener(events.size()));
        }
    }

    private void fetchConfig() {
        // Refetches only when the cached config is at least 10080000 ms old, which is 168 minutes
        // (2.8 hours); with lastConfigTime at -1 the difference is always large enough.
        if (System.currentTimeMillis() - lastConfigTime >= 10080000L) {
            ArrayList<Number> regionIds = new ArrayList<Number>();
            List<Child> children = AccountManager.getInstance().getUser().getAllChildren();
            // Collects each child's region id once, skipping nulls; contains relies on
            // Long.equals, so equal ids from different children are stored only once.
            for (Child child : children) {
                Long regionId = child.getRegionId();
                if (null != regionId && !regionIds.contains(regionId)) {
                    regionIds.add(child.getRegionId());
                }
            }

            ConfigApi.loadStatConfiguration(regionIds, new ApiListener<AnalysisConfigResponse>() {
                @Override
                public void onSuccess(AnalysisConfigResponse response) {
                    // A response without data leaves both the config and lastConfigTime unchanged,
                    // so a later fetch would try again.
                    if (null != response.getData()) {
                        saveConfig(response.getData().enabled, response.getData().launchUpload, response.getData().intervalBusiness
                                , response.getData().intervalWIFI, response.getData().repeatTimes);
                    }
                }

                // Failures are ignored; the cached or default config stays in effect.
                @Override
                public void onError(ApiException error) {
                }
            });
        }
    }


    /**
     * Completes one upload batch and carries its size from request to response.
     */
    private class SendResponseListener extends ApiListener<UploadResponse> {

        private int batchSize;

        SendResponseListener(int batchSize) {
            this.batchSize = batchSize;
        }

        @Override
        public void onSuccess(UploadResponse uploadResponse) {
            // Removes the uploaded batch, then keeps draining the store by scheduling the next
            // upload while events remain.
            eventStore.remove(batchSize);
            if (eventStore.count() > 0) {
                scheduleUpload();
            }
        }

        @Override
        public void onError(ApiException apiError) {
        }
    }

    /**
     * Runs delayed work on the main looper, so queued uploads and config fetches run one after
     * another.
     */
    private class MessageHandler extends Handler {

        private MessageHandler() {
            super(Looper.getMainLooper());
        }

        @Override
        public void handleMessage(Message msg) {
            // Codes other than MSG_UPLOAD and MSG_FETCH_CONFIG are ignored.
            switch (msg.what) {
                case MSG_UPLOAD:
                    uploadEvents();
                    break;
                case MSG_FETCH_CONFIG:
                    fetchConfig();
                    break;
            }
        }
    }

    /**
     * 事件ID
     */

    public static final String ACCOUNT_LOGIN = "account_login"; // 登陆/绑定
    public static final String GET_CODE_CLICK = "get_code_click"; // 获取验证码
    public static final String MOBILE_BIND_SUCCESS = "mobile_bind_success"; // 手机绑定成功
    public static final String MOBILE_BIND_SKIP = "mobile_bind_skip"; // 跳过绑定
    public static final String NOTIFICATION_CLICK = "notification_click";
    public static final String NAV_SWITCH = "nav_switch";
    public static final String AD_CLICK = "ad_click"; // 广告点击
    public static final String AD_SHOW = "ad_show"; // 广告展示
    public static final String INDEX_AD_CLOSE = "index_ad_close"; // 助手-首页弹窗关闭
    /**
     * Ids from here on that have no entry in eventParams, such as this one or START_APP, are
     * stored with only "_ei" and "_et"; any arguments passed with them are dropped.
     */
    public static final String INDEX_HOSPITAL_NOTICE_CLICK = "index_hospital_notice_click";
    public static final String INDEX_PAY_CLICK = "index_pay_click"; // 助手-首页-支付中心
    public static final String INDEX_VACC_STORE_CLICK = "index_vacc_store_click";
    public static final String INDEX_INOC_CERT_CLICK = "index_inoc_cert_click"; // 助手-首页-接种凭证
    public static final String INDEX_INOC_PLAN_CLICK = "index_inoc_plan_click"; // 助手-首页-接种计划
    public static final String INDEX_INOC_RECORD_CLICK = "index_inoc_record_click"; // 助手-首页-接种记录
    public static final String INOC_DETAIL_CLICK = "inoc_detail_click";// 接种记录详情点击
    public static final String MOMLESSON_ATICLE_CLICK = "momlesson_aticle_click";
    public static final String MOMLESSON_ATICLE_PAGE = "momlesson_aticle_page"; // 文章浏览
    public static final String APPOINTMENT_BUTTON_CLICK = "appointment_button_click"; // 接种预约click
    public static final String APPOINTMENT_CANCEL_CLICK = "appointment_cancel_click";
    public static final String APPOINTMENT_DO_CANCEL = "appointment_do_cancel"; // 取消预约
    public static final String APPOINTMENT_SUBMIT_CLICK = "appointment_submit_click"; // 预约点击
    public static final String MOMLESSON_MODULE_SWITCH = "momlesson_module_switch"; // 文章模块
    public static final String MOMLESSON_CATEGORY_CLICK = "momlesson_category_click";// 助手-妈妈课堂-栏目点击
    public static final String MOMLESSON_SEARCH_CLICK = "momlesson_search_click"; // 搜索文章
    public static final String MOMLESSON_SEARCH_SUBMIT = "momlesson_search_submit"; // 搜索文章
    public static final String MOMLESSON_SEARCH_RESULT_CLICK = "momlesson_search_result_click";
    public static final String MOMLESSON_ACTIVITY_CLICK = "momlesson_activity_click";
    public static final String MOMLESSON_INNER_FEATURE_CLICK = "momlesson_inner_feature_click"; //妈妈课堂--精彩活动中的内容点击
    public static final String CLOUD_CLICK = "cloud_click";
    public static final String SHARE_PLAT_CLICK = "share_plat_click"; // 分享
    public static final String ARTICLE_COMMENT_CLICK = "article_comment_click"; // 评论
    public static final String ARTICLE_THUMB_CLICK = "article_thumb_click"; // 文章点赞
    public static final String ARTICLE_THUMB_CANCEL_CLICK = "article_thumb_cancel_click"; // 取消点赞
    public static final String FORUM_MENU_CLICK = "forum_menu_click";
    public static final String FORUM_PAGE_STAY = "forum_page_stay";
    public static final String FORUM_SUBJECT_CLICK = "forum_subject_click"; // 话题点击
    public static final String FORUM_EDIT_CLICK = "forum_edit_click"; // 去编辑页面
    public static final String FORUM_SUBMIT_CLICK = "forum_submit_click"; // 发布
    public static final String FORUM_NEXT_PAGE = "forum_next_page";// 帖子翻页
    public static final String FORUM_COMMENT_CLICK = "forum_comment_click"; // 帖子评论
    public static final String FORUM_THUMB_CLICK = "forum_thumb_click"; // 帖子点赞
    public static final String FORUM_THUMB_CANCEL_CLICK = "forum_thumb_cancel_click"; // 取消点赞
    public static final String ASKDOCTOR_MENU_CLICK = "askdoctor_menu_click";
    public static final String ASKDOCTOR_FAQ_CLICK = "askdoctor_FAQ_click";
    public static final String ASKDOCTOR_DOCTOR_CLICK = "askdoctor_doctor_click";
    public static final String ASKDOCTOR_DOCTOR_ASK_CLICK = "askdoctor_doctor_ask_click"; // 点击问专家
    public static final String ASKDOCTOR_QUSTION_SUBMIT = "askdoctor_qustion_submit";
    public static final String ASKDOCTOR_FAST_ASK_CLICK = "askdoctor_fast_ask_click";
    public static final String ASKDOCTOR_HEALTH_ASK_CLICK = "askdoctor_health_ask_click";
    public static final String ASKDOCTOR_VACC_ASK_CLICK = "askdoctor_vacc_ask_click";
    public static final String DOCTOR_COMMENT_CLICK = "doctor_comment_click"; // 点击评论
    public static final String DOCTOR_THUMB_CLICK = "doctor_thumb_click"; // 点击点赞
    public static final String CHILDGROWTH_MENU_CLICK = "childgrowth_menu_click";
    public static final String CHILDGROWTH_ADD_CLICK = "childgrowth_add_click"; // 点击添加
    public static final String CHILDGROWTH_SUBMIT = "childgrowth_submit"; // 提交生长发育
    public static final String CHILDGROWTH_HEIGHT_CLICK = "childgrowth_height_click"; // 身高标准
    public static final String CHILDGROWTH_WEIGHT_CLICK = "childgrowth_weight_click"; // 体重标准
    public static final String CUSTOM_SERVICE_CLICK = "custom_service_click";
    public static final String CUSTOM_SERVICE_SKIP = "custom_service_skip"; // 在线客服
    public static final String PAY_ORDER_CLICK = "pay_order_click"; // 支付历史页面
    public static final String PAY_ORDER_PAY_CLICK = "pay_order_pay_click"; // 从支付历史页面点击订单支付
    public static final String PAY_ORDER_DO_PAY = "pay_order_do_pay"; // 付款
    public static final String PAY_ORDER_CANCEL_PAY = "pay_order_cancel_pay"; // 取消支付
    public static final String PAY_ORDER_DELETE_CLICK = "pay_order_delete_click"; // 点击删除按钮
    public static final String PAY_ORDER_DO_DELETE = "pay_order_do_delete"; // 删除历史订单
    public static final String REFUND_CONFIRM_CLICK = "refund_confirm_click";
    public static final String APPLICATION_REFUND_CLICK = "application_refund_click";// 点击退款
    public static final String START_APP = "start_app"; // 打开应用
    /**
     * Upper bound on events per upload request; a store of 45 events drains in three uploads of
     * 20, 20 and 5, each after its own delay.
     */
    private static final int MAX_COUNT_IN_REQUEST = 20;
    /**
     * The handler tells its messages apart by these two codes, so they must stay distinct.
     */
    private static final int MSG_FETCH_CONFIG = 2;
    private static final int MSG_UPLOAD = 1;
}
