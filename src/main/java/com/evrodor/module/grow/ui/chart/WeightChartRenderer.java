/*
 * Builds the chart with a light background, renderer range 0 to 9 on x and 40 to 128 on y, y pan
 * and zoom limits 40 to 190, and five index steps of x pan slack. updateChartData redraws titles,
 * standard lines and the data line, selects the data line's last point or clears the selection,
 * and refreshes once chartSource exists.
 */
package com.evrodor.module.grow.ui.chart;

import android.graphics.Paint.Align;

import com.evrodor.module.base.model.alarm.week.GrowService;
import com.evrodor.module.base.model.vo.Graph2;

import java.util.List;

public class WeightChartRenderer extends BaseGrowthChart {

    private final int maxAge;
    private final int maxIndex;

    public WeightChartRenderer() {
        super();
        maxIndex = GrowService.AGE_LABELS.length - 1;
        // maxAge 190 equals the literal y limit used below and bounds the data line and the
        // selection.
        maxAge = 190;
    }

    @Override
    protected ChartView2 createDataSource() {
        org.achartengine.model.XYMultipleSeriesDataset dataSet = createDataset();
        org.achartengine.renderer.XYMultipleSeriesRenderer render = buildRenderer(LINE_COLORS, POINT_SHAPES, dataSet);
        render.setMarginsColor(0xfffdfdfd);
        render.setBackgroundColor(0xfffdfdfd);
        render.setApplyBackgroundColor(true);
        setRendererRange(render, "", 0, 9, 40, 128, -2958373, -6316129);
        render.setFitLegend(false);
        render.setPanLimits(new double[]{-5, maxIndex + 5, 40, 190});
        render.setZoomLimits(new double[]{0, maxIndex, 40, 190});
        render.setShowLegend(false);
        render.setZoomEnabled(false, false);
        render.setYLabels(Align.LEFT.ordinal());
        // Label every 8th value, blank ticks on the other even values
        for (int i = 40; i <= 190; i++) {
            // Odd values get no label at all; for example 40 and 48 get text, 42, 44 and 46 get
            // blanks, and 184 is the last labelled value.
            if(i % 8 == 0) {
                render.addYTextLabel(i, String.valueOf(i));
            } else if (i % 2 == 0) {
                render.addYTextLabel(i, "");
            }
        }
        ChartView2 dataSource = new ChartView2(dataSet, render);
        dataSource.setShowXTicks(false);
        dataSource.setShowYTicks(false);
        return dataSource;
    }

    @Override
    public void updateChartData(String xUnit, String yUnit, Graph2.Line2 dataLine,List<Graph2.Line2> standardLines) {
        if (chartSource != null) {
            setAxisTitles(xUnit, yUnit);
            updateLines(standardLines);
            setLineData(dataLine, 0, maxAge);
            if (dataLine != null && dataLine.points != null && !dataLine.points.isEmpty()) {
                setSelectedPoint(dataLine.points.get(dataLine.points.size() - 1), 30, maxAge);
            } else {
                clearSelection();
            }
            notifyRefresh();
        }
    }

}
