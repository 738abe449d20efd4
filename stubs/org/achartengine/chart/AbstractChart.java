// Stand-in for AChartEngine's org.achartengine.chart.AbstractChart (not served by any registry):
// the chart base. Drawing is plain: draw() of the stand-in charts paints the background only;
// the helpers that subclasses call (background, legend size, labels, strings) do the simple part.
package org.achartengine.chart;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Paint.Style;

import org.achartengine.model.SeriesSelection;
import org.achartengine.renderer.DefaultRenderer;
import org.achartengine.renderer.SimpleSeriesRenderer;

import java.io.Serializable;
import java.util.List;

public abstract class AbstractChart implements Serializable {

    public abstract void draw(Canvas canvas, int x, int y, int width, int height, Paint paint);

    protected void drawBackground(DefaultRenderer renderer, Canvas canvas, int x, int y, int width, int height,
                                  Paint paint, boolean newColor, int color) {
        if (renderer.isApplyBackgroundColor() || newColor) {
            paint.setColor(newColor ? color : renderer.getBackgroundColor());
            paint.setStyle(Style.FILL);
            canvas.drawRect(x, y, x + width, y + height, paint);
        }
    }

    /** The legend height: none when the legend is hidden, else the renderer's or the default one. */
    protected int getLegendSize(DefaultRenderer renderer, int defaultHeight, float extraHeight) {
        int legendSize = renderer.getLegendHeight();
        if (renderer.isShowLegend() && legendSize == 0) {
            legendSize = defaultHeight;
        }
        if (!renderer.isShowLegend() && renderer.isShowLabels()) {
            legendSize = (int) (renderer.getLabelsTextSize() * 4 / 3 + extraHeight);
        }
        return legendSize;
    }

    /** The stand-in draws no legend; it answers the legend size it was given. */
    protected int drawLegend(Canvas canvas, DefaultRenderer renderer, String[] titles, int left, int right, int y,
                             int width, int height, int legendSize, Paint paint, boolean calculate) {
        return legendSize;
    }

    protected void drawString(Canvas canvas, String text, float x, float y, Paint paint) {
        if (text != null) {
            String[] lines = text.split("\n");
            Paint.FontMetrics metrics = paint.getFontMetrics();
            float lineHeight = metrics.descent - metrics.ascent;
            for (int i = 0; i < lines.length; i++) {
                canvas.drawText(lines[i], x, y + i * lineHeight, paint);
            }
        }
    }

    protected String getLabel(java.text.NumberFormat format, double label) {
        if (format != null) {
            return format.format(label);
        }
        if (label == Math.round(label)) {
            return Math.round(label) + "";
        }
        return label + "";
    }

    /**
     * Always false in this stub; the library answers true for an XY renderer set to vertical
     * orientation.
     */
    public boolean isVertical(DefaultRenderer renderer) {
        return false;
    }

    /**
     * Always null here, also for XY charts, so a touch selects nothing; the library's XYChart
     * overrides this to find the touched point in its clickable areas.
     */
    public SeriesSelection getSeriesAndPointForScreenCoordinate(org.achartengine.model.Point screenPoint) {
        return null;
    }

    public abstract int getLegendShapeWidth(int seriesIndex);

    public abstract void drawLegendShape(Canvas canvas, SimpleSeriesRenderer renderer, float x, float y,
                                         int seriesIndex, Paint paint);


    /** Draws the points (x, y pairs) as one path, closed when circular. */
    protected void drawPath(Canvas canvas, List<Float> points, Paint paint, boolean circular) {
        if (points.size() < 4) {
            return;
        }
        android.graphics.Path path = new android.graphics.Path();
        path.moveTo(points.get(0), points.get(1));
        for (int i = 2; i + 1 < points.size(); i += 2) {
            path.lineTo(points.get(i), points.get(i + 1));
        }
        if (circular) {
            path.lineTo(points.get(0), points.get(1));
        }
        canvas.drawPath(path, paint);
    }
}
