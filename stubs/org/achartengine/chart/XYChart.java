// Stand-in for AChartEngine's org.achartengine.chart.XYChart (not served by any registry): holds
// the dataset and renderer for real and keeps the library's drawing hooks under their real names.
// draw() paints the background only (no axes, labels or series); the label and text helpers draw
// plain text with the renderer's settings; the screen/data conversions use the renderer's axis
// ranges and the last screen rectangle. Subclasses that override draw() do their own drawing.
package org.achartengine.chart;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

import org.achartengine.model.Point;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.model.XYSeries;
import org.achartengine.renderer.SimpleSeriesRenderer;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.util.MathHelper;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class XYChart extends AbstractChart {
    protected XYMultipleSeriesDataset mDataset;
    protected XYMultipleSeriesRenderer mRenderer;
    private final Map<Integer, double[]> mCalcRange = new HashMap<>();
    private Rect mScreenR;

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

    protected Rect getScreenR() {
        return mScreenR;
    }

    protected void setScreenR(Rect screenR) {
        mScreenR = screenR;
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

    /** Draws the y labels of each scale at the left axis, in the renderer's label color. */
    protected void drawYLabels(Map<Integer, List<Double>> allYLabels, Canvas canvas, Paint paint, int maxScaleNumber,
                               int left, int right, int bottom, double[] yPixelsPerUnit, double[] minY) {
        for (int i = 0; i < maxScaleNumber; i++) {
            List<Double> yLabels = allYLabels.get(i);
            if (yLabels == null) {
                continue;
            }
            paint.setColor(mRenderer.getYLabelsColor(i));
            for (Double label : yLabels) {
                float yLabel = (float) (bottom - yPixelsPerUnit[i] * (label - minY[i]));
                drawText(canvas, getLabel(null, label), left - mRenderer.getYLabelsPadding(),
                        yLabel - mRenderer.getYLabelsVerticalPadding(), paint, mRenderer.getYLabelsAngle());
            }
        }
    }

    /** Draws the x labels below the plot, in the renderer's x label color and format. */
    protected void drawXLabels(List<Double> xLabels, Double[] xTextLabelLocations, Canvas canvas, Paint paint,
                               int left, int top, int bottom, double xPixelsPerUnit, double minX, double maxX) {
        paint.setColor(mRenderer.getXLabelsColor());
        for (Double label : xLabels) {
            float xLabel = (float) (left + xPixelsPerUnit * (label - minX));
            drawText(canvas, getLabel(mRenderer.getXLabelFormat(), label), xLabel,
                    bottom + mRenderer.getLabelsTextSize() * 4 / 3 + mRenderer.getXLabelsPadding(), paint,
                    mRenderer.getXLabelsAngle());
        }
        // No grid lines or tick marks are drawn here; the library's drawXLabels also draws them
        // when the renderer shows the grid.
        drawXTextLabels(xTextLabelLocations, canvas, paint, true, left, top, bottom, xPixelsPerUnit, minX, maxX);
    }

    /** Draws the renderer's x text labels that fall inside the x range. */
    protected void drawXTextLabels(Double[] xTextLabelLocations, Canvas canvas, Paint paint, boolean showLabels,
                                   int left, int top, int bottom, double xPixelsPerUnit, double minX, double maxX) {
        if (!showLabels || xTextLabelLocations == null) {
            return;
        }
        paint.setColor(mRenderer.getXLabelsColor());
        for (Double location : xTextLabelLocations) {
            if (minX <= location && location <= maxX) {
                float xLabel = (float) (left + xPixelsPerUnit * (location - minX));
                drawText(canvas, mRenderer.getXTextLabel(location), xLabel,
                        bottom + mRenderer.getLabelsTextSize() * 4 / 3, paint, mRenderer.getXLabelsAngle());
            }
        }
    }

    /** Draws the text turned by the orientation angle plus extraAngle around its anchor. */
    protected void drawText(Canvas canvas, String text, float x, float y, Paint paint, float extraAngle) {
        float angle = -mRenderer.getOrientation().getAngle() + extraAngle;
        if (angle != 0) {
            canvas.rotate(angle, x, y);
        }
        drawString(canvas, text, x, y, paint);
        if (angle != 0) {
            canvas.rotate(-angle, x, y);
        }
    }

    /** Draws each point's y value above it, in the renderer's chart values format and spacing. */
    protected void drawChartValuesText(Canvas canvas, XYSeries series, SimpleSeriesRenderer renderer, Paint paint,
                                       List<Float> points, int seriesIndex, int startIndex) {
        for (int i = 0; i + 1 < points.size(); i += 2) {
            String label = getLabel(renderer.getChartValuesFormat(), series.getY(startIndex + i / 2));
            drawText(canvas, label, points.get(i), points.get(i + 1) - renderer.getChartValuesSpacing(), paint, 0);
        }
    }

    /**
     * Filled only through setCalcRange in this stub; the library's draw stores each scale's
     * computed range on every draw.
     */
    public double[] getCalcRange(int scale) {
        return mCalcRange.get(scale);
    }

    public void setCalcRange(double[] range, int scale) {
        mCalcRange.put(scale, range);
    }

    public double[] toRealPoint(float screenX, float screenY) {
        return toRealPoint(screenX, screenY, 0);
    }

    public double[] toScreenPoint(double[] realPoint) {
        return toScreenPoint(realPoint, 0);
    }

    /** Screen to data through the renderer's axis range over the last screen rectangle. */
    public double[] toRealPoint(float screenX, float screenY, int scale) {
        if (mScreenR == null) {
            return new double[]{screenX, screenY};
        }
        double realMinX = mRenderer.getXAxisMin(scale);
        double realMaxX = mRenderer.getXAxisMax(scale);
        double realMinY = mRenderer.getYAxisMin(scale);
        double realMaxY = mRenderer.getYAxisMax(scale);
        return new double[]{
                (screenX - mScreenR.left) * (realMaxX - realMinX) / mScreenR.width() + realMinX,
                (mScreenR.top + mScreenR.height() - screenY) * (realMaxY - realMinY) / mScreenR.height() + realMinY};
    }

    /** Data to screen through the renderer's axis range over the last screen rectangle. */
    public double[] toScreenPoint(double[] realPoint, int scale) {
        if (mScreenR == null) {
            return realPoint;
        }
        double realMinX = mRenderer.getXAxisMin(scale);
        double realMaxX = mRenderer.getXAxisMax(scale);
        double realMinY = mRenderer.getYAxisMin(scale);
        double realMaxY = mRenderer.getYAxisMax(scale);
        return new double[]{
                (realPoint[0] - realMinX) * mScreenR.width() / (realMaxX - realMinX) + mScreenR.left,
                (realMaxY - realPoint[1]) * mScreenR.height() / (realMaxY - realMinY) + mScreenR.top};
    }

    protected boolean isRenderNullValues() {
        return false;
    }

    public boolean isRenderPoints(SimpleSeriesRenderer renderer) {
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

    /**
     * Always null in this stub; the library answers the on-screen position of the series point
     * from the points it stored while drawing.
     */
    public Point getPointOnScreen(XYSeries series, int index) {
        return null;
    }

    public abstract void drawSeries(Canvas canvas, Paint paint, List<Float> points, SimpleSeriesRenderer seriesRenderer,
                                    float yAxisValue, int seriesIndex, int startIndex);

    protected abstract ClickableArea[] clickableAreasForPoints(List<Float> points, List<Double> values,
                                                               float yAxisValue, int seriesIndex, int startIndex);

    public abstract String getChartType();

    private List<Double> getValidLabels(List<Double> labels) {
        java.util.List<Double> result = new java.util.ArrayList<>(labels);
        for (Double label : labels) {
            if (label.isNaN()) {
                result.remove(label);
            }
        }
        return result;
    }
}
