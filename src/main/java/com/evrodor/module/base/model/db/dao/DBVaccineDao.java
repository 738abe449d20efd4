/*
 * Maps DBVaccine objects to rows of the VACCINE SQLite table through greenDAO's AbstractDao, keyed
 * by a Long id. createTable and dropTable run the DDL. The two bindValues overloads write the
 * entity's 26 fields into a prepared statement by 1-based parameter index, and readKey and the two
 * readEntity methods read them back from a cursor at 0-based position offset + n. The CREATE TABLE
 * column order, the bind indexes, the cursor positions and the Properties ordinals must all agree:
 * ordinal n is column n, cursor position offset + n and bind index n + 1. After an insert,
 * updateKeyAfterInsert writes the generated row id back onto the entity, so getKey and hasKey see
 * it.
 */
package com.evrodor.module.base.model.db.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.evrodor.module.base.model.db.DBVaccine;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

public class DBVaccineDao extends AbstractDao<DBVaccine, Long> {

    /**
     * createTable and dropTable repeat this name as a quoted literal instead of reading this
     * constant, so renaming the table means changing all three.
     */
    public static final String TABLENAME = "VACCINE";
    /**
     * Built from a DaoConfig alone, the DAO has no DaoSession; the overload below passes a session
     * through to AbstractDao.
     */
    public DBVaccineDao(DaoConfig config) {
        super(config);
    }
    
    public DBVaccineDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true the statement becomes CREATE TABLE IF NOT EXISTS "VACCINE" (...),
        // so running it on a database that already has the table does nothing; with false, an
        // existing table makes execSQL throw an SQL error.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // ID is AUTOINCREMENT, so SQLite assigns it when an insert leaves it NULL. The NOT NULL
        // columns are the ones bindValues binds without a null check, while plain TEXT columns may
        // hold NULL. The trailing // n notes give each column's position, which is the cursor
        // offset readEntity uses.
        db.execSQL("CREATE TABLE " + constraint + "\"VACCINE\" (" + //
                "\"ID\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"VCC_ID\" TEXT NOT NULL ," + // 1: vccId
                "\"CHILD_ID\" INTEGER NOT NULL ," + // 2: childId
                "\"VCC_NAME\" TEXT," + // 3: vccName
                "\"INOCULATE_TIME\" TEXT," + // 4: inoculateTime
                "\"MIN_INOCULATE_TIME\" TEXT," + // 5: minInoculateTime
                "\"MAX_INOCULATE_TIME\" TEXT," + // 6: maxInoculateTime
                "\"IDX\" INTEGER NOT NULL ," + // 7: idx
                "\"IDX_NUM\" INTEGER NOT NULL ," + // 8: idxNum
                "\"CLS_TYPE\" INTEGER NOT NULL ," + // 9: clsType
                "\"VCC_IDX_ID\" INTEGER NOT NULL ," + // 10: vccIdxId
                "\"CLS_ID\" TEXT," + // 11: clsId
                "\"IS_COMPLETE\" INTEGER NOT NULL ," + // 12: isComplete
                "\"IS_REPLACE\" INTEGER NOT NULL ," + // 13: isReplace
                "\"REPLACE_DESC\" TEXT," + // 14: replaceDesc
                "\"IS_RECOMMEND\" INTEGER NOT NULL ," + // 15: isRecommend
                "\"HOSPITAL_ID\" INTEGER NOT NULL ," + // 16: hospitalId
                "\"INOC_PROPERTY\" INTEGER NOT NULL ," + // 17: inocProperty
                "\"SRC_TYPE\" INTEGER NOT NULL ," + // 18: srcType
                "\"STATES\" INTEGER NOT NULL ," + // 19: states
                "\"VCC_ICON\" TEXT," + // 20: vccIcon
                "\"IS_MOCK_LOG\" INTEGER NOT NULL ," + // 21: isMockLog
                "\"REPLACE_IDS\" TEXT," + // 22: replaceIds
                "\"GROUPS\" TEXT," + // 23: groups
                "\"FEE_TYPE\" INTEGER NOT NULL ," + // 24: feeType
                "\"PREVENTABLE_DISEASES\" TEXT);"); // 25: preventableDiseases
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // Quotes the table name the same way createTable does; with ifExists false, dropping a
        // table that is not there fails.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"VACCINE\"";
        db.execSQL(sql);
    }

    /**
     * Uses the same fields and indexes as the SQLiteStatement overload below, so any column change
     * must be made in both.
     */
    @Override
    protected final void bindValues(DatabaseStatement stmt, DBVaccine entity) {
        // Resets every parameter to NULL. On a reused statement, a field skipped below because it
        // is null therefore cannot keep the previous entity's value.
        stmt.clearBindings();
 
        Long id = entity.getId();
        // A null id leaves parameter 1 NULL, which lets the AUTOINCREMENT column pick a new id on
        // insert; a set id is written as it is.
        if (id != null) {
            stmt.bindLong(1, id);
        }
        // vccId and childId have no null check, matching their NOT NULL columns, so a null vccId
        // is not turned into a NULL value here.
        stmt.bindString(2, entity.getVccId());
        stmt.bindLong(3, entity.getChildId());
 
        // Each nullable String is bound only when present; otherwise its parameter stays NULL from
        // clearBindings. The bind index is the Properties ordinal plus one, so vccName (ordinal 3)
        // goes to index 4.
        String vccName = entity.getVccName();
        if (vccName != null) {
            stmt.bindString(4, vccName);
        }
 
        String inoculateTime = entity.getInoculateTime();
        if (inoculateTime != null) {
            stmt.bindString(5, inoculateTime);
        }
 
        String minInoculateTime = entity.getMinInoculateTime();
        if (minInoculateTime != null) {
            stmt.bindString(6, minInoculateTime);
        }
 
        String maxInoculateTime = entity.getMaxInoculateTime();
        if (maxInoculateTime != null) {
            stmt.bindString(7, maxInoculateTime);
        }
        // bindLong widens the int fields to long. SQLite stores them in INTEGER columns, and
        // readEntity narrows them back with getInt.
        stmt.bindLong(8, entity.getIdx());
        stmt.bindLong(9, entity.getIdxNum());
        stmt.bindLong(10, entity.getClsType());
        stmt.bindLong(11, entity.getVccIdxId());
 
        String clsId = entity.getClsId();
        if (clsId != null) {
            stmt.bindString(12, clsId);
        }
        stmt.bindLong(13, entity.getIsComplete());
        stmt.bindLong(14, entity.getIsReplace());
 
        String replaceDesc = entity.getReplaceDesc();
        if (replaceDesc != null) {
            stmt.bindString(15, replaceDesc);
        }
        stmt.bindLong(16, entity.getIsRecommend());
        stmt.bindLong(17, entity.getHospitalId());
        stmt.bindLong(18, entity.getInocProperty());
        stmt.bindLong(19, entity.getSrcType());
        stmt.bindLong(20, entity.getStates());
 
        String vccIcon = entity.getVccIcon();
        if (vccIcon != null) {
            stmt.bindString(21, vccIcon);
        }
        stmt.bindLong(22, entity.getIsMockLog());
 
        String replaceIds = entity.getReplaceIds();
        if (replaceIds != null) {
            stmt.bindString(23, replaceIds);
        }
 
        String groups = entity.getGroups();
        if (groups != null) {
            stmt.bindString(24, groups);
        }
        // feeType has ordinal 24 and column position 24, so it binds at index 25.
        stmt.bindLong(25, entity.getFeeType());
 
        String preventableDiseases = entity.getPreventableDiseases();
        if (preventableDiseases != null) {
            // Index 26 is the last parameter, one for each column from ID to PREVENTABLE_DISEASES.
            stmt.bindString(26, preventableDiseases);
        }
    }

    /**
     * AbstractDao uses this overload when the statement it holds wraps a platform SQLiteStatement;
     * otherwise it uses the DatabaseStatement overload above.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, DBVaccine entity) {
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        // The index order here must match the overload above exactly; a mismatch would store
        // values in the wrong columns without any error.
        stmt.bindString(2, entity.getVccId());
        stmt.bindLong(3, entity.getChildId());
 
        String vccName = entity.getVccName();
        if (vccName != null) {
            stmt.bindString(4, vccName);
        }
 
        String inoculateTime = entity.getInoculateTime();
        if (inoculateTime != null) {
            stmt.bindString(5, inoculateTime);
        }
 
        String minInoculateTime = entity.getMinInoculateTime();
        if (minInoculateTime != null) {
            stmt.bindString(6, minInoculateTime);
        }
 
        String maxInoculateTime = entity.getMaxInoculateTime();
        if (maxInoculateTime != null) {
            stmt.bindString(7, maxInoculateTime);
        }
        stmt.bindLong(8, entity.getIdx());
        stmt.bindLong(9, entity.getIdxNum());
        stmt.bindLong(10, entity.getClsType());
        stmt.bindLong(11, entity.getVccIdxId());
 
        String clsId = entity.getClsId();
        if (clsId != null) {
            stmt.bindString(12, clsId);
        }
        stmt.bindLong(13, entity.getIsComplete());
        stmt.bindLong(14, entity.getIsReplace());
 
        String replaceDesc = entity.getReplaceDesc();
        if (replaceDesc != null) {
            stmt.bindString(15, replaceDesc);
        }
        stmt.bindLong(16, entity.getIsRecommend());
        stmt.bindLong(17, entity.getHospitalId());
        stmt.bindLong(18, entity.getInocProperty());
        stmt.bindLong(19, entity.getSrcType());
        stmt.bindLong(20, entity.getStates());
 
        String vccIcon = entity.getVccIcon();
        if (vccIcon != null) {
            stmt.bindString(21, vccIcon);
        }
        stmt.bindLong(22, entity.getIsMockLog());
 
        String replaceIds = entity.getReplaceIds();
        if (replaceIds != null) {
            stmt.bindString(23, replaceIds);
        }
 
        String groups = entity.getGroups();
        if (groups != null) {
            stmt.bindString(24, groups);
        }
        stmt.bindLong(25, entity.getFeeType());
 
        String preventableDiseases = entity.getPreventableDiseases();
        if (preventableDiseases != null) {
            stmt.bindString(26, preventableDiseases);
        }
    }

    /**
     * Reads only the primary key, at offset + 0, without building an entity. A NULL id comes back
     * as null rather than the 0 that getLong would give.
     */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public DBVaccine readEntity(Cursor cursor, int offset) {
        // Arguments follow column order, so this call relies on DBVaccine's constructor taking the
        // 26 values in that same order. offset is where this entity's columns begin in the cursor
        // row: with offset 0, feeType is read from column 24; if the row first holds 10 columns of
        // another entity, offset is 10 and feeType comes from column 34.
        DBVaccine entity = new DBVaccine( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.getString(offset + 1), // vccId
            cursor.getLong(offset + 2), // childId
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // vccName
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // inoculateTime
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // minInoculateTime
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // maxInoculateTime
            cursor.getInt(offset + 7), // idx
            cursor.getInt(offset + 8), // idxNum
            cursor.getInt(offset + 9), // clsType
            cursor.getInt(offset + 10), // vccIdxId
            cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11), // clsId
            cursor.getInt(offset + 12), // isComplete
            cursor.getInt(offset + 13), // isReplace
            cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14), // replaceDesc
            cursor.getInt(offset + 15), // isRecommend
            cursor.getLong(offset + 16), // hospitalId
            cursor.getInt(offset + 17), // inocProperty
            cursor.getInt(offset + 18), // srcType
            cursor.getInt(offset + 19), // states
            cursor.isNull(offset + 20) ? null : cursor.getString(offset + 20), // vccIcon
            cursor.getInt(offset + 21), // isMockLog
            cursor.isNull(offset + 22) ? null : cursor.getString(offset + 22), // replaceIds
            cursor.isNull(offset + 23) ? null : cursor.getString(offset + 23), // groups
            cursor.getInt(offset + 24), // feeType
            cursor.isNull(offset + 25) ? null : cursor.getString(offset + 25) // preventableDiseases
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, DBVaccine entity, int offset) {
        // Fills an existing entity instead of creating one. It reads the same positions as the
        // constructor form above, so both must change together.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        // Read without an isNull check because the VCC_ID column is NOT NULL.
        entity.setVccId(cursor.getString(offset + 1));
        entity.setChildId(cursor.getLong(offset + 2));
        entity.setVccName(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setInoculateTime(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setMinInoculateTime(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setMaxInoculateTime(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setIdx(cursor.getInt(offset + 7));
        entity.setIdxNum(cursor.getInt(offset + 8));
        entity.setClsType(cursor.getInt(offset + 9));
        entity.setVccIdxId(cursor.getInt(offset + 10));
        entity.setClsId(cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11));
        entity.setIsComplete(cursor.getInt(offset + 12));
        entity.setIsReplace(cursor.getInt(offset + 13));
        entity.setReplaceDesc(cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14));
        entity.setIsRecommend(cursor.getInt(offset + 15));
        // hospitalId and childId are long fields read with getLong; every other non-key numeric
        // column maps to an int field.
        entity.setHospitalId(cursor.getLong(offset + 16));
        entity.setInocProperty(cursor.getInt(offset + 17));
        entity.setSrcType(cursor.getInt(offset + 18));
        entity.setStates(cursor.getInt(offset + 19));
        entity.setVccIcon(cursor.isNull(offset + 20) ? null : cursor.getString(offset + 20));
        entity.setIsMockLog(cursor.getInt(offset + 21));
        entity.setReplaceIds(cursor.isNull(offset + 22) ? null : cursor.getString(offset + 22));
        entity.setGroups(cursor.isNull(offset + 23) ? null : cursor.getString(offset + 23));
        entity.setFeeType(cursor.getInt(offset + 24));
        entity.setPreventableDiseases(cursor.isNull(offset + 25) ? null : cursor.getString(offset + 25));
     }
    
    /** @inheritdoc */
    @Override
    protected final Long updateKeyAfterInsert(DBVaccine entity, long rowId) {
        // Called after an insert with the row id SQLite produced. Writing it into id makes hasKey
        // return true afterwards, so a later save updates this row instead of inserting a new one.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(DBVaccine entity) {
        // A null entity gives a null key instead of an exception; an entity that was never
        // inserted also gives null, through its null id.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override
    public boolean hasKey(DBVaccine entity) {
        // AbstractDao.save uses this to choose between update (id set) and insert (id null).
        return entity.getId() != null;
    }

    /** @inheritdoc */
    @Override    
    protected final boolean isEntityUpdateable() {
        // Returns true because DBVaccine is changed in place, both by the setter-based readEntity
        // and by updateKeyAfterInsert.
        return true;
    }
    
    /**
     * Column descriptors for building queries, such as Properties.VccId.eq(...). Each one holds
     * the ordinal, Java type, field name, primary-key flag and column name, and its ordinal must
     * match the position used by createTable, bindValues and readEntity.
     */
    public static class Properties{
        /**
         * Id is the only entry flagged as primary key. It uses boxed Long because the id is null
         * until the first insert.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "ID");
        public final static Property VccId = new Property(1, String.class, "vccId", false, "VCC_ID");
        /**
         * The primitive long type matches the NOT NULL CHILD_ID column, which is bound and read
         * without null handling.
         */
        public final static Property ChildId = new Property(2, long.class, "childId", false, "CHILD_ID");
        public final static Property VccName = new Property(3, String.class, "vccName", false, "VCC_NAME");
        public final static Property InoculateTime = new Property(4, String.class, "inoculateTime", false, "INOCULATE_TIME");
        public final static Property MinInoculateTime = new Property(5, String.class, "minInoculateTime", false, "MIN_INOCULATE_TIME");
        public final static Property MaxInoculateTime = new Property(6, String.class, "maxInoculateTime", false, "MAX_INOCULATE_TIME");
        public final static Property Idx = new Property(7, int.class, "idx", false, "IDX");
        public final static Property IdxNum = new Property(8, int.class, "idxNum", false, "IDX_NUM");
        public final static Property ClsType = new Property(9, int.class, "clsType", false, "CLS_TYPE");
        public final static Property VccIdxId = new Property(10, int.class, "vccIdxId", false, "VCC_IDX_ID");
        public final static Property ClsId = new Property(11, String.class, "clsId", false, "CLS_ID");
        public final static Property IsComplete = new Property(12, int.class, "isComplete", false, "IS_COMPLETE");
        public final static Property IsReplace = new Property(13, int.class, "isReplace", false, "IS_REPLACE");
        public final static Property ReplaceDesc = new Property(14, String.class, "replaceDesc", false, "REPLACE_DESC");
        public final static Property IsRecommend = new Property(15, int.class, "isRecommend", false, "IS_RECOMMEND");
        public final static Property HospitalId = new Property(16, long.class, "hospitalId", false, "HOSPITAL_ID");
        public final static Property InocProperty = new Property(17, int.class, "inocProperty", false, "INOC_PROPERTY");
        public final static Property SrcType = new Property(18, int.class, "srcType", false, "SRC_TYPE");
        public final static Property States = new Property(19, int.class, "states", false, "STATES");
        public final static Property VccIcon = new Property(20, String.class, "vccIcon", false, "VCC_ICON");
        public final static Property IsMockLog = new Property(21, int.class, "isMockLog", false, "IS_MOCK_LOG");
        public final static Property ReplaceIds = new Property(22, String.class, "replaceIds", false, "REPLACE_IDS");
        public final static Property Groups = new Property(23, String.class, "groups", false, "GROUPS");
        public final static Property FeeType = new Property(24, int.class, "feeType", false, "FEE_TYPE");
        public final static Property PreventableDiseases = new Property(25, String.class, "preventableDiseases", false, "PREVENTABLE_DISEASES");
    }


}
