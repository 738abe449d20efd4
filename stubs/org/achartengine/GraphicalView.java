// Stand-in for AChartEngine's org.achartengine.GraphicalView (not served by any registry): a
// plain view that asks its chart to draw into the view's area (the stand-in charts draw only
// their background); no zoom or pan buttons.
package org.achartengine;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

import org.achartengine.chart.AbstractChart;
import org.achartengine.model.SeriesSelection;

public class GraphicalView extends View {
    private final AbstractChart mChart;
    private final Paint mPaint = new Paint();

    public GraphicalView(Context context, AbstractChart chart) {
        super(context);
        mChart = chart;
    }

    public AbstractChart getChart() {
        return mChart;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mChart != null) {
            mChart.draw(canvas, 0, 0, getWidth(), getHeight(), mPaint);
        }
    }

    private float oldX;
    private float oldY;

    @Override
    public boolean onTouchEvent(android.view.MotionEvent event) {
        // Only records the point here; the library also passes the event to its pan and zoom touch
        // handler.
        oldX = event.getX();
        oldY = event.getY();
        return super.onTouchEvent(event);
    }

    /** The last touched point in data values of the scale (XY charts only). */
    public double[] toRealPoint(int scale) {
        if (mChart instanceof org.achartengine.chart.XYChart) {
            return ((org.achartengine.chart.XYChart) mChart).toRealPoint(oldX, oldY, scale);
        }
        return null;
    }

    /** The series and point at the last touched position. */
    public SeriesSelection getCurrentSeriesAndPoint() {
        return mChart == null ? null
                : mChart.getSeriesAndPointForScreenCoordinate(new org.achartengine.model.Point(oldX, oldY));
    }

    public void repaint() {
        postInvalidate();
    }
}
