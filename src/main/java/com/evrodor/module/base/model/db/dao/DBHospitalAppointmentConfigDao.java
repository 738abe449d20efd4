/*
 * Maps DBHospitalAppointmentConfig objects to rows of the HOSPITAL_APPOINTMENT_CONFIG table for
 * greenDAO's AbstractDao. The hospitalId field is stored in a column named ID and is the primary
 * key, so the table holds one row per key value. createTable and dropTable manage the schema. The
 * two bindValues overloads write the twelve fields to parameters 1 to 12, and the readEntity pair
 * reads them back from cursor positions offset + 0 to offset + 11. Four boolean fields are stored
 * as INTEGER 1 or 0 and turned back into booleans by testing for a nonzero value, so the write
 * side and the read side must agree on that encoding.
 */
package com.evrodor.module.base.model.db.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.evrodor.module.base.model.db.DBHospitalAppointmentConfig;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "HOSPITAL_APPOINTMENT_CONFIG".
 */
public class DBHospitalAppointmentConfigDao extends AbstractDao<DBHospitalAppointmentConfig, Long> {

    /**
     * Must match the table name that createTable and dropTable repeat as a literal.
     */
    public static final String TABLENAME = "HOSPITAL_APPOINTMENT_CONFIG";

    /**
     * Properties of entity DBHospitalAppointmentConfig.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * The Java name hospitalId and the column name ID differ, so queries built from this
         * Property filter on ID. Ordinal 0 and the true flag make it the key.
         */
        public final static Property HospitalId = new Property(0, Long.class, "hospitalId", true, "ID");
        public final static Property Descr = new Property(1, String.class, "descr", false, "DESCR");
        public final static Property Type = new Property(2, int.class, "type", false, "TYPE");
        public final static Property Notice = new Property(3, String.class, "notice", false, "NOTICE");
        /**
         * This property and the two after it are ints, not booleans, so they keep any numeric
         * value in storage, unlike ordinals 8 to 11.
         */
        public final static Property IsShowSelectVaccinePage = new Property(4, int.class, "isShowSelectVaccinePage", false, "IS_SHOW_SELECT_VACCINE_PAGE");
        public final static Property VaccinePageConfig = new Property(5, int.class, "vaccinePageConfig", false, "VACCINE_PAGE_CONFIG");
        public final static Property AppointmentNoticeConfig = new Property(6, int.class, "appointmentNoticeConfig", false, "APPOINTMENT_NOTICE_CONFIG");
        public final static Property AppointmentNoticeUrl = new Property(7, String.class, "appointmentNoticeUrl", false, "APPOINTMENT_NOTICE_URL");
        /**
         * Ordinals 8 to 11 are written as 1 or 0 and read back with getShort(...) != 0.
         */
        public final static Property VchildAppointmentConfig = new Property(8, boolean.class, "vchildAppointmentConfig", false, "VCHILD_APPOINTMENT_CONFIG");
        public final static Property AdultAppointmentConfig = new Property(9, boolean.class, "adultAppointmentConfig", false, "ADULT_APPOINTMENT_CONFIG");
        public final static Property LackVaccineAppointmentConfig = new Property(10, boolean.class, "lackVaccineAppointmentConfig", false, "LACK_VACCINE_APPOINTMENT_CONFIG");
        public final static Property AllowSwitchHospital = new Property(11, boolean.class, "allowSwitchHospital", false, "ALLOW_SWITCH_HOSPITAL");
    }


    public DBHospitalAppointmentConfigDao(DaoConfig config) {
        super(config);
    }

    public DBHospitalAppointmentConfigDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /**
     * Creates the underlying database table.
     */
    public static void createTable(Database db, boolean ifNotExists) {
        // An ifNotExists of true adds IF NOT EXISTS, so repeated calls on an existing table do
        // nothing instead of failing.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // ID is INTEGER PRIMARY KEY without AUTOINCREMENT, which in SQLite makes it the rowid.
        // When no key is bound SQLite picks the next value after the current largest rowid, and it
        // may reuse a freed one. Every non-text column is NOT NULL.
        db.execSQL("CREATE TABLE " + constraint + "\"HOSPITAL_APPOINTMENT_CONFIG\" (" +
                "\"ID\" INTEGER PRIMARY KEY ," + // 0: hospitalId
                "\"DESCR\" TEXT," + // 1: descr
                "\"TYPE\" INTEGER NOT NULL ," + // 2: type
                "\"NOTICE\" TEXT," + // 3: notice
                "\"IS_SHOW_SELECT_VACCINE_PAGE\" INTEGER NOT NULL ," + // 4: isShowSelectVaccinePage
                "\"VACCINE_PAGE_CONFIG\" INTEGER NOT NULL ," + // 5: vaccinePageConfig
                "\"APPOINTMENT_NOTICE_CONFIG\" INTEGER NOT NULL ," + // 6: appointmentNoticeConfig
                "\"APPOINTMENT_NOTICE_URL\" TEXT," + // 7: appointmentNoticeUrl
                "\"VCHILD_APPOINTMENT_CONFIG\" INTEGER NOT NULL ," + // 8: vchildAppointmentConfig
                "\"ADULT_APPOINTMENT_CONFIG\" INTEGER NOT NULL ," + // 9: adultAppointmentConfig
                "\"LACK_VACCINE_APPOINTMENT_CONFIG\" INTEGER NOT NULL ," + // 10: lackVaccineAppointmentConfig
                "\"ALLOW_SWITCH_HOSPITAL\" INTEGER NOT NULL );"); // 11: allowSwitchHospital
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // An ifExists of false makes the drop fail with an SQL error when the table is missing.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"HOSPITAL_APPOINTMENT_CONFIG\"";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected final void bindValues(DatabaseStatement stmt, DBHospitalAppointmentConfig entity) {
        // Clearing is required because null text fields are skipped, not bound. Otherwise the
        // previous entity's string would stay at that index on a reused statement.
        stmt.clearBindings();
 
        Long hospitalId = entity.getHospitalId();
        // A set hospitalId is bound as the key, so a plain insert of an id already in the table
        // violates the primary key. A null id leaves parameter 1 NULL and SQLite assigns one.
        if (hospitalId != null) {
            stmt.bindLong(1, hospitalId);
        }
 
        String descr = entity.getDescr();
        // The nullable TEXT fields (descr, notice, appointmentNoticeUrl) are bound only when
        // non-null and otherwise stay NULL.
        if (descr != null) {
            stmt.bindString(2, descr);
        }
        stmt.bindLong(3, entity.getType());
 
        String notice = entity.getNotice();
        if (notice != null) {
            stmt.bindString(4, notice);
        }
        // Bound unconditionally because their columns are NOT NULL and the getters return
        // primitives.
        stmt.bindLong(5, entity.getIsShowSelectVaccinePage());
        stmt.bindLong(6, entity.getVaccinePageConfig());
        stmt.bindLong(7, entity.getAppointmentNoticeConfig());
 
        String appointmentNoticeUrl = entity.getAppointmentNoticeUrl();
        if (appointmentNoticeUrl != null) {
            stmt.bindString(8, appointmentNoticeUrl);
        }
        // Booleans become 1L for true and 0L for false; e.g. vchildAppointmentConfig true and
        // adultAppointmentConfig false store 1 and 0 at parameters 9 and 10.
        stmt.bindLong(9, entity.getVchildAppointmentConfig() ? 1L: 0L);
        stmt.bindLong(10, entity.getAdultAppointmentConfig() ? 1L: 0L);
        stmt.bindLong(11, entity.getLackVaccineAppointmentConfig() ? 1L: 0L);
        stmt.bindLong(12, entity.getAllowSwitchHospital() ? 1L: 0L);
    }

    /** @inheritdoc */
    @Override
    protected final void bindValues(SQLiteStatement stmt, DBHospitalAppointmentConfig entity) {
        // Mirrors the DatabaseStatement overload for Android's SQLiteStatement; keep both in step
        // when a column changes.
        stmt.clearBindings();
 
        Long hospitalId = entity.getHospitalId();
        if (hospitalId != null) {
            stmt.bindLong(1, hospitalId);
        }
 
        String descr = entity.getDescr();
        if (descr != null) {
            stmt.bindString(2, descr);
        }
        stmt.bindLong(3, entity.getType());
 
        String notice = entity.getNotice();
        if (notice != null) {
            stmt.bindString(4, notice);
        }
        stmt.bindLong(5, entity.getIsShowSelectVaccinePage());
        stmt.bindLong(6, entity.getVaccinePageConfig());
        stmt.bindLong(7, entity.getAppointmentNoticeConfig());
 
        String appointmentNoticeUrl = entity.getAppointmentNoticeUrl();
        if (appointmentNoticeUrl != null) {
            stmt.bindString(8, appointmentNoticeUrl);
        }
        stmt.bindLong(9, entity.getVchildAppointmentConfig() ? 1L: 0L);
        stmt.bindLong(10, entity.getAdultAppointmentConfig() ? 1L: 0L);
        stmt.bindLong(11, entity.getLackVaccineAppointmentConfig() ? 1L: 0L);
        stmt.bindLong(12, entity.getAllowSwitchHospital() ? 1L: 0L);
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // A NULL ID column yields null instead of 0.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public DBHospitalAppointmentConfig readEntity(Cursor cursor, int offset) {
        // Positions are relative to offset. With offset 3, ID is read at cursor index 3 and
        // ALLOW_SWITCH_HOSPITAL at index 14. The boolean columns are compared to 0, so any nonzero
        // stored value, not only 1, reads as true.
        DBHospitalAppointmentConfig entity = new DBHospitalAppointmentConfig(
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // hospitalId
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // descr
            cursor.getInt(offset + 2), // type
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // notice
            cursor.getInt(offset + 4), // isShowSelectVaccinePage
            cursor.getInt(offset + 5), // vaccinePageConfig
            cursor.getInt(offset + 6), // appointmentNoticeConfig
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // appointmentNoticeUrl
            cursor.getShort(offset + 8) != 0, // vchildAppointmentConfig
            cursor.getShort(offset + 9) != 0, // adultAppointmentConfig
            cursor.getShort(offset + 10) != 0, // lackVaccineAppointmentConfig
            cursor.getShort(offset + 11) != 0 // allowSwitchHospital
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, DBHospitalAppointmentConfig entity, int offset) {
        // Updates an existing entity in place with the same mapping as the constructing overload,
        // so the two must change together.
        entity.setHospitalId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setDescr(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setType(cursor.getInt(offset + 2));
        entity.setNotice(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setIsShowSelectVaccinePage(cursor.getInt(offset + 4));
        entity.setVaccinePageConfig(cursor.getInt(offset + 5));
        entity.setAppointmentNoticeConfig(cursor.getInt(offset + 6));
        entity.setAppointmentNoticeUrl(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        // Same nonzero test as the constructing overload, so a stored 1 gives true and 0 gives
        // false.
        entity.setVchildAppointmentConfig(cursor.getShort(offset + 8) != 0);
        entity.setAdultAppointmentConfig(cursor.getShort(offset + 9) != 0);
        entity.setLackVaccineAppointmentConfig(cursor.getShort(offset + 10) != 0);
        entity.setAllowSwitchHospital(cursor.getShort(offset + 11) != 0);
     }
    
    /** @inheritdoc */
    @Override
    protected final Long updateKeyAfterInsert(DBHospitalAppointmentConfig entity, long rowId) {
        // Since ID is the rowid, an entity inserted with hospitalId 7 gets 7 written back. One
        // inserted with a null hospitalId receives the key SQLite chose.
        entity.setHospitalId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(DBHospitalAppointmentConfig entity) {
        if(entity != null) {
            // Returns the key as stored, which is null for an entity that has neither been given
            // an id nor inserted.
            return entity.getHospitalId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    public boolean hasKey(DBHospitalAppointmentConfig entity) {
        // True whenever hospitalId is set, which for this table can hold before the first insert
        // as well as after it.
        return entity.getHospitalId() != null;
    }

    /** @inheritdoc */
    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
    
}
