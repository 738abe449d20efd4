/*
 * Shows statistic records for one growth category at a time, with optional tabs for choosing the
 * category and a graph header above the list. currentCode is the shared selection. Page loads
 * through onPagerLoad and header loads through onSupplement capture it when they start, and
 * replies for a code that is no longer current are discarded. reloadData clears the search
 * keywords and the header, refreshes the adapter, and then re-requests the header. onResume
 * repeats this when GrowService reports a refresh newer than the one last seen.
 */
package com.evrodor.module.grow.ui.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.evrodor.common.widget.list.LoadType;
import com.evrodor.common.widget.list.PagerListener;
import com.evrodor.common.widget.list.PtrLazyListView;
import com.evrodor.common.widget.ptr.PtrCheckHandler;
import com.evrodor.common.widget.ptr.PtrFrame;
import com.evrodor.module.base.analytics.Analytics;
import com.evrodor.module.base.model.grow.ResultCallback;
import com.evrodor.module.base.model.alarm.week.GrowService;
import com.evrodor.module.base.model.vo.GrowStatisticRecord;
import com.evrodor.module.base.model.vo.GrowToolCategory;
import com.evrodor.module.base.model.vo.GrowthLog;
import com.evrodor.module.base.model.vo.ResultGraphOrder;
import com.evrodor.module.base.route.GrowRouter;
import com.evrodor.module.find.ui.FlagLayout;
import com.evrodor.module.grow.widget.GradientBarDrawable;
import com.evrodor.module.grow.widget.TimelineDecoration;
import com.evrodor.yeemiao.R;

import java.util.List;

public class GrowStatisticFragment extends BaseGrowFragment implements PagerListener {
    private PtrLazyListView listView;
    /**
     * Category from the arguments. It seeds currentCode, which tab selection later changes.
     */
    private int code;
    private int currentCode;

    private GrowRecordAdapter adapter;

    private FlagLayout flagLayout;

    private List<GrowToolCategory> categories;
    private List<GrowToolCategory> selectedCategories;

    /**
     * Set after the first visible load, so onResume skips reloading until the fragment has been
     * shown once.
     */
    private boolean loaded4;
    /**
     * Starts at 0, so the first check in onResume compares against the service's refresh time from
     * zero.
     */
    private long lastUpdateTime;

    private boolean showSubCategory = true;
    private PtrCheckHandler refreshHandler;
    private GradientBarDrawable backgroundDrawable;

    private String keyword;
    private String keywordExtra;

    @Override
    protected void loadData(Long childId) {
        reloadData();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            showSubCategory = getArguments().getBoolean("showSubCategory", true);
            code = getArguments().getInt("code");
            currentCode = code;
        }
    }

    @Override
    public void onViewInflated(View view) {
        super.onViewInflated(view);

        backgroundDrawable = new GradientBarDrawable();

        flagLayout = (FlagLayout) view.findViewById(R.id.pa);
        listView = (PtrLazyListView) view.findViewById(R.id.a5i);
        listView.setBackgroundDrawable(backgroundDrawable);
        listView.addItemDecoration(new TimelineDecoration(getContext(), R.id.b8));
        listView.getLazyListView().addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // Passes the first visible position and the scroll delta to contentList, when one
                // is set.
                if (contentList != null) {
                    LinearLayoutManager manager = (LinearLayoutManager) recyclerView.getLayoutManager();
                    int p = manager.findFirstVisibleItemPosition();
                    contentList.onScroll(p, dy);
                }
            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {

            }
        });

        adapter = new GrowRecordAdapter(getChildFragmentManager()) {

            @Override
            public boolean checkCanDoRefresh(PtrFrame fm, View content, View header) {
                // Pull-to-refresh needs both the handler from setRefreshLayout and the adapter to
                // agree. With no handler, refresh is never allowed.
                return (refreshHandler != null && refreshHandler.checkCanDoRefresh(fm, content, header)) && super.checkCanDoRefresh(fm, content, header);
            }
        };

        adapter.setChildId(childId);
        listView.setAdapter(adapter);

        adapter.setOnRecordActionListener(new GrowRecordAdapter.OnRecordActionListener() {
            @Override
            public void onViewDetail(GrowStatisticRecord record) {
                if (record != null) {
                    GrowRouter.openRecord(getActivity(), record.typeCode, childId, record, getPageInfo(), false);
                }
            }

            @Override
            public void onAdd() {
                Analytics.trackEventWithValue("newgrowth_calendar_statistics_c", GrowthLog.getTypeName(currentCode));
                showRecordDatePicker(2, currentCode);
            }
        });
        listView.getLazyListView().addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                // Sizes the background gradient to the bottom edge of row 0 while a header is set,
                // so it follows the header as the list scrolls. It is zero otherwise.
                RecyclerView.LayoutManager layoutManager = listView.getLazyListView().getLayoutManager();
                if (layoutManager instanceof LinearLayoutManager) {
                    if (adapter.getHeader() != null) {
                        View child = ((LinearLayoutManager) layoutManager).findViewByPosition(0);
                        if (child != null && child.getBottom() >= 0) {
                            backgroundDrawable.setHeight(child.getBottom());
                        } else {
                            backgroundDrawable.setHeight(0);
                        }
                    } else {
                        backgroundDrawable.setHeight(0);
                    }

                }
            }
        });

        adapter.setPagerListener(this);
    }

    @Override
    public void reload() {
        super.reload();

        listView.scrollToPosition(-1);
        adapter.refresh();
    }

    @Override
    public void onSelected(String keyword, String extra) {
        this.keyword = keyword;
        this.keywordExtra = extra;
        // The date picker is shown while either keyword is non-empty. The refresh then makes
        // onPagerLoad fetch with the new filters.
        adapter.setShowDatePicker(!TextUtils.isEmpty(keyword) || !TextUtils.isEmpty(keywordExtra));
        adapter.refresh();
    }

    @Override
    protected void onFirstVisible() {
        if (showSubCategory) {
            // Prepended at index 0 as the catch-all entry with type code 0. If the service returns
            // no categories, no tabs are shown and failures are ignored.
            GrowToolCategory defaultCategory = new GrowToolCategory();
            defaultCategory.setTypeCode(0);
            defaultCategory.setTypeDesc("全部");
            GrowService.getInstance().loadExtraToolCategories(new ResultCallback<List<GrowToolCategory>>() {
                @Override
                public void onSuccess(int totalCount, List<GrowToolCategory> data, boolean hasMore) {
                    categories = data;
                    if (categories != null && categories.size() > 0) {
                        categories.add(0, defaultCategory);
                        showCategories(data);
                    }

                }

                @Override
                public void onFail(int errorCode, String errorMessage) {

                }
            });

        }
        // Runs whether or not the tabs load, so the list appears for the argument's code without
        // waiting for categories.
        setCategoryCode(code);
        reloadData();
        loaded4 = true;

    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads only when the service has refreshed since the last time seen here, then records
        // that time so the next resume does not reload again.
        if (loaded4 && GrowService.getInstance().isRefreshedAfter(lastUpdateTime)) {
            lastUpdateTime = GrowService.getInstance().getLastRefreshTime();
            reloadData();
        }
    }

    @Override
    public void onPagerLoad(final LoadType loadType, int page, int size) {
        // The code is captured when the request is made. If the category changed meanwhile, the
        // result is dropped and, as this load held back the new category's refresh, the list is
        // loaded again for the current one.
        final int typeCode = currentCode;
        GrowService.getInstance().loadStatistics(typeCode, childId, keyword, keywordExtra, page, size, new ResultCallback<List<GrowStatisticRecord>>() {
            @Override
            public void onSuccess(int totalCount, List<GrowStatisticRecord> data, boolean hasMore) {
                if (typeCode != currentCode) {
                    adapter.setRecords(loadType, null);
                    adapter.refresh();
                    return;
                }
                // Null or empty data goes to the adapter like any other page.
                adapter.setRecords(loadType, data);
            }

            @Override
            public void onFail(int errorCode, String errorMessage) {
                if (typeCode != currentCode) {
                    adapter.setRecords(loadType, null);
                    adapter.refresh();
                    return;
                }
                adapter.onLoadError(loadType, errorMessage);
            }
        });
    }

    private void reloadData() {
        // Does nothing before onViewInflated has created the adapter.
        if (adapter != null) {
            // Keyword filters are cleared on every reload, including after a tab change.
            keyword = null;
            keywordExtra = null;
            adapter.setShowDatePicker(false);
            adapter.setChildId(childId.longValue());
            adapter.refresh();
            // The header is cleared after the refresh and restored only when onSupplement's reply
            // arrives.
            adapter.setHeader(null);

            if (showSubCategory) {
                onSupplement();
            }
        }
    }

    private void onSupplement() {
        // As in onPagerLoad, a reply for a category that is no longer selected is dropped.
        final int typeCode = currentCode;
        GrowService.getInstance().loadGraphOrders(childId, typeCode, new ResultCallback<List<ResultGraphOrder>>() {
            @Override
            public void onSuccess(int totalCount, List<ResultGraphOrder> data, boolean hasMore) {
                if (typeCode != currentCode) {
                    return;
                }
                // An empty list clears the header the same way a failure does, which also
                // collapses the background gradient on the next scroll.
                if (data != null && data.size() > 0) {
                    adapter.setHeader(data);
                } else {
                    adapter.setHeader(null);
                }
            }

            @Override
            public void onFail(int errorCode, String errorMessage) {
                if (typeCode != currentCode) {
                    return;
                }
                adapter.setHeader(null);
            }
        });
    }

    @Override
    protected void onShown() {
        super.onShown();
        reportTabExposure();
    }

    private void reportTabExposure() {
        if (selectedCategories == null) {
            return;
        }
        // Sends one exposure event per category in the tab list. It runs each time the fragment is
        // shown and again when the tabs are built.
        for (GrowToolCategory category : selectedCategories) {
            int growType = category.getTypeCode();
            Analytics.trackEventWithTwoValues("newgrowth_tab_s", GrowthLog.getTypeName(growType), null);
        }
    }

    public void showCategories(final List<GrowToolCategory> categories) {
        // The category reply arrives asynchronously and may come after the fragment has been
        // detached.
        if (!isAdded()) {
            return;
        }
        this.selectedCategories = categories;
        FlagLayout.FlagAdapter adapter = new FlagLayout.FlagAdapter() {
            @Override
            public int getCount() {
                return categories.size();
            }

            @Override
            public String getLabel(int position) {
                return categories.get(position).getTypeDesc();
            }

            @Override
            public void onItemSelected(int position) {
                GrowToolCategory category = categories.get(position);
                // Reselecting the current tab does nothing. A new tab updates currentCode before
                // reloadData, so the loads started there capture the new code.
                if (currentCode != category.getTypeCode()) {
                    setCategoryCode(category.getTypeCode());
                    reloadData();
                    Analytics.trackEventWithTwoValues("newgrowth_tab_c", GrowthLog.getTypeName(category.getTypeCode()), null);
                }
            }
        };

        reportTabExposure();

        this.flagLayout.setFlagAdapter(adapter);
        this.flagLayout.setVisibility(View.VISIBLE);
        // Selects the tab whose code matches currentCode. If none matches, no tab is selected.
        for (int i = 0; i < categories.size(); i++) {
            GrowToolCategory category = categories.get(i);
            if (category.getTypeCode() == currentCode) {
                this.flagLayout.setSelectedIndex(i);
                break;
            }
        }

        this.flagLayout.setExpand(true);

    }


    private void setCategoryCode(int typeCode) {
        if (this.currentCode != typeCode) {
            this.currentCode = typeCode;
        }
    }

    public GrowToolCategory getSelectedCategory() {
        // Returns null before the categories arrive or when no entry matches currentCode.
        if (categories != null) {
            for (GrowToolCategory category : categories) {
                if (category.getTypeCode() == currentCode) {
                    return category;
                }
            }
        }
        return null;
    }

    @Override
    public void setRefreshLayout(PtrCheckHandler handler) {
        this.refreshHandler = handler;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.h2;
    }

}
