/*
 * Screen that lists articles in the about category. It first shows the articles the repository
 * already holds for that category, then asks the adapter to refresh. Page requests reach
 * onPagerLoad, which fetches the page through loadAbout and passes the data or the error back to
 * the adapter under the same load type.
 */
package com.evrodor.module.mother.ui;

import android.os.Bundle;

import androidx.core.content.ContextCompat;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.evrodor.common.widget.list.ListDividerDecoration;
import com.evrodor.common.widget.list.LoadType;
import com.evrodor.common.widget.list.PagerListener;
import com.evrodor.common.widget.list.PtrLazyListView;
import com.evrodor.module.base.model.grow.ResultCallback;
import com.evrodor.module.base.model.article.ArticleRepository;
import com.evrodor.module.base.model.vo.Article;
import com.evrodor.module.base.ui.ActionBarActivity;
import com.evrodor.module.mother.ui.feed.ArticleAdapter;
import com.evrodor.yeemiao.R;

import java.util.List;

@Route(path = "/mother/activity/about_us")
public class AboutUsArticlesActivity extends ActionBarActivity implements PagerListener {

    private ArticleAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.s4);
        setTitle(R.string.ad);

        PtrLazyListView article_list = (PtrLazyListView) findViewById(R.id.a5g);
        article_list.setBackgroundColor(ContextCompat.getColor(this, R.color.eb));

        adapter = new ArticleAdapter();
        adapter.setTitleHelper(getTitleHelper());
        article_list.setAdapter(adapter);
        article_list.addItemDecoration(ListDividerDecoration.createHorizontal(getResources().getColor(R.color.z), getResources().getDimensionPixelSize(R.dimen.jc), 0, 1));

        // Filled synchronously before refresh, so stored articles are on screen while the network
        // page loads.
        List<Article> articles = ArticleRepository.getInstance().getArticlesByCategory("about");
        adapter.appendItems(articles);

        // The listener is attached before refresh() so any page request that refresh raises
        // reaches onPagerLoad.
        adapter.setPagerListener(this);
        adapter.refresh();
    }

    @Override
    public void onPagerLoad(final LoadType type, int page, int pageSize) {
        switch (type) {
            // Lazy and pull loads both fetch the page given by page and pageSize. Other load types are
            // ignored.
            case lazy:
            case pull:
                ArticleRepository.getInstance().loadAbout(this, page, pageSize, new ResultCallback<List<Article>>() {
                    @Override
                    public void onSuccess(int tag, List<Article> data, boolean cache) {
                        // The same type is returned with the data, so the adapter can match the
                        // result to the load that asked for it.
                        adapter.loadData(type, data);
                    }

                    @Override
                    public void onFail(int tag, String error) {
                        adapter.onLoadError(type, error);
                    }
                });
                break;
            default:
                break;
        }
    }
}
