/*
 * Shows the user's favorite recipes as a paged pull-to-refresh list and keeps it in step with the
 * detail screen. The adapter is created when the view is inflated and asks for pages through
 * onPagerLoad. onPagerLoad fetches from RecipeApi and hands the data or the error back to the
 * adapter with the same load type. Tapping a row opens RecipeDetailActivity for a result. When
 * that result says the recipe is no longer a favorite, onActivityResult removes the row locally
 * without reloading.
 */
package com.evrodor.module.recipe.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.evrodor.common.util.DateUtils2;
import com.evrodor.common.widget.RemoteImageView;
import com.evrodor.common.widget.list.LoadType;
import com.evrodor.common.widget.list.PagerListener;
import com.evrodor.common.widget.list.PtrLazyListView;
import com.evrodor.common.widget.list.SimplePullListAdapter;
import com.evrodor.module.base.api.ApiException;
import com.evrodor.module.base.api.TypedApiCallback;
import com.evrodor.module.base.api.response.ApiResponse;
import com.evrodor.module.base.api.response.result.FavoriteRecipe;
import com.evrodor.module.base.model.recipe.RecipeApi;
import com.evrodor.module.base.ui.BaseFragment;
import com.evrodor.yeemiao.R;

import java.util.List;

/**
 * 收藏辅食Fragment
 */
@Route(path = "/recipe/fragment/favorite")
public class FavoriteRecipeFragment extends BaseFragment implements PagerListener {
    private FavoriteRecipeAdapter favoriteAdapter;
    /**
     * Request code that onActivityResult checks to recognise results from the detail screen
     * started by a row tap.
     */
    public static int requestCode = 123;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onViewInflated(View view) {
        super.onViewInflated(view);

        PtrLazyListView listView = (PtrLazyListView) view.findViewById(R.id.a5g);
        favoriteAdapter = new FavoriteRecipeAdapter();
        listView.setAdapter(favoriteAdapter);
        // The pager listener is registered before refresh() is first called.
        favoriteAdapter.setPagerListener(this);

        favoriteAdapter.refresh();
    }


    private class FavoriteRecipeAdapter extends SimplePullListAdapter {

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createFavoriteViewHolder(parent, viewType);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
            bindFavorite((FavoriteRecipeViewHolder) viewHolder, position);
        }

        @Override
        protected int getEmptyErrorCode() {
            return R.drawable.r4;
        }

        @Override
        protected String getEmptyText() {
            return getResources().getString(R.string.hb);
        }

        public FavoriteRecipeViewHolder createFavoriteViewHolder(ViewGroup parent, int viewType) {
            View view = inflate(R.layout.km, parent);

            FavoriteRecipeViewHolder viewHolder = new FavoriteRecipeViewHolder(view);

            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The item is read from the tag written in bindFavorite, so a recycled view
                    // opens the recipe it shows now, not the one it was created for.
                    FavoriteRecipe recipe = (FavoriteRecipe) v.getTag(R.id.kl);
                    if (recipe != null) {
                        RecipeDetailActivity.start(FavoriteRecipeFragment.this, recipe.recipeId, requestCode);
                    }
                }
            });

            return viewHolder;
        }

        public void bindFavorite(FavoriteRecipeViewHolder viewHolder, int position) {
            FavoriteRecipe item = (FavoriteRecipe) getItem(position);

            viewHolder.itemView.setTag(R.id.kl, item);

            viewHolder.imageView.setImageUri(item.imgUrl);
            viewHolder.titleView.setText(item.title);
            viewHolder.materialsView.setText(item.materials);
            // A null createTime shows "---". Otherwise the value goes through convertDateFormat,
            // with yyyy-MM-dd as both input and output pattern, and is placed into the R.string.h_
            // format.
            String time = item.createTime;
            if (time != null) {
                time = DateUtils2.convertDateFormat(time, "yyyy-MM-dd", "yyyy-MM-dd");
                viewHolder.timeView.setText(getString(R.string.h_, time));
            } else {
                viewHolder.timeView.setText("---");
            }

        }
    }

    public static class FavoriteRecipeViewHolder extends RecyclerView.ViewHolder {
        RemoteImageView imageView;
        TextView titleView;
        TextView materialsView;
        TextView timeView;

        FavoriteRecipeViewHolder(View itemView) {
            super(itemView);
            imageView = (RemoteImageView) itemView.findViewById(R.id.uw);
            titleView = (TextView) itemView.findViewById(R.id.am3);
            materialsView = (TextView) itemView.findViewById(R.id.a7w);
            timeView = (TextView) itemView.findViewById(R.id.aji);
        }
    }

    @Override
    public void onPagerLoad(final LoadType loadType, final int page, int size) {
        // loadType is captured and passed back unchanged, so the adapter can apply the data or the
        // error to the load that asked for it. Page and size are forwarded just as the adapter
        // gave them.
        RecipeApi.fetchCollectList(getActivity(), page, size, new TypedApiCallback<List<FavoriteRecipe>>() {
            @Override
            public void onSuccess(ApiResponse<List<FavoriteRecipe>> response) {
                favoriteAdapter.loadData(loadType, response.getData());
            }

            @Override
            public void onError(ApiException e) {
                favoriteAdapter.onLoadError(loadType, e.getDetail());
            }
        });
    }


    @Override
    protected int getLayoutId() {
        return R.layout.s4;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == FavoriteRecipeFragment.requestCode && resultCode == Activity.RESULT_OK) {
            // A missing recipeId gives -1 and a missing isFavorite gives true, so a result without
            // that flag never removes a row.
            long recipeId = data.getLongExtra("recipeId", -1);
            boolean isFavorite = data.getBooleanExtra("isFavorite", true);
            List<FavoriteRecipe> recipes = favoriteAdapter.getItems();
            // Only the first row whose recipeId matches is removed, and only when isFavorite is
            // false. For recipeId 42 with false and that recipe at index 3, removeItem(3) runs and
            // the loop stops.
            for (int i = 0; i < recipes.size(); i++) {
                FavoriteRecipe recipe = recipes.get(i);
                if (recipe.recipeId == recipeId && !isFavorite) {
                    favoriteAdapter.removeItem(i);
                    break;
                }
            }
        }
    }
}
