/*
 * Builds and drives a growth chart on achartengine. createDataset makes seven series: five kept in
 * seriesList for reference lines, then levelOneSeries and levelTwoSeries, the last holding the
 * measured points. createSeries gives each dataset series its own style, and createChartView wraps
 * a subclass renderer in a GrowthChartView with the stored listeners. updateStandardLines refills
 * reference series. bindLine maps, clamps and rounds measured points into levelTwoSeries, keeps
 * points index-aligned with it, and posts a delayed selection animation. createDataset must run
 * before bindLine, and createChartView before any bindLine that reaches scheduleSelect, since both
 * use those objects without null checks.
 */
package com.evrodor.module.health.ui.chart;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;

import com.evrodor.common.util.ToastUtils;
import com.evrodor.module.base.YeemiaoApp;
import com.evrodor.module.base.model.alarm.week.GrowService;
import com.evrodor.module.base.model.vo.Graph2;
import com.evrodor.module.grow.ui.chart.GrowthChartView;
import com.evrodor.module.grow.ui.chart.listener.ClickListener;
import com.evrodor.module.grow.ui.chart.listener.SelectListener;
import com.evrodor.module.grow.ui.chart.listener.ZoomListener;
import com.evrodor.module.grow.ui.chart.marker.ChartMarker;
import com.evrodor.module.grow.ui.chart.model.ChartSeriesItem;
import com.evrodor.common.CommonApp;
import com.evrodor.yeemiao.R;

import java.text.DecimalFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;

import org.achartengine.chart.PointStyle;

public abstract class ChartPresenter {
    /**
     * configureRenderer picks colors with i % colors.length, so this zero-length array only works
     * for a dataset with no series; otherwise the modulo by zero throws ArithmeticException.
     */
    public static final int[] EMPTY_COLORS = {};

    /**
     * One shape per series of the seven built by createDataset. Cycled with i % length, only
     * series 6 (levelTwoSeries, the measured points) is drawn with circles; the rest are plain
     * points.
     */
    public static final PointStyle[] POINT_SHAPES = new PointStyle[]{
            PointStyle.POINT,
            PointStyle.POINT,
            PointStyle.POINT,
            PointStyle.POINT,
            PointStyle.POINT,
            PointStyle.POINT,
            PointStyle.CIRCLE,
    };
    /**
     * The five series created first by createDataset, in dataset order, so index i here is dataset
     * series i and also lines.get(i) in updateStandardLines; null until createDataset runs.
     */
    private List<org.achartengine.model.XYSeries> seriesList;
    protected GrowthChartView chartView;
    public GrowthChartRenderer renderer;
    /**
     * Measured points from the last bindLine, pruned to those actually plotted, so an index here
     * matches the same index in levelTwoSeries and the view's select index.
     */
    private List<Graph2.Point2> points = new ArrayList<>();
    private ClickListener clickListener;
    private ZoomListener animationListener;

    private Runnable selectRunnable;

    /**
     * Series index to animate to after the next bindLine; -1, or any index outside levelTwoSeries,
     * makes the chart animate to defaultValue instead.
     */
    private int pendingSelect = -1;

    private double defaultValue;

    /**
     * DecimalFormat pattern used to round plotted coordinates; when null, bindLine copies the
     * points but plots nothing.
     */
    private String pattern = "0.00";

    private ChartSeriesItem levelTwoSeries;
    private ChartSeriesItem levelOneSeries;

    /** Birthday (yyyy-MM-dd) of the child whose chart this is. */
    private String birthDate;

    public void setBirthDate(String birthDate) {
        this.birthDate = birthDate;
    }

    public void setPattern(String pattern) {
        this.pattern = pattern;
    }

    /**
     * The bounds check keeps points.get from throwing when the view's select index is -1 or beyond
     * the pruned point list.
     */
    private SelectListener tipListener = new SelectListener() {
        @Override
        public void onSelect() {
            if (currentSelectIndex() >= 0 && currentSelectIndex() < points.size()) {
                ToastUtils.showToast(String.valueOf(currentSelectIndex()));
                Graph2.Point2 point = points.get(currentSelectIndex());
            }
        }
    };

    /**
     * Rounds by formatting with the pattern and parsing the text back, e.g. 3.4567 with "0.00"
     * gives 3.46; if parsing fails the value is returned unrounded. Both steps use the same
     * formatter, so its decimal separator round-trips.
     */
    private double roundValue(double value, String pattern) {
        DecimalFormat decimalFormat = new DecimalFormat(pattern);
        try {
            Number number = decimalFormat.parse(decimalFormat.format(value));
            return number.doubleValue();
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return value;
    }


    /**
     * The renderer setters below forward to the renderer field and do nothing until this has run;
     * an animation listener stored earlier is handed to the new view here.
     */
    public GrowthChartView createChartView(Context context) {
        renderer = createRenderer();
        this.chartView = new GrowthChartView(context, renderer);
        chartView.setAnimationListener(animationListener);
        chartView.setTipListener(tipListener);
        return chartView;
    }


    /**
     * A null dataset yields a renderer with no per-series renderers; otherwise there is one per
     * dataset series, in series order.
     */
    protected org.achartengine.renderer.XYMultipleSeriesRenderer createSeries(int[] colors, PointStyle[] pointShapes, org.achartengine.model.XYMultipleSeriesDataset dataSet) {
        org.achartengine.renderer.XYMultipleSeriesRenderer renderer = new org.achartengine.renderer.XYMultipleSeriesRenderer();
        configureRenderer(renderer, colors, pointShapes, dataSet != null ? dataSet.getSeriesCount() : 0);
        return renderer;
    }

    private void configureRenderer(org.achartengine.renderer.XYMultipleSeriesRenderer renderer, int[] colors, PointStyle[] pointShapes, int seriesCount) {
        renderer.setAxisTitleTextSize((float) YeemiaoApp.getInstance().getResources().getDimensionPixelSize(R.dimen.iv));
        renderer.setChartTitleTextSize((float) com.rey.material.util.ThemeUtil.spToPx(CommonApp.getInstance(), 16));
        renderer.setLabelsTextSize((float) YeemiaoApp.getInstance().getResources().getDimensionPixelSize(R.dimen.ij));
        renderer.setXLabelsPadding(YeemiaoApp.getInstance().getResources().getDimension(R.dimen.ey));  //Y轴左边距
        renderer.setYLabelsPadding(YeemiaoApp.getInstance().getResources().getDimension(R.dimen.ki));  //Y轴右边距
        renderer.setYLabelsVerticalPadding(-YeemiaoApp.getInstance().getResources().getDimension(R.dimen.bx)); //X轴底边距
        renderer.setPointSize((float) YeemiaoApp.getInstance().getResources().getDimensionPixelSize(R.dimen.hq)); //标签偏移
        renderer.setShowGridX(true); //可以拖动、放大和缩小
        renderer.setShowTickMarks(true);  // 显示坐标系

        renderer.setXLabelsAlign(Paint.Align.CENTER); //标签对齐
        renderer.setYLabelsAlign(Paint.Align.CENTER);
        renderer.setMargins(new int[] {
                (int) YeemiaoApp.getInstance().getResources().getDimension(R.dimen.cx),
                (int) YeemiaoApp.getInstance().getResources().getDimension(R.dimen.l0),
                (int) YeemiaoApp.getInstance().getResources().getDimension(R.dimen.dt),
                (int) YeemiaoApp.getInstance().getResources().getDimension(R.dimen.ki) }); //边缘距离
        renderer.setMarginsColor(Color.WHITE);// 标签颜色.
        renderer.setShowCustomTextGridX(true);
        renderer.setPanEnabled(true); // 网格背景色显示
        renderer.setBackgroundColor(Color.WHITE); //背景色
        renderer.setApplyBackgroundColor(true); // 显示坐标轴线
        renderer.setGridColor(0xffdce8e8);  //网格颜色
        renderer.setXLabels(9);      //网格数
        renderer.setYLabels(6);      //网格数
        // Set after the dimension-based point size above, so this fixed 7f is the size that stays.
        renderer.setPointSize(7f);
        renderer.setExternalZoomEnabled(true);
        renderer.setShowCustomTextGridY(true); // 显示缩放按钮
        // colors and pointShapes must be non-empty whenever seriesCount > 0, as both are indexed
        // modulo their length; with 7 series and 5 colors, series 5 and 6 reuse colors 0 and 1.
        int numColors = colors.length;
        int numShapes = pointShapes.length;
        for (int i = 0; i < seriesCount; i++) {
            new org.achartengine.renderer.XYSeriesRenderer();

            org.achartengine.renderer.XYSeriesRenderer fill;

            // Series 0 and 4, the first and fifth series from createDataset, get a ChartMarker
            // renderer instead of the plain one.
            if (i == 0 || i == 4) {
                fill = new ChartMarker();
                ((ChartMarker) fill).setMarkerIndex(278977082);
            } else {
                fill = new org.achartengine.renderer.XYSeriesRenderer();
            }

            fill.setChartValuesTextSize(20f);
            fill.setColor(colors[i % numColors]);
            fill.setPointStyle(pointShapes[i % numShapes]);
            fill.setFillPoints(true);
            // Every series but the last is drawn dashed (10 on, 10 off). The last one, the
            // measured series in createDataset's order, gets a solid line of its own width with
            // chart values hidden.
            if (i != seriesCount - 1) {
                org.achartengine.renderer.BasicStroke stroke = new org.achartengine.renderer.BasicStroke(Paint.Cap.ROUND, Paint.Join.ROUND, 10f,
                        new float[]{10f, 10f, 10f, 10f}, 1f);
                fill.setStroke(stroke);
                fill.setLineWidth((float) YeemiaoApp.getInstance().getResources().getDimensionPixelSize(R.dimen.hi));
            } else {
                fill.setDisplayChartValues(false);
                fill.setDisplayChartValuesDistance(YeemiaoApp.getInstance().getResources().getDimensionPixelSize(R.dimen.i8));
                fill.setChartValuesSpacing((float) YeemiaoApp.getInstance().getResources().getDimensionPixelSize(R.dimen.hq));
                fill.setLineWidth((float) YeemiaoApp.getInstance().getResources().getDimensionPixelSize(R.dimen.ii));
            }
            renderer.addSeriesRenderer(fill);
        }
    }

    /**
     * Copies each standard line into the series at the same index, up to the shorter of lines and
     * seriesList; null or non-standard entries leave their series untouched. X goes through
     * toChartX to share the measured line's axis, Y is used as-is, and the line's name is added as
     * an annotation at (0, 0).
     */
    public void updateStandardLines(List<Graph2.Line2> lines) {
        if (renderer == null || lines == null || seriesList == null) {
            return;
        }
        int size = Math.min(lines.size(), seriesList.size());
        for (int i = 0; i < size; i++) {
            Graph2.Line2 line = lines.get(i);
            if (line == null || !line.isStandardLine()) {
                continue;
            }
            ChartSeriesItem standardSeries = (ChartSeriesItem) seriesList.get(i);
            standardSeries.clear();
            for (Graph2.Point2 item0 : line.points) {
                standardSeries.add(toChartX(item0.xValue), item0.yValue);
            }
            standardSeries.addAnnotation(line.name, 0, 0);
        }
    }

    public void setAxisTitles(String xTitle, String yTitle) {
        if (renderer != null) {
            org.achartengine.renderer.XYMultipleSeriesRenderer renderer1 = renderer.getRenderer();
            if (renderer1 != null) {
                renderer1.setXTitle(xTitle);
                renderer1.setYTitle(yTitle);
            }
        }
    }

    public void setRendererStyle(int style) {
        if (renderer != null) {
            renderer.setStyle(style);
        }
    }

    public void setUnit(String unit) {
        if (renderer != null) {
            renderer.setUnit(unit);
        }
    }

    public void setDate(String date) {
        if (renderer != null) {
            renderer.setDate(date);
        }
    }

    public void setLabel(String label) {
        if (renderer != null) {
            renderer.setLabel(label);
        }
    }

    /**
     * Each call builds a new dataset and replaces seriesList, so later updateStandardLines and
     * bindLine calls act on the latest one. The add order fixes the indices: seriesList entries
     * are 0 to 4, levelOneSeries 5 and levelTwoSeries 6, matching POINT_SHAPES and
     * configureRenderer's per-index styling.
     */
    public org.achartengine.model.XYMultipleSeriesDataset createDataset() {
        org.achartengine.model.XYMultipleSeriesDataset dataSet = new org.achartengine.model.XYMultipleSeriesDataset();
        ChartSeriesItem levelEmptySeries = new ChartSeriesItem("", 0, 0);
        ChartSeriesItem MINSeries = new ChartSeriesItem("", 0, 0);
        ChartSeriesItem DOWNSeries = new ChartSeriesItem("", 0, 0);
        ChartSeriesItem UPSeries = new ChartSeriesItem("", 0, 0);
        ChartSeriesItem MAXSeries = new ChartSeriesItem("", 0, 0);
        seriesList = new ArrayList<>();
        seriesList.add(levelEmptySeries);
        seriesList.add(MINSeries);
        seriesList.add(DOWNSeries);
        seriesList.add(UPSeries);
        seriesList.add(MAXSeries);
        levelOneSeries = new ChartSeriesItem("", 0, 1);
        levelTwoSeries = new ChartSeriesItem("", 0, 2);
        dataSet.addAllSeries(seriesList);
        dataSet.addSeries(levelOneSeries);
        dataSet.addSeries(levelTwoSeries);
        return dataSet;
    }


    /**
     * A null line leaves the measured series and point list empty and just repaints.
     */
    public void bindLine(Graph2.Line2 line, double minValue, double maxValue) {
        levelTwoSeries.clear();
        points.clear();
        if (line == null) {
            if (chartView != null) {
                chartView.repaint();
            }
            return;
        }
        points.addAll(line.points);
        // With no rounding pattern, points keeps the raw copy, but nothing is plotted, no
        // selection is scheduled and no repaint happens.
        if (pattern == null) {
            return;
        }
        List<Graph2.Point2> OutPoints = new ArrayList<>();
        int size = line.points.size();
        for (int i = 0; i < size; i++) {
            Graph2.Point2 item = points.get(i);
            // Points with negative X or non-positive Y are collected for removal and never
            // plotted.
            if (item.xValue >= 0) {
                double x = toChartX(item.xValue);
                double y = item.yValue;
                if (y <= 0) {
                    OutPoints.add(item);
                } else {
                    // Out-of-range Y is pinned just outside the visible range: with min 2 and max
                    // 20, a value of 25 plots at 21 and 1.5 plots at 1.
                    if (y > maxValue) {
                        y = maxValue+1;
                    } else if (y < minValue) {
                        y = minValue-1;
                    }
                    double rx = roundValue(x,pattern);
                    double ry = roundValue(y,pattern);
                    levelTwoSeries.add(rx, ry);
                }
            } else {
                OutPoints.add(item);
            }
        }
        // Dropping the skipped points keeps points aligned item by item with levelTwoSeries, which
        // the tip listener and pointCount rely on.
        for (int i = 0; i < OutPoints.size(); i++) {
            if (points.contains(OutPoints.get(i))) {
                points.remove(OutPoints.get(i));
            }
        }
        scheduleSelect(pendingSelect);
        if (chartView != null) {
            chartView.repaint();
        }
    }

    /**
     * 转换X值
     */
    private double toChartX(double x) {
        // Maps a month value onto a fractional label index of GrowService.AGE_LABELS, whose first
        // column holds each label's month. It finds the first label at or past x and interpolates
        // from the previous one: if indices 3 and 4 were 6 and 12 months, x = 9 gives 3 + (9 - 6)
        // / 6 = 3.5. x at or below 0 returns 0. x past every label returns the last index. x
        // before the first label interpolates from 0 months, giving a result between -1 and 0.
        double v = 0;
        if (x > 0) {
            int lastMonth = 0;
            for (int i = 0; i < GrowService.AGE_LABELS.length; i++) {
                int month = (int) GrowService.AGE_LABELS[i][0];
                if (month >= x) {
                    if (i != 0) {
                        lastMonth = (int) GrowService.AGE_LABELS[i - 1][0];
                    }
                    int s = month - lastMonth;
                    if (s > 0) {
                        return (i - 1) + ((x - lastMonth) / (double) s);
                    } else {
                        return i * (x / (double) month);
                    }
                } else if (i == GrowService.AGE_LABELS.length - 1) {
                    v = i;
                }
            }
        }
        return v;
    }

    /**
     * Called by createChartView; the result becomes the renderer field that the setters forward
     * to.
     */
    protected abstract GrowthChartRenderer createRenderer();

    public abstract void bindData(String unit, String label, Graph2.Line2 line, List<Graph2.Line2> allstand);

    public void configureChart(org.achartengine.renderer.XYMultipleSeriesRenderer renderer, String title, double min_x, double max_x, double min_y, double max_y, int axesColor, int labelsColor) {
        renderer.setChartTitle(title);
        renderer.setXAxisMin(min_x);
        renderer.setXAxisMax(max_x);
        renderer.setYAxisMin(min_y);
        renderer.setYAxisMax(max_y);
        renderer.setAxesColor(axesColor);
        renderer.setXLabelsColor(labelsColor);
        renderer.setYLabelsColor(0, labelsColor);
        renderer.setYAxisColor(labelsColor);
    }

    public void redraw() {
        if (chartView != null) {
            chartView.repaint();
        }
    }


    public void performClick() {
        if (clickListener != null) {
            clickListener.onClick();
        }
    }

    public void setClickListener(ClickListener clickListener) {
        this.clickListener = clickListener;
    }

    /**
     * Works before or after createChartView: the listener is stored for a later view and applied
     * at once to an existing one.
     */
    public void setAnimationListener(ZoomListener animationListener) {
        this.animationListener = animationListener;
        if (chartView != null) {
            chartView.setAnimationListener(this.animationListener);
        }
    }

    public void setPendingSelect(int index) {
        this.pendingSelect = index;
    }

    /**
     * 当前选择的索引
     */
    private int currentSelectIndex() {
        return this.chartView != null ? this.chartView.getSelectIndex() : -1;
    }

    /**
     * 点的个数
     */
    public int pointCount() {
        // Counts the points kept by the last bindLine; with a rounding pattern these match the
        // plotted items one for one.
        return this.points == null ? 0 : this.points.size();
    }

    /**
     * 设置选择表格
     */
    private void scheduleSelect(final int index) {
        // Cancels a still-pending selection, so rapid rebinding animates only once, for the latest
        // data.
        if (selectRunnable != null) {
            chartView.removeCallbacks(selectRunnable);
        }
        selectRunnable = new Runnable() {
            @Override
            public void run() {
                // Runs 100 ms after posting; both current and last selection are cleared before
                // the view moves.
                chartView.setSelectIndex(-1); // 设置选中值
                chartView.setLastSelectIndex(-1);
                // Falls back to defaultValue when index is negative, the series is empty or index
                // is past its end. Otherwise it animates to that item's chart X, skipping negative
                // X, which toChartX yields for ages before the first label.
                if (index < 0 || levelTwoSeries == null || levelTwoSeries.getItemCount() == 0 || index >= levelTwoSeries.getItemCount()) {
                    chartView.animateTo(defaultValue);
                } else {
                    double x = levelTwoSeries.getX(index);
                    if (x >= 0) {
                        chartView.animateTo(x);
                    }
                }
            }
        };
        chartView.postDelayed(selectRunnable, 100);
    }

}
