/*
 * Chart presenter for a growth chart whose vertical scale ends at 60. It builds an AChartEngine
 * renderer with a fixed background, no legend, no zoom and hand-made y labels, and binds the
 * reference line with that same ceiling.
 */
package com.evrodor.module.health.ui.chart;

import com.evrodor.module.grow.ui.chart.BaseGrowthChart;
import com.evrodor.module.base.model.alarm.week.GrowService;
import com.evrodor.module.base.model.vo.Graph2;

import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.renderer.XYMultipleSeriesRenderer;

import java.util.List;

public class LowRangeChartPresenter extends ChartPresenter {
    /**
     * Highest x index, one less than the number of age labels.
     */
    private final int lastIndex = GrowService.AGE_LABELS.length - 1;
    private final int maxValue = 60;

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
        configureChart(mDataset, "", 0, 9, 0, 22, 0xffd2dbdb, 0xff9f9f9f);
        mDataset.setFitLegend(false);
        // Panning may pass each end of the x range by 5 and stays within 0 to maxValue on y; zoom
        // is bounded to 0 to lastIndex.
        mDataset.setPanLimits(new double[]{-5, lastIndex + 5, 0, maxValue});
        mDataset.setZoomLimits(new double[]{0, lastIndex, 0, maxValue});
        mDataset.setShowLegend(false);
        mDataset.setZoomEnabled(false, false);
        // Only the text labels below appear: values 0 to 60 each get one, multiples of 4 (4, 8,
        // ..., 60) show their number, and the rest, including 0, stay blank.
        mDataset.setYLabels(0);
        for (int t = 0; t <= maxValue; t++) {
            if (t % 4 == 0 && t != 0) {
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
