/*
 * Maps DBGrowthData objects to rows of the GROWTH_DATA SQLite table for greenDAO's AbstractDao.
 * bindValues writes an entity into a reusable statement, readKey and both readEntity methods read
 * a row out of a cursor, and updateKeyAfterInsert stores the generated key. EVENT_ID is the key;
 * CHILD_ID, DATE, COMMENT and CREATE_TIME may be NULL, and the five REAL columns are NOT NULL. The
 * ten columns keep one order across Properties, createTable, the bind indexes and the cursor
 * offsets.
 */
package com.evrodor.yeemiao.model.db.greendao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/** 
 * DAO for table "GROWTH_DATA".
*/
public class DBGrowthDataDao extends AbstractDao<DBGrowthData, Long> {

    public static final String TABLENAME = "GROWTH_DATA";

    /**
     * Properties of entity DBGrowthData.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * EventId is the only Property flagged as primary key, and its position 0 is the offset
         * readKey reads from.
         */
        public final static Property EventId = new Property(0, Long.class, "eventId", true, "EVENT_ID");
        public final static Property ChildId = new Property(1, Long.class, "childId", false, "CHILD_ID");
        /**
         * Doubles map to REAL NOT NULL columns; for example WeightRating, at position 8, is bound
         * at index 9 and read at offset + 8.
         */
        public final static Property MoonAge = new Property(2, double.class, "moonAge", false, "MOON_AGE");
        public final static Property Date = new Property(3, String.class, "date", false, "DATE");
        public final static Property Comment = new Property(4, String.class, "comment", false, "COMMENT");
        public final static Property HeightCm = new Property(5, double.class, "heightCm", false, "HEIGHT_CM");
        public final static Property WeightKg = new Property(6, double.class, "weightKg", false, "WEIGHT_KG");
        public final static Property HeightRating = new Property(7, double.class, "heightRating", false, "HEIGHT_RATING");
        public final static Property WeightRating = new Property(8, double.class, "weightRating", false, "WEIGHT_RATING");
        public final static Property CreateTime = new Property(9, String.class, "createTime", false, "CREATE_TIME");
    };


    public DBGrowthDataDao(DaoConfig config) {
        super(config);
    }
    
    public DBGrowthDataDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // AUTOINCREMENT makes SQLite hand out ever-increasing EVENT_ID values and never reuse one
        // from a deleted row.
        db.execSQL("CREATE TABLE " + constraint + "'GROWTH_DATA' (" + //
                "'EVENT_ID' INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: eventId
                "'CHILD_ID' INTEGER," + // 1: childId
                "'MOON_AGE' REAL NOT NULL ," + // 2: moonAge
                "'DATE' TEXT," + // 3: date
                "'COMMENT' TEXT," + // 4: comment
                "'HEIGHT_CM' REAL NOT NULL ," + // 5: heightCm
                "'WEIGHT_KG' REAL NOT NULL ," + // 6: weightKg
                "'HEIGHT_RATING' REAL NOT NULL ," + // 7: heightRating
                "'WEIGHT_RATING' REAL NOT NULL ," + // 8: weightRating
                "'CREATE_TIME' TEXT);"); // 9: createTime
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'GROWTH_DATA'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, DBGrowthData entity) {
        // Clears the previous bindings so that null fields skipped below are stored as NULL rather
        // than as the last entity's values.
        stmt.clearBindings();
 
        Long eventId = entity.getEventId();
        if (eventId != null) {
            // A null eventId leaves parameter 1 unbound, so on insert SQLite chooses the key.
            stmt.bindLong(1, eventId);
        }
 
        Long childId = entity.getChildId();
        if (childId != null) {
            stmt.bindLong(2, childId);
        }
        // moonAge and the other doubles are primitives and are always bound, even when they are
        // 0.0.
        stmt.bindDouble(3, entity.getMoonAge());
 
        String date = entity.getDate();
        if (date != null) {
            stmt.bindString(4, date);
        }
 
        String comment = entity.getComment();
        if (comment != null) {
            stmt.bindString(5, comment);
        }
        stmt.bindDouble(6, entity.getHeightCm());
        stmt.bindDouble(7, entity.getWeightKg());
        stmt.bindDouble(8, entity.getHeightRating());
        stmt.bindDouble(9, entity.getWeightRating());
 
        String createTime = entity.getCreateTime();
        if (createTime != null) {
            stmt.bindString(10, createTime);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The key comes from the first column of this table's slice of the cursor, starting at
        // offset; a NULL gives a null key.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public DBGrowthData readEntity(Cursor cursor, int offset) {
        // Builds a new entity from the ten columns at offset through offset + 9 in Properties
        // order, checking for NULL only on the columns that allow it.
        DBGrowthData entity = new DBGrowthData( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // eventId
            cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1), // childId
            cursor.getDouble(offset + 2), // moonAge
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // date
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // comment
            cursor.getDouble(offset + 5), // heightCm
            cursor.getDouble(offset + 6), // weightKg
            cursor.getDouble(offset + 7), // heightRating
            cursor.getDouble(offset + 8), // weightRating
            cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9) // createTime
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, DBGrowthData entity, int offset) {
        // Fills an existing entity with the same mapping, replacing every field, including the
        // key.
        entity.setEventId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setChildId(cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1));
        entity.setMoonAge(cursor.getDouble(offset + 2));
        entity.setDate(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setComment(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setHeightCm(cursor.getDouble(offset + 5));
        entity.setWeightKg(cursor.getDouble(offset + 6));
        entity.setHeightRating(cursor.getDouble(offset + 7));
        entity.setWeightRating(cursor.getDouble(offset + 8));
        entity.setCreateTime(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(DBGrowthData entity, long rowId) {
        // EVENT_ID aliases SQLite's row id, so the insert's row id is the event id; for example,
        // the third insert into a new table with no explicit ids gets 3.
        entity.setEventId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(DBGrowthData entity) {
        // Returns null for a null entity, and otherwise returns eventId, which stays null until it
        // is set or filled in after an insert.
        if(entity != null) {
            return entity.getEventId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        // Tells AbstractDao the entity may be modified in place, which the setter-based readEntity
        // and updateKeyAfterInsert rely on.
        return true;
    }
    
}
