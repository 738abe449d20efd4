/*
 * Builds JSON POST requests for recipe categories, daily recommendations, paged recipe lists,
 * favorites, recipe detail, comments and replies, and hands each one to
 * ApiClient.enqueueWithDialog. Every method is static and keeps no state between calls. Each
 * creates a request from the shared base URL and an endpoint path, adds its parameters under fixed
 * keys, and then enqueues it with the caller's callback. RecipeModel calls these methods and
 * adapts their typed results for its own listeners.
 */
package com.evrodor.module.base.model.recipe;

import android.app.Activity;

import com.evrodor.module.base.api.ApiClient;
import com.evrodor.module.base.api.ApiConfig;
import com.evrodor.module.base.api.ApiListener;
import com.evrodor.module.base.api.JsonPostRequest;
import com.evrodor.module.base.api.TypedApiCallback;
import com.evrodor.module.base.api.response.ApiResponse;
import com.evrodor.module.base.api.response.result.FavoriteRecipe;
import com.evrodor.module.base.api.response.result.ResultCommentList;
import com.evrodor.module.base.api.response.result.ResultId;
import com.evrodor.module.base.api.response.result.ResultRecipeDetail;
import com.evrodor.module.base.api.response.result.ResultRecipeRecommend;
import com.evrodor.module.base.model.vo.Recipe;
import com.evrodor.module.base.model.vo.RecipeCategory;

import java.util.List;

/**
 * 菜谱Api
 */
public class RecipeApi {

    /**
     * 菜谱分类列表
     *
     * @param callback
     */
    public static void fetchCategories(TypedApiCallback<List<RecipeCategory>> callback) {
        JsonPostRequest request = JsonPostRequest.of("https://api.example/", "recipe/category/list");
        // Passes null as the Activity, as most methods here do; only fetchCollectList forwards a
        // caller's Activity.
        ApiClient.enqueueWithDialog(null, request, callback, false);
    }

    /**
     * 每日推荐接口
     *
     * @param rows
     * @param callback
     */
    public static void fetchDailyRecommend(int rows, TypedApiCallback<ResultRecipeRecommend> callback) {
        JsonPostRequest request = JsonPostRequest.of("https://api.example/", "recipe/recommend/dailyRecommend");
        // The caller's value is sent under the key rows; RecipeModel.loadRecommendations passes
        // its stored page number here.
        request.addParam("rows", rows);
        ApiClient.enqueueWithDialog(null, request, callback, false);
    }

    /**
     * 分页查询宝宝菜谱列表
     *
     * @param categoryId
     * @param pageIndex
     * @param pageSize
     * @param callback
     */
    public static void fetchRecipeList(Long categoryId, int pageIndex, int pageSize, TypedApiCallback<List<Recipe>> callback) {
        JsonPostRequest request = JsonPostRequest.of("https://api.example/", "recipe/baby/list");
        request.addParam("pageSize", pageSize);
        request.addParam("pageIndex", pageIndex);
        // categoryId is a boxed Long, so a caller may pass null; it is added after the paging
        // keys, and every call also sends the fixed order value 1.
        request.addParam("categoryId", categoryId);
        request.addParam("order", 1);
        ApiClient.enqueueWithDialog(null, request, callback, false);
    }

    /**
     * 删除收藏
     *
     * @param recipeId
     * @param callback
     */
    public static void deleteCollect(long recipeId, TypedApiCallback<Void> callback) {
        JsonPostRequest request = JsonPostRequest.of("https://api.example/", "recipe/collect/delete");
        // Takes the same single recipeId parameter as addCollect and differs only in path; the
        // callback receives no data (Void).
        request.addParam("recipeId", recipeId);
        ApiClient.enqueueWithDialog(null, request, callback, false);
    }

    /**
     * 添加收藏
     *
     * @param recipeId
     * @param callback
     */
    public static void addCollect(long recipeId, TypedApiCallback<Void> callback) {
        JsonPostRequest request = JsonPostRequest.of("https://api.example/", "recipe/collect/add");
        request.addParam("recipeId", recipeId);
        ApiClient.enqueueWithDialog(null, request, callback, false);
    }

    /**
     * 分页查询我收藏的菜谱列表
     *
     * @param context
     * @param pageIndex
     * @param pageSize
     * @param callback
     */
    public static void fetchCollectList(Activity context, int pageIndex, int pageSize, TypedApiCallback<List<FavoriteRecipe>> callback) {
        JsonPostRequest request = JsonPostRequest.of("https://api.example/", "recipe/collect/list");
        request.addParam("pageIndex", pageIndex);
        request.addParam("pageSize", pageSize);
        // The only method in this class that forwards a caller's Activity to enqueueWithDialog
        // instead of null.
        ApiClient.enqueueWithDialog(context, request, callback, false);
    }

    /**
     * 查询宝宝菜谱信息
     *
     * @param id
     * @param callback
     */
    public static void fetchRecipeDetail(long id, TypedApiCallback<ResultRecipeDetail> callback) {
        JsonPostRequest request = JsonPostRequest.of("https://api.example/", "recipe/baby/get-recipe-detail");
        request.addParam("id", id);
        // The comment parameter is always sent as 0 alongside the id.
        request.addParam("comment", 0);
        ApiClient.enqueueWithDialog(null, request, callback, false);
    }

    /**
     * 评论回复列表
     *
     * @param recipeId
     * @param maxId
     * @param size
     * @param commentId
     * @param callback
     */
    public static void fetchCommentReplies(Long recipeId, Long maxId, int size, long commentId, TypedApiCallback<ResultCommentList> callback) {
        JsonPostRequest request = JsonPostRequest.of("https://api.example/", "recipe/comment/getCommentReplyList");
        request.addParam("recipeId", recipeId);
        // maxId is a boxed Long and may be null, while commentId is a primitive and so is always
        // present in the request.
        request.addParam("maxId", maxId);
        request.addParam("size", size);
        request.addParam("commentId", commentId);
        ApiClient.enqueueWithDialog(null, request, callback, false);
    }

    /**
     * 菜谱评论列表
     *
     * @param recipeId
     * @param maxId
     * @param size
     * @param callback
     */
    public static void fetchComments(long recipeId, Long maxId, int size, TypedApiCallback<ResultCommentList> callback) {
        JsonPostRequest request = JsonPostRequest.of("https://api.example/", "recipe/comment/getComments");
        request.addParam("recipeId", recipeId);
        request.addParam("maxId", maxId);
        request.addParam("size", size);
        ApiClient.enqueueWithDialog(null, request, callback, false);
    }

    /**
     * 删除评论
     *
     * @param commentId
     * @param listener
     */
    public static void deleteComment(long commentId, ApiListener<ApiResponse<Void>> listener) {
        // Unlike the other methods, this one takes an ApiListener over the raw ApiResponse, so the
        // caller receives the whole response and must check isSuccessful itself, as
        // RecipeModel.deleteComment does.
        JsonPostRequest request = JsonPostRequest.of("https://api.example/", "recipe/comment/comment-delete");
        request.addParam("commentId", commentId);
        ApiClient.enqueueWithDialog(null, request, listener, false);
    }

    /**
     * 发表评论
     *
     * @param recipeId
     * @param content
     * @param imgUrls
     * @param callback
     */
    public static void postComment(long recipeId, String content, List<String> imgUrls, TypedApiCallback<ResultId> callback) {
        JsonPostRequest request = JsonPostRequest.of("https://api.example/", "recipe/comment/comment-recipe");
        request.addParam("recipeId", recipeId);
        // The cast makes the call resolve to an addParam overload that accepts Object.
        request.addParam("content", (Object) content);
        // imgUrls may be null; RecipeModel.postComment passes null when it has no picture.
        request.addParam("imgUrls", imgUrls);
        // Area parameters are added after the comment fields and before enqueueing, so they are
        // sent in the same request.
        ApiConfig.putAreaParams(request);
        // postComment and replyComment are the only methods in this class that pass true as the
        // last enqueue argument.
        ApiClient.enqueueWithDialog(null, request, callback, true);
    }

    /**
     * 回复评论
     *
     * @param recipeId
     * @param commentId
     * @param content
     * @param callback
     */
    public static void replyComment(long recipeId, long commentId, String content, TypedApiCallback<ResultId> callback) {
        JsonPostRequest request = JsonPostRequest.of("https://api.example/", "recipe/comment/replyComment");
        request.addParam("recipeId", recipeId);
        request.addParam("commentId", commentId);
        request.addParam("content", (Object) content);
        // Same area parameters and true flag as postComment; a reply carries commentId instead of
        // imgUrls.
        ApiConfig.putAreaParams(request);
        ApiClient.enqueueWithDialog(null, request, callback, true);
    }
}
