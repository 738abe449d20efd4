/*
 * Keeps at most one local draft for each pair of draft kind and target id, where the kind is one
 * of the constants below and the id is, for example, an article or comment id. The public add, get
 * and delete methods wrap three private helpers, and saving empty text with empty images deletes
 * the draft instead of storing it. The new-circle draft always uses id 0 because it has no target.
 * One lazily created instance holds the draft DAO taken from the shared database session.
 */
package com.evrodor.yeemiao.manager;

import com.evrodor.module.base.model.db.DBFactory;
import com.evrodor.module.base.model.db.DBDraft;
import com.evrodor.module.base.model.db.dao.DBDraftDao;
import com.evrodor.yeemiao.util.StringUtils;

/**
 * 草稿管理
 */
public class DraftManager {
    /**
     * 发布圈子
     */
    public static final int PUBLISH_CIRCLE = 1;
    /**
     * 回复圈子留言
     */
    public static final int REPLY_CIRCLE = 2;
    /**
     * 回复圈子评论
     */
    public static final int REPLY_CIRCLE_COMMENT = 3;
    /**
     * 发布提问
     */
    public static final int PUBLISH_QUESTION_FOR_DOC = 4;
    /**
     * 快速发布提问
     */
    public static final int PUBLISH_QUICK_QUESTION_FOR_DOC = 5;
    /**
     * 回复提问
     */
    public static final int REPLY_QUESTION_FOR_DOC = 6;
    /**
     * 回复问答留言
     */
    public static final int REPLY_QUESTION_COMMENT_FOR_DOC = 7;
    /**
     * 文章发布评论
     */
    public static final int PUBLISH_ARTICLE_COMMENT = 8;
    /**
     * 文章回复评论
     */
    public static final int REPY_ARTICLE_COMMENT = 9;


    /**
     * Created on the first getDefault call and reused after that.
     */
    private static DraftManager defaultManager;

    private DBDraftDao dao;

    /**
     * Private, so instances come only from getDefault; it fetches the draft DAO from the shared
     * session once.
     */
    private DraftManager() {
        dao = DBFactory.sharedSessions().getDBDraftDao();
    }

    public static DraftManager getDefault() {
        if (defaultManager == null) {
            defaultManager = new DraftManager();
        }
        return defaultManager;
    }

    /**
     * Text-only variant that passes null images, so empty content alone deletes the draft.
     */
    private void intoDraftPool(int draftType, long id, String content) {
        intoDraftPool(draftType, id, content, null);
    }

    /**
     * 添加至草稿池
     */
    private void intoDraftPool(int draftType, long id, String content, String imgs) {
        // Looks up the existing draft first, so a save updates that row instead of adding a second
        // row for the same kind and id.
        DBDraft draft = getDraft(draftType, id);
        // 若传入参数进行的删除草稿操作
        if ((StringUtils.isEmpty(content)) && StringUtils.isEmpty(imgs)) {
            // When nothing is stored and there is nothing to save, the table stays unchanged.
            if (draft != null) {
                dao.delete(draft);
            }
        } else {
            // 新建
            if (draft == null) {
                draft = new DBDraft(null, draftType, id, content, imgs);
                dao.insert(draft);
            } else { // 更新数据
                // An update overwrites both fields, so saving text with null images clears any
                // stored images.
                draft.setContent(content);
                draft.setImgs(imgs);
                dao.update(draft);
            }
        }
    }

    /**
     * 获取草稿
     */
    private DBDraft getDraft(int draftType, long id) {
        DBDraft draft = null;
        // Returns null when no draft matches or the query throws. greenDAO's unique() throws when
        // more than one row matches, and the catch turns that into null as well.
        try {
            draft = (DBDraft) dao.queryBuilder()
                    .where(DBDraftDao.Properties.Type.eq(draftType), DBDraftDao.Properties.Num.eq(id))
                    .unique();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return draft;
    }

    /**
     * 获取草稿的内容
     */
    private String getDraftContent(int draftType, long id) {
        // Returns only the text, or null when there is no draft; the reply kinds that use this
        // never store images.
        DBDraft draft = getDraft(draftType, id);
        return draft != null ? draft.getContent() : null;
    }

    /**
     * 删除草稿
     */
    private void delDraft(int draftType, long id) {
        try {
            // Deletes by kind and id directly in the database without loading the rows first.
            // Errors are printed and ignored.
            dao.queryBuilder()
                    .where(DBDraftDao.Properties.Type.eq(draftType), DBDraftDao.Properties.Num.eq(id))
                    .buildDelete()
                    .executeDeleteWithoutDetachingEntities();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /************************************************
     * 下面添加相应类型的草稿
     * 获取相应类型草稿
     * 删除相应类型的草稿
     ************************************************/

    public void addCircleDraft(String content, String imgs) {
        // Id 0 is the single slot for a new circle post, shared with getCircleDraft and
        // delCircleDraft.
        intoDraftPool(PUBLISH_CIRCLE, 0, content, imgs);
    }

    public void addReplyCircleDraft(long circle_id, String content) {
        intoDraftPool(REPLY_CIRCLE, circle_id, content);
    }

    public void addReplyCircleCmmDraft(long comment_id, String content) {
        intoDraftPool(REPLY_CIRCLE_COMMENT, comment_id, content);
    }

    public void addQuickQuesDraft(long doc_sky_id, String content, String imgs) {
        // Quick and normal questions to the same id are kept as separate drafts because their
        // kinds differ.
        intoDraftPool(PUBLISH_QUICK_QUESTION_FOR_DOC, doc_sky_id, content, imgs);
    }

    public void addQuesDraft(long doc_sky_id, String content, String imgs) {
        intoDraftPool(PUBLISH_QUESTION_FOR_DOC, doc_sky_id, content, imgs);
    }

    public void addReplyQuesDraft(long question_id, String content) {
        intoDraftPool(REPLY_QUESTION_FOR_DOC, question_id, content);
    }

    public void addReplyQuesCmmDraft(long comment_id, String content) {
        intoDraftPool(REPLY_QUESTION_COMMENT_FOR_DOC, comment_id, content);
    }

    public void addArtCmmDraft(long article_id, String content) {
        intoDraftPool(PUBLISH_ARTICLE_COMMENT, article_id, content);
    }

    public void addReplyArtCmmDraft(long comment_id, String content) {
        intoDraftPool(REPY_ARTICLE_COMMENT, comment_id, content);
    }

    /**
     * The circle draft is returned whole, so the caller gets both its text and its images.
     */
    public DBDraft getCircleDraft() {
        return getDraft(PUBLISH_CIRCLE, 0);
    }

    public String getReplyCircleDraft(long circle_id) {
        return getDraftContent(REPLY_CIRCLE, circle_id);
    }

    public String getReplyCircleCmmDraft(long comment_id) {
        return getDraftContent(REPLY_CIRCLE_COMMENT, comment_id);
    }

    public DBDraft getQuickQuesDraft(long doc_sky_id) {
        return getDraft(PUBLISH_QUICK_QUESTION_FOR_DOC, doc_sky_id);
    }

    public DBDraft getQuesDraft(long doc_sky_id) {
        return getDraft(PUBLISH_QUESTION_FOR_DOC, doc_sky_id);
    }

    public String getReplyQuesDraft(long question_id) {
        return getDraftContent(REPLY_QUESTION_FOR_DOC, question_id);
    }

    public String getReplyQuesCmmDraft(long comment_id) {
        return getDraftContent(REPLY_QUESTION_COMMENT_FOR_DOC, comment_id);
    }

    public String getArtCmmDraft(long article_id) {
        return getDraftContent(PUBLISH_ARTICLE_COMMENT, article_id);
    }

    public String getReplyArtCmmDraft(long comment_id) {
        return getDraftContent(REPY_ARTICLE_COMMENT, comment_id);
    }

    public void delCircleDraft() {
        delDraft(PUBLISH_CIRCLE, 0);
    }

    public void delReplyCircleDraft(long circle_id) {
        delDraft(REPLY_CIRCLE, circle_id);
    }

    public void delReplyCircleCmmDraft(long comment_id) {
        delDraft(REPLY_CIRCLE_COMMENT, comment_id);
    }

    public void delQuickQuesDraft(long doc_sky_id) {
        delDraft(PUBLISH_QUICK_QUESTION_FOR_DOC, doc_sky_id);
    }

    public void delQuesDraft(long doc_sky_id) {
        delDraft(PUBLISH_QUESTION_FOR_DOC, doc_sky_id);
    }

    public void delReplyQuesDraft(long question_id) {
        delDraft(REPLY_QUESTION_FOR_DOC, question_id);
    }

    public void delReplyQuesCmmDraft(long comment_id) {
        delDraft(REPLY_QUESTION_COMMENT_FOR_DOC, comment_id);
    }

    public void delArtCmmDraft(long article_id) {
        delDraft(PUBLISH_ARTICLE_COMMENT, article_id);
    }

    public void delReplyArtCmmDraft(long comment_id) {
        delDraft(REPY_ARTICLE_COMMENT, comment_id);
    }
}
