/*
 * Lists the articles of one category in a lazily paged pull-to-refresh list, and opens an
 * article's detail screen when its row is tapped. Loading goes through ArticleLoadPagerListener.
 * onLocal fills the list from the articles stored for the category. onLoad requests a page from
 * the server, filtered by the current child's region and age, and replaces the stored articles
 * when page 1 arrives. getView recycles rows through ViewHolder and stores each row's Article
 * under R.id.item for the holder's click handler to read back.
 */
package com.evrodor.yeemiao.ui.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.evrodor.yeemiao.R;
import com.evrodor.yeemiao.YeemiaoApp;
import com.evrodor.yeemiao.model.api.API;
import com.evrodor.yeemiao.model.api.HError;
import com.evrodor.yeemiao.model.api.ResponseListener;
import com.evrodor.yeemiao.model.api.response.ArticleListResponse;
import com.evrodor.module.base.model.db.DBStats;
import com.evrodor.yeemiao.ui.activity.ArticleDetailActivity;
import com.evrodor.yeemiao.ui.activity.BaseActivity;
import com.evrodor.yeemiao.util.ImageUtils;
import com.evrodor.yeemiao.util.StringUtils;
import com.evrodor.yeemiao.vo.Article;
import com.evrodor.module.base.model.vo.Child;
import com.evrodor.yeemiao.widget.list.PtrLazyListView;
import com.evrodor.yeemiao.widget.list.PtrLazyLoadAdapter;

import java.util.List;

public class ArticleAdapter extends PtrLazyLoadAdapter<Article> {

	/**
	 * The category code selects which articles are loaded and stored. The label is passed on to
	 * the detail screen.
	 */
	private String categoryCode;
	private String categoryLabel;

	public ArticleAdapter(Activity context, PtrLazyListView listView, String categoryCode, String categoryLabel) {
		super(context, listView);

		this.categoryCode = categoryCode;
		this.categoryLabel = categoryLabel;
		// Registers the listener that supplies both the stored and the server pages for this
		// category.
		setOnPtrLazyLoadPagerListener(new ArticleLoadPagerListener(context, categoryCode));
	}

	@Override
	protected int getEmptyHintText() {
		return R.string.not_found_art;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			// ViewHolder's constructor puts itself into the view's default tag, which the else
			// branch reads back. The article goes under the separate R.id.item key so that the two
			// tags do not overwrite each other.
			convertView = inflate(R.layout.item_article);
			holder = new ViewHolder(convertView);

		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		Article article = dataSource.get(position);
		// This tag is rewritten on every call so that tapping a recycled row opens the article it
		// now shows.
		convertView.setTag(R.id.item, article);
		fillValues(holder, article);
		return convertView;
	}

	public void fillValues(ViewHolder holder, Article article) {
		// The feature label is shown only when it is non-empty. Hiding it otherwise also clears it
		// on recycled rows.
		if (!StringUtils.isEmpty(article.getFeatureName())) {
			holder.tvFeature.setVisibility(View.VISIBLE);
			holder.tvFeature.setText(article.getFeatureName());

		} else {
			holder.tvFeature.setVisibility(View.GONE);
		}

		ImageUtils.into(context, holder.ivIcon, article.getImgUrl());
		holder.tvTitle.setText(article.getTitle());
		holder.tvSummary.setText(article.getSummary());
		DBStats stats = article.getStats();
		// When stats are missing, both counts show 0 instead of keeping the previous row's
		// numbers.
		if (stats != null) {
			holder.tvReadTotal.setText(String.valueOf(stats.getReadTotalQty()));
			holder.tvCommentTotal.setText(String.valueOf(stats.getCommentQty()));
		} else {
			holder.tvReadTotal.setText("0");
			holder.tvCommentTotal.setText("0");
		}
	}

	public class ArticleLoadPagerListener extends PtrLazyLoadAdapter.OnPtrLazyLoadPagerListener {

		private BaseActivity context;
		private String categoryCode;

		public ArticleLoadPagerListener(Activity context, String categoryCode) {
			// This cast requires the adapter to be built with a BaseActivity; any other Activity
			// throws ClassCastException here.
			this.context = (BaseActivity) context;
			this.categoryCode = categoryCode;
		}

		public void onLocal() {
			super.onLocal();
			fillLocalData(Article.getByCategory(categoryCode));
		}

		public void onLoad(final int type, final int pageNum, final int pageSize) {

			// With no current child, region and age are sent as null. Otherwise age is the child's
			// getMonthApart value.
			Child child = YeemiaoApp.getInstance().getUser_2().getCurrentChild();
			Float age = null;
			if (child != null) {
				age = child.getMonthApart();
			}
			API.getArticleList(context, categoryCode, pageNum, pageSize, child == null ? null : child.getRegionId(), age, new ResponseListener<ArticleListResponse>() {
				@Override
				public void onSuccess(ArticleListResponse response) {
					// Only page 1 replaces the stored articles: the stored set for the category is
					// deleted, then the new page is inserted, so onLocal shows the latest first
					// page. Later pages are displayed but not stored.
					if (pageNum == 1) {
						Article.deleteByCategory(categoryCode);
						Article.insertOrReplaceInTx(response.getData());
					}
					fillData(type, response.getData());
				}

				@Override
				public void onError(HError error) {
					// type is passed back unchanged, just as fillData receives it on success.
					onLoadError(type);
				}
			});
		}
	}

	/**
	 * This is a non-static inner class so that onClick can use the adapter's context and
	 * categoryLabel.
	 */
	public class ViewHolder implements android.view.View.OnClickListener {

		@BindView(R.id.tv_feature) TextView tvFeature;
		@BindView(R.id.iv_icon) ImageView ivIcon;
		@BindView(R.id.tv_title) TextView tvTitle;
		@BindView(R.id.tv_summary) TextView tvSummary;
		@BindView(R.id.tv_readTotalQty) TextView tvReadTotal;
		@BindView(R.id.tv_comment_count) TextView tvCommentTotal;

		ViewHolder(View v) {
			ButterKnife.bind(this, v);
			v.setTag(this);
			v.setOnClickListener(this);
		}

		/**
		 * Reads the Article that getView stored under R.id.item, because the default tag holds
		 * this holder.
		 */
		public void onClick(View v) {
			Article art = (Article) v.getTag(R.id.item);
			ArticleDetailActivity.launch(context, art, categoryLabel);
		}
	}

}
