/*
 * Maps DBAdvertisementRegionAge entities to rows of the AdvertisementRegionAge SQLite table
 * through greenDAO's AbstractDao, keyed by a Long id. The static createTable and dropTable manage
 * the schema. The two bindValues methods write an entity's fields into an insert or update
 * statement, and readKey and the two readEntity methods read them back from a cursor at a column
 * offset. Column order is set by Properties and must match in each of these places: id, type,
 * regionId, age, advertisementId. After an insert, updateKeyAfterInsert copies the new row id into
 * the entity so later updates and deletes can find it.
 */
package com.evrodor.module.base.model.db.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.evrodor.module.base.model.db.DBAdvertisementRegionAge;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

public class DBAdvertisementRegionAgeDao extends AbstractDao<DBAdvertisementRegionAge, Long> {

    public static final String TABLENAME = "AdvertisementRegionAge";


    /**
     * The first argument of each Property is its cursor column position, which readEntity relies
     * on. The last argument is the SQL column name, and true marks id as the primary key.
     */
    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "ID");
        public final static Property Type = new Property(1, int.class, "type", false, "TYPE");
        public final static Property RegionId = new Property(2, Long.class, "regionId", false, "REGION_ID");
        public final static Property Age = new Property(3, String.class, "age", false, "AGE");
        public final static Property AdvertisementId = new Property(4, long.class, "advertisementId", false, "ADVERTISEMENT_ID");
    }


    public DBAdvertisementRegionAgeDao(DaoConfig config) {
        super(config);
    }

    public DBAdvertisementRegionAgeDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /**
     * Creates the underlying database table.
     */
    public static void createTable(Database db, boolean ifNotExists) {
        // When ifNotExists is true the statement becomes CREATE TABLE IF NOT EXISTS, so calling it
        // on an existing table does nothing instead of failing.
        String constraint = ifNotExists? "IF NOT EXISTS " : "";
        // ID is INTEGER PRIMARY KEY, so SQLite fills in a fresh row id when it is inserted as
        // NULL. TYPE and ADVERTISEMENT_ID are NOT NULL because the entity holds them as
        // primitives.
        db.execSQL("CREATE TABLE " + constraint + "\"AdvertisementRegionAge\" (" +
                "\"ID\" INTEGER PRIMARY KEY ," + // 0: id
                "\"TYPE\" INTEGER NOT NULL ," + // 1: type
                "\"REGION_ID\" INTEGER," + // 2: regionId
                "\"AGE\" TEXT," + // 3: age
                "\"ADVERTISEMENT_ID\" INTEGER NOT NULL );"); // 4: advertisementId
    }

    /**
     * Drops the underlying database table.
     */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"AdvertisementRegionAge\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, DBAdvertisementRegionAge entity) {
        // Clearing first matters because a null field below is left unbound. Without this, a
        // reused statement would keep the previous entity's value in that slot instead of NULL.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            // Statement parameters are 1-based, so id goes to slot 1 while its cursor column is
            // offset + 0.
            stmt.bindLong(1, id);
        }
        stmt.bindLong(2, entity.getType());
 
        Long regionId = entity.getRegionId();
        if (regionId != null) {
            stmt.bindLong(3, regionId);
        }
 
        String age = entity.getAge();
        if (age != null) {
            stmt.bindString(4, age);
        }
        stmt.bindLong(5, entity.getAdvertisementId());
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, DBAdvertisementRegionAge entity) {
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        stmt.bindLong(2, entity.getType());
 
        Long regionId = entity.getRegionId();
        if (regionId != null) {
            stmt.bindLong(3, regionId);
        }
 
        String age = entity.getAge();
        if (age != null) {
            stmt.bindString(4, age);
        }
        stmt.bindLong(5, entity.getAdvertisementId());
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The key is the first column of the row that starts at offset. A NULL id yields a null
        // key rather than 0.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public DBAdvertisementRegionAge readEntity(Cursor cursor, int offset) {
        // Nullable columns are checked with isNull so a NULL becomes a Java null. type and
        // advertisementId are read directly because their columns are NOT NULL.
        DBAdvertisementRegionAge entity = new DBAdvertisementRegionAge(
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.getInt(offset + 1), // type
            cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2), // regionId
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // age
            cursor.getLong(offset + 4) // advertisementId
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, DBAdvertisementRegionAge entity, int offset) {
        // Refreshes an existing entity in place, field for field the same as the constructor-based
        // readEntity.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setType(cursor.getInt(offset + 1));
        entity.setRegionId(cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2));
        entity.setAge(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setAdvertisementId(cursor.getLong(offset + 4));
     }
    
    /** @inheritdoc */
    @Override
    protected final Long updateKeyAfterInsert(DBAdvertisementRegionAge entity, long rowId) {
        // Example: an entity inserted with a null id that SQLite stores as row 7 gets id 7 here,
        // so hasKey returns true afterwards.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(DBAdvertisementRegionAge entity) {
        // Unlike hasKey, this accepts a null entity and returns a null key for it.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    public boolean hasKey(DBAdvertisementRegionAge entity) {
        return entity.getId() != null;
    }

    /** @inheritdoc */
    @Override
    protected final boolean isEntityUpdateable() {
        // Returning true lets greenDAO run updates on rows already stored in this table.
        return true;
    }
    
}
