package com.evrodor.module.health.ui.chart;

import static org.junit.Assert.assertTrue;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.model.XYSeries;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

/** The growth chart's value tip (drawFocusLabel) of the selected point. */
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
}
