/*
 * Maps DBAdvertisement objects to rows of the Advertisement SQLite table for greenDAO's
 * AbstractDao, which calls bindValues when writing and readKey or readEntity when reading.
 * Properties, the CREATE TABLE text, the bind indexes and the cursor offsets all follow one column
 * order, ID through LINK_TYPE, so a column added or moved in one place must be changed in all
 * four. ID is the key, and after an insert the row id SQLite assigns is written back into the
 * entity.
 */
package com.evrodor.yeemiao.model.db.greendao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/** 
 * DAO for table "Advertisement".
*/
public class DBAdvertisementDao extends AbstractDao<DBAdvertisement, Long> {

    /**
     * Table name without quotes; createTable and dropTable add the quotes themselves.
     */
    public static final String TABLENAME = "Advertisement";

    /**
     * Properties of entity DBAdvertisement.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Each Property's first argument is its column position: it equals the cursor offset used
         * in readEntity and is one less than the bind index in bindValues.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "ID");
        public final static Property AdName = new Property(1, String.class, "adName", false, "AD_NAME");
        public final static Property Picture = new Property(2, String.class, "picture", false, "PICTURE");
        public final static Property ContentLink = new Property(3, String.class, "contentLink", false, "CONTENT_LINK");
        public final static Property Read = new Property(4, int.class, "read", false, "READ");
        public final static Property Type = new Property(5, int.class, "type", false, "TYPE");
        public final static Property CreateTime = new Property(6, String.class, "createTime", false, "CREATE_TIME");
        public final static Property ArticleId = new Property(7, long.class, "articleId", false, "ARTICLE_ID");
        public final static Property LinkType = new Property(8, int.class, "linkType", false, "LINK_TYPE");
    };


    public DBAdvertisementDao(DaoConfig config) {
        super(config);
    }
    
    public DBAdvertisementDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists true the statement does nothing when the table already exists, so it
        // can run on every open without failing.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "'Advertisement' (" + //
                "'ID' INTEGER PRIMARY KEY ," + // 0: id
                "'AD_NAME' TEXT," + // 1: adName
                "'PICTURE' TEXT," + // 2: picture
                "'CONTENT_LINK' TEXT," + // 3: contentLink
                "'READ' INTEGER NOT NULL ," + // 4: read
                "'TYPE' INTEGER NOT NULL ," + // 5: type
                "'CREATE_TIME' TEXT," + // 6: createTime
                "'ARTICLE_ID' INTEGER NOT NULL ," + // 7: articleId
                "'LINK_TYPE' INTEGER NOT NULL );"); // 8: linkType
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'Advertisement'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, DBAdvertisement entity) {
        // The statement is reused across inserts, and a null field below is skipped rather than
        // bound, so clearing first makes that column NULL instead of keeping the previous entity's
        // value.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            // SQLite parameters are 1-based, so column position 0 is bound at 1; for example Read,
            // at position 4, is bound at index 5.
            stmt.bindLong(1, id);
        }
 
        String adName = entity.getAdName();
        if (adName != null) {
            stmt.bindString(2, adName);
        }
 
        String picture = entity.getPicture();
        if (picture != null) {
            stmt.bindString(3, picture);
        }
 
        String contentLink = entity.getContentLink();
        if (contentLink != null) {
            stmt.bindString(4, contentLink);
        }
        // Primitive fields are bound unconditionally, matching their NOT NULL columns.
        stmt.bindLong(5, entity.getRead());
        stmt.bindLong(6, entity.getType());
 
        String createTime = entity.getCreateTime();
        if (createTime != null) {
            stmt.bindString(7, createTime);
        }
        stmt.bindLong(8, entity.getArticleId());
        stmt.bindLong(9, entity.getLinkType());
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset is the index of this table's first column in the cursor, so the key is read at
        // offset + 0; a NULL ID gives a null key.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public DBAdvertisement readEntity(Cursor cursor, int offset) {
        // Nullable columns are checked with isNull before reading so that a NULL becomes a null
        // field; the primitive columns are declared NOT NULL and are read directly.
        DBAdvertisement entity = new DBAdvertisement( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // adName
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // picture
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // contentLink
            cursor.getInt(offset + 4), // read
            cursor.getInt(offset + 5), // type
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // createTime
            cursor.getLong(offset + 7), // articleId
            cursor.getInt(offset + 8) // linkType
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, DBAdvertisement entity, int offset) {
        // Same mapping as the constructing version, but it overwrites every field of an existing
        // entity, including the key, instead of allocating a new one.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setAdName(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setPicture(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setContentLink(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setRead(cursor.getInt(offset + 4));
        entity.setType(cursor.getInt(offset + 5));
        entity.setCreateTime(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setArticleId(cursor.getLong(offset + 7));
        entity.setLinkType(cursor.getInt(offset + 8));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(DBAdvertisement entity, long rowId) {
        // ID is an INTEGER PRIMARY KEY, which SQLite treats as an alias of the row id, so the
        // rowId returned by the insert is the entity's key.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(DBAdvertisement entity) {
        // A null entity yields a null key instead of throwing.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        // Reports to AbstractDao that this entity can be changed in place, as readEntity into an
        // existing object and updateKeyAfterInsert both do.
        return true;
    }
    
}
