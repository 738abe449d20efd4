/*
 * Shows the articles of one category. launch puts the category code and label into the intent, and
 * onCreate reads them back, uses the label as the title, and has an ArticleAdapter fill the bound
 * list, starting with resetAndLoad.
 */
package com.evrodor.yeemiao.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.evrodor.yeemiao.R;
import com.evrodor.yeemiao.ui.adapter.ArticleAdapter;
import com.evrodor.yeemiao.widget.list.PtrLazyListView;

/**
 * 文章列表
 */
public class ArticleListActivity extends ActionBarActivity {
	@BindView(R.id.ptr_lazy_list)
	PtrLazyListView mListView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ptr_lazy_listview_layout);
		ButterKnife.bind(this);
		String categoryCode = getIntent().getStringExtra("categoryCode");
		String categoryLabel = getIntent().getStringExtra("categoryLabel");
		setTitle(categoryLabel);
		ArticleAdapter adapter = new ArticleAdapter(this,mListView,
				categoryCode, categoryLabel);
		adapter.resetAndLoad();
	}

	public static void launch(Context context, String categoryCode,
			String categoryLabel) {
		// By default the screen starts inside the caller's task.
		ArticleListActivity.launch(context, categoryCode, categoryLabel, false);
	}

	public static void launch(Context context, String categoryCode,
			String categoryLabel,boolean newTask) {
		Intent intent = new Intent(context, ArticleListActivity.class);
		intent.putExtra("categoryCode", categoryCode);
		intent.putExtra("categoryLabel", categoryLabel);
		// FLAG_ACTIVITY_NEW_TASK is required when context is not an Activity, for example an
		// application or service context.
		if(newTask){
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(intent);
	}

}
