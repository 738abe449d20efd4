/*
 * Shows recipes grouped by category: a strip of category buttons above a paged recipe list.
 * onCreate shows a blank state and loads the categories. When they arrive, the list adapter and
 * the category strip are built, a starting category is picked from the current child's month age,
 * and the blank state is removed. Picking a category stores it in currentCategory and refreshes
 * the list. onPagerLoad, the guidance header, the load-more check and the guidance link all read
 * that field. A failed load shows an error with a retry that runs the category load again.
 */
package com.evrodor.module.recipe.ui;

import android.content.Context;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.ixlefen.MTextView;
import com.evrodor.common.util.NumberFormatUtils;
import com.evrodor.common.util.StringUtils;
import com.evrodor.common.widget.ButtonIndicatorView;
import com.evrodor.common.widget.EmptyView;
import com.evrodor.common.widget.RemoteImageView;
import com.evrodor.common.widget.list.LoadType;
import com.evrodor.common.widget.list.PagerListener;
import com.evrodor.common.widget.list.PtrLazyListView;
import com.evrodor.common.widget.list.SimplePullListAdapter;
import com.evrodor.module.base.analytics.Analytics;
import com.evrodor.module.base.camera.WebNavigator;
import com.evrodor.module.base.model.grow.ResultCallback;
import com.evrodor.module.base.model.account.AccountManager;
import com.evrodor.module.base.model.recipe.RecipeModel;
import com.evrodor.module.base.model.share.AnalyticsTracker;
import com.evrodor.module.base.model.vo.Recipe;
import com.evrodor.module.base.model.vo.RecipeCategory;
import com.evrodor.module.base.route.RecipeRouter;
import com.evrodor.module.base.ui.ActionBarActivity;
import com.evrodor.yeemiao.R;

import java.util.List;

/**
 * 食谱首页
 */
@Route(path = "/recipe/activity/list")
public class RecipeHomeActivity extends ActionBarActivity implements PagerListener {

    private RecipeListAdapter recipeAdapter;

    private PtrLazyListView listView;

    private EmptyView emptyView;

    private ButtonIndicatorView indicatorView;

    /**
     * Category whose recipes are listed. It stays null until the first selection reaches
     * onItemSelected, and both onPagerLoad and the list adapter read it.
     */
    private RecipeCategory currentCategory;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.e8);
        // The empty view covers the screen until categories load; removeEmptyView is called only
        // after a starting category is picked.
        emptyView = showEmptyView();
        initViews();
        loadCategories();
    }

    private void initViews() {
        setTitle("宝宝辅食食谱");
        listView = (PtrLazyListView) findViewById(R.id.a5g);
        indicatorView = (ButtonIndicatorView) findViewById(R.id.gf);
    }

    private void loadCategories() {
        // Every attempt, retries included, shows the blank layout again before the request.
        emptyView.showEmptyLayout();
        RecipeModel.getInstance().loadCategories(new ResultCallback<List<RecipeCategory>>() {
            @Override
            public void onSuccess(int code, List<RecipeCategory> domain, boolean isLocal) {

                // A null or empty list counts as a failure and gets a fixed message, since there
                // would be no category to select.
                if (domain == null || domain.size() == 0) {
                    emptyView.showErrorStatus("加载失败，请重试", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            loadCategories();
                        }
                    });
                    return;
                }
                // The list adapter is created before the strip gets its adapter, because
                // onItemSelected calls recipeAdapter.refresh() and the adapter must exist by the
                // time any selection is made.
                recipeAdapter = new RecipeListAdapter();
                listView.setAdapter(recipeAdapter);

                CategoryIndicatorAdapter categoryIndicatorAdapter = new CategoryIndicatorAdapter(domain);
                indicatorView.setAdapter(categoryIndicatorAdapter);
                indicatorView.setAnimationEnable(true);

                recipeAdapter.setPagerListener(RecipeHomeActivity.this);

                int selectedChild = 0;
                int count = domain.size();

                // Month age of the current child, rounded down. It is 0 when there is no current
                // child, which keeps the first category.
                int age = 0;
                if (AccountManager.getInstance().getUser().getCurrentChild() != null) {
                    age = (int)Math.floor(AccountManager.getInstance().getUser().getCurrentChild().getMonthAge());
                }

                // Under 6 months the first category is kept, and over 12 the last. From 6 to 12 it
                // is the first category whose age is at least the child's, or the last if none is.
                // With ages [6, 8, 10, 12]: 7.8 months floors to 7 and selects index 1, 9 selects
                // index 2, 15 selects index 3 and 3 selects index 0.
                if (age >= 6) {
                    selectedChild = count - 1;
                    if (age <= 12) {
                        // 根据宝宝的月龄选中对应的分类
                        for (int i = 0; i < count; i++) {
                            if (age <= domain.get(i).age) {
                                selectedChild = i;
                                break;
                            }
                        }
                    }
                }

                indicatorView.setCurrentButton(selectedChild);
                removeEmptyView();
            }

            @Override
            public void onFail(int code, String msg) {
                // Shows the server's message, with the same retry as the empty case.
                emptyView.showErrorStatus(msg, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        loadCategories();
                    }
                });

            }
        });
    }

    @Override
    public void onPagerLoad(final LoadType loadType, final int page, int pageSize) {
        // Loads a page for currentCategory. Page and pageSize come from the adapter, and loadType
        // is passed back with the data or the error.
        RecipeModel.getInstance().loadRecipeList(currentCategory.id, page, pageSize, new ResultCallback<List<Recipe>>() {
            @Override
            public void onSuccess(int code, List<Recipe> domain, boolean isLocal) {
                recipeAdapter.loadData(loadType, domain);
            }

            @Override
            public void onFail(int code, String msg) {
                recipeAdapter.onLoadError(loadType, msg);
            }
        });
    }

    private class CategoryIndicatorAdapter extends ButtonIndicatorView.ButtonIndicatorAdapter {
        private List<RecipeCategory> data;
        /**
         * Colors for the selected and normal states. Each array is built on its first request and
         * then reused.
         */
        private int[] startColors;
        private int[] endColors;

        CategoryIndicatorAdapter(List<RecipeCategory> data) {
            this.data = data;
        }

        @Override
        protected int[] getSelectedColors() {
            if (startColors == null) {
                startColors = new int[]{getResources().getColor(R.color.eb),
                        getResources().getColor(R.color.e0),
                        getResources().getColor(R.color.e0)};
            }
            return startColors;
        }

        @Override
        protected int[] getNormalColors() {
            if (endColors == null) {
                endColors = new int[]{getResources().getColor(R.color.e5),
                        getResources().getColor(R.color.c9),
                        getResources().getColor(R.color.eb)};
            }

            return endColors;
        }

        @Override
        protected String getTitle(int position) {
            return data.get(position).name;
        }

        @Override
        protected void onItemSelected(int position, boolean byUser) {
            RecipeCategory category = data.get(position);
            if (category != null) {
                // Analytics fire only when byUser is true, not for selections made in code such as
                // the starting category.
                if( byUser ) {
                    Analytics.trackEventWithValue("supply_month_c", category.id);
                    AnalyticsTracker.logEvent("e0434", category.name);
                }

                // The page trace is closed and restarted only on the first selection or when the
                // category changes. Reselecting the same category skips this but still refreshes
                // the list below.
                if (currentCategory == null || category.id != currentCategory.id) {
                    reportPageTrace();
                    recordStartTime();
                    //埋点
                    trackEvent("supply_monthpage_v", category.id, null);
                }

                currentCategory = category;
                recipeAdapter.refresh();
            }
        }

        @Override
        public int getCount() {
            // Returns 0 while data is null.
            return data != null ? data.size() : 0;
        }
    }

    @Override
    public void onBackPressed() {
        handleExit();
    }

    public class RecipeListAdapter extends SimplePullListAdapter {

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createRecipeViewHolder(parent, viewType);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
            bindRecipe((RecipeViewHolder) viewHolder, position);
        }

        @Override
        public void setEmptyView(EmptyView emptyView) {
            super.setEmptyView(emptyView);
            // Background color 0 makes the empty view transparent over the list.
            if (emptyView != null) {
                emptyView.setBackgroundColor(0);
            }
        }

        @Override
        public boolean isLoadMoreEnabled() {
            // Returns true only when the list has items, a category is selected and that category
            // has non-empty guidance text.
            return items.size() > 0 && currentCategory != null && !StringUtils.isEmpty(currentCategory.guidance);
        }

        @Override
        public RecyclerView.ViewHolder createViewHolder(ViewGroup parent) {
            // Builds the guidance holder, whose more text opens the category's guidance page.
            // bindHeader casts its holder to this type.
            GuidanceViewHolder viewHolder = new GuidanceViewHolder(inflate(R.layout.pg, parent));
            viewHolder.moreView.setOnClickListener(v -> onRetryClick(v));
            return viewHolder;
        }

        private void onRetryClick(View view) {
            if (currentCategory != null) {
                // Does nothing before a category is selected. Otherwise the guidance URL opens
                // with this screen's page name.
                WebNavigator.openUrl(RecipeHomeActivity.this, currentCategory.guidanceUrl, getPageName(), false);
            }
        }

        @Override
        public void bindHeader(RecyclerView.ViewHolder holder, Object data) {
            GuidanceViewHolder viewHolder = (GuidanceViewHolder)holder;
            // Fills the title pattern with the category name and sets the guidance text before the
            // superclass binds the header.
            viewHolder.titleView.setText(String.format("%s宝宝辅食营养指导", currentCategory.name));
            viewHolder.moreView.setText(currentCategory.guidance);
            super.bindHeader(holder, data);
        }

        public RecipeViewHolder createRecipeViewHolder(ViewGroup parent, int viewType) {
            View view = inflate(R.layout.pf, parent);

            RecipeViewHolder viewHolder = new RecipeViewHolder(view);

            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The tag holds the recipe that bindRecipe bound to this row. Its id is logged
                    // to both analytics trackers before the detail screen opens.
                    Recipe recipe = (Recipe) v.getTag(R.id.kl);
                    AnalyticsTracker.logEvent("e0436", String.valueOf(recipe.getId()));
                    Analytics.trackEventWithValue("supply_recipes_c", String.valueOf(recipe.getId()));
                    RecipeRouter.openDetail(RecipeHomeActivity.this, recipe.getId(), false, false);
                }
            });

            return viewHolder;
        }

        public void bindRecipe(RecipeViewHolder viewHolder, int position) {
            Recipe item = (Recipe) getItem(position);
            viewHolder.itemView.setTag(R.id.kl, item);
            viewHolder.imageView.setImageUri(item.getImgUrl());
            viewHolder.titleView.setText(item.getTitle());
            viewHolder.materialsView.setText(item.getMaterials());
            Recipe.Stat stat = item.stats;
            // Without stats the line is cleared, so a recycled row does not keep the previous
            // recipe's counts. Otherwise the read and favorite counts each pass through formatWan
            // into the R.string.bx pattern.
            if (stat == null) {
                viewHolder.statsView.setText(null);
            } else {
                viewHolder.statsView.setText(String.format(getResources().getString(R.string.bx),
                        NumberFormatUtils.formatWan(stat.readTotalQty),
                        NumberFormatUtils.formatWan(stat.favoritesQty)));
            }
        }
    }

    private static class RecipeViewHolder extends RecyclerView.ViewHolder {
        private RemoteImageView imageView;
        private TextView titleView;
        private TextView materialsView;
        private TextView statsView;

        private RecipeViewHolder(View itemView) {
            super(itemView);
            imageView = (RemoteImageView) itemView.findViewById(R.id.a7v);
            titleView = (TextView) itemView.findViewById(R.id.a7z);
            materialsView = (TextView) itemView.findViewById(R.id.a7w);
            statsView = (TextView) itemView.findViewById(R.id.a7y);
        }
    }

    private static class GuidanceViewHolder extends RecyclerView.ViewHolder {
        private TextView titleView;
        private MTextView moreView;
        private GuidanceViewHolder(View view) {
            super(view);
            Context context = view.getContext();
            titleView = (TextView) view.findViewById(com.umeng.R.id.title);
            moreView = (MTextView) view.findViewById(R.id.lh);
            // In the ellipsis text, indexes 0 to 2 are the three dots. The spans cover 3 up to 5,
            // the two characters after them, and give those characters their own color and size.
            SpannableStringBuilder ssb = SpannableStringBuilder.valueOf("...更多");
            ssb.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.e7)), 3, 5, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            ssb.setSpan(new AbsoluteSizeSpan(context.getResources().getDimensionPixelSize(R.dimen.jg)), 3, 5, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            moreView.setEllipsisChar(ssb);
        }
    }
}
