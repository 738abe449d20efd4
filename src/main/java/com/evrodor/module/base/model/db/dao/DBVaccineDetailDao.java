/*
 * Maps DBVaccineDetail objects to rows of the VACCINE_DETAIL table through greenDAO's AbstractDao,
 * keyed by the Long field __id. createTable and dropTable run the DDL. The bindValues overloads
 * write the 9 fields at bind index ordinal + 1, and readKey and the readEntity methods read them
 * at cursor position offset + ordinal. updateKeyAfterInsert stores the generated row id on the
 * entity. Every column except the key is nullable, so each field is bound only when non-null and
 * read back as null when its column is NULL.
 */
package com.evrodor.module.base.model.db.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.evrodor.module.base.model.db.DBVaccineDetail;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

public class DBVaccineDetailDao extends AbstractDao<DBVaccineDetail, Long> {

    /**
     * createTable and dropTable repeat this name as a literal, so renaming the table means
     * changing all three.
     */
    public static final String TABLENAME = "VACCINE_DETAIL";
    public DBVaccineDetailDao(DaoConfig config) {
        super(config);
    }
    
    public DBVaccineDetailDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // IF NOT EXISTS is added only when ifNotExists is true, which makes creating an existing
        // table do nothing instead of failing.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // The key column is named __ID, not ID, and the Properties entry __id carries that name.
        // No column here is NOT NULL, and REGION_ID is an INTEGER that may be NULL, mapped to a
        // boxed Long.
        db.execSQL("CREATE TABLE " + constraint + "\"VACCINE_DETAIL\" (" + //
                "\"__ID\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: __id
                "\"VCC_ID\" TEXT," + // 1: vccId
                "\"REGION_ID\" INTEGER," + // 2: regionId
                "\"JZXG\" TEXT," + // 3: jzxg
                "\"JZJJZ\" TEXT," + // 4: jzjjz
                "\"JZBLFY\" TEXT," + // 5: jzblfy
                "\"JZZYSX\" TEXT," + // 6: jzzysx
                "\"INOCULATE_PART\" TEXT," + // 7: inoculatePart
                "\"PAPER_INFORMED_URL\" TEXT);"); // 8: paperInformedUrl
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"VACCINE_DETAIL\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, DBVaccineDetail entity) {
        // Sets all nine parameters to NULL first. Every field below is optional, and a skipped one
        // must not keep a value from an earlier bind.
        stmt.clearBindings();
 
        Long _id = entity.get__id();
        // A null __id leaves parameter 1 NULL, so AUTOINCREMENT picks the key on insert.
        if (_id != null) {
            stmt.bindLong(1, _id);
        }
 
        String vccId = entity.getVccId();
        if (vccId != null) {
            stmt.bindString(2, vccId);
        }
 
        Long regionId = entity.getRegionId();
        // regionId is a boxed Long, so it is null-checked like the strings: a regionId of 7 binds
        // 7 at index 3, and null leaves index 3 NULL.
        if (regionId != null) {
            stmt.bindLong(3, regionId);
        }
 
        String jzxg = entity.getJzxg();
        if (jzxg != null) {
            stmt.bindString(4, jzxg);
        }
 
        String jzjjz = entity.getJzjjz();
        if (jzjjz != null) {
            stmt.bindString(5, jzjjz);
        }
 
        String jzblfy = entity.getJzblfy();
        if (jzblfy != null) {
            stmt.bindString(6, jzblfy);
        }
 
        String jzzysx = entity.getJzzysx();
        if (jzzysx != null) {
            stmt.bindString(7, jzzysx);
        }
 
        String inoculatePart = entity.getInoculatePart();
        if (inoculatePart != null) {
            stmt.bindString(8, inoculatePart);
        }
 
        String paperInformedUrl = entity.getPaperInformedUrl();
        if (paperInformedUrl != null) {
            stmt.bindString(9, paperInformedUrl);
        }
    }

    /**
     * Same binding for the platform SQLiteStatement; indexes 1 to 9 must stay identical in both
     * overloads.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, DBVaccineDetail entity) {
        stmt.clearBindings();
 
        Long _id = entity.get__id();
        if (_id != null) {
            stmt.bindLong(1, _id);
        }
 
        String vccId = entity.getVccId();
        if (vccId != null) {
            stmt.bindString(2, vccId);
        }
 
        Long regionId = entity.getRegionId();
        if (regionId != null) {
            stmt.bindLong(3, regionId);
        }
 
        String jzxg = entity.getJzxg();
        if (jzxg != null) {
            stmt.bindString(4, jzxg);
        }
 
        String jzjjz = entity.getJzjjz();
        if (jzjjz != null) {
            stmt.bindString(5, jzjjz);
        }
 
        String jzblfy = entity.getJzblfy();
        if (jzblfy != null) {
            stmt.bindString(6, jzblfy);
        }
 
        String jzzysx = entity.getJzzysx();
        if (jzzysx != null) {
            stmt.bindString(7, jzzysx);
        }
 
        String inoculatePart = entity.getInoculatePart();
        if (inoculatePart != null) {
            stmt.bindString(8, inoculatePart);
        }
 
        String paperInformedUrl = entity.getPaperInformedUrl();
        if (paperInformedUrl != null) {
            stmt.bindString(9, paperInformedUrl);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Returns null, not 0, when __ID is NULL, because getLong would report 0 for a NULL
        // column.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public DBVaccineDetail readEntity(Cursor cursor, int offset) {
        // Every argument is guarded by isNull, so a row with only __ID set gives an entity whose
        // other eight fields are null. offset shifts all nine positions equally: with offset 5,
        // paperInformedUrl is read from column 13.
        DBVaccineDetail entity = new DBVaccineDetail( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // __id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // vccId
            cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2), // regionId
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // jzxg
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // jzjjz
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // jzblfy
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // jzzysx
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // inoculatePart
            cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8) // paperInformedUrl
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, DBVaccineDetail entity, int offset) {
        // In-place counterpart of the constructor form. It reads the same positions, so both must
        // change together with the column list.
        entity.set__id(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setVccId(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setRegionId(cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2));
        entity.setJzxg(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setJzjjz(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setJzblfy(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setJzzysx(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setInoculatePart(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setPaperInformedUrl(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
     }
    
    /** @inheritdoc */
    @Override
    protected final Long updateKeyAfterInsert(DBVaccineDetail entity, long rowId) {
        // Stores the row id SQLite returned for the insert in __id, so getKey and hasKey report
        // the new key afterwards.
        entity.set__id(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(DBVaccineDetail entity) {
        // A null entity gives a null key, and an entity not yet inserted also gives null through
        // its null __id.
        if(entity != null) {
            return entity.get__id();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override
    public boolean hasKey(DBVaccineDetail entity) {
        // A non-null __id marks the entity as already having a row, which AbstractDao.save uses to
        // pick update over insert.
        return entity.get__id() != null;
    }

    /** @inheritdoc */
    @Override    
    protected final boolean isEntityUpdateable() {
        // True because DBVaccineDetail is modified in place, by the setter-based readEntity and by
        // updateKeyAfterInsert.
        return true;
    }
    
    /**
     * Query descriptors in column order. Ordinals 0 to 8 must match the positions used by
     * createTable, bindValues and readEntity, and only __id is flagged as the primary key.
     */
    public static class Properties{
        public final static Property __id = new Property(0, Long.class, "__id", true, "__ID");
        public final static Property VccId = new Property(1, String.class, "vccId", false, "VCC_ID");
        /**
         * RegionId uses the boxed Long class because its column allows NULL and bindValues skips
         * it when it is null.
         */
        public final static Property RegionId = new Property(2, Long.class, "regionId", false, "REGION_ID");
        public final static Property Jzxg = new Property(3, String.class, "jzxg", false, "JZXG");
        public final static Property Jzjjz = new Property(4, String.class, "jzjjz", false, "JZJJZ");
        public final static Property Jzblfy = new Property(5, String.class, "jzblfy", false, "JZBLFY");
        public final static Property Jzzysx = new Property(6, String.class, "jzzysx", false, "JZZYSX");
        public final static Property InoculatePart = new Property(7, String.class, "inoculatePart", false, "INOCULATE_PART");
        public final static Property PaperInformedUrl = new Property(8, String.class, "paperInformedUrl", false, "PAPER_INFORMED_URL");
    }


}
