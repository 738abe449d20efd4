/*
 * Maps DBChild objects to and from rows of the SQLite table CHILD for greenDAO's AbstractDao,
 * using a Long ID as the key. Properties assigns each of the forty columns an ordinal. Ordinal n
 * is the cursor offset that both readEntity methods read and, plus one, the parameter index that
 * both bindValues methods write, and createTable declares the columns in that same order. The
 * static createTable and dropTable work directly on a Database. Writes pass an entity through
 * bindValues and then updateKeyAfterInsert, which stores the generated id back on the object;
 * loads pass a cursor row through readKey and readEntity.
 */
package com.evrodor.module.base.model.db.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.evrodor.module.base.model.db.DBChild;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * The generic arguments fix the entity type to DBChild and the key type to Long. That is why
 * readKey, getKey and updateKeyAfterInsert all return Long, and why a null key means the object
 * has no id yet.
 */
public class DBChildDao extends AbstractDao<DBChild, Long> {

    /**
     * Table name exposed to AbstractDao. createTable and dropTable write "CHILD" literally in
     * their SQL instead of reading this constant, so renaming the table means changing all three
     * places together.
     */
    public static final String TABLENAME = "CHILD";

    /**
     * Column metadata used when building queries: ordinal, Java type, field name, primary-key flag
     * and column name. A Property's ordinal must equal its column's position in createTable and
     * its offset in readEntity, and must be one less than its index in bindValues. Inserting a
     * column in the middle therefore shifts all four, and a column name here must match the
     * createTable text character for character.
     */
    public static class Properties {
        /**
         * Only Id sets the primary-key flag. With ordinal 0 it is bound as parameter 1 and is the
         * column readKey reads at offset + 0.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "ID");
        public final static Property UserId = new Property(1, Long.class, "userId", false, "USER_ID");
        public final static Property HeadUrl = new Property(2, String.class, "headUrl", false, "HEAD_URL");
        public final static Property NickName = new Property(3, String.class, "nickName", false, "NICK_NAME");
        public final static Property Name = new Property(4, String.class, "name", false, "NAME");
        /**
         * Primitive int properties such as this one pair with NOT NULL columns in createTable and
         * are always bound, with no null check. Boxed Long, Integer and String properties map to
         * nullable columns.
         */
        public final static Property Gender = new Property(5, int.class, "gender", false, "GENDER");
        public final static Property Birthday = new Property(6, String.class, "birthday", false, "BIRTHDAY");
        public final static Property CodeType = new Property(7, int.class, "codeType", false, "CODE_TYPE");
        public final static Property Fchildno = new Property(8, String.class, "fchildno", false, "FCHILDNO");
        public final static Property Imuno = new Property(9, String.class, "imuno", false, "IMUNO");
        public final static Property IdNumber = new Property(10, String.class, "idNumber", false, "ID_NUMBER");
        public final static Property CanScanel = new Property(11, int.class, "canScanel", false, "CAN_SCANEL");
        public final static Property SrcType = new Property(12, int.class, "srcType", false, "SRC_TYPE");
        public final static Property HospitalId = new Property(13, Long.class, "hospitalId", false, "HOSPITAL_ID");
        public final static Property RegionId = new Property(14, Long.class, "regionId", false, "REGION_ID");
        public final static Property RelativeId = new Property(15, int.class, "relativeId", false, "RELATIVE_ID");
        public final static Property RelativeName = new Property(16, String.class, "relativeName", false, "RELATIVE_NAME");
        /**
         * CreateTime, like Birthday, is declared String and stored as TEXT, so SQL comparisons and
         * ORDER BY on it compare strings rather than numbers.
         */
        public final static Property CreateTime = new Property(17, String.class, "createTime", false, "CREATE_TIME");
        public final static Property SyncStatus = new Property(18, int.class, "syncStatus", false, "SYNC_STATUS");
        public final static Property EditSyncChildName = new Property(19, int.class, "editSyncChildName", false, "EDIT_SYNC_CHILD_NAME");
        public final static Property TempInoculate = new Property(20, int.class, "tempInoculate", false, "TEMP_INOCULATE");
        public final static Property DataType = new Property(21, int.class, "dataType", false, "DATA_TYPE");
        public final static Property Nation = new Property(22, String.class, "nation", false, "NATION");
        public final static Property FatherName = new Property(23, String.class, "fatherName", false, "FATHER_NAME");
        public final static Property MotherName = new Property(24, String.class, "motherName", false, "MOTHER_NAME");
        public final static Property Telephone = new Property(25, String.class, "telephone", false, "TELEPHONE");
        public final static Property Address = new Property(26, String.class, "address", false, "ADDRESS");
        public final static Property Status = new Property(27, int.class, "status", false, "STATUS");
        public final static Property NeboId = new Property(28, String.class, "neboId", false, "NEBO_ID");
        public final static Property IsRelate = new Property(29, int.class, "isRelate", false, "IS_RELATE ");
        public final static Property VchildCode = new Property(30, String.class, "vchildCode", false, "V_CHILD_CODE ");
        public final static Property TempChildCode = new Property(31, String.class, "tempChildCode", false, "TEMP_CHILD_CODE");
        public final static Property ChildMode = new Property(32, int.class, "childMode", false, "CHILD_MODE");
        public final static Property GestationalWeek = new Property(33, int.class, "gestationalWeek", false, "GESTATIONAL_WEEK");
        /**
         * BornWeight, BornHeight and ModeProduction are Integer rather than int. Unlike the other
         * integer columns they may hold NULL, so they are null-checked on both bind and read.
         */
        public final static Property BornWeight = new Property(34, Integer.class, "bornWeight", false, "BORN_WEIGHT");
        public final static Property BornHeight = new Property(35, Integer.class, "bornHeight", false, "BORN_HEIGHT");
        public final static Property ModeProduction = new Property(36, Integer.class, "modeProduction", false, "MODE_PRODUCTION");
        public final static Property ChildCareBarCode = new Property(37, String.class, "childCareBarCode", false, "CHILD_CARE_BAR_CODE");
        public final static Property ChildCareHospitalId = new Property(38, Long.class, "childCareHospitalId", false, "CHILD_CARE_HOSPITAL_ID");
        public final static Property ChildCareHospitalName = new Property(39, String.class, "childCareHospitalName", false, "CHILD_CARE_HOSPITAL_NAME");
    }


    /**
     * Passes only the configuration to AbstractDao; the constructor below also hands over a
     * DaoSession.
     */
    public DBChildDao(DaoConfig config) {
        super(config);
    }

    /**
     * The DaoSession type resolves from this same package, since no import names it.
     */
    public DBChildDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /**
     * Creates the underlying database table.
     */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true the statement becomes CREATE TABLE IF NOT EXISTS "CHILD" (...).
        // Running it against a database that already has the table then does nothing instead of
        // failing.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // This column order fixes the positions used everywhere else, and the trailing comments
        // give each column's Property ordinal. ID INTEGER PRIMARY KEY makes ID an alias of
        // SQLite's rowid, so an insert that leaves ID NULL gets the next row id. Every NOT NULL
        // column here corresponds to a primitive int field.
        db.execSQL("CREATE TABLE " + constraint + "\"CHILD\" (" +
                "\"ID\" INTEGER PRIMARY KEY ," + // 0: id
                "\"USER_ID\" INTEGER," + // 1: userId
                "\"HEAD_URL\" TEXT," + // 2: headUrl
                "\"NICK_NAME\" TEXT," + // 3: nickName
                "\"NAME\" TEXT," + // 4: name
                "\"GENDER\" INTEGER NOT NULL ," + // 5: gender
                "\"BIRTHDAY\" TEXT," + // 6: birthday
                "\"CODE_TYPE\" INTEGER NOT NULL ," + // 7: codeType
                "\"FCHILDNO\" TEXT," + // 8: fchildno
                "\"IMUNO\" TEXT," + // 9: imuno
                "\"ID_NUMBER\" TEXT," + // 10: idNumber
                "\"CAN_SCANEL\" INTEGER NOT NULL ," + // 11: canScanel
                "\"SRC_TYPE\" INTEGER NOT NULL ," + // 12: srcType
                "\"HOSPITAL_ID\" INTEGER," + // 13: hospitalId
                "\"REGION_ID\" INTEGER," + // 14: regionId
                "\"RELATIVE_ID\" INTEGER NOT NULL ," + // 15: relativeId
                "\"RELATIVE_NAME\" TEXT," + // 16: relativeName
                "\"CREATE_TIME\" TEXT," + // 17: createTime
                "\"SYNC_STATUS\" INTEGER NOT NULL ," + // 18: syncStatus
                "\"EDIT_SYNC_CHILD_NAME\" INTEGER NOT NULL ," + // 19: editSyncChildName
                "\"TEMP_INOCULATE\" INTEGER NOT NULL ," + // 20: tempInoculate
                "\"DATA_TYPE\" INTEGER NOT NULL ," + // 21: dataType
                "\"NATION\" TEXT," + // 22: nation
                "\"FATHER_NAME\" TEXT," + // 23: fatherName
                "\"MOTHER_NAME\" TEXT," + // 24: motherName
                "\"TELEPHONE\" TEXT," + // 25: telephone
                "\"ADDRESS\" TEXT," + // 26: address
                "\"STATUS\" INTEGER NOT NULL ," + // 27: status
                "\"NEBO_ID\" TEXT," + // 28: neboId
                "\"IS_RELATE \" INTEGER NOT NULL ," + // 29: isRelate
                "\"V_CHILD_CODE \" TEXT," + // 30: vchildCode
                "\"TEMP_CHILD_CODE\" TEXT," + // 31: tempChildCode
                "\"CHILD_MODE\" INTEGER NOT NULL ," + // 32: childMode
                "\"GESTATIONAL_WEEK\" INTEGER NOT NULL ," + // 33: gestationalWeek
                "\"BORN_WEIGHT\" INTEGER," + // 34: bornWeight
                "\"BORN_HEIGHT\" INTEGER," + // 35: bornHeight
                "\"MODE_PRODUCTION\" INTEGER," + // 36: modeProduction
                "\"CHILD_CARE_BAR_CODE\" TEXT," + // 37: childCareBarCode
                "\"CHILD_CARE_HOSPITAL_ID\" INTEGER," + // 38: childCareHospitalId
                "\"CHILD_CARE_HOSPITAL_NAME\" TEXT);"); // 39: childCareHospitalName
    }

    /**
     * Drops the underlying database table.
     */
    public static void dropTable(Database db, boolean ifExists) {
        // With ifExists false, execSQL fails if the table is absent; true makes dropping a missing
        // table harmless. In both cases any existing rows are lost.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"CHILD\"";
        db.execSQL(sql);
    }

    /**
     * Fills greenDAO's DatabaseStatement wrapper from one entity, writing field n to parameter n +
     * 1. The statement's placeholders must follow createTable's column order.
     */
    @Override
    protected final void bindValues(DatabaseStatement stmt, DBChild entity) {
        // Bindings stay on a statement until cleared. Without this call, a value bound for the
        // previous entity would remain at any index this call skips for a null field. Once
        // cleared, skipped indexes take part as NULL.
        stmt.clearBindings();

        Long id = entity.getId();
        // A null id leaves parameter 1 NULL, which makes SQLite choose the row id for the INTEGER
        // PRIMARY KEY column. updateKeyAfterInsert then copies that id onto the entity.
        if (id != null) {
            stmt.bindLong(1, id.longValue());
        }

        Long userId = entity.getUserId();
        if (userId != null) {
            stmt.bindLong(2, userId.longValue());
        }

        // Every String field follows the same pattern: bind when non-null, otherwise leave the
        // cleared parameter NULL so readEntity returns null for it later.
        String headUrl = entity.getHeadUrl();
        if (headUrl != null) {
            stmt.bindString(3, headUrl);
        }

        String nickName = entity.getNickName();
        if (nickName != null) {
            stmt.bindString(4, nickName);
        }

        String name = entity.getName();
        if (name != null) {
            stmt.bindString(5, name);
        }
        // gender is a primitive int and is bound without a check. An unset field is written as 0,
        // never NULL, which satisfies the NOT NULL column.
        stmt.bindLong(6, entity.getGender());

        String birthday = entity.getBirthday();
        if (birthday != null) {
            stmt.bindString(7, birthday);
        }
        stmt.bindLong(8, entity.getCodeType());

        String fchildno = entity.getFchildno();
        if (fchildno != null) {
            stmt.bindString(9, fchildno);
        }

        String imuno = entity.getImuno();
        if (imuno != null) {
            stmt.bindString(10, imuno);
        }

        String idNumber = entity.getIdNumber();
        if (idNumber != null) {
            stmt.bindString(11, idNumber);
        }
        // Worked example of the index rule: CanScanel has ordinal 11 and is bound at 12; SrcType
        // has ordinal 12 and is bound at 13.
        stmt.bindLong(12, entity.getCanScanel());
        stmt.bindLong(13, entity.getSrcType());

        Long hospitalId = entity.getHospitalId();
        if (hospitalId != null) {
            stmt.bindLong(14, hospitalId.longValue());
        }

        Long regionId = entity.getRegionId();
        if (regionId != null) {
            stmt.bindLong(15, regionId.longValue());
        }
        stmt.bindLong(16, entity.getRelativeId());

        String relativeName = entity.getRelativeName();
        if (relativeName != null) {
            stmt.bindString(17, relativeName);
        }

        String createTime = entity.getCreateTime();
        if (createTime != null) {
            stmt.bindString(18, createTime);
        }
        // Four consecutive primitive fields, ordinals 18 to 21, bound at 19 to 22 without null
        // checks, matching their NOT NULL columns.
        stmt.bindLong(19, entity.getSyncStatus());
        stmt.bindLong(20, entity.getEditSyncChildName());
        stmt.bindLong(21, entity.getTempInoculate());
        stmt.bindLong(22, entity.getDataType());

        String nation = entity.getNation();
        if (nation != null) {
            stmt.bindString(23, nation);
        }

        String fatherName = entity.getFatherName();
        if (fatherName != null) {
            stmt.bindString(24, fatherName);
        }

        String motherName = entity.getMotherName();
        if (motherName != null) {
            stmt.bindString(25, motherName);
        }

        String telephone = entity.getTelephone();
        if (telephone != null) {
            stmt.bindString(26, telephone);
        }

        String address = entity.getAddress();
        if (address != null) {
            stmt.bindString(27, address);
        }
        stmt.bindLong(28, entity.getStatus());

        String neboId = entity.getNeboId();
        if (neboId != null) {
            stmt.bindString(29, neboId);
        }
        stmt.bindLong(30, entity.getIsRelate());

        String vchildCode = entity.getVchildCode();
        if (vchildCode != null) {
            stmt.bindString(31, vchildCode);
        }

        String tempChildCode = entity.getTempChildCode();
        if (tempChildCode != null) {
            stmt.bindString(32, tempChildCode);
        }
        stmt.bindLong(33, entity.getChildMode());
        stmt.bindLong(34, entity.getGestationalWeek());

        // intValue is widened to long for bindLong. A null weight leaves the column NULL so that
        // readEntity returns null again rather than 0.
        Integer bornWeight = entity.getBornWeight();
        if (bornWeight != null) {
            stmt.bindLong(35, bornWeight.intValue());
        }

        Integer bornHeight = entity.getBornHeight();
        if (bornHeight != null) {
            stmt.bindLong(36, bornHeight.intValue());
        }

        Integer modeProduction = entity.getModeProduction();
        if (modeProduction != null) {
            stmt.bindLong(37, modeProduction.intValue());
        }

        String childCareBarCode = entity.getChildCareBarCode();
        if (childCareBarCode != null) {
            stmt.bindString(38, childCareBarCode);
        }

        Long childCareHospitalId = entity.getChildCareHospitalId();
        if (childCareHospitalId != null) {
            stmt.bindLong(39, childCareHospitalId.longValue());
        }

        // Index 40 is the last parameter, matching ordinal 39, the final column in createTable.
        // Adding a column means appending index 41 here and in the overload below.
        String childCareHospitalName = entity.getChildCareHospitalName();
        if (childCareHospitalName != null) {
            stmt.bindString(40, childCareHospitalName);
        }
    }

    /**
     * Same binding as the DatabaseStatement overload, but for Android's own SQLiteStatement. The
     * two bodies must change together, or rows written through one path will differ from rows
     * written through the other.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, DBChild entity) {
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            // Auto-unboxing the Long here does what longValue() does in the other overload. It
            // cannot throw, because the null check runs first.
            stmt.bindLong(1, id);
        }

        Long userId = entity.getUserId();
        if (userId != null) {
            stmt.bindLong(2, userId);
        }

        String headUrl = entity.getHeadUrl();
        if (headUrl != null) {
            stmt.bindString(3, headUrl);
        }

        String nickName = entity.getNickName();
        if (nickName != null) {
            stmt.bindString(4, nickName);
        }

        String name = entity.getName();
        if (name != null) {
            stmt.bindString(5, name);
        }
        // Primitive fields are bound unconditionally here as well, at the same indexes as in the
        // overload above.
        stmt.bindLong(6, entity.getGender());

        String birthday = entity.getBirthday();
        if (birthday != null) {
            stmt.bindString(7, birthday);
        }
        stmt.bindLong(8, entity.getCodeType());

        String fchildno = entity.getFchildno();
        if (fchildno != null) {
            stmt.bindString(9, fchildno);
        }

        String imuno = entity.getImuno();
        if (imuno != null) {
            stmt.bindString(10, imuno);
        }

        String idNumber = entity.getIdNumber();
        if (idNumber != null) {
            stmt.bindString(11, idNumber);
        }
        stmt.bindLong(12, entity.getCanScanel());
        stmt.bindLong(13, entity.getSrcType());

        Long hospitalId = entity.getHospitalId();
        if (hospitalId != null) {
            stmt.bindLong(14, hospitalId);
        }

        Long regionId = entity.getRegionId();
        if (regionId != null) {
            stmt.bindLong(15, regionId);
        }
        stmt.bindLong(16, entity.getRelativeId());

        String relativeName = entity.getRelativeName();
        if (relativeName != null) {
            stmt.bindString(17, relativeName);
        }

        String createTime = entity.getCreateTime();
        if (createTime != null) {
            stmt.bindString(18, createTime);
        }
        stmt.bindLong(19, entity.getSyncStatus());
        stmt.bindLong(20, entity.getEditSyncChildName());
        stmt.bindLong(21, entity.getTempInoculate());
        stmt.bindLong(22, entity.getDataType());

        String nation = entity.getNation();
        if (nation != null) {
            stmt.bindString(23, nation);
        }

        String fatherName = entity.getFatherName();
        if (fatherName != null) {
            stmt.bindString(24, fatherName);
        }

        String motherName = entity.getMotherName();
        if (motherName != null) {
            stmt.bindString(25, motherName);
        }

        String telephone = entity.getTelephone();
        if (telephone != null) {
            stmt.bindString(26, telephone);
        }

        String address = entity.getAddress();
        if (address != null) {
            stmt.bindString(27, address);
        }
        stmt.bindLong(28, entity.getStatus());

        String neboId = entity.getNeboId();
        if (neboId != null) {
            stmt.bindString(29, neboId);
        }
        stmt.bindLong(30, entity.getIsRelate());

        String vchildCode = entity.getVchildCode();
        if (vchildCode != null) {
            stmt.bindString(31, vchildCode);
        }

        String tempChildCode = entity.getTempChildCode();
        if (tempChildCode != null) {
            stmt.bindString(32, tempChildCode);
        }
        stmt.bindLong(33, entity.getChildMode());
        stmt.bindLong(34, entity.getGestationalWeek());

        Integer bornWeight = entity.getBornWeight();
        if (bornWeight != null) {
            // The Integer unboxes to int and widens to long for bindLong. The null check before it
            // keeps unboxing from throwing.
            stmt.bindLong(35, bornWeight);
        }

        Integer bornHeight = entity.getBornHeight();
        if (bornHeight != null) {
            stmt.bindLong(36, bornHeight);
        }

        Integer modeProduction = entity.getModeProduction();
        if (modeProduction != null) {
            stmt.bindLong(37, modeProduction);
        }

        String childCareBarCode = entity.getChildCareBarCode();
        if (childCareBarCode != null) {
            stmt.bindString(38, childCareBarCode);
        }

        Long childCareHospitalId = entity.getChildCareHospitalId();
        if (childCareHospitalId != null) {
            stmt.bindLong(39, childCareHospitalId);
        }

        String childCareHospitalName = entity.getChildCareHospitalName();
        if (childCareHospitalName != null) {
            // As in the other overload, this is parameter 40 for ordinal 39.
            stmt.bindString(40, childCareHospitalName);
        }
    }

    /**
     * offset is the cursor index of this entity's first column. It is 0 for a plain select of the
     * table and larger when other columns come first in the row. The key is always the column at
     * offset + 0.
     */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // A NULL ID yields a null key instead of 0, so callers can tell a missing key from a real
        // id of 0.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public DBChild readEntity(Cursor cursor, int offset) {
        // Builds a new DBChild through a constructor taking all forty values in ordinal order. If
        // that constructor's parameters were reordered, values of matching types would compile and
        // silently land in the wrong fields. Boxed columns check isNull first. Primitive ones call
        // getInt directly and rely on their NOT NULL constraint. Example: with offset 3, gender
        // comes from cursor column 8 and childCareHospitalName from column 42.
        DBChild entity = new DBChild(
                cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
                cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1), // userId
                cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // headUrl
                cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // nickName
                cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // name
                cursor.getInt(offset + 5), // gender
                cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // birthday
                cursor.getInt(offset + 7), // codeType
                cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8), // fchildno
                cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9), // imuno
                cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10), // idNumber
                cursor.getInt(offset + 11), // canScanel
                cursor.getInt(offset + 12), // srcType
                cursor.isNull(offset + 13) ? null : cursor.getLong(offset + 13), // hospitalId
                cursor.isNull(offset + 14) ? null : cursor.getLong(offset + 14), // regionId
                cursor.getInt(offset + 15), // relativeId
                cursor.isNull(offset + 16) ? null : cursor.getString(offset + 16), // relativeName
                cursor.isNull(offset + 17) ? null : cursor.getString(offset + 17), // createTime
                cursor.getInt(offset + 18), // syncStatus
                cursor.getInt(offset + 19), // editSyncChildName
                cursor.getInt(offset + 20), // tempInoculate
                cursor.getInt(offset + 21), // dataType
                cursor.isNull(offset + 22) ? null : cursor.getString(offset + 22), // nation
                cursor.isNull(offset + 23) ? null : cursor.getString(offset + 23), // fatherName
                cursor.isNull(offset + 24) ? null : cursor.getString(offset + 24), // motherName
                cursor.isNull(offset + 25) ? null : cursor.getString(offset + 25), // telephone
                cursor.isNull(offset + 26) ? null : cursor.getString(offset + 26), // address
                cursor.getInt(offset + 27), // status
                cursor.isNull(offset + 28) ? null : cursor.getString(offset + 28), // neboId
                cursor.getInt(offset + 29), // isRelate
                cursor.isNull(offset + 30) ? null : cursor.getString(offset + 30), // vchildCode
                cursor.isNull(offset + 31) ? null : cursor.getString(offset + 31), // tempChildCode
                cursor.getInt(offset + 32), // childMode
                cursor.getInt(offset + 33), // gestationalWeek
                cursor.isNull(offset + 34) ? null : cursor.getInt(offset + 34), // bornWeight
                cursor.isNull(offset + 35) ? null : cursor.getInt(offset + 35), // bornHeight
                cursor.isNull(offset + 36) ? null : cursor.getInt(offset + 36), // modeProduction
                cursor.isNull(offset + 37) ? null : cursor.getString(offset + 37), // childCareBarCode
                cursor.isNull(offset + 38) ? null : cursor.getLong(offset + 38), // childCareHospitalId
                cursor.isNull(offset + 39) ? null : cursor.getString(offset + 39) // childCareHospitalName
        );
        // The object is returned without being attached to any cache; whatever caching applies is
        // handled by AbstractDao.
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, DBChild entity, int offset) {
        // Overwrites every field of an existing instance from the cursor, assigning null where a
        // column is NULL. No value from the object's earlier state survives, which lets the caller
        // reuse an instance instead of allocating one. Offsets match the constructor path above
        // exactly.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setUserId(cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1));
        entity.setHeadUrl(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setNickName(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setName(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        // Primitive setters receive getInt without an isNull check, which depends on the column
        // being declared NOT NULL.
        entity.setGender(cursor.getInt(offset + 5));
        entity.setBirthday(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setCodeType(cursor.getInt(offset + 7));
        entity.setFchildno(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setImuno(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
        entity.setIdNumber(cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10));
        entity.setCanScanel(cursor.getInt(offset + 11));
        entity.setSrcType(cursor.getInt(offset + 12));
        entity.setHospitalId(cursor.isNull(offset + 13) ? null : cursor.getLong(offset + 13));
        entity.setRegionId(cursor.isNull(offset + 14) ? null : cursor.getLong(offset + 14));
        entity.setRelativeId(cursor.getInt(offset + 15));
        entity.setRelativeName(cursor.isNull(offset + 16) ? null : cursor.getString(offset + 16));
        entity.setCreateTime(cursor.isNull(offset + 17) ? null : cursor.getString(offset + 17));
        entity.setSyncStatus(cursor.getInt(offset + 18));
        entity.setEditSyncChildName(cursor.getInt(offset + 19));
        entity.setTempInoculate(cursor.getInt(offset + 20));
        entity.setDataType(cursor.getInt(offset + 21));
        entity.setNation(cursor.isNull(offset + 22) ? null : cursor.getString(offset + 22));
        entity.setFatherName(cursor.isNull(offset + 23) ? null : cursor.getString(offset + 23));
        entity.setMotherName(cursor.isNull(offset + 24) ? null : cursor.getString(offset + 24));
        entity.setTelephone(cursor.isNull(offset + 25) ? null : cursor.getString(offset + 25));
        entity.setAddress(cursor.isNull(offset + 26) ? null : cursor.getString(offset + 26));
        entity.setStatus(cursor.getInt(offset + 27));
        entity.setNeboId(cursor.isNull(offset + 28) ? null : cursor.getString(offset + 28));
        entity.setIsRelate(cursor.getInt(offset + 29));
        entity.setVchildCode(cursor.isNull(offset + 30) ? null : cursor.getString(offset + 30));
        entity.setTempChildCode(cursor.isNull(offset + 31) ? null : cursor.getString(offset + 31));
        entity.setChildMode(cursor.getInt(offset + 32));
        entity.setGestationalWeek(cursor.getInt(offset + 33));
        // The three Integer columns check isNull first, so a missing weight, height or production
        // value stays null instead of turning into 0.
        entity.setBornWeight(cursor.isNull(offset + 34) ? null : cursor.getInt(offset + 34));
        entity.setBornHeight(cursor.isNull(offset + 35) ? null : cursor.getInt(offset + 35));
        entity.setModeProduction(cursor.isNull(offset + 36) ? null : cursor.getInt(offset + 36));
        entity.setChildCareBarCode(cursor.isNull(offset + 37) ? null : cursor.getString(offset + 37));
        entity.setChildCareHospitalId(cursor.isNull(offset + 38) ? null : cursor.getLong(offset + 38));
        entity.setChildCareHospitalName(cursor.isNull(offset + 39) ? null : cursor.getString(offset + 39));
    }

    @Override
    protected final Long updateKeyAfterInsert(DBChild entity, long rowId) {
        // rowId is the id returned by the insert. Because ID is an INTEGER PRIMARY KEY, it equals
        // the stored ID value, and writing it back keeps the object matched to its row. Example:
        // inserting an entity with a null id into a table whose highest ID is 7 normally gives
        // rowId 8, which getId() then returns.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(DBChild entity) {
        // Tolerates null: a null entity gives null rather than an exception, and so does an entity
        // that has never been inserted.
        if (entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(DBChild entity) {
        // Unlike getKey, this dereferences the entity, so a null argument throws
        // NullPointerException. It returns true only once an id is set, for example after
        // updateKeyAfterInsert.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // Reports to AbstractDao that DBChild objects can be changed after construction, which
        // updateKeyAfterInsert and the in-place readEntity rely on.
        return true;
    }

}
