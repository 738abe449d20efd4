/*
 * Maps DBLesson objects to the LESSON SQLite table through greenDAO. The Properties ordinals 0 to
 * 19 fix one column order, and every other method follows it. The two bindValues methods write an
 * entity into statement parameters 1 to 20, the readEntity methods read cursor columns offset+0 to
 * offset+19 back, and createTable declares the same columns. Object-typed fields (Long, String,
 * Double) are stored as nullable columns and skipped when null, while primitive int and boolean
 * fields are always written into NOT NULL columns, with each boolean kept as 1 or 0. After an
 * insert, updateKeyAfterInsert writes the row id back as the entity's id.
 */
package com.evrodor.module.base.model.db.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.evrodor.module.base.model.db.DBLesson;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.Property;

/**
 * DBLesson对应的表映射
 */
public class DBLessonDao extends AbstractDao<DBLesson, Long> {

    /**
     * The table is named LESSON, not after the entity class, and createTable and dropTable use
     * this same literal name.
     */
    public static final String TABLENAME = "LESSON";

    /**
     * Each Property holds the ordinal, Java type, field name, primary-key flag and column name;
     * the ordinal is both the cursor offset and the bind index minus one.
     */
    public static class Properties {

        /**
         * id is the only primary-key property, and it is a Long so that a new lesson can have no
         * id before insertion.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "ID");
        public final static Property Code = new Property(1, String.class, "code", false, "CODE");
        public final static Property Title = new Property(2, String.class, "title", false, "TITLE");
        public final static Property ImgUrl = new Property(3, String.class, "imgUrl", false, "IMGURL");

        public final static Property Summary = new Property(4, String.class, "summary", false, "SUMMARY");
        /**
         * contentType is a primitive int, so its column is NOT NULL and it is read with getInt and
         * no null check.
         */
        public final static Property ContentType = new Property(5, int.class, "contentType", false, "CONTENTTYPE");
        /**
         * price and discountPrice are boxed Double, so they map to nullable REAL columns and can
         * round-trip a missing price as null.
         */
        public final static Property Price = new Property(6, Double .class, "price", false, "PRICE");
        public final static Property DiscountPrice = new Property(7, Double .class, "discountPrice", false, "DISCOUNTPRICE");
        /**
         * The boolean flags here and at ordinals 12 to 14 are stored as INTEGER 0 or 1.
         */
        public final static Property IsSerie = new Property(8, boolean.class, "isSerie", false, "ISSERIE");
        public final static Property CourseQty = new Property(9, int.class, "courseQty", false, "COURSEQTY");
        public final static Property Duration = new Property(10, int.class, "duration", false, "DURATION");
        public final static Property ReleaseTime = new Property(11, String.class, "releaseTime", false, "RELEASETIME");
        public final static Property IsRelease = new Property(12, boolean.class, "isRelease", false, "ISRELEASE");
        public final static Property IsSupportSuccess = new Property(13, boolean.class, "isSupportSuccess", false, "ISSUPPORTSUCCESS");
        public final static Property IsAudition = new Property(14, boolean.class, "isAudition", false, "ISAUDITION");
        public final static Property UpdateTips = new Property(15, String.class, "updateTips", false, "UPDATETIPS");
        public final static Property Intro = new Property(16, String.class, "intro", false, "INTRO");
        public final static Property Note = new Property(17, String.class, "note", false, "NOTE");
        public final static Property CreateTime = new Property(18, String.class, "createTime", false, "CREATETIME");
        public final static Property Tag = new Property(19, String.class, "tag", false, "TAG");

    }

    /**
     * Both constructors only pass their configuration to AbstractDao; the session variant also
     * links this DAO to the DaoSession it belongs to.
     */
    public DBLessonDao(org.greenrobot.greendao.internal.DaoConfig config) {
        super(config);
    }

    public DBLessonDao(org.greenrobot.greendao.internal.DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(org.greenrobot.greendao.database.Database db, boolean ifNotExists) {
        // ifNotExists adds IF NOT EXISTS, so repeated creation does not fail on an existing table.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // Columns for object-typed fields carry no NOT NULL, and columns for primitive fields do;
        // ID as INTEGER PRIMARY KEY aliases the SQLite rowid.
        db.execSQL("CREATE TABLE " + constraint + "\"LESSON\" (" + //
                "\"ID\" INTEGER PRIMARY KEY ," + // 0: id
                "\"CODE\" TEXT," + // 1: code
                "\"TITLE\" TEXT," + // 2: title
                "\"IMGURL\" TEXT," + // 3: imgUrl
                "\"SUMMARY\" TEXT," + // 4: summary
                "\"CONTENTTYPE\" INTEGER NOT NULL ," + // 5: contentType
                "\"PRICE\" REAL," + // 6: price
                "\"DISCOUNTPRICE\" REAL," + // 7: discountPrice
                "\"ISSERIE\" INTEGER NOT NULL ," + // 8: isSerie
                "\"COURSEQTY\" INTEGER NOT NULL ," + // 9: courseQty
                "\"DURATION\" INTEGER NOT NULL ," + // 10: duration
                "\"RELEASETIME\" TEXT," + // 11: releaseTime
                "\"ISRELEASE\" INTEGER NOT NULL ," + // 12: isRelease
                "\"ISSUPPORTSUCCESS\" INTEGER NOT NULL ," + // 13: isSupportSuccess
                "\"ISAUDITION\" INTEGER NOT NULL ," + // 14: isAudition
                "\"UPDATETIPS\" TEXT," + // 15: updateTips
                "\"INTRO\" TEXT," + // 16: intro
                "\"NOTE\" TEXT," + // 17: note
                "\"CREATETIME\" TEXT," + // 18: createTime
                "\"TAG\" TEXT);"); // 19: tag
    }

    /** Drops the underlying database table. */
    public static void dropTable(org.greenrobot.greendao.database.Database db, boolean ifExists) {
        // ifExists adds IF EXISTS, so dropping a missing table does not fail.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"LESSON\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, DBLesson entity) {
        // Clearing first stops a null field from keeping the value bound for the previous entity
        // on this reused statement; unbound parameters insert NULL.
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            // When id is null nothing is bound at index 1, so SQLite assigns a rowid that
            // updateKeyAfterInsert later copies back.
            stmt.bindLong(1, id);
        }

        String code = entity.getCode();
        if (code != null) {
            stmt.bindString(2, code);
        }

        String title = entity.getTitle();
        if (title != null) {
            stmt.bindString(3, title);
        }

        String imgUrl = entity.getImgUrl();
        if (imgUrl != null) {
            stmt.bindString(4, imgUrl);
        }

        String summary = entity.getSummary();
        if (summary != null) {
            stmt.bindString(5, summary);
        }
        // Always bound, because an int cannot be null and the column is NOT NULL.
        stmt.bindLong(6, entity.getContentType());

        Double price = entity.getPrice();
        if (price != null) {
            stmt.bindDouble(7, price);
        }

        Double discountPrice = entity.getDiscountPrice();
        if (discountPrice != null) {
            stmt.bindDouble(8, discountPrice);
        }

        // Booleans become 1L or 0L; readEntity reverses this with getShort != 0, so true is stored
        // as 1 and 1 != 0 reads back as true.
        stmt.bindLong(9, entity.getIsSerie() ? 1L: 0L);
        // courseQty and duration are primitive ints bound at indexes 10 and 11, matching ordinals
        // 9 and 10.
        stmt.bindLong(10, entity.getCourseQty());
        stmt.bindLong(11, entity.getDuration());

        String releaseTime = entity.getReleaseTime();
        if (releaseTime != null) {
            stmt.bindString(12, releaseTime);
        }

        // The three remaining flags use the same 1L/0L encoding at indexes 13 to 15, matching
        // ordinals 12 to 14.
        stmt.bindLong(13, entity.getIsRelease() ? 1L: 0L);
        stmt.bindLong(14, entity.getIsSupportSuccess() ? 1L: 0L);
        stmt.bindLong(15, entity.getIsAudition() ? 1L: 0L);

        String updateTips = entity.getUpdateTips();
        if (updateTips != null) {
            stmt.bindString(16, updateTips);
        }

        String intro = entity.getIntro();
        if (intro != null) {
            stmt.bindString(17, intro);
        }

        String note = entity.getNote();
        if (note != null) {
            stmt.bindString(18, note);
        }

        String createTime = entity.getCreateTime();
        if (createTime != null) {
            stmt.bindString(19, createTime);
        }

        String tag = entity.getTag();
        if (tag != null) {
            // tag is the last parameter: ordinal 19 plus one gives bind index 20.
            stmt.bindString(20, tag);
        }
    }

    /**
     * Mirror of the DatabaseStatement binding for Android's SQLiteStatement; indexes and null
     * handling must stay identical in both methods.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, DBLesson entity) {
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }

        String code = entity.getCode();
        if (code != null) {
            stmt.bindString(2, code);
        }

        String title = entity.getTitle();
        if (title != null) {
            stmt.bindString(3, title);
        }

        String imgUrl = entity.getImgUrl();
        if (imgUrl != null) {
            stmt.bindString(4, imgUrl);
        }

        String summary = entity.getSummary();
        if (summary != null) {
            stmt.bindString(5, summary);
        }
        stmt.bindLong(6, entity.getContentType());

        Double price = entity.getPrice();
        if (price != null) {
            stmt.bindDouble(7, price);
        }

        Double discountPrice = entity.getDiscountPrice();
        if (discountPrice != null) {
            stmt.bindDouble(8, discountPrice);
        }

        stmt.bindLong(9, entity.getIsSerie() ? 1L: 0L);
        stmt.bindLong(10, entity.getCourseQty());
        stmt.bindLong(11, entity.getDuration());

        String releaseTime = entity.getReleaseTime();
        if (releaseTime != null) {
            stmt.bindString(12, releaseTime);
        }

        stmt.bindLong(13, entity.getIsRelease() ? 1L: 0L);
        stmt.bindLong(14, entity.getIsSupportSuccess() ? 1L: 0L);
        stmt.bindLong(15, entity.getIsAudition() ? 1L: 0L);

        String updateTips = entity.getUpdateTips();
        if (updateTips != null) {
            stmt.bindString(16, updateTips);
        }

        String intro = entity.getIntro();
        if (intro != null) {
            stmt.bindString(17, intro);
        }

        String note = entity.getNote();
        if (note != null) {
            stmt.bindString(18, note);
        }

        String createTime = entity.getCreateTime();
        if (createTime != null) {
            stmt.bindString(19, createTime);
        }

        String tag = entity.getTag();
        if (tag != null) {
            stmt.bindString(20, tag);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The key column is first, so it is read at offset + 0, and a NULL id gives a null key.
        return cursor.isNull(offset + 0) ? null: cursor.getLong(offset + 0);
    }

    @Override
    public DBLesson readEntity(Cursor cursor, int offset) {
        // Values are passed positionally in column order 0 to 19; for nullable columns isNull is
        // checked first so that SQL NULL becomes Java null, and booleans are decoded as getShort
        // != 0.
        DBLesson entity = new DBLesson( //
                cursor.isNull(offset + 0) ? null: cursor.getLong(offset + 0), // id
                cursor.isNull(offset + 1) ? null: cursor.getString(offset + 1), // code
                cursor.isNull(offset + 2) ? null: cursor.getString(offset + 2), // title
                cursor.isNull(offset + 3) ? null: cursor.getString(offset + 3), // imgUrl
                cursor.isNull(offset + 4) ? null: cursor.getString(offset + 4), // summary
                cursor.getInt(offset + 5), // contentType

                cursor.isNull(offset + 6) ? null: cursor.getDouble(offset + 6), // price
                cursor.isNull(offset + 7) ? null: cursor.getDouble(offset + 7), // discountprice

                cursor.getShort(offset + 8) != 0, // isSerie
                cursor.getInt(offset + 9), // courseQty
                cursor.getInt(offset + 10), // duration
                cursor.isNull(offset + 11) ? null: cursor.getString(offset + 11), // releaseTime
                cursor.getShort(offset + 12) != 0, // isRelease
                cursor.getShort(offset + 13) != 0, // isSupportSuccess
                cursor.getShort(offset + 14) != 0, // isAudition
                cursor.isNull(offset + 15) ? null: cursor.getString(offset + 15), // updateTips
                cursor.isNull(offset + 16) ? null: cursor.getString(offset + 16), // intro
                cursor.isNull(offset + 17) ? null: cursor.getString(offset + 17), // note
                cursor.isNull(offset + 18) ? null: cursor.getString(offset + 18), // createTime
                cursor.isNull(offset + 19) ? null: cursor.getString(offset + 19) // tag
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, DBLesson entity, int offset) {
        // Refills an existing entity through its setters using the same offsets and null and
        // boolean rules as the constructing readEntity above.
        entity.setId(cursor.isNull(offset + 0) ? null: cursor.getLong(offset + 0));
        entity.setCode(cursor.isNull(offset + 1) ? null: cursor.getString(offset + 1));
        entity.setTitle(cursor.isNull(offset + 2) ? null: cursor.getString(offset + 2));
        entity.setImgUrl(cursor.isNull(offset + 3) ? null: cursor.getString(offset + 3));
        entity.setSummary(cursor.isNull(offset + 4) ? null: cursor.getString(offset + 4));
        entity.setContentType(cursor.getInt(offset + 5));
        entity.setPrice(cursor.isNull(offset + 6) ? null: cursor.getDouble(offset + 6));
        entity.setDiscountPrice(cursor.isNull(offset + 7) ? null: cursor.getDouble(offset + 7));
        entity.setIsSerie(cursor.getShort(offset + 8) != 0);
        entity.setCourseQty(cursor.getInt(offset + 9));
        entity.setDuration(cursor.getInt(offset + 10));
        entity.setReleaseTime(cursor.isNull(offset + 11) ? null: cursor.getString(offset + 11));
        entity.setIsRelease(cursor.getShort(offset + 12) != 0);
        entity.setIsSupportSuccess(cursor.getShort(offset + 13) != 0);
        entity.setIsAudition(cursor.getShort(offset + 14) != 0);
        entity.setUpdateTips(cursor.isNull(offset + 15) ? null: cursor.getString(offset + 15));
        entity.setIntro(cursor.isNull(offset + 16) ? null: cursor.getString(offset + 16));
        entity.setNote(cursor.isNull(offset + 17) ? null: cursor.getString(offset + 17));
        entity.setCreateTime(cursor.isNull(offset + 18) ? null: cursor.getString(offset + 18));
        entity.setTag(cursor.isNull(offset + 19) ? null: cursor.getString(offset + 19));
    }

    @Override
    protected final Long updateKeyAfterInsert(DBLesson entity, long rowId) {
        // The insert's rowId equals the ID column because of INTEGER PRIMARY KEY, so it is stored
        // on the entity and returned as its key.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(DBLesson entity) {
        // A null entity has no key, so null is returned instead of dereferencing it.
        if (entity != null) {
            return entity.getId();
        }
        else {
            return null;
        }
    }

    @Override
    public boolean hasKey(DBLesson entity) {
        // A lesson counts as keyed only when its id is non-null.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // Returning true allows the base DAO to run updates on stored lesson rows.
        return true;
    }
}
