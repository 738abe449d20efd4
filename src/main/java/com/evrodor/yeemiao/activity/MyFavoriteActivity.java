/*
 * Shows the user's favorite articles in a pull-to-refresh, lazily paged list whose rows open the
 * article detail. Rows come first from the local favorites store, then from server pages that also
 * rewrite that store. Page 1 of a lazy load and every pull-to-refresh delete all local favorites
 * before saving the fresh page. A database listener is registered only while the screen is paused,
 * so favorite changes made meanwhile set a flag that makes onResume reload the list.
 */
package com.evrodor.yeemiao.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.evrodor.yeemiao.R;
import com.evrodor.yeemiao.api.ApiRequests;
import com.evrodor.yeemiao.model.api.response.ArticleFavoriteListResponse;
import com.evrodor.yeemiao.db.DbManager;
import com.evrodor.module.base.model.db.DBArticleFavorite;
import com.evrodor.yeemiao.net.request.ApiCallback;
import com.evrodor.yeemiao.net.request.ApiError;
import com.evrodor.yeemiao.util.DateUtils;
import com.evrodor.yeemiao.util.ImageLoader;
import com.evrodor.yeemiao.vo.Article;
import com.evrodor.yeemiao.widget.list.LazyLoadPager;
import com.evrodor.yeemiao.widget.list.PtrLazyListView;

import java.util.List;

public class MyFavoriteActivity extends ActionBarActivity{
	private PtrLazyListView mListView;
	
	FavoriteAdapter adapter;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.ptr_lazy_listview_layout);
		setTitle(R.string.my_favorite);
		
		mListView=(PtrLazyListView) findViewById(R.id.ptr_lazy_list);
		adapter=new FavoriteAdapter(this,mListView);
		adapter.setOnPtrLazyLoadPagerListener(new LazyLoadPager.LazyLoadCallback() {
			@Override
			public void onLocal() {
				super.onLocal();
				List<DBArticleFavorite> list=Article.getFavorites();
				adapter.fillLocalData(list);
			}
			@Override
			public void onLazy(final int page,int size) {
				ApiRequests.getFavoriteList(MyFavoriteActivity.this, page, size, new ApiCallback<ArticleFavoriteListResponse>() {
					@Override
					public void onSuccess(ArticleFavoriteListResponse t) {
						List<DBArticleFavorite> list=t.getData();
						// first page replaces the local cache
						if(page==1){
							Article.deleteAllFavorites();
						}
						// Later pages are appended to the store, so after paging the store holds
						// page 1 plus every page loaded since.
						Article.saveFavorites(list);
						adapter.fillLazyData(list);
					}
					@Override
					public void onError(ApiError error) {
						super.onError(error);
						adapter.onLazyDataError();
					}
				});
			}

			
			@Override
			public void onPull(final int page,int size) {
				ApiRequests.getFavoriteList(MyFavoriteActivity.this, page, size, new ApiCallback<ArticleFavoriteListResponse>() {
					@Override
					public void onSuccess(ArticleFavoriteListResponse t) {
						List<DBArticleFavorite> list=t.getData();
						// Unlike onLazy, a pull clears the whole store whatever the page number
						// before saving the result.
						Article.deleteAllFavorites();
						Article.saveFavorites(list);
						adapter.fillPullData(list);
					}
					@Override
					public void onError(ApiError error) {
						super.onError(error);
						adapter.onPullDataError();
					}
				});
			}
		});
		adapter.resetAndLoad();
	}
	
	/**
	 * Set by the database listener while paused and consumed by onResume.
	 */
	boolean hasChanged=false;
	
	private DbManager.DataChangeListener favoriteListener=new DbManager.DataChangeListener(){
		@Override
		public void onDataChanged(int type) {
			hasChanged=true;
		}
	};
	
	

	@Override
	protected void onResume() {
		super.onResume();
		// Stops listening once the screen is visible again, so the flag only records changes made
		// while it was paused.
		DbManager.unregisterListener(DBArticleFavorite.class, favoriteListener);
		if(hasChanged){
			// The flag is cleared after the reload starts, so one batch of changes causes one
			// reload.
			adapter.resetAndLoad();
			hasChanged=false;
		}
	}





	@Override
	protected void onPause() {
		super.onPause();
		// Removes any earlier registration before adding the listener again for the paused period.
		DbManager.unregisterListener(DBArticleFavorite.class, favoriteListener);
		DbManager.registerListener(DBArticleFavorite.class, favoriteListener);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Also removes the listener on destroy, because onPause registered it and onResume may not
		// run again.
		DbManager.unregisterListener(DBArticleFavorite.class, favoriteListener);
	}





	public class FavoriteAdapter extends LazyLoadPager<DBArticleFavorite>{

		public FavoriteAdapter(Context context, PtrLazyListView mListView) {
			super(context, mListView);
		}

		@Override
		protected int getEmptyHintText() {
			return R.string.no_favorite;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			DBArticleFavorite item=(DBArticleFavorite) getItem(position);
			ViewHolder holder;
			// New rows get a holder and one click listener. The listener reads the row's current
			// item from the R.id.item tag, so a recycled row opens the article it now shows.
			if(convertView==null){
				convertView=inflatView(R.layout.item_my_favorite);
				holder=new ViewHolder();
				convertView.setTag(holder);
				holder.ivIcon=(ImageView) convertView.findViewById(R.id.iv_icon);
				holder.tvTitle=(TextView) convertView.findViewById(R.id.tv_title);
				holder.tvSummary=(TextView) convertView.findViewById(R.id.tv_summary);
				holder.tvDate=(TextView) convertView.findViewById(R.id.tv_date);
				convertView.setTag(holder);
				convertView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						DBArticleFavorite favorite=(DBArticleFavorite) v.getTag(R.id.item);
						ArticleDetailActivity.launch(mContext, favorite,MyFavoriteActivity.this.getString(R.string.my_favorite));
					}
				});
			}else{
				holder=(ViewHolder) convertView.getTag();
			}
			
			
			// Rebinding this tag on every call is what keeps the click listener pointing at this
			// position's item.
			convertView.setTag(R.id.item,item);
			
			ImageLoader.display(holder.ivIcon, item.getImgUrl());
			
			holder.tvTitle.setText(item.getTitle());
			holder.tvSummary.setText(item.getSummary());
			
		
			String dateStr=item.getFavoriteTime();
			// Rows without a favorite time show a placeholder instead of a date.
			if(dateStr!=null){
				String format=DateUtils.convert(dateStr, "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm:ss");
				holder.tvDate.setText(MyFavoriteActivity.this.getString(R.string.favorite_date,format));
			}else{
				holder.tvDate.setText("---");
			}
			
			return convertView;
		}
		class ViewHolder{
			public ImageView ivIcon;
			public TextView tvTitle;
			public TextView tvSummary;
			public TextView tvDate;
		}
	}
}
