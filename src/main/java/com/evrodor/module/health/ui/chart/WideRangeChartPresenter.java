/*
 * Chart presenter for a growth chart whose vertical scale runs from 40 to 190. It uses a fixed
 * background colour, pan and zoom limits, no legend, disabled zoom and sparse hand-made y labels,
 * and binds the reference line with the same ceiling.
 */
package com.evrodor.module.health.ui.chart;

import com.evrodor.module.grow.ui.chart.BaseGrowthChart;
import com.evrodor.module.base.model.alarm.week.GrowService;
import com.evrodor.module.base.model.vo.Graph2;

import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.renderer.XYMultipleSeriesRenderer;

import java.util.List;

public class WideRangeChartPresenter extends ChartPresenter {
    private final int lastIndex = GrowService.AGE_LABELS.length - 1;
    private final int maxValue = 190;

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
        mDataset.setMarginsColor(0xfffdfdfd);
        mDataset.setBackgroundColor(0xfffdfdfd);
        mDataset.setApplyBackgroundColor(true);
        configureChart(mDataset, "", 0, 9, 40, 128, 0xffd2dbdb, 0xff9f9f9f);
        mDataset.setFitLegend(false);
        // Panning may pass each end of the x range by 5; zoom is bounded to 0 to lastIndex on x
        // and 40 to maxValue on y.
        mDataset.setPanLimits(new double[]{-5, lastIndex + 5, 40, maxValue});
        mDataset.setZoomLimits(new double[]{0, lastIndex, 40, maxValue});
        mDataset.setShowLegend(false);
        mDataset.setZoomEnabled(false, false);
        // Only the text labels below are shown: from 40 to 190, multiples of 16 (48, 64, ..., 176)
        // show their number, other even values get a blank label, and odd values get none.
        mDataset.setYLabels(0);
        for (int t = 40; t <= maxValue; t++) {
            if (t % 16 == 0) {
                mDataset.addYTextLabel(t, String.valueOf(t));
            } else if (t % 2 == 0) {
                mDataset.addYTextLabel(t, "");
            }
        }
        GrowthChartRenderer chartRenderer = new GrowthChartRenderer(renderer, mDataset);
        chartRenderer.setShowXTicks(false);
        chartRenderer.setShowYTicks(false);
        return chartRenderer;
    }
}
