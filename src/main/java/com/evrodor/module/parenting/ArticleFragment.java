/*
 * Shows a pull-to-refresh list of recommended articles for one section page. After inflation the
 * list and adapter are wired and a FeedLoader is created, and the shared function cache is
 * refreshed before the first load. When the adapter asks for a page, the request carries the page
 * array read from preferences and a pull or non-pull flag. The loader's callbacks return the data
 * to the adapter along with the load type remembered from that request, and each successful result
 * stores the returned page array for the next request.
 */
package com.evrodor.module.parenting;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import com.evrodor.common.storage.PrefixedPreferences;
import com.evrodor.common.widget.list.LoadType;
import com.evrodor.common.widget.list.PagerListener;
import com.evrodor.common.widget.list.PtrLazyListView;
import com.evrodor.common.widget.list.RangeKey;
import com.evrodor.common.widget.ptr.PtrCheckHandler;
import com.evrodor.common.widget.ptr.PtrFrame;
import com.evrodor.module.base.analytics.EventBuilder;
import com.evrodor.module.base.model.grow.ResultCallback;
import com.evrodor.module.base.model.function.FunctionCache;
import com.evrodor.module.base.model.share.AnalyticsTracker;
import com.evrodor.module.base.model.vo.Content;
import com.evrodor.module.base.model.vo.RecommendContent;
import com.evrodor.module.mother.ui.feed2.BaseSectionFragment;
import com.evrodor.module.home.feed.FeedLoader;
import com.evrodor.module.section.adapter.SectionContentAdapter;
import com.evrodor.yeemiao.R;

import java.util.List;

public class ArticleFragment extends BaseSectionFragment implements FeedLoader.FeedListener {

    public static final String SP_ARTICLE_NAME = "sp_article_name";

    public static final String SP_PAGE_ARR_KEY = "sp_page_arr_key";

    private PtrLazyListView listView;

    private SectionContentAdapter articleAdapter;

    private FeedLoader presenter;

    /**
     * Load type of the latest pager request; the loader callbacks reuse it to tell the adapter
     * which load they answer.
     */
    private LoadType pageLoadMode;

    /**
     * Page cursor sent with every recommend request; read from preferences before a request and
     * replaced by each successful response.
     */
    private Integer[] pageArray;

    private Activity activity;

    private boolean firstLoad = true;

    @Override
    public void onViewInflated(final View view) {
        super.onViewInflated(view);
        AnalyticsTracker.onEvent("e0516");
        trackEvent("mmkt_tuijian_v", null, null);
        initList();
        onSupplement();
    }

    @Override
    public void onAttach(final Context context) {
        super.onAttach(context);
        activity = (Activity) context;
    }

    private void initList() {
        listView = (PtrLazyListView) rootView.findViewById(R.id.a5g);
        listView.getLazyListView().setBackgroundColor(getResources().getColor(R.color.eb));
        articleAdapter = new SectionContentAdapter(this);
        articleAdapter.setPageInfo(getPageInfo());
        listView.setAdapter(articleAdapter);
        listView.getPtrPtrFrameLayout().setPtrHandler(new PtrCheckHandler() {
            @Override
            public boolean checkCanDoRefresh(final PtrFrame frame, final View content, final View header) {
                // Pull-to-refresh may start only when the inherited ptrHandler is set and agrees
                // and the adapter also agrees; a null handler blocks it.
                return ptrHandler != null && ptrHandler.checkCanDoRefresh(frame, content, header) && articleAdapter.checkCanDoRefresh(frame, content, header);
            }

            @Override
            public void onRefreshBegin(final PtrFrame frame) {
                articleAdapter.onRefreshBegin(frame);
                EventBuilder.create("refresh_c").withPathItem(getPageInfo()).send();
            }
        });
        articleAdapter.setPagerListener(new PagerListener() {
            @Override
            public void onPagerLoad(final LoadType type, final int page, final int pageSize) {
                pageLoadMode = type;
                // A stored value that is missing or not an Integer[] leaves pageArray unchanged,
                // so the cursor from the last response is still used.
                Object storedPages = PrefixedPreferences.of(SP_ARTICLE_NAME).getObject(SP_PAGE_ARR_KEY);
                if (storedPages != null && storedPages instanceof Integer[]) {
                    pageArray = (Integer[]) storedPages;
                }

                // Pull loads send 2 to the loader and every other load type sends 1.
                int act = pageLoadMode == LoadType.pull ? 2 : 1;
                // Only a first-page request runs the loader's refresh before the recommend call.
                if (page == 1) {
                    presenter.refresh();
                }
                presenter.loadRecommend(activity, pageArray, act);
                EventBuilder.create("feedsrequest").withPathItem(getPageInfo()).send();
            }
        });
        bindScrollListener(listView);
    }

    private void onSupplement() {
        presenter = new FeedLoader();
        presenter.addListener(this);
        FunctionCache.getInstance().refreshFunctions(new ResultCallback<Void>() {
            @Override
            public void onSuccess(final int actionType, final Void values, final boolean noData) {
                // Both outcomes continue, so the list still loads when the function cache refresh
                // fails.
                loadOrRefresh();
            }

            @Override
            public void onFail(final int actionType, final String failMessage) {
                loadOrRefresh();
            }
        });
    }

    public SectionContentAdapter getArticleAdapter() {
        return articleAdapter;
    }

    private void loadOrRefresh() {
        // The first call only schedules a stop of the refresh, and any later call reloads the
        // adapter.
        if (firstLoad) {
            firstLoad = false;
            articleAdapter.scheduleStopRefresh();
        } else {
            articleAdapter.refresh();
        }
    }

    @Override
    public void refresh() {
        listView.scrollToPosition(-1);
        articleAdapter.scheduleStopRefresh();
    }

    @Override
    public void onRecommendLoaded(RecommendContent content) {
        List<Content> list = content.contentList;

        articleAdapter.loadData(pageLoadMode, list);

        // Page cursor is persisted for the next request
        List<Integer> arr = content.pageArr;
        Integer[] pages = new Integer[arr.size()];
        // toArray fills the pre-sized array, so a pageArr of [3, 7] becomes Integer[]{3, 7}, kept
        // in memory and written to preferences.
        pageArray = arr.toArray(pages);
        PrefixedPreferences.of(SP_ARTICLE_NAME).putObject(SP_PAGE_ARR_KEY, pageArray);

    }

    @Override
    public void onRecommendFailed(String error) {

        // The error carries the same load type as the failed request.
        articleAdapter.onLoadError(pageLoadMode, error);
    }

    @Override
    public void onAdsLoaded(List<RangeKey> adsList) {
        articleAdapter.replaceHeaderType(SectionContentAdapter.VIEW_TYPE_0, adsList);
    }

    @Override
    public void onAdsFailed(String error) {

    }

    @Override
    protected int getLayoutId() {
        return R.layout.s4;
    }
}
