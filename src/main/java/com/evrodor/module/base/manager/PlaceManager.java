/*
 * Keeps a local table of areas, each graded as province, city or county, and seeds it from a
 * bundled comma-separated asset whenever the table is empty. It then tops the table up from a
 * server call that asks only for rows newer than the latest stored modify time. The single shared
 * instance owns the sync state: fetchAreas sets syncing, queues callbacks and starts the request.
 * The response listener saves the returned rows and reports success or failure, which notifies and
 * clears the queued callbacks and resets syncing. The query methods read the same table, filtered
 * by grade and parent id.
 */
package com.evrodor.module.base.manager;

import android.app.Activity;
import android.content.res.AssetManager;
import android.database.Cursor;

import com.evrodor.module.base.YeemiaoApp;
import com.evrodor.module.base.api.TypedApiCallback;
import com.evrodor.module.base.api.ApiClient;
import com.evrodor.module.base.api.ApiException;
import com.evrodor.module.base.api.response.ApiResponse;
import com.evrodor.module.base.model.db.DBArea;
import com.evrodor.module.base.model.db.DBFactory;
import com.evrodor.module.base.model.db.dao.DBAreaDao;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;


public class PlaceManager {

    public final static int GRADE_PROVINCE = 1;

    public final static int GRADE_CITY = 2;

    public final static int GRADE_COUNTY = 3;

    public final static long INVALID_ID = -10;

    /**
     * Marks an absent value in an asset line; it becomes null for id columns and 0 for integer
     * columns.
     */
    public static final String NULL_TEXT = "null";

    private static final String SEPARATOR = ",";

    private static PlaceManager instance;

    /**
     * Time of the last successful sync, used by the one-hour throttle in fetchAreas; -1 means none
     * yet.
     */
    private long lastUpdateTime = -1;

    private final String modifyTime;

    /**
     * A copy-on-write list lets callbacks be added from one thread while another iterates them,
     * without a ConcurrentModificationException.
     */
    private CopyOnWriteArrayList<RefreshCallback> refreshCallbacks = new CopyOnWriteArrayList<RefreshCallback>();

    private Thread importThread;

    /**
     * True while a request is outstanding, so a later refresh only queues its callback instead of
     * sending a second request.
     */
    private boolean syncing;

    /**
     * Synchronized so that two threads cannot each build an instance and each start a separate
     * import.
     */
    public static synchronized PlaceManager getInstance() {
        if (instance == null) {
            instance = new PlaceManager();
        }
        return instance;
    }

    private PlaceManager() {
        modifyTime = "";
        // Background seeding runs only when the table is empty at construction.
        if (DBFactory.sharedSessions().getDBAreaDao().count() == 0 && importThread == null) {
            importThread = new Thread() {
                @Override
                public void run() {
                    // Set before the import so that refresh calls made during a slow import wait
                    // for this sync instead of starting their own.
                    syncing = true;
                    importAreasFromAssets();
                    // isInit is true here because this thread has already set syncing, which would
                    // otherwise block its own request.
                    fetchAreas(null, null, false, true);
                    importThread = null;
                }
            };
            importThread.start();
        }
    }

    public interface RefreshCallback {
        void onComplete();
    }

    public void refresh(Activity activity, RefreshCallback refreshCallback, boolean bShowProgress) {
        fetchAreas(activity, refreshCallback, bShowProgress, false);
    }

    private void fetchAreas(Activity activity, RefreshCallback refreshCallback, boolean bShowProgress, boolean isInit) {
        // A call within an hour of the last success completes at once with no request. For
        // example, if the last success was at 10:00, a refresh at 10:30 calls onComplete
        // immediately. With the initial -1 the difference is always large enough to pass.
        if (System.currentTimeMillis() - lastUpdateTime < 1000 * 60 * 60) {
            if (refreshCallback != null) {
                refreshCallback.onComplete();
            }
            return;
        }
        if (refreshCallback != null) {
            refreshCallbacks.add(refreshCallback);
        }
        // When a sync is already running, the callback stays queued and fires when that request
        // finishes.
        if (isInit || !syncing) {
            syncing = true;
            String latestTime = modifyTime;
            Cursor cursor = null;
            try {
                // MAX over an empty table yields one row whose value is null, which is handled in
                // the getAreas call below.
                cursor = DBFactory.sharedSessions().getDBAreaDao().getDatabase().rawQuery("SELECT MAX(MODIFY_TIME) AS TIME FROM AREA", null);
                if (cursor.moveToFirst()) {
                    latestTime = cursor.getString(cursor.getColumnIndex("TIME"));
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (cursor != null) {
                    try {
                        cursor.close();
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            }
            // The latest stored modify time bounds the request to changed rows. When there are no
            // rows, or the query failed, modifyTime is sent instead.
            ApiClient.getAreas(activity, latestTime == null ? modifyTime : latestTime, new UpdateAreaResponseListener(), bShowProgress);
        }
    }

    public List<DBArea> queryProvinces() {
        return DBFactory.sharedSessions().getDBAreaDao().queryBuilder().where(DBAreaDao.Properties.Grade.eq(GRADE_PROVINCE)).list();
    }

    public List<DBArea> queryAllCities() {
        return DBFactory.sharedSessions().getDBAreaDao().queryBuilder().where(DBAreaDao.Properties.Grade.eq(GRADE_CITY)).list();
    }

    public List<DBArea> queryCitiesByProvince(Long provinceId) {
        return DBFactory.sharedSessions().getDBAreaDao().queryBuilder().where(DBAreaDao.Properties.Grade.eq(GRADE_CITY), DBAreaDao.Properties.ParentId.eq(provinceId)).list();
    }

    public List<DBArea> queryCountiesByCity(Long cityId) {
        return DBFactory.sharedSessions().getDBAreaDao().queryBuilder().where(DBAreaDao.Properties.Grade.eq(GRADE_COUNTY), DBAreaDao.Properties.ParentId.eq(cityId)).list();
    }

    /**
     * Runs the same query as queryCountiesByCity but takes a primitive id, so callers cannot pass
     * null.
     */
    public List<DBArea> queryCountiesByCityId(long areaId) {
        return DBFactory.sharedSessions().getDBAreaDao().queryBuilder().where(DBAreaDao.Properties.Grade.eq(GRADE_COUNTY), DBAreaDao.Properties.ParentId.eq(areaId)).list();
    }

    /**
     * A null id returns null without touching the database; load also returns null for an unknown
     * id.
     */
    public DBArea loadArea(Long areaId) {
        if (areaId != null) {
            return DBFactory.sharedSessions().getDBAreaDao().load(areaId);
        }
        return null;
    }

    private static class UpdateAreaResponseListener extends TypedApiCallback<ArrayList<DBArea>> {
        @Override
        public void onComplete(ApiResponse<ArrayList<DBArea>> response) {
            // Stores whatever data the response carries; null or empty data leaves the table as it
            // is.
            handleAreas(response);
        }

        @Override
        public void onSuccess(ApiResponse<ArrayList<DBArea>> response) {
            // Reaches the manager through getInstance, because this static nested class holds no
            // reference to it.
            PlaceManager.getInstance().onRefreshSuccess();
        }

        @Override
        public void onError(ApiException error) {
            PlaceManager.getInstance().onRefreshFailure();
        }

        public void handleAreas(ApiResponse<ArrayList<DBArea>> response) {
            PlaceManager.getInstance().saveAreas(response.getData());

        }
    }

    /**
     * 保存地区，标记为已删除的地区从数据库中移除
     */
    private void saveAreas(List<DBArea> areaList) {
        // Seeds the table first if it is empty, so a delta from the server lands on the full asset
        // set and does not form a partial table.
        importAreasFromAssets();
        int sum = areaList != null ? areaList.size() : 0;
        if (sum > 0) {
            try {
                DBAreaDao dbAreaDao = DBFactory.sharedSessions().getDBAreaDao();
                for (DBArea area : areaList) {
                    // Rows with isDel 1 are deleted by id, and such rows without an id are
                    // skipped. All other rows are upserted, so applying the same list twice gives
                    // the same table.
                    if (area.getIsDel() == 1) {
                        if (area.getId() != null) {
                            dbAreaDao.queryBuilder().where(DBAreaDao.Properties.Id.eq(area.getId())).buildDelete().executeDeleteWithoutDetachingEntities();
                        }
                    } else {
                        dbAreaDao.insertOrReplace(area);
                    }
                }
            } catch (Exception ex) {
                // Rows handled before an exception stay written; the remaining rows in the list
                // are not applied.
                ex.printStackTrace();
            }
        }
    }

    /**
     * 数据库中没有地区时从Assets中导入
     */
    private void importAreasFromAssets() {
        // Rechecked on every call, so only the first import on an empty table reads the asset.
        if (DBFactory.sharedSessions().getDBAreaDao().count() == 0) {
            AssetManager assetMgr = YeemiaoApp.getContext().getAssets();
            InputStream is = null;
            BufferedReader br = null;
            try {
                is = assetMgr.open("data/region");
                br = new BufferedReader(new InputStreamReader(is));
                String line = null;
                String[] values;
                List<DBArea> areas = new ArrayList<DBArea>();
                while ((line = br.readLine()) != null) {
                    values = line.split(SEPARATOR);
                    // Each line needs at least twelve fields. Columns 0 and 1 become Long, with
                    // "null" mapped to null. Columns 2, 8, 9 and 10 become int, with "null" mapped
                    // to 0. The rest are kept as trimmed strings. A short line or a bad number
                    // throws, is caught below, and nothing from the file is inserted.
                    areas.add(new DBArea(NULL_TEXT.equals(values[0].trim()) ? null : Long.parseLong(values[0].trim()), NULL_TEXT.equals(values[1].trim()) ? null : Long.parseLong(values[1].trim()), NULL_TEXT.equals(values[2].trim()) ? 0 : Integer.parseInt(values[2].trim()), values[3].trim(), values[4].trim(), values[5].trim(), values[6]
                            .trim(), values[7].trim(), NULL_TEXT.equals(values[8].trim()) ? 0 : Integer.parseInt(values[8].trim()), NULL_TEXT.equals(values[9].trim()) ? 0 : Integer.parseInt(values[9].trim()), NULL_TEXT.equals(values[10].trim()) ? 0 : Integer.parseInt(values[10]
                            .trim()), values[11].trim()));
                }
                // Inserts all rows in one transaction, after the whole file has been parsed.
                DBFactory.sharedSessions().getDBAreaDao().insertOrReplaceInTx(areas);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                try {
                    if (br != null) {
                        // Closing the reader also closes the wrapped asset stream.
                        br.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private void onRefreshSuccess() {
        for (RefreshCallback callback : refreshCallbacks) {
            callback.onComplete();
        }
        // Clearing the queue makes each callback fire once per sync.
        refreshCallbacks.clear();
        // Only success stamps the time, so after a failure the next refresh may send a request at
        // once.
        lastUpdateTime = System.currentTimeMillis();
        syncing = false;
    }

    private void onRefreshFailure() {
        for (RefreshCallback callback : refreshCallbacks) {
            callback.onComplete();
        }
        refreshCallbacks.clear();
        // syncing is reset here as well, so a failed request does not block later refreshes.
        syncing = false;
    }

    /**
     * 查询地区的上级地区
     */
    public DBArea loadParentArea(long areaId) {
        DBAreaDao areaDao = DBFactory.sharedSessions().getDBAreaDao();
        DBArea area = areaDao.queryBuilder().where(DBAreaDao.Properties.Id.eq(areaId)).unique();
        // Returns null when the area is unknown or has no parent, as with a top-level province.
        if (area != null && area.getParentId() != null) {
            return areaDao.queryBuilder().where(DBAreaDao.Properties.Id.eq(area.getParentId())).unique();
        }
        return null;
    }
}
