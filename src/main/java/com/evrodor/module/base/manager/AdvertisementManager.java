/*
 * Keeps advertisements per type in a local database table, asks the server for fresh ones, and
 * tracks how often each ad was shown or clicked. A load first runs buildLoadPlan, which reads the
 * stored ads of each type, moves ads past their show or click limit into an exclusion table, can
 * hand the stored list to the caller at once, and decides which types still need a request,
 * queuing the caller in that type's ManagerCallbacks. AdvResponseListener then saves each returned
 * list, notifies the queued callbacks through updateCache and, for splash ads, starts a background
 * download of the first image, which isAvailable later requires. recordShow and recordClick
 * persist counters that saveAdvertisements carries over to refreshed ads and isExhausted reads;
 * reset wipes everything.
 */
package com.evrodor.module.base.manager;

import com.evrodor.module.base.model.account.AccountManager;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.evrodor.common.util.FileUtils;
import com.evrodor.common.util.ImageUrlUtils;
import com.evrodor.common.util.GsonUtils;
import com.evrodor.common.util.DateUtils2;
import com.evrodor.common.util.StorageUtils;
import com.evrodor.common.util.StringUtils;
import com.evrodor.module.base.YeemiaoApp;
import com.evrodor.module.base.anlysis.AnalysisEvent;
import com.evrodor.module.base.api.TypedApiCallback;
import com.evrodor.module.base.api.ApiClient;
import com.evrodor.module.base.api.ApiException;
import com.evrodor.module.base.api.response.ApiResponse;
import com.evrodor.module.base.model.db.DBAdvertisement;
import com.evrodor.module.base.model.db.DBAdvertisementExclude;
import com.evrodor.module.base.model.db.DBFactory;
import com.evrodor.module.base.model.db.dao.DBAdvertisementDao;
import com.evrodor.module.base.model.db.dao.DBAdvertisementExcludeDao;
import com.evrodor.module.base.model.vo.Advertisement;
import com.evrodor.module.base.model.vo.Child;
import com.evrodor.module.base.model.vo.User;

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

/**
 * 广告Manager
 */
public class AdvertisementManager {

    /**
     * Type codes are sent to the server, stored in the type column, and looked up as strings in
     * the response map, for example type 20 is read under key "20".
     */
    public static final int TYPE_HOME_BANNER = 0;
    public static final int TYPE_SPLASH = 2;
    public static final int TYPE_POPUP = 3;
    public static final int TYPE_FLOAT = 4;
    public static final int TYPE_ARTICLE_LIST = 20;
    public static final int TYPE_CHILD_PANEL = 21;
    public static final int TYPE_CHILD_DETAIL = 23;
    public static final int TYPE_HEALTH_TIP = 30;

    /**
     * One ManagerCallbacks per type, holding queued callbacks, a loading flag and the last update
     * time; entries are created lazily in buildLoadPlan and never removed.
     */
    private final ConcurrentHashMap<Integer, ManagerCallbacks<List<Advertisement>>> cacheByType = new ConcurrentHashMap<>();

    /**
     * Ids recorded by recordShow when checking is on; kept only in memory, so "once" means once
     * per process until reset clears it.
     */
    private List<Long> shownAdIds = new ArrayList<>();

    private static AdvertisementManager instance;

    private AdvertisementManager() {
        // no instance
    }

    /**
     * Synchronized so that concurrent first calls cannot build two managers with separate caches.
     */
    public static synchronized AdvertisementManager getInstance() {
        if (instance == null) {
            instance = new AdvertisementManager();
        }
        return instance;
    }

    /**
     * Always drops exhausted ads and never returns the stored list synchronously, so the callback
     * is queued on every call and a request is sent unless one for this type is already running;
     * only the child detail type is loaded, scoped to childId.
     */
    public void loadForChild(Long childId,final ManagerCallbacks.LoadCallback<List<Advertisement>> callback) {

        LoadPlan loadPlan = buildLoadPlan(callback, true, false, TYPE_CHILD_DETAIL);

        if (loadPlan.types.size() > 0) {
            // 从http加载
            List<Number>[] regionAndAge = collectRegionAndAge();
            ApiClient.getChildAdvertisements(null,
                    loadPlan.types, regionAndAge[0],regionAndAge[1], loadPlan.advertisementIds,
                    childId,
                    new AdvResponseListener(loadPlan.types));
        }
    }


    /**
     * checkExcluded moves exhausted ads into the exclusion table; hitCacheSync returns the stored
     * list at once and suppresses the request for five minutes after the last update.
     */
    public void loadAdvertisements(final ManagerCallbacks.LoadCallback<List<Advertisement>> callback, boolean checkExcluded,boolean hitCacheSync, final int... types) {
        LoadPlan loadPlan = buildLoadPlan(callback, checkExcluded,hitCacheSync, types);
        if (loadPlan.types.size() > 0) {
            // 从http加载
            List<Number>[] regionAndAge = collectRegionAndAge();
            ApiClient.getAdvertisements(null,
                    loadPlan.types, regionAndAge[0],regionAndAge[1], loadPlan.advertisementIds,
                    new AdvResponseListener(loadPlan.types));

        }
    }

    /**
     * Example with hitCacheSync true and a last update 120000 ms ago: 120000 is below 300000, so
     * the callback is not queued and the type is not requested, and the caller sees only the
     * stored list. When the type is already loading, the callback is queued but the type is not
     * requested again, so it receives the result of the running request.
     */
    private LoadPlan buildLoadPlan(final ManagerCallbacks.LoadCallback<List<Advertisement>> callback, boolean checkExcluded,boolean hitCacheSync, int... types) {
        List<Number> loadTypes = new ArrayList<>();
        List<Long> advertisementIds = new ArrayList<>();
        for (int type : types) {
            ManagerCallbacks<List<Advertisement>> callbacks = cacheByType.get(type);
            if (callbacks == null) {
                callbacks = new ManagerCallbacks<>();
                cacheByType.put(type, callbacks);
            }
            //从数据库中加载
            List<Advertisement> dbAdvertisements = queryAdvertisements(type);
            // queryAdvertisements returns null only when the query failed; an empty table gives an
            // empty list, which is still passed to the callback below.
            if (dbAdvertisements != null) {
                Iterator<Advertisement> iterator = dbAdvertisements.iterator();
                while (iterator.hasNext()) {
                    Advertisement advertisement = iterator.next();
                    if (checkExcluded && isExhausted(advertisement)) { //超过最大显示数或者点击数的广告从列表中移除并加入排除表
                        iterator.remove();
                        excludeAdvertisement(type, advertisement);
                    }
                }
                if (hitCacheSync&&callback != null) { //同步回调数据库中的缓存
                    // The list handed over here already has exhausted ads removed when
                    // checkExcluded is set.
                    ManagerCallbacks.callSuccess(callback, type, dbAdvertisements, true);
                }
            }

            //查找不需显示的广告ids
            List<Long> excludeAdvertisementIds = queryExcludedIds(type);
            // Excluded ids of every listed type go into one list sent with the request, including
            // ids of types not requested this time.
            advertisementIds.addAll(excludeAdvertisementIds);

            // 读取缓存时5分钟内不重复请求http
            if (!hitCacheSync || System.currentTimeMillis() - callbacks.getLastUpdateTime() >= 300000) {
                //处理回调
                callbacks.addCallback(callback);
                if(!callbacks.isLoading()){
                    callbacks.startLoading();
                    loadTypes.add(type);
                }
            }
        }
        LoadPlan loadPlan = new LoadPlan();
        loadPlan.types = loadTypes;
        loadPlan.advertisementIds = advertisementIds;
        return loadPlan;
    }


    /**
     * Mutates the passed list: ads without an id are removed from it. Sort follows position among
     * the kept ads, so ids [null, 7, 9] get sort 0 for 7 and 1 for 9.
     */
    public static void saveAdvertisements(int type, List<Advertisement> advertisements) {
        if (advertisements == null) {
            return;
        }
        int index = 0;
        Iterator<Advertisement> iterator = advertisements.iterator();
        while(iterator.hasNext()){
            Advertisement advertisement = iterator.next();
            Long advertisementId = advertisement.getId();
            if (advertisementId == null) {
                iterator.remove();
                continue;
            }
            try {
                DBAdvertisement localAdvertisement = DBFactory.sharedSessions().getDBAdvertisementDao().load(advertisementId);

                // Show and click counters come from the stored row with the same id; without this
                // each refresh would reset them and exhausted ads would reappear.
                if (localAdvertisement != null) {
                    //把显示和点击数保存在新的广告上
                    advertisement.setClickCount(localAdvertisement.getClickCount());
                    advertisement.setClickCount1(localAdvertisement.getClickCount1());
                    advertisement.setClickCount2(localAdvertisement.getClickCount2());
                    advertisement.setShowCount(localAdvertisement.getShowCount());
                    advertisement.setShowCount1(localAdvertisement.getShowCount1());
                    advertisement.setShowCount2(localAdvertisement.getShowCount2());
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            // attribute and articleAttr are packed into the extra JSON so that copyFromDb can
            // rebuild them when reading back.
            Map<String,Object> extraMap = new HashMap<>();
            if (advertisement.getAttribute() != null) {
                extraMap.put("attribute", advertisement.getAttribute());
            }
            if (advertisement.getArticleAttr() != null) {
                extraMap.put("articleAttr", advertisement.getArticleAttr());
            }
            advertisement.setType(type);
            advertisement.setExtra(GsonUtils.toJson2(extraMap));
            advertisement.setSort(index++);
        }
        try {
            List<DBAdvertisement> dbAdvertisements = new ArrayList<>();
            dbAdvertisements.addAll(advertisements);
            // Every row of the type is deleted before the insert, so ads the server no longer
            // returns vanish along with their counters; an empty list clears the type. The
            // exclusion table is not touched.
            DBFactory.sharedSessions().getDBAdvertisementDao().queryBuilder().where(DBAdvertisementDao.Properties.Type.eq(type)).buildDelete().executeDeleteWithoutDetachingEntities();
            DBFactory.sharedSessions().getDBAdvertisementDao().insertOrReplaceInTx(dbAdvertisements);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }



    /**
     * Rows come back ordered by the sort set in saveAdvertisements and are copied into new
     * Advertisement objects.
     */
    public static List<Advertisement> queryAdvertisements(int type) {
        List<Advertisement> advertisements = null;
        try {
            List<DBAdvertisement> dbAdvertisements = DBFactory.sharedSessions().getDBAdvertisementDao().queryBuilder().where(DBAdvertisementDao.Properties.Type.eq(type)).orderAsc(DBAdvertisementDao.Properties.Sort).list();
            advertisements = new ArrayList<>();
            for (DBAdvertisement dbAdvertisement : dbAdvertisements) {
                Advertisement advertisement = new Advertisement();
                copyFromDb(advertisement, dbAdvertisement);
                advertisements.add(advertisement);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return advertisements;
    }

    /**
     * Fields are copied one by one; if extra is missing, not a JSON object or fails to parse,
     * attribute and articleAttr stay unset and the error is only printed.
     */
    public static void copyFromDb(Advertisement advertisement, DBAdvertisement dbAdvertisement){
        if (advertisement == null || dbAdvertisement == null) {
            return;
        }
        advertisement.setId(dbAdvertisement.getId());
        advertisement.setAdName(dbAdvertisement.getAdName());
        advertisement.setPicture(dbAdvertisement.getPicture());
        advertisement.setLinkType(dbAdvertisement.getLinkType());
        advertisement.setContentLink(dbAdvertisement.getContentLink());
        advertisement.setStartTime(dbAdvertisement.getStartTime());
        advertisement.setEndTime(dbAdvertisement.getEndTime());
        advertisement.setType(dbAdvertisement.getType());
        advertisement.setShowCount(dbAdvertisement.getShowCount());
        advertisement.setShowCount1(dbAdvertisement.getShowCount1());
        advertisement.setShowCount2(dbAdvertisement.getShowCount2());
        advertisement.setClickCount(dbAdvertisement.getClickCount());
        advertisement.setClickCount1(dbAdvertisement.getClickCount1());
        advertisement.setClickCount2(dbAdvertisement.getClickCount2());
        advertisement.setCreateTime(dbAdvertisement.getCreateTime());
        advertisement.setTag(dbAdvertisement.getTag());
        advertisement.setExtra(dbAdvertisement.getExtra());
        String extra = dbAdvertisement.getExtra();
        if (extra != null) {
            try {
                JsonElement jsonElement = GsonUtils.fromJsonClass(extra, JsonElement.class);
                if (jsonElement.isJsonObject()) {
                    JsonObject jsonObject = jsonElement.getAsJsonObject();
                    JsonObject attribute = jsonObject.getAsJsonObject("attribute");
                    if (attribute != null) {
                        advertisement.setAttribute(GsonUtils.fromJsonElement(attribute, Advertisement.Attribute.class));
                    }
                    JsonObject articleAttr = jsonObject.getAsJsonObject("articleAttr");
                    if (articleAttr != null) {
                        advertisement.setArticleAttr(GsonUtils.fromJsonElement(articleAttr, Advertisement.ArticleAttr.class));
                    }
                }
            }catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The duplicate check matches the ad id across all types, so an ad already excluded under
     * another type gets no row for this type.
     */
    private void excludeAdvertisement(int type, Advertisement advertisement) {
        DBAdvertisementExcludeDao excludeDao = DBFactory.sharedSessions().getDBAdvertisementExcludeDao();
        long count = excludeDao.queryBuilder().where(DBAdvertisementExcludeDao.Properties.AdvId.eq(advertisement.getId())).count();
        if (count == 0) {
            excludeDao.insert(new DBAdvertisementExclude(null, type, advertisement.getId().longValue()));
        }
    }

    private List<Long> queryExcludedIds(int type) {
        DBAdvertisementExcludeDao excludeDao = DBFactory.sharedSessions().getDBAdvertisementExcludeDao();
        List<DBAdvertisementExclude> excludes = excludeDao.queryBuilder().where(DBAdvertisementExcludeDao.Properties.Type.eq(type)).list();
        List<Long> advertisementIds = new ArrayList<>();
        for (DBAdvertisementExclude exclude : excludes) {
            advertisementIds.add(exclude.getAdvId());
        }
        return advertisementIds;
    }


    /**
     * A limit of 0 means no limit, and an ad without attribute never counts as exhausted. Example:
     * maxImpression 3 and showCount 3 gives true; showCount 2 gives false.
     */
    private static boolean isExhausted(Advertisement advertisement) {
        Advertisement.Attribute attribute = advertisement.getAttribute();
        if (attribute != null) {
            if ((attribute.maxImpression != 0 && advertisement.getShowCount() >= attribute.maxImpression)
                    || (attribute.maxClickPerson != 0 && advertisement.getClickCount() >= attribute.maxClickPerson)) {
                return true;
            }
        }
        return false;
    }


    /**
     * The types that need a request plus the excluded ids to send with it.
     */
    private static class LoadPlan {

        List<Number> types;

        List<Long> advertisementIds;
    }

    private static class AdvResponseListener extends TypedApiCallback<Map<String, List<Advertisement>>> {

        private List<Number> types;

        AdvResponseListener(List<Number> types) {
            this.types = types;
        }

        @Override
        public void onSuccess(ApiResponse<Map<String, List<Advertisement>>> response) {
            for (Number number : types) {
                int type = number.intValue();
                List<Advertisement> advertisements = null;
                if (response.getData() != null) {
                    advertisements = response.getData().get(number.toString());
                    AdvertisementManager.saveAdvertisements(type, advertisements);
                    AdvertisementManager.getInstance().updateCache(type, advertisements);
                    // Only the first splash ad, by response order, has its image fetched, matching
                    // getSplashAd, which also uses the first one.
                    if (type == TYPE_SPLASH && advertisements != null && advertisements.size() > 0) {
                        DBAdvertisement dbAdvertisement = advertisements.get(0);
                        if (dbAdvertisement != null) {
                            downloadImageIfMissing(dbAdvertisement, getImageDir());
                        }
                    }
                }
                // This call runs even when the response has no data, in which case callbacks
                // receive null.
                AdvertisementManager.getInstance().updateCache(type, advertisements);
            }
        }

        @Override
        public void onError(ApiException error) {
            for (Number number : types) {
                AdvertisementManager.getInstance().updateCache(number.intValue(), new ArrayList<>());
            }
        }
    }


    /**
     * Region ids are distinct and skip null, while month ages keep one entry per child in order,
     * for example regions 5, 5 and null give [5].
     */
    private List<Number>[] collectRegionAndAge() {
        User user = AccountManager.getInstance().getUser();
        List<Number> regionIds = new ArrayList<>();
        List<Number> monthAges = new ArrayList<>();
        for (Child child : user.getAllChildren()) {
            Long regionId = child.getRegionId();
            if (regionId != null && !regionIds.contains(regionId)) {
                regionIds.add(child.getRegionId());
            }
            monthAges.add(child.getMonthAge());
        }
        return new List[]{regionIds, monthAges};
    }


    /**
     * Callbacks still loading are left untouched so the running request can finish; both the ad
     * table and the exclusion table are emptied.
     */
    public void reset(){
        shownAdIds.clear();
        for (Map.Entry<Integer, ManagerCallbacks<List<Advertisement>>> entry : cacheByType.entrySet()) {
            ManagerCallbacks<List<Advertisement>> callbacks = entry.getValue();
            if (callbacks != null && !callbacks.isLoading()) {
                callbacks.reset();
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
     * 记录广告显示，显示次数+1并写入数据库，同一广告只记录一次
     */
    public boolean recordShow(DBAdvertisement dbAdvertisement, String path) {
        return recordShow(dbAdvertisement,path,true);
    }

    /**
     * 记录广告显示，显示次数+1并写入数据库
     * @param needCheck 为true时同一广告只记录一次
     */
    public boolean recordShow(DBAdvertisement dbAdvertisement, String path, boolean needCheck) {
        if (dbAdvertisement == null) {
            return false;
        }
        if(needCheck){
            // Returning false here keeps a repeated view from counting again and from sending a
            // second analytics event.
            if (shownAdIds.contains(dbAdvertisement.getId())) {
                return false;
            }
            shownAdIds.add(dbAdvertisement.getId());
        }

        AnalysisEvent.create("ad_show")
                .put("adId", dbAdvertisement.getId())
                .put("id", dbAdvertisement.getId())
                .put("type", Integer.valueOf(dbAdvertisement.getType()))
                .put("path", path)
                .send();

        DBAdvertisementDao dao = DBFactory.sharedSessions().getDBAdvertisementDao();
        // The increment applies to the passed object, and insertOrReplace writes its whole row, so
        // stale fields on that object overwrite stored ones.
        dbAdvertisement.setShowCount(dbAdvertisement.getShowCount()+1);
        dao.insertOrReplace(dbAdvertisement);
        return true;
    }

    /**
     * 记录广告点击，点击次数+1并写入数据库
     */
    public boolean recordClick(DBAdvertisement dbAdvertisement,String path) {
        if (dbAdvertisement == null) {
            return false;
        }
        AnalysisEvent.create("ad_click")
                .put("adId", dbAdvertisement.getId())
                .put("id", dbAdvertisement.getId())
                .put("type", Integer.valueOf(dbAdvertisement.getType()))
                .put("path", path)
                .send();

        DBAdvertisementDao dao = DBFactory.sharedSessions().getDBAdvertisementDao();
        dbAdvertisement.setClickCount(dbAdvertisement.getClickCount()+1);
        dao.insertOrReplace(dbAdvertisement);
        return true;
    }


    /**
     * Refreshes four types with exhaustion checks, without a callback and without the five-minute
     * throttle.
     */
    public void refreshAll() {
        loadAdvertisements(null, true,false,TYPE_SPLASH, TYPE_HOME_BANNER, TYPE_POPUP, TYPE_FLOAT);
    }


    /**
     * Only the first ad by sort is considered; if it is unavailable null is returned even when
     * later splash ads would qualify. With no stored ads the null reference passes isAvailable and
     * null is returned.
     */
    public DBAdvertisement getSplashAd() {
        List<Advertisement> dbAdvertisements= queryAdvertisements(TYPE_SPLASH);
        DBAdvertisement dbAdvertisement = null;
        if(dbAdvertisements!=null&&dbAdvertisements.size()>0){
            dbAdvertisement = dbAdvertisements.get(0);
        }
        if(isAvailable(dbAdvertisement)){
            return dbAdvertisement;
        }
        return null;
    }

    public boolean hasSplashAd(){
        return getSplashAd()!=null;
    }

    public File getImageFile(DBAdvertisement dbAdvertisement) {
        return new File(getImageDir(), getImageFileName(dbAdvertisement.getPicture()));
    }

    /**
     * 数据广告是否可以显示
     * @param dbAdvertisement DBAdvertisement对象
     * @return true 可用 false 不可用
     */
    public boolean isAvailable(DBAdvertisement dbAdvertisement) {
        if (dbAdvertisement == null) {
            return true;
        }
        String startTime = dbAdvertisement.getStartTime();
        String endTime = dbAdvertisement.getEndTime();
        if (startTime == null || endTime == null) {
            return false;
        }
        File imageFile = new File(getImageDir(), AdvertisementManager.getImageFileName(dbAdvertisement.getPicture()));
        if (imageFile.exists() && imageFile.isFile()) {
            Date start = DateUtils2.parseDate(startTime, "yyyy-MM-dd HH:mm:ss");
            Date end = DateUtils2.parseDate(endTime, "yyyy-MM-dd HH:mm:ss");
            Date nowTime = new Date();
            return start.getTime() <= nowTime.getTime() && nowTime.getTime() <= end.getTime();
        }
        return false;
    }

    private static File getImageDir() {
        return StorageUtils.getDirectory("splash_adv_image");
    }

    /**
     * The file name is a hash of the picture URL, so the downloader, getImageFile and isAvailable
     * all resolve the same URL to the same file.
     */
    private static String getImageFileName(String pictureUrl) {
        return StringUtils.hash(pictureUrl);
    }

    /**
     * Skips the download when the file is already present, so repeated splash responses with the
     * same picture fetch it once.
     */
    private static void downloadImageIfMissing(DBAdvertisement dbAdvertisement, File imageDir) {
        String pictureUrl = dbAdvertisement.getPicture();
        if (pictureUrl == null) {
            return;
        }
        String fileName = getImageFileName(pictureUrl);
        File targetFile = new File(imageDir, fileName);
        if (targetFile.exists() && targetFile.isFile()) {
            return;
        }
        downloadImage(pictureUrl, targetFile);
    }

    private static void downloadImage(String url, File targetFile) {
        new ImageDownloadThread(url, targetFile).start();
    }

    /**
     * Requests a cropped thumbnail no larger than 720 by 1280 or the screen, whichever is smaller,
     * blocks this thread until the download finishes, then copies the result to the target file.
     */
    private static class ImageDownloadThread extends Thread {

        private String url;

        private File targetFile;

        private ImageDownloadThread(String url, File targetFile) {
            this.url = url;
            this.targetFile = targetFile;
        }

        @Override
        public void run() {
            File imageFile = null;
            try {
                DisplayMetrics metrics = new DisplayMetrics();
                WindowManager windowManager = (WindowManager) YeemiaoApp.getInstance().getSystemService(Context.WINDOW_SERVICE);
                windowManager.getDefaultDisplay().getMetrics(metrics);
                String loadUrl = ImageUrlUtils.cropThumbnail(url, Math.min(720, metrics.widthPixels), Math.min(1280, metrics.heightPixels));
                imageFile = com.bumptech.glide.Glide.with(YeemiaoApp.getInstance()).download(loadUrl).apply(new com.bumptech.glide.request.RequestOptions().skipMemoryCache(true).diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.DATA)).submit(Integer.MIN_VALUE, Integer.MIN_VALUE).get();
            } catch (InterruptedException e) {
                e.printStackTrace();
            } catch (ExecutionException e) {
                e.printStackTrace();
            }
            // The class lock serializes the copy, so two threads writing the same file cannot
            // interleave, and a file that already exists is kept.
            synchronized (AdvertisementManager.class) {
                if (imageFile != null && imageFile.exists() && targetFile != null) {
                    if (targetFile.exists() && targetFile.isFile()) {
                        return;
                    }
                    if (!targetFile.getParentFile().exists()) {
                        targetFile.getParentFile().mkdirs();
                    }
                    try {
                        targetFile.createNewFile();
                        FileUtils.copyFile(imageFile, targetFile);
                    } catch (IOException e) {
                        e.printStackTrace();
                        // A partly written file is deleted so that isAvailable does not treat it
                        // as a cached image.
                        targetFile.delete();
                    }
                    targetFile = null;
                    url = null;
                }
            }
        }
    }

    /**
     * Types never passed through buildLoadPlan have no entry, so nothing is notified for them.
     */
    private void updateCache(int type, List<Advertisement> advertisements) {
        ManagerCallbacks<List<Advertisement>> callbacks = cacheByType.get(type);
        if (callbacks != null) {
            callbacks.notifySuccess(type, advertisements,false);
        }
    }
}
