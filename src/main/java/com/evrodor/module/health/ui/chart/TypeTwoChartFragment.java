package com.evrodor.module.health.ui.chart;

import android.view.View;

import com.evrodor.module.base.route.GrowRouter;

import org.achartengine.a.m;
import org.achartengine.b.g;
import org.achartengine.c.e_2;

public class TypeTwoChartFragment extends BaseGrowthChartFragment {

    @Override
    public void onViewInflated(View rootView) {
        super.onViewInflated(rootView);
    }

    @Override
    protected ChartPresenter createPresenter() {
        // Same low-range chart as the base presenter, but with labels shown.
        return new LowRangeChartPresenter() {
            @Override
            protected GrowthChartRenderer createChart() {
                GrowthChartRenderer growthChartRenderer = super.createChart();
                growthChartRenderer.setShowLabel(true);
                return growthChartRenderer;
            }

            @Override
            protected e_2 buildChart(int[] standardLineColors, m[] xySeries, g as) {
                e_2 xyMultipleSeriesRenderer = super.buildChart(standardLineColors, xySeries, as);
                xyMultipleSeriesRenderer.d(false);
                return xyMultipleSeriesRenderer;
            }
        };
    }

    @Override
    protected void openDetail() {
        // Type 2 opens the detail chart; the graph loaded here is type 4500.
        GrowRouter.openChart(getContext(), childId, 2, getPageInfo(), false);
    }

    @Override
    protected int getGraphType() {
        // Graph type sent to the service and used for the tap event's type name.
        return 4500;
    }
}
