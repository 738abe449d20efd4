/*
 * Screen showing feeding trend charts for one child, split into feeding category tabs. On create
 * it reads the child id from the intent, attaches a GrowRecordAdapter to the list and fetches the
 * categories; the first category becomes the current typeCode and the first tab is selected after
 * a short delay. Selecting a tab changes typeCode and typeDesc and reloads graph data, and the
 * adapter's page requests reload through the same loadGraphData. Chart headers call back for a
 * date range, which opens at most one dialog at a time, and for item details.
 */
package com.evrodor.module.grow.ui;

import android.os.Bundle;
import android.os.Handler;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.evrodor.common.util.DateUtils2;
import com.evrodor.common.widget.list.PagerListener;
import com.evrodor.common.widget.list.LoadType;
import com.evrodor.common.widget.list.PtrLazyListView;
import com.evrodor.common.widget.skeleton.MTabIndicatorView;
import com.evrodor.module.base.model.service.DataCallback;
import com.evrodor.module.base.model.service.grow.GrowDataService;
import com.evrodor.module.base.model.vo.GrowToolCategory;
import com.evrodor.module.base.model.vo.GrowthLog;
import com.evrodor.module.base.model.vo.ResultGraphOrder;
import com.evrodor.module.base.navigation.PageNavigator;
import com.evrodor.module.base.stat.StatTracker;
import com.evrodor.module.base.ui.ActionBarActivity;
import com.evrodor.module.grow.ui.adapter.GrowCategoryTabs;
import com.evrodor.module.grow.ui.adapter.GrowRecordAdapter;
import com.evrodor.module.grow.ui.fragment.HeaderChartPagerView;
import com.evrodor.module.grow.widget.GrowDateRangeDialog;
import com.evrodor.yeemiao.R;

import java.util.Date;
import java.util.List;

/**
 * 喂养趋势图
 */
@Route(path = "/grow/activity/feed/chart")
public class FeedChartActivity extends ActionBarActivity implements PagerListener, HeaderChartPagerView.OnChartDateRangeListener {

    private PtrLazyListView listView;
    private GrowRecordAdapter adapter;
    private MTabIndicatorView tabIndicator;
    private GrowCategoryTabs categoryTabs;

    /**
     * Feeding type whose graph data is loaded; starts from the intent extra, then follows the
     * first loaded category and each selected tab.
     */
    private int typeCode;
    private String typeDesc;
    private long childId;
    /**
     * Keeps a second date dialog from opening; only the dialog's dismiss listener clears it.
     */
    private boolean dialogShowing = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.b5);
        this.initViews();

        // Views must be found first, because initData attaches the adapter to listView.
        this.initData();
    }

    private void initViews() {
        this.setTitle(R.string.h5);
        this.listView = this.findViewById(R.id.a6h);
    }

    private void initData() {
        // -1 when the extra is missing; replaced once categories load with at least one entry.
        this.typeCode = this.getIntent().getIntExtra("code", -1);
        this.childId = this.getIntent().getLongExtra("childId", -1);

        this.adapter = new GrowRecordAdapter(this.childId, this, getTitleHelper());
        this.listView.setAdapter(this.adapter);
        this.adapter.setPath(getTitleHelper());
        this.adapter.setPagerListener(this);

        this.tabIndicator = this.findViewById(R.id.agc);
        // Builds the tabs; a selection syncs the indicator, switches the category fields, reloads
        // as a pull and logs the chosen category.
        this.categoryTabs = new GrowCategoryTabs() {

            @Override
            public void onTabSelected(int position) {
                tabIndicator.setCurrentTab(position);
                GrowToolCategory currentCategory = categoryTabs.getCategory(position);
                typeCode = currentCategory.getTypeCode();
                typeDesc = currentCategory.getTypeDesc();
                loadGraphData(LoadType.pull);

                StatTracker.event("weiyangtongji_gejiluye_v")
                        .withId(FeedChartActivity.this.childId)
                        .withDesc(typeDesc)
                        .withPathItem(FeedChartActivity.this.getTitleHelper())
                        .send();
            }
        };
        this.tabIndicator.setTabIndicatorFactory(this.categoryTabs);

        // Tabs and the first typeCode come from this asynchronous result; on failure or an empty
        // list neither is set.
        this.loadCategories();

        //统计
        this.trackPageView("weiyangtongji_v")
                .withId(this.childId)
                .withPathItem(getTitleHelper());
    }

    /**
     * Reads childId and typeCode at call time; the LoadType is captured so the result is handed
     * back with the same request type.
     */
    private void loadGraphData(final LoadType request) {
        GrowDataService.getInstance().getGraphOrders(this.childId, this.typeCode, new DataCallback<List<ResultGraphOrder>>() {
            @Override
            public void onSuccess(int action, List<ResultGraphOrder> data, boolean isCache) {
                this.handleGraphData(action, data, isCache);
            }

            public void handleGraphData(int action, List<ResultGraphOrder> data, boolean isCache) {
                // A null or empty list is passed on as null, so the adapter sees both cases in one
                // form.
                if (data != null && data.size() > 0) {
                    adapter.loadData(request, data);
                } else {
                    // The cast picks the list overload of loadData for a null argument.
                    adapter.loadData(request, (List<ResultGraphOrder>) null);
                }
            }

            @Override
            public void onFail(int error, String msg) {
                // A failure reaches the adapter the same way as an empty result.
                adapter.loadData(request, (List<ResultGraphOrder>) null);
            }
        });
    }

    private void loadCategories() {
        GrowDataService.getInstance().getFeedCategories(new DataCallback<List<GrowToolCategory>>() {
            @Override
            public void onSuccess(int action, List<GrowToolCategory> data, boolean isCache) {
                this.handleCategories(action, data, isCache);
            }

            public void handleCategories(int action, List<GrowToolCategory> data, boolean isCache) {
                // A null or empty list leaves the tabs, typeCode and typeDesc unchanged.
                if (data != null && data.size() > 0) {
                    categoryTabs.setCategories(data);

                    GrowToolCategory currentCategory = data.get(0);
                    typeCode = currentCategory.getTypeCode();
                    typeDesc = currentCategory.getTypeDesc();

                    // typeCode is set before refresh, so any reload that follows uses the first
                    // category.
                    adapter.refresh();

                    // Selecting the first tab waits 500 ms after the categories are set.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            tabIndicator.setCurrentTab(0);
                        }
                    }, 500);
                }
            }

            @Override
            public void onFail(int error, String msg) {
            }
        });
    }

    @Override
    public void onPagerLoad(LoadType request, int pageId, int type) {
        this.loadGraphData(request);
    }

    private void showDateRangeDialog(final HeaderChartPagerView chartPagerView) {
        if (!dialogShowing) {
            dialogShowing = true;
            // The dialog is built for this child and the type code of the chart that was clicked.
            GrowDateRangeDialog dateRangeDialog = GrowDateRangeDialog.newInstance(this, tabIndicator, childId, 2, chartPagerView.getGraphOrder().typeCode);
            dateRangeDialog.setCanSelectFuture(false);
            dateRangeDialog.setOnDateRangeSelectedListener((startDate, endDate) -> applyDateRange(chartPagerView, startDate, endDate));
            // Dismissal is the only path that clears dialogShowing and lets the next dialog open.
            dateRangeDialog.setOnDismissListener(() -> FeedChartActivity.this.resetDialogFlag());
            dateRangeDialog.show();
        }
    }

    /**
     * Each string is parsed with the yyyy-MM-dd pattern; a null start leaves both dates null, and
     * a null view skips the update.
     */
    private static void applyDateRange(HeaderChartPagerView chartPagerView, String startDateStr, String endDateStr) {
        Date startDate = (startDateStr != null) ? DateUtils2.parseDate(startDateStr, "yyyy-MM-dd") : null;
        Date endDate = (startDateStr != null) ? DateUtils2.parseDate(endDateStr, "yyyy-MM-dd") : null;
        if (chartPagerView != null) {
            chartPagerView.setDateRange(startDate, endDate);
        }
    }

    private void resetDialogFlag() {
        dialogShowing = false;
    }

    @Override
    public void onDateRangeClick(HeaderChartPagerView chartPagerView, int type) {
        StatTracker.event("weiyangtongji_zifenlei_rili_c")
                .withId(this.childId)
                .withDesc(GrowthLog.getTypeName(type))
                .withPathItem(getTitleHelper())
                .send();

        this.showDateRangeDialog(chartPagerView);
    }

    @Override
    public void onItemDetailClick(long id, int type) {
        StatTracker.event("weiyangtongji_zifenlei_chakanxiangqing_c")
                .withId(this.childId)
                .withDesc(GrowthLog.getTypeName(type))
                .withPathItem(getTitleHelper())
                .send();

        PageNavigator.openRecordDetail(this, id, type, getTitleHelper(), false);
    }
}
