/*
 * Opens the app's single greenDAO database, hands out one shared DaoSession, and keeps stored rows
 * when the schema version rises. The first call to sharedSessions builds a YMDevOpenHelper and a
 * session. Opening the writable database there is what makes SQLite run onUpgrade when the stored
 * version is older. onUpgrade runs a series of per-table blocks, each gated by a range of old
 * versions. Each block renames the table to a TEMP_ copy, recreates it with the current columns,
 * refills it with SELECT * plus defaults for the columns added since then, and drops the copy;
 * other tables are dropped by version and rebuilt by a final createAllTables.
 */
package com.evrodor.module.base.model.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.evrodor.module.base.YeemiaoApp;
import com.evrodor.module.base.model.db.dao.DBActivityDao;
import com.evrodor.module.base.model.db.dao.DBAdvertisementDao;
import com.evrodor.module.base.model.db.dao.DBAppointmentDao;
import com.evrodor.module.base.model.db.dao.DBAppointmentVaccineDao;
import com.evrodor.module.base.model.db.dao.DBArticleCategoryDao;
import com.evrodor.module.base.model.db.dao.DBArticleDao;
import com.evrodor.module.base.model.db.dao.DBChildDao;
import com.evrodor.module.base.model.db.dao.DBDoctorDao;
import com.evrodor.module.base.model.db.dao.DBDraftDao;
import com.evrodor.module.base.model.db.dao.DBFailPointDao;
import com.evrodor.module.base.model.db.dao.DBHospitalAppointmentConfigDao;
import com.evrodor.module.base.model.db.dao.DBHospitalDao;
import com.evrodor.module.base.model.db.dao.DBHospitalServiceDao;
import com.evrodor.module.base.model.db.dao.DBHospitalSettingDao;
import com.evrodor.module.base.model.db.dao.DBNextVaccineDao;
import com.evrodor.module.base.model.db.dao.DBSectionDao;
import com.evrodor.module.base.model.db.dao.DBStatsDao;
import com.evrodor.module.base.model.db.dao.DBSubjectCategoryDao;
import com.evrodor.module.base.model.db.dao.DBToolDao;
import com.evrodor.module.base.model.db.dao.DBTopicDao;
import com.evrodor.module.base.model.db.dao.DBVaccineDao;
import com.evrodor.module.base.model.db.dao.DBVaccineDetailDao;
import com.evrodor.module.base.model.db.dao.DBWorkDayDao;
import com.evrodor.module.base.model.db.dao.DaoMaster;
import com.evrodor.module.base.model.db.dao.DaoSession;

import org.greenrobot.greendao.database.Database;

/**
 * Static holder only: the helper and the session live in static fields, so every caller in the
 * process shares one database connection and one identity scope.
 */
public class DBFactory {

    /**
     * Built on the first sharedSessions call and returned unchanged on every later call.
     */
    private static DaoSession sharedSession;

    /**
     * Kept alongside the session so the helper, which owns the open SQLite connection, is created
     * once.
     */
    private static DaoMaster.DevOpenHelper devOpenHelper;

    /**
     * Lazily creates the helper, then the session, and returns the same DaoSession from then on.
     * The helper must exist before the session, because the session is built on the database the
     * helper opens.
     */
    public static DaoSession sharedSessions() {
        if (devOpenHelper == null) {
            // Uses the application instance as context so the helper does not hold an activity.
            // The name "my-db" picks the database file, so changing it would open a new, empty
            // database instead of upgrading the old one.
            devOpenHelper = new YMDevOpenHelper(YeemiaoApp.getInstance(), "my-db", null);
        }
        if (sharedSession == null) {
            // getWritableDb is the step that opens the file. On a stored version lower than the
            // helper's, SQLiteOpenHelper calls onUpgrade below before this returns, so the first
            // caller of sharedSessions pays for the whole migration.
            DaoMaster master = new DaoMaster(devOpenHelper.getWritableDb());
            // DaoMaster is only needed to build the session; the session keeps the DAOs used by
            // the rest of the app.
            sharedSession = master.newSession();
        }
        return sharedSession;
    }


    /**
     * Open helper whose onUpgrade copies rows forward instead of wiping the database. The version
     * constants form a chain that starts at 1000, with each one derived from the one before. For
     * example, 1.5 is 1002, 2.0 reuses 1002, 2.0.1 is 1003, 3.0 is 1010, 5.4 is 1042 and 6.8.0 is
     * 1061. Every range test in onUpgrade depends on this order, so a new version has to be added
     * at the end of the chain with a higher value.
     */
    public static class YMDevOpenHelper extends DaoMaster.DevOpenHelper {

        /**
         * 数据库版本1.4.4
         */
        public final int DB_VERSION_1_4_4 = 1000;

        /**
         * 数据库版本1.5
         */

        public final int DB_VERSION_1_5 = DB_VERSION_1_4_4 + 2;


        /**
         * 数据库版本2.0
         */

        public final int DB_VERSION_2_0 = DB_VERSION_1_5;

        /**
         * 数据库版本2.0.1
         */

        public final int DB_VERSION_2_0_1 = DB_VERSION_2_0 + 1;

        /**
         * 数据库版本2.1
         */

        public final int DB_VERSION_2_1 = DB_VERSION_2_0_1 + 1;

        /**
         * 数据库版本2.2
         */

        public final int DB_VERSION_2_2 = DB_VERSION_2_1 + 1;

        /**
         * 数据库版本2.3
         */

        public final int DB_VERSION_2_3 = DB_VERSION_2_2 + 1;

        /**
         * 数据库版本2.4
         */

        public final int DB_VERSION_2_4 = DB_VERSION_2_3 + 1;

        /**
         * 数据库版本2.5
         */

        public final int DB_VERSION_2_5 = DB_VERSION_2_4 + 1;

        /**
         * 数据库版本2.6
         */

        public final int DB_VERSION_2_6 = DB_VERSION_2_5 + 1;

        /**
         * 数据库版本3.0
         */

        public final int DB_VERSION_3_0 = DB_VERSION_2_6 + 1;

        /**
         * 数据库版本3.0.0
         */

        public final int DB_VERSION_3_0_0 = DB_VERSION_3_0 + 1;


        /**
         * 数据库版本3.0.1
         */

        public final int DB_VERSION_3_0_1 = DB_VERSION_3_0_0 + 1;


        /**
         * 数据库版本3.0.2
         */

        public final int DB_VERSION_3_0_2 = DB_VERSION_3_0_1 + 1;


        /**
         * 数据库版本3.0.5
         */

        public final int DB_VERSION_3_0_5 = DB_VERSION_3_0_2 + 1;


        /**
         * 数据库版本3.1
         */

        public final int DB_VERSION_3_1 = DB_VERSION_3_0_5 + 1;


        /**
         * 数据库版本3.2
         */

        public final int DB_VERSION_3_2 = DB_VERSION_3_1 + 1;


        /**
         * 数据库版本3.2.1
         */

        public final int DB_VERSION_3_2_1 = DB_VERSION_3_2 + 1;


        /**
         * 数据库版本3.3
         */

        public final int DB_VERSION_3_3 = DB_VERSION_3_2_1 + 1;


        /**
         * 数据库版本3.4
         */

        public final int DB_VERSION_3_4 = DB_VERSION_3_3 + 1;


        /**
         * 数据库版本3.5
         */

        public final int DB_VERSION_3_5 = DB_VERSION_3_4 + 1;


        /**
         * 数据库版本3.6
         */

        public final int DB_VERSION_3_6 = DB_VERSION_3_5 + 1;


        /**
         * 数据库版本3.7
         */

        public final int DB_VERSION_3_7 = DB_VERSION_3_6 + 1;


        /**
         * 数据库版本3.7.1
         */

        public final int DB_VERSION_3_7_1 = DB_VERSION_3_7 + 1;


        /**
         * 数据库版本3.8
         */

        public final int DB_VERSION_3_8 = DB_VERSION_3_7_1 + 1;


        /**
         * 数据库版本4.0
         */

        public final int DB_VERSION_4_0 = DB_VERSION_3_8 + 1;

        /**
         * 数据库版本4.1
         */

        public final int DB_VERSION_4_1 = DB_VERSION_4_0 + 1;

        /**
         * 数据库版本4.2
         */

        public final int DB_VERSION_4_2 = DB_VERSION_4_1 + 1;

        /**
         * 数据库版本4.2.3
         */

        public final int DB_VERSION_4_2_3 = DB_VERSION_4_2 + 1;


        /**
         * 数据库版本4.5
         */

        public final int DB_VERSION_4_5 = DB_VERSION_4_2_3 + 1;


        /**
         * 数据库版本4.6
         */

        public final int DB_VERSION_4_6 = DB_VERSION_4_5 + 1;


        /**
         * 数据库版本4.9
         */

        public final int DB_VERSION_4_9 = DB_VERSION_4_6 + 1;


        /**
         * 数据库版本4.10
         */

        public final int DB_VERSION_4_10 = DB_VERSION_4_9 + 1;


        /**
         * 数据库版本4.11
         */

        public final int DB_VERSION_4_11 = DB_VERSION_4_10 + 1;


        /**
         * 数据库版本4.14
         */

        public final int DB_VERSION_4_14 = DB_VERSION_4_11 + 1;


        /**
         * 数据库版本4.15
         */

        public final int DB_VERSION_4_15 = DB_VERSION_4_14 + 1;


        /**
         * 数据库版本4.16
         */

        public final int DB_VERSION_4_16 = DB_VERSION_4_15 + 1;


        /**
         * 数据库版本4.17
         */

        public final int DB_VERSION_4_17 = DB_VERSION_4_16 + 1;


        /**
         * 数据库版本5.0.0
         */

        public final int DB_VERSION_5_0 = DB_VERSION_4_17 + 1;


        /**
         * 数据库版本5.1.0
         */

        public final int DB_VERSION_5_1 = DB_VERSION_5_0 + 1;


        /**
         * 数据库版本5.2.0
         */

        public final int DB_VERSION_5_2 = DB_VERSION_5_1 + 1;


        /**
         * 数据库版本5.3.0
         */

        public final int DB_VERSION_5_3 = DB_VERSION_5_2 + 1;


        /**
         * 数据库版本5.4.0
         */

        public final int DB_VERSION_5_4 = DB_VERSION_5_3 + 1;


        /**
         * 数据库版本5.4.2
         */

        public final int DB_VERSION_5_4_2 = DB_VERSION_5_4 + 1;


        /**
         * 数据库版本5.6.0
         */

        public final int DB_VERSION_5_6_0 = DB_VERSION_5_4_2 + 1;


        /**
         * 数据库版本5.7.0
         */

        public final int DB_VERSION_5_7_0 = DB_VERSION_5_6_0 + 1;


        /**
         * 数据库版本5.7.1
         */

        public final int DB_VERSION_5_7_1 = DB_VERSION_5_7_0 + 1;


        /**
         * 数据库版本5.7.2
         */

        public final int DB_VERSION_5_7_2 = DB_VERSION_5_7_1 + 1;


        /**
         * 数据库版本5.7.3
         */

        public final int DB_VERSION_5_7_3 = DB_VERSION_5_7_2 + 1;


        /**
         * 数据库版本5.8.0
         */

        public final int DB_VERSION_5_8_0 = DB_VERSION_5_7_3 + 1;


        /**
         * 数据库版本5.9.0
         */

        public final int DB_VERSION_5_9_0 = DB_VERSION_5_8_0 + 1;


        /**
         * 数据库版本5.9.1
         */

        public final int DB_VERSION_5_9_1 = DB_VERSION_5_9_0 + 1;

        /**
         * 数据库版本6.0.0
         */

        public final int DB_VERSION_6_0_0 = DB_VERSION_5_9_1 + 1;

        /**
         * 数据库版本6.1.0
         */

        public final int DB_VERSION_6_1_0 = DB_VERSION_6_0_0 + 1;


        /**
         * 数据库版本6.2.0
         */

        public final int DB_VERSION_6_2_0 = DB_VERSION_6_1_0 + 1;


        /**
         * 数据库版本6.3.2
         */

        public final int DB_VERSION_6_3_2 = DB_VERSION_6_2_0 + 1;


        /**
         * 数据库版本6.3.8
         */

        public final int DB_VERSION_6_3_8 = DB_VERSION_6_3_2 + 1;

        /**
         * 数据库版本6.4.0
         */

        public final int DB_VERSION_6_4_0 = DB_VERSION_6_3_8 + 1;

        /**
         * 数据库版本6.5.0
         */

        public final int DB_VERSION_6_5_0 = DB_VERSION_6_4_0 + 1;


        /**
         * 数据库版本6.6.5
         */

        public final int DB_VERSION_6_6_5 = DB_VERSION_6_5_0 + 1;


        /**
         * 数据库版本6.7.0
         */

        public final int DB_VERSION_6_7_0 = DB_VERSION_6_6_5 + 1;


        /**
         * 数据库版本6.8.0
         */

        public final int DB_VERSION_6_8_0 = DB_VERSION_6_7_0 + 1;

        /**
         * Only forwards to DevOpenHelper; factory may be null, and sharedSessions passes null.
         */
        public YMDevOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
            super(context, name, factory);
        }

        /**
         * Replaces the inherited upgrade. Every block tests oldVersion alone, so a jump across
         * many versions runs all the blocks whose ranges include the old version, in the order
         * written, inside the single upgrade call.
         */
        @Override
        public void onUpgrade(Database db, int oldVersion, int newVersion) {
            Log.i("greenDAO", "Upgrading schema from version " + oldVersion + " to " + newVersion + " by dropping all tables");

            // Vaccine rows are carried over for old versions from 3.0 (1010) up to, but not
            // including, 5.4 (1042). At 5.4 or later nothing here runs, and below 3.0 the table is
            // wiped further down.
            if (oldVersion >= DB_VERSION_3_0 && oldVersion < DB_VERSION_5_4) {
                try {
                    // Clears a TEMP_VACCINE left behind by an earlier interrupted upgrade. Without
                    // this step, the rename on the next line would fail because its target name is
                    // taken.
                    db.execSQL("DROP TABLE IF EXISTS 'TEMP_VACCINE'");
                    db.execSQL("ALTER TABLE VACCINE RENAME TO TEMP_VACCINE");
                    // After the rename no VACCINE table exists, so this drop, which is guarded by
                    // IF EXISTS, normally does nothing. createTable then builds the table with the
                    // current column set.
                    DBVaccineDao.dropTable(db, true);
                    DBVaccineDao.createTable(db, true);
                    // Collects the extra trailing values that fill the columns missing from the
                    // old table.
                    StringBuilder newColumnSql = new StringBuilder();
                    // The checks are independent rather than else-if, so an older version appends
                    // every group it predates. The groups are appended in version order, which
                    // must match the order of the new columns at the end of the table.
                    if (oldVersion < DB_VERSION_3_0_5) {
                        newColumnSql.append(",0");//vaccine所需列 REM
                    }
                    if (oldVersion < DB_VERSION_3_5) {
                        newColumnSql.append(",'',''");//vaccine所需列 TAG_LINK
                    }
                    if (oldVersion < DB_VERSION_3_7_1) {
                        // Adds the old row's CLS_TYPE value once more as an extra trailing value,
                        // taken from the aliased copy.
                        newColumnSql.append(",t.CLS_TYPE");
                    }
                    if (oldVersion < DB_VERSION_5_4) {
                        newColumnSql.append(",''");//vaccine所需列 INF_LINK
                    }
                    // The INSERT has no column list, so values are matched by position. The old
                    // columns come first, then the appended defaults. For oldVersion 1010 (3.0),
                    // all four checks pass and the query reads SELECT t.*,0,'','',t.CLS_TYPE,''
                    // FROM TEMP_VACCINE as t.
                    db.execSQL("INSERT INTO VACCINE SELECT t.*" + newColumnSql.toString() + " FROM TEMP_VACCINE as t;");
                } catch (Exception ex) {
                    DBVaccineDao.dropTable(db, true);
                    DBVaccineDao.createTable(db, true);
                    ex.printStackTrace();
                } finally {
                    // The temp copy is dropped on both success and failure. This has its own try,
                    // so an error here cannot stop the blocks after it.
                    try {
                        db.execSQL("DROP TABLE IF EXISTS 'TEMP_VACCINE'");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
            // Child rows are kept for every old version from 3.0 (1010) up to 6.8.0 (1061). For
            // oldVersion 1050 (5.9.0), the checks from 5.9.1 onward pass. The query becomes SELECT
            // *,0,0,null,null,null,null,null,null, which is eight trailing values for the eight
            // newest columns.
            if (oldVersion >= DB_VERSION_3_0 && oldVersion < DB_VERSION_6_8_0) {
                try {
                    db.execSQL("DROP TABLE IF EXISTS 'TEMP_CHILD'");//兼容 DB_VERSION_3_0 延迟建立临时表
                    db.execSQL("ALTER TABLE CHILD RENAME TO TEMP_CHILD");
                    DBChildDao.dropTable(db, true);
                    DBChildDao.createTable(db, true);
                    StringBuilder newColumnSql = new StringBuilder();

                    // A 3.0 database appends every group below, which is seventeen trailing values
                    // in total.
                    if (oldVersion < DB_VERSION_3_3) {

                        newColumnSql.append(",0,0");//child所需列 BLOOD_TYPE,RH_BLOOD_TYPE
                    }

                    if (oldVersion < DB_VERSION_3_5) {

                        newColumnSql.append(",0");//child所需列 APP_NEW_MESSAGE
                    }

                    if (oldVersion < DB_VERSION_3_7_1) {
                        newColumnSql.append(",1,'','','','','',0,'',0");//child所需列 VERIFY_STATUS,VERIFY_INFO,COOKBOOK_ID,COOKBOOK_TITLE,ORIGIN,NUTRITION_TIPS,NW_VERIFY_STATUS,VERIFY_TIME,WEEK
                    }
                    if (oldVersion < DB_VERSION_5_0) {
                        newColumnSql.append(",''");//child所需列 ID_CODE
                    }
                    if (oldVersion < DB_VERSION_5_7_0) {
                        newColumnSql.append(",''");//child所需列 NATIONAL_CODE
                    }
                    if (oldVersion < DB_VERSION_5_9_1) {
                        newColumnSql.append(",0");//child所需列 PREG_ID
                    }
                    if (oldVersion < DB_VERSION_6_1_0) {
                        newColumnSql.append(",0");//child所需列 MESSAGE_COUNT
                    }
                    if (oldVersion < DB_VERSION_6_4_0) {
                        newColumnSql.append(",null,null,null");//child所需列 COMMENT, COMMENT_COUNT, CHIEF_COMPLAINT
                    }
                    if (oldVersion < DB_VERSION_6_8_0) {
                        newColumnSql.append(",null,null,null");//child所需列 CHILD_STATE, CASE_NUMBER, MOTHER_NAME
                    }
                    // No alias is used here, so the plain * expands to the old table's columns in
                    // their stored order.
                    db.execSQL("INSERT INTO CHILD SELECT *" + newColumnSql.toString() + " FROM TEMP_CHILD;");
                } catch (Exception ex) {
                    DBChildDao.dropTable(db, true);
                    DBChildDao.createTable(db, true);
                    ex.printStackTrace();
                } finally {
                    try {
                        db.execSQL("DROP TABLE IF EXISTS 'TEMP_CHILD'");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
            // Hospital rows are kept for old versions from 3.0 up to 6.3.2 (1055). For oldVersion
            // 1024 (3.8), only the last check passes, because 3.8 is not below itself, so only
            // ,'','' is appended.
            if (oldVersion >= DB_VERSION_3_0 && oldVersion < DB_VERSION_6_3_2) {
                try {
                    db.execSQL("DROP TABLE IF EXISTS 'TEMP_HOSPITAL'");
                    db.execSQL("ALTER TABLE HOSPITAL RENAME TO TEMP_HOSPITAL");
                    DBHospitalDao.dropTable(db, true);
                    DBHospitalDao.createTable(db, true);
                    StringBuilder newColumnSql = new StringBuilder();
                    if (oldVersion < DB_VERSION_3_4) {
                        newColumnSql.append(",0");//hospital所需列 REVISIT_STATUS
                    }
                    if (oldVersion < DB_VERSION_3_6) {
                        newColumnSql.append(",0");//hospital所需列 HAS_PEDIATRICS
                    }
                    if (oldVersion < DB_VERSION_3_7) {
                        // Existing hospital rows get -1 in this column, not 0.
                        newColumnSql.append(",-1");//hospital所需列 MAX_PAY_AMOUNT
                    }
                    if (oldVersion < DB_VERSION_3_8) {
                        newColumnSql.append(",0,''");//hospital所需列 INTRODUCE_STATUS,INTRODUCE_TEXT
                    }
                    if (oldVersion < DB_VERSION_6_3_2) {
                        newColumnSql.append(",'',''");//hospital所需列 VERSION,HOSPITAL_TYPE
                    }
                    db.execSQL("INSERT INTO HOSPITAL SELECT *" + newColumnSql.toString() + " FROM TEMP_HOSPITAL;");
                } catch (Exception ex) {
                    DBHospitalDao.dropTable(db, true);
                    DBHospitalDao.createTable(db, true);
                    ex.printStackTrace();
                } finally {
                    try {
                        db.execSQL("DROP TABLE IF EXISTS 'TEMP_HOSPITAL'");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }


            // This table is only migrated from 4.15 (1035) onward; older databases reach the final
            // createAllTables instead. For oldVersion 1036 (4.16), all three checks pass, so five
            // zeros are appended.
            if (oldVersion >= DB_VERSION_4_15 && oldVersion < DB_VERSION_6_1_0) {
                try {
                    db.execSQL("DROP TABLE IF EXISTS 'TEMP_HOSPITAL_SETTING'");
                    db.execSQL("ALTER TABLE HOSPITAL_SETTING RENAME TO TEMP_HOSPITAL_SETTING");
                    DBHospitalSettingDao.dropTable(db, true);
                    DBHospitalSettingDao.createTable(db, true);
                    StringBuilder newColumnSql = new StringBuilder();
                    if (oldVersion < DB_VERSION_4_17) {
                        newColumnSql.append(",0,0,0");//hospital setting所需列 PAUSE_EN,AGREEMENT_EN,DELIVERY_COLD_CHAIN
                    }
                    if (oldVersion < DB_VERSION_6_0_0) {
                        newColumnSql.append(",0");//子女信息完善SCHEDULE_EN
                    }
                    if (oldVersion < DB_VERSION_6_1_0) {
                        newColumnSql.append(",0");//妊娠信息完善PREG_EN
                    }
                    db.execSQL("INSERT INTO HOSPITAL_SETTING SELECT *" + newColumnSql.toString() + " FROM TEMP_HOSPITAL_SETTING;");
                } catch (Exception ex) {
                    DBHospitalSettingDao.dropTable(db, true);
                    DBHospitalSettingDao.createTable(db, true);
                    ex.printStackTrace();
                } finally {

                    try {
                        db.execSQL("DROP TABLE IF EXISTS 'TEMP_HOSPITAL_SETTING'");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            // Section rows are kept for old versions from 3.5 (1020) up to 4.9 (1031).
            if (oldVersion >= DB_VERSION_3_5 && oldVersion < DB_VERSION_4_9) {//兼容 DB_VERSION_3_5 延迟建立临时表
                try {
                    db.execSQL("DROP TABLE IF EXISTS 'TEMP_SECTION'");
                    db.execSQL("ALTER TABLE Section RENAME TO TEMP_SECTION");
                    DBSectionDao.dropTable(db, true);
                    DBSectionDao.createTable(db, true);
                    // Appends the old row's id a second time, so the one new trailing column
                    // starts out equal to the id.
                    db.execSQL("INSERT INTO Section SELECT *,t.id FROM TEMP_SECTION as t;");
                } catch (Exception ex) {
                    DBSectionDao.dropTable(db, true);
                    DBSectionDao.createTable(db, true);
                    ex.printStackTrace();
                } finally {
                    try {
                        db.execSQL("DROP TABLE IF EXISTS 'TEMP_SECTION'");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } else if (oldVersion > DB_VERSION_3_0 && oldVersion < DB_VERSION_3_5) {
                // For versions above 3.0 and below 3.5, nothing is copied: the table is simply
                // recreated empty with the current columns.
                DBSectionDao.dropTable(db, true);
                DBSectionDao.createTable(db, true);
            }


            // Appointment rows are kept from 4.5 (1029) up to 6.6.5 (1059). For oldVersion 1039
            // (5.1), the first check fails and the other two pass, so seven trailing values are
            // appended.
            if (oldVersion >= DB_VERSION_4_5 && oldVersion < DB_VERSION_6_6_5) {//兼容 DB_VERSION_4_5 延迟建立临时表
                try {
                    db.execSQL("DROP TABLE IF EXISTS 'TEMP_Appointment'");
                    db.execSQL("ALTER TABLE Appointment RENAME TO TEMP_Appointment");
                    DBAppointmentDao.dropTable(db, true);
                    DBAppointmentDao.createTable(db, true);
                    StringBuilder newColumnSql = new StringBuilder();
                    if (oldVersion < DB_VERSION_5_1) {
                        newColumnSql.append(",0");//CONTRAINDICATION
                    }
                    if (oldVersion < DB_VERSION_6_2_0) {
                        newColumnSql.append(",0,0,'',''");//REGISTERED_OFFSET, SEND_TIME, RECEIVE_ID, RECEIVE_NAME
                    }
                    if (oldVersion < DB_VERSION_6_6_5) {
                        newColumnSql.append(",'','',''");//LOCATION_LAT, LOCATION_LNG, SCHEDULE_VACCINE_DETAIL
                    }
                    db.execSQL("INSERT INTO Appointment SELECT *" + newColumnSql.toString() + " FROM TEMP_Appointment as t;");
                } catch (Exception ex) {
                    DBAppointmentDao.dropTable(db, true);
                    DBAppointmentDao.createTable(db, true);
                    ex.printStackTrace();
                } finally {
                    try {
                        db.execSQL("DROP TABLE IF EXISTS 'TEMP_Appointment'");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } else if (oldVersion > DB_VERSION_3_0 && oldVersion < DB_VERSION_4_5) {
                // Older appointment tables are replaced by an empty one instead of being copied.
                DBAppointmentDao.dropTable(db, true);
                DBAppointmentDao.createTable(db, true);
            }

            // Kept from 4.11 (1033) up to 6.7.0 (1060). A 4.11 database gets three trailing
            // values, while one at 5.1 or later gets only the final empty string.
            if (oldVersion >= DB_VERSION_4_11 && oldVersion < DB_VERSION_6_7_0) {//兼容 DB_VERSION_4_11 延迟建立临时表
                try {
                    db.execSQL("DROP TABLE IF EXISTS 'TEMP_AppointmentVaccine'");
                    db.execSQL("ALTER TABLE AppointmentVaccine RENAME TO TEMP_AppointmentVaccine");
                    DBAppointmentVaccineDao.dropTable(db, true);
                    DBAppointmentVaccineDao.createTable(db, true);
                    StringBuilder newColumnSql = new StringBuilder();
                    if (oldVersion < DB_VERSION_5_1) {
                        newColumnSql.append(",0,0");
                    }
                    if (oldVersion < DB_VERSION_6_7_0) {
                        newColumnSql.append(",''");
                    }
                    db.execSQL("INSERT INTO AppointmentVaccine SELECT *" + newColumnSql.toString() + " FROM TEMP_AppointmentVaccine as t;");
                } catch (Exception ex) {
                    DBAppointmentVaccineDao.dropTable(db, true);
                    DBAppointmentVaccineDao.createTable(db, true);
                    ex.printStackTrace();
                } finally {
                    try {
                        db.execSQL("DROP TABLE IF EXISTS 'TEMP_AppointmentVaccine'");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } else if (oldVersion > DB_VERSION_3_0 && oldVersion < DB_VERSION_4_11) {
                // Versions above 3.0 and below 4.11 get an empty AppointmentVaccine table.
                DBAppointmentVaccineDao.dropTable(db, true);
                DBAppointmentVaccineDao.createTable(db, true);
            }

            // Kept from 5.1 (1039) up to 6.7.0. For oldVersion 1039, both checks pass, so the
            // query reads SELECT *,0,''.
            if (oldVersion >= DB_VERSION_5_1 && oldVersion < DB_VERSION_6_7_0) {//兼容 DB_VERSION_5_1 延迟建立临时表
                try {
                    db.execSQL("DROP TABLE IF EXISTS 'TEMP_NEXT_VACCINE'");
                    db.execSQL("ALTER TABLE NEXT_VACCINE RENAME TO TEMP_NEXT_VACCINE");
                    DBNextVaccineDao.dropTable(db, true);
                    DBNextVaccineDao.createTable(db, true);
                    StringBuilder newColumnSql = new StringBuilder();

                    if (oldVersion < DB_VERSION_5_2) {
                        newColumnSql.append(",0");//IS_ORDER
                    }

                    if (oldVersion < DB_VERSION_6_7_0) {
                        newColumnSql.append(",''");//SUGGEST
                    }
                    db.execSQL("INSERT INTO NEXT_VACCINE SELECT *" + newColumnSql.toString() + " FROM TEMP_NEXT_VACCINE as t;");
                } catch (Exception ex) {
                    DBNextVaccineDao.dropTable(db, true);
                    DBNextVaccineDao.createTable(db, true);
                    ex.printStackTrace();
                } finally {
                    try {
                        db.execSQL("DROP TABLE IF EXISTS 'TEMP_NEXT_VACCINE'");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
            // Kept from 4.6 (1030) up to 6.2.0 (1054). For oldVersion 1041 (5.3), the first check
            // fails and the rest pass, so the query gets ,0,0,'',1,1,1,1, which is seven values.
            if ( oldVersion >= DB_VERSION_4_6 && oldVersion < DB_VERSION_6_2_0) {//兼容 DB_VERSION_4_6 延迟建立临时表
                try {
                    db.execSQL("DROP TABLE IF EXISTS 'TEMP_HOSPITAL_APPOINTMENT_CONFIG'");
                    db.execSQL("ALTER TABLE HOSPITAL_APPOINTMENT_CONFIG RENAME TO TEMP_HOSPITAL_APPOINTMENT_CONFIG");
                    DBHospitalAppointmentConfigDao.dropTable(db, true);
                    DBHospitalAppointmentConfigDao.createTable(db, true);
                    StringBuilder newColumnSql = new StringBuilder();
                    if (oldVersion < DB_VERSION_5_3) {
                        newColumnSql.append(",0"); //ALLOW_ORDER
                    }
                    if (oldVersion < DB_VERSION_5_7_2) {
                        newColumnSql.append(",0,0,''"); //SUPPORT_BACK, HOSPITAL_CHILD_TYPE, HOSPITAL_CHILD_ID
                    }
                    if (oldVersion < DB_VERSION_6_0_0) {
                        newColumnSql.append(",1,1,1");
                    }
                    if (oldVersion < DB_VERSION_6_2_0) {
                        newColumnSql.append(",1");
                    }

                    db.execSQL("INSERT INTO HOSPITAL_APPOINTMENT_CONFIG SELECT *" + newColumnSql.toString() + " FROM TEMP_HOSPITAL_APPOINTMENT_CONFIG as t;");
                } catch (Exception ex) {
                    DBHospitalAppointmentConfigDao.dropTable(db, true);
                    DBHospitalAppointmentConfigDao.createTable(db, true);
                    ex.printStackTrace();
                } finally {
                    try {
                        db.execSQL("DROP TABLE IF EXISTS 'TEMP_HOSPITAL_APPOINTMENT_CONFIG'");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
            // Kept from 5.0 (1038) up to 6.5.0 (1058). A 5.0 database gets five trailing values,
            // while one at 5.3 or later gets four.
            if ( oldVersion >= DB_VERSION_5_0 && oldVersion < DB_VERSION_6_5_0) {//兼容 DB_VERSION_5_0 延迟建立临时表
                try {
                    db.execSQL("DROP TABLE IF EXISTS 'TEMP_HOSPITAL_SERVICE'");
                    db.execSQL("ALTER TABLE HOSPITAL_SERVICE RENAME TO TEMP_HOSPITAL_SERVICE");
                    DBHospitalServiceDao.dropTable(db, true);
                    DBHospitalServiceDao.createTable(db, true);
                    StringBuilder newColumnSql = new StringBuilder();
                    if (oldVersion < DB_VERSION_5_3) {
                        newColumnSql.append(",''"); //TAGS
                    }


                    if (oldVersion < DB_VERSION_6_5_0) {
                        // The third value is -1 rather than an empty string.
                        newColumnSql.append(",'','',-1,''"); //SERVICE_TYPE, BUSINESS_ID, MERCHANT_ID, MERCHANT_CODE
                    }


                    db.execSQL("INSERT INTO HOSPITAL_SERVICE SELECT *" + newColumnSql.toString() + " FROM TEMP_HOSPITAL_SERVICE as t;");
                } catch (Exception ex) {
                    DBHospitalServiceDao.dropTable(db, true);
                    DBHospitalServiceDao.createTable(db, true);
                    ex.printStackTrace();
                } finally {
                    try {
                        db.execSQL("DROP TABLE IF EXISTS 'TEMP_HOSPITAL_SERVICE'");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }


            // Kept from 5.0 up to 5.7.3 (1048), with one zero appended for the single new trailing
            // column.
            if ( oldVersion >= DB_VERSION_5_0 && oldVersion < DB_VERSION_5_7_3) {//兼容 DB_VERSION_5_0 延迟建立临时表
                try {
                    db.execSQL("DROP TABLE IF EXISTS 'TEMP_SUBJECT_CATEGORY'");
                    db.execSQL("ALTER TABLE SUBJECT_CATEGORY RENAME TO TEMP_SUBJECT_CATEGORY");
                    DBSubjectCategoryDao.dropTable(db, true);
                    DBSubjectCategoryDao.createTable(db, true);
                    db.execSQL("INSERT INTO SUBJECT_CATEGORY SELECT *,0 FROM TEMP_SUBJECT_CATEGORY as t;");
                } catch (Exception ex) {
                    DBSubjectCategoryDao.dropTable(db, true);
                    DBSubjectCategoryDao.createTable(db, true);
                    ex.printStackTrace();
                } finally {
                    try {
                        db.execSQL("DROP TABLE IF EXISTS 'TEMP_SUBJECT_CATEGORY'");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            // FailPoint rows are kept from 5.7.3 (1048) up to 5.9.0 (1050), which covers the old
            // versions 1048 and 1049.
            if (oldVersion >= DB_VERSION_5_7_3 && oldVersion < DB_VERSION_5_9_0) {
                //兼容 DB_VERSION_5_7_3 延迟建立临时表
                try {
                    db.execSQL("DROP TABLE IF EXISTS 'TEMP_FailPoint'");
                    db.execSQL("ALTER TABLE FailPoint RENAME TO TEMP_FailPoint");
                    DBFailPointDao.dropTable(db, true);
                    DBFailPointDao.createTable(db, true);
                    StringBuilder newColumnSql = new StringBuilder();
                    if (oldVersion < DB_VERSION_5_9_0) {
                        // The new table has an extra leading column, so null goes before the old
                        // columns and the rest shift one place to the right.
                        newColumnSql.append(" null, * ");//FPId 列填 null
                    } else {
                        newColumnSql.append(" *");
                    }
                    if (oldVersion < DB_VERSION_5_8_0) {
                        newColumnSql.append(",''");
                    }
                    // For oldVersion 1048 the query reads SELECT  null, * ,'' FROM TEMP_FailPoint
                    // as t. For 1049, the trailing empty string is left out.
                    db.execSQL("INSERT INTO FailPoint SELECT " + newColumnSql.toString() + " FROM TEMP_FailPoint as t;");
                } catch (Exception ex) {
                    DBFailPointDao.dropTable(db, true);
                    DBFailPointDao.createTable(db, true);
                    ex.printStackTrace();
                } finally {
                    try {
                        db.execSQL("DROP TABLE IF EXISTS 'TEMP_FailPoint'");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }


            // None of the migration blocks above runs below 3.0, so these databases lose every
            // table and start again empty.
            if (oldVersion < DB_VERSION_3_0) {
                DaoMaster.dropAllTables(db, true);
            }
            // From here on, tables are dropped outright for old versions below each threshold.
            // Their rows are discarded, and createAllTables at the end rebuilds them empty with
            // the current columns.
            if (oldVersion < DB_VERSION_3_2) {
                DBArticleCategoryDao.dropTable(db, true);
            }
            if (oldVersion < DB_VERSION_3_7_1) {
                // Removed by raw SQL rather than through a DAO class, with the name quoted.
                db.execSQL("DROP TABLE IF EXISTS \"Archive\"");
            }
            if (oldVersion < DB_VERSION_6_4_0) {
                DBAdvertisementDao.dropTable(db, true);
            }
            if (oldVersion < DB_VERSION_4_17) {
                DBVaccineDetailDao.dropTable(db, true);
            }
            if (oldVersion < DB_VERSION_5_0) {
                // The subject-category drop here only fires below 5.0, the point where the copy
                // block above begins, so the two never act on the same database.
                DBDraftDao.dropTable(db, true);
                DBSubjectCategoryDao.dropTable(db, true);
                DBStatsDao.dropTable(db, true);
            }
            if (oldVersion < DB_VERSION_5_3) {
                DBActivityDao.dropTable(db, true);
                DBDoctorDao.dropTable(db, true);
            }
            if (oldVersion < DB_VERSION_5_4) {
                DBTopicDao.dropTable(db, true);
            }
            if (oldVersion < DB_VERSION_6_7_0) {
                DBArticleDao.dropTable(db, true);
            }
            if (oldVersion < DB_VERSION_6_3_2) {
                DBNextVaccineDao.dropTable(db, true);
            }
            if (oldVersion < DB_VERSION_6_4_0) {
                DBToolDao.dropTable(db, true);
            }
            // This is the newest threshold, so every upgrade from below 6.8.0 clears the work-day
            // table.
            if (oldVersion < DB_VERSION_6_8_0) {
                DBWorkDayDao.dropTable(db, true);
            }
            // Called with ifNotExists set to true. Tables rebuilt by the blocks above are left as
            // they are, while every table dropped in this method, and any entity table that did
            // not exist before, is created with the current schema.
            DaoMaster.createAllTables(db, true);
        }
    }
}
