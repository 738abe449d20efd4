// Stand-in for AChartEngine's org.achartengine.chart.ScatterChart (not served by any registry):
// the points chart a line chart uses for its point markers; it draws each point as a plain
// circle of the renderer's point size in the series color.
package org.achartengine.chart;

import android.graphics.Canvas;
import android.graphics.Paint;

import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.renderer.SimpleSeriesRenderer;
import org.achartengine.renderer.XYMultipleSeriesRenderer;

import java.util.List;

public class ScatterChart extends XYChart {
    public static final String TYPE = "Scatter";
    private static final int SHAPE_WIDTH = 10;

    ScatterChart() {
    }

    public ScatterChart(XYMultipleSeriesDataset dataset, XYMultipleSeriesRenderer renderer) {
        super(dataset, renderer);
    }

    @Override
    public void drawSeries(Canvas canvas, Paint paint, List<Float> points, SimpleSeriesRenderer seriesRenderer,
                           float yAxisValue, int seriesIndex, int startIndex) {
        paint.setColor(seriesRenderer.getColor());
        paint.setStyle(Paint.Style.FILL);
        float size = mRenderer == null ? 3 : mRenderer.getPointSize();
        // Every point is a filled circle here, whatever the point style; the library draws the
        // shape of the series' point style.
        for (int i = 0; i + 1 < points.size(); i += 2) {
            canvas.drawCircle(points.get(i), points.get(i + 1), size, paint);
        }
    }

    @Override
    protected ClickableArea[] clickableAreasForPoints(List<Float> points, List<Double> values, float yAxisValue,
                                                      int seriesIndex, int startIndex) {
        return LineChart.areasAround(points, values, mRenderer == null ? 15 : mRenderer.getSelectableBuffer());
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
