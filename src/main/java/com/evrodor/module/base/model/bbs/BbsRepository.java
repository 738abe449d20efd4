/*
 * Loads article feeds and shares requests that are in flight through CallbackDispatcher instances
 * held by one lazily created repository. Module lists and homepage recommendations each use a
 * single dispatcher. Module contents and growth recommendations keep one dispatcher per module
 * code or page array, in concurrent maps. A shared load registers the caller's callback, starts a
 * request only when its dispatcher is not loading, and hands the response to that dispatcher.
 * Today and history lists skip the dispatchers: BbsListCallback filters each response by module
 * code into a BbsPage, and fillRecipeInfo overwrites recipe-slot articles with recipe data.
 */
package com.evrodor.module.base.model.bbs;

import com.evrodor.module.base.api.ApiException;
import com.evrodor.module.base.api.TypedApiCallback;
import com.evrodor.module.base.api.response.ApiResponse;
import com.evrodor.module.base.api.response.result.ResultBBSList;
import com.evrodor.module.base.camera.WebNavigator;
import com.evrodor.module.base.model.grow.CallbackDispatcher;
import com.evrodor.module.base.model.grow.ResultCallback;
import com.evrodor.module.base.model.vo.BBS;
import com.evrodor.module.base.model.vo.BBSModule;
import com.evrodor.module.base.model.vo.BBSModuleContent;
import com.evrodor.module.base.model.vo.Recipe;
import com.evrodor.module.base.model.vo.RecommendContent;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ConcurrentHashMap;

public class BbsRepository {
    public static final String POSITION_EMPTY = "";
    public static final String POSITION_DEFAULT = "";
    public static final String POSITION_20 = "20";
    public static final String POSITION_30 = "30";
    public static final String POSITION_40 = "40";
    public static final String POSITION_50 = "50";
    public static final String POSITION_60 = "60";
    public static final int TYPE_FIRST = 1;
    public static final int TYPE_SECOND = 2;
    /**
     * These values are sent as the position parameter of the article list request and choose
     * today's list or the history list.
     */
    private static final int LIST_POSITION_TODAY = 10;
    private static final int LIST_POSITION_HISTORY = 20;
    /**
     * One dispatcher serves every positionType. A call made while a module load is in flight only
     * registers its callback, whatever positionType it passes.
     */
    private final CallbackDispatcher<List<BBSModule>> modulesCache = new CallbackDispatcher<>();
    /**
     * Keyed by module code, with each dispatcher created on the first load for that code.
     */
    private final ConcurrentHashMap<String, CallbackDispatcher<BBSModuleContent>> moduleContentCache = new ConcurrentHashMap<>();
    /**
     * Keyed by Arrays.toString of the page array, so arrays with equal contents share one
     * dispatcher.
     */
    private final ConcurrentHashMap<String, CallbackDispatcher<RecommendContent>> recommendCache = new ConcurrentHashMap<>();
    /**
     * Like modulesCache, this single dispatcher serves every pageArr.
     */
    private final CallbackDispatcher<RecommendContent> homepageCache = new CallbackDispatcher<>();

    private BbsRepository() {
    }

    public static BbsRepository getInstance() {
        return InstanceHolder.instance;
    }

    /**
     * 加载成长与健康模块数据
     */
    public void loadModules(int positionType, ResultCallback<List<BBSModule>> callback) {
        modulesCache.addCallback(callback);
        if (!modulesCache.isLoading()) {
            modulesCache.startLoading();
            BbsApi.listGrowthHealthModules(positionType, new TypedApiCallback<List<BBSModule>>() {
                @Override
                public void onSuccess(ApiResponse<List<BBSModule>> response) {
                    // The data is dispatched as received, null included. loadGrowthRecommend
                    // differs here and turns a null body into a failure.
                    modulesCache.dispatchSuccess(response.getData(), false);
                }

                @Override
                public void onError(ApiException exception) {
                    modulesCache.dispatchFail(exception.getDetail());
                }
            });
        }
    }

    /**
     * 加载成长与健康模块文章分页数据
     */
    public void loadModuleContent(final String moduleCode, ResultCallback<BBSModuleContent> callback) {
        CallbackDispatcher<BBSModuleContent> cr = moduleContentCache.get(moduleCode);
        if (cr == null) {
            cr = new CallbackDispatcher<>();
            moduleContentCache.put(moduleCode, cr);
        }
        cr.addCallback(callback);
        if (!cr.isLoading()) {
            cr.startLoading();
            BbsApi.listModuleContents(moduleCode, new TypedApiCallback<BBSModuleContent>() {
                @Override
                public void onSuccess(ApiResponse<BBSModuleContent> response) {
                    // When the response arrives, the dispatcher is looked up again by module code
                    // instead of being captured from the outer call.
                    CallbackDispatcher<BBSModuleContent> cr = moduleContentCache.get(moduleCode);
                    if (cr != null) {
                        cr.dispatchSuccess(response.getData(), false);
                    }
                }

                @Override
                public void onError(ApiException exception) {
                    CallbackDispatcher<BBSModuleContent> cr = moduleContentCache.get(moduleCode);
                    if (cr != null) {
                        cr.dispatchFail(exception.getDetail());
                    }
                }
            });
        }
    }

    /**
     * Today and history loads differ only in the position they send. Each call gets its own
     * BbsListCallback and sends its own request, with no sharing.
     */
    public void loadTodayContents(Long lastId, int page, int pageSize, ResultCallback<BbsPage> callback) {
        BbsApi.listContents(LIST_POSITION_TODAY, lastId, page, pageSize, new BbsListCallback(callback));
    }

    public void loadHistoryContents(Long lastId, int page, int pageSize, ResultCallback<BbsPage> callback) {
        BbsApi.listContents(LIST_POSITION_HISTORY, lastId, page, pageSize, new BbsListCallback(callback));
    }

    /**
     * Writes recipe data into each article whose module code is "70". Recipes are taken from the
     * front of recipesList, and each one used is removed, so the caller's list is consumed. Null
     * or empty lists do nothing. For example, with articles coded 70, 10, 70 and one recipe, the
     * first article takes the recipe, the 10 article is skipped, and the second 70 article ends
     * the loop because the list is now empty.
     */
    public void fillRecipeInfo(List<BBS> articleList, List<Recipe> recipesList) {
        if (articleList != null && articleList.size() > 0 && recipesList != null && recipesList.size() > 0) {
            for (BBS article : articleList) {
                if ("70".equals(article.moduleCode)) {
                    if (recipesList.size() > 0) {
                        Recipe recipes = recipesList.get(0);
                        article.title = recipes.getTitle();
                        article.groupName = String.format(Locale.CHINESE, "", recipes.getAge());
                        article.webUrl = WebNavigator.getRecipeUrl(recipes.getId());
                        article.imgUrls = recipes.imgUrls;
                        // Missing stats set both counters to zero, so none of the article's own
                        // counts remain.
                        if (recipes.stats != null) {
                            article.commentQty = recipes.stats.commentQty;
                            article.readQty = recipes.stats.readTotalQty;
                        } else {
                            article.commentQty = 0;
                            article.readQty = 0;
                        }
                        // Removing the used recipe makes the next "70" article take the recipe
                        // after it.
                        recipesList.remove(0);
                    } else {
                        break;
                    }
                } else {
                    continue;
                }
            }
        }
    }

    /**
     * 加载成长与健康数据
     */
    public void loadGrowthRecommend(Integer[] pageArr, ResultCallback<RecommendContent> callback) {
        // For example, {1, 2} gives the key "[1, 2]", and a null array gives "null".
        final String key = Arrays.toString(pageArr);
        CallbackDispatcher<RecommendContent> dispatcher = getInstance().recommendCache.get(key);
        if (dispatcher == null) {
            dispatcher = new CallbackDispatcher<>();
            getInstance().recommendCache.put(key, dispatcher);
        }
        dispatcher.addCallback(callback);

        if (dispatcher.isLoading()) {
            return;
        }

        dispatcher.startLoading();
        BbsApi.listGrowthRecommend(pageArr, new TypedApiCallback<RecommendContent>() {

            @Override
            public void onSuccess(ApiResponse<RecommendContent> response) {
                CallbackDispatcher<RecommendContent> cr = getInstance().recommendCache.get(key);
                // A null body is dispatched as a failure with NULL_DATA_CODE instead of as a
                // success.
                if (response.getData() != null) {
                    if (cr != null) {
                        cr.dispatchSuccess(response.getData(), false);
                    }
                } else {
                    if (cr != null) {
                        cr.dispatchFail(ResultCallback.NULL_DATA_CODE, null);
                    }
                }
            }

            @Override
            public void onError(ApiException exception) {
                CallbackDispatcher<RecommendContent> cr = getInstance().recommendCache.get(key);
                if (cr != null) {
                    cr.dispatchFail(exception.getDetail());
                }
            }
        });
    }

    /**
     * 加载首页推荐数据
     */
    public void loadHomepageRecommend(Integer[] pageArr, ResultCallback<RecommendContent> callback) {
        // pageArr is used only when this call starts a load. While a load is in flight, the
        // callback is registered and this pageArr is never sent.
        homepageCache.addCallback(callback);
        if (!homepageCache.isLoading()) {
            homepageCache.startLoading();
            BbsApi.listHomepageRecommend(pageArr, new TypedApiCallback<RecommendContent>() {
                @Override
                public void onSuccess(ApiResponse<RecommendContent> response) {
                    homepageCache.dispatchSuccess(response.getData(), false);
                }

                @Override
                public void onError(ApiException exception) {
                    homepageCache.dispatchFail(exception.getDetail());
                }
            });
        }
    }


    /**
     * The holder defers creating the instance until getInstance first runs. JVM class
     * initialization makes that creation happen once, even across threads.
     */
    private static class InstanceHolder {
        private static final BbsRepository instance = new BbsRepository();
    }

    /**
     * Turns one list response into a BbsPage for a single caller. After the first success it drops
     * its callback reference, so a repeated onSuccess does nothing.
     */
    private static class BbsListCallback extends TypedApiCallback<ResultBBSList> {
        private ResultCallback<BbsPage> callback;

        BbsListCallback(ResultCallback<BbsPage> callback) {
            this.callback = callback;
        }

        @Override
        public void onSuccess(ApiResponse<ResultBBSList> response) {
            if (callback != null) {
                ResultBBSList list = response.getData();
                BbsPage page = new BbsPage();
                if (list != null) {
                    ArrayList<BBS> items = null;
                    Long id = null;
                    // Today's entries come first. The id of the last raw entry becomes lastId even
                    // if that entry is filtered out. For example, three entries whose last has
                    // code "80" give two items and the third entry's id.
                    if (list.todayList != null && list.todayList.size() > 0) {
                        items = new ArrayList<>();
                        int count = list.todayList.size();
                        for (int i = 0; i < count; i++) {
                            BBS item = list.todayList.get(i);
                            if (isVisibleModule(item)) {
                                items.add(item);
                            }
                            if (i == count - 1) {
                                id = item.id;
                            }
                        }
                    }

                    // History entries are added after today's and never change lastId. When
                    // todayList is empty and historyList is null, items stays null.
                    if (list.historyList != null) {
                        if (items == null) {
                            items = new ArrayList<>();
                        }
                        for (BBS item : list.historyList) {
                            if (isVisibleModule(item)) {
                                items.add(item);
                            }
                        }
                    }

                    page.items = items;
                    page.lastId = id;


                }
                // Success is reported even for a null body, in which case the page's fields are
                // both null. onError passes the same fixed code 1000000.
                callback.onSuccess(1000000, page, false);
                callback = null;
            }
        }

        /**
         * Shows only module codes "10" to "70" in steps of ten. A null item, a null code or any
         * other code is hidden.
         */
        private boolean isVisibleModule(BBS bbs) {
            if (bbs != null) {
                String moduleCode = bbs.moduleCode;
                return "10".equals(moduleCode)
                        || "20".equals(moduleCode)
                        || "30".equals(moduleCode)
                        || "40".equals(moduleCode)
                        || "50".equals(moduleCode)
                        || "60".equals(moduleCode)
                        || "70".equals(moduleCode);
            }
            return false;
        }

        @Override
        public void onError(ApiException exception) {
            // Unlike onSuccess, this keeps the callback reference after reporting the failure.
            if (callback != null) {
                callback.onFail(1000000, exception.getDetail());
            }
        }
    }


}
