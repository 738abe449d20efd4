/*
 * Serves the forum part of the app. It keeps subject categories in the local greenDAO
 * DBSubjectCategory table and sends comment, reply, delete and praise requests. Category loaders
 * read the table first, then refresh it from the server, where saveCategories replaces all rows of
 * a parent type and its child type together. Each action hands its request to a private static
 * listener. On success the listener updates the passed-in model or builds a local Reply and posts
 * a MessageEvent on the default EventBus; replies, comments and praise also award points and may
 * show the push-notice tip. Listeners reach the shared service through getInstance().
 */
package com.evrodor.module.base.model.service;

import android.app.Activity;

import com.evrodor.common.util.DateUtils2;
import com.evrodor.common.util.ToastUtils;
import com.evrodor.module.base.anlysis.AnalysisManager;
import com.evrodor.module.base.api.ActivityApiCallback;
import com.evrodor.module.base.api.AdvertisementApi;
import com.evrodor.module.base.api.ApiConfig;
import com.evrodor.module.base.model.forum.ForumApi;
import com.evrodor.module.base.api.TypedApiCallback;
import com.evrodor.module.base.api.ApiException;
import com.evrodor.module.base.api.response.ApiResponse;
import com.evrodor.module.base.model.db.DBArea;
import com.evrodor.module.base.model.db.DBFactory;
import com.evrodor.module.base.model.db.DBSubjectCategory;
import com.evrodor.module.base.model.db.dao.DBSubjectCategoryDao;
import com.evrodor.module.base.model.event.MessageEvent;
import com.evrodor.module.base.model.vo.JLQData;
import com.evrodor.module.base.model.vo.Reply;
import com.evrodor.module.base.model.vo.Stats;
import com.evrodor.module.base.model.vo.SubjectCategory;
import com.evrodor.module.base.model.vo.User;
import com.evrodor.module.base.ui.BaseActivity;
import com.evrodor.module.base.camera.DraftManager;
import com.evrodor.module.base.model.config.AppSettings;
import com.evrodor.module.base.analytics.Analytics;
import com.evrodor.module.base.widget.TipView;
import com.evrodor.yeemiao.R;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class JLQService {

    /**
     * Values stored in the Type column: 3 marks primary categories and 4 their children, 5 and 6
     * do the same for the secondary list; children link to their parent row through ParentID.
     */
    private static final int TYPE_PRIMARY_CATEGORY = 3;
    private static final int TYPE_PRIMARY_SUB_CATEGORY = 4;
    private static final int TYPE_SECONDARY_CATEGORY = 5;
    private static final int TYPE_SECONDARY_SUB_CATEGORY = 6;

    private static JLQService instance;

    /**
     * Lazily created; synchronized so concurrent first calls still share one instance.
     */
    public synchronized static JLQService getInstance() {
        if (instance == null) {
            instance = new JLQService();
        }
        return instance;
    }

    /**
     * Shows the push-notice tip over the activity's content frame, but only while AppSettings
     * reports that the prompt should be shown.
     */
    private void showPushTip(final BaseActivity act) {
        if (AppSettings.getInstance().shouldPromptNotice()) {
            TipView popup = new TipView();
            popup.setMessage("开启推送通知，抢先了解你感兴趣的内容~");
            popup.show(act.getContentFrame());
        }
    }

    /**
     * Rebuilds the category tree from the table: one query for all parents of type, then one query
     * per parent for rows of subtype whose ParentID equals that parent's id. The result is never
     * null; on a database failure it holds whatever was read before the failure, possibly nothing.
     */
    private List<SubjectCategory> loadLocalCategories(int type, int subtype) {
        List<SubjectCategory> subjectCategories = new ArrayList<>();
        try {
            List<DBSubjectCategory> temp = DBFactory.sharedSessions().getDBSubjectCategoryDao().queryBuilder().where(DBSubjectCategoryDao.Properties.Type.eq(type)).list();
            for (DBSubjectCategory dbSubjectCategory : temp) {

                SubjectCategory category = new SubjectCategory();
                category.fill(type, dbSubjectCategory);

                try {
                    // If this child query fails, the parent is still added with its
                    // subCategoryList left unset.
                    List<DBSubjectCategory> predicateTemp = DBFactory.sharedSessions().getDBSubjectCategoryDao().queryBuilder().where(DBSubjectCategoryDao.Properties.Type.eq(subtype), DBSubjectCategoryDao.Properties.ParentID.eq(dbSubjectCategory.getId())).list();
                    category.subCategoryList = predicateTemp;
                } catch (Exception ex) {
                    ex.printStackTrace();
                }

                subjectCategories.add(category);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return subjectCategories;
    }

    /**
     * Replaces both levels of one category list. Deleting first removes categories the server no
     * longer returns, so a null or empty list leaves both types with no rows.
     */
    private void saveCategories(int type, int subtype, List<SubjectCategory> categories) {
        try {
            // Both types are cleared before inserting, so no old child is left pointing to a
            // parent that is gone.
            DBFactory.sharedSessions().getDBSubjectCategoryDao().queryBuilder().where(DBSubjectCategoryDao.Properties.Type.eq(type)).buildDelete().executeDeleteWithoutDetachingEntities();
            DBFactory.sharedSessions().getDBSubjectCategoryDao().queryBuilder().where(DBSubjectCategoryDao.Properties.Type.eq(subtype)).buildDelete().executeDeleteWithoutDetachingEntities();
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        if (categories != null && categories.size() > 0) {
            ArrayList<DBSubjectCategory> categoryList = new ArrayList<>();
            for (SubjectCategory category : categories) {
                category.setType(type);
                // SubjectCategory is added to a DBSubjectCategory list, so it is a subtype of the
                // stored entity and each parent is saved as a row of its own.
                categoryList.add(category);
                if (category.subCategoryList != null) {
                    for (DBSubjectCategory subcategory : category.subCategoryList) {
                        subcategory.setType(subtype);
                        // Each child is stamped with subtype and its parent's id, which is exactly
                        // what loadLocalCategories queries on to rebuild the tree.
                        subcategory.setParentID(category.getId());
                    }
                    categoryList.addAll(category.subCategoryList);
                }
            }
            try {
                // All parents and children are written in one transaction, replacing any rows with
                // the same id.
                DBFactory.sharedSessions().getDBSubjectCategoryDao().insertOrReplaceInTx(categoryList);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * A null categoryId does nothing and never calls back. Otherwise a matching local row is
     * returned first and the server is asked only when no local row is used.
     */
    public void loadSubjectCategory(Activity activity, Long categoryId, PendingRequest.Callback<DBSubjectCategory> callback) {
        if (categoryId != null) {
            List<DBSubjectCategory> subCategories = null;
            try {
                subCategories = DBFactory.sharedSessions().getDBSubjectCategoryDao().queryBuilder().where(DBSubjectCategoryDao.Properties.Id.eq(categoryId)).list();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            if (subCategories != null && subCategories.size() > 0 && callback != null) {
                // A local hit is reported with code 0, while the server path reports 1000000.
                callback.onSuccess(0, subCategories.get(0), false);
            } else {
                // Also reached when callback is null, since the local branch requires a non-null
                // callback.
                ForumApi.getSubjectCategory(activity, categoryId, new SubjectCategoryResponseListener(callback));
            }
        }
    }

    /**
     * Synchronous lookup with no network fallback; returns null for a null id, a missing row or a
     * database error.
     */
    public SubjectCategory getLocalSubjectCategory(Long categoryId) {
        if (categoryId != null) {
            try {
                List<DBSubjectCategory> categories = DBFactory.sharedSessions().getDBSubjectCategoryDao().queryBuilder().where(DBSubjectCategoryDao.Properties.Id.eq(categoryId)).list();
                if (categories != null && categories.size() > 0) {
                    DBSubjectCategory category = categories.get(0);
                    SubjectCategory jlqCategory = new SubjectCategory();
                    // The row is filled as a primary category whatever Type it was stored with,
                    // and its children are read from type 4 under the same id.
                    jlqCategory.fill(TYPE_PRIMARY_CATEGORY, category);

                    List<DBSubjectCategory> subCategories = DBFactory.sharedSessions().getDBSubjectCategoryDao().queryBuilder().where(DBSubjectCategoryDao.Properties.Type.eq(TYPE_PRIMARY_SUB_CATEGORY), DBSubjectCategoryDao.Properties.ParentID.eq(categoryId)).list();
                    jlqCategory.subCategoryList = subCategories;

                    return jlqCategory;
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        return null;
    }

    /**
     * Delivers at most one result: the callback is cleared after the first success or failure.
     */
    private static class SubjectCategoryResponseListener extends TypedApiCallback<DBSubjectCategory> {

        PendingRequest.Callback<DBSubjectCategory> callback;

        SubjectCategoryResponseListener(PendingRequest.Callback<DBSubjectCategory> callback) {
            this.callback = callback;
        }

        @Override
        public void onSuccess(ApiResponse<DBSubjectCategory> response) {
            if (callback != null) {
                callback.onSuccess(1000000, response.getData(), false);
                callback = null;
            }
        }

        @Override
        public void onError(ApiException error) {
            if (callback != null) {
                callback.onFail(1000000, error.getDetail());
                callback = null;
            }
        }
    }

    /**
     * Local categories, if any, go to the caller at once with the cached flag true; callback is
     * then set to null, so the server response that follows only refreshes the table and does not
     * call back a second time. Example: three cached categories produce one callback with those
     * three, and the fresh list is just saved.
     */
    public void loadSubjectCategories(Activity activity, PendingRequest.Callback<List<SubjectCategory>> callback) {
        List<SubjectCategory> subCategories = loadLocalCategories(TYPE_PRIMARY_CATEGORY, TYPE_PRIMARY_SUB_CATEGORY);
        if (subCategories.size() > 0 && callback != null) {
            callback.onSuccess(1000000, subCategories, true);
            callback = null;
        }
        // Always asks the server, even after a local hit, so the table is refreshed for the next
        // call.
        ForumApi.getSubjectCategories(activity, new SubjectCategoryListResponseListener(TYPE_PRIMARY_CATEGORY, TYPE_PRIMARY_SUB_CATEGORY, callback));
    }

    /**
     * Same local-first flow as loadSubjectCategories, for the secondary types 5 and 6 and a
     * different endpoint.
     */
    public void loadSecondarySubjectCategories(Activity activity, PendingRequest.Callback<List<SubjectCategory>> callback) {
        List<SubjectCategory> subCategories = loadLocalCategories(TYPE_SECONDARY_CATEGORY, TYPE_SECONDARY_SUB_CATEGORY);
        if (subCategories.size() > 0 && callback != null) {
            callback.onSuccess(1000000, subCategories, true);
            callback = null;
        }
        AdvertisementApi.getSecondarySubjectCategories(activity, new SubjectCategoryListResponseListener(TYPE_SECONDARY_CATEGORY, TYPE_SECONDARY_SUB_CATEGORY, callback));
    }

    /**
     * primaryType and secondaryType are the parent and child Type values used when saving the
     * response.
     */
    private static class SubjectCategoryListResponseListener extends TypedApiCallback<List<SubjectCategory>> {

        PendingRequest.Callback<List<SubjectCategory>> callback;
        int primaryType;
        int secondaryType;

        SubjectCategoryListResponseListener(int primaryType, int secondaryType, PendingRequest.Callback<List<SubjectCategory>> callback) {
            this.callback = callback;
            this.primaryType = primaryType;
            this.secondaryType = secondaryType;
        }

        @Override
        public void onSuccess(ApiResponse<List<SubjectCategory>> response) {
            // The table is rewritten before the caller is notified, so a loader called from inside
            // the callback already reads the new rows.
            getInstance().saveCategories(primaryType, secondaryType, response.getData());
            if (callback != null) {
                List<SubjectCategory> categories = new ArrayList<>();
                // The caller gets a new list copied from the response; null data becomes an empty
                // list and is still reported as a success.
                if (response.getData() != null) {
                    categories.addAll(response.getData());
                }
                callback.onSuccess(1000000, categories, false);
                callback = null;
            }
        }

        @Override
        public void onError(ApiException error) {
            if (callback != null) {
                callback.onFail(1000000, error.getDetail());
                callback = null;
            }
        }
    }

    /**
     * Plain field set and read by callers; nothing else in this service reads it.
     */
    private long currentId;

    public void setCurrentId(long subjectId) {
        currentId = subjectId;
    }

    public long getCurrentId() {
        return currentId;
    }

    public void replyToComment(final Activity activity, String content, long userId, Reply forwardReply, String username, String userAvatar) {
        // forwardReply must not be null: its subjectId and id are read here to address the reply.
        AdvertisementApi.replyComment(activity, content, Long.valueOf(userId), forwardReply.subjectId, forwardReply.id, username, userAvatar, new ReplyCommentResponseListener(activity, forwardReply, content));
    }

    /**
     * Records the "forum_comment_click" event first, then uses the reply-by-id endpoint, which is
     * not given the subject id.
     */
    public void replyToCommentTracked(Activity activity, String content, long userId, Reply forwardReply, String username, String userAvatar) {
        AnalysisManager.onEvent("forum_comment_click");
        AdvertisementApi.replyCommentById(activity, content, userId, forwardReply.id, username, userAvatar, new ReplyCommentResponseListener(activity, forwardReply, content));
    }

    /**
     * Shared by both reply methods; on success it builds the new reply locally so screens can show
     * it without reloading.
     */
    private static class ReplyCommentResponseListener extends ActivityApiCallback<Long> {
        Reply parentReply;
        String content;

        ReplyCommentResponseListener(Activity activity, Reply parentReply, String content) {
            super(activity);
            this.parentReply = parentReply;
            this.content = content;
        }

        @Override
        public void onSuccess(ApiResponse<Long> response) {
            Analytics.onEvent("e032");
            // Removes the stored draft of kind 5 kept for the parent comment's id.
            DraftManager.deleteDraftForId(5, parentReply.id);
            if (UserService.getInstance().getCurrentUser() != null && parentReply != null) {

                Reply newReply = new Reply();
                newReply.id = response.getData();
                newReply.subjectId = parentReply.subjectId;
                newReply.content = content;
                newReply.isSelf = true;
                // Threads the reply under the top-level comment: replying to comment 10, which has
                // no top id, gives 10; replying to reply 11 whose top id is 10 also gives 10.
                if (parentReply.feedTopCommentId != null) {
                    newReply.feedTopCommentId = parentReply.feedTopCommentId;
                } else {
                    newReply.feedTopCommentId = parentReply.id;
                }

                DBArea area = ApiConfig.getCurrentArea();
                if (area != null) {
                    newReply.cityText = area.getPath();
                }
                // Fields the server did not return (time, city, author) are filled from the
                // current device state and the logged-in user.
                newReply.createTime = DateUtils2.getCurrentDateTime();

                Reply.User user = new Reply.User();
                user.id = UserService.getInstance().getCurrentUser().getUserId();
                user.nickName = UserService.getInstance().getCurrentUser().getDisplayName();
                user.avatar = UserService.getInstance().getCurrentUser().getDisplayAvatar();
                user.fromType = UserService.getInstance().getCurrentUser().getUserType();
                newReply.user = user;

                newReply.feedUser = parentReply.user;

                // Event code 4003 carries the new Reply to subscribers; it is posted only while a
                // user is logged in.
                EventBus.getDefault().post(new MessageEvent(4003, newReply));
            }
            ToastUtils.show(R.string.reply_comment_success);
            // The points award and toast run even when no user is logged in and no event is
            // posted.
            PointsService.getInstance().rewardPoints(12);
            // Drops the parent reference once the reply has been built.
            parentReply = null;
            // activity here is the one held by the ActivityApiCallback base; the tip is shown only
            // for BaseActivity screens.
            if (activity instanceof BaseActivity) {
                getInstance().showPushTip((BaseActivity) activity);
            }
        }
    }

    public void commentInvitation(Activity activity, String content, long userId, long subjectId, String username, String userAvatar) {
        // Both comment methods share one listener; this one sends the user id,
        // createInvitationComment does not.
        AdvertisementApi.commentSubject(activity, content, userId, subjectId, username, userAvatar, new CommentInvitationResponseListener(activity, subjectId, content));
    }

    public void createInvitationComment(Activity activity, String content, Long subjectId, String username, String userAvatar) {
        AdvertisementApi.createSubjectComment(activity, content, subjectId, username, userAvatar, new CommentInvitationResponseListener(activity, subjectId, content));
    }

    /**
     * Builds a top-level comment for a subject, so unlike replies it sets no feedTopCommentId or
     * feedUser.
     */
    private static class CommentInvitationResponseListener extends ActivityApiCallback<Long> {
        long subjectId;
        String content;

        CommentInvitationResponseListener(Activity activity, long subjectId, String content) {
            super(activity);
            this.subjectId = subjectId;
            this.content = content;
        }

        @Override
        public void onSuccess(ApiResponse<Long> response) {
            Analytics.onEvent("e018");
            // Removes the stored draft of kind 4 kept for the subject id.
            DraftManager.deleteDraftForId(4, subjectId);
            if (UserService.getInstance().getCurrentUser() != null) {
                Reply reply = new Reply();
                reply.id = response.getData();
                reply.subjectId = subjectId;
                reply.content = content;
                reply.isSelf = true;
                DBArea area = ApiConfig.getCurrentArea();
                if (area != null) {
                    reply.cityText = area.getPath();
                }
                reply.createTime = DateUtils2.getCurrentDateTime();

                Reply.User user = new Reply.User();
                user.id = UserService.getInstance().getCurrentUser().getUserId();
                user.nickName = UserService.getInstance().getCurrentUser().getDisplayName();
                user.avatar = UserService.getInstance().getCurrentUser().getDisplayAvatar();
                user.fromType = UserService.getInstance().getCurrentUser().getUserType();
                reply.user = user;
                // Event code 4004 carries the new comment; it is posted only while a user is
                // logged in.
                EventBus.getDefault().post(new MessageEvent(4004, reply));
            }
            ToastUtils.show(R.string.reply_success);
            PointsService.getInstance().rewardPoints(12);
            if (activity instanceof BaseActivity) {
                getInstance().showPushTip((BaseActivity) activity);
            }
        }
    }

    /**
     * On success the listener closes the given activity and broadcasts the deleted subject id.
     */
    public void deleteSubject(Activity activity, Long subjectId) {
        ForumApi.deleteSubject(activity, subjectId, new DeleteSubjectResponseListener(activity, subjectId));
    }

    private static class DeleteSubjectResponseListener extends ActivityApiCallback<Void> {
        private Activity activity;
        private Long subjectId;

        DeleteSubjectResponseListener(Activity activity, Long subjectId) {
            super(activity);
            this.activity = activity;
            this.subjectId = subjectId;
        }

        @Override
        public void onSuccess(ApiResponse<Void> response) {
            // The screen is finished before the toast and the 4007 event, which carries only the
            // subject id.
            activity.finish();
            ToastUtils.show("已删除");
            EventBus.getDefault().post(new MessageEvent(4007, subjectId));
        }
    }

    public void deleteSubjectComment(Activity activity, Reply reply) {
        ForumApi.deleteSubjectComment(activity, reply.subjectId, reply.id, new DeleteSubjectCommentResponseListener(activity, reply));
    }

    private static class DeleteSubjectCommentResponseListener extends ActivityApiCallback<Void> {
        Reply reply;

        DeleteSubjectCommentResponseListener(Activity activity, Reply reply) {
            super(activity);
            this.reply = reply;
        }

        @Override
        public void onSuccess(ApiResponse<Void> response) {
            // Event code 4005 carries the deleted Reply so lists can remove it; nothing else
            // changes on success.
            EventBus.getDefault().post(new MessageEvent(4005, reply));
        }
    }

    /**
     * Toggles: a subject already praised is unpraised, otherwise it is praised. The praise branch
     * reads the current user's name and avatar, so a user must be logged in there.
     */
    public synchronized void praiseSubject(Activity activity, JLQData data, long userId) {
        if (data.isPraise) {
            ForumApi.unpraiseSubject(activity, data.id, new PraiseResponseListener(activity, data, false));
        } else {
            User user = UserService.getInstance().getCurrentUser();
            AdvertisementApi.praiseSubject(activity, data.id, userId, user.getDisplayName(), user.getDisplayAvatar(), new PraiseResponseListener(activity, data, true));
        }
    }

    private static class PraiseResponseListener extends ActivityApiCallback<Boolean> {
        private JLQData data;
        private boolean praised;

        private PraiseResponseListener(Activity activity, JLQData data, boolean praised) {
            super(activity);
            this.data = data;
            this.praised = praised;
        }

        @Override
        public void onSuccess(ApiResponse<Boolean> response) {
            // isPraise is set to the target state only after the server accepts, so a failed
            // request leaves the model as it was.
            data.isPraise = praised;
            // Stats may be missing on the model and are created so the count can be updated.
            if (data.stats == null) {
                data.stats = new Stats();
            }

            // Praising adds 1 and awards points; unpraising subtracts 1 but never goes below 0,
            // e.g. a count of 0 stays 0.
            if (data.isPraise) {
                data.stats.praiseQty++;
                PointsService.getInstance().rewardPoints(13);
            } else if (data.stats.praiseQty > 0) {
                data.stats.praiseQty--;
            }

            // Event code 4002 carries the updated subject data.
            EventBus.getDefault().post(new MessageEvent(4002, data));
            if (activity instanceof BaseActivity) {
                getInstance().showPushTip((BaseActivity) activity);
            }
        }

        @Override
        public void onFinish() {
            // Releases the reference to the data object when the request finishes.
            data = null;
        }
    }

    /**
     * Same toggle as praiseSubject, for a comment addressed by its id and subject id.
     */
    public synchronized void praiseComment(Activity activity, Reply reply, long userId) {
        if (reply.isPraise) {
            ForumApi.cancelCommentPraise(activity, reply.id, reply.subjectId, new PraiseCommentResponseListener(activity, reply, false));
        } else {
            User user = UserService.getInstance().getCurrentUser();
            AdvertisementApi.praiseComment(activity, reply.id, reply.subjectId, userId, user.getDisplayName(), user.getDisplayAvatar(), new PraiseCommentResponseListener(activity, reply, true));
        }
    }

    /**
     * Toggles praise on a reply through the reply endpoints, which need the reply id and user id
     * but not the subject id.
     */
    public synchronized void togglePraiseCommentByUser(Activity activity, Long userId, Reply reply) {
        if (reply.isPraise) {
            AdvertisementApi.cancelPraiseReply(activity, reply.id, userId, new PraiseCommentResponseListener(activity, reply, false));
        } else {
            User user = UserService.getInstance().getCurrentUser();
            AdvertisementApi.praiseReply(activity, reply.id, userId, user.getDisplayName(), user.getDisplayAvatar(), new PraiseCommentResponseListener(activity, reply, true));
        }
    }

    private static class PraiseCommentResponseListener extends ActivityApiCallback<Boolean> {

        private Reply reply;
        private boolean praised;

        PraiseCommentResponseListener(Activity activity, Reply reply, boolean praised) {
            super(activity);
            this.reply = reply;
            this.praised = praised;
        }

        @Override
        public void onSuccess(ApiResponse<Boolean> response) {
            // Same rule as for subjects: set the target state, add 1 and award points on praise,
            // subtract 1 with a floor of 0 on unpraise.
            reply.isPraise = praised;
            if (reply.isPraise) {
                reply.praiseQty++;
                PointsService.getInstance().rewardPoints(13);
            } else if (reply.praiseQty > 0) {
                reply.praiseQty--;
            }
            // Event code 4006 is posted with no payload, so subscribers must read the updated
            // Reply themselves.
            EventBus.getDefault().post(new MessageEvent(4006));
            if (activity instanceof BaseActivity) {
                getInstance().showPushTip((BaseActivity) activity);
            }
        }
    }
}
