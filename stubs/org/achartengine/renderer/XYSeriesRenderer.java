// Stand-in for AChartEngine's org.achartengine.renderer.XYSeriesRenderer (not served by any
// registry): line and point settings of one XY series, held as set.
package org.achartengine.renderer;

import android.graphics.Paint.Align;

import org.achartengine.chart.PointStyle;

public class XYSeriesRenderer extends SimpleSeriesRenderer {
    private boolean mFillPoints;
    private PointStyle mPointStyle = PointStyle.POINT;
    private float mPointStrokeWidth = 1;
    private float mLineWidth = 1;
    private boolean mDisplayChartValues;
    private int mDisplayChartValuesDistance = 100;
    private float mChartValuesTextSize = 10;
    private Align mChartValuesTextAlign = Align.CENTER;
    private float mChartValuesSpacing = 5f;
    private float mAnnotationsTextSize = 10;
    private Align mAnnotationsTextAlign = Align.CENTER;
    private int mAnnotationsColor = android.graphics.Color.LTGRAY;

    public boolean isFillPoints() {
        return mFillPoints;
    }

    public void setFillPoints(boolean fill) {
        mFillPoints = fill;
    }

    public PointStyle getPointStyle() {
        return mPointStyle;
    }

    public void setPointStyle(PointStyle style) {
        mPointStyle = style;
    }

    public float getPointStrokeWidth() {
        return mPointStrokeWidth;
    }

    public void setPointStrokeWidth(float strokeWidth) {
        mPointStrokeWidth = strokeWidth;
    }

    public float getLineWidth() {
        return mLineWidth;
    }

    public void setLineWidth(float lineWidth) {
        mLineWidth = lineWidth;
    }

    public boolean isDisplayChartValues() {
        return mDisplayChartValues;
    }

    public void setDisplayChartValues(boolean display) {
        mDisplayChartValues = display;
    }

    public int getDisplayChartValuesDistance() {
        return mDisplayChartValuesDistance;
    }

    public void setDisplayChartValuesDistance(int distance) {
        mDisplayChartValuesDistance = distance;
    }

    public float getChartValuesTextSize() {
        return mChartValuesTextSize;
    }

    public void setChartValuesTextSize(float textSize) {
        mChartValuesTextSize = textSize;
    }

    public Align getChartValuesTextAlign() {
        return mChartValuesTextAlign;
    }

    public void setChartValuesTextAlign(Align align) {
        mChartValuesTextAlign = align;
    }

    public float getChartValuesSpacing() {
        return mChartValuesSpacing;
    }

    public void setChartValuesSpacing(float spacing) {
        mChartValuesSpacing = spacing;
    }

    public float getAnnotationsTextSize() {
        return mAnnotationsTextSize;
    }

    public void setAnnotationsTextSize(float size) {
        mAnnotationsTextSize = size;
    }

    public Align getAnnotationsTextAlign() {
        return mAnnotationsTextAlign;
    }

    public void setAnnotationsTextAlign(Align align) {
        mAnnotationsTextAlign = align;
    }

    public int getAnnotationsColor() {
        return mAnnotationsColor;
    }

    public void setAnnotationsColor(int color) {
        mAnnotationsColor = color;
    }
}
