package com.evrodor.module.base.model.db.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.evrodor.module.base.model.db.DBGrowthData;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "GROWTH_DATA" (greenDAO), a table of the app's database (module DaoMaster).
 */
public class DBGrowthDataDao extends AbstractDao<DBGrowthData, Long> {

    public static final String TABLENAME = "GROWTH_DATA";

    public static class Properties {
        public final static Property EventId = new Property(0, Long.class, "eventId", true, "EVENT_ID");
        public final static Property ChildId = new Property(1, Long.class, "childId", false, "CHILD_ID");
        public final static Property MoonAge = new Property(2, double.class, "moonAge", false, "MOON_AGE");
        public final static Property Date = new Property(3, String.class, "date", false, "DATE");
        public final static Property Comment = new Property(4, String.class, "comment", false, "COMMENT");
        public final static Property HeightCm = new Property(5, double.class, "heightCm", false, "HEIGHT_CM");
        public final static Property WeightKg = new Property(6, double.class, "weightKg", false, "WEIGHT_KG");
        public final static Property HeightRating = new Property(7, double.class, "heightRating", false, "HEIGHT_RATING");
        public final static Property WeightRating = new Property(8, double.class, "weightRating", false, "WEIGHT_RATING");
        public final static Property CreateTime = new Property(9, String.class, "createTime", false, "CREATE_TIME");
    }

    public DBGrowthDataDao(DaoConfig config) {
        super(config);
    }

    public DBGrowthDataDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        db.execSQL("CREATE TABLE " + constraint + "\"GROWTH_DATA\" (" + //
                "\"EVENT_ID\" INTEGER PRIMARY KEY AUTOINCREMENT," + // 0: eventId
                "\"CHILD_ID\" INTEGER," + // 1: childId
                "\"MOON_AGE\" REAL NOT NULL," + // 2: moonAge
                "\"DATE\" TEXT," + // 3: date
                "\"COMMENT\" TEXT," + // 4: comment
                "\"HEIGHT_CM\" REAL NOT NULL," + // 5: heightCm
                "\"WEIGHT_KG\" REAL NOT NULL," + // 6: weightKg
                "\"HEIGHT_RATING\" REAL NOT NULL," + // 7: heightRating
                "\"WEIGHT_RATING\" REAL NOT NULL," + // 8: weightRating
                "\"CREATE_TIME\" TEXT);"); // 9: createTime
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        db.execSQL("DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"GROWTH_DATA\"");
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, DBGrowthData entity) {
        stmt.clearBindings();
        Long eventId = entity.getEventId();
        if (eventId != null) {
            stmt.bindLong(1, eventId);
        }
        Long childId = entity.getChildId();
        if (childId != null) {
            stmt.bindLong(2, childId);
        }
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
    protected final void bindValues(SQLiteStatement stmt, DBGrowthData entity) {
        stmt.clearBindings();
        Long eventId = entity.getEventId();
        if (eventId != null) {
            stmt.bindLong(1, eventId);
        }
        Long childId = entity.getChildId();
        if (childId != null) {
            stmt.bindLong(2, childId);
        }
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
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public DBGrowthData readEntity(Cursor cursor, int offset) {
        return new DBGrowthData( //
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
    }

    @Override
    public void readEntity(Cursor cursor, DBGrowthData entity, int offset) {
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

    @Override
    protected final Long updateKeyAfterInsert(DBGrowthData entity, long rowId) {
        entity.setEventId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(DBGrowthData entity) {
        return entity != null ? entity.getEventId() : null;
    }

    @Override
    public boolean hasKey(DBGrowthData entity) {
        return entity.getEventId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
}
