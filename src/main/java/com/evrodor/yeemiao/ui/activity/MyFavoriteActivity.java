/*
 * Lists favorite articles in a pull-to-refresh list that loads page by page. The adapter's
 * listener fills it from the locally stored favorites, and loads server pages on request. An
 * ArticleEvent only sets hasChanged, and the next onResume reloads from the start. FavoriteAdapter
 * builds each row through ViewHolder and opens the article on click.
 */
package com.evrodor.yeemiao.ui.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.evrodor.yeemiao.R;
import com.evrodor.yeemiao.event.ArticleEvent;
import com.evrodor.yeemiao.model.api.API;
import com.evrodor.yeemiao.model.api.HError;
import com.evrodor.yeemiao.model.api.ResponseListener;
import com.evrodor.yeemiao.model.api.response.ArticleFavoriteListResponse;
import com.evrodor.module.base.model.db.DBArticleFavorite;
import com.evrodor.yeemiao.util.ImageUtils;
import com.evrodor.yeemiao.util.TimeUtils;
import com.evrodor.yeemiao.vo.Article;
import com.evrodor.yeemiao.widget.list.PtrLazyListView;
import com.evrodor.yeemiao.widget.list.PtrLazyLoadAdapter;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class MyFavoriteActivity extends ActionBarActivity {

    private FavoriteAdapter adapter;

    @BindView(R.id.ptr_lazy_list)
    PtrLazyListView mListView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ptr_lazy_listview_layout);
        setTitle(R.string.my_favorite);
        ButterKnife.bind(this);
        // The activity registers here and unregisters in onDestroy, so ArticleEvents arrive for
        // its whole life, including while it is paused.
        EventBus.getDefault().register(this);
        adapter = new FavoriteAdapter(this, mListView);
        adapter.setOnPtrLazyLoadPagerListener(new PtrLazyLoadAdapter.OnPtrLazyLoadPagerListener() {

            @Override
            public void onLocal() {
                super.onLocal();
                List<DBArticleFavorite> arts = Article.getFavorites();
                adapter.fillLocalData(arts);
            }

            @Override
            public void onLoad(final int type, final int page, int pageSize) {
                API.getFavoriteArticles(MyFavoriteActivity.this, page, pageSize, new ResponseListener<ArticleFavoriteListResponse>() {

                    @Override
                    public void onSuccess(ArticleFavoriteListResponse response) {
                        List<DBArticleFavorite> arts = response.getData();
                        // Only page 1 rewrites the store: all stored favorites are deleted and
                        // page 1 is saved in their place. For example, after pages 1 and 2 load,
                        // only page 1's items remain stored, though both pages are shown.
                        if (page == 1) {
                            Article.deleteAllFavorites();
                            Article.saveFavorites(arts);
                        }
                        adapter.fillData(type, arts);
                    }

                    @Override
                    public void onError(HError error) {
                        // On failure the adapter is told with the same type, and the stored
                        // favorites are left untouched.
                        adapter.onLoadError(type);
                    }
                });
            }
        });
        adapter.resetAndLoad();
    }

    /**
     * onEventMainThread sets this flag and onResume clears it, so several events before one resume
     * cause a single reload.
     */
    private boolean hasChanged = false;

    @Override
    protected void onResume() {
        super.onResume();
        if (hasChanged) {
            adapter.resetAndLoad();
            hasChanged = false;
        }
    }

    @Subscribe
    public void onEventMainThread(ArticleEvent event) {
        hasChanged = true;
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }


    public class FavoriteAdapter extends PtrLazyLoadAdapter<DBArticleFavorite> {

        public FavoriteAdapter(Activity context, PtrLazyListView listview) {
            super(context, listview);
        }

        @Override
        protected int getEmptyHintText() {
            return R.string.no_favorite;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final DBArticleFavorite article = getItem(position);
            ViewHolder holder;
            if (convertView == null) {
                convertView = inflate(R.layout.item_my_favorite);
                holder = new ViewHolder(convertView);
                // The holder goes in the untagged slot and the article in the R.id.item slot, so
                // the two do not overwrite each other.
                convertView.setTag(holder);
                convertView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View paramView) {
                        // The listener is set only when a row is inflated. It therefore reads the
                        // article from the tag at click time, because a captured article would be
                        // stale once the row is recycled.
                        DBArticleFavorite art = (DBArticleFavorite) paramView.getTag(R.id.item);
                        ArticleDetailActivity.launch(context, art, getString(R.string.my_favorite));
                    }
                });
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // This tag is reset on every call, for new and recycled rows, so it always matches the
            // row's current item.
            convertView.setTag(R.id.item, article);
            ImageUtils.into(MyFavoriteActivity.this, holder.ivIcon, article.getImgUrl());
            holder.tvTitle.setText(article.getTitle());
            holder.tvSummary.setText(article.getSummary());
            String favoriteTime = article.getFavoriteTime();
            // A null favorite time shows "---". Otherwise the time is reformatted with the same
            // pattern for input and output and placed into favorite_date.
            if (favoriteTime != null) {
                String formatDate = TimeUtils.format(favoriteTime, "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm:ss");
                holder.tvDate.setText(getString(R.string.favorite_date, formatDate));
            } else {
                holder.tvDate.setText("---");
            }
            return convertView;
        }
    }

    public static class ViewHolder {
        @BindView(R.id.tv_date)
        TextView tvDate;

        @BindView(R.id.tv_summary)
        TextView tvSummary;

        @BindView(R.id.tv_title)
        TextView tvTitle;

        @BindView(R.id.iv_icon)
        ImageView ivIcon;

        ViewHolder(View v) {
            ButterKnife.bind(this, v);
        }
    }
}
