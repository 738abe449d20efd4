/*
 * Fetches remote app configuration, stores it in the APP_CONFIGURATION preferences, and serves
 * typed getters over those stored values; it also caches per-region ResultAppFunctionLand data in
 * the database. load2 adds a callback to a CallbackDispatcher, and while the dispatcher reports
 * loading, later calls only queue their callback instead of sending a new request. ConfigCallback
 * writes every key to preferences and then hands the ConfigValues to the dispatcher. The getters
 * read preferences, so they reflect the last stored load or their defaults. loadRegionConfig
 * stores the server's default type under the region id, or under 0 when no region is given.
 */
package com.evrodor.module.base.model.config;

import android.text.TextUtils;

import com.evrodor.common.storage.PrefixedPreferences;
import com.evrodor.module.base.api.ApiException;
import com.evrodor.module.base.api.TypedApiCallback;
import com.evrodor.module.base.api.response.ApiResponse;
import com.evrodor.module.base.api.response.result.ResultAppFunctionLand;
import com.evrodor.module.base.model.db.DBFactory;
import com.evrodor.module.base.model.db.DBRegionConfig;
import com.evrodor.module.base.model.grow.CallbackDispatcher;
import com.evrodor.module.base.model.grow.ResultCallback;
import com.evrodor.common.CommonApp;
import com.umeng.commonsdk.utils.UMUtils;

import java.util.Map;

public class AppConfig {

    /**
     * Created lazily in the synchronized getInstance, so all callers share one dispatcher.
     */
    private static AppConfig instance;
    /**
     * Collects callbacks from load2 and receives the success and failure dispatch from
     * ConfigCallback.
     */
    private final CallbackDispatcher<ConfigValues> cache = new CallbackDispatcher<>();

    private AppConfig() {
    }

    public synchronized static AppConfig getInstance() {
        if (instance == null) {
            instance = new AppConfig();
        }
        return instance;
    }

    /**
     * The channel is read from UMUtils for the application context on every call.
     */
    public String getChannel() {
        return UMUtils.getChannel(CommonApp.getInstance());
    }

    /**
     * Starts a load with no callback of its own, so the result only lands in preferences and in
     * any callbacks already queued.
     */
    public void refresh() {
            load2(null);
    }

    public void load2(ResultCallback<ConfigValues> callback) {
        // The callback is added before the loading check, so a caller arriving during a request
        // still receives that request's result.
        cache.addCallback(callback);
        if (cache.isLoading()) {
            return;
        }
        cache.startLoading();
        // The network result arrives in ConfigCallback, which completes the dispatch started
        // above.
        ConfigApi.loadAppConfig(null, new ConfigCallback());
    }


    /**
     * Reads the row with key 0, the one written when loadRegionConfig gets a null region; returns
     * null if the row is absent or the lookup throws.
     */
    public DBRegionConfig getRegionConfig() {
        try {
            DBRegionConfig dbRegionConfig = DBFactory.sharedSessions().getDBRegionConfigDao().load(0L);
            return dbRegionConfig;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public void loadRegionConfig(Long regionId) {
        // The region id is sent as childId, and the response is written by RegionConfigCallback.
        ConfigApi.loadAppFunctionLand(regionId, new RegionConfigCallback(regionId));
    }

    private static class RegionConfigCallback extends TypedApiCallback<ResultAppFunctionLand> {

        /**
         * Cleared after either outcome, so each callback instance serves a single request.
         */
        private Long regionId;

        RegionConfigCallback(Long regionId) {
            this.regionId = regionId;
        }

        @Override
        public void onSuccess(ApiResponse<ResultAppFunctionLand> response) {
            ResultAppFunctionLand data = response.getData();
            if (data != null) {
                try {
                    DBRegionConfig dbRegionConfig = null;
                    // A null region is stored under key 0; for example, regionId 37 writes row 37,
                    // which getRegionConfig never reads.
                    if (regionId == null) {
                        dbRegionConfig = new DBRegionConfig(0L, data.defaultType);
                    } else {
                        dbRegionConfig = new DBRegionConfig(regionId, data.defaultType);
                    }
                    // insertOrReplace overwrites any earlier row with the same key, so the latest
                    // response wins.
                    DBFactory.sharedSessions().getDBRegionConfigDao().insertOrReplace(dbRegionConfig);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            regionId = null;
        }

        @Override
        public void onError(ApiException error) {
            regionId = null;
        }
    }


    /**
     * Snapshot handed to load2 callbacks; the string switches mirror what is stored, and
     * mamiknowServiceEnabled only records whether the key was present.
     */
    public static class ConfigValues {
        public String scanCodeAgreement;

        public String mmArticleUrlRegex;

        public boolean mamiknowServiceEnabled;

        public String askDoctorHolidayTip;

        public String momLessonCommentSwitch;

        public String homeOverdueVaccineTip;


        public String forumSubjectSwitch;

        public String forumCommentSwitch;

        public String askDoctorAskSwitch;

        public String askDoctorCommentSwitch;

        public String recipeCommentSwitch;

        public String unbindChildImunoTip;
    }


    /**
     * Preference file shared by the getters here and the writes in ConfigCallback.
     */
    private static String CONFIG_NAME = "APP_CONFIGURATION";

    public String getScanCodeAgreement() {
        // Falls back to a built-in agreement text when nothing is stored for the key.
        return PrefixedPreferences.of(CONFIG_NAME).getString(ConfigKeys.SCAN_CODE_AGREEMENT, "请您确认本人为添加宝宝的监护人或已获得监护人同意，授权我们获取宝宝的身份识别信息、接种记录、预防接种服务必要信息。前述信息及您提供的信息将用于提供预防接种及儿童健康相关服务，我们将依法采取必要安全措施保护您和宝宝的个人信息。");
    }

    public String getAskDoctorHolidayTip() {
        return PrefixedPreferences.of(CONFIG_NAME).getString(ConfigKeys.ASKDOCTOR_HOLIDAY_TIP, null);
    }


    public boolean isMomLessonCommentOpen() {
        // A switch counts as open for any non-empty stored value, so "0" or "false" still opens
        // it; only a missing key or an empty string closes it.
        return !TextUtils.isEmpty(PrefixedPreferences.of(CONFIG_NAME).getString(ConfigKeys.MOMLESSON_COMMENT_SWITCH, null));
    }

    public boolean isForumCommentOpen() {
        return !TextUtils.isEmpty(PrefixedPreferences.of(CONFIG_NAME).getString(ConfigKeys.FORUM_COMMENT_SWITCH, null));
    }

    public boolean isForumSubjectOpen() {
        return !TextUtils.isEmpty(PrefixedPreferences.of(CONFIG_NAME).getString(ConfigKeys.FORUM_SUBJECT_SWITCH, null));
    }

    public boolean isAskDoctorAskOpen() {
        return !TextUtils.isEmpty(PrefixedPreferences.of(CONFIG_NAME).getString(ConfigKeys.ASKDOCTOR_ASK_SWITCH, null));
    }

    public boolean isAskDoctorCommentOpen() {
        return !TextUtils.isEmpty(PrefixedPreferences.of(CONFIG_NAME).getString(ConfigKeys.ASKDOCTOR_COMMENT_SWITCH, null));
    }

    public boolean isRecipeCommentOpen() {
        return !TextUtils.isEmpty(PrefixedPreferences.of(CONFIG_NAME).getString(ConfigKeys.RECIPE_COMMENT_SWITCH, null));
    }

    public String getUnbindChildImunoTip() {
        // A stored empty string is returned as it is; only a missing value falls back to the
        // built-in tip.
        String unbindChildImunoTip = PrefixedPreferences.of(CONFIG_NAME).getString(ConfigKeys.UNBIND_CHILD_IMUNO_TIP, null);
        if (unbindChildImunoTip == null) {
            unbindChildImunoTip = "无接种证条码时，无法主动获取宝宝接种记录，且只支持临时预约接种10次";
            return unbindChildImunoTip;
        } else {
            return unbindChildImunoTip;
        }
    }


    /**
     * Static, so it reaches the dispatcher through getInstance rather than through an outer
     * reference.
     */
    private static class ConfigCallback extends TypedApiCallback<Map<String, String>> {

        @Override
        public void onSuccess(ApiResponse<Map<String, String>> response) {
            handleConfig(response);
        }

        public void handleConfig(ApiResponse<Map<String, String>> response) {
            // Created even when data is null, so callbacks then receive an instance with every
            // field at its default.
            ConfigValues values = new ConfigValues();
            Map<String, String> data = response.getData();
            if (data != null) {
                PrefixedPreferences config = PrefixedPreferences.of(CONFIG_NAME);
                values.scanCodeAgreement = data.get(ConfigKeys.SCAN_CODE_AGREEMENT);
                values.mmArticleUrlRegex = data.get(ConfigKeys.MM_ARTICLE_URL_REGEX);
                values.askDoctorHolidayTip = data.get(ConfigKeys.ASKDOCTOR_HOLIDAY_TIP);
                values.homeOverdueVaccineTip = data.get(ConfigKeys.HOME_OVERDUE_VACCINE_TIP);
                values.momLessonCommentSwitch = data.get(ConfigKeys.MOMLESSON_COMMENT_SWITCH);
                values.forumSubjectSwitch = data.get(ConfigKeys.FORUM_SUBJECT_SWITCH);
                values.forumCommentSwitch = data.get(ConfigKeys.FORUM_COMMENT_SWITCH);
                values.askDoctorAskSwitch = data.get(ConfigKeys.ASKDOCTOR_ASK_SWITCH);
                values.askDoctorCommentSwitch = data.get(ConfigKeys.ASKDOCTOR_COMMENT_SWITCH);
                values.recipeCommentSwitch = data.get(ConfigKeys.RECIPE_COMMENT_SWITCH);
                values.unbindChildImunoTip = data.get(ConfigKeys.UNBIND_CHILD_IMUNO_TIP);
                // The presence of the key alone enables the flag, whatever its value, even an
                // empty string.
                if (data.containsKey(ConfigKeys.MAMIKNOW_SERVICE_SWITCH)) {
                    values.mamiknowServiceEnabled = true;
                }
                // Each key is written with whatever the response held, which is null for keys
                // absent from the map.
                config.putString(ConfigKeys.SCAN_CODE_AGREEMENT, values.scanCodeAgreement);
                config.putString(ConfigKeys.MM_ARTICLE_URL_REGEX, values.mmArticleUrlRegex);
                config.putString(ConfigKeys.ASKDOCTOR_HOLIDAY_TIP, values.askDoctorHolidayTip);
                config.putBoolean(ConfigKeys.MAMIKNOW_SERVICE_SWITCH, values.mamiknowServiceEnabled);
                config.putString(ConfigKeys.HOME_OVERDUE_VACCINE_TIP, values.homeOverdueVaccineTip);
                config.putString(ConfigKeys.MOMLESSON_COMMENT_SWITCH, values.momLessonCommentSwitch);
                config.putString(ConfigKeys.FORUM_SUBJECT_SWITCH, values.forumSubjectSwitch);
                config.putString(ConfigKeys.FORUM_COMMENT_SWITCH, values.forumCommentSwitch);
                config.putString(ConfigKeys.ASKDOCTOR_ASK_SWITCH, values.askDoctorAskSwitch);
                config.putString(ConfigKeys.ASKDOCTOR_COMMENT_SWITCH, values.askDoctorCommentSwitch);
                config.putString(ConfigKeys.RECIPE_COMMENT_SWITCH, values.recipeCommentSwitch);
                config.putString(ConfigKeys.UNBIND_CHILD_IMUNO_TIP, values.unbindChildImunoTip);
            }
            // Dispatch follows the preference writes, so callbacks that read the getters already
            // see the new values.
            AppConfig.getInstance().cache.dispatchSuccess(1000000, values, false);
        }


        @Override
        public void onError(ApiException error) {
            // Failures reach every queued callback through the same dispatcher, and the stored
            // preferences stay as they were.
            AppConfig.getInstance().cache.dispatchFail(1000000, error.getDetail());
        }
    }


    /**
     * Each key names both an entry in the server's map and the preference it is stored under.
     */
    public static class ConfigKeys {
        public static final String SCAN_CODE_AGREEMENT = "scan_code_agreement";

        public static final String MM_ARTICLE_URL_REGEX = "mm_article_url_regex";

        public static final String ASKDOCTOR_HOLIDAY_TIP = "askdoctor_holiday_tip";

        public static final String MAMIKNOW_SERVICE_SWITCH = "mamiknow_service_switch";

        public static final String HOME_OVERDUE_VACCINE_TIP = "home_overdue_vaccine_tip";

        public static final String MOMLESSON_COMMENT_SWITCH = "momlesson_comment_switch";

        public static final String FORUM_SUBJECT_SWITCH = "forum_subject_switch";

        public static final String FORUM_COMMENT_SWITCH = "forum_comment_switch";

        public static final String ASKDOCTOR_ASK_SWITCH = "askdoctor_ask_switch";

        public static final String ASKDOCTOR_COMMENT_SWITCH = "askdoctor_comment_switch";

        public static final String RECIPE_COMMENT_SWITCH = "recipe_comment_switch";

        public static final String UNBIND_CHILD_IMUNO_TIP = "unbind_child_imuno_tip";
    }
}
