// Stand-in for AChartEngine's org.achartengine.renderer.SimpleSeriesRenderer (not served by any
// registry): the drawing settings of one series (color, stroke, chart values), held as set.
package org.achartengine.renderer;

import android.graphics.Color;

import java.io.Serializable;

/**
 * Holds each drawing setting of one series exactly as set, with plain getters and setters; unlike
 * AChartEngine's SimpleSeriesRenderer, it has no setGradientStart or setGradientStop, so gradient
 * start and stop values and colors cannot be given.
 */
public class SimpleSeriesRenderer implements Serializable {
    private boolean mDisplayChartValues;
    private int mDisplayChartValuesDistance = 100;
    private float mChartValuesTextSize = 10;
    private android.graphics.Paint.Align mChartValuesTextAlign = android.graphics.Paint.Align.CENTER;
    private float mChartValuesSpacing = 5f;
    private java.text.NumberFormat mChartValuesFormat;
    private int mColor = Color.BLUE;
    private BasicStroke mStroke;
    private boolean mGradientEnabled;
    private boolean mShowLegendItem = true;
    private boolean mHighlighted;
    private boolean mDisplayBoundingPoints = true;

    public int getColor() {
        return mColor;
    }

    public void setColor(int color) {
        mColor = color;
    }

    public BasicStroke getStroke() {
        return mStroke;
    }

    public void setStroke(BasicStroke stroke) {
        mStroke = stroke;
    }

    public boolean isGradientEnabled() {
        return mGradientEnabled;
    }

    public void setGradientEnabled(boolean enabled) {
        mGradientEnabled = enabled;
    }

    public boolean isShowLegendItem() {
        return mShowLegendItem;
    }

    public void setShowLegendItem(boolean showLegend) {
        mShowLegendItem = showLegend;
    }

    public boolean isHighlighted() {
        return mHighlighted;
    }

    public void setHighlighted(boolean highlighted) {
        mHighlighted = highlighted;
    }

    public boolean isDisplayBoundingPoints() {
        return mDisplayBoundingPoints;
    }

    public void setDisplayBoundingPoints(boolean display) {
        mDisplayBoundingPoints = display;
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

    public android.graphics.Paint.Align getChartValuesTextAlign() {
        return mChartValuesTextAlign;
    }

    public void setChartValuesTextAlign(android.graphics.Paint.Align align) {
        mChartValuesTextAlign = align;
    }

    public float getChartValuesSpacing() {
        return mChartValuesSpacing;
    }

    public void setChartValuesSpacing(float spacing) {
        mChartValuesSpacing = spacing;
    }

    public java.text.NumberFormat getChartValuesFormat() {
        return mChartValuesFormat;
    }

    public void setChartValuesFormat(java.text.NumberFormat format) {
        mChartValuesFormat = format;
    }
}
