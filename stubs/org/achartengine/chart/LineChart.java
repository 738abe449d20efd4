// Stand-in for AChartEngine's org.achartengine.chart.LineChart (not served by any registry): the
// line chart type; its series drawing is a plain stand-in (nothing is drawn).
package org.achartengine.chart;

import android.graphics.Canvas;
import android.graphics.Paint;

import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.renderer.SimpleSeriesRenderer;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.XYSeriesRenderer;

import java.util.List;

public class LineChart extends XYChart {
    public static final String TYPE = "Line";
    private static final int SHAPE_WIDTH = 30;

    LineChart() {
    }

    public LineChart(XYMultipleSeriesDataset dataset, XYMultipleSeriesRenderer renderer) {
        super(dataset, renderer);
    }

    @Override
    public void drawSeries(Canvas canvas, Paint paint, List<Float> points, XYSeriesRenderer seriesRenderer,
                           float yAxisValue, int seriesIndex, int startIndex) {
    }

    @Override
    protected ClickableArea[] clickableAreasForPoints(List<Float> points, List<Double> values, float yAxisValue,
                                                      int seriesIndex, int startIndex) {
        return new ClickableArea[0];
    }

    @Override
    public int getLegendShapeWidth(int seriesIndex) {
        return SHAPE_WIDTH;
    }

    @Override
    public void drawLegendShape(Canvas canvas, SimpleSeriesRenderer renderer, float x, float y, int seriesIndex,
                                Paint paint) {
    }

    @Override
    public String getChartType() {
        return TYPE;
    }
}
