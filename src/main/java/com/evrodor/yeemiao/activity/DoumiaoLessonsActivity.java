/*
 * Shows the article list for one category, with a search button in the action bar, by reusing
 * ArticleFragment's adapter and pager listener.
 */
package com.evrodor.yeemiao.activity;

import com.evrodor.module.base.ui.ActionBarActivity;

import android.os.Bundle;
import android.view.View;

import com.evrodor.yeemiao.R;
import com.evrodor.module.parenting.ArticleFragment;
import com.evrodor.common.widget.ActionBarHost;
import com.evrodor.common.widget.list.PtrLazyListView;

public class DoumiaoLessonsActivity extends ActionBarActivity {

    private PtrLazyListView mListView;
    private ArticleFragment.ArticleAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.ptr_lazy_listview_layout);
        setTitle(R.string.item_doumiao);

        addRightButton(new ActionBarHost.ActionBarButton("", R.drawable.search_white, new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                SearchMotherlessonsActivity.launch(DoumiaoLessonsActivity.this);
            }
        }));

        mListView = (PtrLazyListView) findViewById(R.id.ptr_lazy_list);

        // The same category code goes to the adapter and its pager listener, so both must be
        // changed together.
        adapter = new ArticleFragment.ArticleAdapter(this, mListView, "003001", getString(R.string.item_doumiao));
        adapter.setOnPtrLazyLoadPagerListener(new ArticleFragment.ArticleOnPtrLazyLoadPagerListener(this, adapter, "003001"));
        // Called after the listener is set, so the first load has a listener to fetch its data.
        adapter.resetAndLoad();
    }
}
