/*
 * Maps DBGrowRemind objects to the DBGrowRemind SQLite table for greenDAO. createTable and
 * dropTable manage the schema, and the Properties ordinals fix the column order. The binding
 * methods use that order to write an entity into an insert or update statement, and the readEntity
 * methods read a cursor row back in the same order. After an insert, updateKeyAfterInsert copies
 * the generated row id into childId, so insert, bind, read and key handling all depend on the same
 * four-column layout.
 */
package com.evrodor.module.base.model.db.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.evrodor.module.base.model.db.DBGrowRemind;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.Property;

/**
 * DBGrowRemind对应的表映射
 *
 */
public class DBGrowRemindDao extends AbstractDao<DBGrowRemind, Long> {

    /**
     * Table name used in the SQL below; it matches the entity class name.
     */
    public static final String TABLENAME = "DBGrowRemind";

    /**
     * Properties of entity DBGrowRemind.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Each ordinal equals the column's cursor offset and its bind index minus one; childId is
         * the only column flagged as primary key.
         */
        public final static Property ChildId = new Property(0, Long.class, "childId", true, "CHILDID");
        public final static Property Ages = new Property(1, String.class, "ages", false, "AGES");
        public final static Property Content = new Property(2, String.class, "content", false, "CONTENT");
        public final static Property GrowthReminderCode = new Property(3, int.class, "growthReminderCode", false, "GROWTHREMINDERCODE");
    }


    public DBGrowRemindDao(org.greenrobot.greendao.internal.DaoConfig config) {
        super(config);
    }

    public DBGrowRemindDao(org.greenrobot.greendao.internal.DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /**
     * Creates the underlying database table.
     */
    public static void createTable(org.greenrobot.greendao.database.Database db, boolean ifNotExists) {
        // With ifNotExists true the statement becomes CREATE TABLE IF NOT EXISTS, so running it
        // against an existing table does nothing instead of failing.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // CHILDID is INTEGER PRIMARY KEY, which SQLite treats as the rowid, so a row inserted with
        // no childId bound gets an id assigned by SQLite.
        db.execSQL("CREATE TABLE " + constraint + "\"DBGrowRemind\" (" + //
                "\"CHILDID\" INTEGER PRIMARY KEY ," + // 0: childId
                "\"AGES\" TEXT," + // 1: ages
                "\"CONTENT\" TEXT," + // 2: content
                "\"GROWTHREMINDERCODE\" INTEGER NOT NULL );"); // 3: growthReminderCode
    }

    /**
     * Drops the underlying database table.
     */
    public static void dropTable(org.greenrobot.greendao.database.Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"DBGrowRemind\"";
        db.execSQL(sql);
    }

    /**
     * @inheritdoc
     */
    @Override
    protected final void bindValues(DatabaseStatement stmt, DBGrowRemind entity) {
        // Statements are reused, so clearing first keeps a null field of this entity from
        // inheriting the previous entity's value; parameters left unbound are stored as NULL.
        stmt.clearBindings();

        Long childId = entity.getChildId();
        if (childId != null) {
            // Bind indexes are 1-based, one above the Properties ordinal: childId is ordinal 0 and
            // bind index 1.
            stmt.bindLong(1, childId);
        }

        String ages = entity.getAges();
        if (ages != null) {
            stmt.bindString(2, ages);
        }

        String content = entity.getContent();
        if (content != null) {
            stmt.bindString(3, content);
        }
        // The int code is bound unconditionally because it has no null state and the column is NOT
        // NULL.
        stmt.bindLong(4, entity.getGrowthReminderCode());
    }

    /**
     * @inheritdoc
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, DBGrowRemind entity) {
        // Same binding as the DatabaseStatement variant for the Android SQLiteStatement type; both
        // must change together if the columns change.
        stmt.clearBindings();

        Long childId = entity.getChildId();
        if (childId != null) {
            stmt.bindLong(1, childId);
        }

        String ages = entity.getAges();
        if (ages != null) {
            stmt.bindString(2, ages);
        }

        String content = entity.getContent();
        if (content != null) {
            stmt.bindString(3, content);
        }
        stmt.bindLong(4, entity.getGrowthReminderCode());
    }

    /**
     * @inheritdoc
     */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset is where this table's columns start in the cursor, so key column 0 is read at
        // offset + 0.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    /**
     * @inheritdoc
     */
    @Override
    public DBGrowRemind readEntity(Cursor cursor, int offset) {
        // Cursor values go positionally into the four-argument constructor, in column order
        // childId, ages, content, code; SQL NULL becomes Java null for the object-typed fields.
        DBGrowRemind entity = new DBGrowRemind( //
                cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // childId
                cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // ages
                cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // content
                cursor.getInt(offset + 3) // growthReminderCode
        );
        return entity;
    }

    /**
     * @inheritdoc
     */
    @Override
    public void readEntity(Cursor cursor, DBGrowRemind entity, int offset) {
        // Refills an existing instance through its setters in the same column order instead of
        // allocating a new one.
        entity.setChildId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setAges(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setContent(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setGrowthReminderCode(cursor.getInt(offset + 3));
    }

    /**
     * @inheritdoc
     */
    @Override
    protected final Long updateKeyAfterInsert(DBGrowRemind entity, long rowId) {
        // Because CHILDID aliases the rowid, the rowid returned by the insert is the childId
        // value, and it is written back so the entity carries its stored key.
        entity.setChildId(rowId);
        return rowId;
    }

    /**
     * @inheritdoc
     */
    @Override
    public Long getKey(DBGrowRemind entity) {
        // A null entity yields a null key instead of being dereferenced.
        if (entity != null) {
            return entity.getChildId();
        } else {
            return null;
        }
    }

    /**
     * @inheritdoc
     */
    @Override
    public boolean hasKey(DBGrowRemind entity) {
        // An entity counts as keyed only when childId is set, which is what decides whether an id
        // still has to be assigned.
        return entity.getChildId() != null;
    }

    /**
     * @inheritdoc
     */
    @Override
    protected final boolean isEntityUpdateable() {
        // Returning true allows the base DAO to run updates on stored DBGrowRemind rows.
        return true;
    }

}
