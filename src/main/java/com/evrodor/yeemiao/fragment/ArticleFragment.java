/*
 * Shows one category's articles in a pull-to-refresh, lazily paged list, with the category code
 * and label taken from the fragment arguments. onInflateView builds an ArticleAdapter over the
 * list view, attaches an ArticleOnPtrLazyLoadPagerListener that shares the same adapter and
 * category code, and then starts loading. The listener fills the adapter from the local Article
 * store in onLocal and from ApiRequests.getArticles in onLazy and onPull. Fetched first pages are
 * written back to the store, so the cached copy follows the latest server results. The adapter
 * binds each Article to a recycled row and opens the detail screen when a row is tapped.
 */
package com.evrodor.yeemiao.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.evrodor.yeemiao.R;
import com.evrodor.yeemiao.activity.ArticleDetailActivity;
import com.evrodor.yeemiao.activity.BaseActivity;
import com.evrodor.yeemiao.api.ApiRequests;
import com.evrodor.yeemiao.model.api.response.ArticleListResponse;
import com.evrodor.module.base.model.db.DBStats;
import com.evrodor.yeemiao.net.request.ApiCallback;
import com.evrodor.yeemiao.net.request.ApiError;
import com.evrodor.yeemiao.util.DateUtils;
import com.evrodor.yeemiao.util.ImageLoader;
import com.evrodor.yeemiao.util.StringUtils;
import com.evrodor.yeemiao.vo.Article;
import com.evrodor.yeemiao.widget.list.LazyLoadPager;
import com.evrodor.yeemiao.widget.list.PtrLazyListView;

import java.util.List;

public class ArticleFragment extends BaseFragment {

    private PtrLazyListView mListView;
    private ArticleAdapter adapter;

    /**
     * Both stay null when the fragment is created without arguments. The label also serves as the
     * analytics page name and as the label passed to the detail screen.
     */
    private String categoryCode;
    private String categoryLabel;

    @Override
    protected int getContentViewId() {
        return R.layout.ptr_lazy_listview_layout;
    }

    @Override
    public void onInflateView(View view) {
        super.onInflateView(view);

        Bundle bundle = this.getArguments();

        // Without arguments the category code stays null, so the adapter and the listener are
        // built for a null category.
        if (bundle != null) {
            categoryCode = bundle.getString("categoryCode");
            categoryLabel = bundle.getString("categoryLabel");
        }

        mListView = (PtrLazyListView) view.findViewById(R.id.ptr_lazy_list);
        adapter = new ArticleAdapter(getActivity(), mListView, categoryCode, categoryLabel);

        // The listener is attached before resetAndLoad, so it is already in place when loading
        // starts.
        adapter.setOnPtrLazyLoadPagerListener(new ArticleOnPtrLazyLoadPagerListener(getActivity(), adapter, categoryCode));
        adapter.resetAndLoad();

    }

    @Override
    protected String getStatPageName() {
        return categoryLabel;
    }

    /**
     * 内容适配器
     */
    public static class ArticleAdapter extends LazyLoadPager<Article> {

        private String categoryCode;
        String categoryLabel;

        public ArticleAdapter(Context context, PtrLazyListView listView, String categoryCode, String categoryLabel) {
            super(context, listView);
            this.categoryCode = categoryCode;
            this.categoryLabel = categoryLabel;
        }

        @Override
        protected int getEmptyHintText() {
            return R.string.not_found_art;
        }

        @Override
        public View getView(int i, View v, ViewGroup vg) {
            // mDataSource is indexed by row position, so i must lie within the pager's current
            // item count.
            Article item = mDataSource.get(i);
            ViewHolder holder = null;
            // A freshly inflated row gets its holder in the default tag and one click listener for
            // its whole life. A recycled row reuses both.
            if (v == null) {
                v = inflatView(R.layout.item_article);
                holder = new ViewHolder();
                holder.tvFeature = (TextView) v.findViewById(R.id.tv_feature);
                holder.ivIcon = (ImageView) v.findViewById(R.id.iv_icon);
                holder.tvTitle = (TextView) v.findViewById(R.id.tv_title);
                holder.tvSummary = (TextView) v.findViewById(R.id.tv_summary);
                holder.tvReadTotal = (TextView) v.findViewById(R.id.tv_readTotalQty);
                holder.tvDate = (TextView) v.findViewById(R.id.tv_date);
                v.setTag(holder);

                v.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The article is read from the R.id.item tag at click time instead of
                        // being captured, because the row is rebound to other articles as it is
                        // recycled.
                        Article item = (Article) view.getTag(R.id.item);

                        ArticleDetailActivity.launch(mContext, item, categoryLabel);
                    }
                });
            } else {
                holder = (ViewHolder) v.getTag();
            }
            // The item tag is reset on every call so that clicks always point at the article this
            // row currently shows.
            v.setTag(R.id.item, item);

            // Both branches set visibility explicitly, so a recycled row does not keep a previous
            // article's feature label.
            if (!StringUtils.isEmpty(item.getFeatureName())) {
                holder.tvFeature.setVisibility(View.VISIBLE);
                holder.tvFeature.setText(item.getFeatureName());
            } else {
                holder.tvFeature.setVisibility(View.GONE);
            }

            ImageLoader.display(holder.ivIcon, item.getImgUrl());

            holder.tvTitle.setText(item.getTitle());
            holder.tvSummary.setText(item.getSummary());

            DBStats stats = item.getStats();

            // Articles without stats show a read count of 0 rather than a stale count left from a
            // recycled row.
            if (stats != null) {
                holder.tvReadTotal.setText(String.valueOf(stats.getReadTotalQty()));
            } else {
                holder.tvReadTotal.setText("0");
            }
            //分类 003001 不显示时间
            if (!"003001".equals(this.categoryCode)) {
                String date = DateUtils.format(item.getPublishTime(), "yyyy-MM-dd", "yyyy-MM-dd");
                holder.tvDate.setText(date);
            }

            return v;
        }

        /**
         * Holds the row's child views so that rebinding skips findViewById after the first
         * inflation.
         */
        public class ViewHolder {
            public TextView tvFeature;
            public ImageView ivIcon;
            public TextView tvTitle;
            public TextView tvSummary;
            public TextView tvReadTotal;
            public TextView tvDate;
        }

    }

    /**
     * 内容分页加载回调
     */
    public static class ArticleOnPtrLazyLoadPagerListener extends LazyLoadPager.LazyLoadCallback {
        String categoryCode;
        ArticleAdapter adapter;
        private BaseActivity context;

        public ArticleOnPtrLazyLoadPagerListener(Activity context, ArticleAdapter adapter, String categoryCode) {
            // The Activity is cast to BaseActivity, so a host of any other type throws
            // ClassCastException when the fragment builds this listener.
            this.context = (BaseActivity) context;
            this.adapter = adapter;
            this.categoryCode = categoryCode;
        }

        @Override
        public void onLocal() {
            super.onLocal();
            // The cached rows for the category go to the adapter through fillLocalData.
            List<Article> local = Article.getByCategory(categoryCode);
            adapter.fillLocalData(local);
        }

        @Override
        public void onLazy(final int page, int pageSize) {
            ApiRequests.getArticles(context, categoryCode, page, pageSize, new ApiCallback<ArticleListResponse>() {

                @Override
                public void onSuccess(ArticleListResponse result) {

                    // Only the first page replaces the category's cached rows: old rows are
                    // deleted and the new ones written with insertOrReplaceInTx. Later pages are
                    // displayed but never stored.
                    if (page == 1) {
                        Article.deleteByCategory(categoryCode);
                        Article.insertOrReplaceInTx(result.getData());
                    }

                    // Every successful page, first or later, goes to fillLazyData; failures go to
                    // onLazyDataError.
                    adapter.fillLazyData(result.getData());
                }

                @Override
                public void onError(ApiError error) {

                    adapter.onLazyDataError();
                }

            });
        }

        @Override
        public void onPull(int page, int pageSize) {
            ApiRequests.getArticles(context, categoryCode, page, pageSize, new ApiCallback<ArticleListResponse>() {

                @Override
                public void onSuccess(ArticleListResponse result) {

                    // A pull always replaces the category's cached rows with the returned page,
                    // whatever page number it is given, before fillPullData shows it.
                    Article.deleteByCategory(categoryCode);
                    Article.insertOrReplaceInTx(result.getData());

                    adapter.fillPullData(result.getData());
                }

                @Override
                public void onError(ApiError error) {

                    adapter.onPullDataError();
                }
            });
        }

    }

}
