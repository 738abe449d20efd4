/*
 * Builds and feeds an achartengine growth chart. createDataset lays out seven series: five
 * standard-line series, then a selection marker series, then the measured line last. buildRenderer
 * styles one series renderer per dataset series, and createChartView wraps the data source
 * supplied by the subclass in a GrowthChartView. setLineData maps each measured point's x into the
 * age label table, clamps its value into the tip range and posts a delayed scroll to the selected
 * point. setSelectedPoint draws a vertical marker with a date caption. createDataset must run
 * before setLineData, updateLines or setSelectedPoint, because they use its series directly.
 */
package com.evrodor.module.grow.ui.chart;

import android.content.Context;
import android.graphics.Paint;

import com.evrodor.common.util.DateUtils2;
import com.evrodor.common.util.ToastUtils;
import com.evrodor.module.base.YeemiaoApp;
import com.evrodor.module.base.model.alarm.week.GrowService;
import com.evrodor.module.base.model.vo.Graph2;
import com.evrodor.module.grow.ui.chart.listener.ClickListener;
import com.evrodor.module.grow.ui.chart.listener.SelectListener;
import com.evrodor.module.grow.ui.chart.listener.ZoomListener;
import com.evrodor.module.grow.ui.chart.model.ChartSeriesItem;
import com.evrodor.common.CommonApp;
import com.evrodor.yeemiao.R;

import java.text.DecimalFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public abstract class BaseGrowthChart {


    /**
     * Measured points that passed the filter in setLineData, in the same order as lineSeries, so
     * an index into one addresses the other; the tip listener reads it.
     */
    private List<Graph2.Point2> points = new ArrayList<>();
    /**
     * Index of the lineSeries item that the next setLineData scrolls to; -1 or any index outside
     * the series makes it scroll to lastX instead.
     */
    private int selectedIndex = -1;
    /**
     * Colors are picked by series index modulo length; with createDataset's seven series the five
     * standard-line series share the first value and the measured line takes the last.
     */
    public static final int[] LINE_COLORS;
    /**
     * Indexed the same way as LINE_COLORS; in createDataset order only the seventh series, the
     * measured line, is drawn with circles.
     */
    public static final org.achartengine.chart.PointStyle[] POINT_SHAPES;
    /**
     * The five standard-line series, created by createDataset; updateLines fills series j from
     * line j.
     */
    private List<org.achartengine.model.XYSeries> seriesList;
    /**
     * Holds the two points of the vertical selection marker and its date annotation.
     */
    private ChartSeriesItem timeSeries;
    /**
     * Added last in createDataset, so buildRenderer gives it the solid, non-dashed style.
     */
    private ChartSeriesItem lineSeries;
    private Runnable selectRunnable;
    private String label;
    private GrowthChartView chartView;
    public ChartView2 chartSource;
    /**
     * Chart x of the last selected point, rounded to two decimals, and the fallback scroll target
     * in scheduleSelectionUpdate; it starts at 0.
     */
    private double lastX;
    private ZoomListener animationListener;
    private ClickListener refreshListener;

    static {
        LINE_COLORS = new int[]{
                -6842725,
                -6842725,
                -6842725,
                -6842725,
                -6842725,
                -570462976,
                -16485147
        };
        POINT_SHAPES = new org.achartengine.chart.PointStyle[]{
                org.achartengine.chart.PointStyle.POINT,
                org.achartengine.chart.PointStyle.POINT,
                org.achartengine.chart.PointStyle.POINT,
                org.achartengine.chart.PointStyle.POINT,
                org.achartengine.chart.PointStyle.POINT,
                org.achartengine.chart.PointStyle.POINT,
                org.achartengine.chart.PointStyle.CIRCLE
        };
    }

    public void setLabel(String label) {
        this.label = label;
    }

    /**
     * Each call creates a new data source and view and replaces the previous ones; the animation
     * and tip listeners are attached to the new view.
     */
    public GrowthChartView createChartView(Context context) {
        chartSource = createDataSource();
        chartView = new GrowthChartView(context, chartSource);
        chartView.setAnimationListener(animationListener);
        chartView.setTipListener(tipListener);
        return chartView;
    }

    /**
     * Rounds by formatting and parsing back, so 3.14159 with "0.00" gives 3.14; on a parse failure
     * the input is returned unchanged.
     */
    private double formatDouble(double value, String formater) {
        DecimalFormat format = new DecimalFormat(formater);
        try {
            value = format.parse(format.format(value)).doubleValue();
        } catch (ParseException exception) {
            exception.printStackTrace();
        }
        return value;
    }

    /**
     * A null dataset yields a renderer with no series renderers; otherwise one series renderer is
     * added per series in the dataset.
     */
    protected org.achartengine.renderer.XYMultipleSeriesRenderer buildRenderer(int[] colors, org.achartengine.chart.PointStyle[] styles, org.achartengine.model.XYMultipleSeriesDataset dataset) {
        org.achartengine.renderer.XYMultipleSeriesRenderer renderer = new org.achartengine.renderer.XYMultipleSeriesRenderer();
        int size = 0;
        if (dataset != null) {
            size = dataset.getSeriesCount();
        }
        applyRendererStyle(renderer, colors, styles, size);
        return renderer;
    }

    private void applyRendererStyle(org.achartengine.renderer.XYMultipleSeriesRenderer renderer, int[] colors, org.achartengine.chart.PointStyle[] styles, int size) {
        renderer.setAxisTitleTextSize((float) (YeemiaoApp.getInstance().getResources().getDimensionPixelSize(R.dimen.iv)));
        renderer.setChartTitleTextSize((float) com.rey.material.util.ThemeUtil.spToPx(CommonApp.getContext(), 16));
        renderer.setLabelsTextSize((float) (YeemiaoApp.getInstance().getResources().getDimensionPixelSize(R.dimen.ij)));
        renderer.setXLabelsPadding(YeemiaoApp.getInstance().getResources().getDimension(R.dimen.ey));
        renderer.setYLabelsPadding(YeemiaoApp.getInstance().getResources().getDimension(R.dimen.ki));
        renderer.setYLabelsVerticalPadding(-YeemiaoApp.getInstance().getResources().getDimension(R.dimen.bx));
        renderer.setPointSize((float) YeemiaoApp.getInstance().getResources().getDimensionPixelSize(R.dimen.hq));
        renderer.setShowGridX(true);
        renderer.setShowTickMarks(true);
        renderer.setXLabelsAlign(Paint.Align.CENTER);
        renderer.setYLabelsAlign(Paint.Align.CENTER);
        renderer.setMargins(new int[]{
                (int) YeemiaoApp.getInstance().getResources().getDimension(R.dimen.cx),
                (int) YeemiaoApp.getInstance().getResources().getDimension(R.dimen.l0),
                (int) YeemiaoApp.getInstance().getResources().getDimension(R.dimen.dt),
                (int) YeemiaoApp.getInstance().getResources().getDimension(R.dimen.ki)
        });
        renderer.setMarginsColor(-1);
        renderer.setShowCustomTextGridX(true);
        renderer.setPanEnabled(true);
        renderer.setBackgroundColor(-1);
        renderer.setApplyBackgroundColor(true);
        renderer.setGridColor(-2299672);
        renderer.setXLabels(9);
        renderer.setYLabels(6);
        renderer.setPointSize(7.0f);
        renderer.setExternalZoomEnabled(true);
        renderer.setShowCustomTextGridY(true);
        // When size is above 0, colors and styles must not be empty, because the modulo below
        // would divide by zero; shorter arrays wrap, so with 7 colors the eighth series reuses the
        // first.
        int len1 = colors.length;
        int len2 = styles.length;
        for (int i = 0; i < size; i++) {
            org.achartengine.renderer.XYSeriesRenderer seriesRenderer = new org.achartengine.renderer.XYSeriesRenderer();
            seriesRenderer.setChartValuesTextSize(20.0f);
            seriesRenderer.setColor(colors[i % len1]);
            seriesRenderer.setPointStyle(styles[i % len2]);
            seriesRenderer.setFillPoints(true);
            // Every series except the last is drawn dashed, 10 on and 10 off; the last one, the
            // measured line in createDataset order, stays solid, hides its values and takes its
            // own line width.
            if (i != size - 1) {
                org.achartengine.renderer.BasicStroke lp = new org.achartengine.renderer.BasicStroke(Paint.Cap.ROUND, Paint.Join.ROUND, 10.0f, new float[]{10.0f, 10.0f, 10.0f, 10.0f}, 1.0f);
                seriesRenderer.setStroke(lp);
                seriesRenderer.setLineWidth((float) YeemiaoApp.getInstance().getResources().getDimensionPixelSize(R.dimen.hi));
            } else {
                seriesRenderer.setDisplayChartValues(false);
                seriesRenderer.setDisplayChartValuesDistance(YeemiaoApp.getInstance().getResources().getDimensionPixelSize(R.dimen.i8));
                seriesRenderer.setChartValuesSpacing((float) YeemiaoApp.getInstance().getResources().getDimensionPixelSize(R.dimen.hq));
                seriesRenderer.setLineWidth((float) YeemiaoApp.getInstance().getResources().getDimensionPixelSize(R.dimen.ii));
            }
            renderer.addSeriesRenderer(seriesRenderer);
        }
    }

    public abstract void updateChartData(String unit, String city, Graph2.Line2 line, List<Graph2.Line2> list);

    /**
     * Replaces the points of the first min(lines.size(), seriesList.size()) series with the
     * matching standard lines, mapping each x through xToIndex; null or non-standard entries leave
     * their series untouched. Nothing happens before the data source and the series exist.
     */
    public void updateLines(List<Graph2.Line2> lines) {
        Graph2.Line2 line;

        if (chartSource != null && lines != null && seriesList != null) {
            for (int j = 0; j < Math.min(lines.size(), seriesList.size()); ++j) {
                line = lines.get(j);
                if (line != null && line.isStandardLine()) {
                    ChartSeriesItem series = (ChartSeriesItem) seriesList.get(j);
                    series.clear();
                    for (Graph2.Point2 point : line.points) {
                        series.add(xToIndex(point.xValue), point.yValue);
                    }
                    series.addAnnotation(line.name, 0.0D, 0.0D);
                }
            }

        }
    }

    public void setAxisTitles(String xTitle, String yTitle) {
        if (chartSource != null) {
            org.achartengine.renderer.XYMultipleSeriesRenderer render = chartSource.getRenderer();
            if (render != null) {
                render.setXTitle(xTitle);
                render.setYTitle(yTitle);
            }
        }
    }

    protected abstract ChartView2 createDataSource();

    /**
     * The insertion order fixes each series index: 0 to 4 for standard lines, 5 for the marker and
     * 6 for the measured line, which buildRenderer styling and the color tables depend on. Each
     * call replaces seriesList, timeSeries and lineSeries.
     */
    public org.achartengine.model.XYMultipleSeriesDataset createDataset() {
        org.achartengine.model.XYMultipleSeriesDataset dataset = new org.achartengine.model.XYMultipleSeriesDataset();
        ChartSeriesItem series = new ChartSeriesItem("", 0, 0);
        ChartSeriesItem series2 = new ChartSeriesItem("", 0, 0);
        ChartSeriesItem series3 = new ChartSeriesItem("", 0, 0);
        ChartSeriesItem series4 = new ChartSeriesItem("", 0, 0);
        ChartSeriesItem series5 = new ChartSeriesItem("", 0, 0);
        this.seriesList = new ArrayList();
        this.seriesList.add(series);
        this.seriesList.add(series2);
        this.seriesList.add(series3);
        this.seriesList.add(series4);
        this.seriesList.add(series5);
        this.timeSeries = new ChartSeriesItem("", 0, 1);
        this.lineSeries = new ChartSeriesItem("", 0, 2);
        dataset.addAllSeries(this.seriesList);
        dataset.addSeries(this.timeSeries);
        dataset.addSeries(this.lineSeries);
        return dataset;
    }

    /**
     * With a null line both the series and points end up empty and the view repaints. Without a
     * label, points are copied but lineSeries stays empty, and no scroll or repaint happens.
     */
    public void setLineData(Graph2.Line2 line, double tipMinValue, double tipMaxValue) {
        lineSeries.clear();
        this.points.clear();

        if (line == null) {
            if (chartView != null) {
                chartView.repaint();
            }
            return;
        }
        this.points.addAll(line.points);
        if (label == null) {
            return;
        }

        List<Graph2.Point2> invalidPoint = new ArrayList();
        double value;

        int count = line.points.size();

        for (int i = 0; i < count; i++) {

            Graph2.Point2 point = this.points.get(i);

            // Only points with x of at least 0 and y above 0 are plotted; the rest are removed
            // from points afterwards, which keeps points aligned item by item with lineSeries.
            if (point.xValue >= 0) {

                double xValue = xToIndex(point.xValue);

                if (point.yValue > 0) {
                    // values outside the range are drawn just beyond its edge
                    if (point.yValue > tipMaxValue) {
                        // For example, with tipMaxValue 20 a value of 25 is plotted at 21.
                        value = tipMaxValue + 1;
                    } else if (point.yValue < tipMinValue) {
                        value = tipMinValue - 1;

                    } else {

                        value = point.yValue;
                    }
                    // Both coordinates are rounded to two decimals, as lastX is.
                    xValue = formatDouble(xValue, "0.00");
                    value = formatDouble(value, "0.00");

                    lineSeries.add(xValue, value);

                } else {
                    invalidPoint.add(point);
                }
            } else {
                invalidPoint.add(point);
            }

        }
        // remove drops the first equal element, so a point listed twice in invalidPoint removes
        // two equal entries.
        for (count = 0; count < invalidPoint.size(); count++) {
            if (points.contains(invalidPoint.get(count))) {
                this.points.remove(invalidPoint.get(count));
            }
        }
        // The scroll is posted rather than run now; chartView must exist here, since
        // scheduleSelectionUpdate uses it without a null check.
        scheduleSelectionUpdate(selectedIndex);

        if (chartView != null) {
            chartView.repaint();
        }
    }


    /**
     * Drops the marker's last annotation and clears it. A null point stops there without a
     * repaint; otherwise two points are added at the point's chart x, from tipMinValue up to
     * tipMaxValue.
     */
    public void setSelectedPoint(Graph2.Point2 point, double tipMinValue, double tipMaxValue) {

        if (this.timeSeries.getAnnotationCount() > 0) {
            this.timeSeries.removeAnnotation(this.timeSeries.getAnnotationCount() - 1);
        }
        this.timeSeries.clear();

        if (point == null) {
            return;
        }

        lastX = formatDouble(xToIndex(point.xValue), "0.00");

        timeSeries.add(lastX, tipMinValue);

        timeSeries.add(lastX, tipMaxValue);

        // recordsTime must parse with the full date-time pattern. If the first three values of the
        // difference to now are all zero or less, the caption is the string resource; otherwise it
        // is the date part.
        int age[] = DateUtils2.getDateDifference(DateUtils2.parseDate(point.recordsTime, "yyyy-MM-dd HH:mm:ss"), new Date());

        String dates;
        if (age[0] <= 0 && age[1] <= 0 && age[2] <= 0) {
            dates = YeemiaoApp.getInstance().getResources().getString(R.string.rh);
        } else {
            dates = DateUtils2.formatDate(DateUtils2.parseDate(point.recordsTime, "yyyy-MM-dd"), "yyyy-MM-dd");
        }

        this.timeSeries.addAnnotation(dates, 0, 0);

        if (this.chartView != null) {
            chartView.repaint();
        }


    }

    /**
     * Same removal as setSelectedPoint with a null point, but followed by a repaint.
     */
    public void clearSelection() {
        if (timeSeries.getAnnotationCount() > 0) {
            timeSeries.removeAnnotation(timeSeries.getAnnotationCount() - 1);
        }
        this.timeSeries.clear();
        if (this.chartView != null) {
            chartView.repaint();
        }
    }

    // Maps an x value onto a fractional position in the age label table.
    private double xToIndex(double xValue) {
        // An x of 0 or below maps to 0. Otherwise the first label at or above x is found and x is
        // interpolated within that section; with labels 0, 3, 6 and x 4, i is 2 and the previous
        // label is 3, so the index is 1 + (4 - 3) / 3 = 1.33. At i 0 the previous label counts as
        // 0, and an x past the last label maps to the last index.
        double index = 0;
        if (xValue > 0) {
            int lastValue = 0;
            for (int i = 0; i < GrowService.AGE_LABELS.length; i++) {
                int current = (Integer) GrowService.AGE_LABELS[i][0];
                if ((double) current >= xValue) {
                    if (i != 0) {
                        lastValue = (Integer) GrowService.AGE_LABELS[i - 1][0];
                    }
                    int sectionCount = current - lastValue;
                    if (sectionCount > 0) {
                        index = i - 1 + (xValue - (double) lastValue) / (double) (sectionCount);
                    } else {
                        // Reached only when the current label is not above the previous one, so
                        // the section width is not positive.
                        index = i * (xValue / (double) current);
                    }
                    break;
                } else if (i == GrowService.AGE_LABELS.length - 1) {
                    index = i;
                }
            }
        }
        return index;
    }

    /**
     * The two int parameters are passed as colors: xLabelCount colors the axes, and yLabelCount
     * colors the x labels, the y labels of scale 0 and the y axis.
     */
    public void setRendererRange(org.achartengine.renderer.XYMultipleSeriesRenderer render, String type, double minX, double maxX, double minY, double maxY, int xLabelCount, int yLabelCount) {
        render.setChartTitle(type);
        render.setXAxisMin(minX);
        render.setXAxisMax(maxX);
        render.setYAxisMin(minY);
        render.setYAxisMax(maxY);
        render.setAxesColor(xLabelCount);
        render.setXLabelsColor(yLabelCount);

        render.setYLabelsColor(0, yLabelCount);
        render.setYAxisColor(yLabelCount);
    }

    public void repaint() {
        if (this.chartView != null) {
            chartView.repaint();
        }
    }

    public void notifyRefresh() {
        if (refreshListener != null) {
            refreshListener.onClick();
        }
    }

    public void setRefreshListener(ClickListener refreshListener) {

        this.refreshListener = refreshListener;
    }

    /**
     * This can be called before or after createChartView; either way the current view receives the
     * listener.
     */
    public void setAnimationListener(ZoomListener animationListener) {
        this.animationListener = animationListener;
        if (chartView != null) {
            chartView.setAnimationListener(this.animationListener);
        }
    }

    /**
     * Takes effect at the next setLineData, which scrolls to this lineSeries index.
     */
    public void setSelectedIndex(int index) {
        this.selectedIndex = index;
    }

    private int getSelectIndex() {
        if (this.chartView != null) {
            return this.chartView.getSelectIndex();
        }
        return -1;
    }

    /**
     * Checks the view's selected index against points, which holds only plotted points, and shows
     * the index as a toast.
     */
    private SelectListener tipListener = new SelectListener() {
        @Override
        public void onSelect() {
            if (getSelectIndex() >= 0 && getSelectIndex() < points.size()) {
                ToastUtils.showToast(String.valueOf(getSelectIndex()));
                Graph2.Point2 point = points.get(getSelectIndex());
            }
        }
    };

    public int getPointCount() {
        return this.points == null ? 0 : this.points.size();
    }


    /**
     * Cancels any pending scroll and posts a new one 100 ms later. The runnable clears the view's
     * selection and last selection. It then animates to the x of lineSeries item index; an empty
     * series, or an index that is negative or past its end, animates to lastX instead. An item
     * with a negative x causes no scroll.
     */
    private void scheduleSelectionUpdate(final int index) {
        if (selectRunnable != null) {
            chartView.removeCallbacks(selectRunnable);
        }
        selectRunnable = new Runnable() {
            @Override
            public void run() {
                chartView.setSelectIndex(-1);
                chartView.setLastSelectIndex(-1);
                if (index < 0 || lineSeries == null || lineSeries.getItemCount() == 0 || index >= lineSeries.getItemCount()) {

                    chartView.animateTo(lastX);
                } else {
                    double x = lineSeries.getX(index);
                    if (x >= 0) {
                        chartView.animateTo(x);
                    }
                }
            }
        };
        chartView.postDelayed(selectRunnable, 100);
    }


}
