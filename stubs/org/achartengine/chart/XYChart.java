// Stand-in for AChartEngine's org.achartengine.chart.XYChart (not served by any registry): holds
// the dataset and renderer for real; draw() paints the background only (no axes, labels or
// series: the drawing is a plain stand-in). Subclasses that override draw() do their own drawing.
package org.achartengine.chart;

import android.graphics.Canvas;
import android.graphics.Paint;

import org.achartengine.model.Point;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.model.XYSeries;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.XYSeriesRenderer;
import org.achartengine.util.MathHelper;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class XYChart extends AbstractChart {
    protected XYMultipleSeriesDataset mDataset;
    protected XYMultipleSeriesRenderer mRenderer;
    private final Map<Integer, double[]> mCalcRange = new HashMap<>();

    protected XYChart() {
    }

    public XYChart(XYMultipleSeriesDataset dataset, XYMultipleSeriesRenderer renderer) {
        mDataset = dataset;
        mRenderer = renderer;
    }

    protected void setDatasetRenderer(XYMultipleSeriesDataset dataset, XYMultipleSeriesRenderer renderer) {
        mDataset = dataset;
        mRenderer = renderer;
    }

    @Override
    public void draw(Canvas canvas, int x, int y, int width, int height, Paint paint) {
        drawBackground(mRenderer, canvas, x, y, width, height, paint, false, org.achartengine.renderer.DefaultRenderer.NO_COLOR);
    }

    protected List<Double> getXLabels(double min, double max, int count) {
        return MathHelper.getLabels(min, max, count);
    }

    protected Map<Integer, List<Double>> getYLabels(double[] minY, double[] maxY, int maxScaleNumber) {
        Map<Integer, List<Double>> allYLabels = new HashMap<>();
        for (int i = 0; i < maxScaleNumber; i++) {
            allYLabels.put(i, getValidLabels(MathHelper.getLabels(minY[i], maxY[i], mRenderer.getYLabels())));
        }
        return allYLabels;
    }

    public double[] getCalcRange(int scale) {
        return mCalcRange.get(scale);
    }

    public void setCalcRange(double[] range, int scale) {
        mCalcRange.put(scale, range);
    }

    public double[] toRealPoint(float screenX, float screenY) {
        return new double[]{screenX, screenY};
    }

    public double[] toScreenPoint(double[] realPoint) {
        return realPoint;
    }

    protected boolean isRenderNullValues() {
        return false;
    }

    protected boolean isNullValue(double value) {
        return Double.isNaN(value) || Double.isInfinite(value) || value == MathHelper.NULL_VALUE;
    }

    public XYMultipleSeriesDataset getDataset() {
        return mDataset;
    }

    public XYMultipleSeriesRenderer getRenderer() {
        return mRenderer;
    }

    public Point getPointOnScreen(XYSeries series, int index) {
        return null;
    }

    public abstract void drawSeries(Canvas canvas, Paint paint, List<Float> points, XYSeriesRenderer seriesRenderer,
                                    float yAxisValue, int seriesIndex, int startIndex);

    protected abstract ClickableArea[] clickableAreasForPoints(List<Float> points, List<Double> values,
                                                               float yAxisValue, int seriesIndex, int startIndex);

    public abstract String getChartType();
}
