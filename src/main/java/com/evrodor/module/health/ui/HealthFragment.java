/*
 * Runs the health tab: a lazily loaded list with pull-to-refresh, a fading title header and an
 * overlay that follows the list's second row. onViewInflated wires the adapter, refresh frame,
 * scroll listener and EventBus. The first time the fragment becomes visible, loadData adds the
 * header row and refreshes the function cache, and on either result onSupplement asks
 * RecommendLoader for each section. Pull-to-refresh repeats onSupplement, each onShown reloads the
 * child reminder and module rules, and EventBus messages reload sections by code. Messages 3001
 * and 3003 also set pendingRefresh so the next onShown reloads the birthday reminder.
 */
package com.evrodor.module.health.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.evrodor.common.widget.list.LazyListView;
import com.evrodor.common.widget.list.RangeKey;
import com.evrodor.common.widget.ptr.PtrCheckHandler;
import com.evrodor.common.widget.ptr.PtrFrame;
import com.evrodor.module.base.analytics.Analytics;
import com.evrodor.module.base.analytics.EventBuilder;
import com.evrodor.module.base.model.event.ValueMessage;
import com.evrodor.module.base.model.grow.ResultCallback;
import com.evrodor.module.base.model.function.FunctionCache;
import com.evrodor.module.base.model.share.AnalyticsTracker;
import com.evrodor.module.base.ui.BaseFragment;
import com.evrodor.module.health.recommend.RecommendLoader;
import com.evrodor.module.health.ui.widget.BirthdayRemindView;
import com.evrodor.module.main.ui.MainActivity;
import com.evrodor.yeemiao.R;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

@Route(path = "/ic_health/fragment/ic_health")
public class HealthFragment extends BaseFragment implements PtrCheckHandler, BirthdayRemindView.OnDeleteListener {

    private ContentAdapter adapter;
    /**
     * Created in onViewInflated; null before that, which onSupplement and onShown check for.
     */
    private RecommendLoader presenter;
    /**
     * Limits loadData to one run per fragment instance.
     */
    private boolean dataRequested;
    private LazyListView listView;
    private View headerView;
    private View overlayView;
    /**
     * Set by messages 3001 and 3003; cleared only by an onShown that reloads the birthday
     * reminder.
     */
    private boolean pendingRefresh = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onViewInflated(View view) {
        super.onViewInflated(view);
        headerView = view.findViewById(R.id.ahe);
        PtrFrame ptrFrame = view.findViewById(R.id.a_z);
        listView = view.findViewById(R.id.xn);
        overlayView = view.findViewById(R.id.id);
        presenter = new RecommendLoader(this);
        adapter = new ContentAdapter(this);

        adapter.setRefreshLayout(ptrFrame);
        ptrFrame.setPtrHandler(this);
        // Set before setAdapter so the first holders created already carry the page path.
        adapter.setPath(getPageInfo());

        listView.setAdapter(adapter);
        listView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                updateHeaderVisibility();
            }
        });
        // Paired with the unregister in onDestroy; onEventMessage is delivered on the main thread.
        EventBus.getDefault().register(this);

        // One header range key is added at once, before any data is requested.
        getAdapter().addHeader(new RangeKey(15));

        trackEvent("ertongjiankang_v", null, null);
        AnalyticsTracker.onEvent("e0491");
    }

    // Moves the overlay with the second list item and fades the header while that item scrolls under it
    private void updateHeaderVisibility() {
        RecyclerView.LayoutManager layoutManager = listView.getLayoutManager();
        if (layoutManager instanceof LinearLayoutManager) {
            // Position 1 is the list's second row; findViewByPosition returns null when it is not
            // laid out, such as after scrolling far away.
            View childAt = ((LinearLayoutManager) layoutManager).findViewByPosition(1);
            if (childAt != null) {
                ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) overlayView.getLayoutParams();
                params.topMargin = childAt.getTop();
                overlayView.requestLayout();
                overlayView.setVisibility(View.VISIBLE);
                if (isHeaderEnabled()) {
                    if (childAt.getTop() > headerView.getMeasuredHeight()) {
                        headerView.setVisibility(View.GONE);
                    } else if (childAt.getTop() <= headerView.getMeasuredHeight() && childAt.getTop() >= 0) {
                        // For a 120 px header and a row top of 30, alpha is 0.25 and the header
                        // shows at 0.75. A top above 120 hides the header, and a negative top
                        // shows it fully.
                        float alpha = (float) childAt.getTop() / (float) headerView.getMeasuredHeight();
                        headerView.setAlpha(1f - alpha);
                        headerView.setVisibility(View.VISIBLE);
                    } else {
                        headerView.setAlpha(1f);
                        headerView.setVisibility(View.VISIBLE);
                    }
                } else {
                    headerView.setVisibility(View.GONE);
                }
            } else {
                // Without a laid-out second row the overlay is hidden, and the header is made
                // visible, keeping its last alpha, whenever it is enabled.
                overlayView.setVisibility(View.GONE);
                if (isHeaderEnabled()) {
                    headerView.setVisibility(View.VISIBLE);
                } else {
                    headerView.setVisibility(View.GONE);
                }
            }
        }
    }

    @Override
    protected void onFirstVisible() {
        loadData();
    }

    @Override
    public void onRefreshBegin(PtrFrame ptrFrame) {
        // Reloads every section through onSupplement before the adapter runs its own refresh.
        onSupplement();
        adapter.onRefreshBegin(ptrFrame);
        EventBuilder.create("refresh_c").withPathItem(getPageInfo()).send();
    }

    @Override
    public boolean checkCanDoRefresh(PtrFrame ptrFrame, View view, View view1) {
        return adapter.checkCanDoRefresh(ptrFrame, view, view1);
    }

    /** The fading title header is used while the list holds the child switcher row (type 4). */
    private boolean isHeaderEnabled() {
        // False until the adapter exists.
        return adapter != null && adapter.hasHeaderType(4);
    }

    public ContentAdapter getAdapter() {
        return this.adapter;
    }

    private void loadData() {
        if (!dataRequested) {
            // dataRequested is set right after the header update, so a second call does nothing
            // even while the function refresh is pending.
            loadPageList();
            dataRequested = true;
            FunctionCache.getInstance().refreshFunctions(new ResultCallback<Void>() {
                @Override
                public void onSuccess(int code, Void model, boolean isDefault) {
                    onSupplement();
                    adapter.refresh();
                }

                @Override
                public void onFail(int errorCode, String message) {
                    onSupplement();
                    adapter.refresh();
                }
            });
        }
    }

    private void onSupplement() {
        if (presenter != null) {
            presenter.loadChildRemind();
            // The birthday reminder is requested only when FunctionCache.isAnyMissing("10006") is
            // true.
            if (FunctionCache.getInstance().isAnyMissing("10006")) {
                presenter.loadBirthdayRemind();
            }
            presenter.loadExpertAdvice();
            presenter.loadModuleRules();
            presenter.loadAssessments();
            presenter.loadVaccineItems();
            presenter.loadRecommendContent();
        }
    }

    private void loadPageList() {
        // Shared by loadData and the EventBus handler to update the header with RangeKey(1, 1).
        getAdapter().updateHeader(new RangeKey(1, 1), true);
    }

    @Override
    protected void onShown() {
        super.onShown();
        if (presenter != null) {
            // When isAnyMissing is false, pendingRefresh stays set and is checked again on the
            // next onShown.
            if (pendingRefresh && FunctionCache.getInstance().isAnyMissing("10006")) {
                presenter.loadBirthdayRemind();
                pendingRefresh = false;
            }
            presenter.loadChildRemind();
            presenter.loadModuleRules();
        }
        // Dismisses the host's loading indicator only when the host is MainActivity.
        if (getActivity() != null && getActivity() instanceof MainActivity) {
            ((MainActivity) getActivity()).dismissLoading();
        }
    }

    @Override
    public void onDelete(long childId) {
        AnalyticsTracker.onEvent("e0501");
        Analytics.onEvent("ertongjiankang_shengrizhufu_gb_c");
        presenter.dismissBirthdayRemind(childId);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMessage(ValueMessage message) {
        // Codes 3001 and 3003 flag the birthday reminder for the next onShown and otherwise act
        // like 3004. Code 3002 only updates the header, and other codes are ignored.
        switch (message.code) {
            case 3001:
            case 3003:
                pendingRefresh = true;
                presenter.loadChildRemind();
                presenter.loadExpertAdvice();
                presenter.loadAdvertisements();
                loadPageList();
                break;
            case 3002:
                loadPageList();
                break;
            case 3004:
                presenter.loadChildRemind();
                presenter.loadExpertAdvice();
                presenter.loadAdvertisements();
                loadPageList();
                break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.h6;
    }

}
