/*
 * Keeps forum category trees in a local greenDAO table and sends comments, replies, deletions,
 * praise toggles and view votes to ForumApi. Each public action passes a private callback to the
 * request. The callback updates the in-memory objects, posts a StatusMessage on the default
 * EventBus so open screens refresh, awards points and may show the notification prompt. Category
 * loads deliver stored rows first, and the network answer then overwrites the stored rows. The
 * singleton also holds a map of loaded posts by id and a current topic id for callers to set and
 * read.
 */
package com.evrodor.module.base.model.forum;

import android.app.Activity;

import com.evrodor.common.util.DateUtils2;
import com.evrodor.common.util.ToastUtils;
import com.evrodor.module.base.analytics.Analytics;
import com.evrodor.module.base.analytics.EventBuilder;
import com.evrodor.module.base.api.ActivityApiCallback;
import com.evrodor.module.base.api.ApiConfig;
import com.evrodor.module.base.api.ApiException;
import com.evrodor.module.base.api.TypedApiCallback;
import com.evrodor.module.base.api.response.ApiResponse;
import com.evrodor.module.base.api.response.result.ResultForumTopic;
import com.evrodor.module.base.camera.DraftManager;
import com.evrodor.module.base.model.db.DBArea;
import com.evrodor.module.base.model.db.DBFactory;
import com.evrodor.module.base.model.db.DBSubjectCategory;
import com.evrodor.module.base.model.db.dao.DBSubjectCategoryDao;
import com.evrodor.module.base.model.grow.ActivityResultApiCallback;
import com.evrodor.module.base.model.grow.ResultCallback;
import com.evrodor.module.base.model.account.AccountManager;
import com.evrodor.module.base.model.config.AppSettings;
import com.evrodor.module.base.model.grow.event.PointRepository;
import com.evrodor.module.base.model.share.AnalyticsTracker;
import com.evrodor.module.base.model.event.StatusMessage;
import com.evrodor.module.base.model.vo.JLQData;
import com.evrodor.module.base.model.vo.Reply;
import com.evrodor.module.base.model.vo.Stats;
import com.evrodor.module.base.model.vo.SubjectCategory;
import com.evrodor.module.base.model.vo.User;
import com.evrodor.module.base.ui.BaseActivity;
import com.evrodor.module.base.widget.TipView;
import com.evrodor.yeemiao.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

public class ForumManager {


    /**
     * Two levels share one table and are told apart by this Type column: 3 marks forum categories
     * and 4 their children, and the pair is used by loadTopicCategories and findCategory.
     */
    private static final int TYPE_FORUM_CATEGORY = 3;
    private static final int TYPE_FORUM_SUBCATEGORY = 4;

    /**
     * The second pair of Type values, used by loadSubjectCategories: 5 for subject categories and
     * 6 for their children.
     */
    private static final int TYPE_SUBJECT_CATEGORY = 5;
    private static final int TYPE_SUBJECT_SUBCATEGORY = 6;

    private static ForumManager instance;

    /**
     * Created lazily on first use. The method is synchronized so concurrent first calls still
     * share one instance, which the static callback classes reach through this method.
     */
    public static synchronized ForumManager getInstance() {
        if (instance == null) {
            instance = new ForumManager();
        }
        return instance;
    }



    /**
     * Runs after a successful comment, reply or praise. It does nothing unless AppSettings reports
     * the prompt should appear; otherwise it logs a show event and places a TipView in the
     * activity's content frame.
     */
    private void showPushDialog(final BaseActivity activity) {

        if (AppSettings.getInstance().shouldPromptNotice()) {
            Analytics.onEvent("jiaoliuquan_push_s");
            TipView tipView = new TipView();
            tipView.setMessageRes(R.string.jd);
            tipView.show(activity.getContentFrame());
            // Both buttons only log an analytics event here; no other action is taken on either
            // click.
            tipView.addListener(new TipView.TipListener() {
                @Override
                public void onSecondaryClick(TipView view) {
                    Analytics.onEvent("jiaoliuquan_push_qianwangkaiqi_c");
                }

                @Override
                public void onPrimaryClick(TipView view) {
                    Analytics.onEvent("jiaoliuquan_push_zanbukaiqi_c");
                }
            });

        }

    }


    /**
     * Builds a two-level tree from the table: one query for rows of the given type, then one query
     * per parent for rows of subType whose ParentID equals the parent's id. Three parents mean
     * four queries.
     */
    private List<SubjectCategory> loadCategoriesFromDb(int type, int subType) {

        // The list is returned even if a query throws, so callers get an empty or partial list,
        // never null.
        List<SubjectCategory> resultCategories = new ArrayList<>();

        List<DBSubjectCategory> topicCategories = null;
        try {
            topicCategories = DBFactory.sharedSessions().getDBSubjectCategoryDao().queryBuilder().where(DBSubjectCategoryDao.Properties.Type.eq(type)).list();
            for (DBSubjectCategory category : topicCategories) {
                SubjectCategory mainCategory = new SubjectCategory();
                mainCategory.fill(type, category);
                List<DBSubjectCategory> subCategories;
                // A failed child query is caught here so its parent is still added, with
                // subCategoryList left as fill produced it.
                try {
                    subCategories = DBFactory.sharedSessions().getDBSubjectCategoryDao().queryBuilder().where(DBSubjectCategoryDao.Properties.Type.eq(subType), DBSubjectCategoryDao.Properties.ParentID.eq(category.getId())).list();
                    mainCategory.subCategoryList = subCategories;
                } catch (Exception e) {
                    e.printStackTrace();
                }
                resultCategories.add(mainCategory);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return resultCategories;
    }


    // Replaces the stored categories of both levels; sub categories are linked to their parent
    private void saveCategories(int type, int subType, List<SubjectCategory> categories) {
        try {
            DBFactory.sharedSessions().getDBSubjectCategoryDao().queryBuilder().where(DBSubjectCategoryDao.Properties.Type.eq(type)).buildDelete().executeDeleteWithoutDetachingEntities();
            DBFactory.sharedSessions().getDBSubjectCategoryDao().queryBuilder().where(DBSubjectCategoryDao.Properties.Type.eq(subType)).buildDelete().executeDeleteWithoutDetachingEntities();
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (categories != null && categories.size() > 0) {
            List<DBSubjectCategory> allCategories = new ArrayList<>();
            for (SubjectCategory category : categories) {
                // The passed objects are modified in place: parents get the main type, and
                // children get subType and their parent's id. This is what lets
                // loadCategoriesFromDb find the children again.
                category.setType(type);
                allCategories.add(category);
                if (category.subCategoryList != null && !category.subCategoryList.isEmpty()) {
                    for (DBSubjectCategory subCategory : category.subCategoryList) {
                        subCategory.setType(subType);
                        subCategory.setParentID(category.getId());
                    }
                    allCategories.addAll(category.subCategoryList);
                }
            }

            try {
                // Parents and children go in a single transaction; insertOrReplace overwrites any
                // row that has the same key.
                DBFactory.sharedSessions().getDBSubjectCategoryDao().insertOrReplaceInTx(allCategories);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * Returns a stored row at once with the stale flag false. The network path is taken when no
     * row matches, the query throws, or callback is null. A null id does nothing and never calls
     * back.
     */
    public void loadCategoryById(Activity activity, Long id, ResultCallback<DBSubjectCategory> callback) {
        if (id != null) {
            List<DBSubjectCategory> categories = null;
            try {
                categories = DBFactory.sharedSessions().getDBSubjectCategoryDao().queryBuilder().where(DBSubjectCategoryDao.Properties.Id.eq(id)).list();
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (categories != null && categories.size() > 0 && callback != null) {
                // The first argument is 0 here, while the category callbacks below pass 1000000;
                // callers receive whichever value the path chose.
                callback.onSuccess(0, categories.get(0), false);
            } else {
                ForumApi.getSubjectCategory(activity, id, new SubjectCategoryCallback(callback));
            }

        }
    }


    /**
     * Reads synchronously and returns null for a null id, no match or a failed query. The row is
     * always filled as type 3 and its children looked up as type 4, whatever type the stored row
     * has.
     */
    public SubjectCategory findCategory(Long categoryId) {
        if (categoryId != null) {
            try {
                List<DBSubjectCategory> categories = DBFactory.sharedSessions().getDBSubjectCategoryDao().queryBuilder().where(DBSubjectCategoryDao.Properties.Id.eq(categoryId)).list();
                if (categories != null && !categories.isEmpty()) {
                    SubjectCategory category = new SubjectCategory();
                    category.fill(TYPE_FORUM_CATEGORY, categories.get(0));
                    category.subCategoryList = DBFactory.sharedSessions().getDBSubjectCategoryDao().queryBuilder().where(DBSubjectCategoryDao.Properties.Type.eq(TYPE_FORUM_SUBCATEGORY), DBSubjectCategoryDao.Properties.ParentID.eq(categoryId)).list();
                    return category;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return null;
    }


    // Cached categories are delivered first; the network result then only refreshes the cache
    public void loadTopicCategories(Activity activity, ResultCallback<List<SubjectCategory>> callback) {
        // Example: with stored rows the callback gets them flagged true and is nulled, so the
        // network callback only saves. With an empty table the original callback is handed on and
        // gets the fresh list flagged false, or onFail.
        List<SubjectCategory> categories = loadCategoriesFromDb(TYPE_FORUM_CATEGORY, TYPE_FORUM_SUBCATEGORY);
        if (categories.size() > 0 && callback != null) {
            callback.onSuccess(1000000, categories, true);
            callback = null;
        }
        ForumApi.getSubjectCategories(activity, new SubjectCategoryListCallback(TYPE_FORUM_CATEGORY, TYPE_FORUM_SUBCATEGORY, callback));

    }


    /**
     * Same flow as loadTopicCategories but for types 5 and 6 and the subject label endpoint.
     */
    public void loadSubjectCategories(Activity activity, ResultCallback<List<SubjectCategory>> callback) {
        List<SubjectCategory> categories = loadCategoriesFromDb(TYPE_SUBJECT_CATEGORY, TYPE_SUBJECT_SUBCATEGORY);
        if (categories.size() > 0 && callback != null) {
            callback.onSuccess(1000000, categories, true);
            callback = null;
        }
        ForumApi.getSubjectLabelCategories(activity, new SubjectCategoryListCallback(TYPE_SUBJECT_CATEGORY, TYPE_SUBJECT_SUBCATEGORY, callback));
    }


    /**
     * Only written and read through the accessors below; nothing in this class reads it for its
     * own logic.
     */
    private long currentTopicId;

    /** Posts loaded by the detail screen, by id; cleared when that screen ends. */
    private final Map<Long, JLQData> postCache = new HashMap<>();

    public JLQData getJlqData(long id) {
        return postCache.get(id);
    }

    /**
     * Later saves of the same id replace earlier ones; data.id is the key.
     */
    public void saveJlqData(JLQData data) {
        postCache.put(data.id, data);
    }

    /**
     * Empties only the post map; currentTopicId and the stored categories are untouched.
     */
    public void clear() {
        postCache.clear();
    }

    public void setCurrentTopicId(long currentTopicId) {
        this.currentTopicId = currentTopicId;
    }

    public long getCurrentTopicId() {
        return currentTopicId;
    }

    /**
     * Sends both the subject id and the id of the reply being answered; sendReply below sends only
     * the reply id. Both hand reply to ReplyCallback so the new reply is linked to it.
     */
    public void replyToReply(Activity activity, String content, long currentUserId, Reply reply, String pkSubType, String phoneSystem) {
        EventBuilder.create("forum_comment_click").withId(reply.subjectId).withMsgId(currentUserId).send();
        ForumApi.replyComment(activity, content, currentUserId, reply.subjectId, reply.id, pkSubType,  phoneSystem,new ReplyCallback(activity, reply, content));
    }



    public void sendReply(Activity activity, String content, long currentUserId, Reply reply, String pkSubType, String phoneSystem) {
        EventBuilder.create("forum_comment_click").withId(reply.subjectId).withMsgId(currentUserId).send();
        ForumApi.replyComment(activity, content, currentUserId, reply.id, pkSubType, phoneSystem, new ReplyCallback(activity, reply, content));
    }


    /**
     * Drafts for subjectId are removed by CommentCallback only after the server accepts the
     * comment.
     */
    public void commentOnSubject(Activity activity, String content, long currentUserId, long subjectId, String pkSubType, String phoneSystem) {
        EventBuilder.create("forum_comment_click").withId(subjectId).withMsgId(currentUserId).send();
        ForumApi.addSubjectComment(activity, content, currentUserId, subjectId, pkSubType,  phoneSystem, new CommentCallback(activity, subjectId, content));
    }


    /**
     * subjectId is unboxed into CommentCallback's long field, so a null value throws
     * NullPointerException before the request is made.
     */
    public void commentOnTopic(Activity activity, String content, final Long subjectId, String pkSubType, String phoneSystem) {
        EventBuilder.create("forum_comment_click").withMsgId(subjectId).send();
        ForumApi.addTopicComment(activity, content, subjectId, pkSubType, phoneSystem, new CommentCallback(activity, subjectId, content));
    }

    /**
     * Logs through Analytics.onEvent rather than EventBuilder. It is the only entry point that
     * passes viewType and viewText, which end up on the locally built Reply.
     */
    public void commentWithType(Activity activity, String content, final Long subjectId, final int viewType, String viewText, String pkSubType, String phoneSystem) {
        Analytics.onEvent("forum_comment_click");
        ForumApi.addTopicComment(activity, content, subjectId, pkSubType, phoneSystem, new CommentCallback(activity, subjectId, content, viewType, viewText));
    }


    /**
     * Shared by both category loaders. The type pair decides which stored rows the response
     * replaces.
     */
    private static class SubjectCategoryListCallback extends TypedApiCallback<List<SubjectCategory>> {

        ResultCallback<List<SubjectCategory>> callback;

        int type;
        int subType;


        SubjectCategoryListCallback(int type, int subType, ResultCallback<List<SubjectCategory>> callback) {
            this.callback = callback;
            this.type = type;
            this.subType = subType;
        }

        @Override
        public void onSuccess(ApiResponse<List<SubjectCategory>> data) {
            // Saving happens first and whether or not anyone is waiting, so the table is refreshed
            // even when the cached result was already delivered.
            ForumManager.getInstance().saveCategories(type, subType, data.getData());

            if (callback != null) {
                // The callback gets a fresh list, empty when the response carries no data, so it
                // never receives null.
                List<SubjectCategory> categories = new ArrayList<>();
                if (data.getData() != null) {
                    categories.addAll(data.getData());
                }
                callback.onSuccess(1000000, categories, false);
                // Nulling the field makes each instance report at most once, whether through
                // success or error.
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
     * Unlike the list callback, the fetched category is handed on without being written to the
     * table, so the next loadCategoryById for the same id fetches again.
     */
    private static class SubjectCategoryCallback extends TypedApiCallback<DBSubjectCategory> {

        ResultCallback<DBSubjectCategory> callback;

        SubjectCategoryCallback(ResultCallback<DBSubjectCategory> callback) {
            this.callback = callback;
        }

        @Override
        public void onSuccess(ApiResponse<DBSubjectCategory> data) {
            if (callback != null) {
                callback.onSuccess(1000000, data.getData(), false);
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
     * With the three-argument constructor viewType stays 0 and viewText null, and both are copied
     * onto the local Reply as they are.
     */
    private static class CommentCallback extends ActivityApiCallback<Long> {

        long subjectId;
        String content;
        int viewType;
        String viewText;

        CommentCallback(Activity activity, long subjectId, String content) {
            super(activity);
            this.subjectId = subjectId;
            this.content = content;
        }

        CommentCallback(Activity activity, long subjectId, String content, int viewType, String viewText) {
            super(activity);
            this.subjectId = subjectId;
            this.content = content;
            this.viewType = viewType;
            this.viewText = viewText;

        }

        @Override
        public void onSuccess(ApiResponse<Long> data) {
            AnalyticsTracker.onEvent("e018");

            // Drafts are cleared under two kinds for the same subject id, so a draft stored under
            // either kind is removed.
            DraftManager.deleteDraftForId(4, subjectId);
            DraftManager.deleteDraftForId(22, subjectId);


            // Build the new comment locally so the list can show it without reloading
            if (AccountManager.getInstance().getUser() != null) {
                Reply reply = new Reply();
                // The server's response data becomes the new comment's id, so later praise or
                // delete calls on this Reply use the server id.
                reply.id = data.getData();
                reply.subjectId = subjectId;
                reply.content = content;
                reply.isSelf = true;
                reply.viewType = viewType;
                reply.viewText = viewText;
                DBArea area = ApiConfig.getCurrentArea();
                if (area != null) {
                    reply.cityText = area.getPath();
                }
                reply.createTime = DateUtils2.getCurrentDateTime();

                Reply.User replyUser = new Reply.User();
                replyUser.id = AccountManager.getInstance().getUser().getUserId();
                replyUser.nickName = AccountManager.getInstance().getUser().getDisplayName();
                replyUser.avatar = AccountManager.getInstance().getUser().getDisplayAvatar();
                replyUser.fromType = AccountManager.getInstance().getUser().getUserType();
                reply.user = replyUser;
                EventBus.getDefault().post(new StatusMessage(4004, reply));
            }
            ToastUtils.showToast(R.string.nu);
            PointRepository.getInstance().addPoints(new int[]{12});
            if (activity instanceof BaseActivity) {
                ForumManager.getInstance().showPushDialog((BaseActivity) activity);
            }
        }

        @Override
        public void onError(ApiException error) {
            // After the base class handles the error, any loading indicator the calling
            // BaseActivity showed is hidden; other activities get only the base handling.
            super.onError(error);
            if (activity instanceof BaseActivity) {
                ((BaseActivity) activity).hideLoading();
            }
        }
    }


    /**
     * Only onSuccess is overridden here, so failures are left entirely to ActivityApiCallback.
     */
    private static class ReplyCallback extends ActivityApiCallback<Long> {

        Reply reply;
        String content;


        ReplyCallback(Activity activity, Reply reply, String content) {
            super(activity);
            this.reply = reply;
            this.content = content;
        }

        @Override
        public void onSuccess(ApiResponse<Long> data) {
            AnalyticsTracker.onEvent("e032");

            // The reply draft is keyed by the id of the reply being answered, under its own draft
            // kind.
            DraftManager.deleteDraftForId(5, reply.id);
            if (AccountManager.getInstance().getUser() != null && reply != null) {
                Reply mReply = new Reply();
                mReply.id = data.getData();
                mReply.subjectId = reply.subjectId;
                mReply.content = content;
                mReply.isSelf = true;
                // Nested replies stay attached to the top-level comment of the thread
                if (reply.feedTopCommentId != null) {
                    mReply.feedTopCommentId = reply.feedTopCommentId;
                } else {
                    // Example: answering top-level comment 7, whose feedTopCommentId is null,
                    // gives 7; answering reply 9 whose feedTopCommentId is 7 also gives 7, so the
                    // thread stays under comment 7.
                    mReply.feedTopCommentId = reply.id;
                }
                DBArea area = ApiConfig.getCurrentArea();
                if (area != null) {
                    mReply.cityText = area.getPath();
                }

                mReply.createTime = DateUtils2.getCurrentDateTime();

                Reply.User replyUser = new Reply.User();
                replyUser.id = AccountManager.getInstance().getUser().getUserId();
                replyUser.nickName = AccountManager.getInstance().getUser().getDisplayName();
                replyUser.avatar = AccountManager.getInstance().getUser().getDisplayAvatar();
                replyUser.fromType = AccountManager.getInstance().getUser().getUserType();
                mReply.user = replyUser;
                // feedUser keeps the author of the answered reply so the list can show who was
                // answered.
                mReply.feedUser = reply.user;
                EventBus.getDefault().post(new StatusMessage(4003, mReply));
            }
            ToastUtils.showToast(R.string.ns);
            PointRepository.getInstance().addPoints(new int[]{12});
            // Dropping the reference after use means a second onSuccess on this instance would
            // skip the local reply block.
            reply = null;
            if (activity instanceof BaseActivity) {
                ForumManager.getInstance().showPushDialog((BaseActivity) activity);
            }
        }
    }


    /**
     * The local post is changed only after the server confirms. Two events follow, one carrying
     * the updated post and one the removed reply, so both post views and reply views can update.
     */
    public void removeReply(Activity activity, final JLQData data, final Reply reply) {
        ForumApi.deleteSubjectComment(activity, data.id, reply.id, new ActivityApiCallback<Void>(activity) {
            @Override
            public void onSuccess(ApiResponse<Void> data1) {
                data.removeReply(reply);
                EventBus.getDefault().post(new StatusMessage(4002, data));
                EventBus.getDefault().post(new StatusMessage(4005, reply));
            }
        });
    }


    public void deleteReply(Activity activity, final Long id, ResultCallback<Void> callback) {
        // The request deletes by the given id through deleteSubject. The toast and the event
        // carrying the id come before the base handleResponse, which was given callback.
        ForumApi.deleteSubject(activity, id, new ActivityResultApiCallback<Void>(activity, callback) {
            @Override
            public void handleResponse(ApiResponse<Void> data1) {
                ToastUtils.showToast("已删除");
                EventBus.getDefault().post(new StatusMessage(4007, id));
                super.handleResponse(data1);
            }
        });
    }


    /**
     * The current isPraise flag picks praise or unpraise. Praising reads the signed-in user's name
     * and avatar, so it requires a signed-in user. The callback constructor changes the post and
     * posts its event before the request is sent.
     */
    public void togglePraiseTopic(final Activity activity, final JLQData data, long currentId) {
        if (data.isPraise) {
            ForumApi.unpraiseSubject(activity, data.id, new PraiseDataCallback(activity, data, false));
        } else {
            User user = AccountManager.getInstance().getUser();
            ForumApi.praiseSubject(activity, data.id, currentId, user.getDisplayName(), user.getDisplayAvatar(), new PraiseDataCallback(activity, data, true));

        }
    }

    /**
     * For comments on a subject: both paths send reply.subjectId, and praising also sends
     * currentId with the user's name and avatar.
     */
    public void togglePraiseReply(final Activity activity, final Reply reply, long currentId) {
        if (reply.isPraise) {
            ForumApi.cancelCommentPraise(activity, reply.id, reply.subjectId, new PraiseReplyCallback(activity, reply, false));
        } else {
            User user = AccountManager.getInstance().getUser();
            ForumApi.praiseComment(activity, reply.id, reply.subjectId, currentId, user.getDisplayName(), user.getDisplayAvatar(), new PraiseReplyCallback(activity, reply, true));

        }

    }

    /**
     * For comments on a topic: the caller supplies the subject id, and no current user id is sent.
     */
    public void togglePraiseReplyTo(final Activity activity, Long subjectId, final Reply reply) {
        if (reply.isPraise) {
            ForumApi.cancelTopicCommentPraise(activity, reply.id, subjectId, new PraiseReplyCallback(activity, reply, false));
        } else {
            User user = AccountManager.getInstance().getUser();
            ForumApi.praiseTopicComment(activity, reply.id, subjectId, user.getDisplayName(), user.getDisplayAvatar(), new PraiseReplyCallback(activity, reply, true));

        }
    }


    /**
     * A true response counts the vote locally: viewType 1 adds one to view1Count and 2 to
     * view2Count, while other values change no count. viewType is still stored and the event
     * posted. The response Boolean is unboxed, so it must not be null.
     */
    public void recordTopicView(final Activity activity, final ResultForumTopic topic, final int viewType, final String userId) {
        ForumApi.addPkView(activity, viewType, topic.id, userId, new ActivityApiCallback<Boolean>(activity) {
            @Override
            public void onSuccess(ApiResponse<Boolean> data) {
                if (data.getData()) {
                    if (viewType == 1) {
                        topic.view1Count += 1;
                    } else if (viewType == 2) {
                        topic.view2Count += 1;
                    }
                    topic.viewType = viewType;
                    EventBus.getDefault().post(new StatusMessage(4009, topic));
                } else {
                    ToastUtils.showToast(R.string.j7);
                }
            }

            @Override
            public void onError(ApiException error) {
                super.onError(error);
            }
        });
    }

    /**
     * Builds a throwaway topic from plain values so callers without a ResultForumTopic can vote.
     * The updated counts reach other code only through the posted event.
     */
    public void recordTopicViewData(final Activity activity, long topicId, final int viewType, final String userId, int view1Count, int view2Count, long joinCount, String view1Text, String view2Text) {

        ResultForumTopic topic = new ResultForumTopic();
        topic.id = topicId;
        topic.view1Count = view1Count;
        topic.view2Count = view2Count;
        topic.joinNumber = joinCount;
        topic.view1Text = view1Text;
        topic.view2Text = view2Text;
        recordTopicView(activity, topic, viewType, userId);
    }

    private static class PraiseReplyCallback extends ActivityApiCallback<Boolean> {

        private Reply reply;
        private boolean praising;

        // Applies the praise state immediately; onError rolls it back
        PraiseReplyCallback(Activity activity, Reply reply, boolean praising) {
            super(activity);

            this.reply = reply;
            this.praising = praising;
            this.reply.isPraise = praising;
            if (this.reply.isPraise) {
                this.reply.praiseQty += 1;
            } else {
                if (this.reply.praiseQty > 0) {
                    this.reply.praiseQty -= 1;
                }
            }
            EventBus.getDefault().post(new StatusMessage(4006, reply));
        }

        @Override
        public void onSuccess(ApiResponse<Boolean> data) {
            // Points are awarded only when the reply ends up praised, so cancelling earns nothing.
            if (reply.isPraise) {
                PointRepository.getInstance().addPoints(new int[]{13});
            }
            if (activity instanceof BaseActivity) {
                ForumManager.getInstance().showPushDialog((BaseActivity) activity);
            }
        }

        @Override
        public void onError(ApiException error) {
            super.onError(error);
            // Rollback sets the flag to the opposite of the attempted action, not to a saved
            // earlier value.
            reply.isPraise = !praising;
            if (praising) {
                if (reply.praiseQty > 0) {
                    reply.praiseQty -= 1;
                }
            } else {
                reply.praiseQty += 1;

            }
            EventBus.getDefault().post(new StatusMessage(4006, reply));
        }
    }

    private static class PraiseDataCallback extends ActivityApiCallback<Boolean> {

        private JLQData data;
        private boolean praising;

        // Applies the praise state immediately; onError rolls it back
        private PraiseDataCallback(Activity activity, JLQData data, boolean praising) {
            super(activity);

            this.data = data;
            this.praising = praising;
            this.data.isPraise = praising;
            if (this.data.stats == null) {
                this.data.stats = new Stats();
            }

            if (this.data.isPraise) {
                this.data.stats.praiseQty += 1;
            } else {
                if (this.data.stats.praiseQty > 0) {
                    this.data.stats.praiseQty -= 1;
                }
            }
            EventBus.getDefault().post(new StatusMessage(4008, data));
        }

        @Override
        public void onSuccess(ApiResponse<Boolean> data) {
            // Reads the post's flag as left by the constructor to decide whether points are
            // awarded, mirroring PraiseReplyCallback.
            if (this.data.isPraise) {
                PointRepository.getInstance().addPoints(new int[]{13});
            }
            if (activity instanceof BaseActivity) {
                ForumManager.getInstance().showPushDialog((BaseActivity) activity);
            }
        }

        @Override
        public void onError(ApiException error) {
            super.onError(error);
            this.data.isPraise = !praising;
            // stats is checked again because the post object is shared and other code may have
            // replaced its stats since the constructor ran.
            if (this.data.stats == null) {
                this.data.stats = new Stats();
            }

            if (praising) {
                if (this.data.stats.praiseQty > 0) {
                    this.data.stats.praiseQty -= 1;
                }
            } else {
                this.data.stats.praiseQty += 1;

            }
            EventBus.getDefault().post(new StatusMessage(4008, data));
        }

        @Override
        public void onFinish() {
            data = null;
        }

    }


}
