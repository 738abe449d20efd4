/*
 * Loads topic and subject-category lists, and sends comment, reply, delete and praise requests for
 * subjects through ApiClient. The list loaders first hand the caller any cached database rows,
 * then ask the API for fresh data, and the listeners rewrite the cache when it arrives. Each write
 * request gets a private listener that acts only on success: it updates the in-memory JLQData or
 * Reply objects and posts an EventMessage with a numeric code on the default EventBus. The comment
 * and reply listeners also call back into the singleton to build a local Reply for the new text
 * before posting it. The only state on the singleton itself is currentSubjectId.
 */
package com.evrodor.module.base.manager;

import com.evrodor.module.base.analytics.Analytics;
import com.evrodor.module.base.model.account.AccountManager;
import android.app.Activity;

import com.evrodor.common.util.DateUtils2;
import com.evrodor.common.util.ToastUtils;
import com.evrodor.module.base.anlysis.AnalysisManager;
import com.evrodor.module.base.api.ActivityApiCallback;
import com.evrodor.module.base.api.TypedApiCallback;
import com.evrodor.module.base.api.ApiClient;
import com.evrodor.module.base.api.ApiException;
import com.evrodor.module.base.api.response.ApiResponse;
import com.evrodor.module.base.model.db.DBArea;
import com.evrodor.module.base.model.db.DBFactory;
import com.evrodor.module.base.model.db.DBSubjectCategory;
import com.evrodor.module.base.model.db.DBTopic;
import com.evrodor.module.base.model.db.dao.DBSubjectCategoryDao;
import com.evrodor.module.base.model.db.dao.DBTopicDao;
import com.evrodor.module.base.model.event.EventMessage;
import com.evrodor.module.base.model.vo.JLQData;
import com.evrodor.module.base.model.vo.Reply;
import com.evrodor.module.base.model.vo.Stats;
import com.evrodor.module.base.model.vo.User;
import com.evrodor.module.base.camera.DraftManager;
import com.evrodor.yeemiao.R;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class JLQManager {

    /**
     * Type codes passed back to LoadCallback.onSuccess and onFail. The two category codes are also
     * stored on DBSubjectCategory rows and used to filter them. TOPIC_TYPE is reused for the
     * lookup of a single category by id.
     */
    private final static int TOPIC_TYPE = 0;
    private final static int FIRST_CATEGORY_TYPE = 1;
    private final static int SECOND_CATEGORY_TYPE = 2;

    /**
     * Single shared instance. The static listeners reach it through getInstance to call the
     * private publish methods.
     */
    private static JLQManager instance;
    /**
     * Held only in memory. It is set and read by callers, and nothing in this class reads it.
     */
    private long currentSubjectId;

    public static JLQManager getInstance() {
        if (instance == null) {
            instance = new JLQManager();
        }
        return instance;
    }

    /**
     * Cache first, then network. If cached topics exist, they go to the caller in Sort order with
     * the flag true, and the callback is set to null. The request then only refreshes the
     * database. If the cache is empty, the same callback receives the network result with the flag
     * false.
     */
    public void loadTopics(Activity activity, ManagerCallbacks.LoadCallback<List<DBTopic>> callback) {
        List<DBTopic> list = DBFactory.sharedSessions().getDBTopicDao().queryBuilder().orderAsc(DBTopicDao.Properties.Sort).list();
        if (list != null && list.size() > 0) {
            callback.onSuccess(TOPIC_TYPE, list, true);
            callback = null;
        }

        ApiClient.getTopicList(activity, new TopicResponseListener(callback));
    }

    /**
     * Either cache or network, never both. A cached row with this id is returned at once and no
     * request is sent. Both paths report with the flag false.
     */
    public void loadSubjectCategory(Activity activity, Long categoryId, ManagerCallbacks.LoadCallback<DBSubjectCategory> callback) {
        List<DBSubjectCategory> firstList = DBFactory.sharedSessions().getDBSubjectCategoryDao().queryBuilder().where(DBSubjectCategoryDao.Properties.Id.eq(categoryId)).list();
        if (firstList != null && firstList.size() > 0) {
            callback.onSuccess(TOPIC_TYPE, firstList.get(0), false);
        } else {
            ApiClient.getSubjectCategory(activity, categoryId, new SubjectCategoryResponseListener(TOPIC_TYPE, callback));
        }
    }

    /**
     * Same cache-then-refresh pattern as loadTopics, filtered by the first-level type code. A
     * caller can get onSuccess twice only if the cache is empty on the first pass; otherwise the
     * network result is delivered to a null callback.
     */
    public void loadFirstCategoryList(Activity activity, ManagerCallbacks.LoadCallback<List<DBSubjectCategory>> callback) {
        List<DBSubjectCategory> firstList = DBFactory.sharedSessions().getDBSubjectCategoryDao().queryBuilder().where(DBSubjectCategoryDao.Properties.Type.eq(FIRST_CATEGORY_TYPE)).list();
        if (firstList != null && firstList.size() > 0) {
            callback.onSuccess(FIRST_CATEGORY_TYPE, firstList, true);
            callback = null;
        }
        ApiClient.getFirstSubjectCategoryList(activity, new SubjectCategoryListResponseListener(FIRST_CATEGORY_TYPE, callback));
    }

    /**
     * Mirrors loadFirstCategoryList for the second-level type code and its own endpoint.
     */
    public void loadSecondCategoryList(Activity activity, ManagerCallbacks.LoadCallback<List<DBSubjectCategory>> callback) {
        List<DBSubjectCategory> secondList = DBFactory.sharedSessions().getDBSubjectCategoryDao().queryBuilder().where(DBSubjectCategoryDao.Properties.Type.eq(SECOND_CATEGORY_TYPE)).list();
        if (secondList != null && secondList.size() > 0) {
            callback.onSuccess(SECOND_CATEGORY_TYPE, secondList, true);
            callback = null;
        }
        ApiClient.getSecondSubjectCategoryList(activity, new SubjectCategoryListResponseListener(SECOND_CATEGORY_TYPE, callback));
    }

    public void setCurrentSubjectId(long id) {
        currentSubjectId = id;
    }

    public long getCurrentSubjectId() {
        return currentSubjectId;
    }

    /**
     * Takes the subject id and comment id from the reply itself. ReplyCommentResponseListener
     * later uses the same reply as the parent of the new local reply.
     */
    public void replyComment(Activity activity, String content, Reply reply, String testType, String position) {
        ApiClient.replyComment(activity, content, reply.subjectId, reply.id, testType, position, new ReplyCommentResponseListener(activity, reply, content));
    }

    /** 在指定帖子下回复评论 */
    public void replyCommentWithSubject(Activity activity, String content, long subjectId, Reply reply, String testType, String position) {
        AnalysisManager.onEvent("forum_comment_click");
        // Unboxes reply.id, so a reply with a null id throws here before any request is sent.
        ApiClient.replySubjectComment(activity, content, subjectId, reply.id.longValue(), testType, position, new ReplyCommentResponseListener(activity, reply, content));
    }

    /** 帖子中直接评论的情况*/
    public void commentInvitation(Activity activity, String content, long subjectId, String testType, String position) {
        ApiClient.commentSubject(activity, content, subjectId, testType, position, new CommentInvitationResponseListener(activity, subjectId, content));
    }

    public void commentInvitation(Activity activity, String content, Long subjectId, String testType, String position) {
        ApiClient.postSubjectComment(activity, content, subjectId, testType, position, new CommentInvitationResponseListener(activity, subjectId, content));
    }

    /**
     * On success the listener finishes the given activity, so callers should pass the screen that
     * shows this subject.
     */
    public void deleteSubject(Activity activity, Long id) {
        ApiClient.deleteSubject(activity, id, new DeleteSubjectResponseListener(activity, id));
    }

    public void deleteSubjectComment(Activity activity, Reply reply) {
        ApiClient.deleteSubjectComment(activity, reply.subjectId, reply.id, new DeleteSubjectCommentResponseListener(activity, reply));
    }

    /**
     * Takes the subject id explicitly instead of from the reply and calls a different endpoint.
     * The success event is the same.
     */
    public void deleteSubjectComment(Activity activity, Long subjectId, Reply reply) {
        ApiClient.deleteComment(activity, subjectId, reply.id, new DeleteSubjectCommentResponseListener(activity, reply));
    }

    /**
     * Toggles the praise. isPraise flips only in PraiseResponseListener after the server succeeds,
     * so this method always branches on the last confirmed state. The praise request carries the
     * current user's display name and avatar.
     */
    public synchronized void praise(Activity activity, JLQData data) {
        if (data.isPraise) {
            ApiClient.cancelPraiseSubject(activity, data.id, new PraiseResponseListener(activity, data, false));
        } else {
            User user = AccountManager.getInstance().getUser();
            ApiClient.praiseSubject(activity, data.id, user.getDisplayName(), user.getDisplayAvatar(), new PraiseResponseListener(activity, data, true));
        }
    }

    public synchronized void praiseComment(Activity activity, Reply reply) {
        if (reply.isPraise) {
            ApiClient.cancelPraiseComment(activity, reply.id, reply.subjectId, new PraiseCommentResponseListener(activity, reply, false));
        } else {
            User user = AccountManager.getInstance().getUser();
            ApiClient.praiseComment(activity, reply.id, reply.subjectId, user.getDisplayName(), user.getDisplayAvatar(), new PraiseCommentResponseListener(activity, reply, true));
        }
    }

    /**
     * Same toggle as praiseComment(Activity, Reply), but the subject id is passed in and the
     * subject-comment endpoints are used.
     */
    public synchronized void praiseComment(Activity activity, Long subjectId, Reply reply) {
        if (reply.isPraise) {
            ApiClient.cancelPraiseSubjectComment(activity, reply.id, subjectId, new PraiseCommentResponseListener(activity, reply, false));
        } else {
            User user = AccountManager.getInstance().getUser();
            ApiClient.praiseSubjectComment(activity, reply.id, subjectId, user.getDisplayName(), user.getDisplayAvatar(), new PraiseCommentResponseListener(activity, reply, true));
        }
    }

    /**
     * Builds the local Reply for a comment the user just posted, using the id the server returned,
     * and posts it with code 4004. Nothing is posted when no user is signed in.
     */
    private synchronized void publishReply(long subjectId, long replyId, String content) {
        // 构造Reply数据
        if (AccountManager.getInstance().getUser() == null) return;
        final Reply reply = new Reply();
        reply.id = replyId;
        reply.subjectId = subjectId; // 回复对应的主题
        reply.content = content;
        reply.isSelf = true;
        // cityText stays unset when no current area is known.
        DBArea area = ApiClient.getCurrentArea();
        if (area != null) {
            reply.cityText = area.getPath();
        }
        reply.createTime = DateUtils2.getCurrentDateTime();
        Reply.User user = new Reply.User();
        user.id = AccountManager.getInstance().getUser().getUserId();
        user.nickName = AccountManager.getInstance().getUser().getDisplayName();
        user.avatar = AccountManager.getInstance().getUser().getDisplayAvatar();
        reply.user = user;
        EventBus.getDefault().post(new EventMessage(4004, reply));
    }

    /**
     * fr is the comment being replied to, and a null fr or a missing user posts nothing. The new
     * Reply takes fr's subject and is posted with code 4003.
     */
    private synchronized void publishFeedReply(Reply fr, long replyId, String content) {
        // 构造Reply数据
        if (AccountManager.getInstance().getUser() == null || fr == null) return;
        final Reply reply = new Reply();
        reply.id = replyId;
        reply.subjectId = fr.subjectId; // 回复对应的主题
        reply.content = content;
        reply.isSelf = true;
        // Replies are grouped under one top comment. Replying to comment 7, whose feedTopCommentId
        // is 3, gives 3. Replying to comment 3, whose feedTopCommentId is null, also gives 3.
        if (fr.feedTopCommentId != null) {
            reply.feedTopCommentId = fr.feedTopCommentId;
        } else {
            reply.feedTopCommentId = fr.id;
        }
        DBArea area = ApiClient.getCurrentArea();
        if (area != null) {
            reply.cityText = area.getPath();
        }
        reply.createTime = DateUtils2.getCurrentDateTime();
        Reply.User user = new Reply.User();
        user.id = AccountManager.getInstance().getUser().getUserId();
        user.nickName = AccountManager.getInstance().getUser().getDisplayName();
        user.avatar = AccountManager.getInstance().getUser().getDisplayAvatar();
        reply.user = user;
        // Records the author of the comment being answered, alongside the replying user.
        reply.feedUser = fr.user;
        EventBus.getDefault().post(new EventMessage(4003, reply));
    }

    /**
     * Applies a new comment to a subject only when reply.subjectId matches data.id. With isLast
     * true, the reply is put at the front of the visible list, or a new one-item list is made if
     * there is none. A reply already in the list, judged by Reply.equals, makes the method return
     * before the count changes. With isLast false, only commentQty goes up.
     */
    public synchronized void addComment(JLQData data, Reply reply, boolean isLast) {
        if (data == null || reply == null) {
            return;
        }
        if (data.id == reply.subjectId) {
            if (isLast) {
                List<Reply> replies = data.comments;
                if (replies != null) {
                    if (replies.contains(reply)) {
                        return;
                    }
                    replies.add(0, reply);
                } else {
                    replies = new ArrayList<Reply>();
                    replies.add(reply);
                }
                data.comments = replies;
            }
            reply.subjectId = data.id;
            // Stats is created on demand, so a subject with none goes from no stats to commentQty
            // 1.
            if (data.stats == null) {
                data.stats = new Stats();
            }
            data.stats.commentQty++;
        }
    }

    /**
     * Removes the first listed comment with an equal id and lowers commentQty, never below zero.
     * The count goes down even when no listed comment matches, for example when the list holds
     * only some comments.
     */
    public synchronized void removeComment(JLQData data, Reply reply) {
        if (data == null || reply == null) {
            return;
        }
        if (data.id == reply.subjectId) {
            if (data.comments != null) {
                Iterator<Reply> iterator = data.comments.iterator();
                while (iterator.hasNext()) {
                    Reply comment = iterator.next();
                    if (comment.id.equals(reply.id)) {
                        iterator.remove();
                        break;
                    }
                }
            }
            if (data.stats != null && data.stats.commentQty > 0) {
                data.stats.commentQty--;
            }
        }
    }

    /**
     * praised is the target state, not the old one. On success the reply takes that state and
     * praiseQty moves by one: 4 becomes 5 on praise, and 0 stays 0 on cancel. Code 4006 is then
     * posted with no payload.
     */
    private static class PraiseCommentResponseListener extends ActivityApiCallback<Boolean> {

        private Reply reply;
        private boolean praised;

        public PraiseCommentResponseListener(Activity activity, Reply reply, boolean praised) {
            super(activity);
            this.reply = reply;
            this.praised = praised;
        }

        @Override
        public void onSuccess(ApiResponse<Boolean> response) {
            reply.isPraise = praised;
            if (reply.isPraise) {
                reply.praiseQty += 1;
            } else {
                if (reply.praiseQty > 0) {
                    reply.praiseQty -= 1;
                }
            }
            EventBus.getDefault().post(new EventMessage(4006));
        }

    }

    /**
     * Same target-state rule for a subject. Stats is created if missing, and a successful praise
     * also calls rewardPoints(13). Code 4002 is posted with no payload.
     */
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
            data.isPraise = praised;
            if (data.stats == null) {
                data.stats = new Stats();
            }
            if (data.isPraise) {
                data.stats.praiseQty += 1;
                PointsManager.getInstance().rewardPoints(13);
            } else {
                if (data.stats.praiseQty > 0) {
                    data.stats.praiseQty -= 1;
                }
            }
            EventBus.getDefault().post(new EventMessage(4002));
        }

        @Override
        public void onFinish() {
            data = null;
        }
    }

    /**
     * On success, posts code 4005 with the same Reply object that was deleted.
     */
    private static class DeleteSubjectCommentResponseListener extends ActivityApiCallback<Void> {

        Reply reply;

        DeleteSubjectCommentResponseListener(Activity activity, Reply reply) {
            super(activity);
            this.reply = reply;
        }

        @Override
        public void onSuccess(ApiResponse<Void> response) {
            EventBus.getDefault().post(new EventMessage(4005, reply));
        }
    }

    /**
     * Keeps its own Activity reference so it can close the screen on success. It then shows a
     * toast and posts code 4007 with the subject id.
     */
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
            activity.finish();
            ToastUtils.showText("已删除");
            EventBus.getDefault().post(new EventMessage(4007, subjectId));
        }

    }

    /**
     * The response data is the new comment's id. It is unboxed into publishReply's long parameter,
     * so a null id throws there. The draft stored under kind 2 for this subject is deleted first,
     * and rewardPoints(12) is called at the end.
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
            DraftManager.deleteDraftForId(2, subjectId);
            JLQManager.getInstance().publishReply(subjectId, response.getData(), content);
            ToastUtils.show(R.string.reply_success);
            PointsManager.getInstance().rewardPoints(12);
        }
    }

    /**
     * Same flow as CommentInvitationResponseListener, but the draft is keyed by kind 3 and the
     * parent comment's id. The parent reply goes to publishFeedReply so the new reply can inherit
     * its top comment and author.
     */
    private static class ReplyCommentResponseListener extends ActivityApiCallback<Long> {

        Reply reply;
        String content;

        ReplyCommentResponseListener(Activity activity, Reply reply, String content) {
            super(activity);
            this.reply = reply;
            this.content = content;
        }

        @Override
        public void onSuccess(ApiResponse<Long> response) {
            Analytics.onEvent("e032");
            // 删除缓存
            DraftManager.deleteDraftForId(3, reply.id);
            JLQManager.getInstance().publishFeedReply(reply, response.getData(), content);
            ToastUtils.show(R.string.reply_comment_success);
            PointsManager.getInstance().rewardPoints(12);
            reply = null;
        }
    }

    /**
     * Network-only lookup of one category; nothing is written to the database. The callback is
     * nulled after its first use, so any later success or error call does nothing.
     */
    private static class SubjectCategoryResponseListener extends TypedApiCallback<DBSubjectCategory> {
        int type;
        ManagerCallbacks.LoadCallback<DBSubjectCategory> callback;

        SubjectCategoryResponseListener(int type, ManagerCallbacks.LoadCallback<DBSubjectCategory> callback) {
            this.type = type;
            this.callback = callback;
        }

        @Override
        public void onSuccess(ApiResponse<DBSubjectCategory> response) {
            if (callback != null) {
                callback.onSuccess(type, response.getData(), false);
                callback = null;
            }
        }

        @Override
        public void onError(ApiException error) {
            if (callback != null) {
                callback.onFail(type, error.getDetail());
                callback = null;
            }
        }
    }

    /**
     * Stamps every returned category with the list's type code, because the loaders later filter
     * cached rows by that code.
     */
    private static class SubjectCategoryListResponseListener extends TypedApiCallback<List<DBSubjectCategory>> {
        int type;
        ManagerCallbacks.LoadCallback<List<DBSubjectCategory>> callback;

        SubjectCategoryListResponseListener(int type, ManagerCallbacks.LoadCallback<List<DBSubjectCategory>> callback) {
            this.type = type;
            this.callback = callback;
        }

        @Override
        public void onSuccess(ApiResponse<List<DBSubjectCategory>> response) {
            List<DBSubjectCategory> list = response.getData();
            if (list != null) {
                for (DBSubjectCategory category : list) {
                    category.setType(type);
                }
            }
            try {
                // Old rows of this type are deleted before the new ones are inserted. If the
                // insert fails, that type's cache is left empty, and the error is only printed.
                // The caller still receives the data.
                DBFactory.sharedSessions().getDBSubjectCategoryDao().queryBuilder().where(DBSubjectCategoryDao.Properties.Type.eq(type)).buildDelete().executeDeleteWithoutDetachingEntities();
                DBFactory.sharedSessions().getDBSubjectCategoryDao().insertOrReplaceInTx(list);
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (callback != null) {
                callback.onSuccess(type, response.getData(), false);
                callback = null;
            }
        }

        @Override
        public void onError(ApiException error) {
            if (callback != null) {
                callback.onFail(type, error.getDetail());
                callback = null;
            }
        }
    }

    /**
     * Replaces the whole topic table with the server list. The delete and the inserts share one
     * try block, so a failure leaves the table partly or fully empty. The callback still runs.
     */
    private static class TopicResponseListener extends TypedApiCallback<List<DBTopic>> {
        ManagerCallbacks.LoadCallback<List<DBTopic>> callback;

        TopicResponseListener(ManagerCallbacks.LoadCallback<List<DBTopic>> callback) {
            this.callback = callback;
        }

        @Override
        public void onSuccess(ApiResponse<List<DBTopic>> response) {
            try {
                DBFactory.sharedSessions().getDBTopicDao().deleteAll();
                List<DBTopic> list = response.getData();
                // Saves each topic's list position as its sort value. A server list [A, B, C] is
                // stored with sort 0, 1, 2, so loadTopics' ascending order matches the server's
                // order.
                for (int i = 0; i < list.size(); i++) {
                    list.get(i).setSort(i);
                }
                DBFactory.sharedSessions().getDBTopicDao().insertOrReplaceInTx(response.getData());
            } catch (Exception e) {
                e.printStackTrace();
            }
            // The callback is null here when loadTopics already served cached topics, so the
            // refresh reaches only the database.
            if (callback != null) {
                callback.onSuccess(TOPIC_TYPE, response.getData(), false);
                callback = null;
            }
        }

        @Override
        public void onError(ApiException error) {
            if (callback != null) {
                callback.onFail(TOPIC_TYPE, error.getDetail());
                callback = null;
            }
        }
    }
}
