/*
 * Shows baby food recipes grouped by category. It first fetches the category list, shows it as
 * indicator buttons and preselects one from the current child's age in months, then pages that
 * category's recipes into a pull-to-refresh list. The list adapter is created only after
 * categories arrive and gets this activity as its load listener, so page requests come back to
 * onLoad. onLoad reads the shared category field, which the preselection and button taps both set
 * through selectCategory before reloading. A toolbar action opens the selected category's guidance
 * page.
 */
package com.evrodor.module.recipe.ui;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import androidx.recyclerview.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.evrodor.common.widget.ButtonIndicatorView;
import com.evrodor.common.widget.EmptyView;
import com.evrodor.common.widget.RemoteImageView;
import com.evrodor.common.widget.dialog.ActionBarHost;
import com.evrodor.common.widget.list.ListAdapter;
import com.evrodor.common.widget.list.ListLoadListener;
import com.evrodor.common.widget.list.ListPage;
import com.evrodor.common.widget.list.PtrLazyListView;
import com.evrodor.module.base.api.TypedApiCallback;
import com.evrodor.module.base.api.ApiClient;
import com.evrodor.module.base.api.ApiException;
import com.evrodor.module.base.api.response.ApiResponse;
import com.evrodor.module.base.analytics.Analytics;
import com.evrodor.module.base.model.vo.Child;
import com.evrodor.module.base.model.vo.Recipe;
import com.evrodor.module.base.model.vo.RecipeCategory;
import com.evrodor.module.base.ui.ActionBarActivity;
import com.evrodor.module.base.util.UrlLauncher;
import com.evrodor.yeemiao.R;

import java.util.List;

/**
 *
 * 宝宝辅食食谱界面
 */
@Route(path = "/recipe/activity/list")
public class BabyRecipeActivity extends ActionBarActivity implements ListLoadListener {

    /**
     * Covers the screen while categories load or fail, and is hidden once they are shown.
     */
    private EmptyView emptyView;
    /**
     * 食谱列表
     */
    private PtrLazyListView listView;
    /**
     * 适配器
     */
    private RecipeListAdapter adapter;
    /**
     * 指示器
     */
    private ButtonIndicatorView indicator;
    /**
     * 食谱类别
     */
    private RecipeCategory category;

    /**
     * 初始化控件
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.baby_recipe_activity);

        emptyView = getEmptyView();

        initViews();
        // initViews must run first, because the category callback uses listView and indicator.
        loadCategories();
    }

    /**
     * 初始化控件
     */
    private void initViews() {
        setTitle("宝宝辅食食谱");

        listView = (PtrLazyListView) findViewById(R.id.ptr_lazy_list);

        indicator = (ButtonIndicatorView) findViewById(R.id.button_indicator);
    }

    /**
     * 获取分类
     */
    private void loadCategories() {
        emptyView.showLoading();
        ApiClient.getRecipeCategories(this, new TypedApiCallback<List<RecipeCategory>>() {
            @Override
            public void onSuccess(ApiResponse<List<RecipeCategory>> response) {
                List<RecipeCategory> categories = response.getData();
                // A null or empty list counts as a failure with a retry; the adapter is then not
                // created, so no recipe page is requested.
                if (categories == null || categories.size() == 0) {
                    emptyView.showError("加载失败，请重试", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            loadCategories();
                        }
                    });
                    return;
                }
                // The adapter exists only from here on; onLoad and selectCategory use it without a
                // null check.
                adapter = new RecipeListAdapter(BabyRecipeActivity.this, listView);
                continueLoadAfterRequestCategories(categories);
            }

            @Override
            public void onError(ApiException error) {
                // The server's error detail is shown with a retry that repeats the whole category
                // request.
                emptyView.showError(error.getDetail(), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        loadCategories();
                    }
                });
            }
        });
    }

    /**
     * 加载数据
     */
    @Override
    public void onLoad(final ListPage page, int action, int start) {
        // Reached through the adapter's load listener; start and action are passed through as
        // given, the current category's id chooses the recipes, and the page object is handed back
        // to the adapter with the result or error.
        ApiClient.getRecipes(this, start, action, category.id, new TypedApiCallback<List<Recipe>>() {
            @Override
            public void onSuccess(ApiResponse<List<Recipe>> response) {
                adapter.onLoadSuccess(page, response.getData());
            }

            @Override
            public void onError(ApiException error) {
                adapter.onLoadError(page, error);
            }
        });
    }

    /**
     * 展示分类，并选中与宝宝月龄相符的分类
     *
     * @param categories 分类
     */
    private void continueLoadAfterRequestCategories(List<RecipeCategory> categories) {
        ButtonIndicatorView.IndicatorAdapter indicatorAdapter = new CategoryIndicatorAdapter(categories);
        indicator.setAdapter(indicatorAdapter);
        indicator.setAnimationEnable(true);
        // The listener is set before selectCategory below triggers the first reload.
        adapter.setLoadListener(this);
        int size = categories.size();
        int pos = 0;
        Child child = getUser().getCurrentChild();
        // With no current child the month age stays 0, which selects the first category.
        int monthAge = 0;
        if (child != null) {
            monthAge = (int) Math.floor(getUser().getCurrentChild().getMonthAge());
        }
        // Under 6 months the first category is used and over 12 the last; from 6 to 12 it is the
        // first category whose age is at least the month age, else the last. For example, with
        // category ages 6, 8, 10, 12, a child of 7.9 months floors to 7 and gets index 1, one of
        // 15 months gets index 3 and one of 3 months gets index 0.
        if (monthAge >= 6) {
            pos = size - 1;
            if (monthAge <= 12) {
                for (int i = 0; i < size; i++) {
                    RecipeCategory category = categories.get(i);
                    if (monthAge <= category.age) {
                        pos = i;
                        break;
                    }
                }
            }
        }
        // This selection starts the first recipe load.
        indicator.setCurrentButton(pos);
        selectCategory(categories.get(pos));
        hideEmptyView();

        addActionItem(new ActionBarHost.ActionItem("营养指导", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Before any category is selected the action does nothing; afterwards it opens the
                // current category's guidance URL.
                if (category != null) {
                    UrlLauncher.open(BabyRecipeActivity.this, category.guidanceUrl, "营养指导", "宝宝辅食食谱", false);
                }

            }
        }));
    }

    /**
     * 设置分类
     *
     * @param category 分类
     */
    private void selectCategory(RecipeCategory category) {
        // The field is replaced before the reload so the next onLoad requests recipes of the new
        // category.
        this.category = category;
        adapter.reload();
    }

    /**
     * Feeds the indicator one button per category, labelled with its name; choosing a button logs
     * an analytics event with that name and selects the category.
     */
    private class CategoryIndicatorAdapter extends ButtonIndicatorView.IndicatorAdapter {

        /**
         * Returned as the selected-state colors; built from resources on first use and then
         * cached.
         */
        private int[] backgroundColors;

        /**
         * Returned as the normal-state colors, likewise built lazily and cached.
         */
        private int[] textColors;

        private List<RecipeCategory> categories;

        CategoryIndicatorAdapter(List<RecipeCategory> categories) {
            this.categories = categories;
        }

        @Override
        public int getCount() {
            // A null list yields no buttons.
            return categories != null ? categories.size() : 0;
        }

        @Override
        protected int[] getSelectedColors() {
            if (backgroundColors == null) {
                backgroundColors = new int[]{getResources().getColor(R.color.white), getResources().getColor(R.color.theme_color), getResources().getColor(R.color.theme_color)};
            }
            return backgroundColors;
        }

        @Override
        protected int[] getNormalColors() {
            if (textColors == null) {
                textColors = new int[]{getResources().getColor(R.color.theme_text_descr_color), getResources().getColor(R.color.gray_ededed), getResources().getColor(R.color.white)};
            }
            return textColors;
        }

        @Override
        protected String getButtonText(final int position) {
            return categories.get(position).name;
        }

        @Override
        protected void onButtonSelected(int position) {
            Analytics.trackEventWithValue("e0434", String.valueOf(categories.get(position).name));

            selectCategory(categories.get(position));
        }
    }

    /**
     * Caches the image and four text views of one recipe row so binding does not look them up
     * again.
     */
    private static class RecipeViewHolder extends RecyclerView.ViewHolder {
        private RemoteImageView image;
        private TextView title;
        private TextView materials;
        private TextView time;
        private TextView author;

        private RecipeViewHolder(View itemView) {
            super(itemView);

            image = (RemoteImageView) itemView.findViewById(R.id.recipe_img);
            title = (TextView) itemView.findViewById(R.id.recipe_title);
            materials = (TextView) itemView.findViewById(R.id.recipe_materials);
            time = (TextView) itemView.findViewById(R.id.recipe_time);
            author = (TextView) itemView.findViewById(R.id.recipe_author);
        }
    }

    /**
     * Creates and binds recipe rows; paging and item storage come from the ListAdapter base and
     * are read here through getItem.
     */
    public class RecipeListAdapter extends ListAdapter {

        public RecipeListAdapter(Activity activity, PtrLazyListView listView) {
            super(activity, listView);

            // The content view may be null, so the transparent background is set only when it
            // exists.
            if (contentView != null) {
                contentView.setBackgroundColor(Color.TRANSPARENT);
            }


        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createRecipeHolder(parent, viewType);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindRecipe((RecipeViewHolder) holder, position);
        }

        public RecipeViewHolder createRecipeHolder(final ViewGroup parent, int viewType) {
            View view = inflate(R.layout.item_recipe, parent);
            final RecipeViewHolder holder = new RecipeViewHolder(view);
            // One listener per holder reads the recipe from the view tag at click time, so a
            // recycled row opens the recipe it currently shows; it logs the recipe id and then
            // opens the detail screen.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Recipe recipe = (Recipe) v.getTag(R.id.data);
                    Analytics.trackEventWithValue("e0436", String.valueOf(recipe.id));

                    RecipeDetailActivity.launch(BabyRecipeActivity.this, recipe.id);
                }
            });
            return holder;
        }

        public void bindRecipe(RecipeViewHolder holder, int position) {
            Recipe recipe = (Recipe) getItem(position);
            // The click listener reads this tag, so it must be set on every bind.
            holder.itemView.setTag(R.id.data, recipe);
            holder.image.setImageUri(recipe.imgUrl);
            holder.title.setText(recipe.title);
            holder.materials.setText(recipe.materials);
            // A positive time such as 15 shows "用时 15分钟"; otherwise the text is cleared so a
            // recycled row keeps no old value.
            if (recipe.productTime > 0) {
                holder.time.setText(String.format("用时 %s分钟", recipe.productTime));
            } else {
                holder.time.setText("");
            }

            holder.author.setText(recipe.author);
        }
    }

}
