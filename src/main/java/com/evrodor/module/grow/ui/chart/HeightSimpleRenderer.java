/*
 * Builds the smaller variant with y range 30 to 44, pan limits one index before x and three after
 * maxIndex, and y limits 30 to maxAge 90. updateChartData only redraws titles, standard lines and
 * the data line, with no point selection, and does nothing until chartSource exists.
 */
package com.evrodor.module.grow.ui.chart;

import android.graphics.Paint.Align;

import com.evrodor.module.base.model.alarm.week.GrowService;
import com.evrodor.module.base.model.vo.Graph2;

import java.util.List;

public class HeightSimpleRenderer extends BaseGrowthChart {

    /**
     * maxIndex comes from GrowService.AGE_LABELS and bounds x pan and zoom; maxAge tops the y
     * limits and the label loop.
     */
    private int maxIndex = GrowService.AGE_LABELS.length - 1;
    private int maxAge = 90;

    @Override
    protected ChartView2 createDataSource() {
        org.achartengine.model.XYMultipleSeriesDataset dataSet = createDataset();
        org.achartengine.renderer.XYMultipleSeriesRenderer render = buildRenderer(LINE_COLORS, POINT_SHAPES, dataSet);
        setRendererRange(render, "", 0, 9, 30, 44, -2958373, -6316129);
        render.setFitLegend(false);
        render.setPanLimits(new double[]{-1, maxIndex+3, 30, maxAge});
        render.setZoomLimits(new double[]{0, maxIndex, 30, maxAge});
        render.setShowLegend(false);
        render.setZoomEnabled(false, false);
        render.setYLabels(Align.LEFT.ordinal());
        // Label every even value, leave odd ticks blank
        for (int i = 30; i <= maxAge; i++) {
            // Labels run past the visible 44 up to 90, so panning upward keeps showing even
            // values.
            if(i % 2 == 0){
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
    public void updateChartData(String xUnit,String yUnit, Graph2.Line2 dataLine, List<Graph2.Line2> standardLines) {
        if (chartSource != null) {
            setAxisTitles(xUnit, yUnit);
            updateLines(standardLines);
            setLineData(dataLine, 0, maxAge);
            notifyRefresh();
        }
    }

}
