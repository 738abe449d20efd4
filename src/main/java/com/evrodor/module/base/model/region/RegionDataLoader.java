/*
 * Keeps a local AREA table of regions in step with the server and answers province, city, child
 * and single-area lookups from it. sync is the entry point. After a successful sync it runs at
 * most once an hour, and it collects listeners while a sync is in flight. When the table is empty,
 * it first seeds the table from a comma-separated asset on a background thread. The remote request
 * sends the newest local MODIFY_TIME. The callback applies deletions and upserts, then calls and
 * clears the listeners in onSuccess or onError, both of which also reset syncing. Lookups return
 * null on null input or on a query exception.
 */
package com.evrodor.module.base.model.region;

import android.content.res.AssetManager;
import android.database.Cursor;

import com.evrodor.module.base.YeemiaoApp;
import com.evrodor.module.base.api.ApiException;
import com.evrodor.module.base.api.TypedApiCallback;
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

public class RegionDataLoader {

    /**
     * True from the start of a sync until the remote callback's onSuccess or onError runs. While
     * it is true, further sync calls only queue their listener.
     */
    private boolean syncing;

    /**
     * -1 means never synced, so the first hourly check always passes. It is set only in
     * notifyFinished, so a failed request does not start the one-hour throttle.
     */
    private long lastSyncTime = -1;

    public static final long INVALID_TIME = -10L;

    /**
     * Fallback modifyTime filter, used when the MAX query fails or yields null.
     */
    private final String defaultModifyTime  = "2020-04-22 19:32:00";


    public interface OnFinishListener {
        void onFinish();
    }

    /**
     * Pending listeners, each called once and then cleared when the request ends. Copy-on-write
     * iteration uses a snapshot, so a sync adding a listener during notification does not throw.
     */
    private CopyOnWriteArrayList<OnFinishListener> listeners = new CopyOnWriteArrayList<>();

    private RegionDataLoader() {
    }


    /**
     * The holder class is initialised on the first call, and JVM class initialisation makes
     * creation of the single instance thread-safe.
     */
    public static RegionDataLoader getInstance() {
        return SingletonHolder.INSTANCE;
    }


    /**
     * For example, if the last success was 1000 ms ago, then 1000 < 3600000, so the listener runs
     * at once on the caller's thread and is never queued.
     */
    public synchronized void sync(OnFinishListener listener) {
        if (System.currentTimeMillis() - lastSyncTime < 3600000L) {
            // 每小时最多同步一次
            if (listener != null) {
                listener.onFinish();
            }
            return;
        }
        if (listener != null) {
            listeners.add(listener);
        }
        if (syncing) {
            return;
        }
        syncing = true;
        // The empty-table path runs the asset parse, the bulk insert and the fetch off the
        // caller's thread. The else path runs fetchRemoteRegions on the caller's thread, including
        // its MAX query.
        if (DBFactory.sharedSessions().getDBAreaDao().count() == 0 && syncThread == null) {
            // 本地没有地区数据，则先从本地导入，再同步远程
            syncThread = new Thread() {
                @Override
                public void run() {
                    // 解析本地地区数据
                    importLocalRegions();
                    // 请求远程地区数据
                    fetchRemoteRegions();

                    // Clearing the reference lets a later sync on an empty table start a new
                    // thread.
                    syncThread = null;
                }
            };

            syncThread.start();
        } else {
            fetchRemoteRegions();
        }
    }
    /**
     * Values stored in the Grade column.
     */
    public static final int LEVEL_PROVINCE = 1;
    public static final int LEVEL_CITY = 2;
    public static final int LEVEL_COUNTY = 3;

    /**
     * Literal text in the asset for a missing value: it becomes null for the two Long fields and 0
     * for the int fields.
     */
    public static final String NULL_TEXT = "null";

    /**
     * Fields are split on every comma, so no field value can itself contain a comma.
     */
    private static final String SEPARATOR = ",";

    private Thread syncThread;

    /**
     * Does nothing once the table has any row, so calling it from both the seeding thread and
     * saveRegions is harmless. Every line needs at least 12 fields. A short or malformed line
     * throws and is caught before the insert, so a bad file inserts nothing at all.
     */
    private void importLocalRegions() {
        if (DBFactory.sharedSessions().getDBAreaDao().count() == 0) {
            AssetManager assets = YeemiaoApp.getInstance().getAssets();
            BufferedReader reader = null;
            try {
                InputStream inputStream = assets.open("data/region");
                reader = new BufferedReader(new InputStreamReader(inputStream));
                String line;
                List<DBArea> list = new ArrayList<>();
                String[] parts;
                while ((line = reader.readLine()) != null) {
                    parts = line.split(SEPARATOR);
                    // Fields 0 and 1 map to Long, and fields 2, 8, 9 and 10 map to int. The rest
                    // are trimmed strings. For example, " null " trims to "null" and yields null
                    // in field 0 or 0 in field 2.
                    list.add(new DBArea(
                            NULL_TEXT.equals(parts[0].trim()) ? null : Long.parseLong(parts[0].trim()),
                            NULL_TEXT.equals(parts[1].trim()) ? null : Long.parseLong(parts[1].trim()),
                            NULL_TEXT.equals(parts[2].trim()) ? 0 : Integer.parseInt(parts[2].trim()),
                            parts[3].trim(),
                            parts[4].trim(),
                            parts[5].trim(),
                            parts[6].trim(),
                            parts[7].trim(),
                            NULL_TEXT.equals(parts[8].trim()) ? 0 : Integer.parseInt(parts[8].trim()),
                            NULL_TEXT.equals(parts[9].trim()) ? 0 : Integer.parseInt(parts[9].trim()),
                            NULL_TEXT.equals(parts[10].trim()) ? 0 : Integer.parseInt(parts[10].trim()),
                            parts[11].trim()
                    ));

                }

                // All parsed rows go in one transaction, and rows with an existing key are
                // replaced.
                DBFactory.sharedSessions().getDBAreaDao().insertOrReplaceInTx(list);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (reader != null) {
                    try {
                        reader.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    private void fetchRemoteRegions() {
        String pattern = defaultModifyTime;

        Cursor cursor = null;
        try {
            // 取本地最新的修改时间，用于增量同步
            cursor = DBFactory.sharedSessions().getDBAreaDao().getDatabase().rawQuery("SELECT MAX(MODIFY_TIME) AS TIME FROM AREA", null);
            if (cursor.moveToFirst()) {
                pattern = cursor.getString(cursor.getColumnIndex("TIME"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                try {
                    cursor.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        // onComplete persists the data. Only onSuccess and onError touch the listeners, the
        // throttle time and syncing.
        RegionApi.requestRegionList(pattern == null ? defaultModifyTime : pattern, new TypedApiCallback<ArrayList<DBArea>>() {
            @Override
            public void onComplete(ApiResponse<ArrayList<DBArea>> response) {
                saveRegions(response);
            }

            @Override
            public void onSuccess(ApiResponse<ArrayList<DBArea>> response) {
                notifyFinished(response);
            }

            public void saveRegions(ApiResponse<ArrayList<DBArea>> response) {
                // If the table is still empty here, it is seeded from the asset before the remote
                // changes are applied.
                importLocalRegions();

                ArrayList<DBArea> list = response.getData();
                int count = list != null ? list.size() : 0;
                if (count > 0) {
                    try {
                        DBAreaDao dao = DBFactory.sharedSessions().getDBAreaDao();
                        for (DBArea area : list) {
                            // isDel 1 deletes by id, and an item with a null id is skipped. Any
                            // other value upserts. For example, {id 42, isDel 1} removes row 42,
                            // and {id 43, isDel 0} inserts or replaces row 43.
                            if (area.getIsDel() == 1) {
                                if (area.getId() != null) {
                                    dao.queryBuilder().where(DBAreaDao.Properties.Id.eq(area.getId())).buildDelete().executeDeleteWithoutDetachingEntities();
                                }
                            } else {
                                dao.insertOrReplace(area);
                            }
                        }
                    } catch (Exception e) {
                        // Each item is written separately, so an exception stops the loop but
                        // keeps the items already applied.
                        e.printStackTrace();
                    }
                }
            }

            public void notifyFinished(ApiResponse<ArrayList<DBArea>> response) {
                for (OnFinishListener listener : listeners) {
                    listener.onFinish();
                }
                listeners.clear();
                // Starts the one-hour window checked at the top of sync.
                lastSyncTime = System.currentTimeMillis();
                syncing = false;
            }

            @Override
            public void onError(ApiException e) {
                for (OnFinishListener listener : listeners) {
                    listener.onFinish();
                }
                listeners.clear();
                syncing = false;
            }
        });
    }

    /**
     * Returns grade-1 rows that are not deleted. It returns null rather than an empty list on a
     * query exception, so callers must check for null.
     */
    public List<DBArea> getProvinces() {
        try {
            return DBFactory.sharedSessions().getDBAreaDao().queryBuilder()
                    .where(DBAreaDao.Properties.Grade.eq(LEVEL_PROVINCE), DBAreaDao.Properties.IsDel.eq(0))
                    .list();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    public List<DBArea> getCities() {
        try {
            return DBFactory.sharedSessions().getDBAreaDao().queryBuilder()
                    .where(DBAreaDao.Properties.Grade.eq(LEVEL_CITY), DBAreaDao.Properties.IsDel.eq(0))
                    .list();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Returns null for a null parentId or on failure. It returns an empty list when the region
     * simply has no children.
     */
    public List<DBArea> getChildren(Long parentId) {
        if (parentId != null) {
            try {
                return DBFactory.sharedSessions().getDBAreaDao().queryBuilder()
                        .where(DBAreaDao.Properties.ParentId.eq(parentId), DBAreaDao.Properties.IsDel.eq(0))
                        .list();
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
        return null;
    }

    public List<DBArea> getChildren(DBArea area) {
        return area != null ? getChildren(area.getId()) : null;
    }


    /**
     * Loads by primary key. It returns null for a null id, a missing row or an exception.
     */
    public DBArea getArea(Long areaId) {
        if (areaId != null) {
            try {
                return DBFactory.sharedSessions().getDBAreaDao().load(areaId);
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
        return null;
    }


    private static class SingletonHolder {

        private static final RegionDataLoader INSTANCE = new RegionDataLoader();
    }

}
