/*
 * Chart presenter for a growth chart whose vertical scale runs from 30 to 90. It sets pan and zoom
 * limits, hides the legend, disables zoom and adds hand-made y labels; unlike the other range
 * presenters it sets no background colours.
 */
package com.evrodor.module.health.ui.chart;

import com.evrodor.module.grow.ui.chart.BaseGrowthChart;
import com.evrodor.module.base.model.alarm.week.GrowService;
import com.evrodor.module.base.model.vo.Graph2;

import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.renderer.XYMultipleSeriesRenderer;

import java.util.List;

public class MediumRangeChartPresenter extends ChartPresenter {
    private int lastIndex = GrowService.AGE_LABELS.length - 1;
    private int maxValue = 90;

    @Override
    public void bindData(String xUnit, String yUnit, Graph2.Line2 referenceLine, List<Graph2.Line2> standardLines) {
        if (chartView == null) {
            return;
        }
        setAxisTitles(xUnit, yUnit);
        updateStandardLines(standardLines);
        bindLine(referenceLine, 0, maxValue);
        redraw();
    }

    @Override
    protected GrowthChartRenderer createRenderer() {
        XYMultipleSeriesDataset renderer = createDataset();
        XYMultipleSeriesRenderer mDataset = createSeries(BaseGrowthChart.LINE_COLORS, POINT_SHAPES, renderer);
        configureChart(mDataset, "", 0, 9, 30, 52, 0xffd2dbdb, 0xff9f9f9f);
        mDataset.setFitLegend(false);
        // Panning may pass each end of the x range by 5 and stays within 30 to maxValue on y.
        mDataset.setPanLimits(new double[]{-5, lastIndex + 5, 30, maxValue});
        mDataset.setZoomLimits(new double[]{0, lastIndex, 30, maxValue});
        mDataset.setShowLegend(false);
        mDataset.setZoomEnabled(false, false);
        // Only the text labels below are shown: each value from 30 to 90 gets one, multiples of 4
        // (32, 36, ..., 88) carry their number, and 30 and the others stay blank.
        mDataset.setYLabels(0);
        for (int t = 30; t <= maxValue; t++) {
            if (t % 4 == 0) {
                mDataset.addYTextLabel(t, String.valueOf(t));
            } else {
                mDataset.addYTextLabel(t, "");
            }
        }
        GrowthChartRenderer chartRenderer = new GrowthChartRenderer(renderer, mDataset);
        chartRenderer.setShowXTicks(false);
        chartRenderer.setShowYTicks(false);
        return chartRenderer;
    }
}
