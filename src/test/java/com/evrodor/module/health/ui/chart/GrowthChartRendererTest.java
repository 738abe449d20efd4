package com.evrodor.module.health.ui.chart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import com.evrodor.module.base.model.vo.Graph2;

import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.model.XYSeries;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;

/** The growth chart's value tip (drawFocusLabel) of the selected point, and the points its presenter plots. */
@RunWith(RobolectricTestRunner.class)
public class GrowthChartRendererTest {

    /** A point at the plot's left edge: the tip keeps to the edge, over the point. */
    @Test
    public void tipNearTheLeftEdgeStartsAtTheEdge() {
        XYSeries series = new XYSeries("weight");
        series.add(0, 3.5);
        XYMultipleSeriesDataset dataset = new XYMultipleSeriesDataset();
        dataset.addSeries(series);
        GrowthChartRenderer chart = new GrowthChartRenderer(dataset, new XYMultipleSeriesRenderer());
        chart.setShowLabel(true);
        chart.setSelectedIndex(0);
        ReflectionHelpers.setField(chart, "plotRight", 1000);
        ReflectionHelpers.setField(chart, "plotBottom", 500);
        RectF[] tip = new RectF[1];
        chart.drawFocusLabel(new Canvas() {
            @Override
            public void drawRoundRect(RectF rect, float rx, float ry, Paint paint) {
                tip[0] = new RectF(rect);
            }
        }, new Paint(), 10, 300);

        assertTrue(String.valueOf(tip[0]), tip[0].left >= 0 && tip[0].left <= 10);
    }

    /** A point bound after a rounding pattern is set is plotted rounded to that pattern. */
    @Test
    public void boundPointIsRoundedToThePattern() {
        ChartPresenter presenter = new WideRangeChartPresenter();
        presenter.createChartView(RuntimeEnvironment.getApplication());
        presenter.setPattern("0.0");
        Graph2 graph = new Graph2();
        Graph2.Point2 point = graph.new Point2();
        point.xValue = 3;
        point.yValue = 61.26;
        Graph2.Line2 line = graph.new Line2();
        line.points = new ArrayList<>();
        line.points.add(point);
        presenter.bindLine(line, 0, 190);

        // the child's own line is the dataset's last series
        assertEquals(61.3, presenter.renderer.getDataset().getSeriesAt(6).getY(0), 0);
    }

    /** The health tab's growth card sets no pattern: the child's point is plotted all the same. */
    @Test
    public void pointIsPlottedWithNoPatternSet() {
        ChartPresenter presenter = new WideRangeChartPresenter();
        presenter.createChartView(RuntimeEnvironment.getApplication());
        Graph2 graph = new Graph2();
        Graph2.Point2 point = graph.new Point2();
        point.xValue = 3;
        point.yValue = 61.26;
        Graph2.Line2 line = graph.new Line2();
        line.points = new ArrayList<>();
        line.points.add(point);
        presenter.bindLine(line, 0, 190);

        assertEquals(1, presenter.renderer.getDataset().getSeriesAt(6).getItemCount());
    }
}
