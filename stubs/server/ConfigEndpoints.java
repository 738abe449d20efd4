package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.HashSet;
import java.util.Set;

/**
 * The app's start-up calls: com.evrodor.module.base.model.config.ConfigApi (app configuration,
 * version check, which ApiRequests.checkVersion makes too, home function land, start log,
 * statistics), advertisement.AdRequests (the splash and other advertisements), AdvManager's
 * per-slot advertisements (Api.get*Adv), b.n.FunctionApi (closed functions) and the player's
 * listened-time report (UploadInfoRequest). The answers come
 * from the Store (Store.putAppConfig, addAdvertisement, newVersion ...), which a test or run fills.
 */
public class ConfigEndpoints {

    private final Store store;

    private ConfigEndpoints(Store store) {
        this.store = store;
    }

    public static void register(BackendServer server) {
        ConfigEndpoints c = new ConfigEndpoints(server.store());
        server.open("common/config/appconf", c::appConfig);
        server.open("version/check", c::checkVersion);
        server.open("common/getAppFunctionLand", c::appFunctionLand);
        server.open("app/startingLog/add", c::startingLog);
        server.open("stat/event/add", c::statEvent);
        server.open("stat/config/strategy", c::statStrategy);
        server.post("common/uploadInfo", c::uploadInfo);
        server.open("ad/get-ads-map", c::adsMap);
        server.open("ad/get-ads-in-article", c::adsMap);
        server.open("common/getCloseAppFunction", c::closedFunctions);
        server.open("ad/getSplashAdv", call -> c.slotAds(call, SLOT_SPLASH));
        server.open("ad/getHomeAdv", call -> c.slotAds(call, SLOT_HOME));
        server.open("ad/getHomeBannerAdv", call -> c.slotAds(call, SLOT_BANNER));
        server.open("ad/getPopupAdv", call -> {
            JsonArray ads = c.slotAds(call, SLOT_POPUP);
            return ads.size() == 0 ? null : ads.get(0);
        });
    }

    /** ConfigApi.loadAppConfig -> Map<String, String> */
    Object appConfig(Call c) {
        JsonObject data = new JsonObject();
        store.appConfig().forEach(data::addProperty);
        return data;
    }

    /** ConfigApi.checkVersion: the published version (Store.newVersion) when its buildId is above the caller's, else null. */
    Object checkVersion(Call c) throws ApiError {
        Long buildId = c.number("buildId");
        JsonObject published = store.newVersion();
        if (buildId == null || published == null || !published.has("buildId")
                || published.get("buildId").getAsLong() <= buildId) {
            return null;
        }
        return published;
    }

    /** ConfigApi.loadAppFunctionLand -> ResultAppFunctionLand {defaultType} */
    Object appFunctionLand(Call c) {
        JsonObject data = new JsonObject();
        data.addProperty("defaultType", store.appFunctionLandDefaultType);
        return data;
    }

    /** ConfigApi.addStartingLog -> Void */
    Object startingLog(Call c) {
        Store.Session s = store.session(c.token);
        store.log("app started" + (s == null ? "" : " (account " + s.userId + ")"));
        return null;
    }

    /** UploadInfoRequest.uploadInfo: the report is kept with the account (Store.User.uploadInfo) -> String */
    Object uploadInfo(Call c) throws ApiError {
        Store.User user = c.user();
        JsonObject report = new JsonObject();
        report.addProperty("sourceType", c.number("sourceType"));
        report.addProperty("uploadInfo", c.required("uploadInfo"));
        synchronized (store) {
            user.uploadInfo.add(report);
        }
        return null;
    }

    /** ConfigApi.addStatEvent: the events are kept (Store.statEvents) -> Void */
    Object statEvent(Call c) throws ApiError {
        store.addStatEvents(c.required("log"));
        return null;
    }

    /** ConfigApi.loadStatConfiguration -> ResultStatConfiguration {launchUpload, intervalBusiness} */
    Object statStrategy(Call c) {
        JsonObject data = new JsonObject();
        data.addProperty("launchUpload", store.statLaunchUpload);
        data.addProperty("intervalBusiness", store.statIntervalBusiness);
        return data;
    }

    /**
     * AdRequests.getAdsMap / getAdsMapForChild / getAdsInArticle: the held advertisements of the
     * asked types, less the excluded ids, grouped by type -> Map<String, List<Advertisement>>
     */
    Object adsMap(Call c) throws ApiError {
        Set<String> types = texts(c, "adTypes");
        Set<String> excluded = texts(c, "excludeAdIds");
        JsonObject data = new JsonObject();
        for (String type : types) {
            data.add(type, new JsonArray());
        }
        for (JsonObject ad : store.advertisements()) {
            String type = ad.has("type") ? ad.get("type").getAsString() : null;
            String id = ad.has("id") ? ad.get("id").getAsString() : null;
            if (type != null && types.contains(type) && (id == null || !excluded.contains(id))) {
                data.getAsJsonArray(type).add(ad);
            }
        }
        return data;
    }

    /** AdvManager's slots (TYPE_HOME, TYPE_BANNER, TYPE_POPUP, TYPE_SPLASH): the "type" of their advertisements. */
    static final int SLOT_HOME = 0;
    static final int SLOT_BANNER = -1000;
    static final int SLOT_POPUP = -2000;
    static final int SLOT_SPLASH = -3000;

    /**
     * Api.getSplashAdv / getHomeAdv / getHomeBannerAdv (-> List<DBAdvertisement>) and getPopupAdv
     * (-> the first one, DBAdvertisement): the held advertisements of the slot's type whose
     * startTime/endTime ("yyyy-MM-dd HH:mm:ss", where given) hold now, by "sort".
     */
    JsonArray slotAds(Call c, int slot) {
        String now = new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss", java.util.Locale.CHINESE).format(new java.util.Date());
        java.util.List<JsonObject> picked = new java.util.ArrayList<>();
        for (JsonObject ad : store.advertisements()) {
            if (!ad.has("type") || ad.get("type").getAsInt() != slot) {
                continue;
            }
            String start = ad.has("startTime") && !ad.get("startTime").isJsonNull() ? ad.get("startTime").getAsString() : null;
            String end = ad.has("endTime") && !ad.get("endTime").isJsonNull() ? ad.get("endTime").getAsString() : null;
            if ((start == null || start.compareTo(now) <= 0) && (end == null || end.compareTo(now) > 0)) {
                picked.add(ad);
            }
        }
        picked.sort(java.util.Comparator.comparingInt(ad -> ad.has("sort") ? ad.get("sort").getAsInt() : 0));
        JsonArray out = new JsonArray();
        picked.forEach(out::add);
        return out;
    }

    /** FunctionApi.fetchCloseAppFunctions: the functions closed for the given children -> List<DBFunction> */
    Object closedFunctions(Call c) {
        return store.closedFunctions();
    }

    private static Set<String> texts(Call c, String key) throws ApiError {
        Set<String> out = new HashSet<>();
        JsonElement e = c.params.get(key);
        if (e == null || e.isJsonNull()) {
            return out;
        }
        if (!e.isJsonArray()) {
            throw new ApiError(Codes.BAD_PARAMETER, "参数格式错误 " + key);
        }
        for (JsonElement item : e.getAsJsonArray()) {
            // Numbers as the app sends them (1 or 1.0) are compared by their integer value.
            String text = item.getAsString();
            try {
                text = String.valueOf(new java.math.BigDecimal(text).longValueExact());
            } catch (RuntimeException ignored) {
            }
            out.add(text);
        }
        return out;
    }
}
