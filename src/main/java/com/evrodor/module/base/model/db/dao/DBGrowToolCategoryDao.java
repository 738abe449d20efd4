/*
 * Maps DBGrowToolCategory objects to rows of the GROW_TOOL_CATEGORY SQLite table for greenDAO's
 * AbstractDao, which runs the actual insert, load, update and delete calls through the methods
 * here. createTable and dropTable issue the schema statements. The two bindValues overloads copy
 * an entity's eight fields into statement parameters 1 to 8. readKey and the two readEntity
 * methods read the same eight columns back from a cursor, starting at a given offset. Column order
 * in Properties, in the CREATE TABLE string, in the bind indexes and in the cursor offsets must
 * stay identical, since each is addressed only by position.
 */
package com.evrodor.module.base.model.db.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.evrodor.module.base.model.db.DBGrowToolCategory;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "GROW_TOOL_CATEGORY".
 */
public class DBGrowToolCategoryDao extends AbstractDao<DBGrowToolCategory, Long> {

    /**
     * Must match the quoted table name that createTable and dropTable repeat as a literal.
     */
    public static final String TABLENAME = "GROW_TOOL_CATEGORY";

    /**
     * Properties of entity DBGrowToolCategory.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Ordinals 0 to 7 are the cursor positions used in readEntity and are one less than the
         * bind indexes in bindValues. The true flag marks __id as the primary key, which is why
         * readKey reads offset + 0.
         */
        public final static Property __id = new Property(0, Long.class, "__id", true, "__ID");
        /**
         * The int properties map to NOT NULL columns, so they are bound and read without a null
         * check, while the String ones may hold NULL.
         */
        public final static Property TypeCode = new Property(1, int.class, "typeCode", false, "TYPE_CODE");
        public final static Property ParentCode = new Property(2, int.class, "parentCode", false, "PARENT_CODE");
        public final static Property TypeDesc = new Property(3, String.class, "typeDesc", false, "TYPE_DESC");
        public final static Property ImgUrl = new Property(4, String.class, "imgUrl", false, "IMGURL");
        public final static Property LinkUrl = new Property(5, String.class, "linkUrl", false, "LINKURL");
        public final static Property Tag = new Property(6, int.class, "tag", false, "TAG");
        public final static Property Sort = new Property(7, int.class, "sort", false, "SORT");
    }


    public DBGrowToolCategoryDao(DaoConfig config) {
        super(config);
    }

    public DBGrowToolCategoryDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /**
     * Creates the underlying database table.
     */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true the statement reads CREATE TABLE IF NOT EXISTS
        // "GROW_TOOL_CATEGORY" (...), so running it against an existing table does nothing instead
        // of raising an SQL error.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // AUTOINCREMENT on __ID makes SQLite generate a key, never reusing one from a deleted row,
        // whenever parameter 1 is left unbound.
        db.execSQL("CREATE TABLE " + constraint + "\"GROW_TOOL_CATEGORY\" (" +
                "\"__ID\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: __id
                "\"TYPE_CODE\" INTEGER NOT NULL ," + // 1: typeCode
                "\"PARENT_CODE\" INTEGER NOT NULL ," + // 2: parentCode
                "\"TYPE_DESC\" TEXT," + // 3: typeDesc
                "\"IMGURL\" TEXT," + // 4: imgUrl
                "\"LINKURL\" TEXT," + // 5: linkUrl
                "\"TAG\" INTEGER NOT NULL ," + // 6: tag
                "\"SORT\" INTEGER NOT NULL );"); // 7: sort
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // With ifExists false, dropping a table that is not there raises an SQL error.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"GROW_TOOL_CATEGORY\"";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected final void bindValues(DatabaseStatement stmt, DBGrowToolCategory entity) {
        // The statement is reused across entities and null fields are skipped rather than bound.
        // Without clearing, a previous entity's value would stay at that index instead of NULL.
        stmt.clearBindings();
 
        Long __id = entity.get__id();
        // A null id leaves parameter 1 as NULL so the AUTOINCREMENT column supplies the key; a
        // non-null id is written as given.
        if (__id != null) {
            stmt.bindLong(1, __id);
        }
        stmt.bindLong(2, entity.getTypeCode());
        stmt.bindLong(3, entity.getParentCode());
 
        String typeDesc = entity.getTypeDesc();
        if (typeDesc != null) {
            stmt.bindString(4, typeDesc);
        }
 
        String imgUrl = entity.getImgUrl();
        if (imgUrl != null) {
            stmt.bindString(5, imgUrl);
        }
 
        String linkUrl = entity.getLinkUrl();
        if (linkUrl != null) {
            stmt.bindString(6, linkUrl);
        }
        stmt.bindLong(7, entity.getTag());
        stmt.bindLong(8, entity.getSort());
    }

    /** @inheritdoc */
    @Override
    protected final void bindValues(SQLiteStatement stmt, DBGrowToolCategory entity) {
        // Same mapping as the DatabaseStatement overload but for Android's SQLiteStatement; both
        // must change together when a column changes.
        stmt.clearBindings();
 
        Long __id = entity.get__id();
        if (__id != null) {
            stmt.bindLong(1, __id);
        }
        stmt.bindLong(2, entity.getTypeCode());
        stmt.bindLong(3, entity.getParentCode());
 
        String typeDesc = entity.getTypeDesc();
        if (typeDesc != null) {
            stmt.bindString(4, typeDesc);
        }
 
        String imgUrl = entity.getImgUrl();
        if (imgUrl != null) {
            stmt.bindString(5, imgUrl);
        }
 
        String linkUrl = entity.getLinkUrl();
        if (linkUrl != null) {
            stmt.bindString(6, linkUrl);
        }
        stmt.bindLong(7, entity.getTag());
        stmt.bindLong(8, entity.getSort());
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // A NULL key column gives null rather than the 0 that getLong would return.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public DBGrowToolCategory readEntity(Cursor cursor, int offset) {
        // Only the nullable TEXT columns and the key get an isNull check; getInt on the NOT NULL
        // columns feeds the primitive constructor parameters.
        DBGrowToolCategory entity = new DBGrowToolCategory(
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // __id
            cursor.getInt(offset + 1), // typeCode
            cursor.getInt(offset + 2), // parentCode
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // typeDesc
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // imgUrl
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // linkUrl
            cursor.getInt(offset + 6), // tag
            cursor.getInt(offset + 7) // sort
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, DBGrowToolCategory entity, int offset) {
        // Refills an existing entity in place, using the same column mapping as the constructing
        // overload.
        entity.set__id(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setTypeCode(cursor.getInt(offset + 1));
        entity.setParentCode(cursor.getInt(offset + 2));
        entity.setTypeDesc(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setImgUrl(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setLinkUrl(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setTag(cursor.getInt(offset + 6));
        entity.setSort(cursor.getInt(offset + 7));
     }
    
    /** @inheritdoc */
    @Override
    protected final Long updateKeyAfterInsert(DBGrowToolCategory entity, long rowId) {
        // Stores the row id SQLite returned for the insert, so an entity inserted with a null __id
        // now reports its key; e.g. rowId 42 sets __id to 42 and returns 42.
        entity.set__id(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(DBGrowToolCategory entity) {
        if(entity != null) {
            return entity.get__id();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    public boolean hasKey(DBGrowToolCategory entity) {
        // True once an id is present, whether set by the caller or written back by
        // updateKeyAfterInsert.
        return entity.get__id() != null;
    }

    /** @inheritdoc */
    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
    
}
