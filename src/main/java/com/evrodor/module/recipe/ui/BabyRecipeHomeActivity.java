/*
 * Shows baby food recipes grouped by category, with one indicator button per category above a
 * paged, pull-to-refresh list. Startup loads the categories, builds the list adapter and the
 * button adapter, and picks a first category from the current child's month age. Choosing a button
 * stores it in selectedCategory and reloads the list. The list then calls back loadPage, which
 * fetches that category's recipes one page at a time and hands them to the adapter. Both adapters
 * and loadPage read the shared selectedCategory and recipeAdapter fields, so the adapter must
 * exist before any button is selected.
 */
package com.evrodor.module.recipe.ui;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import androidx.recyclerview.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.ixlefen.MTextView;
import com.evrodor.common.util.NumberFormatUtils;
import com.evrodor.common.util.StringUtils;
import com.evrodor.common.widget.ButtonIndicatorView;
import com.evrodor.common.widget.EmptyView;
import com.evrodor.common.widget.RemoteImageView;
import com.evrodor.common.widget.list.PtrLazyListView;
import com.evrodor.common.widget.list.ListPage;
import com.evrodor.common.widget.list.PageLoader;
import com.evrodor.common.widget.list.LazyListAdapter;
import com.evrodor.module.base.anlysis.AnalysisManager;
import com.evrodor.module.base.model.service.UserService;
import com.evrodor.module.base.model.service.Analytics;
import com.evrodor.module.base.model.service.PendingRequest;
import com.evrodor.module.base.model.service.RecipeService;
import com.evrodor.module.base.model.vo.Recipe;
import com.evrodor.module.base.model.vo.RecipeCategory;
import com.evrodor.module.base.ui.ActionBarActivity;
import com.evrodor.module.base.util.WebUtils;
import com.evrodor.yeemiao.R;

import java.util.List;

/**
 * 宝宝辅食主页
 */
@Route(path = "/recipe/activity/list")
public class BabyRecipeHomeActivity extends ActionBarActivity implements PageLoader {
    private PtrLazyListView listView;
    private ButtonIndicatorView indicatorView;
    private EmptyView emptyView;
    private RecipeListAdapter recipeAdapter;
    /**
     * Stays null until the first onSelected call, and loadPage and the header binding dereference
     * it, so no page may load before a category is chosen.
     */
    private RecipeCategory selectedCategory;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.baby_recipe_activity);
        // Fetched before loadCategories runs, because that method immediately calls showLoading on
        // it.
        emptyView = getEmptyView();
        initViews();
        loadCategories();
    }

    private void initViews() {
        setTitle("宝宝辅食食谱");
        listView = findViewById(R.id.ptr_lazy_list);
        indicatorView = findViewById(R.id.button_indicator);
    }

    /**
     * Either failure branch installs a click handler that calls this method again, so the user can
     * retry as often as needed from the error view.
     */
    private void loadCategories() {
        emptyView.showLoading();
        RecipeService.getInstance().getRecipeCategories(new PendingRequest.Callback<List<RecipeCategory>>() {
            @Override
            public void onSuccess(int code, List<RecipeCategory> result, boolean isCache) {
                // An empty or null category list is treated as a failure, because the screen
                // cannot work without at least one button.
                if (result == null || result.size() == 0) {
                    emptyView.showError("加载失败，请重试", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            loadCategories();
                        }
                    });
                } else {
                    // Built before the indicator gets its adapter and current button, because
                    // onSelected calls recipeAdapter.reload() and would fail on a null adapter.
                    recipeAdapter = new RecipeListAdapter(BabyRecipeHomeActivity.this, listView);
                    CategoryIndicatorAdapter indicatorAdapter = new CategoryIndicatorAdapter(result);
                    indicatorView.setAdapter(indicatorAdapter);
                    indicatorView.setAnimationEnable(true);
                    recipeAdapter.setPageLoader(BabyRecipeHomeActivity.this);
                    int position = 0;
                    int size = result.size();
                    int age = 0;
                    // Month age is floored to whole months, so 7.9 becomes 7; without a current
                    // child the age stays 0, which selects the first category.
                    if (UserService.getInstance().getCurrentUser().getCurrentChild() != null) {
                        age = (int) Math.floor(UserService.getInstance().getCurrentUser().getCurrentChild().getMonthAge());
                    }
                    // Under 6 months: first category; otherwise the first category covering the age, or the last one
                    if (age >= 6) {
                        // This default to the last category covers ages over 12, and ages up to 12
                        // that no category's age reaches.
                        position = size - 1;
                        if (age <= 12) {
                            // Picks the first category whose age is at least the child's age. With
                            // category ages 6, 8 and 10 and a child aged 7, the check fails at 6
                            // and passes at 8, so position becomes 1.
                            for (int i = 0; i < size; i++) {
                                if (age <= result.get(i).age) {
                                    position = i;
                                    break;
                                }
                            }
                        }
                    }
                    indicatorView.setCurrentButton(position);
                    showContentView();
                }
            }

            @Override
            public void onError(int code, String msg) {
                // Shows the service's own message, unlike the empty-result branch, which uses a
                // fixed text.
                emptyView.showError(msg, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        loadCategories();
                    }
                });
            }
        });
    }

    @Override
    public void loadPage(final ListPage controller, int pageNo, int pageSize) {
        RecipeService.getInstance().getRecipeList(selectedCategory.id, pageNo, pageSize, new PendingRequest.Callback<List<Recipe>>() {
            @Override
            public void onSuccess(int code, List<Recipe> result, boolean isCache) {
                recipeAdapter.onLoadSuccess(controller, result);
            }

            @Override
            public void onError(int code, String msg) {
                recipeAdapter.onLoadFailed(controller, msg);
            }
        });
    }

    @Override
    public void onBackPressed() {
        finishActivity();
    }

    private static class CategoryHeaderHolder extends RecyclerView.ViewHolder {

        private TextView titleText;
        private MTextView detailText;

        private CategoryHeaderHolder(View itemView) {
            super(itemView);
            Context context = itemView.getContext();
            titleText = itemView.findViewById(R.id.title);
            detailText = itemView.findViewById(R.id.detail_text);
            // The spans cover indices 3 to 5, the two characters after the three dots, and give
            // them link colour and their own text size. The result is used as the ellipsis that
            // marks guidance text as truncated and clickable.
            SpannableStringBuilder stringBuilder = SpannableStringBuilder.valueOf("...更多");
            stringBuilder.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.theme_web_link_blue)), 3, 5, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            stringBuilder.setSpan(new AbsoluteSizeSpan(context.getResources().getDimensionPixelSize(R.dimen.w32)), 3, 5, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            detailText.setEllipsisChar(stringBuilder);
        }
    }

    private static class RecipeViewHolder extends RecyclerView.ViewHolder {

        private RemoteImageView image;
        private TextView titleText;
        private TextView materialsText;
        private TextView statText;

        private RecipeViewHolder(View itemView) {
            super(itemView);
            image = itemView.findViewById(R.id.recipe_img);
            titleText = itemView.findViewById(R.id.recipe_title);
            materialsText = itemView.findViewById(R.id.recipe_materials);
            statText = itemView.findViewById(R.id.recipe_stat);
        }

    }

    private class CategoryIndicatorAdapter extends ButtonIndicatorView.IndicatorAdapter {

        private List<RecipeCategory> categories;
        /**
         * Both colour arrays hold three entries, are built on first request and then reused for
         * later calls.
         */
        private int[] backgroundColors;
        private int[] textColors;

        CategoryIndicatorAdapter(List<RecipeCategory> source) {
            categories = source;
        }

        @Override
        protected int[] getBackgroundColors() {
            if (backgroundColors == null) {
                backgroundColors = new int[]{getResources().getColor(R.color.white), getResources().getColor(R.color.theme_color),
                        getResources().getColor(R.color.theme_color)};
            }

            return backgroundColors;
        }

        @Override
        protected int[] getTextColors() {
            if (textColors == null) {
                textColors = new int[]{getResources().getColor(R.color.theme_text_descr_color), getResources().getColor(R.color.gray_ededed),
                        getResources().getColor(R.color.white)};
            }

            return textColors;
        }

        @Override
        public int getCount() {
            // Gives zero instead of failing when no category list was passed in.
            return categories != null ? categories.size() : 0;
        }

        @Override
        protected String getTitle(int postion) {
            return categories.get(postion).name;
        }

        @Override
        protected void onSelected(int position, boolean isClick) {
            RecipeCategory category = categories.get(position);
            if (category != null) {
                if (isClick) {
                    AnalysisManager.onEvent("supply_month_c", category.id);
                    Analytics.logEvent("e0434", category.name);
                }
                // Compares ids rather than object identity, so an equal category from a fresh list
                // does not count as a change.
                if (selectedCategory == null || category.id != selectedCategory.id) {
                    onPageLeave();
                    onPageEnter();
                    logPageView("supply_monthpage_v", category.id, null);
                }
                // Assigned before reload so that loadPage and the header read the new category.
                selectedCategory = category;
                recipeAdapter.reload();
            }

        }
    }

    public class RecipeListAdapter extends LazyListAdapter {

        @Override
        public boolean hasHeader() {
            // The guidance header is shown only when recipes are loaded and the category has
            // non-empty guidance, so an empty or failed list never shows a header alone.
            return items.size() > 0 && selectedCategory != null && !StringUtils.isEmpty(selectedCategory.guidance);
        }

        public RecipeListAdapter(Activity context, PtrLazyListView ptrLazyListView) {
            super(context, ptrLazyListView);
            if (stateView != null) {
                // Colour 0 is fully transparent ARGB, so the state view shows the activity
                // background behind it.
                stateView.setBackgroundColor(0);
            }
        }

        @Override
        public void onBindHeaderViewHolder(RecyclerView.ViewHolder holder, Object item) {
            CategoryHeaderHolder header = (CategoryHeaderHolder) holder;
            header.titleText.setText(String.format("%s宝宝辅食营养指导", selectedCategory.name));
            header.detailText.setText(selectedCategory.guidance);

            // The texts are set first, and the base class's header binding then runs with the
            // holder already filled.
            super.onBindHeaderViewHolder(holder, item);
        }

        @Override
        public RecyclerView.ViewHolder onCreateHeaderViewHolder(ViewGroup parent) {
            final CategoryHeaderHolder header = new CategoryHeaderHolder(inflate(R.layout.item_recipe_category_header, parent));
            // One listener per header holder reads selectedCategory when clicked, so it always
            // opens the guidance link of the category shown at that moment.
            header.detailText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (selectedCategory != null) {
                        WebUtils.openWeb(BabyRecipeHomeActivity.this, selectedCategory.guidanceUrl, "营养指导", "宝宝辅食食谱", false);
                    }
                }
            });
            return header;
        }

        @Override
        public RecyclerView.ViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
            return createRecipeHolder(parent, viewType);
        }

        @Override
        public void onBindItemViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
            bindRecipeHolder((RecipeViewHolder) viewHolder, position);
        }

        public RecipeViewHolder createRecipeHolder(ViewGroup parent, int viewType) {
            View itemView = inflate(R.layout.item_recipe, parent);
            RecipeViewHolder holder = new RecipeViewHolder(itemView);
            // One listener is created per holder, not per bind; it reads the recipe from the view
            // tag that bindRecipeHolder sets, so recycled views open the recipe they currently
            // show.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Recipe temp = (Recipe) v.getTag(R.id.data);
                    Analytics.logEvent("e0436", String.valueOf(temp.getId()));
                    AnalysisManager.onEvent("supply_recipes_c", String.valueOf(temp.getId()));
                    RecipeDetailActivity.launch((Context) BabyRecipeHomeActivity.this, temp.getId());
                }
            });
            return holder;
        }

        public void bindRecipeHolder(RecipeViewHolder viewHolder, int position) {
            Recipe item = (Recipe) getItem(position);
            // Must stay in step with the click listener in createRecipeHolder, which casts this
            // tag back to Recipe.
            viewHolder.itemView.setTag(R.id.data, item);
            viewHolder.image.setImageUri(item.getImgUrl());
            viewHolder.titleText.setText(item.getTitle());
            viewHolder.materialsText.setText(item.getMaterials());
            Recipe.Stat stat = item.stats;
            // The text is cleared for recipes without stats, so a recycled view does not keep the
            // previous recipe's counts.
            if (stat == null) {
                viewHolder.statText.setText(null);
            } else {
                // Read and favourite counts are each passed through NumberFormatUtils.formatWan
                // before going into the format string.
                viewHolder.statText.setText(String.format("%1$s浏览 · %2$s收藏", NumberFormatUtils.formatWan(stat.readTotalQty), NumberFormatUtils.formatWan(stat.favoritesQty)));
            }
        }
    }
}
