/*
 * Keeps text drafts in a greenDAO table keyed by a (type, num) pair, where the type-only overloads
 * use num 0. saveDraftForId looks the row up through queryDraft, then inserts, updates or deletes
 * it depending on whether content is empty, and the read methods use the same query. Every
 * database call runs inside a try block that prints and swallows exceptions, so a failure shows
 * only as a null result or an unchanged table.
 */
package com.evrodor.module.base.camera;

import android.text.TextUtils;

import com.evrodor.module.base.model.db.DBDraft;
import com.evrodor.module.base.model.db.DBFactory;
import com.evrodor.module.base.model.db.dao.DBDraftDao;

import org.greenrobot.greendao.query.QueryBuilder;

public class DraftManager {

    /**
     * Type codes stored in the Type column; each one is paired with a num to select a single
     * draft.
     */
    public static final int draftType1 = 1;
    public static final int draftType2 = 2;

    public static final int draftType3 = 3;

    public static final int draftType4 = 4;

    public static final int draftType5 = 5;

    public static final int draftType6 = 6;

    public static final int draftType7 = 7;

    public static final int draftType8 = 8;

    public static final int draftType9 = 9;

    public static final int draftType10 = 10;

    public static final int draftType11 = 11;

    public static final int draftType12 = 12;

    public static final int draftType13 = 13;

    public static final int draftType16 = 16;

    public static final int draftType17 = 17;

    public static final int draftType18 = 18;

    public static final int draftType19 = 19;

    public static final int draftType20 = 20;

    public static final int draftType21 = 21;

    public static final int draftType22 = 22;


    /**
     * Stores the draft under num 0, the slot that getDraft and deleteDraft also use.
     */
    public static void saveDraft(int type, String content) {
        saveDraftForId(type, 0L, content);
    }

    public static void saveDraftForId(int type, Long num, String content) {
        // A null num is ignored, so nothing is read or written.
        if (num == null) {
            return;
        }

        DBDraft draft = queryDraft(type, num);

        try {
            DBDraftDao dao = DBFactory.sharedSessions().getDBDraftDao();
            // Empty or null content means no draft: an existing row is deleted rather than saved
            // empty, so getDraftContent then returns null.
            if (TextUtils.isEmpty(content)) {
                if (draft != null) {
                    dao.delete(draft);
                }
            } else {
                // When no row exists for this (type, num), a new one is inserted with a null id;
                // otherwise the fetched entity is changed in place and updated.
                if (draft == null) {
                    draft = new DBDraft(null, type, num, content);
                    dao.insert(draft);
                } else {
                    draft.setContent(content);
                    dao.update(draft);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public static DBDraft getDraft(int type) {
        return queryDraft(type, 0L);
    }

    public static DBDraft queryDraft(int type, Long num) {
        if (num == null) {
            return null;
        }

        try {
            DBDraftDao dao = DBFactory.sharedSessions().getDBDraftDao();
            // Both conditions are joined with AND. unique() returns null when no row matches and
            // throws when more than one matches, and the catch turns that into null.
            QueryBuilder<DBDraft> queryBuilder = dao.queryBuilder().where(
                    DBDraftDao.Properties.Type.eq(type),
                     DBDraftDao.Properties.Num.eq(num)
            );
            return queryBuilder.unique();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    public static String getDraftContent(int type, Long num) {
        if (num != null) {
            DBDraft draft = queryDraft(type, num);
            if (draft != null) {
                return draft.getContent();
            }
        }
        return null;
    }

    public static void deleteDraft(int type) {
        deleteDraftForId(type, 0L);
    }

    public static void deleteDraftForId(int type, Long num) {
        if (num == null) {
            return;
        }
        try {
            DBDraftDao dao = DBFactory.sharedSessions().getDBDraftDao();
            QueryBuilder<DBDraft> queryBuilder = dao.queryBuilder().where(
                    DBDraftDao.Properties.Type.eq(type),
                     DBDraftDao.Properties.Num.eq(num)
            );

            // Deletes the matching rows directly in the database without detaching cached
            // entities, so DBDraft objects already loaded keep their old state.
            queryBuilder.buildDelete().executeDeleteWithoutDetachingEntities();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Removes every draft of this type, whatever its num.
     */
    public static void deleteDrafts(int type) {
        try {
            DBDraftDao dao = DBFactory.sharedSessions().getDBDraftDao();
            QueryBuilder<DBDraft> queryBuilder = dao.queryBuilder().where(
                    DBDraftDao.Properties.Type.eq(type)
            );

            queryBuilder.buildDelete().executeDeleteWithoutDetachingEntities();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void clearAllDrafts() {
        try {
            DBDraftDao dao = DBFactory.sharedSessions().getDBDraftDao();
            dao.deleteAll();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
