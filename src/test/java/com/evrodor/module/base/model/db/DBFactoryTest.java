/*
 * Checks the database schema that DBFactory.YMDevOpenHelper opens. A fresh file gets every table
 * and returns an area row unchanged. A file built by createAtVersion at an older user_version is
 * migrated when the helper opens it. createAtVersion stamps the file with its own
 * SQLiteOpenHelper, seeds one area and one work day, then closes it. The next YMDevOpenHelper on
 * the same name therefore sees the old version and takes its upgrade path. Each case uses its own
 * file name, so no state carries over between them.
 */
package com.evrodor.module.base.model.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.evrodor.module.base.model.db.dao.DBAreaDao;
import com.evrodor.module.base.model.db.dao.DBWorkDayDao;
import com.evrodor.module.base.model.db.dao.DaoMaster;
import com.evrodor.module.base.model.db.dao.DaoSession;

import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.StandardDatabase;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DBFactoryTest {

    /**
     * Looks the name up in sqlite_master with '=' on text, which is case-sensitive by default in
     * SQLite, so mixed-case names such as "Appointment" must match exactly.
     */
    private static boolean tableExists(Database db, String table) {
        Cursor c = db.rawQuery("SELECT name FROM sqlite_master WHERE type='table' AND name=?", new String[]{table});
        try {
            // moveToFirst is true only when at least one row matched; the finally closes the
            // cursor on both outcomes.
            return c.moveToFirst();
        } finally {
            c.close();
        }
    }

    @Test
    public void freshDatabaseHasEveryTableAndAnInsertedAreaReadsBack() {
        Context context = RuntimeEnvironment.getApplication();
        // "fresh-db" has no version yet, so getWritableDb runs the helper's create path.
        Database db = new DBFactory.YMDevOpenHelper(context, "fresh-db", null).getWritableDb();
        for (String table : new String[]{"AREA", "CHILD", "VACCINE", "HOSPITAL", "WORK_DAY", "Appointment", "FailPoint"}) {
            assertTrue(table, tableExists(db, table));
        }
        DaoSession session = new DaoMaster(db).newSession();
        DBArea area = new DBArea(11L, 1L, 2, "杭州市", "杭州", "hangzhou", "hz", "浙江省 杭州市", 1, 0, 3, "2020-01-01");
        session.getDBAreaDao().insertOrReplace(area);
        // Empties the session's identity scope, so the query below reads the row back from SQLite
        // instead of returning the inserted instance from the cache.
        session.clear();

        // ParentId 1 with Grade 2 matches only the inserted row; unique() throws if more than one
        // row matches.
        DBArea read = session.getDBAreaDao().queryBuilder()
                .where(DBAreaDao.Properties.ParentId.eq(1L), DBAreaDao.Properties.Grade.eq(2)).unique();
        assertEquals(Long.valueOf(11L), read.getId());
        assertEquals("杭州市", read.getName());
        assertEquals("浙江省 杭州市", read.getPath());
        assertEquals(1, read.getHot());
    }

    /**
     * Upgrading from 6.7.0 (1060): WORK_DAY is always discarded below 6.8.0, other tables keep
     * their rows; below 3.0 every table is dropped.
     */
    @Test
    public void upgradeDropsWorkDaysButKeepsAreasAndOldVersionsStartEmpty() {
        Context context = RuntimeEnvironment.getApplication();
        createAtVersion(context, "upgrade-db", 1060);
        Database db = new DBFactory.YMDevOpenHelper(context, "upgrade-db", null).getWritableDb();
        DaoSession session = new DaoMaster(db).newSession();
        // The seeded area survives and the seeded work day is gone, and the stored user_version is
        // raised to DaoMaster.SCHEMA_VERSION.
        assertEquals(1, session.getDBAreaDao().count());
        assertEquals(0, session.getDBWorkDayDao().count());
        assertEquals(DaoMaster.SCHEMA_VERSION, ((StandardDatabase) db).getSQLiteDatabase().getVersion());

        createAtVersion(context, "old-db", 1005);
        Database old = new DBFactory.YMDevOpenHelper(context, "old-db", null).getWritableDb();
        DaoSession oldSession = new DaoMaster(old).newSession();
        // The seeded area is lost, yet WORK_DAY still exists, so the tables are recreated empty
        // after being dropped.
        assertEquals(0, oldSession.getDBAreaDao().count());
        assertTrue(tableExists(old, "WORK_DAY"));
    }

    private static void createAtVersion(Context context, String name, int version) {
        // A plain SQLiteOpenHelper stamps the given version without running DBFactory's migration;
        // onUpgrade stays empty because only onCreate runs on a new file.
        SQLiteOpenHelper helper = new SQLiteOpenHelper(context, name, null, version) {
            @Override
            public void onCreate(SQLiteDatabase sqLiteDatabase) {
                Database db = new StandardDatabase(sqLiteDatabase);
                // With ifNotExists false, creation fails if any table is already present.
                DaoMaster.createAllTables(db, false);
                DaoSession session = new DaoMaster(db).newSession();
                // A null parent id makes this a top-level area.
                session.getDBAreaDao().insert(new DBArea(1L, null, 1, "浙江省", "浙江", "zhejiang", "zj", "浙江省", 0, 0, 1, null));
                DBWorkDay workDay = new DBWorkDay();
                workDay.setHospitalId(5L);
                workDay.setType(1L);
                session.getDBWorkDayDao().insert(workDay);
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
        // Opening triggers onCreate and writes the version; close releases the file so
        // YMDevOpenHelper can open it afresh.
        helper.getWritableDatabase();
        helper.close();
    }
}
