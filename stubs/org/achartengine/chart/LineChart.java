// Stand-in for AChartEngine's org.achartengine.chart.LineChart (not served by any registry): the
// line chart type. It draws each series as a plain line in the series color and width, its
// points through a ScatterChart when the point style is not POINT, and answers a clickable square
// (the renderer's selectable buffer) around each point.
package org.achartengine.chart;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.renderer.SimpleSeriesRenderer;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.XYSeriesRenderer;

import java.util.List;

public class LineChart extends XYChart {
    public static final String TYPE = "Line";
    private static final int SHAPE_WIDTH = 30;
    private ScatterChart pointsChart;

    LineChart() {
    }

    public LineChart(XYMultipleSeriesDataset dataset, XYMultipleSeriesRenderer renderer) {
        super(dataset, renderer);
        pointsChart = new ScatterChart(dataset, renderer);
    }

    @Override
    protected void setDatasetRenderer(XYMultipleSeriesDataset dataset, XYMultipleSeriesRenderer renderer) {
        super.setDatasetRenderer(dataset, renderer);
        pointsChart = new ScatterChart(dataset, renderer);
    }

    @Override
    public void drawSeries(Canvas canvas, Paint paint, List<Float> points, SimpleSeriesRenderer seriesRenderer,
                           float yAxisValue, int seriesIndex, int startIndex) {
        float lineWidth = paint.getStrokeWidth();
        if (seriesRenderer instanceof XYSeriesRenderer) {
            paint.setStrokeWidth(((XYSeriesRenderer) seriesRenderer).getLineWidth());
        }
        paint.setColor(seriesRenderer.getColor());
        paint.setStyle(Paint.Style.STROKE);
        // Only a plain line is drawn here, with no fill; the library also fills below or above the
        // line when the series renderer asks for it.
        drawPath(canvas, points, paint, false);
        paint.setStrokeWidth(lineWidth);
    }

    @Override
    protected ClickableArea[] clickableAreasForPoints(List<Float> points, List<Double> values, float yAxisValue,
                                                      int seriesIndex, int startIndex) {
        return areasAround(points, values, mRenderer == null ? 15 : mRenderer.getSelectableBuffer());
    }

    /** A square of half side buffer around each point, holding the point's x and y values. */
    static ClickableArea[] areasAround(List<Float> points, List<Double> values, int buffer) {
        int length = points.size();
        ClickableArea[] ret = new ClickableArea[length / 2];
        for (int i = 0; i + 1 < length; i += 2) {
            RectF rect = new RectF(points.get(i) - buffer, points.get(i + 1) - buffer,
                    points.get(i) + buffer, points.get(i + 1) + buffer);
            ret[i / 2] = new ClickableArea(rect, values.get(i), values.get(i + 1));
        }
        return ret;
    }

    @Override
    public boolean isRenderPoints(SimpleSeriesRenderer renderer) {
        return renderer instanceof XYSeriesRenderer
                && ((XYSeriesRenderer) renderer).getPointStyle() != PointStyle.POINT;
    }

    public ScatterChart getPointsChart() {
        return pointsChart;
    }

    @Override
    public int getLegendShapeWidth(int seriesIndex) {
        return SHAPE_WIDTH;
    }

    /**
     * Draws nothing here; the library draws a short line across the legend shape width, with the
     * point marker when points are rendered.
     */
    @Override
    public void drawLegendShape(Canvas canvas, SimpleSeriesRenderer renderer, float x, float y, int seriesIndex,
                                Paint paint) {
    }

    @Override
    public String getChartType() {
        return TYPE;
    }
}
