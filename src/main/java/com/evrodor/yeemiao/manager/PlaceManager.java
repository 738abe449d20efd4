/*
 * Keeps a local table of places, graded 1, 2 and 3 and linked by parent id, in sync with a server
 * region list, and answers lookups from that table. When the single instance is created and the
 * table is empty, a background thread first seeds it from the bundled LocalData rows and then asks
 * the server for changes since the newest stored modify time. Each reply passed to onComplete
 * upserts or deletes rows. A successful load stamps a time that skips further requests for one
 * hour.
 */
package com.evrodor.yeemiao.manager;

import android.app.Activity;
import android.database.Cursor;

import com.evrodor.yeemiao.model.api.API;
import com.evrodor.yeemiao.model.api.HError;
import com.evrodor.yeemiao.model.api.ResponseListener;
import com.evrodor.yeemiao.model.api.response.RegionListResponse;
import com.evrodor.module.base.model.db.DBFactory;
import com.evrodor.module.base.model.db.DBArea;
import com.evrodor.module.base.model.db.dao.DBAreaDao;

import java.util.ArrayList;
import java.util.List;

public class PlaceManager {

    /**
     * Field delimiter used to split each bundled LocalData row into its twelve columns.
     */
    public static final String SEPARATE = ",";
    /**
     * Token in a bundled row meaning no value: the id columns become null and the int columns
     * become 0.
     */
    public static final String NULL = "null";
    public static final long NATION_ID = -10;

    /**
     * Grade codes; the queries below use the matching literals 1, 2 and 3.
     */
    public static final int PROVINCE = 1;
    public static final int CITY = 2;
    public static final int AREA = 3;

    private static PlaceManager mInstance;

    /**
     * Modify time sent to the server when the table yields no newest time.
     */
    private final String LOCAL_PLACE_INIT_TIME = "2016-08-08 00:00:00";

    // 区域数据
    private long lastUpateTime = -1;
    private Thread initAreaThread;

    /**
     * 单例
     */
    public static PlaceManager getDefault() {

        if (mInstance == null) {
            mInstance = new PlaceManager();
        }

        return mInstance;
    }

    private PlaceManager() {
        // 初始化
        if (DBFactory.sharedSessions().getDBAreaDao().count() == 0 && initAreaThread == null) {

            initAreaThread = new Thread() {

                @Override
                public void run() {
                    // Seeding runs first so that the server diff is applied on top of the bundled
                    // rows; the load that follows has no activity, no listener and no progress
                    // display.
                    initLocalData();
                    loadAllArea(null, null, false);
                    initAreaThread = null;
                }
            };
            initAreaThread.start();
        }
    }

    /**
     * 加载所有的areaList
     */
    public void loadAllArea(Activity act, final LoadAllListener listener, boolean showProgress) {
        long time = System.currentTimeMillis();// 获取当前系统时间
        // Worked example: with lastUpateTime still -1, the difference is the whole epoch time, far
        // above 3,600,000 ms, so the first call always goes to the server.
        if (time - lastUpateTime < 1000 * 60 * 60) {// 如果两次数据的间隔小于1小时就不再次加载了
            onLoadFinish(listener);
            return;
        }

        String LasModified = LOCAL_PLACE_INIT_TIME;
        Cursor cursor = null;
        try {
            // MAX over an empty table still returns one row holding null, which is handled after
            // the cursor is closed.
            cursor = DBFactory.sharedSessions().getDBAreaDao().getDatabase().rawQuery("SELECT MAX(MODIFY_TIME) AS TIME FROM AREA", null);
            if (cursor.moveToFirst()) {
                LasModified = cursor.getString(cursor.getColumnIndex("TIME"));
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

        if (LasModified == null) {
            LasModified = LOCAL_PLACE_INIT_TIME;
        }

        ResponseListener<RegionListResponse> listener1 = new ResponseListener<RegionListResponse>() {

            @Override
            public void onComplete(RegionListResponse response) {
                super.onComplete(response);
                // Applies the returned rows whatever outcome follows.
                updateLocalAreaData(response.getData());
            }

            @Override
            public void onSuccess(RegionListResponse response) {
                lastUpateTime = System.currentTimeMillis();
                onLoadFinish(listener);
            }

            @Override
            public void onError(HError error) {
                // A null list only reruns seeding; the time stamp is left unchanged, so the next
                // call asks the server again.
                updateLocalAreaData(null);
                onLoadFinish(listener);
            }
        };
        API.regionList(act, LasModified, listener1, showProgress);
    }

    private void onLoadFinish(LoadAllListener listener) {
        if (listener != null) {
            listener.onFinish();
        }
    }

    public List<DBArea> getAllProvinces() {

        return DBFactory.sharedSessions().getDBAreaDao().queryBuilder()
                .where(DBAreaDao.Properties.Grade.eq(1)).list();
    }

    public List<DBArea> getAllCitys() {
        return DBFactory.sharedSessions().getDBAreaDao().queryBuilder()
                .where(DBAreaDao.Properties.Grade.eq(2)).list();
    }

    /**
     * Cities are grade 2 rows whose parent id is the given province.
     */
    public List<DBArea> getCitys(Long provinceId) {

        return DBFactory.sharedSessions().getDBAreaDao().queryBuilder()
                .where(DBAreaDao.Properties.Grade.eq(2)).where(DBAreaDao.Properties.ParentId.eq(provinceId)).list();

    }

    public List<DBArea> getAreas(Long cityId) {

        return DBFactory.sharedSessions().getDBAreaDao().queryBuilder()
                .where(DBAreaDao.Properties.Grade.eq(3)).where(DBAreaDao.Properties.ParentId.eq(cityId)).list();
    }

    public DBArea getAreaById(Long id) {

        // Primary-key load; returns null when no row has this id.
        return DBFactory.sharedSessions().getDBAreaDao().load(id);
    }

    public List<DBArea> getAreaByCity(long id) {

        return DBFactory.sharedSessions().getDBAreaDao().queryBuilder().where(DBAreaDao.Properties.Grade.eq(3)).
                where(DBAreaDao.Properties.ParentId.eq(id)).list();
    }

    public DBArea getCityByAreaId(long id) {
        DBAreaDao areaDao = DBFactory.sharedSessions().getDBAreaDao();
        // Looks up the row, then its parent; returns null if the row is missing or has no parent
        // id.
        DBArea area = areaDao.queryBuilder().where(DBAreaDao.Properties.Id.eq(id)).unique();
        if (area != null && area.getParentId() != null) {

            return areaDao.queryBuilder().where(DBAreaDao.Properties.Id.eq(area.getParentId())).unique();
        }
        return null;
    }

    private void updateLocalAreaData(List<DBArea> areaList) {

        int size = 0;
        // Ensures that the bundled rows exist before deletions and upserts are applied, so a diff
        // never lands on an empty table.
        initLocalData();
        if (areaList != null) {
            size = areaList.size();
        }
        if (size > 0) {
            try {
                DBAreaDao areaDao = DBFactory.sharedSessions().getDBAreaDao();
                for (DBArea item : areaList) {
                    // Rows flagged 1 are deleted by id, and flagged rows without an id are
                    // ignored; all other rows replace any stored row with the same key.
                    if (item.getIsDel() == 1) {
                        if (item.getId() != null) {
                            areaDao.queryBuilder().where(DBAreaDao.Properties.Id.eq(item.getId()))
                                    .buildDelete()
                                    .executeDeleteWithoutDetachingEntities();
                        }
                    } else {
                        areaDao.insertOrReplace(item);
                    }

                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 初始化本地化数据
     */
    private void initLocalData() {
        DBAreaDao areaDao = DBFactory.sharedSessions().getDBAreaDao();
        if (areaDao.count() == 0) {
            LocalData localData = new LocalData();
            List<DBArea> list = new ArrayList<>();
            for (int i = 0; i < localData.data.length; i++) {
                String data = localData.data[i];
                String[] datas = data.split(SEPARATE);
                // Columns 0 and 1 become nullable longs, columns 2, 8, 9 and 10 become ints, and
                // the rest stay trimmed strings; a row with fewer than twelve fields throws an
                // index error.
                list.add(new DBArea(NULL.equals(datas[0].trim()) ? null : Long.parseLong(datas[0].trim()), NULL.equals(datas[1].trim()) ? null : Long.parseLong(datas[1].trim()), NULL.equals(datas[2].trim()) ? 0 : Integer.parseInt(datas[2].trim()), datas[3].trim(), datas[4].trim(), datas[5].trim(), datas[6].trim(), datas[7].trim(), NULL.equals(datas[8].trim()) ? 0 : Integer.parseInt(datas[8].trim()), NULL.equals(datas[9].trim()) ? 0 : Integer.parseInt(datas[9].trim()), NULL.equals(datas[10].trim()) ? 0 : Integer.parseInt(datas[10].trim()), datas[11].trim()));
            }
            try {
                // Inserts all seeded rows in a single transaction.
                areaDao.insertOrReplaceInTx(list);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Called after a skipped, successful or failed load, but never for a load started with no
     * listener.
     */
    public interface LoadAllListener {
        void onFinish();
    }
}
