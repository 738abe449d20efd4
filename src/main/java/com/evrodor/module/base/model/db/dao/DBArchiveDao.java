/*
 * Maps DBArchive objects to and from the ARCHIVE table through greenDAO's AbstractDao, keyed by
 * the text column RECORD_ID. The static createTable and dropTable run the schema SQL. The base
 * class calls bindValues to copy fields into statements and readKey or readEntity to turn cursor
 * rows back into objects. Every method relies on the same positions: Property ordinal n, table
 * column n, bind index n+1 and cursor column offset+n. Adding or reordering a column means
 * changing all of them together.
 */
package com.evrodor.module.base.model.db.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.evrodor.module.base.model.db.DBArchive;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "ARCHIVE" (greenDAO), a table of the app's database (module DaoMaster).
 */
public class DBArchiveDao extends AbstractDao<DBArchive, String> {

    /**
     * The DDL strings below repeat this table name literally, so a rename must change both.
     */
    public static final String TABLENAME = "ARCHIVE";

    /**
     * Each Property gives ordinal, Java type, field name, primary-key flag and column name; only
     * RecordId has the key flag set.
     */
    public static class Properties {
        public final static Property RecordId = new Property(0, String.class, "recordId", true, "RECORD_ID");
        public final static Property Name = new Property(1, String.class, "name", false, "NAME");
        public final static Property Birthday = new Property(2, String.class, "birthday", false, "BIRTHDAY");
        public final static Property Gender = new Property(3, int.class, "gender", false, "GENDER");
        public final static Property Nation = new Property(4, String.class, "nation", false, "NATION");
        public final static Property FatherName = new Property(5, String.class, "fatherName", false, "FATHER_NAME");
        public final static Property MotherName = new Property(6, String.class, "motherName", false, "MOTHER_NAME");
        public final static Property Telephone = new Property(7, String.class, "telephone", false, "TELEPHONE");
        public final static Property Address = new Property(8, String.class, "address", false, "ADDRESS");
        public final static Property RegionId = new Property(9, Long.class, "regionId", false, "REGION_ID");
        public final static Property Fchildno = new Property(10, String.class, "fchildno", false, "FCHILDNO");
        public final static Property Status = new Property(11, int.class, "status", false, "STATUS");
        public final static Property CreateTime = new Property(12, String.class, "createTime", false, "CREATE_TIME");
    }

    public DBArchiveDao(DaoConfig config) {
        super(config);
    }

    /**
     * Used when the DAO belongs to a session; the one-argument form passes no session.
     */
    public DBArchiveDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // Example: createTable(db, true) issues CREATE TABLE IF NOT EXISTS "ARCHIVE" (...), which
        // is harmless when the table exists, while false makes a second call fail.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // gender and status get NOT NULL INTEGER columns because they are primitive ints; the
        // String and Long fields map to columns that accept NULL.
        db.execSQL("CREATE TABLE " + constraint + "\"ARCHIVE\" (" + //
                "\"RECORD_ID\" TEXT PRIMARY KEY NOT NULL," + // 0: recordId
                "\"NAME\" TEXT," + // 1: name
                "\"BIRTHDAY\" TEXT," + // 2: birthday
                "\"GENDER\" INTEGER NOT NULL," + // 3: gender
                "\"NATION\" TEXT," + // 4: nation
                "\"FATHER_NAME\" TEXT," + // 5: fatherName
                "\"MOTHER_NAME\" TEXT," + // 6: motherName
                "\"TELEPHONE\" TEXT," + // 7: telephone
                "\"ADDRESS\" TEXT," + // 8: address
                "\"REGION_ID\" INTEGER," + // 9: regionId
                "\"FCHILDNO\" TEXT," + // 10: fchildno
                "\"STATUS\" INTEGER NOT NULL," + // 11: status
                "\"CREATE_TIME\" TEXT);"); // 12: createTime
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // With ifExists false, dropping a missing table raises an SQL error.
        db.execSQL("DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"ARCHIVE\"");
    }

    /**
     * Binds the 13 fields to parameters 1 to 13 in column order for greenDAO's DatabaseStatement;
     * the SQLiteStatement overload below must stay identical.
     */
    @Override
    protected final void bindValues(DatabaseStatement stmt, DBArchive entity) {
        // Null fields are skipped rather than bound, so clearing first makes every skipped
        // parameter NULL instead of keeping a value left from a previous entity on a reused
        // statement.
        stmt.clearBindings();
        // A null recordId leaves parameter 1 as NULL, which the NOT NULL primary key refuses, so
        // the key must be set before insert.
        String recordId = entity.getRecordId();
        if (recordId != null) {
            stmt.bindString(1, recordId);
        }
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(2, name);
        }
        String birthday = entity.getBirthday();
        if (birthday != null) {
            stmt.bindString(3, birthday);
        }
        // gender and status are always bound, so 0 is stored, never NULL, when they were never
        // set.
        stmt.bindLong(4, entity.getGender());
        String nation = entity.getNation();
        if (nation != null) {
            stmt.bindString(5, nation);
        }
        String fatherName = entity.getFatherName();
        if (fatherName != null) {
            stmt.bindString(6, fatherName);
        }
        String motherName = entity.getMotherName();
        if (motherName != null) {
            stmt.bindString(7, motherName);
        }
        String telephone = entity.getTelephone();
        if (telephone != null) {
            stmt.bindString(8, telephone);
        }
        String address = entity.getAddress();
        if (address != null) {
            stmt.bindString(9, address);
        }
        Long regionId = entity.getRegionId();
        if (regionId != null) {
            stmt.bindLong(10, regionId);
        }
        String fchildno = entity.getFchildno();
        if (fchildno != null) {
            stmt.bindString(11, fchildno);
        }
        stmt.bindLong(12, entity.getStatus());
        String createTime = entity.getCreateTime();
        if (createTime != null) {
            stmt.bindString(13, createTime);
        }
    }

    /**
     * Same binding for a raw Android SQLiteStatement.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, DBArchive entity) {
        stmt.clearBindings();
        String recordId = entity.getRecordId();
        if (recordId != null) {
            stmt.bindString(1, recordId);
        }
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(2, name);
        }
        String birthday = entity.getBirthday();
        if (birthday != null) {
            stmt.bindString(3, birthday);
        }
        stmt.bindLong(4, entity.getGender());
        String nation = entity.getNation();
        if (nation != null) {
            stmt.bindString(5, nation);
        }
        String fatherName = entity.getFatherName();
        if (fatherName != null) {
            stmt.bindString(6, fatherName);
        }
        String motherName = entity.getMotherName();
        if (motherName != null) {
            stmt.bindString(7, motherName);
        }
        String telephone = entity.getTelephone();
        if (telephone != null) {
            stmt.bindString(8, telephone);
        }
        String address = entity.getAddress();
        if (address != null) {
            stmt.bindString(9, address);
        }
        Long regionId = entity.getRegionId();
        if (regionId != null) {
            stmt.bindLong(10, regionId);
        }
        String fchildno = entity.getFchildno();
        if (fchildno != null) {
            stmt.bindString(11, fchildno);
        }
        stmt.bindLong(12, entity.getStatus());
        String createTime = entity.getCreateTime();
        if (createTime != null) {
            stmt.bindString(13, createTime);
        }
    }

    /**
     * offset is the cursor index of this entity's first column; it is nonzero when these columns
     * follow others in the row.
     */
    @Override
    public String readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0);
    }

    /**
     * Builds a new entity from columns offset to offset+12; with offset 5, name comes from column
     * 6 and createTime from column 17. isNull checks make NULL columns yield null fields, while
     * gender and status are read directly.
     */
    @Override
    public DBArchive readEntity(Cursor cursor, int offset) {
        return new DBArchive( //
            cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0), // recordId
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // name
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // birthday
            cursor.getInt(offset + 3), // gender
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // nation
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // fatherName
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // motherName
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // telephone
            cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8), // address
            cursor.isNull(offset + 9) ? null : cursor.getLong(offset + 9), // regionId
            cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10), // fchildno
            cursor.getInt(offset + 11), // status
            cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12) // createTime
        );
    }

    /**
     * Overwrites every field of an existing entity from the same columns in the constructor's
     * order; both readers must change together with the column list.
     */
    @Override
    public void readEntity(Cursor cursor, DBArchive entity, int offset) {
        entity.setRecordId(cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0));
        entity.setName(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setBirthday(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setGender(cursor.getInt(offset + 3));
        entity.setNation(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setFatherName(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setMotherName(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setTelephone(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setAddress(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setRegionId(cursor.isNull(offset + 9) ? null : cursor.getLong(offset + 9));
        entity.setFchildno(cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10));
        entity.setStatus(cursor.getInt(offset + 11));
        entity.setCreateTime(cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12));
    }

    /**
     * rowId is ignored because the key is the caller-supplied RECORD_ID text, not the SQLite row
     * id.
     */
    @Override
    protected final String updateKeyAfterInsert(DBArchive entity, long rowId) {
        return entity.getRecordId();
    }

    /**
     * A null entity yields null instead of throwing.
     */
    @Override
    public String getKey(DBArchive entity) {
        return entity != null ? entity.getRecordId() : null;
    }

    /**
     * Unlike getKey, this dereferences entity directly, so a null argument throws
     * NullPointerException.
     */
    @Override
    public boolean hasKey(DBArchive entity) {
        return entity.getRecordId() != null;
    }

    /**
     * Returning true tells AbstractDao that existing DBArchive instances may be updated in place.
     */
    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
}
