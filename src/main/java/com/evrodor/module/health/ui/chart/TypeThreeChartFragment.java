/*
 * Fragment that shows the growth chart for graph type 5200 with a MediumRangeChartPresenter,
 * altered so the chart renderer shows its label and the series renderer draws no tick marks.
 */
package com.evrodor.module.health.ui.chart;

import android.view.View;

import com.evrodor.module.base.route.GrowRouter;

import org.achartengine.chart.PointStyle;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.renderer.XYMultipleSeriesRenderer;

/**
 * 中距离标准线视图
 */
public class TypeThreeChartFragment extends BaseGrowthChartFragment {

    @Override
    public void onViewInflated(View rootView) {
        super.onViewInflated(rootView);
    }

    @Override
    protected ChartPresenter createPresenter() {
        // Anonymous subclass: each override calls super first and changes only one flag on the
        // returned renderer.
        return new MediumRangeChartPresenter() {
            @Override
            protected GrowthChartRenderer createRenderer() {
                GrowthChartRenderer growthChartRenderer = super.createRenderer();
                growthChartRenderer.setShowLabel(true);
                return growthChartRenderer;
            }

            @Override
            protected XYMultipleSeriesRenderer createSeries(int[] standardLineColors, PointStyle[] xySeries, XYMultipleSeriesDataset as) {
                XYMultipleSeriesRenderer xyMultipleSeriesRenderer = super.createSeries(standardLineColors, xySeries, as);
                xyMultipleSeriesRenderer.setShowTickMarks(false);
                return xyMultipleSeriesRenderer;
            }
        };
    }

    @Override
    protected void openDetail() {
        // Routes to the chart screen for this child, passing 3 and a false flag.
        GrowRouter.openChart(getContext(), childId, 3, getPageInfo(), false);
    }

    @Override
    protected int getGraphType() {
        // Used by the base class for loading, for routing and for the analytics type name.
        return 5200;
    }
}
