/*
 * Central schema entry for the greenDAO database at version 1020: it creates or drops all nineteen
 * entity tables, registers each DAO class so that sessions receive their configs, and supplies
 * SQLiteOpenHelper subclasses. OpenHelper.onCreate builds every table with IF NOT EXISTS.
 * DevOpenHelper.onUpgrade first copies VACCINE, CHILD and HOSPITAL rows into rebuilt tables,
 * padding the added columns with literal defaults. It then drops the tables whose schema changed
 * and calls onCreate to recreate whatever is missing. Sessions share the db and the daoConfigMap
 * filled in by the constructor.
 */
package com.evrodor.yeemiao.model.db.greendao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import de.greenrobot.dao.AbstractDaoMaster;
import de.greenrobot.dao.identityscope.IdentityScopeType;

public class DaoMaster extends AbstractDaoMaster {

    /**
     * Passed to SQLiteOpenHelper; raising it makes onUpgrade run with the stored old version, and
     * every range check in onUpgrade is written against this value.
     */
    public static final int SCHEMA_VERSION = 1020;

    /**
     * A new entity needs its createTable call here, its dropTable call below and a
     * registerDaoClass call in the constructor.
     */
    public static void createAllTables(SQLiteDatabase db, boolean ifNotExists) {
        DBAreaDao.createTable(db, ifNotExists);
        DBGrowthDataDao.createTable(db, ifNotExists);
        DBSearchKeyWordDao.createTable(db, ifNotExists);
        DBArticleDao.createTable(db, ifNotExists);
        DBStatsDao.createTable(db, ifNotExists);
        DBArticleCategoryDao.createTable(db, ifNotExists);
        DBArticleFavoriteDao.createTable(db, ifNotExists);
        DBVaccineDao.createTable(db, ifNotExists);
        DBChildDao.createTable(db, ifNotExists);
        DBHospitalDao.createTable(db, ifNotExists);
        DBVaccineDetailDao.createTable(db, ifNotExists);
        DBMessageDao.createTable(db, ifNotExists);
        DBSymptomDao.createTable(db, ifNotExists);
        DBAdvertisementDao.createTable(db, ifNotExists);
        DBDraftDao.createTable(db, ifNotExists);
        DBActivityDao.createTable(db, ifNotExists);
        DBDoctorDao.createTable(db, ifNotExists);
        DBArchiveDao.createTable(db, ifNotExists);
        DBNationDao.createTable(db, ifNotExists);
    }

    public static void dropAllTables(SQLiteDatabase db, boolean ifExists) {
        DBAreaDao.dropTable(db, ifExists);
        DBGrowthDataDao.dropTable(db, ifExists);
        DBSearchKeyWordDao.dropTable(db, ifExists);
        DBArticleDao.dropTable(db, ifExists);
        DBStatsDao.dropTable(db, ifExists);
        DBArticleCategoryDao.dropTable(db, ifExists);
        DBArticleFavoriteDao.dropTable(db, ifExists);
        DBVaccineDao.dropTable(db, ifExists);
        DBChildDao.dropTable(db, ifExists);
        DBHospitalDao.dropTable(db, ifExists);
        DBVaccineDetailDao.dropTable(db, ifExists);
        DBMessageDao.dropTable(db, ifExists);
        DBSymptomDao.dropTable(db, ifExists);
        DBAdvertisementDao.dropTable(db, ifExists);
        DBDraftDao.dropTable(db, ifExists);
        DBActivityDao.dropTable(db, ifExists);
        DBDoctorDao.dropTable(db, ifExists);
        DBArchiveDao.dropTable(db, ifExists);
        DBNationDao.dropTable(db, ifExists);
    }

    public static abstract class OpenHelper extends SQLiteOpenHelper {

        public OpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
            super(context, name, factory, SCHEMA_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            Log.i("greenDAO", "Creating tables for schema version " + SCHEMA_VERSION);
            // IF NOT EXISTS lets onUpgrade reuse this method after dropping only some tables:
            // missing tables are created and migrated ones keep their rows.
            createAllTables(db, true);
        }
    }

    /**
     * On upgrade, migrates the vaccine, child and hospital tables where possible and
     * drops outdated tables before recreating the missing ones.
     */
    public static class DevOpenHelper extends OpenHelper {
        public DevOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
            super(context, name, factory);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            Log.i("greenDAO", "Upgrading schema from version " + oldVersion + " to " + newVersion + " by dropping all tables");
            //            Database表升级:
            //            1.  annotation 不变动不用处理
            //            2.  property 修改了字段名
            //            3.  property 新增字段
            //            4.  property 删除字段
            //            需要先验证conf的修改效果,然后加入新字段默认值,添加到相应版本号更新中
            if (oldVersion >= 1010 && oldVersion < 1020) {
                try {
                    db.execSQL("BEGIN TRANSACTION;");
                    db.execSQL("DROP TABLE IF EXISTS 'TEMP_VACCINE'");
                    db.execSQL("ALTER TABLE VACCINE RENAME TO TEMP_VACCINE");

                    DBVaccineDao.dropTable(db, true);
                    DBVaccineDao.createTable(db, true);

                    if (oldVersion >= 1010 && oldVersion < 1014) // 1014升级时添加字段
                    {
                        // The literal count must equal the number of missing columns or the INSERT
                        // fails; e.g. from 1012 three values (0,'','') are appended, while from
                        // 1016 the branch below appends two.
                        db.execSQL("INSERT INTO VACCINE SELECT *,0,'','' FROM TEMP_VACCINE;");
                    } else if (oldVersion >= 1014 && oldVersion < 1020) {
                        db.execSQL("INSERT INTO VACCINE SELECT *,'','' FROM TEMP_VACCINE;");
                    }

                    db.execSQL("DROP TABLE 'TEMP_VACCINE'");
                    db.execSQL("COMMIT");
                } /* End try */ catch (Exception e) {
                    // On any failure the transaction is rolled back and VACCINE is then dropped
                    // and recreated empty, so its old rows are discarded instead of the upgrade
                    // stopping.
                    db.execSQL("ROLLBACK");
                    DBVaccineDao.dropTable(db, true);
                    DBVaccineDao.createTable(db, true);
                } /* End catch */
            }
            // Same rename, recreate and copy pattern for CHILD: versions below 1018 lack three
            // trailing columns and 1018 to 1019 lack one, e.g. 1015 appends 0,0,0.
            if (oldVersion >= 1010 && oldVersion < 1020) {
                try {
                    db.execSQL("BEGIN TRANSACTION;");
                    db.execSQL("DROP TABLE IF EXISTS 'TEMP_CHILD'");
                    db.execSQL("ALTER TABLE CHILD RENAME TO TEMP_CHILD");

                    DBChildDao.dropTable(db, true);
                    DBChildDao.createTable(db, true);

                    if (oldVersion >= 1010 && oldVersion < 1018) // 1018升级时添加字段
                    {
                        db.execSQL("INSERT INTO CHILD SELECT *,0,0,0 FROM TEMP_CHILD;");
                    } else if (oldVersion >= 1018 && oldVersion < 1020) {
                        db.execSQL("INSERT INTO CHILD SELECT *,0 FROM TEMP_CHILD;");
                    }

                    db.execSQL("DROP TABLE 'TEMP_CHILD'");
                    db.execSQL("COMMIT");
                } /* End try */ catch (Exception e) {
                    db.execSQL("ROLLBACK");
                    DBChildDao.dropTable(db, true);
                    DBChildDao.createTable(db, true);
                } /* End catch */
            }
            // Runs only below 1019, so a 1019 HOSPITAL table is kept as is; older ones get one
            // trailing 0 per row.
            if (oldVersion >= 1010 && oldVersion < 1019) {
                try {
                    db.execSQL("BEGIN TRANSACTION;");
                    db.execSQL("DROP TABLE IF EXISTS 'TEMP_HOSPITAL'");
                    db.execSQL("ALTER TABLE HOSPITAL RENAME TO TEMP_HOSPITAL");

                    DBHospitalDao.dropTable(db, true);
                    DBHospitalDao.createTable(db, true);

                    db.execSQL("INSERT INTO HOSPITAL SELECT *,0 FROM TEMP_HOSPITAL;");

                    db.execSQL("DROP TABLE 'TEMP_HOSPITAL'");
                    db.execSQL("COMMIT");
                } /* End try */ catch (Exception e) {
                    db.execSQL("ROLLBACK");
                    DBHospitalDao.dropTable(db, true);
                    DBHospitalDao.createTable(db, true);
                } /* End catch */
            }
            // Versions below 1010 have no migration path, so every table is dropped and all data
            // is lost before onCreate rebuilds them.
            if (oldVersion < 1010) {
                dropAllTables(db, true);
            }
            // These drops discard rows without copying; e.g. from 1017 the tables of DBDoctorDao
            // and DBArchiveDao are dropped, while those of DBArticleCategoryDao and
            // DBAdvertisementDao are kept.
            if (oldVersion < 1016) {
                DBArticleCategoryDao.dropTable(db, true);
            }
            if (oldVersion < 1012) {
                DBAdvertisementDao.dropTable(db, true);
            }
            if (oldVersion < 1018) {
                DBDoctorDao.dropTable(db, true);
            }
            if (oldVersion < 1020) {
                DBArchiveDao.dropTable(db, true);
            }
            // Recreates only the tables dropped above, because onCreate uses IF NOT EXISTS.
            onCreate(db);
        }
    }

    /**
     * Each registration adds a DaoConfig for that DAO to daoConfigMap, which every session created
     * below receives.
     */
    public DaoMaster(SQLiteDatabase db) {
        super(db, SCHEMA_VERSION);
        registerDaoClass(DBAreaDao.class);
        registerDaoClass(DBGrowthDataDao.class);
        registerDaoClass(DBSearchKeyWordDao.class);
        registerDaoClass(DBArticleDao.class);
        registerDaoClass(DBStatsDao.class);
        registerDaoClass(DBArticleCategoryDao.class);
        registerDaoClass(DBArticleFavoriteDao.class);
        registerDaoClass(DBVaccineDao.class);
        registerDaoClass(DBChildDao.class);
        registerDaoClass(DBHospitalDao.class);
        registerDaoClass(DBVaccineDetailDao.class);
        registerDaoClass(DBMessageDao.class);
        registerDaoClass(DBSymptomDao.class);
        registerDaoClass(DBAdvertisementDao.class);
        registerDaoClass(DBDraftDao.class);
        registerDaoClass(DBActivityDao.class);
        registerDaoClass(DBDoctorDao.class);
        registerDaoClass(DBArchiveDao.class);
        registerDaoClass(DBNationDao.class);
    }

    @Override
    public DaoSession newSession() {
        // The Session identity scope caches entities by key within the returned session.
        return new DaoSession(db, IdentityScopeType.Session, daoConfigMap);
    }

    @Override
    public DaoSession newSession(IdentityScopeType type) {
        // The caller picks the scope, e.g. IdentityScopeType.None to turn off entity caching.
        return new DaoSession(db, type, daoConfigMap);
    }

}
