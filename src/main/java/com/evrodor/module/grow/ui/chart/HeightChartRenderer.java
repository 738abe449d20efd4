/*
 * Builds the chart with renderer range 0 to 9 on x and 30 to 52 on y, y pan and zoom limits from
 * 30 up to maxAge 90, and five index steps of x pan slack. updateChartData redraws titles,
 * standard lines and the data line, selects the data line's last point or clears the selection,
 * and refreshes once chartSource exists.
 */
package com.evrodor.module.grow.ui.chart;

import android.graphics.Paint.Align;

import com.evrodor.module.base.model.alarm.week.GrowService;
import com.evrodor.module.base.model.vo.Graph2;

import java.util.List;

public class HeightChartRenderer extends BaseGrowthChart {

    /**
     * Plain fields set at construction; maxIndex is the last index of GrowService.AGE_LABELS.
     */
    private int maxIndex = GrowService.AGE_LABELS.length - 1;
    private int maxAge = 90;

    @Override
    protected ChartView2 createDataSource() {
        org.achartengine.model.XYMultipleSeriesDataset dataSet = createDataset();
        org.achartengine.renderer.XYMultipleSeriesRenderer render = buildRenderer(LINE_COLORS, POINT_SHAPES, dataSet);
        setRendererRange(render,"", 0, 9, 30, 52, -2958373, -6316129);
        render.setFitLegend(false);
        render.setPanLimits(new double[]{-5, maxIndex+5, 30, maxAge});
        render.setZoomLimits(new double[]{0, maxIndex, 30, maxAge});
        render.setShowLegend(false);
        render.setZoomEnabled(false, false);
        render.setYLabels(Align.LEFT.ordinal());
        // Label every even value, leave odd ticks blank
        for (int i = 30; i <= maxAge; i++) {
            // Starts at 30, the bottom of the y limits, so 30 gets "30" and 31 a blank label,
            // continuing up to 90.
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
            if (dataLine != null && dataLine.points != null && !dataLine.points.isEmpty()) {
                setSelectedPoint(dataLine.points.get(dataLine.points.size() - 1), 0, maxAge);
            } else {
                clearSelection();
            }
            notifyRefresh();
        }
    }

}
