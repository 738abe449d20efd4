/*
 * Maps DBVaccineDetail objects to the SQLite table VACCINE_DETAIL through greenDAO's AbstractDao,
 * keyed by the String vccId rather than by the SQLite row id. Four orderings must stay aligned:
 * the Properties ordinals 0 to 5, the column order in createTable, the statement parameters 1 to 6
 * in bindValues, and the cursor offsets 0 to 5 in both readEntity methods. Adding or moving a
 * field means changing all four, plus the entity constructor that readEntity calls. DaoMaster
 * calls createTable and dropTable when the schema is built or upgraded.
 */
package com.evrodor.yeemiao.model.db.greendao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

public class DBVaccineDetailDao extends AbstractDao<DBVaccineDetail, String> {

    /**
     * The same name is written literally inside the createTable and dropTable SQL, so renaming the
     * table means changing both places as well.
     */
    public static final String TABLENAME = "VACCINE_DETAIL";

    /**
     * Properties of entity DBVaccineDetail.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * The arguments are ordinal, Java type, field name, primary-key flag and column name; only
         * this property is the key, and its ordinal 0 matches the cursor offset used for vccId.
         */
        public final static Property VccId = new Property(0, String.class, "vccId", true, "VCC_ID");
        public final static Property Jzxg = new Property(1, String.class, "jzxg", false, "JZXG");
        public final static Property Jzjjz = new Property(2, String.class, "jzjjz", false, "JZJJZ");
        public final static Property Jzblfy = new Property(3, String.class, "jzblfy", false, "JZBLFY");
        public final static Property Jzzysx = new Property(4, String.class, "jzzysx", false, "JZZYSX");
        public final static Property InoculatePart = new Property(5, String.class, "inoculatePart", false, "INOCULATE_PART");
    }


    public DBVaccineDetailDao(DaoConfig config) {
        super(config);
    }

    public DBVaccineDetailDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /**
     * Creates the underlying database table.
     */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists true an existing table is left untouched, which lets DaoMaster's
        // onCreate run after an upgrade without failing on tables that already exist.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        db.execSQL("CREATE TABLE " + constraint + "'VACCINE_DETAIL' (" +
                "'VCC_ID' TEXT PRIMARY KEY NOT NULL ," + // 0: vccId
                "'JZXG' TEXT," + // 1: jzxg
                "'JZJJZ' TEXT," + // 2: jzjjz
                "'JZBLFY' TEXT," + // 3: jzblfy
                "'JZZYSX' TEXT," + // 4: jzzysx
                "'INOCULATE_PART' TEXT);"); // 5: inoculatePart
    }

    /**
     * Drops the underlying database table.
     */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'VACCINE_DETAIL'";
        db.execSQL(sql);
    }

    /**
     *          @inheritdoc
     */
    @Override
    protected void bindValues(SQLiteStatement stmt, DBVaccineDetail entity) {
        // A null field is simply not bound, so clearing first makes that parameter NULL; without
        // it, a value left from a previous entity bound to the same reused statement would be
        // written again.
        stmt.clearBindings();

        String vccId = entity.getVccId();
        if (vccId != null) {
            // Statement parameters are 1-based, so column ordinal n binds at n+1, e.g. VCC_ID
            // (ordinal 0) at 1 and INOCULATE_PART (ordinal 5) at 6.
            stmt.bindString(1, vccId);
        }

        String jzxg = entity.getJzxg();
        if (jzxg != null) {
            stmt.bindString(2, jzxg);
        }

        String jzjjz = entity.getJzjjz();
        if (jzjjz != null) {
            stmt.bindString(3, jzjjz);
        }

        String jzblfy = entity.getJzblfy();
        if (jzblfy != null) {
            stmt.bindString(4, jzblfy);
        }

        String jzzysx = entity.getJzzysx();
        if (jzzysx != null) {
            stmt.bindString(5, jzzysx);
        }

        String inoculatePart = entity.getInoculatePart();
        if (inoculatePart != null) {
            stmt.bindString(6, inoculatePart);
        }
    }

    /** @inheritdoc */
    @Override
    public String readKey(Cursor cursor, int offset) {
        // The offset lets this entity's columns start partway into a wider cursor row; the key is
        // always the first of its columns.
        return cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0);
    }

    /** @inheritdoc */
    @Override
    public DBVaccineDetail readEntity(Cursor cursor, int offset) {
        // Each column is read as null when the cursor holds SQL NULL, so empty fields come back as
        // null rather than as empty strings.
        DBVaccineDetail entity = new DBVaccineDetail(
                cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0), // vccId
                cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // jzxg
                cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // jzjjz
                cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // jzblfy
                cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // jzzysx
                cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5) // inoculatePart
        );
        return entity;
    }

    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, DBVaccineDetail entity, int offset) {
        // Refills an existing instance in place with the same column order, leaving the object
        // identity unchanged.
        entity.setVccId(cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0));
        entity.setJzxg(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setJzjjz(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setJzblfy(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setJzzysx(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setInoculatePart(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
    }

    /** @inheritdoc */
    @Override
    protected String updateKeyAfterInsert(DBVaccineDetail entity, long rowId) {
        // The SQLite row id is ignored because the key is the text vccId supplied by the caller,
        // so the key after insert is the one already set.
        return entity.getVccId();
    }

    /** @inheritdoc */
    @Override
    public String getKey(DBVaccineDetail entity) {
        // A null entity yields a null key instead of throwing.
        if (entity != null) {
            return entity.getVccId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override
    protected boolean isEntityUpdateable() {
        // True allows update() to rewrite an existing row located by its vccId.
        return true;
    }

}
