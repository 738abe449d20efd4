/*
 * Adapts RecipeApi calls to ResultCallback listeners through a lazily created shared instance.
 * Each method issues one request and, on success, forwards the response data with code 1000000; on
 * error it forwards the exception detail. The anonymous adapters and ResponseCallback skip a null
 * listener. Successful comment posts and replies also clear local drafts through DraftManager and
 * add points through PointRepository. loadRecommendations keeps its page and load time in
 * PrefixedPreferences, so the daily request moves to a new page only after DateUtils2.daysBetween
 * reports at least one day.
 */
package com.evrodor.module.base.model.recipe;

import com.evrodor.common.storage.PrefixedPreferences;
import com.evrodor.common.util.DateUtils2;
import com.evrodor.module.base.api.ApiException;
import com.evrodor.module.base.api.ApiListener;
import com.evrodor.module.base.api.TypedApiCallback;
import com.evrodor.module.base.api.response.ApiResponse;
import com.evrodor.module.base.api.response.result.ResultCommentList;
import com.evrodor.module.base.api.response.result.ResultId;
import com.evrodor.module.base.api.response.result.ResultRecipeDetail;
import com.evrodor.module.base.api.response.result.ResultRecipeRecommend;
import com.evrodor.module.base.camera.DraftManager;
import com.evrodor.module.base.model.grow.ApiCallback;
import com.evrodor.module.base.model.grow.ResultCallback;
import com.evrodor.module.base.model.grow.event.PointRepository;
import com.evrodor.module.base.model.vo.Recipe;
import com.evrodor.module.base.model.vo.RecipeCategory;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * 文件描述：菜谱
 */

public class RecipeModel {

    public static final int DEFAULT_TYPE = 1;

    /**
     * Shared instance, created on the first getInstance call and then kept in this static field.
     */
    private static RecipeModel instance;

    public static RecipeModel getInstance() {
        if (instance == null) {
            instance = new RecipeModel();
        }
        return instance;
    }


    /**
     * 查询菜谱详情
     *
     * @param recipe_id
     * @param callback
     */
    public void loadRecipeDetail(final Long recipe_id, final ResultCallback<ResultRecipeDetail> callback) {
        // recipe_id is unboxed to the primitive long that fetchRecipeDetail takes, so a null id
        // throws NullPointerException before any request is made.
        RecipeApi.fetchRecipeDetail(recipe_id, new TypedApiCallback<ResultRecipeDetail>() {
            @Override
            public void onSuccess(ApiResponse<ResultRecipeDetail> response) {
                if (callback != null) {
                    // The third argument is false here; among the adapters in this file, only
                    // loadRecommendations passes true.
                    callback.onSuccess(1000000, response.getData(), false);
                }
            }

            @Override
            public void onError(ApiException exception) {
                if (callback != null) {
                    // Errors reach the listener as code 1000000 plus the exception's detail text.
                    callback.onFail(1000000, exception.getDetail());
                }
            }
        });
    }

    /**
     * 添加收藏
     *
     * @param recipe_id
     * @param callback
     */
    public void addCollect(final Long recipe_id, final ResultCallback<Void> callback) {
        // As in loadRecipeDetail, a null recipe_id fails while unboxing, before the request is
        // built.
        RecipeApi.addCollect(recipe_id, new TypedApiCallback<Void>() {
            @Override
            public void onSuccess(ApiResponse<Void> response) {
                if (callback != null) {
                    callback.onSuccess(1000000, response.getData(), false);
                }
            }

            @Override
            public void onError(ApiException exception) {
                if (callback != null) {
                    callback.onFail(1000000, exception.getDetail());
                }
            }
        });
    }

    /**
     * 删除收藏
     *
     * @param recipe_id
     * @param callback
     */
    public void removeCollect(final Long recipe_id, final ResultCallback<Void> callback) {
        // Mirrors addCollect with the delete endpoint, and the listener receives the same codes.
        RecipeApi.deleteCollect(recipe_id, new TypedApiCallback<Void>() {
            @Override
            public void onSuccess(ApiResponse<Void> response) {
                if (callback != null) {
                    callback.onSuccess(1000000, response.getData(), false);
                }
            }

            @Override
            public void onError(ApiException exception) {
                if (callback != null) {
                    callback.onFail(1000000, exception.getDetail());
                }
            }
        });
    }

    /**
     * 提交回复页面
     *
     * @param recipe_id
     * @param comment_id
     * @param content
     * @param callback
     */
    public void replyComment(final Long recipe_id, final long comment_id, final String content, final ResultCallback<ResultId> callback) {
        // The empty anonymous subclass adds nothing to ResponseCallback, so this variant only
        // forwards results; replyToComment is the variant that also clears the draft and adds
        // points.
        RecipeApi.replyComment(recipe_id, comment_id, content, new ResponseCallback<ResultId>(callback) {

        });
    }

    /**
     * 提交回复页面
     *
     * @param recipe_id
     * @param comment_id
     * @param content
     * @param callback
     */
    public void replyToComment(final Long recipe_id, final long comment_id, final String content, final ResultCallback<ResultId> callback) {
        RecipeApi.replyComment(recipe_id, comment_id, content, new ResponseCallback<ResultId>(callback) {
            @Override
            public void onSuccess(ApiResponse<ResultId> response) {
                // super.onSuccess runs first, so the listener learns of the success before the
                // draft is removed and points are added; an error skips both steps.
                super.onSuccess(response);
                //删除草稿箱
                DraftManager.deleteDraftForId(20, Long.valueOf(comment_id));
                // Points are added only on this success path, once per successful reply.
                PointRepository.getInstance().addPoints(new int[]{12});
            }
        });
    }

    /**
     * 发表评论
     *
     * @param recipe_id
     * @param content
     * @param picUrl
     * @param callback
     */
    public void postComment(final Long recipe_id, final String content, final String picUrl, final ResultCallback<ResultId> callback) {
        // A null picUrl leaves pics null rather than an empty list; otherwise pics is a
        // one-element list, so "a.jpg" becomes ["a.jpg"].
        List<String> pics = null;
        if (picUrl != null) {
            ArrayList<String> urls = new ArrayList<>();
            urls.add(picUrl);
            pics = urls;
        }

        RecipeApi.postComment(recipe_id, content, pics, new ResponseCallback<ResultId>(callback) {
            @Override
            public void onSuccess(ApiResponse<ResultId> response) {
                // After the listener is notified, both draft entries keyed by recipe_id (first
                // arguments 19 and 21) are removed, and then points are added, all only on
                // success.
                super.onSuccess(response);
                //删除草稿箱
                DraftManager.deleteDraftForId(19, recipe_id);
                 //删除带图草稿
                DraftManager.deleteDraftForId(21, recipe_id);
                PointRepository.getInstance().addPoints(new int[]{12});
            }
        });
    }

    /**
     * Shared adapter for replyComment, replyToComment and postComment. It forwards data with code
     * 1000000, maps error code "01000140001" to fail code 1, and maps every other error to
     * 1000000. Subclasses that override onSuccess call super first.
     */
    private static class ResponseCallback<T> extends TypedApiCallback<T> {
        ResultCallback<T> callback;

        ResponseCallback(ResultCallback<T> callback) {
            this.callback = callback;
        }

        @Override
        public void onSuccess(ApiResponse<T> response) {
            if (callback != null) {
                callback.onSuccess(1000000, response.getData(), false);
            }
        }

        @Override
        public void onError(ApiException exception) {
            if (callback != null) {
                // Comparing the constant first keeps a null error code from throwing; a null code
                // takes the 1000000 branch.
                if ("01000140001".equals(exception.getCode())) {
                    callback.onFail(1, exception.getDetail());
                } else {
                    callback.onFail(1000000, exception.getDetail());
                }
            }
        }
    }


    /**
     * 评论列表
     *
     * @param recipe_id
     * @param max_id
     * @param size
     * @param callback
     */
    public void loadComments(final long recipe_id, final Long max_id, final int size, final ResultCallback<ResultCommentList> callback) {
        // max_id may be null and is passed unchanged to fetchComments.
        RecipeApi.fetchComments(recipe_id, max_id, size, new TypedApiCallback<ResultCommentList>() {
            @Override
            public void onSuccess(ApiResponse<ResultCommentList> response) {
                if (callback != null) {
                    callback.onSuccess(1000000, response.getData(), false);
                }
            }

            @Override
            public void onError(ApiException exception) {
                if (callback != null) {
                    callback.onFail(1000000, exception.getDetail());
                }
            }
        });
    }

    /**
     * 删除评论
     *
     * @param comment_id
     * @param callback
     */
    public void deleteComment(final long comment_id, final ResultCallback<Void> callback) {
        // Uses ApiListener rather than TypedApiCallback, so onSuccess may receive an unsuccessful
        // response and has to check it.
        RecipeApi.deleteComment(comment_id, new ApiListener<ApiResponse<Void>>() {
            @Override
            public void onSuccess(ApiResponse<Void> response) {
                if (response.isSuccessful()) {
                    if (callback != null) {
                        callback.onSuccess(1000000, response.getData(), false);
                    }
                } else {
                    if (callback != null) {
                        // An unsuccessful response carries no exception detail here, so a fixed
                        // message is sent instead.
                        callback.onFail(1000000, "删除失败");
                    }
                }
            }

            @Override
            public void onError(ApiException exception) {
                if (callback != null) {
                    callback.onFail(1000000, exception.getDetail());
                }
            }
        });
    }

    /**
     * Holds the paging state of loadRecommendations under the RECIPE_RECOMMEND prefix:
     * last.load.page, last.load.time and load.next.page.
     */
    private PrefixedPreferences prefs = new PrefixedPreferences("RECIPE_RECOMMEND");

    /**
     * 获取每日推荐菜谱列表
     *
     * @param callback
     */
    public void loadRecommendations(final ResultCallback<List<Recipe>> callback) {
        // last.load.page is the page used since the last advance; last.load.time defaults to -1
        // until a successful advance stores a time.
        int loadPage = prefs.getInt("last.load.page", 0);
        long loadTime = prefs.getLong("last.load.time", -1);

        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(loadTime);

        // Worked example: load.next.page is 3 and a day has passed, so page 3 is requested and
        // saved as last.load.page. If the response gives nextRows 4, load.next.page becomes 4 and
        // the time is reset. Later calls within the day keep requesting 3, and the next day moves
        // to 4.
        boolean checkTime = DateUtils2.daysBetween(loadTime, System.currentTimeMillis()) >= 1;
        if (checkTime) {
            loadPage = prefs.getInt("load.next.page", 0);
            // last.load.page is written before the request, but the time is written only on
            // success; after a failure the next call is still expired and re-reads the same
            // load.next.page.
            prefs.putInt("last.load.page", loadPage);
        }

        final boolean isExpired = checkTime;

        // The chosen page number is sent as the rows parameter of fetchDailyRecommend.
        RecipeApi.fetchDailyRecommend(loadPage, new TypedApiCallback<ResultRecipeRecommend>() {
            @Override
            public void onSuccess(ApiResponse<ResultRecipeRecommend> response) {
                ResultRecipeRecommend result = response.getData();
                if (result != null) {
                    List<Recipe> recipeList = result.list;
                    try {
                        // Only an advancing request updates the time and the next page, so repeat
                        // calls in the same interval do not move the sequence forward.
                        if (isExpired) {
                            prefs.putLong("last.load.time", System.currentTimeMillis());
                            prefs.putInt("load.next.page", result.nextRows);
                        }
                        if (callback != null) {
                            // Passes true as the third argument, unlike the other adapters in this
                            // file.
                            callback.onSuccess(1000000, recipeList, true);
                        }
                    } catch (Exception e) {
                        // Exceptions thrown by the listener are caught and printed here, so they
                        // do not propagate back into the API callback.
                        e.printStackTrace();
                    }
                } else {
                    try {
                        if (callback != null) {
                            // A response with no data is reported as a failure with a null
                            // message.
                            callback.onFail(1000000, null);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onError(ApiException exception) {
                try {
                    if (callback != null) {
                        callback.onFail(1000000, exception.getDetail());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 菜谱分类列表
     *
     * @param callback
     */
    public void loadCategories(final ResultCallback<List<RecipeCategory>> callback) {
        // ApiCallback from the grow package does the forwarding, and its code decides what the
        // listener receives.
        RecipeApi.fetchCategories(new ApiCallback<List<RecipeCategory>>(callback) {});
    }

    /**
     * 分页查询宝宝菜谱列表
     *
     * @param categoryId
     * @param pageIndex
     * @param pageSize
     * @param callback
     */
    public void loadRecipeList(Long categoryId, int pageIndex, int pageSize, ResultCallback<List<Recipe>> callback) {
        // Uses the same ApiCallback adapter as loadCategories; the arguments pass straight to
        // fetchRecipeList.
        RecipeApi.fetchRecipeList(categoryId, pageIndex, pageSize, new ApiCallback<List<Recipe>>(callback) {});
    }
}
