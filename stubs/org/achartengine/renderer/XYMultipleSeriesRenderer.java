// Stand-in for AChartEngine's org.achartengine.renderer.XYMultipleSeriesRenderer (not served by any
// registry): the XY chart settings (axes, labels, ranges per scale, text labels, margins, zoom
// and pan), held as set.
package org.achartengine.renderer;

public class XYMultipleSeriesRenderer extends DefaultRenderer {
    private String mXTitle = "";
    private float mAxisTitleTextSize = 12;
    private int mXLabels = 5;
    private int mYLabels = 5;
    private float mXLabelsAngle;
    private float mYLabelsAngle;
    private float mPointSize = 3;
    private int mMarginsColor = NO_COLOR;
    private android.graphics.Paint.Align mXLabelsAlign = android.graphics.Paint.Align.CENTER;
    private float mXLabelsPadding;
    private float mYLabelsPadding;
    private float mYLabelsVerticalPadding = 2;
    private int mXLabelsColor = TEXT_COLOR;
    private double[] mPanLimits;
    private double[] mZoomLimits;
    private float mBarSpacing;
    private float mBarWidth = -1;
    private java.text.NumberFormat mXLabelFormat;

    public String getXTitle() {
        return mXTitle;
    }

    public void setXTitle(String value) {
        mXTitle = value;
    }

    public float getAxisTitleTextSize() {
        return mAxisTitleTextSize;
    }

    public void setAxisTitleTextSize(float value) {
        mAxisTitleTextSize = value;
    }

    public int getXLabels() {
        return mXLabels;
    }

    public int getYLabels() {
        return mYLabels;
    }

    public float getXLabelsAngle() {
        return mXLabelsAngle;
    }

    public void setXLabelsAngle(float value) {
        mXLabelsAngle = value;
    }

    public float getYLabelsAngle() {
        return mYLabelsAngle;
    }

    public void setYLabelsAngle(float value) {
        mYLabelsAngle = value;
    }

    public float getPointSize() {
        return mPointSize;
    }

    public void setPointSize(float value) {
        mPointSize = value;
    }

    public int getMarginsColor() {
        return mMarginsColor;
    }

    public void setMarginsColor(int value) {
        mMarginsColor = value;
    }

    public android.graphics.Paint.Align getXLabelsAlign() {
        return mXLabelsAlign;
    }

    public void setXLabelsAlign(android.graphics.Paint.Align value) {
        mXLabelsAlign = value;
    }

    public float getXLabelsPadding() {
        return mXLabelsPadding;
    }

    public void setXLabelsPadding(float value) {
        mXLabelsPadding = value;
    }

    public float getYLabelsPadding() {
        return mYLabelsPadding;
    }

    public void setYLabelsPadding(float value) {
        mYLabelsPadding = value;
    }

    public float getYLabelsVerticalPadding() {
        return mYLabelsVerticalPadding;
    }

    public void setYLabelsVerticalPadding(float value) {
        mYLabelsVerticalPadding = value;
    }

    public int getXLabelsColor() {
        return mXLabelsColor;
    }

    public void setXLabelsColor(int value) {
        mXLabelsColor = value;
    }

    public double[] getPanLimits() {
        return mPanLimits;
    }

    public void setPanLimits(double[] value) {
        mPanLimits = value;
    }

    public double[] getZoomLimits() {
        return mZoomLimits;
    }

    public void setZoomLimits(double[] value) {
        mZoomLimits = value;
    }

    public float getBarSpacing() {
        return mBarSpacing;
    }

    public void setBarSpacing(float value) {
        mBarSpacing = value;
    }

    public float getBarWidth() {
        return mBarWidth;
    }

    public void setBarWidth(float value) {
        mBarWidth = value;
    }

    public java.text.NumberFormat getLabelFormat() {
        return getXLabelFormat();
    }

    public java.text.NumberFormat getXLabelFormat() {
        return mXLabelFormat;
    }

    public void setXLabelFormat(java.text.NumberFormat value) {
        mXLabelFormat = value;
    }

    public enum Orientation {
        HORIZONTAL(0), VERTICAL(90);

        private final int mAngle;

        Orientation(int angle) {
            mAngle = angle;
        }

        public int getAngle() {
            return mAngle;
        }
    }

    private final int scalesCount;
    private Orientation mOrientation = Orientation.HORIZONTAL;
    /**
     * Text labels are held in TreeMaps here, both this one and each per-scale map the constructor
     * fills, so the location getters return x or y in ascending order; AChartEngine keeps them in
     * HashMaps, which give no fixed order.
     */
    private final java.util.Map<Double, String> mXTextLabels = new java.util.TreeMap<>();
    private final java.util.Map<Integer, java.util.Map<Double, String>> mYTextLabels = new java.util.LinkedHashMap<>();
    private String[] mYTitle;
    private double[] mMinX;
    private double[] mMaxX;
    private double[] mMinY;
    private double[] mMaxY;
    private android.graphics.Paint.Align[] yLabelsAlign;
    private android.graphics.Paint.Align[] yAxisAlign;
    private int[] mYLabelsColor;
    private boolean mPanXEnabled = true;
    private boolean mPanYEnabled = true;
    private boolean mZoomXEnabled = true;
    private boolean mZoomYEnabled = true;

    public XYMultipleSeriesRenderer() {
        this(1);
    }

    public XYMultipleSeriesRenderer(int scaleNumber) {
        scalesCount = scaleNumber;
        mYTitle = new String[scaleNumber];
        yLabelsAlign = new android.graphics.Paint.Align[scaleNumber];
        yAxisAlign = new android.graphics.Paint.Align[scaleNumber];
        mYLabelsColor = new int[scaleNumber];
        mMinX = new double[scaleNumber];
        mMaxX = new double[scaleNumber];
        mMinY = new double[scaleNumber];
        mMaxY = new double[scaleNumber];
        for (int i = 0; i < scaleNumber; i++) {
            mYLabelsColor[i] = TEXT_COLOR;
            yLabelsAlign[i] = android.graphics.Paint.Align.CENTER;
            yAxisAlign[i] = android.graphics.Paint.Align.LEFT;
            mYTitle[i] = "";
            mMinX[i] = Double.MAX_VALUE;
            mMaxX[i] = -Double.MAX_VALUE;
            mMinY[i] = Double.MAX_VALUE;
            mMaxY[i] = -Double.MAX_VALUE;
            mYTextLabels.put(i, new java.util.TreeMap<Double, String>());
        }
    }

    public int getScalesCount() {
        return scalesCount;
    }

    public Orientation getOrientation() {
        return mOrientation;
    }

    public void setOrientation(Orientation orientation) {
        mOrientation = orientation;
    }

    public String getYTitle() {
        return getYTitle(0);
    }

    public String getYTitle(int scale) {
        return mYTitle[scale];
    }

    public void setYTitle(String title) {
        setYTitle(title, 0);
    }

    public void setYTitle(String title, int scale) {
        mYTitle[scale] = title;
    }

    public double getXAxisMin() {
        return getXAxisMin(0);
    }

    public double getXAxisMin(int scale) {
        return mMinX[scale];
    }

    public void setXAxisMin(double min) {
        setXAxisMin(min, 0);
    }

    public void setXAxisMin(double min, int scale) {
        mMinX[scale] = min;
    }

    public boolean isMinXSet() {
        return isMinXSet(0);
    }

    public boolean isMinXSet(int scale) {
        return mMinX[scale] != Double.MAX_VALUE;
    }

    public double getXAxisMax() {
        return getXAxisMax(0);
    }

    public double getXAxisMax(int scale) {
        return mMaxX[scale];
    }

    public void setXAxisMax(double max) {
        setXAxisMax(max, 0);
    }

    public void setXAxisMax(double max, int scale) {
        mMaxX[scale] = max;
    }

    public boolean isMaxXSet() {
        return isMaxXSet(0);
    }

    public boolean isMaxXSet(int scale) {
        return mMaxX[scale] != -Double.MAX_VALUE;
    }

    public double getYAxisMin() {
        return getYAxisMin(0);
    }

    public double getYAxisMin(int scale) {
        return mMinY[scale];
    }

    public void setYAxisMin(double min) {
        setYAxisMin(min, 0);
    }

    public void setYAxisMin(double min, int scale) {
        mMinY[scale] = min;
    }

    public boolean isMinYSet() {
        return isMinYSet(0);
    }

    public boolean isMinYSet(int scale) {
        return mMinY[scale] != Double.MAX_VALUE;
    }

    public double getYAxisMax() {
        return getYAxisMax(0);
    }

    public double getYAxisMax(int scale) {
        return mMaxY[scale];
    }

    public void setYAxisMax(double max) {
        setYAxisMax(max, 0);
    }

    public void setYAxisMax(double max, int scale) {
        mMaxY[scale] = max;
    }

    public boolean isMaxYSet() {
        return isMaxYSet(0);
    }

    public boolean isMaxYSet(int scale) {
        return mMaxY[scale] != -Double.MAX_VALUE;
    }

    public void setRange(double[] range) {
        setRange(range, 0);
    }

    public void setRange(double[] range, int scale) {
        setXAxisMin(range[0], scale);
        setXAxisMax(range[1], scale);
        setYAxisMin(range[2], scale);
        setYAxisMax(range[3], scale);
    }

    public void setXLabels(int xLabels) {
        mXLabels = xLabels;
    }

    public void setYLabels(int yLabels) {
        mYLabels = yLabels;
    }

    public void addXTextLabel(double x, String text) {
        mXTextLabels.put(x, text);
    }

    public void removeXTextLabel(double x) {
        mXTextLabels.remove(x);
    }

    public String getXTextLabel(Double x) {
        return mXTextLabels.get(x);
    }

    public Double[] getXTextLabelLocations() {
        return mXTextLabels.keySet().toArray(new Double[0]);
    }

    public void clearXTextLabels() {
        mXTextLabels.clear();
    }

    public void addYTextLabel(double y, String text) {
        addYTextLabel(y, text, 0);
    }

    public void addYTextLabel(double y, String text, int scale) {
        mYTextLabels.get(scale).put(y, text);
    }

    public void removeYTextLabel(double y) {
        removeYTextLabel(y, 0);
    }

    public void removeYTextLabel(double y, int scale) {
        mYTextLabels.get(scale).remove(y);
    }

    public String getYTextLabel(Double y) {
        return getYTextLabel(y, 0);
    }

    public String getYTextLabel(Double y, int scale) {
        return mYTextLabels.get(scale).get(y);
    }

    public Double[] getYTextLabelLocations() {
        return getYTextLabelLocations(0);
    }

    public Double[] getYTextLabelLocations(int scale) {
        return mYTextLabels.get(scale).keySet().toArray(new Double[0]);
    }

    public void clearYTextLabels() {
        clearYTextLabels(0);
    }

    public void clearYTextLabels(int scale) {
        mYTextLabels.get(scale).clear();
    }

    public int getYLabelsColor(int scale) {
        return mYLabelsColor[scale];
    }

    public void setYLabelsColor(int scale, int color) {
        mYLabelsColor[scale] = color;
    }

    public android.graphics.Paint.Align getYLabelsAlign(int scale) {
        return yLabelsAlign[scale];
    }

    public void setYLabelsAlign(android.graphics.Paint.Align align) {
        setYLabelsAlign(align, 0);
    }

    public void setYLabelsAlign(android.graphics.Paint.Align align, int scale) {
        yLabelsAlign[scale] = align;
    }

    public android.graphics.Paint.Align getYAxisAlign(int scale) {
        return yAxisAlign[scale];
    }

    public void setYAxisAlign(android.graphics.Paint.Align align, int scale) {
        yAxisAlign[scale] = align;
    }

    public boolean isPanXEnabled() {
        return mPanXEnabled;
    }

    public boolean isPanYEnabled() {
        return mPanYEnabled;
    }

    public void setPanEnabled(boolean enabledX, boolean enabledY) {
        mPanXEnabled = enabledX;
        mPanYEnabled = enabledY;
    }

    public boolean isZoomXEnabled() {
        return mZoomXEnabled;
    }

    public boolean isZoomYEnabled() {
        return mZoomYEnabled;
    }

    public void setZoomEnabled(boolean enabledX, boolean enabledY) {
        mZoomXEnabled = enabledX;
        mZoomYEnabled = enabledY;
    }
}
