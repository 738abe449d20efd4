/*
 * Draws the growth chart on top of ChartView2 with its own look: no axis lines, dashed grid lines,
 * and a rounded tip box with a dashed drop line for the selected point. style, unit, date and
 * label are read only when drawing that tip, which appears only after setShowLabel(true).
 */
package com.evrodor.module.health.ui.chart;

import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.PathEffect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.text.TextUtils;

import androidx.core.content.ContextCompat;

import com.evrodor.common.util.DateUtils2;
import com.evrodor.common.util.TextMeasureUtils;
import com.evrodor.module.grow.ui.chart.ChartView2;
import com.evrodor.common.CommonApp;
import com.evrodor.yeemiao.R;

/**
 * 修改绘制提示
 */
public class GrowthChartRenderer extends ChartView2 {

    private int cornerRadius = CommonApp.getInstance().getResources().getDimensionPixelSize(R.dimen.kz);
    private float verticalPadding = CommonApp.getInstance().getResources().getDimensionPixelSize(R.dimen.iv);
    /**
     * Bottom and right paddings start equal to the top and left ones; the tip box size adds both
     * of each pair.
     */
    private float bottomPadding = verticalPadding;
    private float horizontalPadding = CommonApp.getInstance().getResources().getDimensionPixelSize(R.dimen.j8);
    private float rightPadding = horizontalPadding;
    private float edgeMargin = CommonApp.getInstance().getResources().getDimensionPixelSize(R.dimen.kz);

    private int style;

    private String unit;

    private String date;

    private String label;

    private boolean showLabel;

    private RectF bounds = new RectF();

    public GrowthChartRenderer(org.achartengine.model.XYMultipleSeriesDataset dataSet, org.achartengine.renderer.XYMultipleSeriesRenderer visualTypes) {
        super(dataSet, visualTypes);
    }

    public void setStyle(int style) {
        this.style = style;
    }

    public void setUnit(String unit) {
        this.unit = unit;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    /** Whether the selected point gets its value tip (drawFocusLabel); off by default. */
    public void setShowLabel(boolean showLabel) {
        this.showLabel = showLabel;
    }

    /**
     * Left empty so no axis lines are drawn.
     */
    @Override
    protected void drawAxisLines(Canvas canvas, Paint paint) {
    }


    @Override
    public void drawFocusLabel(Canvas canvas, Paint paint, float x, float y) {
        // Draws only when enabled and the selected index lies inside the focus series.
        if (showLabel && selectedIndex >= 0 && selectedIndex < getFocusSeries().getItemCount()) {
            // With no label set, the loop leaves the Y title of the last category in label, and
            // that value is kept for later calls.
            if (TextUtils.isEmpty(label)){
                for (int i = 0; i < categoryCount; i++) {
                    label = mRenderer.getYTitle(i);
                }
            }
            paint.setTextSize(CommonApp.getInstance().getResources().getDimensionPixelSize(R.dimen.j8));
            String data = String.format("", String.valueOf(getFocusSeries().getY(selectedIndex)), label, unit);
            float textHeight = TextMeasureUtils.getTextHeight(paint);
            // The box is the text width plus both side paddings, and two text lines plus both
            // vertical paddings tall: one line for the value at the top, one for the date interval
            // at the bottom.
            float width = TextMeasureUtils.getTextWidth(paint, data) + horizontalPadding + rightPadding;
            float height = textHeight * 2 + verticalPadding + bottomPadding;
            float tx = x + (width / 2);
            // 提示框位置，尽量以触点为中心，超出边界时贴边
            float left;
            // With plotLeft 0, plotRight 1000, width 200 and edgeMargin 10: x = 500 centers the
            // box at left 390. x = 50 fails the left check, so left is pinned to 10. x = 950 has
            // tx 1050, past the right edge, so left is pinned to 790.
            if (tx + edgeMargin <= plotRight && (x - width / 2) - edgeMargin >= plotLeft) {
                left = x - (width / 2) - edgeMargin;
            } else if (tx <= plotRight) {
                left = plotLeft + edgeMargin;
            } else {
                left = plotRight - width - edgeMargin;
            }
            float bottom;
            // The box sits above the point when it clears plotTop; otherwise it flips below, with
            // its top edgeMargin under the point.
            if (y - height - edgeMargin >= plotTop) {
                bottom = y - edgeMargin;
            } else {
                bottom = y + height + edgeMargin;
            }
            bounds.set(left, bottom - height, left + width, bottom);
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(ContextCompat.getColor(style == 0 ? CommonApp.getInstance() : CommonApp.getInstance(), style == 0 ? R.color.ac : R.color.de));
            canvas.drawRoundRect(bounds, cornerRadius, cornerRadius, paint);
            paint.setTextAlign(Paint.Align.LEFT);
            paint.setTypeface(Typeface.DEFAULT_BOLD);
            paint.setColor(style == 0 ? ContextCompat.getColor(CommonApp.getInstance(), R.color.dz) : ContextCompat.getColor(CommonApp.getInstance(), R.color.dc));
            canvas.drawText(data, bounds.left + horizontalPadding, bounds.top + verticalPadding + textHeight, paint);
            paint.setTypeface(Typeface.DEFAULT);
            paint.setTextAlign(Paint.Align.RIGHT);
            if (!TextUtils.isEmpty(date)) {
                canvas.drawText(formatInterval(date), bounds.right - rightPadding, bounds.bottom - bottomPadding, paint);
            }
            paint.setStyle(Paint.Style.STROKE);
            paint.setColor(ContextCompat.getColor(CommonApp.getContext(), R.color.dz));
            paint.setStrokeWidth(CommonApp.getInstance().getResources().getDimensionPixelSize(R.dimen.ii));
            // Dashed line (12 on, 12 off) from the point down to the plot's bottom edge.
            PathEffect effects = new DashPathEffect(new float[]{12, 12}, 0);
            paint.setPathEffect(effects);
            canvas.drawLine(x, y, x, plotBottom, paint);
        }
    }

    @Override
    protected void drawHorizontalLine(Canvas canvas, Paint paint, float sx, float sy, float ex, float ey) {
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(2);
        paint.setColor(mRenderer.getGridColor());
        PathEffect effects = new DashPathEffect(new float[]{6, 6}, 0);
        paint.setPathEffect(effects);
        canvas.drawLine(sx, sy, ex, ey, paint);
        paint.setStyle(Paint.Style.FILL);
        paint.setPathEffect(null);
    }


    /**
     * Picks a wording by the day count from date to now: exactly 0; under 7; 7 to 29 in whole
     * weeks (20 days gives 20 / 7 = 2); 30 to 59; otherwise the date itself as yyyy/MM/dd.
     */
    private String formatInterval(String date) {
        long days = DateUtils2.daysBetween(DateUtils2.parseDate(date,"yyyy-MM-dd").getTime(), System.currentTimeMillis());
        if (days == 0){
            return "";
        }else if (days < 7){
            return String.format("",days);
        }else if (days < 30){
            return String.format("",(days/7));
        }else if (days < 60){
            return "";
        }else {
            return String.format("", DateUtils2.formatDate(DateUtils2.parseDate(date,"yyyy-MM-dd"),"yyyy/MM/dd"));
        }
    }
}
