/*
 * Builds an achartengine line chart whose renderer range is 0 to 9 on x and 0 to 22 on y, with pan
 * and zoom limits reaching maxAge 60, and redraws it from the fragment's graph data.
 * updateChartData sets axis titles, the standard lines and the data line, then selects the data
 * line's last point or clears the selection, and refreshes; it does nothing until chartSource
 * exists.
 */
package com.evrodor.module.grow.ui.chart;

import android.graphics.Paint.Align;

import com.evrodor.module.base.model.alarm.week.GrowService;
import com.evrodor.module.base.model.vo.Graph2;

import java.util.List;

public class HeadChartRenderer extends BaseGrowthChart {

    private final int maxAge;
    private final int maxIndex;

    public HeadChartRenderer() {
        super();
        // maxIndex is the last index of GrowService.AGE_LABELS and marks the right edge for pan
        // and zoom.
        maxIndex = GrowService.AGE_LABELS.length - 1;
        maxAge = 60;
    }

    @Override
    protected ChartView2 createDataSource() {
        org.achartengine.model.XYMultipleSeriesDataset dataSet = createDataset();
        org.achartengine.renderer.XYMultipleSeriesRenderer render = buildRenderer(LINE_COLORS, POINT_SHAPES, dataSet);
        render.setMarginsColor(0xfffdfdfd);
        render.setBackgroundColor(0xfffdfdfd);
        render.setApplyBackgroundColor(true);
        setRendererRange(render, "", 0, 9, 0, 22, -2958373, -6316129);
        render.setFitLegend(false);
        // Pan limits, in achartengine's order of min x, max x, min y, max y, leave five index
        // steps of slack beyond each end of x.
        render.setPanLimits(new double[]{-5, maxIndex + 5, 0, maxAge});
        render.setZoomLimits(new double[]{0, maxIndex, 0, maxAge});
        render.setShowLegend(false);
        render.setZoomEnabled(false, false);
        render.setYLabels(Align.LEFT.ordinal());
        // Label every even value except zero
        for (int i = 0; i <= 60; i++) {
            // The loop runs to 60, past the visible 22, so labels exist when panning up to maxAge;
            // for example 2 gets "2", while 3 and 0 get blank labels.
            if (i % 2 == 0 && i != 0) {
                render.addYTextLabel(i, String.valueOf(i));
            } else {
                render.addYTextLabel(i, "");
            }
        }
        ChartView2 dataSource = new ChartView2(dataSet, render);
        dataSource.setShowXTicks(false);
        dataSource.setShowYTicks(false);
        return dataSource;
    }

    @Override
    public void updateChartData(String xUnit, String yUnit, Graph2.Line2 dataLine, List<Graph2.Line2> standardLines) {
        if (chartSource != null) {
            setAxisTitles(xUnit, yUnit);
            updateLines(standardLines);
            setLineData(dataLine, 0, maxAge);
            if (dataLine != null && dataLine.points != null && !dataLine.points.isEmpty()) {
                setSelectedPoint(dataLine.points.get(dataLine.points.size() - 1), 0, 60);
            } else {
                clearSelection();
            }
            notifyRefresh();
        }
    }

}
