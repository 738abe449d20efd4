/*
 * Shows a pull-to-refresh, page-by-page list of "about" articles and caches them locally. onCreate
 * gives the adapter a pager listener. A remote load calls the about-us articles API and hands each
 * page to the adapter, or reports the error for that load type. A local load fills the list from
 * the rows cached under the same category. When a row is tapped, its article opens in the detail
 * screen with the "about" title.
 */
package com.evrodor.yeemiao.ui.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evrodor.yeemiao.R;
import com.evrodor.yeemiao.model.api.API;
import com.evrodor.yeemiao.model.api.HError;
import com.evrodor.yeemiao.model.api.ResponseListener;
import com.evrodor.yeemiao.model.api.response.ArticleListResponse;
import com.evrodor.yeemiao.vo.Article;
import com.evrodor.yeemiao.widget.list.PtrLazyListView;
import com.evrodor.yeemiao.widget.list.PtrLazyLoadAdapter;

import java.util.List;

public class AboutActivity extends ActionBarActivity {
	
	/**
	 * Category code the fetched articles are stored under, and later read back by, in the local
	 * article table.
	 */
	private static final String  CATEGORY = "about";
	
	
	private PtrLazyListView mListView;
	
	private AboutAdapter adapter;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ptr_lazy_listview_layout);
		setTitle(R.string.about);
		mListView = (PtrLazyListView) findViewById(R.id.ptr_lazy_list);
		adapter = new AboutAdapter(this, mListView);
		adapter.setOnPtrLazyLoadPagerListener(new PtrLazyLoadAdapter.OnPtrLazyLoadPagerListener() {
			@Override
			public void onLoad(final int type,final int page,final int pageSize) {
				API.getAboutUsArticles(AboutActivity.this, page, pageSize, new ResponseListener<ArticleListResponse>() {
					@Override
					public void onSuccess(ArticleListResponse response) {
						List<Article> list = response.getData();
						// Only the first page rewrites the cache, so the cache holds just the
						// latest first page. Later pages are shown but not stored.
						if(page == 1){
							//先删除
							Article.deleteByCategory(CATEGORY);
							//存入数据库
							for (int i = 0; list != null && i < list.size(); i++) {
								list.get(i).setCategoryCode(CATEGORY);
							}
							Article.insertOrReplaceInTx(list);
						}
						adapter.fillData(type,list);
					}
					@Override
					public void onError(HError error) {
						adapter.onLoadError(type);
					}
				});
			}
			@Override
			public void onLocal() {
				super.onLocal();
				adapter.fillLocalData(Article.getByCategory(CATEGORY));
			}
		});
		// Runs after the pager listener is set, so the first load goes through the listener set
		// above.
		adapter.resetAndLoad();
	}
	
	
	public class AboutAdapter extends PtrLazyLoadAdapter<Article>{

		public AboutAdapter(Activity context, PtrLazyListView ptrLazyListView) {
			super(context, ptrLazyListView);
		}
		
		@Override
		protected int getEmptyHintText() {
			return R.string.no_data;
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final Article article = dataSource.get(position);
			TextView nameView;
			// The click listener is made once per inflated row, so it reads the article from the
			// view's tag rather than capturing this position's article.
			if(convertView == null){
				convertView = inflate(R.layout.item_about);
				nameView = (TextView) convertView.findViewById(R.id.name);
				// The plain tag holds the title view as a simple holder. The article uses the
				// separate R.id.item key so the two don't overwrite each other.
				convertView.setTag(nameView);
				
				convertView.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View paramView) {
						Article cache = (Article) paramView.getTag(R.id.item);
						//进入详情页面
						ArticleDetailActivity.launch(AboutActivity.this, cache, AboutActivity.this.getString(R.string.about));
					}
				});
			}
			else{
				nameView = (TextView) convertView.getTag();
			}
			
			// Rebinding on every call keeps a recycled row's tag pointing at the article now
			// shown, which is what the click handler opens.
			convertView.setTag(R.id.item,article);
			nameView.setText(article.getTitle());
			return convertView;
		}
	}
	
	
}
