/*
 * Lists the account's favourited articles in a pull-to-refresh paged list and opens an article's
 * detail page on tap. The adapter drives paging: refresh() at inflate time makes it call
 * onPagerLoad with the page and count to fetch. The request's answer goes back through loadData or
 * onLoadError with the same LoadType, which tells the adapter how to apply it. The adapter shows
 * its own empty text and drawable when there is nothing to list. Each bound row keeps its article
 * as a keyed view tag, and the click listener reads it back.
 */
package com.evrodor.module.mother.ui;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.bumptech.glide.Glide;
import com.evrodor.common.util.DateUtils2;
import com.evrodor.common.widget.list.LoadType;
import com.evrodor.common.widget.list.PagerListener;
import com.evrodor.common.widget.list.PtrLazyListView;
import com.evrodor.common.widget.list.SimplePullListAdapter;
import com.evrodor.module.base.api.ApiException;
import com.evrodor.module.base.api.TypedApiCallback;
import com.evrodor.module.base.api.response.ApiResponse;
import com.evrodor.module.base.model.article.ArticleApi;
import com.evrodor.module.base.model.db.DBArticleFavorite;
import com.evrodor.module.base.route.MotherRouter;
import com.evrodor.module.base.ui.BaseFragment;
import com.evrodor.yeemiao.R;

import java.util.List;

/**
 * 收藏文章Fragment: the account's favoured articles (the first tab of the favourites screen), newest
 * first; a row opens the article's detail.
 */
@Route(path = MotherRouter.FAVORITE_ARTICLE)
public class FavoriteArticleFragment extends BaseFragment implements PagerListener {

    /**
     * Created in onViewInflated. The network callbacks write into it, so it has to exist before
     * the first page is requested.
     */
    private FavoriteArticleAdapter adapter;

    @Override
    public void onViewInflated(View view) {
        super.onViewInflated(view);
        PtrLazyListView listView = (PtrLazyListView) view.findViewById(R.id.a5g);
        adapter = new FavoriteArticleAdapter();
        listView.setAdapter(adapter);
        // The pager listener is set before refresh so that the first load request has a receiver.
        adapter.setPagerListener(this);
        adapter.refresh();
    }

    @Override
    public void onPagerLoad(final LoadType loadType, int nextPage, int requestNum) {
        // The activity is the request context. The page and count come straight from the adapter's
        // paging state.
        ArticleApi.getFavoriteArticles(getActivity(), nextPage, requestNum, new TypedApiCallback<List<DBArticleFavorite>>() {
            @Override
            public void onSuccess(ApiResponse<List<DBArticleFavorite>> response) {
                // The LoadType is passed back unchanged so the adapter applies the data to the
                // load that asked for it.
                adapter.loadData(loadType, response.getData());
            }

            @Override
            public void onError(ApiException e) {
                // Only the error's detail goes to the adapter, which decides how to show it for
                // this load type.
                adapter.onLoadError(loadType, e.getDetail());
            }
        });
    }

    @Override
    protected int getLayoutId() {
        return R.layout.s4;
    }

    private class FavoriteArticleAdapter extends SimplePullListAdapter<FavoriteArticleHolder, DBArticleFavorite> {

        @Override
        public FavoriteArticleHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = inflate(R.layout.item_my_favorite, parent);
            // The listener is attached once per created view. It reads the article from the tag
            // set at bind time, so a recycled view opens the article currently bound to it.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    DBArticleFavorite article = (DBArticleFavorite) v.getTag(R.id.kl);
                    // A view that has not been bound yet has no tag, so a tap on it is ignored.
                    if (article != null) {
                        // The stored article id is a string and is parsed to a long for the detail
                        // route. The current page info travels along with it.
                        MotherRouter.openActivityDetail(v.getContext(), Long.parseLong(article.getArticleId()), getPageInfo());
                    }
                }
            });
            return new FavoriteArticleHolder(view);
        }

        @Override
        public void onBindViewHolder(FavoriteArticleHolder holder, int position) {
            DBArticleFavorite article = getItem(position);
            // A keyed tag, so the click listener can find the article without using the view's
            // plain tag.
            holder.itemView.setTag(R.id.kl, article);
            Glide.with(holder.iconView).load(article.getImgUrl()).into(holder.iconView);
            holder.titleView.setText(article.getTitle());
            holder.summaryView.setText(article.getSummary());
            String favoriteTime = article.getFavoriteTime();
            // A row without a favourite time shows a fixed dash instead of a date.
            if (favoriteTime != null) {
                holder.dateView.setText(getString(R.string.favorite_date, DateUtils2.convertDateFormat(favoriteTime, "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm:ss")));
            } else {
                holder.dateView.setText("---");
            }
        }

        @Override
        protected String getEmptyText() {
            return getResources().getString(R.string.no_favorite);
        }

        @Override
        protected int getEmptyErrorCode() {
            return R.drawable.r4;
        }
    }

    /**
     * Holds the four row views, looked up once per created view, so binding does not search the
     * hierarchy again.
     */
    static class FavoriteArticleHolder extends RecyclerView.ViewHolder {
        ImageView iconView;
        TextView titleView;
        TextView summaryView;
        TextView dateView;

        FavoriteArticleHolder(View itemView) {
            super(itemView);
            iconView = (ImageView) itemView.findViewById(R.id.iv_icon);
            titleView = (TextView) itemView.findViewById(R.id.tv_title);
            summaryView = (TextView) itemView.findViewById(R.id.tv_summary);
            dateView = (TextView) itemView.findViewById(R.id.tv_date);
        }
    }
}
