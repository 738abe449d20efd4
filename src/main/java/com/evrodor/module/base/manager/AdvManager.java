/*
 * Caches advertisements in the local advertisement table and fetches fresh ones for the home slot,
 * the home banner, the popup and the splash screen, reporting results through AdvLoadCallback. The
 * load methods first read the table and pass any cached rows to the callback, then send a request
 * filtered by the children's region ids and month ages. Each response listener rewrites its type's
 * rows before calling back. Popup and splash ads are kept as one row each, whose id is the type
 * constant. Splash pictures are downloaded by Glide into a private directory, and isAdvValid
 * accepts a splash ad only once its file is on disk and the current time lies within its time
 * window.
 */
package com.evrodor.module.base.manager;

import com.evrodor.module.base.model.account.AccountManager;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.transition.Transition;
import com.bumptech.glide.request.target.SimpleTarget;
import com.evrodor.common.util.BitmapUtils;
import com.evrodor.common.util.DateUtils2;
import com.evrodor.common.util.FileUtils;
import com.evrodor.common.util.HashUtils;
import com.evrodor.module.base.YeemiaoApp;
import com.evrodor.module.base.api.Api;
import com.evrodor.module.base.api.ApiException;
import com.evrodor.module.base.api.ApiListener;
import com.evrodor.module.base.api.response.AdvertisementListResponse;
import com.evrodor.module.base.api.response.AdvertisementResponse;
import com.evrodor.module.base.model.db.DBAdvertisement;
import com.evrodor.module.base.model.db.DBFactory;
import com.evrodor.module.base.model.db.dao.DBAdvertisementDao;
import com.evrodor.module.base.model.vo.Child;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

public class AdvManager {

    private static AdvManager instance;

    public static AdvManager getInstance() {
        if (instance == null) {
            instance = new AdvManager();
        }
        return instance;
    }

    /**
     * The negative type values also serve as primary keys: the popup and splash rows are stored
     * with id -2000 and -3000 so that load((long) type) finds their single cached row, while
     * TYPE_HOME (0) is only passed as the type argument in the home callback.
     */
    public static final int TYPE_HOME = 0;//首页广告

    public static final int TYPE_BANNER = -1000;//首页Banner

    public static final int TYPE_POPUP = -2000;

    public static final int TYPE_SPLASH = -3000;//启动页广告

    /**
     * Starts at 0, so the first requestSplashAdv call always passes the 15-minute throttle.
     */
    private long lastSplashRequestTime;

    private AdvManager() {
    }


    /**
     * Builds the two filter lists sent with every ad request: index 0 holds distinct non-null
     * region ids and index 1 holds one month age per child, duplicates kept. Example: children
     * with regions 5, 5, null and ages 3, 12, 3 give [5] and [3, 12, 3]. Requires a logged-in user
     * whose getAllChildren result can be iterated.
     */
    private List<Number>[] getChildFilterLists() {
        List<Number> regionIds = new ArrayList<>();
        List<Number> childAges = new ArrayList<>();
        List<Child> children = AccountManager.getInstance().getUser().getAllChildren();
        for (Child child : children) {
            if (child.getRegionId() != null) {
                if (!regionIds.contains(child.getRegionId())) {
                    regionIds.add(child.getRegionId());
                }
            }
            childAges.add(child.getMonthAge());
        }
        return new List[]{regionIds, childAges};
    }

    /**
     * 清除所有广告数据
     */
    public void clearAdvertisements() {
        DBAdvertisementDao advertisementDao = DBFactory.sharedSessions().getDBAdvertisementDao();
        advertisementDao.deleteAll();
    }


    /**
     * Adds one to the first click counter and writes the whole entity back with insertOrReplace,
     * so any other field changed on this object in memory is persisted too; a null ad is ignored.
     */
    public void incrementClickCount1(DBAdvertisement advertisement) {
        if (advertisement != null) {
            //更新广告点击点击量
            DBAdvertisementDao advertisementDao = DBFactory.sharedSessions().getDBAdvertisementDao();
            advertisement.setClickCount1(advertisement.getClickCount1() + 1);
            advertisementDao.insertOrReplace(advertisement);
        }
    }

    /**
     * Same as incrementClickCount1 but for the second counter; the two counters are stored
     * independently.
     */
    public void incrementClickCount(DBAdvertisement advertisement) {
        if (advertisement != null) {
            //更新广告点击点击量
            DBAdvertisementDao advertisementDao = DBFactory.sharedSessions().getDBAdvertisementDao();
            advertisement.setClickCount(advertisement.getClickCount() + 1);
            advertisementDao.insertOrReplace(advertisement);
        }
    }

    /**
     * Unlike the banner and popup loaders, this reads no cache first: the callback fires at most
     * once, after the response has been filtered by show count.
     */
    public void loadHomeAdv(AdvLoadCallback callback) {
        List<Number>[] childConditions = getChildFilterLists();
        Api.getHomeAdv(null, childConditions[0], childConditions[1], new HomeAdvResponseListener(callback));
    }

    /**
     * 加载首页Banner广告数据
     *
     * @param callback 广告加载回调
     */
    public void loadHomeBannerAdv(AdvLoadCallback callback) {
        // The callback may fire twice, once now with the cached banners and again when the
        // response arrives, so callers must accept a repeated TYPE_BANNER delivery that replaces
        // the first.
        DBAdvertisementDao advertisementDao = DBFactory.sharedSessions().getDBAdvertisementDao();
        List<DBAdvertisement> advertisements = advertisementDao.queryBuilder().where
                (DBAdvertisementDao.Properties.Type.eq(TYPE_BANNER)).list();
        if (advertisements != null && advertisements.size() > 0) {
            callback.onAdvLoaded(TYPE_BANNER, advertisements);
        }
        List<Number>[] childConditions = getChildFilterLists();
        Api.getHomeBannerAdv(null, childConditions[0], childConditions[1], new HomeBannerAdvResponseListener(callback));
    }

    /**
     * Serves the cached popup immediately, then requests a new one; the listener calls back again
     * only when no popup row was cached before, otherwise it just updates that row for next time.
     */
    public void loadAdvByType(AdvLoadCallback callback) {
        DBAdvertisementDao advertisementDao = DBFactory.sharedSessions().getDBAdvertisementDao();
        List<DBAdvertisement> advertisements = advertisementDao.queryBuilder().where
                (DBAdvertisementDao.Properties.Type.eq(AdvManager.TYPE_POPUP)).list();
        if (advertisements != null && advertisements.size() > 0) {
            callback.onAdvLoaded(AdvManager.TYPE_POPUP, advertisements);
        }
        List<Number>[] childConditions = getChildFilterLists();
        Api.getPopupAdv(null, childConditions[0], childConditions[1], new GetAdvByTypeResponseListener(AdvManager.TYPE_POPUP, callback));
    }

    /**
     * Keeps one row per type whose id equals the type, so a later load((long) type) finds it
     * without a query.
     */
    private static class GetAdvByTypeResponseListener extends ApiListener<AdvertisementResponse> {

        private AdvLoadCallback callback;

        private int type;

        GetAdvByTypeResponseListener(int type, AdvLoadCallback callback) {
            this.type = type;
            this.callback = callback;
        }

        @Override
        public void onSuccess(AdvertisementResponse response) {
            DBAdvertisement DBAdvertisement = response.getData();
            if (DBAdvertisement != null) {
                DBAdvertisementDao advertisementDao = DBFactory.sharedSessions().getDBAdvertisementDao();
                // Looks the row up by id; rows of this type stored under another id are not found
                // here and are removed in the branch below.
                DBAdvertisement cache = advertisementDao.load((long) type);
                if (cache == null) {
                    // No row with id == type exists, so any stray rows of this type are deleted
                    // before the response is stored under id == type, keeping at most one cached
                    // row.
                    advertisementDao.queryBuilder().where
                            (DBAdvertisementDao.Properties.Type.eq(type)).buildDelete().executeDeleteWithoutDetachingEntities();
                    DBAdvertisement.setId((long) type);
                    DBAdvertisement.setType(type);
                    DBFactory.sharedSessions().getDBAdvertisementDao().insertOrReplace(DBAdvertisement);
                    if (callback != null) {
                        List<DBAdvertisement> list = new ArrayList<>(1);
                        list.add(DBAdvertisement);
                        callback.onAdvLoaded(type, list);
                    }
                } else {
                    // Only these six fields are copied, so counters such as click and show counts
                    // on the cached row survive a refresh, and the callback is not invoked because
                    // loadAdvByType already delivered the cached row.
                    cache.setStartTime(DBAdvertisement.getStartTime());
                    cache.setEndTime(DBAdvertisement.getEndTime());
                    cache.setAdName(DBAdvertisement.getAdName());
                    cache.setPicture(DBAdvertisement.getPicture());
                    cache.setContentLink(DBAdvertisement.getContentLink());
                    cache.setLinkType(DBAdvertisement.getLinkType());
                    advertisementDao.update(cache);
                }
            }
            // Dropping the callback reference means the listener can deliver at most one result.
            callback = null;
        }

        @Override
        public void onError(ApiException error) {
            callback = null;
        }
    }

    /**
     * Receives the home ad list and delivers at most one ad: the newest one whose cached row has
     * never been shown.
     */
    private static class HomeAdvResponseListener extends ApiListener<AdvertisementListResponse> {

        private AdvLoadCallback callback;

        HomeAdvResponseListener(AdvLoadCallback callback) {
            this.callback = callback;
        }

        @Override
        public void onSuccess(AdvertisementListResponse response) {
            if (response.getData() != null) {
                List<DBAdvertisement> DBAdvertisements = response.getData();
                // Orders newest createTime first; when either time is null the pair compares
                // equal, so those ads keep their relative order because Collections.sort is
                // stable.
                Collections.sort(DBAdvertisements, new Comparator<DBAdvertisement>() {

                    @Override
                    public int compare(DBAdvertisement lhs, DBAdvertisement rhs) {
                        return compareByCreateTime(lhs, rhs);
                    }

                    int compareByCreateTime(DBAdvertisement lhs, DBAdvertisement rhs) {
                        if (lhs.getCreateTime() != null && rhs.getCreateTime() != null) {
                            return rhs.getCreateTime().compareTo(lhs.getCreateTime());
                        }
                        return 0;
                    }
                });
                DBAdvertisementDao advertisementDao = DBFactory.sharedSessions().getDBAdvertisementDao();
                // Loads every cached row of any type; the ids in the response are matched against
                // these rows below.
                List<DBAdvertisement> cacheAdv = advertisementDao.loadAll();
                // 只回调第一条尚未展示过的广告
                for (DBAdvertisement advertisement : DBAdvertisements) {
                    boolean alreadyShowMaxCount = false;
                    if (cacheAdv != null && cacheAdv.size() > 0) {
                        for (DBAdvertisement advertisement1 : cacheAdv) {
                            // An ad counts as seen when a cached row with the same id has
                            // showCount of 1 or more. Example: response [A id 1, B id 2] with
                            // cached A showing 1 delivers B.
                            if (advertisement.getId().equals(advertisement1.getId()) && advertisement1.getShowCount() >= 1) {
                                alreadyShowMaxCount = true;
                                break;
                            }
                        }
                    }
                    if (!alreadyShowMaxCount) {
                        if (callback != null) {
                            List<DBAdvertisement> list = new ArrayList<>();
                            list.add(advertisement);
                            // The show count comes from the response object, plus one; saving it
                            // makes this ad count as seen on the next response.
                            advertisement.setShowCount(advertisement.getShowCount() + 1);
                            advertisementDao.insertOrReplace(advertisement);
                            callback.onAdvLoaded(0, list);
                        }
                        // Stops after the first unseen ad even when the callback is null, in which
                        // case nothing is saved.
                        break;
                    }
                }
            }
            callback = null;
        }

        @Override
        public void onError(ApiException error) {
            callback = null;
        }
    }

    // 首页Banner广告请求Listener
    private static class HomeBannerAdvResponseListener extends ApiListener<AdvertisementListResponse> {

        private AdvLoadCallback callback;

        HomeBannerAdvResponseListener(AdvLoadCallback callback) {
            this.callback = callback;
        }

        @Override
        public void onSuccess(AdvertisementListResponse response) {
            // 重置缓存数据中的的Banner数据
            DBFactory.sharedSessions().getDBAdvertisementDao().queryBuilder().
                    where(DBAdvertisementDao.Properties.Type.eq(TYPE_BANNER)).buildDelete().executeDeleteWithoutDetachingEntities();
            if (response.getData() != null) {
                List<DBAdvertisement> DBAdvertisements = response.getData();
                // The banner rows were already deleted above, so an empty or null list leaves no
                // cached banners; on an empty list this returns before the callback and before the
                // reference is dropped.
                if (DBAdvertisements.size() == 0) {
                    return;
                }
                for (DBAdvertisement advertisement : DBAdvertisements) {
                    // Banner rows keep the ids sent by the server and are tagged only by type,
                    // unlike popup and splash rows, which use the type as their id.
                    advertisement.setType(AdvManager.TYPE_BANNER);
                }
                DBFactory.sharedSessions().getDBAdvertisementDao().insertOrReplaceInTx(DBAdvertisements);
                if (callback != null) {
                    callback.onAdvLoaded(AdvManager.TYPE_BANNER, DBAdvertisements);
                }
            }
            callback = null;
        }

        @Override
        public void onError(ApiException error) {
            callback = null;
        }
    }


    public void requestSplashAdv(){
        // Throttles requests to one per 900000 ms (15 minutes); the timestamp is set before the
        // request, so a failed request still waits for the full interval.
        if (System.currentTimeMillis() - lastSplashRequestTime >= 1000 * 60 * 15) {
            List<Number>[] childConditions = getChildFilterLists();
            lastSplashRequestTime = System.currentTimeMillis();
            // No callback is passed: the response only refreshes the cached row and downloads the
            // picture, which a later getSplashAdv call picks up.
            Api.getSplashAdv(null, childConditions[0], childConditions[1], new SplashResponseListener(null));
        }
    }

    public DBAdvertisement getSplashAdv() {
        // Reads the cached row before triggering a refresh, so a new splash ad is only returned on
        // a later call, once it is stored and its picture saved.
        DBAdvertisement advertisement = DBFactory.sharedSessions().getDBAdvertisementDao().load((long) TYPE_SPLASH);
        requestSplashAdv();
        // A missing row passes isAdvValid, but the method still returns null in that case because
        // the row itself is null.
        if (!isAdvValid(advertisement)) {
            return null;
        }
        return advertisement;
    }

    /**
     * In-memory only; it lives on the singleton until it is cleared and is not saved anywhere.
     */
    private Drawable cachedSplashDrawable;

    public void setSplashDrawable(Drawable drawable) {
        cachedSplashDrawable = drawable;
    }

    public Drawable getSplashDrawable() {
        return cachedSplashDrawable;
    }

    public void clearSplashDrawable() {
        cachedSplashDrawable = null;
    }

    public boolean hasSplashAdv() {
        return getSplashAdv() != null;
    }

    /**
     * Uses the same hashed-URL file name that cacheAdvPicture writes and isAdvValid checks.
     */
    public File getPictureFile(DBAdvertisement advertisement) {
        return new File(getSplashImageDir(), HashUtils.hash(advertisement.getPicture()));
    }

    /**
     * Requires both time strings, the downloaded picture file and a current time inside the
     * inclusive window. Example: start "2020-01-01 00:00:00" and end "2020-01-02 00:00:00" accept
     * any moment between them, including both ends.
     */
    public boolean isAdvValid(DBAdvertisement advertisement) {
        if (advertisement == null) {
            return true;
        }
        String startTime = advertisement.getStartTime();
        String endTime = advertisement.getEndTime();
        if (startTime == null || endTime == null) {
            return false;
        }
        File file = new File(getSplashImageDir(), HashUtils.hash(advertisement.getPicture()));
        if (!(file.exists() && file.isFile())) {
            return false;
        }
        Date startDate = DateUtils2.parseDate(startTime, "yyyy-MM-dd HH:mm:ss");
        Date endDate = DateUtils2.parseDate(endTime, "yyyy-MM-dd HH:mm:ss");
        Date date = new Date();
        return startDate.getTime() <= date.getTime() && date.getTime() <= endDate.getTime();
    }

    /**
     * Stores only the first ad in the list under id TYPE_SPLASH, following the same
     * insert-or-update rule as the popup listener, then starts the picture download.
     */
    private static class SplashResponseListener extends ApiListener<AdvertisementListResponse> {

        private AdvLoadCallback callback;

        SplashResponseListener(AdvLoadCallback callback) {
            this.callback = callback;
        }

        @Override
        public void onSuccess(AdvertisementListResponse response) {
            List<DBAdvertisement> advertisements = response.getData();
            if(advertisements == null||advertisements.size()==0){
                return;
            }
            DBAdvertisement advertisement = advertisements.get(0);
            if (advertisement != null) {
                DBAdvertisementDao advertisementDao = DBFactory.sharedSessions().getDBAdvertisementDao();
                DBAdvertisement cache = advertisementDao.load((long) TYPE_SPLASH);
                if (cache == null) {
                    advertisementDao.queryBuilder().where
                            (DBAdvertisementDao.Properties.Type.eq(TYPE_SPLASH)).buildDelete().executeDeleteWithoutDetachingEntities();
                    advertisement.setId((long) TYPE_SPLASH);
                    advertisement.setType(TYPE_SPLASH);
                    DBFactory.sharedSessions().getDBAdvertisementDao().insertOrReplace(advertisement);
                    if (callback != null) {
                        List<DBAdvertisement> list = new ArrayList<>(1);
                        list.add(advertisement);
                        callback.onAdvLoaded(TYPE_SPLASH, list);
                    }
                } else {
                    cache.setStartTime(advertisement.getStartTime());
                    cache.setEndTime(advertisement.getEndTime());
                    cache.setAdName(advertisement.getAdName());
                    cache.setPicture(advertisement.getPicture());
                    cache.setContentLink(advertisement.getContentLink());
                    cache.setLinkType(advertisement.getLinkType());
                    advertisementDao.update(cache);
                }
                // Runs after both the insert and the update, so a changed picture URL replaces the
                // previous file in the directory.
                cacheAdvPicture(advertisement, getSplashImageDir());
            }
            callback = null;
        }

        @Override
        public void onError(ApiException error) {
            callback = null;
        }
    }


    private static File getSplashImageDir() {
        return FileUtils.getDir("splash_adv_image");
    }

    /**
     * Keeps one picture per directory, named by the hash of its URL: other files are deleted until
     * the matching name is found, and the download runs only when no match exists.
     */
    private static void cacheAdvPicture(DBAdvertisement advertisement, File dir) {
        String url = advertisement.getPicture();
        if (url != null) {
            String picNameMD5 = HashUtils.hash(url);
            boolean exists = false;
            // 删除目录中的其他图片，遇到同名文件则不再下载
            try {
                File[] files = dir.listFiles();
                if (files != null) {
                    // The loop stops at the first match, so files listed after the matching one
                    // are not deleted.
                    for (File file : files) {
                        if (picNameMD5.equals(file.getName())) {
                            exists = true;
                            break;
                        } else {
                            file.delete();
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (!exists) {
                Glide.with(YeemiaoApp.getInstance()).asBitmap().load(url).into(new ImageFileTarget(new File(dir, picNameMD5)));
            }
        }
    }

    /**
     * Glide target that saves the decoded bitmap to a file on a new thread, keeping the file write
     * off the thread that delivers the resource.
     */
    private static class ImageFileTarget extends SimpleTarget<Bitmap> implements Runnable {

        private File targetFile;

        private Bitmap pendingBitmap;

        private ImageFileTarget(File targetFile) {
            this.targetFile = targetFile;
        }

        @Override
        public void onResourceReady(Bitmap bitmap, Transition<? super Bitmap> transition) {
            pendingBitmap = bitmap;
            new Thread(this).start();
        }

        @Override
        public void run() {
            // The lock on AdvManager.class makes each save finish before the next one starts; an
            // existing file is left untouched, and the references are cleared after the save.
            synchronized (AdvManager.class) {
                if (pendingBitmap != null && targetFile != null) {
                    if (!(targetFile.exists() && targetFile.isFile())) {
                        if (!targetFile.getParentFile().exists()) {
                            targetFile.getParentFile().mkdirs();
                        }
                        BitmapUtils.save(pendingBitmap, targetFile);
                        pendingBitmap = null;
                        targetFile = null;
                    }
                }
            }
        }
    }

    /**
     * The type argument is one of the TYPE_ constants; advList holds at least one ad whenever the
     * code in this class invokes it.
     */
    public interface AdvLoadCallback {

        void onAdvLoaded(int type, List<DBAdvertisement> advList);
    }
}
