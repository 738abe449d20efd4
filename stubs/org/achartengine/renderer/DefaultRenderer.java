// Stand-in for AChartEngine's org.achartengine.renderer.DefaultRenderer (not served by any
// registry): the chart-wide drawing settings and series renderers, held as set.
package org.achartengine.renderer;

import java.io.Serializable;

public class DefaultRenderer implements Serializable {
    private String mChartTitle = "";
    private float mChartTitleTextSize = 15;
    private String mTextTypefaceName = "serif";
    private int mTextTypefaceStyle = android.graphics.Typeface.NORMAL;
    private android.graphics.Typeface mTextTypeface;
    private int mBackgroundColor = android.graphics.Color.BLACK;
    private boolean mApplyBackgroundColor;
    private boolean mShowAxes = true;
    private int mXAxisColor = android.graphics.Color.LTGRAY;
    private int mYAxisColor = android.graphics.Color.LTGRAY;
    private boolean mShowLabels = true;
    private boolean mShowTickMarks = true;
    private int mLabelsColor = android.graphics.Color.LTGRAY;
    private float mLabelsTextSize = 10;
    private boolean mShowLegend = true;
    private float mLegendTextSize = 12;
    private boolean mFitLegend;
    private boolean mShowGridX;
    private boolean mShowGridY;
    private boolean mShowCustomTextGridX;
    private boolean mShowCustomTextGridY;
    private boolean mAntialiasing = true;
    private int mLegendHeight;
    private int[] mMargins = new int[]{20, 30, 10, 20};
    private float mScale = 1;
    private boolean mPanEnabled = true;
    private boolean mZoomEnabled = true;
    private boolean mZoomButtonsVisible;
    private float mZoomRate = 1.5f;
    private boolean mExternalZoomEnabled;
    private float mOriginalScale = 1;
    private boolean mClickEnabled;
    private int mSelectableBuffer = 15;
    private boolean mDisplayValues;
    private boolean mInScroll;
    private float mStartAngle;
    private int mGridColor = android.graphics.Color.argb(75, 200, 200, 200);

    public String getChartTitle() {
        return mChartTitle;
    }

    public void setChartTitle(String value) {
        mChartTitle = value;
    }

    public float getChartTitleTextSize() {
        return mChartTitleTextSize;
    }

    public void setChartTitleTextSize(float value) {
        mChartTitleTextSize = value;
    }

    public String getTextTypefaceName() {
        return mTextTypefaceName;
    }

    public void setTextTypefaceName(String value) {
        mTextTypefaceName = value;
    }

    public int getTextTypefaceStyle() {
        return mTextTypefaceStyle;
    }

    public void setTextTypefaceStyle(int value) {
        mTextTypefaceStyle = value;
    }

    public android.graphics.Typeface getTextTypeface() {
        return mTextTypeface;
    }

    public void setTextTypeface(android.graphics.Typeface value) {
        mTextTypeface = value;
    }

    public int getBackgroundColor() {
        return mBackgroundColor;
    }

    public void setBackgroundColor(int value) {
        mBackgroundColor = value;
    }

    public boolean isApplyBackgroundColor() {
        return mApplyBackgroundColor;
    }

    public void setApplyBackgroundColor(boolean value) {
        mApplyBackgroundColor = value;
    }

    public boolean isShowAxes() {
        return mShowAxes;
    }

    public void setShowAxes(boolean value) {
        mShowAxes = value;
    }

    public int getXAxisColor() {
        return mXAxisColor;
    }

    public void setXAxisColor(int value) {
        mXAxisColor = value;
    }

    public int getYAxisColor() {
        return mYAxisColor;
    }

    public void setYAxisColor(int value) {
        mYAxisColor = value;
    }

    public boolean isShowLabels() {
        return mShowLabels;
    }

    public void setShowLabels(boolean value) {
        mShowLabels = value;
    }

    public boolean isShowTickMarks() {
        return mShowTickMarks;
    }

    public void setShowTickMarks(boolean value) {
        mShowTickMarks = value;
    }

    public int getLabelsColor() {
        return mLabelsColor;
    }

    public void setLabelsColor(int value) {
        mLabelsColor = value;
    }

    public float getLabelsTextSize() {
        return mLabelsTextSize;
    }

    public void setLabelsTextSize(float value) {
        mLabelsTextSize = value;
    }

    public boolean isShowLegend() {
        return mShowLegend;
    }

    public void setShowLegend(boolean value) {
        mShowLegend = value;
    }

    public float getLegendTextSize() {
        return mLegendTextSize;
    }

    public void setLegendTextSize(float value) {
        mLegendTextSize = value;
    }

    public boolean isFitLegend() {
        return mFitLegend;
    }

    public void setFitLegend(boolean value) {
        mFitLegend = value;
    }

    public boolean isShowGridX() {
        return mShowGridX;
    }

    public void setShowGridX(boolean value) {
        mShowGridX = value;
    }

    public boolean isShowGridY() {
        return mShowGridY;
    }

    public void setShowGridY(boolean value) {
        mShowGridY = value;
    }

    public boolean isShowCustomTextGridX() {
        return mShowCustomTextGridX;
    }

    public void setShowCustomTextGridX(boolean value) {
        mShowCustomTextGridX = value;
    }

    public boolean isShowCustomTextGridY() {
        return mShowCustomTextGridY;
    }

    public void setShowCustomTextGridY(boolean value) {
        mShowCustomTextGridY = value;
    }

    public boolean isAntialiasing() {
        return mAntialiasing;
    }

    public void setAntialiasing(boolean value) {
        mAntialiasing = value;
    }

    public int getLegendHeight() {
        return mLegendHeight;
    }

    public void setLegendHeight(int value) {
        mLegendHeight = value;
    }

    public int[] getMargins() {
        return mMargins;
    }

    public void setMargins(int[] value) {
        mMargins = value;
    }

    public float getScale() {
        return mScale;
    }

    public void setScale(float value) {
        mScale = value;
    }

    public boolean isPanEnabled() {
        return mPanEnabled;
    }

    public void setPanEnabled(boolean value) {
        mPanEnabled = value;
    }

    public boolean isZoomEnabled() {
        return mZoomEnabled;
    }

    public void setZoomEnabled(boolean value) {
        mZoomEnabled = value;
    }

    public boolean isZoomButtonsVisible() {
        return mZoomButtonsVisible;
    }

    public void setZoomButtonsVisible(boolean value) {
        mZoomButtonsVisible = value;
    }

    public float getZoomRate() {
        return mZoomRate;
    }

    public void setZoomRate(float value) {
        mZoomRate = value;
    }

    public boolean isExternalZoomEnabled() {
        return mExternalZoomEnabled;
    }

    public void setExternalZoomEnabled(boolean value) {
        mExternalZoomEnabled = value;
    }

    public float getOriginalScale() {
        return mOriginalScale;
    }

    public void setOriginalScale(float value) {
        mOriginalScale = value;
    }

    public boolean isClickEnabled() {
        return mClickEnabled;
    }

    public void setClickEnabled(boolean value) {
        mClickEnabled = value;
    }

    public int getSelectableBuffer() {
        return mSelectableBuffer;
    }

    public void setSelectableBuffer(int value) {
        mSelectableBuffer = value;
    }

    public boolean isDisplayValues() {
        return mDisplayValues;
    }

    public void setDisplayValues(boolean value) {
        mDisplayValues = value;
    }

    public boolean isInScroll() {
        return mInScroll;
    }

    public void setInScroll(boolean value) {
        mInScroll = value;
    }

    public float getStartAngle() {
        return mStartAngle;
    }

    public void setStartAngle(float value) {
        mStartAngle = value;
    }

    public int getGridColor() {
        return mGridColor;
    }

    public void setGridColor(int value) {
        mGridColor = value;
    }

    public static final int NO_COLOR = 0;
    public static final int BACKGROUND_COLOR = android.graphics.Color.BLACK;
    public static final int TEXT_COLOR = android.graphics.Color.LTGRAY;

    private final java.util.List<SimpleSeriesRenderer> mRenderers = new java.util.ArrayList<>();

    public void setAxesColor(int color) {
        mXAxisColor = color;
        mYAxisColor = color;
    }

    public void setShowGrid(boolean showGrid) {
        mShowGridX = showGrid;
        mShowGridY = showGrid;
    }

    public void setTextTypeface(String typefaceName, int style) {
        mTextTypefaceName = typefaceName;
        mTextTypefaceStyle = style;
    }

    public void addSeriesRenderer(SimpleSeriesRenderer renderer) {
        mRenderers.add(renderer);
    }

    public void addSeriesRenderer(int index, SimpleSeriesRenderer renderer) {
        mRenderers.add(index, renderer);
    }

    public void removeSeriesRenderer(SimpleSeriesRenderer renderer) {
        mRenderers.remove(renderer);
    }

    public void removeAllRenderers() {
        mRenderers.clear();
    }

    public SimpleSeriesRenderer getSeriesRendererAt(int index) {
        return mRenderers.get(index);
    }

    public int getSeriesRendererCount() {
        return mRenderers.size();
    }

    public SimpleSeriesRenderer[] getSeriesRenderers() {
        return mRenderers.toArray(new SimpleSeriesRenderer[0]);
    }
}
