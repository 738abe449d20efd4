/*
 * Shows the recommendation feed: a BBSAdapter displays what MotherPresenter loads, and the list's
 * pull-to-refresh handler is replaced so that each pull also reloads advertisements and sends a
 * refresh event. Page requests from the adapter go through requestFeeds, which sends a request
 * event and asks the presenter for that page. The first full load waits for the function list
 * refresh and then reloads advertisements, recipes and the feed.
 */
package com.evrodor.module.mother.ui.feed2;

import android.view.View;

import com.evrodor.common.widget.list.LoadType;
import com.evrodor.common.widget.list.PtrLazyListView;
import com.evrodor.common.widget.ptr.PtrCheckHandler;
import com.evrodor.common.widget.ptr.PtrFrame;
import com.evrodor.module.base.analytics.EventBuilder;
import com.evrodor.module.base.model.grow.ResultCallback;
import com.evrodor.module.base.model.function.FunctionCache;
import com.evrodor.module.base.model.share.AnalyticsTracker;
import com.evrodor.module.mother.data.MotherPresenter;
import com.evrodor.module.mother.ui.feed.BBSAdapter;
import com.evrodor.yeemiao.R;

public class RecommendFragment extends BaseSectionFragment {

    private MotherPresenter feedsAdapter;
    private BBSAdapter recommendAdapter;

    @Override
    public void onViewInflated(View view) {
        super.onViewInflated(view);
        AnalyticsTracker.onEvent("e0516");
        trackEvent("mmkt_tuijian_v", null, null);

        feedsAdapter = new MotherPresenter(this);

        PtrLazyListView listView = (PtrLazyListView) view.findViewById(R.id.a5g);
        listView.getLazyListView().setBackgroundColor(getResources().getColor(R.color.eb));
        recommendAdapter = new BBSAdapter(this);
        recommendAdapter.setPageInfo(getPageInfo());
        listView.setAdapter(recommendAdapter);
        // The frame's handler is set directly rather than through an adapter subclass; a pull is
        // allowed only when a handler from setPtrHandler2 exists and it and the adapter's own
        // check both agree.
        listView.getPtrPtrFrameLayout().setPtrHandler(new PtrCheckHandler() {
            @Override
            public boolean checkCanDoRefresh(PtrFrame frame, View content, View headerView) {
                return RecommendFragment.this.ptrHandler != null && RecommendFragment.this.ptrHandler.checkCanDoRefresh(frame, content, headerView) && RecommendFragment.this.recommendAdapter.checkCanDoRefresh(frame, content, headerView);
            }

            @Override
            public void onRefreshBegin(PtrFrame frame) {
                // Advertisements are reloaded before the adapter starts its own refresh on each
                // pull.
                feedsAdapter.loadAdvertisements();
                recommendAdapter.onRefreshBegin(frame);
                EventBuilder.create("refresh_c").withPathItem(getPageInfo()).send();
            }
        });
        recommendAdapter.setPagerListener((type, pageIndex, pageSize) -> requestFeeds(type, pageIndex, pageSize));
        // Load the feed once the function list has refreshed, whether or not it succeeded
        FunctionCache.getInstance().refreshFunctions(new ResultCallback<Void>() {

            @Override
            public void onSuccess(int order, Void aVoid, boolean isCache) {
                reloadData();
            }

            @Override
            public void onFail(int order, String msg) {
                reloadData();
            }
        });
    }

    private void requestFeeds(LoadType type, int pageIndex, int pageSize) {
        EventBuilder.create("feedsrequest").withPathItem(getPageInfo()).send();
        feedsAdapter.loadBbsList(recommendAdapter, type, pageIndex, pageSize);
    }

    /**
     * Null until onViewInflated has run.
     */
    public BBSAdapter getRecommendAdapter() {
        return recommendAdapter;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.s4;
    }

    /**
     * Runs from either callback of the function refresh, so a failed refresh still loads the feed;
     * the presenter loads come before the adapter refresh.
     */
    private void reloadData() {
        feedsAdapter.loadAdvertisements();
        feedsAdapter.loadRecipes();
        recommendAdapter.refresh();
    }
}
