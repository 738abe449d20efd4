/*
 * Chart page for type code 5200, with its title taken from a string resource. It draws with a
 * HeightSimpleRenderer that has selection drawing off and tick marks shown. Its detail button
 * opens the chart screen with 3 as the third argument.
 */
package com.evrodor.module.grow.ui.fragment;

import android.view.View;

import com.evrodor.module.base.route.GrowRouter;
import com.evrodor.module.grow.ui.chart.BaseGrowthChart;
import com.evrodor.module.grow.ui.chart.ChartView2;
import com.evrodor.module.grow.ui.chart.HeightSimpleRenderer;
import com.evrodor.yeemiao.R;

public class GraphFragment5200 extends BaseGraphFragment {

    @Override
    public void onViewInflated(View view) {
        super.onViewInflated(view);
        // Runs after super.onViewInflated, which is where titleView is assigned.
        titleView.setText(R.string.r2);
    }

    @Override
    protected BaseGrowthChart createChartView() {
        // Turns off selection drawing on the data source and turns on tick marks in the
        // achartengine renderer.
        return new HeightSimpleRenderer() {
            @Override
            protected ChartView2 createDataSource() {
                ChartView2 dataSource = super.createDataSource();
                dataSource.setDrawSelection(false);
                return dataSource;
            }

            @Override
            protected org.achartengine.renderer.XYMultipleSeriesRenderer buildRenderer(int[] colors, org.achartengine.chart.PointStyle[] styles, org.achartengine.model.XYMultipleSeriesDataset oritention) {
                org.achartengine.renderer.XYMultipleSeriesRenderer renderer = super.buildRenderer(colors, styles, oritention);
                renderer.setShowTickMarks(true);
                return renderer;
            }
        };
    }

    @Override
    protected void openDetail() {
        GrowRouter.openChart(getContext(), childId, 3, getPageInfo(), false);
    }

    @Override
    protected int getTypeCode() {
        // Must match the 5200 case in GrowHomeStatisticHeaderChartView.buildFragments; loadGraph
        // sends it as the type code.
        return 5200;
    }
}
