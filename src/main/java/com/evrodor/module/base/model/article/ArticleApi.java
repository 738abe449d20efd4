/*
 * Wraps endpoints of one remote service for articles, categories, courses, favorites and comments
 * as static methods. Each sending method builds a fresh JsonPostRequest, adds its arguments as
 * named params and passes request and listener to ApiClient.enqueueWithDialog. No state is kept
 * between calls, so they can be made in any order, and results reach the caller only through the
 * listener. Methods differ in whether they pass an Activity or null, in the last boolean flag, and
 * in whether ApiConfig.putAreaParams adds params before queueing.
 */
package com.evrodor.module.base.model.article;

import android.app.Activity;

import com.evrodor.module.base.api.ActivityApiCallback;
import com.evrodor.module.base.api.ApiClient;
import com.evrodor.module.base.api.ApiConfig;
import com.evrodor.module.base.api.JsonPostRequest;
import com.evrodor.module.base.api.ApiListener;
import com.evrodor.module.base.api.TypedApiCallback;
import com.evrodor.module.base.api.response.ApiResponse;
import com.evrodor.module.base.api.response.TokenResponse;
import com.evrodor.module.base.api.response.result.HotArticle;
import com.evrodor.module.base.api.response.result.ResultArticleDetail;
import com.evrodor.module.base.api.response.result.ResultCommentList;
import com.evrodor.module.base.api.response.result.ResultId;
import com.evrodor.module.base.api.response.result.ResultSearchArticleList;
import com.evrodor.module.base.model.db.DBActivity;
import com.evrodor.module.base.model.db.DBArticleCategory;
import com.evrodor.module.base.model.db.DBArticleFavorite;
import com.evrodor.module.base.model.db.DBSection;
import com.evrodor.module.base.model.vo.Article;
import com.evrodor.module.base.model.vo.Lesson;

import java.util.List;

public class ArticleApi {

    /**
     * 获取活动token
     */
    public static void getActivityToken(Activity context, ApiListener<TokenResponse> listener) {
        // Sends no params beyond the endpoint itself, and takes a plain ApiListener rather than a
        // TypedApiCallback.
        ApiClient.enqueueWithDialog(context, JsonPostRequest.of("https://api.service.example/", "user/getActivityToken"), listener, false);
    }

    /**
     * The two booleans go out under different param names: isRecommend becomes isRelated and
     * isDetail becomes isComment.
     */
    public static void getArticleDetail(Activity context, long articleId, boolean isRecommend, boolean isDetail, TypedApiCallback<ResultArticleDetail> listener) {
        JsonPostRequest request = JsonPostRequest.of("https://api.service.example/", "mm/api/article/get-article-detail");
        request.addParam("id", articleId);
        // Each boolean is sent as 1 or 0, so isRecommend=true with isDetail=false sends
        // isRelated=1 and isComment=0.
        request.addParam("isRelated", (isRecommend ? 1 : 0));
        request.addParam("isComment", (isDetail ? 1 : 0));
        ApiClient.enqueueWithDialog(context, request, listener, false);
    }

    public static void getArticles(Activity context, String categoryCode, int page, int pageSize, TypedApiCallback<List<Article>> listener) {
        JsonPostRequest request = JsonPostRequest.of("https://api.service.example/", "mm/api/article/get-articles");
        request.addParam("categoryCode", categoryCode);
        request.addParam("page", page);
        request.addParam("pageSize", pageSize);
        ApiClient.enqueueWithDialog(context, request, listener, false);
    }

    /**
     * Delegates to requestModules, the same endpoint getModules uses, but with sectionId and
     * categoryCode added.
     */
    public static void getSectionArticles(Activity context, long sectionId, int sectionType,
                                          String categoryCode, int page, int pageSize, TypedApiCallback<List<Article>> listener) {
        requestModules(context, sectionId, sectionType, categoryCode, page, pageSize, listener);
    }

    /**
     * Passes null as categoryCode, so it differs from getSectionArticles only in that and in the
     * element type the listener expects.
     */
    public static void getSectionItems(Activity context, long sectionId, int sectionType, int page, int pageSize, TypedApiCallback<List<DBActivity>> listener) {
        requestModules(context, sectionId, sectionType, null, page, pageSize, listener);
    }

    /**
     * Calls the same endpoint as requestModules but sends only paging and sectionType, and passes
     * null instead of an Activity.
     */
    public static void getModules(int sectionType, int page, int pageSize, TypedApiCallback<List<Article>> listener) {
        JsonPostRequest request = JsonPostRequest.of("https://api.service.example/", "mm/api/article/get-modules");
        request.addParam("page", page);
        request.addParam("pageSize", pageSize);
        request.addParam("sectionType", sectionType);
        ApiClient.enqueueWithDialog(null, request, listener, false);
    }

    /**
     * The listener is typed ApiListener<?> so that both the Article list and the DBActivity list
     * callbacks can share this one builder.
     */
    private static void requestModules(Activity context, long sectionId, int sectionType,
                                       String categoryCode, int page, int pageSize, ApiListener<?> listener) {
        JsonPostRequest request = JsonPostRequest.of("https://api.service.example/", "mm/api/article/get-modules");
        request.addParam("page", page);
        request.addParam("pageSize", pageSize);
        request.addParam("sectionId", sectionId);
        request.addParam("sectionType", sectionType);
        // categoryCode is added even when null, as it is for getSectionItems.
        request.addParam("categoryCode", categoryCode);
        ApiClient.enqueueWithDialog(context, request, listener, false);
    }

    public static void getSubcategories(String parentCategoryCode, TypedApiCallback<List<DBArticleCategory>> listener) {
        JsonPostRequest request = JsonPostRequest.of("https://api.service.example/", "mm/api/category/get-subcategories");
        request.addParam("categoryCode", parentCategoryCode);
        ApiClient.enqueueWithDialog(null, request, listener, false);
    }

    /**
     * isFree is a boxed Boolean, so callers may pass null. It is forwarded as given, with no 1/0
     * mapping as in getArticleDetail.
     */
    public static void getCourses(Activity context, Boolean isFree, int page, int pageSize, TypedApiCallback<List<Lesson>> listener) {
        JsonPostRequest request = JsonPostRequest.of("https://api.service.example/", "mc/course/get-courses");
        request.addParam("isFree", isFree);
        request.addParam("page", page);
        request.addParam("pageSize", pageSize);
        ApiClient.enqueueWithDialog(context, request, listener, false);
    }

    public static void getSections(Activity context, TypedApiCallback<List<DBSection>> listener) {
        JsonPostRequest request = JsonPostRequest.of("https://api.service.example/", "mm/api/article/get-sections");
        ApiClient.enqueueWithDialog(context, request, listener, false);
    }

    public static void getHotSearchKeywords(TypedApiCallback<List<String>> listener) {
        JsonPostRequest request = JsonPostRequest.of("https://api.service.example/", "mm/api/article/getHotSearchKeywords");
        ApiClient.enqueueWithDialog(null, request, listener, false);
    }

    public static void getHotArticles(TypedApiCallback<HotArticle> listener) {
        JsonPostRequest request = JsonPostRequest.of("https://api.service.example/", "bbs/growthHealth/articleContent/list");
        ApiClient.enqueueWithDialog(null, request, listener, false);
    }

    /**
     * Sends only the article id. Any result comes back as Void.
     */
    public static void shareArticle(Activity context, long articleId, TypedApiCallback<Void> listener) {
        JsonPostRequest request = JsonPostRequest.of("https://api.service.example/", "mm/api/article/share-article");
        request.addParam("articleId", articleId);
        ApiClient.enqueueWithDialog(context, request, listener, false);
    }

    /**
     * flag is forwarded as the caller's int. praiseArticle instead maps a boolean to 1 or 0
     * itself.
     */
    public static void favoriteArticle(long articleId, int flag, TypedApiCallback<Void> listener) {
        JsonPostRequest request = JsonPostRequest.of("https://api.service.example/", "mm/api/article/favorite-article");
        request.addParam("articleId", articleId);
        request.addParam("flag", flag);
        ApiClient.enqueueWithDialog(null, request, listener, false);
    }

    public static void getFavoriteArticles(Activity context, int page, int pageSize, TypedApiCallback<List<DBArticleFavorite>> listener) {
        JsonPostRequest request = JsonPostRequest.of("https://api.service.example/", "mm/api/article/get-favorite-articles");
        request.addParam("page", page);
        request.addParam("pageSize", pageSize);
        ApiClient.enqueueWithDialog(context, request, listener, false);
    }

    public static void searchArticles(Activity context, String keyword, int page, int pageSize, TypedApiCallback<ResultSearchArticleList> listener) {
        JsonPostRequest request = JsonPostRequest.of("https://api.service.example/", "mm/api/article/search-articles");
        request.addParam("keyword", keyword);
        // highlight is always sent as 1. Callers cannot turn it off through this method.
        request.addParam("highlight", 1);
        request.addParam("page", page);
        request.addParam("pageSize", pageSize);
        ApiClient.enqueueWithDialog(context, request, listener, false);
    }

    public static void commentArticle(Activity context, long articleId, String content, String userName, String avatarUrl, ActivityApiCallback<ResultId> listener) {
        JsonPostRequest request = JsonPostRequest.of("https://api.service.example/", "mm/api/comment/comment-article");
        request.addParam("articleId", articleId);
        request.addParam("content", content);
        request.addParam("userName", userName);
        request.addParam("userAvatar", avatarUrl);
        // Area params are added after the comment fields and before queueing, so they travel in
        // the same request. replyComment does the same.
        ApiConfig.putAreaParams(request);
        // This is one of four methods that pass true as the last flag, with praiseArticle,
        // reportComment and replyComment. All others pass false.
        ApiClient.enqueueWithDialog(context, request, listener, true);
    }

    /**
     * The listener receives the ApiResponse wrapper itself rather than an unwrapped typed result.
     */
    public static void deleteComment(Activity context, long commentId, ApiListener<ApiResponse<Void>> listener) {
        JsonPostRequest request = JsonPostRequest.of("https://api.service.example/", "mm/api/comment/comment-delete");
        request.addParam("commentId", commentId);
        ApiClient.enqueueWithDialog(context, request, listener, false);
    }

    /**
     * Pages by maxId and size rather than page and pageSize. maxId is a boxed Long here, so
     * callers may pass null for it.
     */
    public static void getArticleComments(Activity context, long articleId, Long maxId, int size, TypedApiCallback<ResultCommentList> listener) {
        JsonPostRequest request = JsonPostRequest.of("https://api.service.example/", "mm/api/comment/getArticleComments");
        request.addParam("articleId", articleId);
        request.addParam("maxId", maxId);
        request.addParam("size", size);
        ApiClient.enqueueWithDialog(context, request, listener, false);
    }

    public static void praiseArticle(Activity context, long articleId, boolean isPraise, ActivityApiCallback<Void> listener) {
        JsonPostRequest request = JsonPostRequest.of("https://api.service.example/", "mm/api/article/praise-article");
        request.addParam("articleId", articleId);
        // A single endpoint serves both praise and un-praise: true sends flag=1 and false sends
        // flag=0.
        request.addParam("flag", isPraise ? 1 : 0);
        ApiClient.enqueueWithDialog(context, request, listener, true);
    }

    /**
     * Praising and cancelling a comment praise use two separate endpoints, unlike praiseArticle's
     * flag.
     */
    public static void praiseComment(Activity context, long commentId, ActivityApiCallback<Boolean> listener) {
        JsonPostRequest request = JsonPostRequest.of("https://api.service.example/", "mm/api/comment/comment-praise");
        request.addParam("commentId", commentId);
        ApiClient.enqueueWithDialog(context, request, listener, false);
    }

    public static void cancelCommentPraise(Activity context, long commentId, ActivityApiCallback<Boolean> listener) {
        JsonPostRequest request = JsonPostRequest.of("https://api.service.example/", "mm/api/comment/cancel-comment-praise");
        request.addParam("commentId", commentId);
        ApiClient.enqueueWithDialog(context, request, listener, false);
    }

    /**
     * Unlike getArticleComments, maxId is a primitive long here, and commentId picks the comment
     * whose replies are paged.
     */
    public static void getCommentReplies(long articleId, long maxId, int size, long commentId, TypedApiCallback<ResultCommentList> listener) {
        JsonPostRequest request = JsonPostRequest.of("https://api.service.example/", "mm/api/comment/getArticleCommentReplyList");
        request.addParam("articleId", articleId);
        request.addParam("maxId", maxId);
        request.addParam("size", size);
        request.addParam("commentId", commentId);
        ApiClient.enqueueWithDialog(null, request, listener, false);
    }

    public static void reportComment(Activity activity, long articleId, long commentId, String virtualAccountId, String reasonName, String reason, ActivityApiCallback<Boolean> listener) {
        JsonPostRequest request = JsonPostRequest.of("https://api.service.example/", "mm/api/comment/report-comment");
        request.addParam("articleId", articleId);
        request.addParam("commentId", commentId);
        request.addParam("content", virtualAccountId);
        request.addParam("reasonName", reasonName);
        // The reason text is sent under reasonDesc, next to reasonName.
        request.addParam("reasonDesc", reason);
        ApiClient.enqueueWithDialog(activity, request, listener, true);
    }

    /**
     * Builds the same fields as commentArticle plus commentId, and also adds area params and
     * passes true.
     */
    public static void replyComment(Activity activity, long articleId, long commentId, String content, String userName, String avatarUrl, ActivityApiCallback<ResultId> listener) {
        JsonPostRequest request = JsonPostRequest.of("https://api.service.example/", "mm/api/comment/replyComment");
        request.addParam("articleId", articleId);
        request.addParam("commentId", commentId);
        request.addParam("content", content);
        request.addParam("userName", userName);
        request.addParam("userAvatar", avatarUrl);
        ApiConfig.putAreaParams(request);
        ApiClient.enqueueWithDialog(activity, request, listener, true);
    }

    public static void getAboutusArticles(Activity activity, int page, int size, TypedApiCallback<List<Article>> listener) {
        JsonPostRequest request = JsonPostRequest.of("https://api.service.example/", "mm/api/article/get-aboutus-articles");
        request.addParam("page", page);
        // The size argument is sent under the pageSize key, the same key other paged article calls
        // use.
        request.addParam("pageSize", size);
        ApiClient.enqueueWithDialog(activity, request, listener, false);
    }

    /**
     * 文章详情页分享url
     */
    public static String getArticleDetailShareUrl() {
        // Returns a fixed string whose query parameters are baked in. The string holds no article
        // id.
        return "https://api.service.example/mm/api/share/article-detail-1213?t=392&platform=1&source=shared&share=1";
    }
}
