// Stand-in for AChartEngine's org.achartengine.renderer.XYSeriesRenderer (not served by any
// registry): line and point settings of one XY series, held as set.
package org.achartengine.renderer;

import android.graphics.Paint.Align;

import org.achartengine.chart.PointStyle;

/**
 * Keeps the line, point and annotation settings of one XY series as set; a fill below the line can
 * be added only through addFillOutsideLine, since the library's older setFillBelowLine is not part
 * of this stub.
 */
public class XYSeriesRenderer extends SimpleSeriesRenderer {
    private boolean mFillPoints;
    private PointStyle mPointStyle = PointStyle.POINT;
    private float mPointStrokeWidth = 1;
    private float mLineWidth = 1;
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

    /** A fill between the line and a bound (the library's XYSeriesRenderer.FillOutsideLine). */
    public static class FillOutsideLine implements java.io.Serializable {
        public enum Type {
            NONE, BOUNDS_ALL, BOUNDS_BELOW, BOUNDS_ABOVE, BELOW, ABOVE
        }

        private final Type mType;
        private int mColor = android.graphics.Color.argb(125, 0, 0, 200);
        private int[] mFillRange;

        public FillOutsideLine(Type type) {
            mType = type;
        }

        public int getColor() {
            return mColor;
        }

        public void setColor(int color) {
            mColor = color;
        }

        public Type getType() {
            return mType;
        }

        public int[] getFillRange() {
            return mFillRange;
        }

        public void setFillRange(int[] range) {
            mFillRange = range;
        }
    }

    private final java.util.List<FillOutsideLine> mFillBelowLine = new java.util.ArrayList<>();

    public void addFillOutsideLine(FillOutsideLine fill) {
        mFillBelowLine.add(fill);
    }

    public FillOutsideLine[] getFillOutsideLine() {
        return mFillBelowLine.toArray(new FillOutsideLine[0]);
    }
}
