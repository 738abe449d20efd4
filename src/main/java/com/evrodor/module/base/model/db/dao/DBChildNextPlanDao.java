/*
 * Maps DBChildNextPlan objects to the CHILD_NEXT_PLAN table for greenDAO's AbstractDao, which
 * calls these overrides to create and drop the table, bind an entity into statements and rebuild
 * entities from cursor rows. The Properties ordinals 0 to 3 fix the column order. bindValues uses
 * that order as 1-based parameters 1 to 4, and the read methods use it as cursor positions
 * offset+0 to offset+3. A new column must therefore take the same slot in all of them and in
 * createTable. After an insert the generated row id is written back into the entity.
 */
package com.evrodor.module.base.model.db.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.evrodor.module.base.model.db.DBChildNextPlan;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.Property;

/**
 * DAO for table "CHILD_NEXT_PLAN".
 */
public class DBChildNextPlanDao extends AbstractDao<DBChildNextPlan, Long> {

    public static final String TABLENAME = "CHILD_NEXT_PLAN";

    /**
     * Properties of entity DBChildNextPlan.
     */
    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "ID");
        public final static Property ChildId = new Property(1, Long.class, "childId", false, "CHILD_ID");
        public final static Property InoculateTime = new Property(2, String.class, "inoculateTime", false, "INOCULATE_TIME");
        public final static Property VccIds = new Property(3, String.class, "vccIds", false, "VCC_IDS");
    }


    public DBChildNextPlanDao(org.greenrobot.greendao.internal.DaoConfig config) {
        super(config);
    }

    public DBChildNextPlanDao(org.greenrobot.greendao.internal.DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /**
     * Creates the underlying database table.
     */
    public static void createTable(org.greenrobot.greendao.database.Database db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // AUTOINCREMENT on the INTEGER PRIMARY KEY makes SQLite hand out ids that are not reused
        // after a delete, and gives an insert with an unbound ID a fresh one.
        db.execSQL("CREATE TABLE " + constraint + "\"CHILD_NEXT_PLAN\" (" +
                "\"ID\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"CHILD_ID\" INTEGER," + // 1: childId
                "\"INOCULATE_TIME\" TEXT," + // 2: inoculateTime
                "\"VCC_IDS\" TEXT);"); // 3: vccIds
    }

    /**
     * Drops the underlying database table.
     */
    public static void dropTable(org.greenrobot.greendao.database.Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"CHILD_NEXT_PLAN\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, DBChildNextPlan entity) {
        // Clearing first matters because null fields are skipped below; without it a value bound
        // for the previous entity would stay in that slot instead of the column becoming NULL.
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }

        Long childId = entity.getChildId();
        if (childId != null) {
            stmt.bindLong(2, childId);
        }

        String inoculateTime = entity.getInoculateTime();
        if (inoculateTime != null) {
            stmt.bindString(3, inoculateTime);
        }

        String vccIds = entity.getVccIds();
        if (vccIds != null) {
            stmt.bindString(4, vccIds);
        }
    }

    /**
     * Same binding as the DatabaseStatement overload, for the plain Android statement type; the
     * two bodies must be changed together.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, DBChildNextPlan entity) {
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }

        Long childId = entity.getChildId();
        if (childId != null) {
            stmt.bindLong(2, childId);
        }

        String inoculateTime = entity.getInoculateTime();
        if (inoculateTime != null) {
            stmt.bindString(3, inoculateTime);
        }

        String vccIds = entity.getVccIds();
        if (vccIds != null) {
            stmt.bindString(4, vccIds);
        }
    }

    /**
     * offset is where this entity's columns begin in the row, 0 for a plain query; the key sits at
     * offset+0, and a NULL there gives null.
     */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public DBChildNextPlan readEntity(Cursor cursor, int offset) {
        DBChildNextPlan entity = new DBChildNextPlan(
                cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
                cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1), // childId
                cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // inoculateTime
                cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3) // vccIds
        );
        return entity;
    }

    /**
     * Refills an existing object instead of creating one, overwriting all four fields, with null
     * for NULL columns.
     */
    @Override
    public void readEntity(Cursor cursor, DBChildNextPlan entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setChildId(cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1));
        entity.setInoculateTime(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setVccIds(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
    }

    /**
     * Stores the row id SQLite assigned, e.g. 42, into the entity, so later updates or deletes
     * through it find the same row.
     */
    @Override
    protected final Long updateKeyAfterInsert(DBChildNextPlan entity, long rowId) {
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(DBChildNextPlan entity) {
        if (entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /**
     * Unlike getKey this does not check for null, so the entity must be non-null.
     */
    @Override
    public boolean hasKey(DBChildNextPlan entity) {
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }

}
