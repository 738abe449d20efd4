/*
 * Runs the recommend feed. It loads paged forum posts, merges recommended recipes into them and
 * loads header advertisements. loadRecipes stores the recipes and derives visibleRecipes from
 * them. That list is applied through fillRecipeInfo to each page as it loads and to items the
 * adapter already shows. Paging continues from the lastId the previous page returned.
 * Advertisement requests are limited to one in flight and at most one start every five minutes.
 */
package com.evrodor.module.mother.data;

import com.evrodor.common.widget.list.LoadType;
import com.evrodor.common.widget.list.RangeKey;
import com.evrodor.module.base.model.grow.ResultCallback;
import com.evrodor.module.base.model.advertisement.AdvertisementManager;
import com.evrodor.module.base.model.bbs.BbsPage;
import com.evrodor.module.base.model.bbs.BbsRepository;
import com.evrodor.module.base.model.recipe.RecipeModel;
import com.evrodor.module.base.model.vo.Advertisement;
import com.evrodor.module.base.model.vo.BBS;
import com.evrodor.module.base.model.vo.Recipe;
import com.evrodor.module.mother.ui.feed.BBSAdapter;
import com.evrodor.module.mother.ui.feed2.RecommendFragment;

import java.util.ArrayList;
import java.util.List;

public class MotherPresenter {

    private RecommendFragment view;

    /**
     * Passed to the advertisement manager, true only on the first request.
     */
    private boolean firstLoad = true;
    private long lastLoadTime = 0L;

    /**
     * 0 while an advertisement request is in flight and 1 when idle. Both callbacks reset it to 1.
     */
    private int loadState = 1;

    /**
     * Cursor returned with the previous page. Null asks for the list from the start.
     */
    private Long lastId;
    private List<Recipe> allRecipes;
    private List<Recipe> visibleRecipes;

    public MotherPresenter(RecommendFragment view) {
        this.view = view;
    }

    private ResultCallback<List<Advertisement>> adCallback = new ResultCallback<List<Advertisement>>() {
        @Override
        public void onSuccess(int tag, List<Advertisement> data, boolean cache) {
            // For tag 21, each ad becomes a RangeKey of type 0 and the list is handed to
            // replaceHeaderType with 0. A null or empty result leaves the adapter unchanged.
            loadState = 1;
            if (tag == 21) {
                int count = data == null ? 0 : data.size();
                List<RangeKey> ranges = new ArrayList<RangeKey>(count);
                if (count > 0) {
                    for (int i = 0; i < count; i++) {
                        Advertisement ad = data.get(i);
                        ranges.add(new RangeKey(0, ad));
                    }
                    view.getRecommendAdapter().replaceHeaderType(0, ranges);
                }
            }
        }

        @Override
        public void onFail(int tag, String error) {
            loadState = 1;
        }
    };

    public void loadBbsList(final BBSAdapter listView, final LoadType type, int page, int size) {
        // Page 1 clears the cursor and rebuilds visibleRecipes from allRecipes before the request.
        if (page == 1) {
            lastId = null;
            filterRecipes();
        }
        BbsRepository.getInstance().loadHistoryContents(lastId, page, size, new ResultCallback<BbsPage>() {
            @Override
            public void onSuccess(int tag, BbsPage data, boolean cache) {
                // Recipe data is merged before the adapter sees the items. This is skipped until
                // loadRecipes has succeeded.
                if (visibleRecipes != null && visibleRecipes.size() > 0) {
                    BbsRepository.getInstance().fillRecipeInfo(data.items, visibleRecipes);
                }
                lastId = data.lastId;
                listView.loadData(type, data.items);
            }

            @Override
            public void onFail(int tag, String error) {
                listView.onLoadError(type, error);
            }
        });
    }

    /**
     * Drops the first two recipes when there are more than two. For example, 5 recipes leave the
     * last 3, and 2 recipes are both kept. With no recipes, visibleRecipes keeps its previous
     * value, which starts as null.
     */
    private void filterRecipes() {
        if (allRecipes != null && allRecipes.size() > 0) {
            visibleRecipes = new ArrayList<>();
            if (allRecipes.size() > 2) {
                visibleRecipes.addAll(allRecipes.subList(2, allRecipes.size()));
            } else {
                visibleRecipes.addAll(allRecipes);
            }
        }
    }

    public void loadRecipes() {
        RecipeModel.getInstance().loadRecommendations(new ResultCallback<List<Recipe>>() {
            @Override
            public void onSuccess(int tag, List<Recipe> data, boolean cache) {
                // An empty result keeps the earlier recipes. Items already shown are filled in
                // place, then the adapter is told to redraw.
                if (data != null && data.size() > 0) {
                    allRecipes = data;
                    filterRecipes();
                    if (view.getRecommendAdapter() != null) {
                        List<BBS> bbsList = view.getRecommendAdapter().getItems();
                        BbsRepository.getInstance().fillRecipeInfo(bbsList, visibleRecipes);
                        view.getRecommendAdapter().notifyDataSetChanged();
                    }
                }
            }

            @Override
            public void onFail(int tag, String error) {

            }
        });
    }

    public void loadAdvertisements() {
        // 300000 ms is five minutes. The clock starts when a request is sent, so a failed request
        // also blocks retries for that long.
        if (System.currentTimeMillis() - lastLoadTime < 300000L) {
            return;
        }
        if (loadState == 0) {
            return;
        }
        // Marked busy before the call, so a second call made while the request is outstanding
        // returns early.
        loadState = 0;

        lastLoadTime = System.currentTimeMillis();
        AdvertisementManager.getInstance().loadAdvertisements(adCallback, firstLoad, 21);
        firstLoad = false;
    }
}
