/*
 * Base fragment for AChartEngine growth charts. A subclass supplies the chart through
 * createChartView, and createChart wraps it in a GrowthChartView with scroll and selection
 * listeners. createSeries builds seven series in a fixed order: five standard curves, a marker for
 * the current record, and the curve of measured points. styleRenderer styles series in that same
 * order. updateLines, updatePoints and updateCurrentPoint fill the series, mapping ages through
 * xValueToIndex, and updatePoints schedules a delayed scroll to the selected point.
 */
package com.evrodor.module.grow.ui.chart;

import android.annotation.SuppressLint;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;

import androidx.annotation.Nullable;

import com.evrodor.common.util.DateUtils2;
import com.evrodor.common.util.ToastUtils;
import com.evrodor.module.base.model.alarm.week.GrowService;
import com.evrodor.module.base.model.vo.Graph2;
import com.evrodor.module.base.ui.BaseFragment;
import com.evrodor.module.grow.ui.chart.listener.SelectListener;
import com.evrodor.module.grow.ui.chart.listener.ZoomListener;
import com.evrodor.module.grow.ui.chart.model.ChartSeriesItem;
import com.evrodor.common.CommonApp;
import com.evrodor.yeemiao.R;

import org.achartengine.chart.PointStyle;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.model.XYSeries;
import org.achartengine.renderer.BasicStroke;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.XYSeriesRenderer;

import java.text.DecimalFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

@SuppressLint("UseSparseArrays")
public abstract class GrowChartFragment extends BaseFragment {

    /**
     * Static, so it is shared by every instance; onCreate must set it before styleRenderer reads
     * it.
     */
    protected static Resources resources;
    /**
     * Pending scroll posted by scheduleSelection, kept so the next call can cancel it.
     */
    private Runnable scrollRunnable;

    protected int graphType;
    protected String unit;
    /**
     * 颜色数组
     */
    protected int[] lineColors = {
            0xff97969b,
            0xff97969b,
            0xff97969b,
            0xff97969b,
            0xff97969b,
            0xddff6d00,
            0xff0474e5,
    };
    /**
     * 点的形状
     */
    protected PointStyle[] pointShapes = {
            PointStyle.POINT,
            PointStyle.POINT,
            PointStyle.POINT,
            PointStyle.POINT,
            PointStyle.POINT,
            PointStyle.POINT,
            PointStyle.CIRCLE
    };

    protected GrowthChartView chartView;
    protected ChartView2 chartProvider;

    /**
     * 标准曲线
     */
    protected List<XYSeries> series;
    /**
     * 当前记录点的标记线
     */
    protected ChartSeriesItem pointSeries;
    /**
     * 测量点组成的曲线
     */
    protected ChartSeriesItem lineSeries;
    /**
     * 当前的宝宝
     */
    protected Long babyId;
    /**
     * 实际测量的点
     */
    protected List<Graph2.Point2> points = new ArrayList<>();
    /**
     * 选中的点的索引
     */
    protected int selectedIndex = -1;

    /**
     * Chart x position of the current record, set by updateCurrentPoint; scheduleSelection scrolls
     * here when no valid point is selected.
     */
    private double lastXValue;

    /**
     * 滑动的动画
     */
    private ZoomListener animationListener;

    public void setGraphType(int graphType) {
        this.graphType = graphType;
    }

    public void setUnit(String unit) {
        this.unit = unit;
    }

    public void setBabyId(Long babyId) {
        this.babyId = babyId;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        resources = getResources();
    }

    /**
     * Order matters: chartProvider must exist before the GrowthChartView that wraps it. The
     * animation listener applied here is whatever setAnimationListener stored, possibly null.
     */
    protected GrowthChartView createChart() {
        /**
         * 成长曲线
         */
        chartProvider = createChartView();
        /**
         * 带有成长曲线的实际图表视图
         */
        chartView = new GrowthChartView(getActivity(), chartProvider);
        chartView.setAnimationListener(animationListener);
        chartView.setTipListener(tipListener);
        return chartView;
    }

    /**
     * Reads the chart's selection on each check. When the selection indexes into points it shows
     * the index as a toast; otherwise it does nothing.
     */
    private SelectListener tipListener = new SelectListener() {
        @Override
        public void onSelect() {
            if (onSupplement() >= 0 && onSupplement() < points.size()) {
                ToastUtils.showToast(String.valueOf(onSupplement()));
                Graph2.Point2 tip = points.get(onSupplement());
                return;
            }
        }
    };

    /**
     * 创建实际的成长表视图
     *
     * @return 成长表视图
     */
    protected abstract ChartView2 createChartView();

    /**
     * Rounds by formatting to the pattern and parsing the result back; for example, 3.14159 with
     * "0.00" gives 3.14. If parsing fails, the value comes back unchanged.
     */
    public double roundValue(double value, String format) {
        DecimalFormat df = new DecimalFormat(format);
        try {
            value = df.parse(df.format(value)).doubleValue();
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return value;
    }

    /**
     * 创建图表的渲染器
     */
    protected XYMultipleSeriesRenderer createRenderer(int[] colors, PointStyle[] styles, XYMultipleSeriesDataset series) {

        // A null dataset gives length 0, so only the shared styling is applied and no per-series
        // renderers are added.
        XYMultipleSeriesRenderer renderer = new XYMultipleSeriesRenderer();
        int length = (series != null) ? series.getSeriesCount() : 0;
        styleRenderer(renderer, colors, styles, length);
        return renderer;
    }

    /**
     * Adds one XYSeriesRenderer per series, in dataset order. Colours and point styles repeat by
     * modulo when their arrays are shorter, so both arrays must be non-empty when length is above
     * zero. With the seven series from createSeries, index 5 (the record marker) gets the sixth
     * colour and a dashed line. Index 6 (the measured curve) gets the circle style and shows its
     * values.
     */
    protected void styleRenderer(XYMultipleSeriesRenderer renderer, int[] colors, PointStyle[] styles, int length) {
        renderer.setAxisTitleTextSize((float) getResources().getDimensionPixelSize(R.dimen.iv));
        renderer.setChartTitleTextSize((float) com.rey.material.util.ThemeUtil.spToPx(CommonApp.getContext(), 16));
        renderer.setLabelsTextSize((float) getResources().getDimensionPixelSize(R.dimen.ij));
        renderer.setXLabelsPadding(resources.getDimension(R.dimen.ey));
        renderer.setYLabelsPadding(resources.getDimension(R.dimen.ki));
        renderer.setYLabelsVerticalPadding(-resources.getDimension(R.dimen.bx));
        renderer.setPointSize((float) getResources().getDimensionPixelSize(R.dimen.hq));
        renderer.setShowGridX(true);
        renderer.setShowTickMarks(true);

        renderer.setXLabelsAlign(Paint.Align.CENTER);
        renderer.setYLabelsAlign(Paint.Align.CENTER);
        //外部图层的大小
        int top = (int) resources.getDimension(R.dimen.cx);
        int left = (int) resources.getDimension(R.dimen.l0);
        int bottom = (int) resources.getDimension(R.dimen.dt);
        int right = (int) resources.getDimension(R.dimen.ki);
        renderer.setMargins(new int[]{top, left, bottom, right});
        renderer.setMarginsColor(Color.WHITE);
        renderer.setShowCustomTextGridX(true);
        renderer.setBackgroundColor(Color.WHITE);
        renderer.setApplyBackgroundColor(true);
        renderer.setGridColor(0xffdce8e8);
        renderer.setXLabels(8);
        renderer.setYLabels(6);
        // This fixed size replaces the dimension-based point size set above, because the later
        // call wins.
        renderer.setPointSize(7.0F);
        renderer.setExternalZoomEnabled(true);

        renderer.setShowCustomTextGridY(true);

        XYSeriesRenderer r;
        int seriesNr = colors.length;
        int stylesNr = styles.length;
        for (int i = 0; i < length; i++) {

            r = new XYSeriesRenderer();

            r.setChartValuesTextSize(20.0F);
            r.setColor(colors[i % seriesNr]);
            r.setPointStyle(styles[i % stylesNr]);
            r.setFillPoints(true);

            // Every series except the last is dashed; the last draws its values as labels next to
            // its points.
            if (i != length - 1) {
                // 除最后一条以外的曲线使用虚线
                r.setStroke(new BasicStroke(Paint.Cap.ROUND, Paint.Join.ROUND, 10, new float[]{10, 10, 10, 10}, 1));
                r.setLineWidth((float) getResources().getDimensionPixelSize(R.dimen.hi));
            } else {
                r.setDisplayChartValues(true);
                r.setDisplayChartValuesDistance(resources.getDimensionPixelSize(R.dimen.i8));
                r.setChartValuesSpacing((float) resources.getDimensionPixelSize(R.dimen.kz));
                r.setLineWidth((float) getResources().getDimensionPixelSize(R.dimen.ii));
            }
            renderer.addSeriesRenderer(r);
        }

    }

    /**
     * 更新各个连线
     *
     * @param lines 需要更新的线条
     */
    protected void updateLines(List<Graph2.Line2> lines) {
        // Needs createChart and createSeries to have run, or nothing happens. Line i fills
        // standard series i, so at most five lines are used. Null or non-standard lines leave
        // their series as it was. Each point's age goes through xValueToIndex, and the line's name
        // is added as an annotation at 0,0.
        if (chartProvider == null || lines == null || series == null) {
            return;
        }

        Graph2.Line2 line;
        ChartSeriesItem item;
        for (int i = 0; i < Math.min(lines.size(), series.size()); i++) {
            line = lines.get(i);
            if (line == null) {
                continue;
            }

            // 过滤非标准线
            if (!line.isStandardLine()) {
                continue;
            }
            item = (ChartSeriesItem) series.get(i);
            item.clear();
            for (Graph2.Point2 p : line.points) {
                item.add(xValueToIndex(p.xValue), p.yValue);
            }

            item.addAnnotation(line.name, 0f, 0f);
        }
    }

    /**
     * 设置坐标轴的标题
     *
     * @param xTitle x轴名称
     * @param yTitle y轴名称
     */
    protected void setAxisTitles(String xTitle, String yTitle) {
        if (chartProvider == null) {
            return;
        }

        XYMultipleSeriesRenderer mRenderer = chartProvider.getRenderer();
        if (mRenderer == null) {
            return;
        }
        //X轴标题
        mRenderer.setXTitle(xTitle);
        //Y轴标题
        mRenderer.setYTitle(yTitle);
    }

    /**
     * 创建曲线数据集合
     *
     * @return 数据集合
     */
    protected XYMultipleSeriesDataset createSeries() {
        // The order here fixes the indexes styleRenderer uses: five standard series first, then
        // the record marker, then the measured curve last. It also replaces the series list that
        // updateLines fills.
        XYMultipleSeriesDataset dataset = new XYMultipleSeriesDataset();

        ChartSeriesItem min = new ChartSeriesItem("", 0, 0);
        ChartSeriesItem low = new ChartSeriesItem("", 0, 0);
        ChartSeriesItem mid = new ChartSeriesItem("", 0, 0);
        ChartSeriesItem high = new ChartSeriesItem("", 0, 0);
        ChartSeriesItem max = new ChartSeriesItem("", 0, 0);

        series = new ArrayList<>();
        series.add(min);
        series.add(low);
        series.add(mid);
        series.add(high);
        series.add(max);

        pointSeries = new ChartSeriesItem("", 0, 1);
        lineSeries = new ChartSeriesItem("", 0, 2);


        lineSeries.addAnnotation(" ", 0, 0);

        dataset.addAllSeries(series);
        dataset.addSeries(pointSeries);
        dataset.addSeries(lineSeries);

        return dataset;
    }

    /**
     * 更新实际的测量数据数据点
     */
    protected void updatePoints(Graph2.Line2 line, double graphStartX, double inspectYAxis) {
        // Once line is non-null, points receives all of line.points. When unit is null the method
        // stops there, leaving lineSeries empty and scheduling no scroll.
        if (line == null) {
            return;
        }

        int size = line.points.size();
        lineSeries.clear();

        points.clear();
        points.addAll(line.points);

        if (unit == null) {
            return;
        }


        // 非法的点集
        List<Graph2.Point2> illegals = new ArrayList<>();
        Graph2.Point2 p;
        double xValue;
        double yValue;
        // Points with a negative age, or a y value of zero or less, are dropped. Y values out of
        // range are clamped just outside the bounds instead: with graphStartX 40 and inspectYAxis
        // 120, 130 becomes 121 and 35 becomes 39.
        for (int i = 0; i < size; i++) {
            p = points.get(i);
            /**
             * 若不在本图表得时间范围，不展示
             */
            if (p.xValue < 0) {
                illegals.add(p);
                continue;
            }
            xValue = xValueToIndex(p.xValue);
            yValue = p.yValue;
            if (yValue <= 0) {
                illegals.add(p);
                continue;
            } else if (yValue > inspectYAxis) {
                yValue = inspectYAxis + 1;
            } else if (yValue < graphStartX) {
                yValue = graphStartX - 1;
            }
            xValue = roundValue(xValue, "0.00");
            yValue = roundValue(yValue, "0.00");
            lineSeries.add(xValue, yValue);
        }
        // Dropping the same points from points keeps its indexes aligned with the lineSeries
        // entries, so an index into one also fits the other.
        for (int i = 0; i < illegals.size(); i++) {
            if (points.contains(illegals.get(i))) {
                points.remove(illegals.get(i));
            }
        }
        // selectedIndex is not reset here; if it falls outside the new lineSeries, the scroll
        // falls back to lastXValue.
        scheduleSelection(selectedIndex);

        if (chartView != null) {
            chartView.repaint();
        }
    }

    /**
     * 更新当前最新的点
     */
    protected void updateCurrentPoint(Graph2.Point2 point, double graphStartX, double inspectYAxis) {
        // Clearing first means a null point leaves no marker. The marker is a vertical segment at
        // the record's x, from graphStartX to inspectYAxis. Its x is also kept in lastXValue as
        // the scroll fallback.
        pointSeries.clear();
        if (point == null) {
            return;
        }
        lastXValue = xValueToIndex(point.xValue);
        pointSeries.add(lastXValue, graphStartX);
        pointSeries.add(lastXValue, inspectYAxis);
        // 当前时间距测量时间
        int[] diff = DateUtils2.getDateDifference(
                DateUtils2.parseDate(point.recordsTime, "yyyy-MM-dd HH:mm:ss"),
                new Date());
        String lastPointInfo;
        // When the first three entries of the difference are all zero or less, the record counts
        // as the same day and gets the fixed string. Otherwise its date is shown as yyyy-MM-dd.
        if (diff[0] <= 0 && diff[1] <= 0 && diff[2] <= 0) {
            // 当天
            lastPointInfo = resources.getString(R.string.rh);
        } else {
            lastPointInfo = DateUtils2.formatDate(DateUtils2.parseDate(point.recordsTime,
                    "yyyy-MM-dd"), "yyyy-MM-dd");
        }

        pointSeries.addAnnotation(lastPointInfo, 0, 0);
        if (chartView != null) {
            chartView.repaint();
        }
    }

    /**
     * 获取 x 轴数值在 {@link GrowService#AGE_LABELS} 中的坐标 位置
     *
     * @param xValue 时间数值
     * @return x 轴数值对应的坐标值
     */
    protected double xValueToIndex(double xValue) {
        // Maps an age onto the AGE_LABELS scale in linear pieces. It finds the first label whose
        // first column is at least xValue, then returns the previous index plus the fraction of
        // the gap covered. With boundaries 0, 30 and 90, an xValue of 60 stops at i = 2 and
        // returns 1 + 30/60 = 1.5. Zero or negative input returns 0, a value past the last
        // boundary returns the last index, and a zero or negative gap uses i * (xValue / xRight).
        if (xValue <= 0) {
            return 0;
        }

        double index = 0;
        int xLeft = 0, xRight;
        for (int i = 0; i < GrowService.AGE_LABELS.length; i++) {
            xRight = (int) GrowService.AGE_LABELS[i][0];
            if (xRight >= xValue) {
                if (i != 0) {
                    xLeft = (int) GrowService.AGE_LABELS[i - 1][0];
                } else {
                    xLeft = 0;
                }

                // 若相邻的两个 day 值位置不一样，则按百分比算
                int offset = xRight - xLeft;
                if (offset > 0) {
                    return i - 1 + (xValue - xLeft) / offset;
                } else {
                    return i * (xValue / xRight);
                }
            }

            if (i == GrowService.AGE_LABELS.length - 1) {
                index = i;
            }
        }
        return index;
    }

    /**
     * 设置渲染器的标题、取值范围和颜色
     */
    protected void styleSeries(XYMultipleSeriesRenderer renderer, String seriesName, double pointMinY, double pointMaxY, double line, double point, int lineColor, int popint) {
        // pointMinY and pointMaxY bound the x axis, while line and point bound the y axis.
        // lineColor colours the axes, and popint colours the x labels, the first y scale's labels
        // and the y axis.
        renderer.setChartTitle(seriesName);
        renderer.setXAxisMin(pointMinY);
        renderer.setXAxisMax(pointMaxY);
        renderer.setYAxisMin(line);
        renderer.setYAxisMax(point);

        renderer.setAxesColor(lineColor);
        renderer.setXLabelsColor(popint);

        renderer.setYLabelsColor(0, popint);
        renderer.setYAxisColor(popint);
    }

    /**
     * Repaints only if createChart has already built the view.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (chartView != null) {
            chartView.repaint();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Also updates an existing chart, so this can be called before or after createChart.
     */
    public void setAnimationListener(ZoomListener animationListener) {
        this.animationListener = animationListener;
        if (chartView != null) {
            chartView.setAnimationListener(this.animationListener);
        }
    }

    /**
     * 设置选中的节点索引
     */
    public void setSelectedIndex(int index) {
        // Only stored here; it takes effect at the next updatePoints, through scheduleSelection.
        selectedIndex = index;
    }

    /**
     * Returns the chart's current selection, or -1 before createChart.
     */
    public int onSupplement() {
        return chartView != null ? chartView.getSelectIndex() : -1;
    }

    /**
     * 获取 points 的数据个数
     */
    public int getPointCount() {
        return points == null ? 0 : points.size();
    }

    /**
     * 安排选择
     */
    public void scheduleSelection(final int index) {
        // Needs chartView from createChart, because it posts on it. Any pending run is cancelled,
        // so only the latest request fires, 100 ms later. The run clears the chart's selection and
        // scrolls to the x of the lineSeries entry at index when that index is valid, otherwise to
        // lastXValue. An entry with a negative x causes no scroll.
        if (scrollRunnable != null) {
            chartView.removeCallbacks(scrollRunnable);
        }
        scrollRunnable = new Runnable() {

            @Override
            public void run() {
                chartView.setSelectIndex(-1);
                chartView.setLastSelectIndex(-1);

                if (index < 0 || lineSeries == null || lineSeries.getItemCount() == 0 || index >= lineSeries.getItemCount()) {
                    chartView.animateTo(lastXValue);
                } else {
                    double y = lineSeries.getX(index);
                    if (y >= 0) {
                        chartView.animateTo(y);
                    }
                }
            }

        };
        chartView.postDelayed(scrollRunnable, 100);
    }

}
