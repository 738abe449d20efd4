/*
 * Lists the articles of one category, taking the category from the "code" extra and the title from
 * the "title" extra. Cached articles from ArticleRepository are shown first. A refresh then asks
 * onPagerLoad for pages, which are loaded through the same repository and handed back to the
 * adapter. The nested adapter subclass sends an analytics event each time an article row is bound
 * or opened.
 */
package com.evrodor.module.mother.ui;

import android.os.Bundle;
import android.view.View;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.evrodor.common.widget.list.LoadType;
import com.evrodor.common.widget.list.PagerListener;
import com.evrodor.common.widget.list.PtrLazyListView;
import com.evrodor.module.base.analytics.Analytics;
import com.evrodor.module.base.analytics.EventBuilder;
import com.evrodor.module.base.model.grow.ResultCallback;
import com.evrodor.module.base.model.article.ArticleRepository;
import com.evrodor.module.base.model.share.AnalyticsTracker;
import com.evrodor.module.base.model.vo.Article;
import com.evrodor.module.base.ui.ActionBarActivity;
import com.evrodor.module.mother.ui.feed.ArticleAdapter;
import com.evrodor.yeemiao.R;

import java.util.List;

@Route(path = "/mother/activity/list")
public class ArticleListActivity extends ActionBarActivity implements PagerListener {


    PtrLazyListView listView;
    ArticleListAdapter adapter;

    String articleCode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.s4);
        listView = (PtrLazyListView) findViewById(R.id.a5g);
        // Used both as the analytics event name sent just below and as the category for every
        // repository call.
        articleCode = getIntent().getStringExtra("code");
        setTitle(getIntent().getStringExtra("title"));
        AnalyticsTracker.onEvent(articleCode);
        adapter = new ArticleListAdapter();
        adapter.setTitleHelper(getTitleHelper());
        listView.setAdapter(adapter);
        // Cached articles fill the list before any network load; the pager listener is set before
        // refresh so that the first load reaches onPagerLoad.
        adapter.appendItems(ArticleRepository.getInstance().getArticlesByCategory(articleCode));
        adapter.setPagerListener(this);
        adapter.refresh();
    }

    @Override
    public void onPagerLoad(final LoadType loadType, int page, int pagerCount) {
        // Only lazy and pull loads are handled; for any other type the adapter gets neither data
        // nor an error.
        switch (loadType) {
            case lazy:
            case pull: {
                ArticleRepository.getInstance().loadArticles(ArticleListActivity.this, articleCode, page, pagerCount, new ResultCallback<List<Article>>() {

                    @Override
                    public void onSuccess(int type, List<Article> articles, boolean success) {
                        adapter.loadData(loadType, articles);
                    }

                    @Override
                    public void onFail(int code, String reason) {
                        adapter.onLoadError(loadType, reason);
                    }
                });
                break;
            }
        }
    }

    /**
     * Because the event is sent in bindViewHolder, it fires on every bind, so a row scrolled back
     * into view is counted again; the other event fires after the parent has opened the article.
     */
    static class ArticleListAdapter extends ArticleAdapter {

        @Override
        public void bindViewHolder(ArticleViewHolder holder, int position) {
            super.bindViewHolder(holder, position);
            Article article = (Article) getItem(position);
            if (article != null) {
                EventBuilder.create("yeemiaoknowledge_button_article_s").withId(Long.valueOf(article.getId())).withPathItem(getUrlBuilder()).send();
            }
        }

        @Override
        protected void openArticle(View v, Article article) {
            super.openArticle(v, article);
            if (article != null) {
                EventBuilder.create("yeemiaoknowledge_button_article_c").withId(Long.valueOf(article.getId())).withPathItem(getUrlBuilder()).send();
            }
        }
    }
}
