/*
 * Fetches advertisements by numeric type from the server, caches them per type in a local database
 * table, and keeps per-ad show and click counters locally. A fetch goes through prepareRequests,
 * which serves cached rows, moves ads whose limits are reached into an exclusion table, and
 * decides which types still need a network call. AdvResponseListener then saves each returned list
 * and completes the per-type PendingRequest held in requestCache, which it reaches through the
 * singleton. For the splash type, the first ad's picture is downloaded on a background thread into
 * a file named by a hash of its URL. getSplashAdvertisement returns a non-null ad only when that
 * file exists and the ad's time window covers now.
 */
package com.evrodor.module.base.model.service;

import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.evrodor.common.util.DateUtils2;
import com.evrodor.common.util.FileUtils;
import com.evrodor.common.util.ImageUrlUtils;
import com.evrodor.common.util.GsonUtils;
import com.evrodor.common.util.StorageUtils;
import com.evrodor.common.util.StringUtils;
import com.evrodor.module.base.YeemiaoApp;
import com.evrodor.module.base.anlysis.AnalysisEvent;
import com.evrodor.module.base.api.AdvertisementApi;
import com.evrodor.module.base.api.TypedApiCallback;
import com.evrodor.module.base.api.ApiException;
import com.evrodor.module.base.api.response.ApiResponse;
import com.evrodor.module.base.model.db.DBAdvertisement;
import com.evrodor.module.base.model.db.DBAdvertisementExclude;
import com.evrodor.module.base.model.db.DBFactory;
import com.evrodor.module.base.model.db.dao.DBAdvertisementDao;
import com.evrodor.module.base.model.db.dao.DBAdvertisementExcludeDao;
import com.evrodor.module.base.model.vo.Advertisement;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutionException;


public class AdvertisementService {
    public static final int TYPE_INITIAL = 0;
    public static final int TYPE_SPLASH = 2;
    public static final int TYPE_BANNER = 3;
    public static final int TYPE_POPUP = 4;
    public static final int TYPE_FLOAT = 5;
    public static final int TYPE_HOME_FEED = 20;
    public static final int TYPE_SECONDARY = 21;
    public static final int TYPE_HOME_BANNER = 23;
    public static final int TYPE_DETAIL = 30;
    public static final int TYPE_TAIL = 40;
    /**
     * Lazily created by getInstance, which AdvResponseListener also calls to reach requestCache.
     */
    private static AdvertisementService instance;
    /**
     * One PendingRequest per ad type, created on first use in prepareRequests and never removed;
     * clearAll only resets idle ones. It holds the last request time that the five-minute reuse
     * window reads, and the callbacks attached for that type.
     */
    private final ConcurrentHashMap<Integer, PendingRequest<List<Advertisement>>> requestCache = new ConcurrentHashMap<>();

    private AdvertisementService() {
    }

    /**
     * Synchronized so two threads calling at once cannot each build an instance with its own
     * requestCache.
     */
    public static synchronized AdvertisementService getInstance() {
        if (instance == null) {
            instance = new AdvertisementService();
        }
        return instance;
    }

    /**
     * 查询AD
     */
    public void fetchAdvertisements(final Long userId, final PendingRequest.Callback<List<Advertisement>> callback) {
        // Only the home banner type is fetched here, with exhausted ads filtered and cache reuse
        // off, so the network is reached unless that type is already in flight; unlike
        // fetchAdvertisementsByType, userId is also sent.
        LoadResult result = prepareRequests(callback, true, false, TYPE_HOME_BANNER);
        if (result.requestTypes.size() > 0) {
            // The server receives the region ids and month ages of all the user's children
            // alongside the types and excluded ids.
            List<Long> regionIds = UserService.getInstance().getUser().getAllChildrenRegionIdList();
            List<Float> recordTimes = UserService.getInstance().getUser().getAllChildrenMonthAgeList();
            AdvertisementApi.requestAdvertisements(null, result.requestTypes, regionIds, recordTimes, result.excludedIds, userId, new AdvResponseListener(result.requestTypes));
        }
    }

    /**
     * 按类型查询AD
     */
    public void fetchAdvertisementsByType(final PendingRequest.Callback<List<Advertisement>> callback, boolean filterExhausted, boolean enableCache,
                                          int... types) {
        // With enableCache the callback gets cached lists at once and fresh lists later through
        // the per-type PendingRequest.
        LoadResult result = prepareRequests(callback, filterExhausted, enableCache, types);
        // Empty when every type was either fetched within the reuse window (with enableCache) or
        // already in flight, in which case no network call is made.
        if (result.requestTypes.size() > 0) {
            List<Long> regionIds = UserService.getInstance().getUser().getAllChildrenRegionIdList();
            List<Float> recordTimes = UserService.getInstance().getUser().getAllChildrenMonthAgeList();
            AdvertisementApi.requestAdvertisements(null, result.requestTypes, regionIds, recordTimes, result.excludedIds, new AdvResponseListener(result.requestTypes));
        }
    }

    /**
     * For each type it makes sure a PendingRequest exists, loads cached rows, moves exhausted ads
     * into the exclusion table, optionally hands the cache to the callback, gathers excluded ids
     * and decides whether the type needs fetching. Example: types {2, 3} with enableCache, type 2
     * fetched 120000 ms ago (below 300000) and type 3 fetched 600000 ms ago gives requestTypes
     * [3], while excludedIds holds the ids for both types.
     */
    private LoadResult prepareRequests(PendingRequest.Callback<List<Advertisement>> callback, boolean filterExhausted, boolean enableCache, int... types) {
        List<Number> requestTypes = new ArrayList<>();
        List<Long> excludedIds = new ArrayList<>();
        for (int type : types) {
            PendingRequest<List<Advertisement>> request = requestCache.get(type);
            if (request == null) {
                request = new PendingRequest<>();
                requestCache.put(type, request);
            }
            // Null when the query fails, an empty list when the type has no rows.
            List<Advertisement> advList = loadCachedAdvertisements(type);
            if (advList != null) {
                for (Iterator<Advertisement> i = advList.iterator(); i.hasNext(); ) {
                    Advertisement adv = i.next();
                    // Exhausted ads leave only this in-memory list; their rows stay until the type
                    // is next saved, but their ids now go to the server as exclusions.
                    if (filterExhausted && isExhausted(adv)) {
                        i.remove();
                        recordExclusion(type, adv);
                    }
                }
                // The cached list is delivered after exhausted ads are filtered out; it passes
                // true here where the network path in AdvResponseListener passes false.
                if (enableCache && callback != null) {
                    PendingRequest.deliver(callback, type, advList, true);
                }
            }
            // Exclusions are gathered for every type passed in, including types skipped below.
            excludedIds.addAll(loadExcludedIds(type));
            // cached results younger than five minutes are not requested again
            if (enableCache && System.currentTimeMillis() - request.getLastRequestTime() < 300000L) {
                continue;
            }
            // The callback is attached even when the type is already in flight, because the
            // in-flight response is passed by AdvResponseListener to this same PendingRequest.
            request.addCallback(callback);
            // Only a request not already requesting adds its type to the network list;
            // markRequesting comes first so later calls see it as busy.
            if (!request.isRequesting()) {
                request.markRequesting();
                requestTypes.add(type);
            }
        }
        LoadResult result = new LoadResult();
        result.requestTypes = requestTypes;
        result.excludedIds = excludedIds;
        return result;
    }

    /**
     * Types to fetch, as Number, the form AdvertisementApi takes, and the excluded ad ids for all
     * types passed in.
     */
    private static class LoadResult {
        List<Number> requestTypes;
        List<Long> excludedIds;
    }

    /**
     * Handles one network response for a batch of types; the list of types is kept so each type's
     * PendingRequest is completed even when the response lacks that type.
     */
    private static class AdvResponseListener extends TypedApiCallback<Map<String, List<Advertisement>>> {
        private List<Number> types;

        AdvResponseListener(List<Number> types) {
            this.types = types;
        }

        @Override
        public void onSuccess(ApiResponse<Map<String, List<Advertisement>>> response) {
            ConcurrentHashMap<Integer, PendingRequest<List<Advertisement>>> pendingRequests = AdvertisementService.getInstance().requestCache;
            for (Number type : this.types) {
                List<Advertisement> resList = null;
                int typeValue = type.intValue();
                if (response.getData() != null) {
                    // Data is keyed by the type's decimal string, for example type 2 is looked up
                    // as "2"; a missing key gives null, and saveAdvertisements then leaves the
                    // cached rows for that type untouched.
                    resList = response.getData().get(type.toString());
                    // Saving mutates resList (drops null ads or null ids, sets type, sort and
                    // extra) before it is handed to the PendingRequest.
                    AdvertisementService.saveAdvertisements(typeValue, resList);
                    // Only the first splash ad gets its picture cached, matching
                    // getSplashAdvertisement, which reads only the first cached splash row.
                    if (typeValue == AdvertisementService.TYPE_SPLASH && resList != null && resList.size() > 0) {
                        DBAdvertisement splashAdv = resList.get(0);
                        if (splashAdv != null) {
                            AdvertisementService.cachePicture(splashAdv, AdvertisementService.getImageDir());
                        }
                    }
                }
                // Runs even when data is null, so each type's request still gets onSuccess, then
                // with a null list.
                PendingRequest<List<Advertisement>> request = pendingRequests.get(type.intValue());
                if (request != null) {
                    request.onSuccess(typeValue, resList, false);
                }
            }
        }

        @Override
        public void onError(ApiException error) {
            ConcurrentHashMap<Integer, PendingRequest<List<Advertisement>>> pendingRequests = AdvertisementService.getInstance().requestCache;
            // Every type in the batch gets the same error detail, since one call fetched them all.
            for (Number type : this.types) {
                PendingRequest<List<Advertisement>> request = pendingRequests.get(type.intValue());
                if (request != null) {
                    request.onError(type.intValue(), error.getDetail());
                }
            }
        }
    }

    /**
     * Replaces the cached rows of one type with advList; null ads and ads with a null id are
     * removed from the caller's list itself. Each kept ad takes the show and click counters of its
     * stored row, so local limits survive a refresh, gets attribute and articleAttr packed into
     * the extra JSON that copyFromDb reads back, and gets sort set to its position among kept ads.
     * Example: [A, null, B] becomes [A, B] with sort 0 and 1. A null advList changes nothing.
     */
    public static void saveAdvertisements(int type, List<Advertisement> advList) {
        if (advList != null) {
            int index = 0;
            Iterator<Advertisement> i = advList.iterator();
            while (i.hasNext()) {
                Advertisement adv = i.next();
                if (adv == null || adv.getId() == null) {
                    i.remove();
                } else {
                    DBAdvertisement oldAdv = null;
                    // A failed lookup is printed and handled like a new ad, so its counters stay
                    // as the server object holds them.
                    try {
                        oldAdv = DBFactory.sharedSessions().getDBAdvertisementDao().load(adv.getId());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if (oldAdv != null) {
                        adv.setClickCount(oldAdv.getClickCount());
                        adv.setClickCount1(oldAdv.getClickCount1());
                        adv.setClickCount2(oldAdv.getClickCount2());
                        adv.setShowCount(oldAdv.getShowCount());
                        adv.setShowCount1(oldAdv.getShowCount1());
                        adv.setShowCount2(oldAdv.getShowCount2());
                    }
                    Map<String, Object> extra = new HashMap<>();
                    if (adv.getAttribute() != null) {
                        extra.put("attribute", adv.getAttribute());
                    }
                    if (adv.getArticleAttr() != null) {
                        extra.put("articleAttr", adv.getArticleAttr());
                    }
                    // The type is forced to the requested one, so the row lands in the group
                    // loadCachedAdvertisements queries.
                    adv.setType(type);
                    adv.setExtra(GsonUtils.toJson2(extra));
                    adv.setSort(index);
                    index++;
                }
            }
            try {
                List<DBAdvertisement> dbAdvList = new ArrayList<>();
                // The ads are copied into a DBAdvertisement list, the element type the DAO takes.
                dbAdvList.addAll(advList);
                // Old rows of this type are deleted before the insert, so ads the server no longer
                // returns disappear from the cache.
                DBFactory.sharedSessions().getDBAdvertisementDao().queryBuilder().where(DBAdvertisementDao.Properties.Type.eq(Integer.valueOf(type))).buildDelete().executeDeleteWithoutDetachingEntities();
                DBFactory.sharedSessions().getDBAdvertisementDao().insertOrReplaceInTx(dbAdvList);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns one type's rows ordered by sort, each copied into a new Advertisement rather than
     * handing out DAO entities; null when the query fails, empty when the type has no rows.
     */
    public List<Advertisement> loadCachedAdvertisements(int type) {
        List<Advertisement> advList = null;
        try {
            List<DBAdvertisement> dbList = DBFactory.sharedSessions().getDBAdvertisementDao().queryBuilder().where(DBAdvertisementDao.Properties.Type.eq(Integer.valueOf(type))).orderAsc(DBAdvertisementDao.Properties.Sort).list();
            advList = new ArrayList<>();
            for (DBAdvertisement db : dbList) {
                Advertisement temp = new Advertisement();
                copyFromDb(temp, db);
                advList.add(temp);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return advList;
    }

    /**
     * Copies every column, then rebuilds attribute and articleAttr from the extra JSON that
     * saveAdvertisements wrote; a null argument makes this a no-op, and unparseable JSON is
     * printed and leaves those two fields unset.
     */
    public static void copyFromDb(Advertisement dest, DBAdvertisement src) {
        if (dest != null && src != null) {
            dest.setId(src.getId());
            dest.setAdName(src.getAdName());
            dest.setPicture(src.getPicture());
            dest.setLinkType(src.getLinkType());
            dest.setContentLink(src.getContentLink());
            dest.setStartTime(src.getStartTime());
            dest.setEndTime(src.getEndTime());
            dest.setType(src.getType());
            dest.setShowCount(src.getShowCount());
            dest.setShowCount1(src.getShowCount1());
            dest.setShowCount2(src.getShowCount2());
            dest.setClickCount(src.getClickCount());
            dest.setClickCount1(src.getClickCount1());
            dest.setClickCount2(src.getClickCount2());
            dest.setCreateTime(src.getCreateTime());
            dest.setTag(src.getTag());
            dest.setExtra(src.getExtra());
            dest.setSort(src.getSort());
            String extra = src.getExtra();
            if (extra != null) {
                try {
                    JsonElement element = GsonUtils.fromJsonClass(extra, JsonElement.class);
                    // JSON that is not an object, such as a bare string, is ignored.
                    if (element.isJsonObject()) {
                        JsonObject jsonObject = element.getAsJsonObject();
                        JsonObject attrObj = jsonObject.getAsJsonObject("attribute");
                        if (attrObj != null) {
                            dest.setAttribute(GsonUtils.fromJsonElement(attrObj, Advertisement.Attribute.class));
                        }
                        JsonObject articleAttrObj = jsonObject.getAsJsonObject("articleAttr");
                        if (articleAttrObj != null) {
                            dest.setArticleAttr(GsonUtils.fromJsonElement(articleAttrObj, Advertisement.ArticleAttr.class));
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Inserts one exclusion row per ad id; the duplicate check looks only at the ad id, so an ad
     * already excluded under another type is not added again for this type.
     */
    private void recordExclusion(int type, Advertisement adv) {
        try {
            DBAdvertisementExcludeDao dao = DBFactory.sharedSessions().getDBAdvertisementExcludeDao();
            if (dao.queryBuilder().where(DBAdvertisementExcludeDao.Properties.AdvId.eq(adv.getId())).count() == 0) {
                dao.insert(new DBAdvertisementExclude(null, type, adv.getId().longValue()));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Excluded ad ids stored under one type; empty when none exist or the query fails.
     */
    private List<Long> loadExcludedIds(int type) {
        List<Long> excludedIds = new ArrayList<>();
        try {
            for (DBAdvertisementExclude excluded : DBFactory.sharedSessions().getDBAdvertisementExcludeDao().queryBuilder().where(DBAdvertisementExcludeDao.Properties.Type.eq(Integer.valueOf(type))).list()) {
                excludedIds.add(Long.valueOf(excluded.getAdvId()));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return excludedIds;
    }

    /**
     * An ad is exhausted when its show count has reached maxImpression or its click count has
     * reached maxClickPerson; a zero limit means no limit, and an ad without attribute is never
     * exhausted. Example: maxImpression 3 with showCount 3 gives true; maxImpression 0,
     * maxClickPerson 2 and clickCount 1 gives false.
     */
    private static boolean isExhausted(Advertisement adv) {
        Advertisement.Attribute attr = adv.getAttribute();
        if (attr == null) {
            return false;
        }
        if (attr.maxImpression != 0 && adv.getShowCount() >= attr.maxImpression) {
            return true;
        }
        if (attr.maxClickPerson == 0 || adv.getClickCount() < attr.maxClickPerson) {
            return false;
        }
        return true;
    }

    /**
     * Resets only requests not in flight, leaving pending ones for their response to complete,
     * then empties both the ad table and the exclusion table.
     */
    public void clearAll() {
        PendingRequest<List<Advertisement>> request;
        for (Map.Entry<Integer, PendingRequest<List<Advertisement>>> entry : this.requestCache.entrySet()) {
            request = entry.getValue();
            if (request != null && !request.isRequesting()) {
                request.reset();
            }
        }
        try {
            DBFactory.sharedSessions().getDBAdvertisementDao().deleteAll();
            DBFactory.sharedSessions().getDBAdvertisementExcludeDao().deleteAll();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends an ad_show analytics event, then increments showCount on the given object and writes
     * it back; this counter feeds isExhausted. Returns true for any non-null ad, even when the
     * database write fails.
     */
    public boolean recordShow(DBAdvertisement adv, String path) {
        if (adv == null) {
            return false;
        }
        AnalysisEvent.create("ad_show").put("adId", adv.getId()).put("id", adv.getId()).put("type", Integer.valueOf(adv.getType())).put("path", path).send();
        try {
            DBAdvertisementDao dao = DBFactory.sharedSessions().getDBAdvertisementDao();
            // The count is raised on the passed object before the update, so it stays raised in
            // memory even if update throws.
            adv.setShowCount(adv.getShowCount() + 1);
            dao.update(adv);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return true;
    }

    /**
     * Same flow as recordShow, with ad_click and clickCount, which isExhausted compares with
     * maxClickPerson.
     */
    public boolean recordClick(DBAdvertisement adv, String path) {
        if (adv == null) {
            return false;
        }
        AnalysisEvent.create("ad_click").put("adId", adv.getId()).put("id", adv.getId()).put("type", Integer.valueOf(adv.getType())).put("path", path).send();
        try {
            DBAdvertisementDao dao = DBFactory.sharedSessions().getDBAdvertisementDao();
            adv.setClickCount(adv.getClickCount() + 1);
            dao.update(adv);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return true;
    }

    /**
     * Only with a login token: refreshes the splash, initial, banner, popup and float types with
     * exhausted ads filtered and no cache reuse, using a null callback, so fresh lists reach the
     * database and any callbacks already attached to those types.
     */
    public void refreshIfLoggedIn() {
        if (UserService.getInstance().getUser().isTokenExist()) {
            fetchAdvertisementsByType(null, true, false, TYPE_SPLASH, TYPE_INITIAL, TYPE_BANNER, TYPE_POPUP, TYPE_FLOAT);
        }
    }

    /**
     * Reads only the first cached splash row, ordered by sort, and returns it only if isAvailable
     * accepts it; with no cached row the result is null.
     */
    public DBAdvertisement getSplashAdvertisement() {
        List<Advertisement> advList = loadCachedAdvertisements(TYPE_SPLASH);
        DBAdvertisement adv = null;
        if (advList != null && advList.size() > 0) {
            adv = advList.get(0);
        }
        if (isAvailable(adv)) {
            return adv;
        }
        return null;
    }

    public boolean hasSplashAdvertisement() {
        return getSplashAdvertisement() != null;
    }

    /**
     * Path where cachePicture stores this ad's image, using the same hashed file name; the file
     * may not exist yet.
     */
    public File getPictureFile(DBAdvertisement splashAdv) {
        return new File(getImageDir(), getPictureFileName(splashAdv.getPicture()));
    }

    /**
     * A non-null ad is available only when both time strings are set, its image file is already
     * downloaded, and now lies between start and end inclusive, with both parsed as yyyy-MM-dd
     * HH:mm:ss.
     */
    public boolean isAvailable(DBAdvertisement adv) {
        if (adv == null) {
            return true;
        }
        String startTimeStr = adv.getStartTime();
        String endTimeStr = adv.getEndTime();
        if (startTimeStr == null || endTimeStr == null) {
            return false;
        }
        File img = new File(getImageDir(), getPictureFileName(adv.getPicture()));
        if (!img.exists() || !img.isFile()) {
            return false;
        }
        Date startTime = DateUtils2.parseDate(startTimeStr, "yyyy-MM-dd HH:mm:ss");
        Date endTime = DateUtils2.parseDate(endTimeStr, "yyyy-MM-dd HH:mm:ss");
        Date now = new Date();
        // Example: start 10:00:00 and end 18:00:00 with now exactly 18:00:00 is still available; a
        // second later it is not.
        if (startTime.getTime() > now.getTime() || now.getTime() > endTime.getTime()) {
            return false;
        }
        return true;
    }

    private static File getImageDir() {
        return StorageUtils.getDirectory("splash_adv_image");
    }

    /**
     * Names cached images by StringUtils.md5 of the URL, so each URL maps to one stable file.
     */
    private static String getPictureFileName(String url) {
        return StringUtils.md5(new String[]{url});
    }

    /**
     * Skips the download when a regular file already exists for the URL; a null URL is ignored.
     */
    private static void cachePicture(DBAdvertisement adv, File targetDir) {
        String url = adv.getPicture();
        if (url != null) {
            File target = new File(targetDir, getPictureFileName(url));
            if (!target.exists() || !target.isFile()) {
                downloadPicture(url, target);
            }
        }
    }

    private static void downloadPicture(String url, File target) {
        new PictureDownloader(url, target).start();
    }

    /**
     * Downloads one picture on its own thread, so the blocking Glide get() stays off the caller's
     * thread, then copies Glide's file to the target.
     */
    private static class PictureDownloader extends Thread {
        private String url;
        private File targetFile;

        private PictureDownloader(String url, File target) {
            this.url = url;
            this.targetFile = target;
        }

        @Override
        public void run() {
            File imageFile = null;
            try {
                DisplayMetrics dm = new DisplayMetrics();
                ((WindowManager) YeemiaoApp.getInstance().getSystemService("window")).getDefaultDisplay().getMetrics(dm);
                // The size is capped at 720 by 1280: a 1080x2340 screen asks for 720x1280, a
                // 480x800 screen for 480x800. Integer.MIN_VALUE is Glide's original-size value, so
                // the scaled URL's own size is kept; memory cache is skipped and only source data
                // goes to Glide's disk cache.
                imageFile = Glide.with(YeemiaoApp.getInstance()).download(ImageUrlUtils.scaleThumbnail(this.url, Math.min(720, dm.widthPixels), Math.min(1280, dm.heightPixels))).apply(new RequestOptions().skipMemoryCache(true).diskCacheStrategy(DiskCacheStrategy.DATA)).submit(Integer.MIN_VALUE, Integer.MIN_VALUE).get();
            } catch (InterruptedException e) {
                e.printStackTrace();
            } catch (ExecutionException e) {
                e.printStackTrace();
            }
            // Locked on the class so two downloaders cannot copy into the same target at once; the
            // target is checked again inside the lock, so a file another thread finished is not
            // overwritten.
            synchronized (AdvertisementService.class) {
                if (imageFile != null) {
                    if (imageFile.exists() && this.targetFile != null && (!this.targetFile.exists() || !this.targetFile.isFile())) {
                        if (!this.targetFile.getParentFile().exists()) {
                            this.targetFile.getParentFile().mkdirs();
                        }
                        try {
                            this.targetFile.createNewFile();
                            FileUtils.copyFile(imageFile, this.targetFile);
                        } catch (IOException e) {
                            e.printStackTrace();
                            // A failed copy deletes the partial file, so cachePicture and
                            // isAvailable do not treat it as present.
                            this.targetFile.delete();
                        }
                        this.targetFile = null;
                        this.url = null;
                    }
                }
            }
        }
    }
}
