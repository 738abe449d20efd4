/*
 * Builds and sends the forum's HTTP requests; nothing is returned, and results arrive later
 * through the caller's callback. Each static method creates a JSON POST against one shared base
 * address with its own path, adds its arguments as named parameters, and passes the request and
 * callback to ApiClient.enqueueWithDialog. The class keeps no state. Besides the arguments, the
 * only inputs read are the current child from AccountManager, used when listing or publishing
 * subjects, and ApiConfig.putAreaParams, used when adding or replying to comments. Several pairs
 * of methods share one path and differ only in sending subjectId or topicId. The last argument to
 * enqueueWithDialog is true for adding, replying to and deleting comments and for deleting
 * subjects, and false in every other method.
 */
package com.evrodor.module.base.model.forum;

import android.app.Activity;

import com.evrodor.module.base.api.ApiClient;
import com.evrodor.module.base.api.ActivityApiCallback;
import com.evrodor.module.base.api.ApiConfig;
import com.evrodor.module.base.api.ApiListener;
import com.evrodor.module.base.api.JsonPostRequest;
import com.evrodor.module.base.api.TypedApiCallback;
import com.evrodor.module.base.api.response.JLQDataDetailedResponse;
import com.evrodor.module.base.api.response.result.ResultForumTopic;
import com.evrodor.module.base.model.account.AccountManager;
import com.evrodor.module.base.model.db.DBSubjectCategory;
import com.evrodor.module.base.model.db.DBTopic;
import com.evrodor.module.base.model.vo.Child;
import com.evrodor.module.base.model.vo.JLQData;
import com.evrodor.module.base.model.vo.PKCommentData;
import com.evrodor.module.base.model.vo.Reply;
import com.evrodor.module.base.model.vo.SubjectCategory;
import com.evrodor.module.base.model.vo.TopicDetail;

import java.util.List;

/**
 * 论坛相关接口
 */
public class ForumApi {
    /**
     * 获取分类下的话题列表
     *
     * @param callback
     */
    public static void getSubjectTopics(Long categoryId, TypedApiCallback<List<ResultForumTopic>> callback) {
        // Passes null where the other methods pass an Activity, as does every method here that
        // takes no Activity parameter; categoryId is the only parameter sent.
        JsonPostRequest post = JsonPostRequest.of("https://forum.api.example/", "forum/content/getSubjectTopicList");
        post.addParam("categoryId", categoryId);
        ApiClient.enqueueWithDialog(null, post, callback, false);
    }

    /**
     * 获取分类下的帖子列表
     *
     * @param callback
     */
    public static void getCategorySubjects(Activity activity, int type, Long categoryId, Long cityId, int page,
                                           int pageSize, int orderType, TypedApiCallback<List<JLQData>> callback) {
        // Six parameters are sent, and the orderType argument goes out under the key orderBy
        // rather than its own name. Page and pageSize are passed through unchecked, so any range
        // rules are left to the caller and the server.
        JsonPostRequest post = JsonPostRequest.of("https://forum.api.example/", "forum/content/getCategorySubjectList");
        post.addParam("categoryId", categoryId);
        post.addParam("page", page);
        post.addParam("pageSize", pageSize);
        post.addParam("type", type);
        post.addParam("orderBy", orderType);
        post.addParam("cityId", cityId);
        // getUser() is dereferenced without a check, so this call requires AccountManager to
        // return a user. The current child can be null, and so can its birthday.
        Child defaultChild = AccountManager.getInstance().getUser().getCurrentChild();
        // The birthday key is added only when both the child and its birthday are non-null;
        // otherwise the request simply lacks that key.
        if (defaultChild != null && defaultChild.getBirthday() != null) {
            // The cast to Object makes Java pick the addParam overload taking Object, as the
            // String arguments elsewhere in this class are cast for the same call.
            post.addParam("birthday", (Object) defaultChild.getBirthday());
        }
        ApiClient.enqueueWithDialog(activity, post, callback, false);
    }


    /**
     * 获取收藏文章
     *
     * @param page
     * @param pageSize
     * @param callback
     */
    public static void getSubjectCollects(Activity activity, int type, int page, int pageSize, TypedApiCallback<List<JLQData>> callback) {
        // Uses the same paging keys as the category list but sends no category, city or birthday;
        // type is passed through unchanged.
        JsonPostRequest post = JsonPostRequest.of("https://forum.api.example/", "forum/content/getSubjectCollectList");
        post.addParam("page", page);
        post.addParam("pageSize", pageSize);
        post.addParam("type", type);
        ApiClient.enqueueWithDialog(activity, post, callback, false);
    }


    /**
     * Sends only cityId and delivers the server's count to the callback as a Long.
     */
    public static void getLastDayOpenCount(final Activity activity, Long cityId, TypedApiCallback<Long> callback) {
        JsonPostRequest post = JsonPostRequest.of("https://forum.api.example/", "forum/content/getLastTwentyFourHourOpenCount");
        post.addParam("cityId", cityId);
        ApiClient.enqueueWithDialog(activity, post, callback, false);
    }

    /**
     * 获取帖子详情
     */
    public static void getSubject(Activity activity, long subjectId, ApiListener<JLQDataDetailedResponse> callback) {
        // Unlike the list calls, the result goes to an ApiListener typed with the whole
        // JLQDataDetailedResponse instead of a TypedApiCallback.
        JsonPostRequest post = JsonPostRequest.of("https://forum.api.example/", "forum/content/getSubject");
        post.addParam("subjectId", subjectId);

        ApiClient.enqueueWithDialog(activity, post, callback, false);
    }

    /**
     * 帖子评论列表
     *
     * @param activity
     * @param subjectId
     * @param page
     * @param pageSize
     * @param callback
     */
    public static void getSubjectComments(Activity activity, long subjectId, int page, int pageSize, TypedApiCallback<List<Reply>> callback) {
        // Pages through one subject's comments, which the callback receives as a list of Reply
        // objects.
        JsonPostRequest post = JsonPostRequest.of("https://forum.api.example/", "forum/content/getSubjectCommentList");
        post.addParam("subjectId", subjectId);
        post.addParam("pageSize", pageSize);
        post.addParam("page", page);
        ApiClient.enqueueWithDialog(activity, post, callback, false);
    }

    /**
     * PK话题评论列表
     */
    public static void getPkTopicComments(long topicId, int page, int pageSize, int type, TypedApiCallback<PKCommentData> callback) {
        // The type argument is sent under the key viewType, the same key addPkView uses for its
        // vote type. The result arrives as a single PKCommentData object rather than a list.
        JsonPostRequest post = JsonPostRequest.of("https://forum.api.example/", "forum/content/getPKTopicCommentList");
        post.addParam("topicId", topicId);
        post.addParam("pageSize", pageSize);
        post.addParam("page", page);
        post.addParam("viewType", type);
        ApiClient.enqueueWithDialog(null, post, callback, false);
    }


    /**
     * 讨论话题评论列表
     */
    public static void getTalkTopicComments(long topicId, int page, int pageSize, TypedApiCallback<List<Reply>> callback) {
        // Same request shape as getPkTopicComments without viewType, and the callback receives a
        // plain Reply list.
        JsonPostRequest post = JsonPostRequest.of("https://forum.api.example/", "forum/content/getTalkTopicCommentList");
        post.addParam("topicId", topicId);
        post.addParam("pageSize", pageSize);
        post.addParam("page", page);
        ApiClient.enqueueWithDialog(null, post, callback, false);
    }


    /**
     * 查看子评论
     *
     * @param commentId
     * @param minId
     * @param pageSize
     * @param callback
     */
    public static void getSubComments(long commentId, Long minId, int pageSize, TypedApiCallback<List<Reply>> callback) {
        // minId is a Long and is handed to addParam as given, null included. This overload sends
        // no topicId and passes no Activity.
        JsonPostRequest post = JsonPostRequest.of("https://forum.api.example/", "forum/content/getSubCommentList");
        post.addParam("commentId", commentId);
        post.addParam("pageSize", pageSize);
        post.addParam("minId", minId);
        ApiClient.enqueueWithDialog(null, post, callback, false);
    }

    /**
     * 查看子评论
     *
     * @param commentId
     * @param minId
     * @param pageSize
     * @param callback
     */
    public static void getSubComments(final Activity activity, Long topicId, long commentId, Long minId, int pageSize, TypedApiCallback<List<Reply>> callback) {
        // Same path as the overload above, but it also sends topicId and passes the caller's
        // Activity to enqueueWithDialog.
        JsonPostRequest post = JsonPostRequest.of("https://forum.api.example/", "forum/content/getSubCommentList");
        post.addParam("topicId", topicId);
        post.addParam("commentId", commentId);
        post.addParam("pageSize", pageSize);
        post.addParam("minId", minId);
        ApiClient.enqueueWithDialog(activity, post, callback, false);
    }

    /**
     * 帖子评论
     *
     * @param comment
     * @param nickName
     * @param picture
     * @param activity
     * @param subjectId
     * @param callback
     */
    public static void addSubjectComment(final Activity activity, String comment, long topicId, long subjectId, String nickName, String picture, ActivityApiCallback<Long> callback) {
        // Adds a comment on a subject. addTopicComment uses the same path and fields but leaves
        // out subjectId.
        JsonPostRequest post = JsonPostRequest.of("https://forum.api.example/", "forum/content/addComment");
        post.addParam("topicId", topicId);
        post.addParam("subjectId", subjectId);
        post.addParam("content", (Object) comment);
        post.addParam("userName", (Object) nickName);
        post.addParam("userAvatar", (Object) picture);
        // The area parameters must be added before enqueueWithDialog, so that they are on the
        // request when it is handed over.
        ApiConfig.putAreaParams(post);
        ApiClient.enqueueWithDialog(activity, post, callback, true);
    }

    /**
     * 话题评论
     *
     * @param comment
     * @param nickName
     * @param picture
     * @param activity
     * @param topicId
     * @param callback
     */
    public static void addTopicComment(final Activity activity, String comment, Long topicId, String nickName, String picture, ActivityApiCallback<Long> callback) {
        // Same path and fields as addSubjectComment except that no subjectId is sent; topicId here
        // is a boxed Long, so it may be null.
        JsonPostRequest post = JsonPostRequest.of("https://forum.api.example/", "forum/content/addComment");
        post.addParam("topicId", topicId);
        post.addParam("content", (Object) comment);
        post.addParam("userName", (Object) nickName);
        post.addParam("userAvatar", (Object) picture);
        ApiConfig.putAreaParams(post);
        ApiClient.enqueueWithDialog(activity, post, callback, true);
    }

    /**
     * 回复帖子评论
     *
     * @param comment
     * @param nickName
     * @param picture
     * @param activity
     * @param topicId
     * @param callback
     */
    public static void replyComment(final Activity activity, String comment, Long topicId, long subjectId, Long commentId, String nickName, String picture, ActivityApiCallback<Long> callback) {
        // Replies to a comment on a subject. This overload takes eight arguments and the one below
        // takes seven (it has no subjectId), so Java picks between them by argument count.
        JsonPostRequest post = JsonPostRequest.of("https://forum.api.example/", "forum/content/replyComment");
        post.addParam("topicId", topicId);
        post.addParam("subjectId", subjectId);
        post.addParam("commentId", commentId);
        post.addParam("content", (Object) comment);
        post.addParam("userName", (Object) nickName);
        post.addParam("userAvatar", (Object) picture);
        // The area parameters are added after the caller's fields and before sending, as in the
        // other comment writes.
        ApiConfig.putAreaParams(post);
        ApiClient.enqueueWithDialog(activity, post, callback, true);
    }

    /**
     * 回复话题评论
     *
     * @param comment
     * @param nickName
     * @param picture
     * @param activity
     * @param commentId
     * @param callback
     */
    public static void replyComment(final Activity activity, String comment, long topicId, long commentId, String nickName, String picture, ActivityApiCallback<Long> callback) {
        // The topic overload takes topicId and commentId as primitive longs, so neither can be
        // null here. It sends no subjectId.
        JsonPostRequest post = JsonPostRequest.of("https://forum.api.example/", "forum/content/replyComment");
        post.addParam("topicId", topicId);
        post.addParam("commentId", commentId);
        post.addParam("content", (Object) comment);
        post.addParam("userName", (Object) nickName);
        post.addParam("userAvatar", (Object) picture);
        ApiConfig.putAreaParams(post);
        ApiClient.enqueueWithDialog(activity, post, callback, true);
    }

    /**
     * 删除帖子
     *
     * @param activity
     * @param callback
     */
    public static void deleteSubject(final Activity activity, Long subjectId, ActivityApiCallback<Void> callback) {
        // Sends only subjectId. The callback is typed Void, so no result value is expected back.
        JsonPostRequest post = JsonPostRequest.of("https://forum.api.example/", "forum/content/deleteSubject");
        post.addParam("subjectId", subjectId);
        ApiClient.enqueueWithDialog(activity, post, callback, true);
    }

    /**
     * 删除帖子评论
     *
     * @param activity
     * @param callback
     */
    public static void deleteSubjectComment(final Activity activity, Long subjectId, Long commentId, ActivityApiCallback<Void> callback) {
        // Shares its path with deleteTopicComment; the two differ only in sending subjectId or
        // topicId alongside commentId.
        JsonPostRequest post = JsonPostRequest.of("https://forum.api.example/", "forum/content/deleteComment");
        post.addParam("subjectId", subjectId);
        post.addParam("commentId", commentId);
        ApiClient.enqueueWithDialog(activity, post, callback, true);
    }

    /**
     * 删除话题评论
     *
     * @param activity
     * @param callback
     */
    public static void deleteTopicComment(final Activity activity, Long topicId, Long commentId, ActivityApiCallback<Void> callback) {
        // Topic counterpart of deleteSubjectComment: commentId plus topicId, with the same last
        // argument (true).
        JsonPostRequest post = JsonPostRequest.of("https://forum.api.example/", "forum/content/deleteComment");
        post.addParam("topicId", topicId);
        post.addParam("commentId", commentId);
        ApiClient.enqueueWithDialog(activity, post, callback, true);
    }


    /**
     * 个人信息 -  我的主页
     *
     * @param page
     * @param pageSize
     * @param targetUserId
     * @param callback
     */
    public static void getMySubjects(Activity activity, long targetUserId, int page, int pageSize, TypedApiCallback<List<JLQData>> callback) {
        // sortType is fixed at 1 on every call, so callers choose only the target user and the
        // page.
        JsonPostRequest post = JsonPostRequest.of("https://forum.api.example/", "forum/content/getMySubjects");
        post.addParam("targetUserId", targetUserId);
        post.addParam("page", page);
        post.addParam("pageSize", pageSize);
        post.addParam("sortType", 1);
        ApiClient.enqueueWithDialog(activity, post, callback, false);
    }


    /**
     * 发布帖子
     *
     * @param activity
     * @param subjectTitle
     * @param content
     * @param imgs
     * @param userName
     * @param userAvatar
     * @param categoryId
     * @param topicId
     * @param callback
     */
    public static void addSubject(final Activity activity, String subjectTitle, String content, List<String> imgs, String userName, String userAvatar, Long categoryId, Long topicId, Long cityId, String cityText, ActivityApiCallback<Long> callback) {
        JsonPostRequest post = JsonPostRequest.of("https://forum.api.example/", "forum/content/addSubject");
        // Each argument is sent under its own name. imgs goes in as the List itself, and
        // categoryId, topicId and cityId are boxed Longs that may be null.
        post.addParam("subjectTitle", (Object) subjectTitle);
        post.addParam("content", (Object) content);
        post.addParam("imgs", imgs);
        post.addParam("userName", (Object) userName);
        post.addParam("userAvatar", (Object) userAvatar);
        post.addParam("categoryId", categoryId);
        post.addParam("topicId", topicId);
        post.addParam("cityId", cityId);
        post.addParam("cityText", (Object) cityText);
        // The birthday is attached under the same rule as in getCategorySubjects: only when a
        // current child with a non-null birthday exists.
        Child defaultChild = AccountManager.getInstance().getUser().getCurrentChild();
        if (defaultChild != null && defaultChild.getBirthday() != null) {
            post.addParam("birthday", (Object) defaultChild.getBirthday());
        }
        // Publishing a subject passes false as the last argument, while adding a comment passes
        // true.
        ApiClient.enqueueWithDialog(activity, post, callback, false);
    }

    /***
     * 举报帖子
     * @param activity
     * @param subjectId
     * @param complaintName
     * @param reason
     * @param callback
     */
    public static void reportSubject(final Activity activity, long subjectId, String complaintName, String reason, ActivityApiCallback<Boolean> callback) {
        // type is fixed at 1 and subjectId goes out under the key srcId. complaintName is sent as
        // reasonName and reason as content.
        JsonPostRequest post = JsonPostRequest.of("https://forum.api.example/", "forum/content/complaint-content");
        post.addParam("srcId", subjectId);
        post.addParam("type", 1);
        post.addParam("reasonName", (Object) complaintName);
        post.addParam("content", (Object) reason);
        ApiClient.enqueueWithDialog(activity, post, callback, false);
    }

    /**
     * Comment reports use their own path and send commentId with subjectId, but no type value.
     * reportTopicComment uses this path with topicId in place of subjectId.
     */
    public static void reportComment(final Activity activity, long commentId, Long subjectId, String complaintName, String reason, ActivityApiCallback<Boolean> callback) {
        JsonPostRequest post = JsonPostRequest.of("https://forum.api.example/", "forum/content/complaintComment");
        post.addParam("commentId", commentId);
        post.addParam("subjectId", subjectId);
        post.addParam("reasonName", (Object) complaintName);
        post.addParam("content", (Object) reason);
        ApiClient.enqueueWithDialog(activity, post, callback, false);
    }



    /**
     * Collecting and uncollecting share one path, with the boolean turned into a numeric status.
     */
    public static void collectSubject(Activity activity, Long subjectId, boolean collect, int type, TypedApiCallback<Boolean> callback) {
        JsonPostRequest post = JsonPostRequest.of("https://forum.api.example/", "forum/content/subjectCollect");
        post.addParam("subjectId", subjectId);
        // For example, collect=true sends status 1 and collect=false sends status 2.
        post.addParam("status", collect ? 1 : 2);
        post.addParam("type", type);
        ApiClient.enqueueWithDialog(activity, post, callback, false);
    }

    /**
     * 举报话题评论
     *
     * @param activity
     * @param commentId
     * @param topicId
     * @param complaintName
     * @param reason
     * @param callback
     */
    public static void reportTopicComment(final Activity activity, long commentId, Long topicId, String complaintName, String reason, ActivityApiCallback<Boolean> callback) {
        // Same path and keys as reportComment, except that topicId replaces subjectId.
        JsonPostRequest post = JsonPostRequest.of("https://forum.api.example/", "forum/content/complaintComment");
        post.addParam("commentId", commentId);
        post.addParam("topicId", topicId);
        post.addParam("reasonName", (Object) complaintName);
        post.addParam("content", (Object) reason);
        ApiClient.enqueueWithDialog(activity, post, callback, false);
    }

    /**
     * Sends the subject and topic ids along with the user's name and avatar. unpraiseSubject
     * reverses this using subjectId alone.
     */
    public static void praiseSubject(final Activity activity, long subjectId, long topicId, String userName, String userAvatar, ActivityApiCallback<Boolean> callback) {
        JsonPostRequest post = JsonPostRequest.of("https://forum.api.example/", "forum/content/praise-subject");
        post.addParam("subjectId", subjectId);
        post.addParam("topicId", topicId);
        post.addParam("userName", (Object) userName);
        post.addParam("userAvatar", (Object) userAvatar);
        ApiClient.enqueueWithDialog(activity, post, callback, false);
    }

    /**
     * Sends both topicId and subjectId. praiseTopicComment uses the same path but leaves out
     * subjectId.
     */
    public static void praiseComment(final Activity activity, long commentId, Long subjectId, long topicId, String userName, String userAvatar, ActivityApiCallback<Boolean> callback) {
        JsonPostRequest post = JsonPostRequest.of("https://forum.api.example/", "forum/content/praiseComment");
        post.addParam("commentId", commentId);
        post.addParam("topicId", topicId);
        post.addParam("userName", (Object) userName);
        post.addParam("userAvatar", (Object) userAvatar);
        post.addParam("subjectId", subjectId);
        ApiClient.enqueueWithDialog(activity, post, callback, false);
    }

    /**
     * Same path as praiseComment, but subjectId is never sent.
     */
    public static void praiseTopicComment(final Activity activity, long commentId, Long topicId, String userName, String userAvatar, ActivityApiCallback<Boolean> callback) {
        JsonPostRequest post = JsonPostRequest.of("https://forum.api.example/", "forum/content/praiseComment");
        post.addParam("commentId", commentId);
        post.addParam("userName", (Object) userName);
        post.addParam("userAvatar", (Object) userAvatar);
        post.addParam("topicId", topicId);
        ApiClient.enqueueWithDialog(activity, post, callback, false);
    }

    /**
     * Cancels a praise using commentId and subjectId. cancelTopicCommentPraise sends topicId
     * instead, to the same path.
     */
    public static void cancelCommentPraise(final Activity activity, long commentId, Long subjectId, ActivityApiCallback<Boolean> callback) {
        JsonPostRequest post = JsonPostRequest.of("https://forum.api.example/", "forum/content/cancelCommentPraise");
        post.addParam("commentId", commentId);
        post.addParam("subjectId", subjectId);
        ApiClient.enqueueWithDialog(activity, post, callback, false);
    }

    /**
     * Topic counterpart of cancelCommentPraise, sending commentId and topicId.
     */
    public static void cancelTopicCommentPraise(final Activity activity, long commentId, Long topicId, ActivityApiCallback<Boolean> callback) {
        JsonPostRequest post = JsonPostRequest.of("https://forum.api.example/", "forum/content/cancelCommentPraise");
        post.addParam("commentId", commentId);
        post.addParam("topicId", topicId);
        ApiClient.enqueueWithDialog(activity, post, callback, false);
    }

    /**
     * Only subjectId is sent. No topic, name or avatar is included, unlike praiseSubject.
     */
    public static void unpraiseSubject(final Activity activity, long subjectId, ActivityApiCallback<Boolean> callback) {
        JsonPostRequest post = JsonPostRequest.of("https://forum.api.example/", "forum/content/unpraise-subject");
        post.addParam("subjectId", subjectId);
        ApiClient.enqueueWithDialog(activity, post, callback, false);
    }

    /**
     * 查询发现首页话题列表
     */
    public static void getFindTopics(TypedApiCallback<List<DBTopic>> callback) {
        // No parameters are added and no Activity is passed.
        JsonPostRequest post = JsonPostRequest.of("https://forum.api.example/", "forum/content/getFindTopicList");
        ApiClient.enqueueWithDialog(null, post, callback, false);
    }

    /**
     * 获取帖子分类
     */
    public static void getSubjectCategory(Activity activity, Long categoryId, TypedApiCallback<DBSubjectCategory> callback) {
        // Fetches one category by id, and the callback receives it typed as DBSubjectCategory.
        JsonPostRequest post = JsonPostRequest.of("https://forum.api.example/", "forum/content/getSubjectCategory");
        post.addParam("categoryId", categoryId);
        ApiClient.enqueueWithDialog(activity, post, callback, false);
    }

    /**
     * Takes no parameters and returns a list of SubjectCategory objects. getSubjectLabelCategories
     * has the same shape with a different path.
     */
    public static void getSubjectCategories(Activity activity, TypedApiCallback<List<SubjectCategory>> callback) {
        JsonPostRequest post = JsonPostRequest.of("https://forum.api.example/", "forum/content/getSubjectCategoryList");
        ApiClient.enqueueWithDialog(activity, post, callback, false);
    }

    /**
     * Same request shape as getSubjectCategories, only the path differs.
     */
    public static void getSubjectLabelCategories(Activity activity, TypedApiCallback<List<SubjectCategory>> callback) {
        JsonPostRequest post = JsonPostRequest.of("https://forum.api.example/", "forum/content/getSubjectLabelCategoryList");
        ApiClient.enqueueWithDialog(activity, post, callback, false);
    }

    /**
     * 获取小团体话题列表
     */
    public static void getSmallTopics(int page, int pageSize, TypedApiCallback<List<DBTopic>> callback) {
        // A paged list with no Activity. Like getFindTopics, it delivers DBTopic items.
        JsonPostRequest post = JsonPostRequest.of("https://forum.api.example/", "forum/content/getSmallTopicList");
        post.addParam("page", page);
        post.addParam("pageSize", pageSize);
        ApiClient.enqueueWithDialog(null, post, callback, false);
    }

    /**
     * 获取话题详情
     */
    public static void getTopicDetail(Long topicId, TypedApiCallback<TopicDetail> callback) {
        // Fetches a topic by id. getSinglePkTopic returns the same TopicDetail type without taking
        // any id.
        JsonPostRequest post = JsonPostRequest.of("https://forum.api.example/", "forum/content/getTopicDetail");
        post.addParam("topicId", topicId);
        ApiClient.enqueueWithDialog(null, post, callback, false);
    }

    /**
     * 获取单次PK话题详情
     */
    public static void getSinglePkTopic(TypedApiCallback<TopicDetail> callback) {
        JsonPostRequest post = JsonPostRequest.of("https://forum.api.example/", "forum/content/getSinglePKTopic");
        ApiClient.enqueueWithDialog(null, post, callback, false);
    }

    /**
     * 话题评论列表
     *
     * @param topicId
     * @param page
     * @param pageSize
     */
    public static void getTopicComments(Long topicId, int page, int pageSize, TypedApiCallback<List<JLQData>> callback) {
        // Unlike the other comment lists, which deliver Reply objects, this one delivers JLQData
        // items.
        JsonPostRequest post = JsonPostRequest.of("https://forum.api.example/", "forum/content/getTopicCommentList");
        post.addParam("topicId", topicId);
        post.addParam("page", page);
        post.addParam("pageSize", pageSize);
        ApiClient.enqueueWithDialog(null, post, callback, false);
    }

    /**
     * 增加投票
     *
     * @param activity
     * @param type
     * @param topicId
     * @param viewText
     * @param callback
     */
    public static void addPkView(final Activity activity, int type, Long topicId, String viewText, ActivityApiCallback<Boolean> callback) {
        // The type argument is sent as viewType, the key getPkTopicComments also uses, and
        // viewText is passed as Object.
        JsonPostRequest post = JsonPostRequest.of("https://forum.api.example/", "forum/content/addPKView");
        post.addParam("viewType", type);
        post.addParam("topicId", topicId);
        post.addParam("viewText", (Object) viewText);
        ApiClient.enqueueWithDialog(activity, post, callback, false);
    }
}
