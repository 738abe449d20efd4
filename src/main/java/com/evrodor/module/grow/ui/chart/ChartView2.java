/*
 * Draws a multi-scale line chart onto an Android Canvas by extending the achartengine line chart.
 * draw computes the plot rectangle from the margins and legend, widens each scale's axis limits
 * from series data, and derives pixels-per-unit factors. It then paints the grid, series, margin
 * backgrounds, labels and axis lines in that order. The per-scale arrays, plot edges and bounds
 * are fields that draw fills and every helper and coordinate converter reads, so those helpers
 * rely on an earlier draw. drawAllSeries splits each series into runs at null values and passes
 * each run to drawSeriesShape for fills, line, point markers and value text. Clickable areas
 * recorded per run are searched later by getSeriesAndPointForScreenCoordinate.
 */
package com.evrodor.module.grow.ui.chart;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Paint.Cap;
import android.graphics.Paint.Join;
import android.graphics.Paint.Style;
import android.graphics.Path;
import android.graphics.PathEffect;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.SparseArray;

import com.evrodor.module.base.model.alarm.week.GrowService;
import com.evrodor.module.grow.ui.chart.marker.ChartMarker;
import com.evrodor.module.grow.ui.chart.model.ChartSeriesItem;
import com.evrodor.common.CommonApp;
import com.evrodor.yeemiao.R;

import org.achartengine.chart.ClickableArea;
import org.achartengine.chart.PointStyle;
import org.achartengine.chart.ScatterChart;
import org.achartengine.model.Point;
import org.achartengine.model.SeriesSelection;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.model.XYSeries;
import org.achartengine.renderer.BasicStroke;
import org.achartengine.renderer.SimpleSeriesRenderer;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.XYSeriesRenderer;
import org.achartengine.util.MathHelper;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * The public fields selectedIndex and highlightEnabled, and the drawSelection flag, are read
 * during drawing to pick the highlighted point, so setting them takes effect only on the next
 * draw.
 */
public class ChartView2 extends org.achartengine.chart.LineChart {
    private static final long serialVersionUID = 1L;
    /**
     * Axis limits per scale, indexed by a series' scale number; each array has categoryCount
     * entries and is reallocated on every draw.
     */
    private double[] minX;
    private double[] maxX;
    private double[] minY;
    private double[] maxY;
    /**
     * True where the renderer holds an explicit limit for that scale; those limits are never
     * widened from series data.
     */
    private boolean[] fixedMinX;
    private boolean[] fixedMaxX;
    private boolean[] fixedMinY;
    private boolean[] fixedMaxY;
    /**
     * Pixels per data unit for each scale. An entry stays 0 when its range is empty, which puts
     * every point of that scale at plotLeft or plotBottom.
     */
    private double[] xScale;
    private double[] yScale;
    /**
     * Plot rectangle edges in canvas pixels, recomputed at the start of each draw; in vertical
     * orientation plotRight and plotBottom are adjusted after bounds is taken.
     */
    protected int plotLeft;
    protected int plotTop;
    protected int plotRight;
    protected int plotBottom;
    /**
     * Highest scale number among the series plus one; it is the length of all per-scale arrays and
     * the loop limit for per-axis label and title drawing.
     */
    protected int categoryCount;
    /**
     * Plot rectangle used by toRealPoint and toScreenPoint; null until the first draw or a
     * setScreenR call, and reused rather than reallocated on later draws.
     */
    private Rect bounds;
    private int[] margins;
    private int seriesCount;
    /**
     * Series titles in dataset order, rebuilt each draw and handed to drawLegend.
     */
    private String[] labels;
    private boolean showXTicks = true;
    private boolean showYTicks = true;
    /**
     * Stroke width for grid and axis lines, read once at construction from the dimension
     * R.dimen.hi through CommonApp's context, so that context must exist before the chart is
     * built.
     */
    private int tickWidth = CommonApp.getContext().getResources().getDimensionPixelSize(R.dimen.hi);

    /**
     * Per scale, a four-slot array {minX, maxX, minY, maxY} of the limits draw actually used; a
     * scale's array is created on first draw and kept afterwards, and draw writes only the slots
     * whose limit is not fixed.
     */
    private final SparseArray<double[]> rangeByIndex = new SparseArray<double[]>();

    public ChartView2(XYMultipleSeriesDataset dataset, XYMultipleSeriesRenderer renderer) {
        super(dataset, renderer);
    }

    /**
     * Returns the series at index 6, or the last series when there are fewer than seven; for
     * example, three series give index 2. The dataset needs at least one series.
     */
    public XYSeries getFocusSeries() {
        return mDataset.getSeriesAt(Math.min(6, mDataset.getSeriesCount() - 1));
    }

    /**
     * Sets whether to show x ticks in the chart
     */
    public void setShowXTicks(boolean showXTicks) {
        // Read by drawXLabels: false suppresses the small tick marks only; the x label text is
        // still drawn.
        this.showXTicks = showXTicks;
    }

    /**
     * Sets whether to show y ticks in the chart
     */
    public void setShowYTicks(boolean showYTicks) {
        // Read by drawYLabels: false suppresses the y tick marks only; labels and custom grid
        // lines are still drawn.
        this.showYTicks = showYTicks;
    }

    @Override
    public void draw(Canvas canvas, int x, int y, int width, int height, Paint paint) {
        // Anti-aliasing is set on the caller's paint and left that way after drawing.
        paint.setAntiAlias(mRenderer.isAntialiasing());
        // The legend reservation starts as getLegendSize(...) over a fifth of the height; when mRenderer.isFitLegend() and mRenderer.isShowLegend()
        // are true it is replaced by the result of drawing the legend.
        int legendSize = getLegendSize(mRenderer, height / 5, mRenderer.getAxisTitleTextSize());
        // Margins are read as top, left, bottom, right: index 0 feeds plotTop, 1 plotLeft, 2
        // plotBottom and 3 plotRight.
        margins = mRenderer.getMargins();
        // Example: x 0, width 1000 and margins {20, 30, 10, 40} give plotLeft 30, plotTop 20 and
        // plotRight 960.
        plotLeft = x + margins[1];
        plotTop = y + margins[0];
        plotRight = x + width - margins[3];
        seriesCount = mDataset.getSeriesCount();
        // Only tells whether the dataset has series, not whether they hold items; it gates axis
        // ticks and titles.
        boolean foundData = seriesCount > 0;
        labels = new String[seriesCount];
        for (int i = 0; i < seriesCount; i++) {
            labels[i] = mDataset.getSeriesAt(i).getTitle();
        }
        // The legend is drawn before the plot edges are final so that its returned size can take
        // space from the plot height.
        if (mRenderer.isFitLegend() && mRenderer.isShowLegend()) {
            legendSize = drawLegend(canvas, mRenderer, labels, plotLeft, plotRight, y,
                    width, height, legendSize, paint, true);
        }
        // Example: y 0, height 600, margins[2] 10 and a legend size of 50 give plotBottom 540.
        plotBottom = y + height - margins[2] - legendSize;
        if (bounds == null) {
            bounds = new Rect();
        }
        // bounds is set before the vertical-orientation adjustment below, so the converters keep
        // the unadjusted rectangle.
        bounds.set(plotLeft, plotTop, plotRight, plotBottom);
        // First background pass covers the whole area with the normal background rather than the
        // margin color.
        drawBackground(mRenderer, canvas, x, y, width, height, paint,
                false, 0);
        applyTypeface(paint);

        XYMultipleSeriesRenderer.Orientation orientation = mRenderer.getOrientation();
        // In vertical orientation the legend space moves from the bottom to the right: plotRight
        // loses legendSize and plotBottom gains legendSize minus 20.
        if (orientation == XYMultipleSeriesRenderer.Orientation.VERTICAL) {
            plotRight -= legendSize;
            plotBottom += legendSize - 20;
        }
        // Only an angle of 90 triggers the canvas transform; any other angle draws unrotated.
        int angle = orientation.getAngle();
        boolean rotate = angle == 90;
        // scaleRatio and offset let transformCanvas rotate 90 degrees and stretch the drawing back
        // into the same box. Example: width 400 and height 800 give ratio 2 and offset 200; width
        // 800 and height 400 give ratio 0.5 and offset -200.
        scaleRatio = (float) height / width;
        offset = Math.abs(width - height) >> 1;
        if (scaleRatio < 1) {
            offset *= -1;
        }
        // The shifts halve x + width and y + height, which is the middle of the area when x and y
        // are 0.
        center = new Point((x + width) >> 1, (y + height) >> 1);
        if (rotate) {
            transformCanvas(canvas, angle, false);
        }
        // Starts at -Integer.MAX_VALUE so any scale number replaces it. With no series it stays
        // there, adding 1 leaves it negative, and the return below is taken.
        categoryCount = -Integer.MAX_VALUE;
        for (int i = 0; i < seriesCount; i++) {
            categoryCount = Math.max(categoryCount, mDataset.getSeriesAt(i).getScaleNumber());
        }
        // Example: series on scales 0 and 1 give a maximum of 1, so categoryCount is 2.
        categoryCount += 1;

        // With a negative count nothing past the background and legend is drawn.
        if (categoryCount < 0) {
            return;
        }

        minX = new double[categoryCount];
        maxX = new double[categoryCount];
        minY = new double[categoryCount];
        maxY = new double[categoryCount];
        fixedMinX = new boolean[categoryCount];
        fixedMaxX = new boolean[categoryCount];
        fixedMinY = new boolean[categoryCount];
        fixedMaxY = new boolean[categoryCount];

        // Each limit starts from the renderer value; unfixed limits are then only widened by
        // series data, so a renderer value beyond the data still bounds that scale.
        for (int i = 0; i < categoryCount; i++) {
            minX[i] = mRenderer.getXAxisMin(i);
            maxX[i] = mRenderer.getXAxisMax(i);
            minY[i] = mRenderer.getYAxisMin(i);
            maxY[i] = mRenderer.getYAxisMax(i);

            fixedMinX[i] = mRenderer.isMinXSet(i);
            fixedMaxX[i] = mRenderer.isMaxXSet(i);
            fixedMinY[i] = mRenderer.isMinYSet(i);
            fixedMaxY[i] = mRenderer.isMaxYSet(i);

            // A scale's range array is created once and reused, including one handed in through
            // setCalcRange.
            if (rangeByIndex.get(i) == null) {
                rangeByIndex.put(i, new double[4]);
            }
        }

        xScale = new double[categoryCount];
        yScale = new double[categoryCount];
        // Widens each scale's unfixed limits with the extent of every series on that scale and
        // records the running result in rangeByIndex.
        for (int i = 0; i < seriesCount; i++) {
            XYSeries series = mDataset.getSeriesAt(i);
            int category = series.getScaleNumber();
            // Empty series are skipped, so their minimum and maximum are never read.
            if (series.getItemCount() == 0) {
                continue;
            }

            if (!fixedMinX[category]) {
                double minValue = series.getMinX();
                minX[category] = Math.min(minX[category], minValue);
                rangeByIndex.get(category)[0] = minX[category];
            }
            if (!fixedMaxX[category]) {
                double maxValue = series.getMaxX();
                maxX[category] = Math.max(maxX[category], maxValue);
                rangeByIndex.get(category)[1] = maxX[category];
            }
            if (!fixedMinY[category]) {
                double minValue = series.getMinY();
                // Y extremes pass through a float cast before comparison, so y limits keep float
                // precision while x limits stay double.
                minY[category] = Math.min(minY[category], (float) minValue);
                rangeByIndex.get(category)[2] = minY[category];
            }
            if (!fixedMaxY[category]) {
                double maxValue = series.getMaxY();
                maxY[category] = Math.max(maxY[category], (float) maxValue);
                rangeByIndex.get(category)[3] = maxY[category];
            }
        }
        // Example: a plot 800 px wide with x from 0 to 40 gives xScale 20; a plot 400 px high with
        // y from 0 to 200 gives yScale 2. A zero range leaves the factor at 0 instead of dividing
        // by zero.
        for (int i = 0; i < categoryCount; i++) {
            if (maxX[i] - minX[i] != 0) {
                xScale[i] = (plotRight - plotLeft) / (maxX[i] - minX[i]);
            }
            if (maxY[i] - minY[i] != 0) {
                yScale[i] = (float) ((plotBottom - plotTop) / (maxY[i] - minY[i]));
            }
        }
        // Paints the margin color below the plot before anything else is drawn there.
        drawBackground(mRenderer, canvas, x, plotBottom,
                width, height - plotBottom, paint, true, mRenderer.getMarginsColor());

        // The x-grid flag draws vertical lines at the x labels of scale 0; the y-grid flag draws
        // horizontal lines at the renderer's y text label locations.
        if (mRenderer.isShowGridX()) {
            drawGridLines(canvas, paint);
        }
        if (mRenderer.isShowGridY()) {
            drawValueLabels(canvas, paint, categoryCount);
        }
        // Series are drawn before drawAxes so that the margin backgrounds painted there cover
        // anything a series draws outside the plot.
        drawAllSeries(canvas, paint);

        drawAxes(canvas, x, y, width, height, paint);

        // Ticks and titles need at least one series; their order puts titles above tick labels.
        if (mRenderer.isShowLabels() && foundData) {
            drawAxisTicks(canvas, paint);
            drawAxisTitles(canvas, paint);
        }
        // Axis lines come after labels and margins so they stay on top.
        if (mRenderer.isShowAxes()) {
            drawAxisLines(canvas, paint);
        }
        // Passing true undoes the earlier transform by applying the inverse steps in reverse
        // order.
        if (rotate) {
            transformCanvas(canvas, angle, true);
        }
    }

    private void applyTypeface(Paint paint) {
        // The typeface is replaced when the paint has none, when it equals the renderer's Typeface
        // object, when its toString differs from the renderer's typeface name, or when its style
        // differs from the renderer's style.
        if (paint.getTypeface() == null || ((mRenderer.getTextTypeface() != null && paint
                .getTypeface().equals(mRenderer.getTextTypeface())) || !paint.getTypeface().toString()
                .equals(mRenderer.getTextTypefaceName()) || paint.getTypeface().getStyle() != mRenderer.getTextTypefaceStyle())) {
            // A Typeface object on the renderer wins; otherwise one is built from the renderer's
            // name and style.
            if (mRenderer.getTextTypeface() != null) {
                paint.setTypeface(mRenderer.getTextTypeface());
            } else {
                paint.setTypeface(Typeface.create(mRenderer.getTextTypefaceName(), mRenderer.getTextTypefaceStyle()));
            }
        }
    }

    /**
     * Uses the x limits and factor of scale 0 only, whatever scales the series use.
     */
    private void drawGridLines(Canvas canvas, Paint paint) {
        List<Double> xLabels = removeNaNValues(getXLabels(minX[0], maxX[0], mRenderer.getXLabels()));
        int xLabelsLength = xLabels.size();
        for (int j = 0; j < xLabelsLength; j++) {
            double label = xLabels.get(j);
            // Example: label 10, minX 0, xScale 20 and plotLeft 30 put the line at x 230.
            float xLabel = (float) (plotLeft + xScale[0] * (label - minX[0]));
            // The stroke width is swapped per line and restored, but the grid color stays on the
            // paint afterwards.
            float oldStroke = paint.getStrokeWidth();
            paint.setStrokeWidth(tickWidth);
            paint.setColor(mRenderer.getGridColor());
            canvas.drawLine(xLabel, plotBottom, xLabel, plotTop, paint);
            paint.setStrokeWidth(oldStroke);
        }
    }

    /**
     * The third argument is the number of scales; each scale's renderer y text label locations are
     * projected with that scale's limits.
     */
    private void drawValueLabels(Canvas canvas, Paint paint, int i) {
        XYMultipleSeriesRenderer.Orientation orientation = mRenderer.getOrientation();
        for (int r = 0; r < i; r++) {
            for (Double yLabel : mRenderer.getYTextLabelLocations(r)) {
                // Locations outside the scale's y range, and labels whose text is empty, get no
                // line.
                if (minY[r] <= yLabel && yLabel <= maxY[r]) {
                    String text = mRenderer.getYTextLabel(yLabel, r);
                    // Example: plotBottom 540, yScale 2, minY 0 and a label at 50 give y 440.
                    float y = (float) (plotBottom - yScale[r] * (yLabel - minY[r]));
                    if (orientation == XYMultipleSeriesRenderer.Orientation.HORIZONTAL) {
                        if (!TextUtils.isEmpty(text)) {
                            drawHorizontalLine(canvas, paint, plotLeft, y, plotRight, y);
                        }
                    } else {
                        if (!TextUtils.isEmpty(text))
                            drawHorizontalLine(canvas, paint, plotRight, y, plotLeft, y);
                    }
                }
            }
        }
    }

    /**
     * The line always spans plotLeft to plotRight at y to y1; the left and right arguments do not
     * change it, so both orientation branches in drawValueLabels draw the same line.
     */
    protected void drawHorizontalLine(Canvas canvas, Paint paint, float left, float y, float right, float y1) {
        paint.setColor(mRenderer.getGridColor());
        canvas.drawLine(plotLeft, y, plotRight, y1, paint);
    }

    /**
     * hitAreas is replaced on every call, so clicks resolve against the most recent draw only.
     */
    private void drawAllSeries(Canvas canvas, Paint paint) {
        XYMultipleSeriesRenderer.Orientation orientation = mRenderer.getOrientation();
        hitAreas = new SparseArray<List<ClickableArea>>();
        // Shared across all series in this call and never cleared: for ChartMarker renderers the
        // first run's points are stored here, and each later run appends its points in reverse to
        // form a closed band that is filled.
        List<Float> shadowPoints = new ArrayList<Float>();
        for (int i = 0; i < seriesCount; i++) {
            XYSeries series = mDataset.getSeriesAt(i);
            int category = series.getScaleNumber();
            if (series.getItemCount() == 0) {
                continue;
            }
            SimpleSeriesRenderer seriesRenderer = mRenderer.getSeriesRendererAt(i);
            List<Float> points = new ArrayList<Float>();
            List<Double> values = new ArrayList<Double>();
            // Pixel y of data value 0 on this scale, kept no lower than plotBottom. Example:
            // plotBottom 540, yScale 2 and minY -20 give 500; minY 10 would give 560, clamped to
            // 540.
            float yAxisValue = Math.min(plotBottom, (float) (plotBottom + yScale[category] * minY[category]));
            List<ClickableArea> clickAreas = new LinkedList<ClickableArea>();
            // The list is registered before any point is read, so every non-empty series gets an
            // entry keyed by its index.
            hitAreas.put(i, clickAreas);
            // Only points inside the scale's x limits are iterated; the renderer flag decides
            // whether neighbouring points just outside are included.
            Map<Double, Double> range = series.getRange(minX[category], maxX[category], seriesRenderer.isDisplayBoundingPoints());
            int startIndex = -1;
            for (Map.Entry<Double, Double> entry : range.entrySet()) {
                double xValue = entry.getKey();
                double yValue = entry.getValue();

                // startIndex is the series index of the first kept point of the current run; it
                // maps run positions back to series items for value text and selection.
                if (startIndex < 0
                        && (!isNullValue(yValue) || isRenderNullValues())) {
                    startIndex = series.getIndexForKey(xValue);
                }

                // values receives every x,y pair, null ones included, and is reset together with
                // points whenever a run ends.
                values.add(entry.getKey());
                values.add(entry.getValue());
                // When isNullValue(yValue) is false the point is projected normally. When isRenderNullValues() is true it is
                // placed at data y 0 instead. Otherwise the value ends the current run: the run is
                // drawn and reset.
                if (!isNullValue(yValue)) {
                    // Data to pixels: x grows right from plotLeft and y grows up from plotBottom,
                    // each scaled by the scale's factor.
                    points.add((float) (
                            plotLeft
                                    + xScale[category]
                                    * (xValue - minX[category])));
                    points.add((float) (
                            plotBottom
                                    - yScale[category]
                                    * (yValue - minY[category])));
                } else if (isRenderNullValues()) {
                    points.add((float) (
                            plotLeft
                                    + xScale[category]
                                    * (xValue - minX[category])));
                    // A rendered null value is placed where data y is 0: plotBottom minus yScale
                    // times -minY.
                    points.add((float) (
                            plotBottom
                                    - yScale[category]
                                    * (-minY[category])));
                } else {
                    // A null value closes the current run only if it has points; consecutive nulls
                    // just add placeholders.
                    if (points.size() > 0) {
                        if (seriesRenderer instanceof ChartMarker) {
                            // The value returned by getMarkerIndex is used directly as the fill
                            // color of the band.
                            int fillColor = ((ChartMarker) seriesRenderer).getMarkerIndex();
                            if (shadowPoints.size() > 0) {
                                // Walks the run backwards one pair at a time (n is the y index, n
                                // - 1 the x index), so the band runs out along the stored line and
                                // back along this one; negative coordinates are clamped to 0.
                                for (int n = points.size() - 1; n >= 0; n -= 2) {
                                    shadowPoints.add(points.get(n - 1) < 0 ? 0 : points.get(n - 1));
                                    shadowPoints.add(points.get(n) < 0 ? 0 : points.get(n));
                                }
                                // More than four floats means at least three vertices, the least
                                // that encloses an area.
                                if (shadowPoints.size() > 4) {
                                    paint.setColor(fillColor);
                                    paint.setStyle(Style.FILL);
                                    drawPath(canvas, shadowPoints, paint, true);
                                }
                            } else {
                                for (int n = 0; n < points.size(); n++) {
                                    shadowPoints.add(points.get(n) < 0 ? 0 : points.get(n));
                                }
                            }
                            drawSeriesShape(series, canvas, paint, points, seriesRenderer, yAxisValue, i, orientation, startIndex, plotLeft, plotRight);
                        } else {
                            drawSeriesShape(series, canvas, paint, points, seriesRenderer, yAxisValue, i, orientation, startIndex, plotLeft, plotRight);
                        }
                        // Areas are built from this run's points and values before both lists are
                        // cleared.
                        clickAreas.addAll(Arrays.asList(clickableAreasForPoints(points, values, yAxisValue, i, startIndex)));
                        points.clear();
                        values.clear();
                        startIndex = -1;
                    }
                    // One null placeholder per null value keeps the list positions in step with
                    // the data.
                    clickAreas.add(null);
                }
            }
            // Annotations are drawn after the null-value loop but before the final run below, so
            // they sit under that run's line; values holds only the last, still-open run at this
            // point.
            int length = series.getAnnotationCount();
            if (length > 0) {
                float size = mRenderer.getLabelsTextSize();
                Rect bound = new Rect();
                for (int k = 0; k < length; k++) {
                    // Text size is reset for each annotation because the level-1 branch leaves the
                    // paint changed.
                    paint.setTextSize(size);
                    if (series instanceof ChartSeriesItem) {
                        switch (((ChartSeriesItem) series).getLevel()) {
                            case 0:
                                // Level 0 needs more than two pairs in the last run and places the
                                // annotation at the y of the last pair.
                                if (values.size() > 4) {
                                    double xLabelValue = values.get(values.size() - 2);
                                    double yLabelValue = values.get(values.size() - 1);
                                    // When the last x lies past the scale's maxX, the y used is
                                    // recomputed from earlier entries of values before it is
                                    // projected.
                                    if (xLabelValue > maxX[category]) {
                                        yLabelValue = values.get(points.size() - 3) + (yLabelValue - values.get(points.size() - 3)) * (maxX[category] - values.get(values.size() - 4));
                                    }
                                    // Text width plus 10 as the left offset makes the text end 10
                                    // px before plotRight.
                                    float xLabel = paint.measureText(series.getAnnotationAt(k)) + 10;
                                    float left = plotRight - xLabel;
                                    float y = (float) (plotBottom - yScale[category] * (yLabelValue - minY[category]));
                                    paint.setColor(mRenderer.getLabelsColor());
                                    Align temp = paint.getTextAlign();
                                    paint.setTextAlign(Align.LEFT);
                                    drawString(canvas, series.getAnnotationAt(k), left, y, paint);
                                    paint.setTextAlign(temp);
                                }
                                break;
                            case 1:
                                // Level 1 needs at least two pairs; the marker sits at the x of
                                // the second-to-last pair, since values.size() - 4 is that pair's
                                // x.
                                if (values.size() >= 4) {
                                    double xValue = values.get(values.size() - 4);
                                    float x = (float) (plotLeft + xScale[category] * (xValue - minX[category]));
                                    PathEffect oldEffect = paint.getPathEffect();
                                    float oldWidth = paint.getStrokeWidth();
                                    paint.setTypeface(Typeface.DEFAULT);
                                    paint.setColor(0xFFFF6D00);
                                    // The line width comes from the dimension R.dimen.jz; width
                                    // and path effect are restored after the line, while the
                                    // typeface, color and style are left as set.
                                    paint.setStrokeWidth(CommonApp.getContext().getResources().getDimensionPixelSize(R.dimen.jz));

                                    // dashed vertical line from the top to the bottom of the plot
                                    Path path = new Path();
                                    // Dashes are 10 px long every 20 px. Example: plotTop 20 gives
                                    // segments 20 to 30, 40 to 50, and so on down to plotBottom.
                                    for (int linestart = plotTop; linestart < plotBottom; linestart += 20) {
                                        path.moveTo(x, linestart);
                                        path.lineTo(x, linestart + 10);
                                    }

                                    path.lineTo(x, plotBottom);
                                    path.close();

                                    canvas.drawPath(path, paint);
                                    paint.setStrokeWidth(oldWidth);
                                    paint.setPathEffect(oldEffect);


                                    // The text never starts left of plotLeft plus twice the text
                                    // size plus 5, and its baseline sits one text size above
                                    // plotBottom.
                                    float realX = Math.max(x, plotLeft + 2 * size + 5);
                                    float y = plotBottom - size;

                                    paint.getTextBounds(series.getAnnotationAt(k), 0, series.getAnnotationAt(k).length(), bound);
                                    // The first test holds whenever the text has a positive width;
                                    // the second needs the baseline above the canvas bottom.
                                    if (realX < realX + bound.width() && y < canvas.getHeight()) {
                                        paint.setColor(0xFFFF6D00);
                                        paint.setFakeBoldText(true);
                                        drawString(canvas, series.getAnnotationAt(k), realX, y, paint);
                                        paint.setFakeBoldText(false);
                                    }
                                }
                                break;
                        }
                    } else {
                        // Other series place each annotation at its own data coordinates on the
                        // series' scale.
                        float x = (float) (plotLeft
                                + xScale[category]
                                * (series.getAnnotationX(k) - minX[category]));
                        float y = (float) (plotBottom
                                - yScale[category]
                                * (series.getAnnotationY(k) - minY[category]));
                        paint.getTextBounds(series.getAnnotationAt(k), 0, series.getAnnotationAt(k).length(), bound);
                        if (x < x + bound.width() && y < canvas.getHeight()) {
                            drawString(canvas, series.getAnnotationAt(k), x, y, paint);
                        }
                    }
                }
            }
            // The last run, which no null value closed, is drawn here exactly as the runs split
            // off inside the loop.
            if (points.size() > 0) {
                if (seriesRenderer instanceof ChartMarker) {
                    int fillColor = ((ChartMarker) seriesRenderer).getMarkerIndex();
                    if (shadowPoints.size() > 0) {
                        for (int n = points.size() - 1; n >= 0; n -= 2) {
                            shadowPoints.add(points.get(n - 1) < 0 ? 0 : points.get(n - 1));
                            shadowPoints.add(points.get(n) < 0 ? 0 : points.get(n));
                        }
                        if (shadowPoints.size() > 4) {
                            paint.setColor(fillColor);
                            paint.setStyle(Style.FILL);
                            drawPath(canvas, shadowPoints, paint, true);
                        }
                    } else {
                        for (int n = 0; n < points.size(); n++) {
                            shadowPoints.add(points.get(n) < 0 ? 0 : points.get(n));
                        }
                    }
                    drawSeriesShape(series, canvas, paint, points, seriesRenderer, yAxisValue, i, orientation, startIndex, plotLeft, plotRight);
                } else {
                    drawSeriesShape(series, canvas, paint, points, seriesRenderer, yAxisValue, i, orientation, startIndex, plotLeft, plotRight);
                }
                clickAreas.addAll(Arrays.asList(clickableAreasForPoints(points, values, yAxisValue, i, startIndex)));
            }
        }
    }

    /**
     * Covers the strips around the plot with the margin color, hiding series parts that lie
     * outside the plot.
     */
    private void drawAxes(Canvas canvas, int x, int y, int width, int height, Paint paint) {

        XYMultipleSeriesRenderer.Orientation orientation = this.mRenderer.getOrientation();

        // Calls drawBackground(...) over the area below the plot and the top margin, then over the side margins
        // that depend on orientation.
        drawBackground(this.mRenderer, canvas, x, plotBottom, width,
                height - plotBottom, paint, true, this.mRenderer.getMarginsColor());
        drawBackground(this.mRenderer, canvas, x, y, width, margins[0],
                paint, true, this.mRenderer.getMarginsColor());

        // Horizontal: a left strip as wide as the left margin, a second slightly narrower one, and
        // a right strip as wide as margins[3], each running from the top of the area.
        if (orientation == XYMultipleSeriesRenderer.Orientation.HORIZONTAL) {
            drawBackground(this.mRenderer, canvas, x, y, plotLeft - x,
                    plotBottom, paint, true, this.mRenderer.getMarginsColor());
            drawBackground(this.mRenderer, canvas, x, y, plotLeft - 5,
                    plotBottom, paint, true, this.mRenderer.getMarginsColor());
            drawBackground(this.mRenderer, canvas, plotRight, y,
                    margins[3], height - y, paint, true,
                    this.mRenderer.getMarginsColor());
        } else if (orientation == XYMultipleSeriesRenderer.Orientation.VERTICAL) {
            drawBackground(this.mRenderer, canvas, plotRight, y,
                    width - plotRight, height - y, paint, true, this.mRenderer.getMarginsColor());
            drawBackground(this.mRenderer, canvas, x, y, plotLeft - x,
                    height - y, paint, true, this.mRenderer.getMarginsColor());
        }
    }

    private void drawAxisTicks(Canvas canvas, Paint paint) {
        // The y label lists are built per scale, but drawYLabels below draws at the renderer's
        // text label locations and does not read this map.
        Map<Integer, List<Double>> allYLabels = getYLabels(this.minY, this.maxY, this.categoryCount);
        // X labels use scale 0 only, matching drawGridLines, so ticks and vertical grid lines line
        // up.
        List<Double> xLabels = removeNaNValues(getXLabels(minX[0], maxX[0], mRenderer.getXLabels()));
        drawXLabels(xLabels, mRenderer.getXTextLabelLocations(), canvas, paint, plotLeft,
                plotTop, plotBottom, xScale[0], minX[0], maxX[0]);
        drawYLabels(allYLabels, canvas, paint, categoryCount, plotLeft, plotRight, plotBottom, yScale, minY);
    }

    /**
     * Only horizontal orientation draws titles; in vertical orientation the paint's color, size
     * and alignment are changed but nothing is drawn.
     */
    protected void drawAxisTitles(Canvas canvas, Paint paint) {
        paint.setColor(mRenderer.getLabelsColor());
        float size = mRenderer.getAxisTitleTextSize();
        paint.setTextSize(size);
        paint.setTextAlign(Align.CENTER);
        XYMultipleSeriesRenderer.Orientation orientation = mRenderer.getOrientation();
        if (orientation == XYMultipleSeriesRenderer.Orientation.HORIZONTAL) {
            // Example: with title size 20 the x title is centered 24 px left of plotRight and 10
            // px above plotBottom.
            drawText(
                    canvas, mRenderer.getXTitle(), plotRight - size * 1.2f, plotBottom
                            - size / 2, paint, 0);
            for (int i = 0; i < categoryCount; i++) {
                // Left-aligned axes get an unrotated title inside the plot's top-left; other axes
                // get a title rotated by an extra -90 degrees near the top-right.
                if (mRenderer.getYAxisAlign(i) == Align.LEFT) {
                    drawText(
                            canvas, mRenderer.getYTitle(i), plotLeft + size * 2.5f, plotTop + size,
                            paint, 0);
                } else {
                    drawText(
                            canvas, mRenderer.getYTitle(i), plotRight - size * 1.2f, plotTop + size,
                            paint, -90);
                }
            }
            // The chart title is centered on center's x, half its text size above plotTop.
            paint.setTextSize(mRenderer.getChartTitleTextSize());
            drawText(
                    canvas, mRenderer.getChartTitle(),
                    center.getX(),
                    plotTop - mRenderer.getChartTitleTextSize() / 2,
                    paint, -0);
        }

    }

    protected void drawAxisLines(Canvas canvas, Paint paint) {
        XYMultipleSeriesRenderer.Orientation orientation = mRenderer.getOrientation();
        // All axis lines use the x axis color.
        paint.setColor(mRenderer.getXAxisColor());

        float oldWidth = paint.getStrokeWidth();
        // The stroke width is restored at the end, but the FILL style and cleared path effect stay
        // on the paint.
        paint.setStrokeWidth(tickWidth);
        paint.setStyle(Style.FILL);
        paint.setPathEffect(null);

        // The bottom axis is drawn in every orientation.
        canvas.drawLine(plotLeft, plotBottom, plotRight, plotBottom, paint);

        boolean rightAxis = false;
        // Stops at the first scale aligned right; one such scale is enough to draw the right axis.
        for (int i = 0; i < categoryCount && !rightAxis; i++) {
            rightAxis = mRenderer.getYAxisAlign(i) == Align.RIGHT;
        }
        if (orientation == XYMultipleSeriesRenderer.Orientation.HORIZONTAL) {
            canvas.drawLine(plotLeft, plotTop, plotLeft,
                    plotBottom, paint);
            if (rightAxis) {
                canvas.drawLine(plotRight, plotTop,
                        plotRight, plotBottom, paint);
            }
        } else if (orientation == XYMultipleSeriesRenderer.Orientation.VERTICAL) {
            // Vertical orientation draws a line at plotRight and none at plotLeft.
            canvas.drawLine(plotRight, plotTop, plotRight,
                    plotBottom, paint);
        }
        paint.setStrokeWidth(oldWidth);
    }

    /**
     * Draws a series.
     *
     * @param series           the series.
     * @param canvas           the canvas to draw into.
     * @param paint            the paint to be used for drawing
     * @param points           the array of points to be used for drawing the series
     * @param seriesRenderer   the series renderer
     * @param yAxisValue       the minimum value of the y axis
     * @param seriesIndex      the index of the series currently being drawn
     * @param orientation      the rendering orientation
     * @param startIndex       the start index of the rendering points
     * @param displayLeftAxis  the left of the chart on the screen
     * @param displayRightAxis the right of the chart on the screen
     */
    protected void drawSeriesShape(XYSeries series, Canvas canvas,
                                   Paint paint, List<Float> points, SimpleSeriesRenderer seriesRenderer,
                                   float yAxisValue, int seriesIndex, XYMultipleSeriesRenderer.Orientation orientation,
                                   int startIndex, int displayLeftAxis, int displayRightAxis) {
        // The cap, join, miter, path effect and style are saved here but restored at the end only
        // when the series has a stroke.
        BasicStroke stroke = seriesRenderer.getStroke();
        Cap oldCap = paint.getStrokeCap();
        Join oldJoin = paint.getStrokeJoin();
        float oldMiter = paint.getStrokeMiter();
        PathEffect oldEffect = paint.getPathEffect();
        Style oldStyle = paint.getStyle();
        if (stroke != null) {
            PathEffect effect = null;
            // Dash intervals, when present, become a DashPathEffect starting at the stroke's
            // phase.
            if (stroke.getIntervals() != null) {
                effect = new DashPathEffect(stroke.getIntervals(), stroke.getPhase());
            }
            applyPaintStyle(
                    stroke.getCap(), stroke.getJoin(), stroke.getMiter(),
                    Style.FILL_AND_STROKE, effect, paint);
        }


        // Fills and the line come first, so point markers and value text are painted on top.
        drawSeries(canvas, paint, points, seriesRenderer,
                yAxisValue, seriesIndex, startIndex);

        int seriesLength = points.size();
        ScatterChart pointShape = null;
        // Points are drawn only when the base class approves for this renderer and supplies a
        // scatter chart.
        if (isRenderPoints(seriesRenderer)) {
            pointShape = getPointsChart();
            if (pointShape != null) {
                PointStyle pointStyle = ((XYSeriesRenderer) seriesRenderer).getPointStyle();
                // Circle points get custom drawing below; any other style is delegated to the
                // scatter chart.
                if (pointStyle == PointStyle.CIRCLE) {
                    int nearIndex = -1;
                    int focusIndex = -1;
                    // index follows the series index of each run point, so it can be compared with
                    // selectedIndex.
                    int index = startIndex;
                    boolean nearFlag = false;
                    // Example: displayLeftAxis 30 and displayRightAxis 960 give 495.
                    float midPos = displayRightAxis + (displayLeftAxis - displayRightAxis) / 2f;//正中位置
                    for (int i = 0; i < seriesLength; i += 2) {
                        float x = points.get(i);
                        float y = points.get(i + 1);

                        // Records the float offset of the selected point within this run, if the
                        // run contains it.
                        if (highlightEnabled && selectedIndex == index) {
                            focusIndex = i;
                        }

                        paint.setColor(Color.WHITE);
                        paint.setStyle(Style.FILL);
                        canvas.drawCircle(x, y, mRenderer.getPointSize(), paint);

                        paint.setColor(0xFF0474E5);
                        paint.setStyle(Style.FILL);
                        canvas.drawCircle(x, y, mRenderer.getPointSize(), paint);
                        // nearIndex becomes the offset of the first point right of the middle.
                        if (x > midPos && !nearFlag) {
                            nearFlag = true;
                            nearIndex = i;
                        }
                        ++index;
                    }


                    // With no selected point in this run, a marker is drawn on the line at the
                    // middle x, its y interpolated between the point before and the first point
                    // past the middle. Example: (400, 300) and (600, 200) with middle 500 give y
                    // 250.
                    if (nearFlag && focusIndex == -1) {
                        float x1 = points.get(nearIndex);
                        float y1 = points.get(nearIndex + 1);
                        if (nearIndex != 0) {
                            float x0 = points.get(nearIndex - 2);
                            float y0 = points.get(nearIndex - 1);
                            y1 = (midPos - x0) / (x1 - x0) * (y1 - y0) + y0;
                        }

                        // When the run's first point is already past the middle there is no
                        // earlier point to interpolate from, and no marker is drawn.
                        if (!(x1 > midPos && nearIndex == 0)) {
                            paint.setColor(0xFFF89A6D);
                            paint.setStyle(Style.FILL);
                            canvas.drawCircle(midPos, y1, mRenderer.getPointSize(), paint);
                        }
                    } else if (focusIndex >= 0 && drawSelection) {
                        float x = points.get(focusIndex);
                        float y = points.get(focusIndex + 1);
                        drawFocusLabel(canvas, paint, x, y);
                        paint.setColor(0xFFFF6D00);
                        paint.setStyle(Style.FILL);
                        canvas.drawCircle(points.get(focusIndex), points.get(focusIndex + 1), mRenderer.getPointSize() * 2.0F, paint);

                        paint.setColor(Color.WHITE);
                        paint.setStyle(Style.FILL);
                        canvas.drawCircle(points.get(focusIndex), points.get(focusIndex + 1), mRenderer.getPointSize(), paint);
                    }
                } else {
                    pointShape.drawSeries(
                            canvas, paint, points, seriesRenderer, yAxisValue,
                            seriesIndex, startIndex);
                }
            }
        }
        // Orientation picks a default alignment, which is replaced by the renderer's own alignment
        // when value text is displayed.
        paint.setTextSize(seriesRenderer.getChartValuesTextSize());
        Align align = null;
        if (orientation == XYMultipleSeriesRenderer.Orientation.HORIZONTAL) {
            align = Align.CENTER;
        } else {
            align = Align.LEFT;
        }
        paint.setTextAlign(align);
        if (seriesRenderer.isDisplayChartValues()) {
            paint.setTextAlign(seriesRenderer.getChartValuesTextAlign());
            drawChartValuesText(canvas, series, seriesRenderer, paint, points,
                    seriesIndex, startIndex);
        }
        // Only a stroked series changed the paint's style, so only then is it restored.
        if (stroke != null) {
            applyPaintStyle(oldCap, oldJoin, oldMiter,
                    oldStyle, oldEffect, paint);

        }
    }

    /**
     * @param canvas         the canvas to paint to
     * @param paint          the paint used for the drawing
     * @param pointsList     the array of points to be used for drawing the series
     * @param seriesRenderer the current series renderer
     * @param yAxisValue     the minimum value of the y axis
     * @param seriesIndex    the index of the series currently being drawn
     */
    @Override
    public void drawSeries(Canvas canvas, Paint paint, List<Float> pointsList, SimpleSeriesRenderer seriesRenderer,
                  float yAxisValue, int seriesIndex, int startIndex) {
        // The renderer must be an XYSeriesRenderer; the cast fails for any other kind.
        XYSeriesRenderer simpleSeriesRenderer = (XYSeriesRenderer) seriesRenderer;
        float lineWidth = paint.getStrokeWidth();
        paint.setStrokeWidth(simpleSeriesRenderer.getLineWidth());
        // Each non-NONE fill builds its own polygon from the run's points and is painted before
        // the line.
        for (XYSeriesRenderer.FillOutsideLine range : simpleSeriesRenderer.getFillOutsideLine()) {
            if (range.getType() != XYSeriesRenderer.FillOutsideLine.Type.NONE) {
                paint.setColor(range.getColor());
                List<Float> fillPoints = new ArrayList<Float>();
                int[] range2 = range.getFillRange();
                // A fill range is a pair of point indices, converted to float offsets by doubling,
                // with the end exclusive. Example: range {1, 3} over five points keeps points 1
                // and 2. The fill is empty unless both ends lie below the number of points.
                if (range2 == null) {
                    fillPoints.addAll(pointsList);
                } else {
                    if (pointsList.size() > range2[0] * 2 && pointsList.size() > range2[1] * 2) {
                        fillPoints.addAll(pointsList.subList(range2[0] * 2, range2[1] * 2));
                    }
                }
                // refY is a screen y: ABOVE fills up to the canvas top, BELOW down to the canvas
                // bottom, and the BOUNDS types to the data-zero line yAxisValue.
                float refY = yAxisValue;
                switch (range.getType()) {
                    case ABOVE:
                        refY = 0;
                        break;
                    case BELOW:
                        refY = canvas.getHeight();
                        break;
                    case BOUNDS_ALL:
                    case BOUNDS_ABOVE:
                    case BOUNDS_BELOW:
                        break;
                    default:
                        throw new RuntimeException(
                                "You have added a new type of filling but have not implemented.");
                }
                // The BOUNDS_ABOVE and BOUNDS_BELOW types keep only the part of the line on one
                // side of refY; since screen y grows downward, above means y less than refY.
                if (range.getType() == XYSeriesRenderer.FillOutsideLine.Type.BOUNDS_ABOVE
                        || range.getType() == XYSeriesRenderer.FillOutsideLine.Type.BOUNDS_BELOW) {
                    List<Float> newFillPoints = new ArrayList<Float>();
                    int length = fillPoints.size();
                    boolean keepFilling = false;
                    // The first point opens the fill only if it already lies on the kept side.
                    if (length > 0
                            && ((range.getType() == XYSeriesRenderer.FillOutsideLine.Type.BOUNDS_ABOVE && fillPoints
                            .get(1) < refY) || (range.getType() == XYSeriesRenderer.FillOutsideLine.Type.BOUNDS_BELOW && fillPoints
                            .get(1) > refY))) {
                        newFillPoints.add(fillPoints.get(0));
                        newFillPoints.add(fillPoints.get(1));
                        keepFilling = true;
                    }
                    // i is always the float offset of the current point's y, so i - 2 is the
                    // previous y and i - 3 and i - 1 are the two x values.
                    int i = 3;
                    while (i < length) {
                        float y = fillPoints.get(i - 2);
                        float y2 = fillPoints.get(i);
                        if ((y < refY && y2 > refY)
                                || (y > refY && y2 < refY)) {
                            float x = fillPoints.get(i - 3);
                            float x2 = fillPoints.get(i - 1);
                            // The crossing x is found by linear interpolation. Example: (0, 100)
                            // to (10, 300) with refY 200 gives x 5.
                            newFillPoints.add(x + ((x2 - x) * (refY - y))
                                    / (y2 - y));
                            newFillPoints.add(refY);
                            if ((range.getType() == XYSeriesRenderer.FillOutsideLine.Type.BOUNDS_ABOVE && y2 > refY)
                                    || (range.getType() == XYSeriesRenderer.FillOutsideLine.Type.BOUNDS_BELOW && y2 < refY)) {
                                // When the line leaves the kept side the crossing closes that
                                // piece and filling stops; otherwise the crossing starts a piece
                                // and the point itself is added.
                                i += 2;
                                keepFilling = false;
                            } else {
                                newFillPoints.add(x2);
                                newFillPoints.add(y2);
                                keepFilling = true;
                            }
                        } else if (keepFilling
                                || (range.getType() == XYSeriesRenderer.FillOutsideLine.Type.BOUNDS_ABOVE && y2 < refY)
                                || (range.getType() == XYSeriesRenderer.FillOutsideLine.Type.BOUNDS_BELOW && y2 > refY)) {
                            newFillPoints.add(fillPoints.get(i - 1));
                            newFillPoints.add(y2);
                        }
                        i += 2;
                    }
                    fillPoints.clear();
                    fillPoints.addAll(newFillPoints);
                }
                int length = fillPoints.size();
                if (length > 0) {
                    // The polygon is closed along refY: the first x is nudged right by 1, then
                    // (last x, refY) and (nudged first x, refY) are appended. Example: (0, 100)
                    // and (10, 120) with refY 200 become 1,100, 10,120, 10,200, 1,200.
                    fillPoints.set(0, fillPoints.get(0) + 1);
                    fillPoints.add(fillPoints.get(length - 2));
                    fillPoints.add(refY);
                    fillPoints.add(fillPoints.get(0));
                    fillPoints.add(fillPoints.get(length + 1));

                    //交互曲线只显示大于零的区域
                    for (int n = 0; n < length + 4; n += 2) {
                        if (fillPoints.get(n + 1) < 0) {
                            fillPoints.set(n + 1, 0f);
                        }
                    }
                    paint.setStyle(Style.FILL);
                    drawPath(canvas, fillPoints, paint, true);
                }
            }
        }
        // The line is drawn last in the series color, as an open path over the unclipped run, and
        // the caller's stroke width is restored.
        paint.setColor(simpleSeriesRenderer.getColor());
        paint.setStyle(Style.STROKE);
        drawPath(canvas, pointsList, paint, false);
        paint.setStrokeWidth(lineWidth);
    }

    /**
     * A single Path reused by drawPath and reset at the start of every call.
     */
    Path linePath = new Path();

    @Override
    protected void drawPath(Canvas canvas, List<Float> pointsList, Paint paint, boolean circular) {
        linePath.reset();
        int canvasHeight = canvas.getHeight();
        int canvasWidth = canvas.getWidth();
        int length = pointsList.size();
        // Fewer than two points give no segment, so nothing is drawn.
        if (length < 4) {
            return;
        }
        // The first segment is always added, clipped, whatever its position.
        float[] rePts = clipSegment(pointsList.get(0), pointsList.get(1), pointsList.get(2), pointsList.get(3), canvasHeight, canvasWidth);
        linePath.moveTo(rePts[0], rePts[1]);
        linePath.lineTo(rePts[2], rePts[3]);

        for (int i = 4; i < pointsList.size(); i += 2) {
            // Segments with both ends above the canvas top, or both below its bottom, are skipped;
            // that leaves a gap for an open line, while a closed outline jumps straight to the
            // next kept end.
            if (pointsList.get(i - 1) < 0 && pointsList.get(i + 1) < 0)
                continue;
            if (pointsList.get(i - 1) > canvasHeight && pointsList.get(i + 1) > canvasHeight)
                continue;
            float[] re = clipSegment(
                    pointsList.get(i - 2),
                    pointsList.get(i - 1),
                    pointsList.get(i),
                    pointsList.get(i + 1),
                    canvasHeight,
                    canvasWidth
            );
            if (!circular) {
                linePath.moveTo(re[0], re[1]);
            }
            linePath.lineTo(re[2], re[3]);
        }

        if (circular) {
            // The outline closes to the first point as stored, not to its clipped position.
            linePath.lineTo(pointsList.get(0), pointsList.get(1));
        }

        canvas.drawPath(linePath, paint);
    }

    /**
     * Despite their names, max receives the canvas height and min the canvas width. Each end
     * outside 0..max in y is moved along the segment's line onto that edge; if the meeting point
     * falls left of 0 or right of the width, the line's y at x 0 or at the width is used instead.
     */
    private float[] clipSegment(float x0, float y0, float x1, float y1, int max, int min) {
        float start_x, start_y, end_x, end_y;
        // A vertical segment has no finite slope and is returned unchanged.
        if (x1 == x0)
            return new float[]{x0, y0, x1, y1};
        if (y0 > max) {
            float k = (y1 - y0) / (x1 - x0);
            float kx = k * x0;
            // Solves y0 + k(x - x0) = max for x. Example: (0, -50) to (100, 50) with height 400 is
            // handled by the y0 < 0 branch below: k 1 and kx 0 give start_x 50 and start_y 0.
            start_x = (max - y0 + kx) / k;
            if (start_x < 0) {
                // y0 - kx is the line's y at x 0.
                start_y = y0 - kx;
                start_x = 0;
            } else if (start_x > min) {
                // The line's y at x equal to the canvas width.
                start_y = k * min + y0 - kx;
                start_x = min;
            } else {
                start_y = max;
            }
        } else if (y0 < 0) {
            float k = (y1 - y0) / (x1 - x0);
            float kx = k * x0;
            start_x = (0 - y0 + kx) / k;
            if (start_x < 0) {
                start_y = y0 - kx;
                start_x = 0;
            } else if (start_x > min) {
                start_y = k * min + y0 - kx;
                start_x = min;
            } else {
                start_y = 0;
            }
        } else {
            start_x = x0;
            start_y = y0;
        }

        if (y1 > max) {
            float k = (y1 - y0) / (x1 - x0);
            float kx = k * x0;
            end_x = (max - y0 + kx) / k;
            if (end_x < 0) {
                end_y = y0 - kx;
                end_x = 0;
            } else if (end_x > min) {
                end_y = k * min + y0 - kx;
                end_x = min;
            } else {
                end_y = max;
            }
        } else if (y1 < 0) {
            float k = (y1 - y0) / (x1 - x0);
            float kx = k * x0;
            end_x = (0 - y0 + kx) / k;
            if (end_x < 0) {
                end_y = y0 - kx;
                end_x = 0;
            } else if (end_x > min) {
                end_y = k * min + y0 - kx;
                end_x = min;
            } else {
                end_y = 0;
            }
        } else {
            end_x = x1;
            end_y = y1;
        }
        return new float[]{start_x, start_y, end_x, end_y};
    }

    /**
     * Sets all five paint attributes at once; used both to apply a series stroke and to put the
     * saved values back.
     */
    private void applyPaintStyle(Cap oldCap, Join oldJoin, float oldMiter,
                                 Style oldStyle, PathEffect oldEffect, Paint paint) {
        paint.setStrokeCap(oldCap);
        paint.setStrokeJoin(oldJoin);
        paint.setStrokeMiter(oldMiter);
        paint.setPathEffect(oldEffect);
        paint.setStyle(oldStyle);
    }




    @Override
    protected List<Double> getXLabels(double start, double end, int yLabels) {
        // Both ends are rounded to the nearest whole number first. Example: 0.4 to 39.6 becomes 0
        // to 40. The third parameter is the x label count despite its name.
        return MathHelper.getLabels(Math.round(start), Math.round(end), yLabels);
    }

    @Override
    protected Map<Integer, List<Double>> getYLabels(double[] start, double[] end, int yLabels) {
        // The third argument is used as the number of scales; each scale gets the renderer's y
        // label count between its own limits, with NaN entries removed.
        Map<Integer, List<Double>> yLabelsMap = new HashMap<Integer, List<Double>>();
        for (int i = 0; i < yLabels; i++) {
            yLabelsMap.put(i, removeNaNValues(MathHelper.getLabels(start[i], end[i], mRenderer.getYLabels())));
        }
        return yLabelsMap;
    }

    @Override
    protected Rect getScreenR() {
        // Returns the shared rectangle, not a copy.
        return bounds;
    }

    @Override
    protected void setScreenR(Rect newBounds) {
        // The converters read the given rectangle, and the next draw calls set on it.
        bounds = newBounds;
    }

    private List<Double> removeNaNValues(List<Double> values) {
        // Works on a copy, so the caller's list is unchanged. remove(Object) uses Double.equals,
        // which treats NaN as equal to NaN, so each NaN entry is found.
        List<Double> removeNaN = new ArrayList<Double>(values);
        for (Double value : values) {
            if (value.isNaN()) {
                removeNaN.remove(value);
            }
        }
        return removeNaN;
    }

    /**
     * Draws the point labels.
     *
     * @param canvas         the canvas to paint to
     * @param series         the series
     * @param seriesRenderer the series renderer
     * @param paint          the paint to be used for drawing
     * @param pointsList     the array of points to be used for drawing the series
     * @param seriesIndex    the index of the series currently being drawn
     */
    @Override
    protected void drawChartValuesText(Canvas canvas, XYSeries series, SimpleSeriesRenderer seriesRenderer,
                     Paint paint, List<Float> pointsList, int seriesIndex, int startIndex) {
        // Color and text size are fixed here (0xFF0474E5 and the dimension R.dimen.ij), replacing
        // whatever the caller set.
        if (pointsList.size() > 2) {
            paint.setColor(0xFF0474E5);
            paint.setStyle(Style.FILL);
            paint.setTextSize(CommonApp.getContext().getResources().getDimensionPixelSize(R.dimen.ij));
            float currentX = pointsList.get(0);
            float currentY = pointsList.get(1);

            // Labels are thinned: one is drawn only when its point is more than seriesRenderer.getDisplayChartValuesDistance()
            // px from the last drawn label in x or y. The first two are checked together at i == 2
            // and drawn as a pair or not at all.
            for (int i = 0; i < pointsList.size(); i += 2) {
                // Nothing is drawn at i == 0. Example: distance 30 and x values 0, 20, 60 with
                // equal y: at i == 2 the gap of 20 is too small, so neither of the first two
                // labels is drawn and the reference stays at x 0; at i == 4 the gap of 60 draws
                // the third label.
                if (i == 2) {
                    //画出前两个值
                    if (Math.abs(pointsList.get(2) - pointsList.get(0)) > seriesRenderer.getDisplayChartValuesDistance()
                            || Math.abs(pointsList.get(3) - pointsList.get(1)) > seriesRenderer.getDisplayChartValuesDistance()
                            ) {
                        String label1 = getLabel(seriesRenderer.getChartValuesFormat(), series.getY(startIndex));
                        drawText(canvas, label1, pointsList.get(0),
                                pointsList.get(1) - seriesRenderer.getChartValuesSpacing(),
                                paint, 0);
                        String label2 = getLabel(seriesRenderer.getChartValuesFormat(), series.getY(startIndex + 1));
                        drawText(canvas, label2, pointsList.get(2),
                                pointsList.get(3) - seriesRenderer.getChartValuesSpacing(),
                                paint, 0);
                        currentX = pointsList.get(2);
                        currentY = pointsList.get(3);
                    }
                } else if (i > 2) {
                    if (Math.abs(pointsList.get(i) - currentX) > seriesRenderer
                            .getDisplayChartValuesDistance()
                            || Math.abs(pointsList.get(i + 1) - currentY) > seriesRenderer
                            .getDisplayChartValuesDistance()) {
                        // i / 2 is the point's position in the run, so adding startIndex gives its
                        // series index.
                        String label = getLabel(seriesRenderer.getChartValuesFormat(), series.getY(i / 2 + startIndex));
                        drawText(canvas, label, pointsList.get(i),
                                pointsList.get(i + 1) - seriesRenderer.getChartValuesSpacing(),
                                paint, 0);
                        currentX = pointsList.get(i);
                        currentY = pointsList.get(i + 1);
                    }
                }
            }
        } else {
            // A run with a single point always gets its label.
            paint.setColor(0xFF0474E5);
            paint.setStyle(Style.FILL);
            paint.setTextSize(CommonApp.getContext().getResources().getDimensionPixelSize(R.dimen.ij));
            for (int i = 0; i < pointsList.size(); i += 2) {
                String label = getLabel(seriesRenderer.getChartValuesFormat(), series.getY(i / 2 + startIndex));
                drawText(canvas, label, pointsList.get(i),
                        pointsList.get(i + 1) - seriesRenderer.getChartValuesSpacing(),
                        paint, 0);
            }
        }
    }

    @Override
    protected void drawText(Canvas canvas, String text, float x, float y,
                     Paint paint, float extraAngle) {
        // The text is rotated by extraAngle minus the orientation angle about its anchor, so in
        // vertical mode with extraAngle 0 it turns by -90, against the +90 applied by
        // transformCanvas.
        float angle = -mRenderer.getOrientation().getAngle() + extraAngle;
        if (angle != 0) {
            canvas.rotate(angle, x, y);
        }

        // The canvas is rotated back afterwards, so later drawing is not affected.
        drawString(canvas, text, x, y, paint);

        if (angle != 0) {
            canvas.rotate(-angle, x, y);
        }
    }

    /**
     * Set by draw and read by transformCanvas; center is also the chart title's x in
     * drawAxisTitles.
     */
    private float scaleRatio;
    private float offset;
    protected Point center;

    /**
     * The forward transform rotates about center, translates by (-offset, offset) and scales by
     * (ratio, 1/ratio); rtl true applies the inverse of each step in reverse order, so a pair of
     * calls leaves the canvas as it was.
     */
    private void transformCanvas(Canvas canvas, float angle, boolean rtl) {
        if (rtl) {
            canvas.scale(1 / scaleRatio, scaleRatio);
            canvas.translate(offset, -offset);
            canvas.rotate(-angle, center.getX(), center.getY());
        } else {
            canvas.rotate(angle, center.getX(), center.getY());
            canvas.translate(-offset, offset);
            canvas.scale(scaleRatio, 1 / scaleRatio);
        }
    }

    @Override
    protected void drawYLabels(Map<Integer, List<Double>> allYLabels, Canvas canvas, Paint paint, int yAxisCount, int left, int right, int bottom, double[] yScale, double[] minY) {
        int length;
        paint.setColor(mRenderer.getXLabelsColor());
        paint.setTextSize(mRenderer.getLabelsTextSize());
        paint.setTextAlign(mRenderer.getXLabelsAlign());
        XYMultipleSeriesRenderer.Orientation orientation = mRenderer.getOrientation();
        for (int i = 0; i < yAxisCount; i++) {
            Align axisAlign = mRenderer.getYAxisAlign(i);
            for (Double yLabel : mRenderer.getYTextLabelLocations(i)) {
                // Only a lower bound is checked, so labels above the scale's maximum are still
                // drawn, above plotTop.
                if (minY[i] <= yLabel) {
                    float y = (float) (bottom - yScale[i] * (yLabel - minY[i]));
                    String label = mRenderer.getYTextLabel(yLabel, i);
                    paint.setColor(mRenderer.getYLabelsColor(i));
                    // The renderer's alignment is set per label, then forced to LEFT around each
                    // drawText and put back, so the measured-width offsets below decide the
                    // position.
                    paint.setTextAlign(mRenderer.getYLabelsAlign(i));
                    if (orientation == XYMultipleSeriesRenderer.Orientation.HORIZONTAL) {
                        // Left-axis labels are drawn left-aligned and shifted by their measured
                        // width, so their right edge sits mRenderer.getYLabelsPadding() px left of the axis.
                        if (axisAlign == Align.LEFT) {
                            if (showYTicks && !TextUtils.isEmpty(label)) {
                                float oldWidth = paint.getStrokeWidth();
                                paint.setStrokeWidth(oldWidth + 2);
                                // alignOffset gives -7 for a left axis, so the tick runs 7 px left
                                // of the plot edge, drawn 2 px thicker than the current stroke.
                                canvas.drawLine(left + alignOffset(axisAlign),
                                        y, left, y, paint);
                                paint.setStrokeWidth(oldWidth);
                            }
                            float length1 = paint.measureText(label);
                            Align ali=paint.getTextAlign();
                            paint.setTextAlign(Align.LEFT);
                            // Example: left 30, text width 24 and padding 4 start the text at x 2.
                            drawText(canvas, label,
                                    left - length1 - mRenderer.getYLabelsPadding(),
                                    y - mRenderer.getYLabelsVerticalPadding(),
                                    paint, mRenderer.getYLabelsAngle());
                            paint.setTextAlign(ali);
                        } else {
                            if (showYTicks && !TextUtils.isEmpty(label)) {
                                canvas.drawLine(right, y, right + alignOffset(axisAlign),
                                        y, paint);
                            }
                            float length1 = paint.measureText(label);
                            Align ali=paint.getTextAlign();
                            paint.setTextAlign(Align.LEFT);
                            // For right axes the text starts its own width plus the padding to the
                            // right of the right edge.
                            drawText(canvas, label,
                                    right + length1 + mRenderer.getYLabelsPadding(),
                                    y - mRenderer.getYLabelsVerticalPadding(), paint,
                                    mRenderer.getYLabelsAngle());
                            paint.setTextAlign(ali);
                        }
                        // The horizontal grid line at each label is drawn only when mRenderer.isShowCustomTextGridY() is true.
                        if (mRenderer.isShowCustomTextGridY()) {
                            paint.setColor(mRenderer.getGridColor());
                            // Changes the paint color to the grid color; the next label sets its
                            // own color again.
                            canvas.drawLine(left, y, right, y, paint);
                        }
                    } else {
                        if (showYTicks && !TextUtils.isEmpty(label)) {
                            canvas.drawLine(right - alignOffset(axisAlign),
                                    y, right, y, paint);
                        }
                        // Vertical orientation uses a fixed 10 px gap instead of the measured
                        // width and padding.
                        length = 10;
                        drawText(canvas, label,
                                right + length,
                                y - mRenderer.getYLabelsVerticalPadding(), paint,
                                mRenderer.getYLabelsAngle());
                        if (mRenderer.isShowCustomTextGridY()) {
                            paint.setColor(mRenderer.getGridColor());
                            canvas.drawLine(right, y, left, y, paint);
                        }
                    }
                }
            }
        }
    }

    @Override
    protected void drawXTextLabels(Double[] endX, Canvas canvas, Paint paint, boolean xForLabels, int left, int top, int y, double xPixelsPerUnit, double minX,
                     double maxX) {
        // The custom grid here follows isShowCustomTextGridY, the same flag drawYLabels reads.
        boolean showGrid = mRenderer.isShowCustomTextGridY();
        // Nothing is drawn unless xForLabels is true.
        if (xForLabels) {
            paint.setColor(mRenderer.getXLabelsColor());
            for (Double endXValue : endX) {
                // Only custom locations within the given x limits are drawn.
                if (minX <= endXValue && endXValue <= maxX) {
                    float x = (float) (left + xPixelsPerUnit * (endXValue - minX));
                    paint.setColor(mRenderer.getXLabelsColor());
                    // The tick extends a third of the label text size downward from y.
                    canvas.drawLine(x, y, x, y + mRenderer.getLabelsTextSize() / 3, paint);

                    // mRenderer.getXTextLabel(endXValue) must produce integer text, or Integer.parseInt throws
                    // NumberFormatException.
                    drawText(canvas, formatLabel(mRenderer.getLabelFormat(), Integer.parseInt(mRenderer.getXTextLabel(endXValue))),
                            x,
                            y + (4 * mRenderer.getLabelsTextSize()) / 3F, paint,
                            mRenderer.getXLabelsAngle());

                    if (showGrid) {
                        paint.setColor(mRenderer.getGridColor());
                        canvas.drawLine(x, y, x, top, paint);
                    }
                }
            }

        }
    }

    @Override
    public XYMultipleSeriesRenderer getRenderer() {
        return mRenderer;
    }

    @Override
    public XYMultipleSeriesDataset getDataset() {
        return mDataset;
    }

    @Override
    public double[] getCalcRange(int scale) {
        // Returns the stored array itself, so later draws update what a caller holds; null for a
        // scale never drawn or set.
        return rangeByIndex.get(scale);
    }

    @Override
    public void setCalcRange(double[] range, int scale) {
        // The array must have at least four slots; later draws write the computed limits into it
        // instead of allocating a new one.
        rangeByIndex.put(scale, range);
    }

    @Override
    public double[] toRealPoint(float x, float y) {
        // Scale 0 is assumed.
        return toRealPoint(x, y, 0);
    }

    @Override
    public double[] toScreenPoint(double[] data) {
        // Scale 0 is assumed.
        return toScreenPoint(data, 0);
    }

    private int alignOffset(Align align) {
        // -7 for a left axis and 7 for any other alignment; used as the signed length of y tick
        // marks.
        return align == Align.LEFT ? -7 : 7;
    }

    public double[] dataToScreenPoint(double x, double y) {
        // Converts on scale 0 and returns the input array itself when bounds is still null.
        return toScreenPoint(new double[]{x, y});
    }

    /**
     * Screen to data, linear on each axis using the values from mRenderer for this scale. Screen y grows
     * downward, so it is measured from the bottom. Example: bounds from x 100 to 900 and x axis
     * 0..40 map screen x 500 to 20. Before the first draw bounds is null and the input is returned
     * unchanged.
     */
    @Override
    public double[] toRealPoint(float x, float y, int scale) {
        // Unlike toScreenPoint, the renderer limits are used even when they are unset, without
        // consulting rangeByIndex, so on an auto-ranged scale the two conversions can map with
        // different ranges.
        double xAxisMin = mRenderer.getXAxisMin(scale);
        double xAxisMax = mRenderer.getXAxisMax(scale);
        double yAxisMin = mRenderer.getYAxisMin(scale);
        double yAxisMax = mRenderer.getYAxisMax(scale);
        if (bounds != null) {
            double x0 = (x - bounds.left);
            double dx = (xAxisMax - xAxisMin) * x0 / bounds.width() + xAxisMin;
            // Distance up from the plot's bottom edge, since screen y grows downward.
            double y0 = (bounds.top + bounds.height() - y);
            double dy = (yAxisMax - yAxisMin) * y0 / bounds.height()
                    + yAxisMin;
            return new double[]{dx, dy};
        }
        return new double[]{x, y};
    }

    @Override
    public double[] toScreenPoint(double[] data, int scale) {
        double xAxisMin = mRenderer.getXAxisMin(scale);
        double xAxisMax = mRenderer.getXAxisMax(scale);
        double yAxisMin = mRenderer.getYAxisMin(scale);
        double yAxisMax = mRenderer.getYAxisMax(scale);

        // Any unset limit is taken from the range the last draw computed, so points map the way
        // they were drawn.
        if (!mRenderer.isMinXSet(scale) || !mRenderer.isMaxXSet(scale) || !mRenderer.isMinYSet(scale) || !mRenderer.isMaxYSet(scale)) {
            double[] range = getCalcRange(scale);
            if (range != null) {
                if (!mRenderer.isMinXSet(scale)) xAxisMin = range[0];
                if (!mRenderer.isMaxXSet(scale)) xAxisMax = range[1];
                if (!mRenderer.isMinYSet(scale)) yAxisMin = range[2];
                if (!mRenderer.isMaxYSet(scale)) yAxisMax = range[3];
            }
        }

        if (bounds != null) {
            // Example: bounds from x 100 to 900 and an x range of 0 to 40 map data x 20 to 500;
            // bounds top 20, height 400 and a y range of 0 to 200 map data y 50 to 320.
            double dx = (data[0] - xAxisMin) * bounds.width()
                    / (xAxisMax - xAxisMin) + bounds.left;
            double dy = (yAxisMax - data[1]) * bounds.height()
                    / (yAxisMax - yAxisMin) + bounds.top;
            return new double[]{dx, dy};
        }
        // Before bounds exists the same array comes back unchanged.
        return data;
    }

    /**
     * Per series index, the clickable areas of its runs in data order, with null marking each null
     * value; rebuilt by drawAllSeries.
     */
    private SparseArray<List<ClickableArea>> hitAreas = new SparseArray<List<ClickableArea>>();

    @Override
    public SeriesSelection getSeriesAndPointForScreenCoordinate(Point screenPoint) {
        if (hitAreas != null) {
            int serieIndex = -1;
            int pointIndex = -1;
            // Keys are probed from size minus 1 down to 0, so series drawn later are tested first
            // and win where areas overlap.
            for (int i = hitAreas.size() - 1; i >= 0; i--) {
                if (hitAreas.get(i) == null) continue;
                // j counts every entry, null placeholders included, so the returned point index is
                // the position in the list.
                int j = 0;
                for (ClickableArea hitArea : hitAreas.get(i)) {
                    if (hitArea != null) {
                        RectF r = hitArea.getRect();
                        if (r != null
                                && r.contains(screenPoint.getX(),
                                screenPoint.getY())) {
                            serieIndex = i;
                            pointIndex = j;
                            return new SeriesSelection(serieIndex, pointIndex, hitArea.getX(), hitArea.getY());
                        }
                    }
                    j++;
                }
            }
        }
        // With no match among the recorded areas, the base class search is used.
        return super.getSeriesAndPointForScreenCoordinate(screenPoint);
    }

    @Override
    protected void drawXLabels(List<Double> xLabels, Double[] endX, Canvas canvas, Paint paint, int left, int top, int y, double xPixelsPerUnit, double minX,
                     double maxX) {
        // Only the list of x label values is used; the custom locations in endX are not read.
        paint.setColor(mRenderer.getXLabelsColor());
        paint.setTextSize(mRenderer.getLabelsTextSize());
        paint.setTextAlign(mRenderer.getXLabelsAlign());
        float oldsize = paint.getTextSize();
        int length = xLabels.size();
        boolean showLabels = mRenderer.isShowLabels();
        for (int i = 0; i < length; i++) {
            double label = xLabels.get(i);
            float xLabel = (float) (left + xPixelsPerUnit * (label - minX));
            // Labels more than 2 px left of the plot are skipped; nothing limits the right side.
            if (xLabel < left - 2) {
                continue;
            }

            if (showLabels) {
                paint.setColor(mRenderer.getXLabelsColor());
                // A tick is drawn only when the formatted text is not empty, so values outside the
                // age label table get neither tick nor text. Example: text size 12 gives a 4 px
                // tick.
                if (showXTicks && !TextUtils.isEmpty(formatLabel(mRenderer.getLabelFormat(), label))
                        &&!TextUtils.isEmpty(formatLabel(mRenderer.getLabelFormat(), label))) {
                    float oldWidth = paint.getStrokeWidth();
                    paint.setStrokeWidth(oldWidth + 2);
                    canvas.drawLine(xLabel, y, xLabel, y + (mRenderer.getLabelsTextSize()) / 3, paint);
                    paint.setStrokeWidth(oldWidth);
                }
                // Baseline sits four thirds of the text size plus the x label padding below y.
                // Example: size 12 and padding 5 give y + 21.
                drawText(canvas, formatLabel(mRenderer.getLabelFormat(), label), xLabel, y
                        + ((mRenderer.getLabelsTextSize() * 4) / 3) + mRenderer.getXLabelsPadding(), paint,
                        mRenderer.getXLabelsAngle());
            }
        }
        paint.setTextSize(oldsize);
    }

    /**
     * Returns the age label at the given index.
     *
     * @param format the number format
     * @param time   the label index
     * @return the label, or an empty string when the index is out of range
     */
    protected String formatLabel(NumberFormat format, double time) {
        // The format argument is not read; the value is truncated toward zero by the int cast.
        // Example: 2.7 selects entry 2, and -0.5 falls outside the range check and gives "".
        if (time < GrowService.AGE_LABELS.length && time >= 0) {
            return (String) GrowService.AGE_LABELS[(int) time][1];
        } else {
            return "";
        }
    }

    /**
     * Series index of the point to highlight, -1 for none; compared with the running index in
     * drawSeriesShape and checked against the focus series' item count in drawFocusLabel.
     */
    public int selectedIndex = -1;
    /**
     * When false no point counts as selected, so every run falls through to the middle marker.
     */
    public boolean highlightEnabled = true;

    public void setSelectedIndex(int selectedIndex) {
        this.selectedIndex = selectedIndex;
    }

    public void setHighlightEnabled(boolean highlightEnabled) {
        this.highlightEnabled = highlightEnabled;
    }

    /**
     * When false a run containing the selected point draws neither the focus label and ring nor
     * the middle marker, because the marker branch needs no selected point.
     */
    private boolean drawSelection = true;


    public void setDrawSelection(boolean drawSelection) {
        this.drawSelection = drawSelection;
    }

    public void drawFocusLabel(Canvas canvas, Paint paint, float x, float y) {
        // Returns quietly when the selection is outside the focus series' items.
        if (selectedIndex < 0 || selectedIndex >= getFocusSeries().getItemCount()) {
            return;
        }
        paint.setColor(0xFF0474E5);
        Style style = paint.getStyle();
        paint.setStyle(Style.FILL);
        // The value shown comes from getFocusSeries at selectedIndex, whichever series is being
        // drawn, printed with String.valueOf, as in 12.5.
        String str = String.valueOf(getFocusSeries().getY(selectedIndex));
        // The baseline is one text size above the point. Example: text size 30 and point y 200 put
        // it at 170. The style is restored afterwards but the color is not.
        canvas.drawText(str, x, y - paint.getTextSize(), paint);
        paint.setStyle(style);
    }

}
