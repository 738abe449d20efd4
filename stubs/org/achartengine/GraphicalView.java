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

    public SeriesSelection getCurrentSeriesAndPoint() {
        return null;
    }

    public void repaint() {
        postInvalidate();
    }
}
