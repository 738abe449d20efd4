/*
 * Maps DBLessonStat objects to rows of the LESSONSTAT table through greenDAO: it creates and drops
 * the table, binds an entity's seven values into statements, and rebuilds entities from cursor
 * rows. One column order is shared by Properties, the CREATE TABLE text, the bind positions and
 * the cursor offsets, so adding or moving a column means changing all four together. The id is
 * also the key: it is bound on every insert and written back from the row id afterward. All seven
 * columns are NOT NULL integers matching primitive fields, so no null checks are made when binding
 * or reading.
 */
package com.evrodor.module.base.model.db.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.evrodor.module.base.model.db.DBLessonStat;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.Property;

public class DBLessonStatDao extends AbstractDao<DBLessonStat, Long> {

    public static final String TABLENAME = "LESSONSTAT";

    /**
     * Each property's first argument is its column ordinal; the bind position is ordinal plus one
     * and the cursor offset is the ordinal added to the caller's offset, e.g. SaleQty, ordinal 1,
     * binds at 2 and reads at offset + 1.
     */
    public static class Properties {
        public final static Property Id = new Property(0, long.class, "id", true, "ID");
        public final static Property SaleQty = new Property(1, int.class, "saleQty", false, "SALEQTY");
        public final static Property PlayQty = new Property(2, int.class, "playQty", false, "PLAYQTY");
        public final static Property ShareFreeQty = new Property(3, int.class, "shareFreeQty", false, "SHAREFREEQTY");
        public final static Property CommentQty = new Property(4, int.class, "commentQty", false, "COMMENTQTY");
        public final static Property SelectedCommentQty = new Property(5, int.class, "selectedCommentQty", false, "SELECTEDCOMMENTQTY");
        public final static Property ShareFreeDuration = new Property(6, int.class, "shareFreeDuration", false, "SHAREFREEDURATION");
    }


    public DBLessonStatDao(org.greenrobot.greendao.internal.DaoConfig config) {
        super(config);
    }

    public DBLessonStatDao(org.greenrobot.greendao.internal.DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /**
     * Creates the underlying database table.
     */
    public static void createTable(org.greenrobot.greendao.database.Database db, boolean ifNotExists) {
        // With ifNotExists true the statement becomes CREATE TABLE IF NOT EXISTS, so running it on
        // an existing schema does nothing instead of failing.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        db.execSQL("CREATE TABLE " + constraint + "\"LESSONSTAT\" (" +
                "\"ID\" INTEGER PRIMARY KEY NOT NULL ," + // 0: id
                "\"SALEQTY\" INTEGER NOT NULL ," + // 1: saleQty
                "\"PLAYQTY\" INTEGER NOT NULL ," + // 2: playQty
                "\"SHAREFREEQTY\" INTEGER NOT NULL ," + // 3: shareFreeQty
                "\"COMMENTQTY\" INTEGER NOT NULL ," + // 4: commentQty
                "\"SELECTEDCOMMENTQTY\" INTEGER NOT NULL ," + // 5: selectedCommentQty
                "\"SHAREFREEDURATION\" INTEGER NOT NULL );"); // 6: shareFreeDuration
    }

    /**
     * Drops the underlying database table.
     */
    public static void dropTable(org.greenrobot.greendao.database.Database db, boolean ifExists) {
        // With ifExists false, dropping a table that is absent makes execSQL fail.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"LESSONSTAT\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, DBLessonStat entity) {
        // Clearing first keeps values left on a reused statement from leaking into this one before
        // all seven positions are rebound.
        stmt.clearBindings();

        // The id is always bound, never null, so SQLite stores the entity's own id, which as an
        // INTEGER PRIMARY KEY is also the row id.
        stmt.bindLong(1, entity.getId());
        stmt.bindLong(2, entity.getSaleQty());
        stmt.bindLong(3, entity.getPlayQty());
        stmt.bindLong(4, entity.getShareFreeQty());
        stmt.bindLong(5, entity.getCommentQty());
        stmt.bindLong(6, entity.getSelectedCommentQty());
        stmt.bindLong(7, entity.getShareFreeDuration());
    }

    /**
     * Same bindings as the DatabaseStatement overload but for the platform SQLiteStatement; the
     * two must stay in step.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, DBLessonStat entity) {
        stmt.clearBindings();

        stmt.bindLong(1, entity.getId());
        stmt.bindLong(2, entity.getSaleQty());
        stmt.bindLong(3, entity.getPlayQty());
        stmt.bindLong(4, entity.getShareFreeQty());
        stmt.bindLong(5, entity.getCommentQty());
        stmt.bindLong(6, entity.getSelectedCommentQty());
        stmt.bindLong(7, entity.getShareFreeDuration());
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The key is the first column of this entity's slice, so offset marks where its columns
        // begin in a possibly wider row.
        return cursor.getLong(offset + 0);
    }

    @Override
    public DBLessonStat readEntity(Cursor cursor, int offset) {
        // Reads columns offset through offset + 6; with offset 0 that is the whole LESSONSTAT row.
        DBLessonStat entity = new DBLessonStat(
                cursor.getLong(offset + 0), // id
                cursor.getInt(offset + 1), // saleQty
                cursor.getInt(offset + 2), // playQty
                cursor.getInt(offset + 3), // shareFreeQty
                cursor.getInt(offset + 4), // commentQty
                cursor.getInt(offset + 5), // selectedCommentQty
                cursor.getInt(offset + 6) // shareFreeDuration
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, DBLessonStat entity, int offset) {
        // Overwrites every field of an existing instance, id included, using the same column
        // layout as the constructor path.
        entity.setId(cursor.getLong(offset + 0));
        entity.setSaleQty(cursor.getInt(offset + 1));
        entity.setPlayQty(cursor.getInt(offset + 2));
        entity.setShareFreeQty(cursor.getInt(offset + 3));
        entity.setCommentQty(cursor.getInt(offset + 4));
        entity.setSelectedCommentQty(cursor.getInt(offset + 5));
        entity.setShareFreeDuration(cursor.getInt(offset + 6));
    }

    @Override
    protected final Long updateKeyAfterInsert(DBLessonStat entity, long rowId) {
        // The row id SQLite reports after insert is copied into the entity so it matches the
        // stored key.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(DBLessonStat entity) {
        // A null entity yields a null key rather than an exception; otherwise the primitive id is
        // boxed.
        if (entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(DBLessonStat entity) {
        // Always throws, so any path that asks whether an entity already has a key fails with
        // UnsupportedOperationException.
        throw new UnsupportedOperationException("Unsupported for entities with a non-null key");
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // Returning true lets update calls run against this table, matching rows by id.
        return true;
    }

}
