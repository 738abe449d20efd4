/*
 * Loads ads per slot type from the server, keeps them in the local database and answers callers
 * from that copy. Each type has a CallbackDispatcher in typeCaches, and child ads use childCaches
 * keyed by child id. The dispatcher's start time and loading flag decide whether a caller is
 * served from the database, queued behind a request already running, or starts a new request. A
 * request carries the ids held in the exclude table; on success its dispatchers are notified, and
 * on completion the lists are written back through saveAdvertisements. Impression and click counts
 * live in the ad rows, and ads past their limits are moved into the exclude table.
 */
package com.evrodor.module.base.model.advertisement;

import android.util.SparseArray;

import com.evrodor.common.util.GsonUtils;
import com.evrodor.common.util.DateUtils2;
import com.evrodor.module.base.analytics.EventBuilder;
import com.evrodor.module.base.analytics.UrlBuilder;
import com.evrodor.module.base.api.ApiException;
import com.evrodor.module.base.api.TypedApiCallback;
import com.evrodor.module.base.api.response.ApiResponse;
import com.evrodor.module.base.api.response.result.ResultAppointmentAd;
import com.evrodor.module.base.model.account.AccountManager;
import com.evrodor.module.base.model.db.DBAdvertisement;
import com.evrodor.module.base.model.db.DBAdvertisementExclude;
import com.evrodor.module.base.model.db.DBChildAdvertisement;
import com.evrodor.module.base.model.db.DBFactory;
import com.evrodor.module.base.model.db.dao.DBAdvertisementDao;
import com.evrodor.module.base.model.db.dao.DBAdvertisementExcludeDao;
import com.evrodor.module.base.model.db.dao.DBChildAdvertisementDao;
import com.evrodor.module.base.model.grow.ApiCallback;
import com.evrodor.module.base.model.grow.CallbackDispatcher;
import com.evrodor.module.base.model.grow.ResultCallback;
import com.evrodor.module.base.model.grow.advertisement.ImageDownloadThread;
import com.evrodor.module.base.model.vo.Advertisement;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 广告信息管理
 */
public class AdvertisementManager {

    /**
     * Slot type ids; each is a typeCaches key, a value of the Type column and, as a decimal
     * string, a key of the server's response map.
     */
    public static final int TYPE_SPLASH = 0;
    public static final int TYPE_HOME = 2;
    public static final int TYPE_BANNER = 5;


    public static final int TYPE_CHILD = 8;
    public static final int TYPE_POPUP = 21;
    public static final int TYPE_ARTICLE = 23;
    /**
     * Type under which ads dismissed through excludeAdvertisements are recorded in the exclude
     * table.
     */
    public static final int TYPE_EXCLUDED = 40;

    public static final int TYPE_PROMOTION = 52;
    public static final int TYPE_SUBSCRIBE = 51;
    public static final int TYPE_DETAIL = 53;
    public static final int TYPE_RECOMMEND = 54;
    public static final int TYPE_SHARE = 55;

    private static final SparseArray<String> typeNames = new SparseArray<>();

    static {
        typeNames.put(TYPE_SPLASH, "");
        typeNames.put(TYPE_HOME, "");
    }

    /**
     * The holder class is initialised only on first call, which gives one lazily created shared
     * instance.
     */
    public static AdvertisementManager getInstance() {
        return InstanceHolder.instance;
    }

    /**
     * One dispatcher per slot type, created on first use and kept for the life of the instance;
     * clearAll resets them but does not remove them.
     */
    private final ConcurrentHashMap<Integer, CallbackDispatcher<List<Advertisement>>> typeCaches =
            new ConcurrentHashMap<>();

    /**
     * Same role as typeCaches for per-child ads, keyed by the child id as a string.
     */
    private final ConcurrentHashMap<String, CallbackDispatcher<List<Advertisement>>> childCaches =
            new ConcurrentHashMap<>();

    private AdvertisementManager() {
        super();
    }

    /**
     * 获取宝宝相关的广告
     * @param childId   宝宝ID
     */
    public void loadChildAdvertisements(final Long childId, ResultCallback<List<Advertisement>> callback) {
        final int[] types = new int[]{
                TYPE_ARTICLE
        };
        // Cache is false, so the callback is always queued, and a request is made unless one for
        // the article type is already running.
        List<Number> typeList = collectTypesToLoad(types, false, callback);
        if (typeList.size() > 0) {
            final List<Long> excludedIds = queryExcludedIds(types);
            // TypeLoadCallback reports through typeCaches, so this child-scoped result lands on
            // the shared article-type dispatcher, not on childCaches.
            AdRequests.getAdsInArticle(typeList, excludedIds, childId, new TypeLoadCallback(typeList));
        }
    }

    /**
     * 加载广告
     */
    public void loadAdvertisements(ResultCallback<List<Advertisement>> callback, boolean cache, int... types) {
        // An empty list means every type was either answered from the database or already loading,
        // and no request is sent.
        List<Number> typeList = collectTypesToLoad(types, cache, callback);
        if (typeList.size() > 0) {
            // Excluded ids are gathered for every requested type, including types that were
            // answered from cache and will not be fetched.
            final List<Long> excludedIds = queryExcludedIds(types);
            AdRequests.getAdsMap(typeList, excludedIds, new TypeLoadCallback(typeList));
        }
    }

    /**
     * 查询宝宝相关的广告
     */
    public void queryChildAdvertisements(final long childId, ResultCallback<List<Advertisement>> callback) {
        final String key = childId + "";
        CallbackDispatcher<List<Advertisement>> cdp = childCaches.get(key);
        if (cdp == null) {
            cdp = new CallbackDispatcher<>();
            childCaches.put(key, cdp);
        }

        final int type = TYPE_CHILD;
        // Reads this child's ads through the relation table; the result is null when the database
        // query throws.
        List<Advertisement> list = queryChildAdvertisements(childId, TYPE_CHILD);

        if (list != null) {
            removeExpired(type, list);
        }

        // Within five minutes (300000 ms) of the dispatcher's start time, the database copy is the
        // answer and no request is made. For example, a start at 10:00:00 and a call at 10:03:00
        // give 180000 ms, so the call is served locally.
        if (System.currentTimeMillis() - cdp.getStartTime() < 5 * 60 * 1000) {
            if (callback != null) {
                CallbackDispatcher.dispatchSuccess(callback, type, list, true);
            }
        } else {
            // Past that window, a negative start time sends non-empty local ads out at once, and
            // the callback still waits for the server result.
            if (cdp.getStartTime() < 0) {
                if (list != null && list.size() > 0 && callback != null) {
                    CallbackDispatcher.dispatchSuccess(callback, type, list, true);
                }
            }
            cdp.addCallback(callback);
            // Only the caller that finds no load running starts the request; later callers just
            // join the queue and get the same response.
            if (!cdp.isLoading()) {
                cdp.startLoading();
                List<Number> typeList = new ArrayList<>();
                typeList.add(TYPE_CHILD);

                AdRequests.getAdsMapForChild(childId, typeList, queryExcludedIds(new int[]{TYPE_CHILD}), new TypedApiCallback() {

                    @Override
                    public void onComplete(Object o) {
                        handleComplete((ApiResponse<Map<String, List<Advertisement>>>) o);
                    }

                    @Override
                    public void onSuccess(Object o) {
                        handleSuccess((ApiResponse<Map<String, List<Advertisement>>>) o);
                    }

                    public void handleSuccess(ApiResponse<Map<String, List<Advertisement>>> response) {
                        List<Advertisement> list = null;
                        if (response.getData() != null) {
                            // The response map is keyed by the type as a string, here "8".
                            list = response.getData().get(String.valueOf(type));
                        }
                        // The dispatcher is looked up again by key at reply time instead of using
                        // the one captured when the request started.
                        CallbackDispatcher<List<Advertisement>> startCdp = getInstance().childCaches.get(key);
                        if (startCdp != null) {
                            startCdp.notifySuccess(type, list, false);
                        }
                    }

                    public void handleComplete(ApiResponse<Map<String, List<Advertisement>>> response) {
                        if (response.getData() != null) {
                            List<Advertisement> list = response.getData().get(String.valueOf(TYPE_CHILD));
                            // saveAdvertisements runs first because it removes null and id-less
                            // entries from list, which the relation loop in
                            // saveChildAdvertisements would otherwise dereference.
                            AdvertisementManager.saveAdvertisements(TYPE_CHILD, list);
                            saveChildAdvertisements(childId, TYPE_CHILD, list);
                        }
                    }

                    @Override
                    public void onError(ApiException exception) {
                        CallbackDispatcher<List<Advertisement>> startCdp = getInstance().childCaches.get(key);
                        if (startCdp != null) {
                            // A failure goes to the callbacks queued on this child's dispatcher.
                            startCdp.dispatchFail(TYPE_CHILD, exception.getDetail());
                        }
                    }
                });
            }
        }
    }


    /**
     * 加载预约广告
     */
    public void loadAppointmentAd(Long childId, List<String> hids, int from, ResultCallback<ResultAppointmentAd> callback) {
        // No caching or dispatcher is used here; the result goes to an anonymous ApiCallback built
        // around the given callback.
        AdRequests.getAppointmentAd(childId, hids, from, new ApiCallback<ResultAppointmentAd>(callback) {});
    }

    /**
     * For each type it makes sure a dispatcher exists, reads and prunes the database copy, then
     * decides whether to answer, queue or fetch. Only types whose load this call started are
     * returned, so a type already loading is never requested twice.
     */
    private List<Number> collectTypesToLoad(int[] types, boolean cache, ResultCallback<List<Advertisement>> callback) {
        List<Number> typeList = new ArrayList<>();
        for (int type : types) {
            CallbackDispatcher<List<Advertisement>> cdp = typeCaches.get(type);
            if (cdp == null) {
                cdp = new CallbackDispatcher<>();
                typeCaches.put(type, cdp);
            }

            List<Advertisement> list = queryAdvertisements(type);
            if (list != null) {
                removeExpired(type, list);
            }

            if (cache) {
                if (System.currentTimeMillis() - cdp.getStartTime() < 5 * 60 * 1000) {
                    if (callback != null) {
                        // An empty list stands in for a failed database read, so the callback on
                        // this path never receives null.
                        if (list == null) {
                            list = new ArrayList<>();
                        }
                        CallbackDispatcher.dispatchSuccess(callback, type, list, true);
                    }
                    // A type served from cache is skipped entirely: the callback is not queued and
                    // no request is made for it.
                    continue;
                } else {
                    if (cdp.getStartTime() < 0) {
                        if (list != null && list.size() > 0 && callback != null) {
                            CallbackDispatcher.dispatchSuccess(callback, type, list, true);
                        }
                    }
                }
            }

            // Reached with cache false or after the five-minute window; fetchSplash passes null as
            // the callback here.
            cdp.addCallback(callback);
            if (!cdp.isLoading()) {
                cdp.startLoading();
                typeList.add(type);
            }

        }
        return typeList;
    }

    /**
     * Drops over-limit ads from the in-memory list only, and records each in the exclude table
     * under its own type. The next request for that type then sends its id as excluded; the
     * database rows stay.
     */
    private void removeExpired(int type, List<Advertisement> list) {
        Iterator<Advertisement> iterator = list.iterator();
        while (iterator.hasNext()) {
            Advertisement ad = iterator.next();
            if (isOverLimit(ad)) {
                iterator.remove();
                excludeAdvertisement(type, ad);
            }
        }
    }


    /**
     * One response covers several types, so each method walks typeList and handles every type in
     * turn.
     */
    private static class TypeLoadCallback extends TypedApiCallback {

        private List<Number> typeList;

        @Override
        public void onComplete(Object o) {
            handleComplete((ApiResponse<Map<String, List<Advertisement>>>) o);
        }

        @Override
        public void onSuccess(Object o) {
            handleSuccess((ApiResponse<Map<String, List<Advertisement>>>) o);
        }

        TypeLoadCallback(List<Number> typeList) {
            this.typeList = typeList;
        }

        public void handleSuccess(ApiResponse<Map<String, List<Advertisement>>> response) {
            List<Advertisement> list = null;
            ConcurrentHashMap<Integer, CallbackDispatcher<List<Advertisement>>> typeCaches = getInstance().typeCaches;
            for (Number number : typeList) {
                final int type = number.intValue();
                if (response.getData() != null) {
                    // With types 0 and 2 the lists are read under "0" and "2"; when data is null,
                    // list stays null for every type.
                    list = response.getData().get(number.toString());
                }
                final CallbackDispatcher<List<Advertisement>> cdp = typeCaches.get(number.intValue());
                if (cdp != null) {
                    // The last argument is false here and true on every local-cache reply in this
                    // class.
                    cdp.notifySuccess(type, list, false);
                }
            }
        }

        public void handleComplete(ApiResponse<Map<String, List<Advertisement>>> response) {
            for (Number number : typeList) {
                int type = number.intValue();
                if (response.getData() != null) {
                    List<Advertisement> list = response.getData().get(number.toString());
                    AdvertisementManager.saveAdvertisements(type, list);
                    // The size check runs after saveAdvertisements, which may have removed null or
                    // id-less entries. The first remaining home ad has its image fetched so that
                    // getSplashAd can later accept it.
                    if (type == TYPE_HOME && list != null && list.size() > 0) {
                        DBAdvertisement dbAdv = list.get(0);
                        if (dbAdv != null) {
                            downloadImage(dbAdv, AdvertisementHelper.getSplashImageDir());
                        }
                    }
                }
            }
        }

        @Override
        public void onError(ApiException exception) {
            ConcurrentHashMap<Integer, CallbackDispatcher<List<Advertisement>>> typeCaches = getInstance().typeCaches;
            for (Number number : typeList) {
                CallbackDispatcher<List<Advertisement>> cdp = typeCaches.get(number.intValue());
                if (cdp != null) {
                    cdp.dispatchFail(number.intValue(), exception.getDetail());
                }
            }
        }
    }

    /**
     * Rewrites the stored list of one type from a fresh server list, editing the given list in
     * place.
     */
    public static void saveAdvertisements(int type, List<Advertisement> list) {
        if (list == null) {
            return;
        }
        int sort = 0;
        for (Iterator<Advertisement> iterator = list.iterator(); iterator.hasNext(); ) {
            Advertisement ad = iterator.next();
            // Null or id-less entries are removed from the caller's list, not just skipped.
            if (ad == null || ad.getId() == null) {
                iterator.remove();
                continue;
            }
            try {
                // Counters come from the existing row with the same id, so a refetch does not
                // reset the show and click counts that isOverLimit compares against.
                DBAdvertisement old = DBFactory.sharedSessions().getDBAdvertisementDao().load(ad.getId());
                if (old != null) {
                    ad.setClickCount(old.getClickCount());
                    ad.setClickCount1(old.getClickCount1());
                    ad.setClickCount2(old.getClickCount2());
                    ad.setShowCount(old.getShowCount());
                    ad.setShowCount1(old.getShowCount1());
                    ad.setShowCount2(old.getShowCount2());
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            // attribute and articleAttr are packed into the extra JSON column, which copyFields
            // unpacks when reading.
            Map<String, Object> map = new HashMap<>();
            if (ad.getAttribute() != null) {
                map.put("attribute", ad.getAttribute());
            }
            if (ad.getArticleAttr() != null) {
                map.put("articleAttr", ad.getArticleAttr());
            }
            ad.setType(type);
            ad.setExtra(GsonUtils.toJson2(map));
            // sort is the position among kept entries: for [A, null, B], A gets 0 and B gets 1,
            // and the queries order by it.
            ad.setSort(sort++);
        }

        try {
            // All rows of the type are deleted before the new list is inserted, so ads missing
            // from the response disappear; if the delete throws, the insert is skipped.
            DBFactory.sharedSessions().getDBAdvertisementDao()
                    .queryBuilder()
                    .where(DBAdvertisementDao.Properties.Type.eq(type))
                    .buildDelete()
                    .executeDeleteWithoutDetachingEntities();
            // The copy widens the list to the DAO's entity type, since Advertisement is a
            // DBAdvertisement.
            List<DBAdvertisement> dbList = new ArrayList<>(list);
            DBFactory.sharedSessions().getDBAdvertisementDao().insertOrReplaceInTx(dbList);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Replaces this child's relation rows for the type; a null list only clears them.
     */
    private void saveChildAdvertisements(Long childId, int type, List<Advertisement> list) {

        try {
            DBFactory.sharedSessions().getDBChildAdvertisementDao()
                    .queryBuilder()
                    .where(DBChildAdvertisementDao.Properties.Type.eq(type),
                            DBChildAdvertisementDao.Properties.ChildId.eq(childId))
                    .buildDelete().executeDeleteWithoutDetachingEntities();

            if (list != null) {
                List<DBChildAdvertisement> attList = new ArrayList<>();
                for (Advertisement advertisement : list) {
                    DBChildAdvertisement relation = new DBChildAdvertisement();
                    relation.setAdvertisementId(advertisement.getId());
                    relation.setChildId(childId);
                    relation.setType(type);
                    attList.add(relation);
                }
                DBFactory.sharedSessions().getDBChildAdvertisementDao().insertOrReplaceInTx(attList);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Works in two steps: the relation rows give the ad ids, then the ad table is filtered to
     * those ids with EndTime not before DateUtils2.getCurrentDateTime() and ordered by sort.
     * Returns null when a query throws and an empty list when nothing matches.
     */
    private List<Advertisement> queryChildAdvertisements(Long childId, int type) {
        List<Advertisement> list = null;

        try {

            List<DBChildAdvertisement> adIds = DBFactory.sharedSessions().getDBChildAdvertisementDao()
                    .queryBuilder()
                    .where(DBChildAdvertisementDao.Properties.Type.eq(type),
                            DBChildAdvertisementDao.Properties.ChildId.eq(childId))
                    .list();


            Object[] adIdArray = new Object[adIds.size()];
            for (int i = 0; i < adIdArray.length; i++) {
                adIdArray[i] = adIds.get(i).getAdvertisementId();
            }
            List<DBAdvertisement> query = DBFactory.sharedSessions().getDBAdvertisementDao().queryBuilder()
                    .where(DBAdvertisementDao.Properties.Id.in(adIdArray),
                            DBAdvertisementDao.Properties.EndTime.ge(DateUtils2.getCurrentDateTime()))
                    .orderAsc(DBAdvertisementDao.Properties.Sort)
                    .list();

            list = new ArrayList<>();

            for (DBAdvertisement dba : query) {
                Advertisement ad = new Advertisement();
                AdvertisementHelper.copyFields(ad, dba);
                list.add(ad);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return list;
    }


    /**
     * Same filter and order as the child query, selected by type alone; null on a database error,
     * empty when nothing matches.
     */
    private List<Advertisement> queryAdvertisements(int type) {
        List<Advertisement> list = null;
        try {
            List<DBAdvertisement> query = DBFactory.sharedSessions().getDBAdvertisementDao().queryBuilder()
                    .where(DBAdvertisementDao.Properties.Type.eq(type),
                            DBAdvertisementDao.Properties.EndTime.ge(DateUtils2.getCurrentDateTime()))
                    .orderAsc(DBAdvertisementDao.Properties.Sort)
                    .list();

            list = new ArrayList<>();
            for (DBAdvertisement dba : query) {
                Advertisement ad = new Advertisement();
                AdvertisementHelper.copyFields(ad, dba);
                list.add(ad);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * Ads excluded here are stored under TYPE_EXCLUDED, and queryExcludedIds returns only ids
     * whose stored type is among those requested.
     */
    public void excludeAdvertisements(List<Advertisement> list) {
        for (Advertisement ad : list) {
            excludeAdvertisement(TYPE_EXCLUDED, ad);
        }
    }

    private void excludeAdvertisement(int type, Advertisement ad) {
        try {
            DBAdvertisementExcludeDao excludeDao = DBFactory.sharedSessions().getDBAdvertisementExcludeDao();
            // An ad id is recorded at most once, whatever type asks for it, and the first type
            // recorded stays.
            long count = excludeDao.queryBuilder().where(DBAdvertisementExcludeDao.Properties.AdvId.eq(ad.getId())).count();
            if (count == 0) {
                DBAdvertisementExclude exclude = new DBAdvertisementExclude(null, type, ad.getId());
                excludeDao.insert(exclude);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private List<Long> queryExcludedIds(int... types) {
        List<Long> list = new ArrayList<>();
        try {
            // The int types are boxed into an Object array for the IN condition.
            Object[] typeArray = new Object[types.length];
            for (int i = 0; i < typeArray.length; i++) {
                typeArray[i] = types[i];
            }
            List<DBAdvertisementExclude> excludes = DBFactory.sharedSessions().getDBAdvertisementExcludeDao().queryBuilder()
                    .where(DBAdvertisementExcludeDao.Properties.Type.in(typeArray))
                    .list();
            for (DBAdvertisementExclude exclude : excludes) {
                list.add(exclude.getAdvId());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * A limit of zero means no limit. With maxImpression 3, a show count of 3 is over the limit,
     * and maxClickPerson is compared with the click count the same way. An ad with no attribute is
     * never over.
     */
    private static boolean isOverLimit(Advertisement ad) {
        Advertisement.Attribute attribute = ad.getAttribute();
        return attribute != null && ((attribute.maxImpression != 0 && ad.getShowCount() >= attribute.maxImpression)
                || (attribute.maxClickPerson != 0 && ad.getClickCount() >= attribute.maxClickPerson));
    }

    /**
     * Dispatchers that are loading keep their state so their pending callbacks still get the
     * reply; childCaches and the child relation table are not cleared.
     */
    public void clearAll() {
        for (Map.Entry<Integer, CallbackDispatcher<List<Advertisement>>> entry : typeCaches.entrySet()) {
            CallbackDispatcher<List<Advertisement>> cdp = entry.getValue();
            if (cdp != null && !cdp.isLoading()) {
                cdp.reset();
            }
        }

        try {
            DBFactory.sharedSessions().getDBAdvertisementDao().deleteAll();
            DBFactory.sharedSessions().getDBAdvertisementExcludeDao().deleteAll();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static class InstanceHolder {
        private static final AdvertisementManager instance = new AdvertisementManager();
    }

    /**
     * 记录广告位曝光次数
     */
    public boolean recordShow(DBAdvertisement ad, String from) {
        return recordShow(ad, UrlBuilder.createWithPath(from));
    }

    /**
     * 记录广告位曝光次数
     */
    public boolean recordShow(DBAdvertisement ad, UrlBuilder parent) {
        // Returns false only for a null ad; a failed database update still returns true.
        if (ad == null) {
            return false;
        }

        EventBuilder.create("ad_show")
                .withAdId(ad.getId())
                .withId((Object) ad.getId())
                .withType(ad.getType())
                .withPathItem(parent)
                .send();
        try {
            DBAdvertisementDao advertisementDao = DBFactory.sharedSessions().getDBAdvertisementDao();
            // The incremented count is kept on the given object and written back; this is the
            // count saveAdvertisements preserves and isOverLimit checks.
            ad.setShowCount(ad.getShowCount() + 1);
            advertisementDao.update(ad);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return true;
    }

    /**
     * 广告位点击
     */
    public boolean recordClick(DBAdvertisement ad, String from) {
        return recordClick(ad, UrlBuilder.createWithPath(from));
    }

    /**
     * 广告位点击
     */
    public boolean recordClick(DBAdvertisement ad, UrlBuilder parent) {
        if (ad == null) {
            return false;
        }

        EventBuilder.create("ad_click")
                .withAdId(ad.getId())
                .withId((Object) ad.getId())
                .withType(ad.getType())
                .withPathItem(parent)
                .send();

        try {
            DBAdvertisementDao advertisementDao = DBFactory.sharedSessions().getDBAdvertisementDao();
            // Click counterpart of recordShow: the event is sent first, then the click count that
            // isOverLimit compares with maxClickPerson is incremented and stored.
            ad.setClickCount(ad.getClickCount() + 1);
            advertisementDao.update(ad);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return true;
    }


    public void fetchSplash() {
        // Runs only with a saved token; it loads the home, splash and banner types without cache
        // or callback, and the home result triggers the splash image download.
        if (AccountManager.getInstance().getUser().isTokenExist()) {
            loadAdvertisements(null, false, TYPE_HOME, TYPE_SPLASH, TYPE_BANNER);
        }
    }

    /**
     * 获取启动屏广告，可能为空
     */
    public DBAdvertisement getSplashAd() {
        // Only the first home-type ad by sort is considered; it is returned only inside its time
        // window and once its image file exists.
        List<Advertisement> list = queryAdvertisements(AdvertisementManager.TYPE_HOME);
        DBAdvertisement dbAd = null;
        if (list != null && list.size() > 0) {
            dbAd = list.get(0);
        }
        if (AdvertisementHelper.isAdValid(dbAd)) {
            return dbAd;
        }
        return null;
    }

    /**
     * 是否有广告页
     */
    public boolean hasSplashAd() {
        return getSplashAd() != null;
    }


    public File getImageFile(DBAdvertisement pAd) {
        if (pAd != null) {
            // Same path that downloadImage writes to; the file may not exist yet.
            return new File(AdvertisementHelper.getSplashImageDir(), AdvertisementHelper.getImageFileName(pAd.getPicture()));
        }
        return null;
    }

    private static void downloadImage(DBAdvertisement ad, File targetDir) {
        try {
            String loadUrl = ad.getPicture();
            if (loadUrl != null) {
                String fileName = AdvertisementHelper.getImageFileName(loadUrl);
                File fileTarget = new File(targetDir, fileName);
                // An existing file for the same URL hash skips the download.
                if (fileTarget.exists() && fileTarget.isFile()) {
                    return;
                }
                ImageDownloadThread adapter = new ImageDownloadThread(loadUrl, fileTarget);
                adapter.start();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
