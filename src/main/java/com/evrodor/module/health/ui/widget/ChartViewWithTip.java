/*
 * Chart view that draws its selection marker as a rounded tip box listing the bar and line values,
 * optional reference texts and a relative date. It also restyles the base ChartView: points become
 * layered translucent circles, grid and axis lines are dashed, the axes pass draws nothing, and
 * the legend is laid out right to left. All drawing shares one paint, so each method sets the
 * style, colour and alpha it needs and resets the dash and stroke state it changes. Touch events
 * are not dispatched.
 */
package com.evrodor.module.health.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.core.content.ContextCompat;

import com.evrodor.common.util.DateUtils2;
import com.evrodor.module.grow.widget.ChartView;
import com.evrodor.common.CommonApp;
import com.evrodor.yeemiao.R;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ChartViewWithTip extends ChartView {
    RectF tipBounds = new RectF();
    int tipRadius = getResources().getDimensionPixelSize(R.dimen.kz);
    float tipPadding = getResources().getDimensionPixelSize(R.dimen.iv);
    float tipPaddingBottom = tipPadding;
    float tipPaddingInner = getResources().getDimensionPixelSize(R.dimen.j8);
    float tipPaddingInnerEnd = tipPaddingInner;
    float tipMargin = getResources().getDimensionPixelSize(R.dimen.kz);
    /**
     * Scratch point for legend symbol centres, overwritten by each legend entry.
     */
    PointF tipAnchor = new PointF();

    public ChartViewWithTip(Context context) {
        super(context);
    }

    public ChartViewWithTip(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ChartViewWithTip(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void drawMarker(Canvas canvas, Marker marker) {
        // The first entry joins the bar value (when showBar) and the line value (when showLine);
        // with neither it is an empty string but is still drawn.
        List<String> tips = new ArrayList<>();
        String tag = "";
        if (showBar) {
            tag = String.format("%1$s: %2$s%3$s  ", data.barName, marker.barText, data.barUnit);
        }
        tag = (showLine ? String.format("%1$s%2$s: %3$s%4$s", tag, data.lineName, marker.lineText, data.lineUnit) : tag);
        tips.add(tag);
        if (showBar && !TextUtils.isEmpty(data.referenceTimes)) {
            tips.add(data.referenceTimes);
        }
        if (showLine && !TextUtils.isEmpty(data.referenceTotle)) {
            tips.add(data.referenceTotle);
        }
        tips.add(formatRelativeDate(marker.realX));
        paint.setTextSize(getResources().getDimensionPixelSize(R.dimen.iv));
        float tipTextHeight = getTextHeight(paint);
        // E.g. 3 entries with text height 20 and padding 10 give a height of 80.
        float tipHeight = tips.size() * tipTextHeight + tipPadding + tipPadding;
        float tipWidth = 0;

        for (String s : tips) {
            float w = getTextWidth(paint, s);
            if (w > tipWidth) {
                tipWidth = w;
            }
        }
        tipWidth += tipPaddingInner + tipPaddingInnerEnd;
        PointF pointF = marker.position;
        float tipLeft, tipTop;
        // tipTop holds the tip's bottom edge. First choice is above the point, ending half a bar
        // width over it, if the box stays below the upper bound (the graph bottom when a label
        // sits on top, else the content top). Second choice is below the point, starting half a
        // bar width under it. Otherwise the box is pinned one iv dimension under the upper bound.
        if (pointF.y - (barWidth >> 1) - tipHeight >= (showLabel && !labelAtBottom ? graphRect.bottom : contentRect.top)) {
            tipTop = pointF.y - (barWidth >> 1);
        } else if (pointF.y + (barWidth >> 1) + tipHeight <= (showLabel && labelAtBottom ? graphRect.bottom : contentRect.bottom)) {
            tipTop = pointF.y + (barWidth >> 1) + tipHeight;
        } else {
            tipTop = (showLabel && !labelAtBottom ? graphRect.bottom : contentRect.top) + tipHeight + getResources().getDimensionPixelSize(R.dimen.iv);
        }
        // Prefer the right of the point, then the left; otherwise align the box to the content's
        // right edge minus an inset.
        if (pointF.x + tipWidth + tipMargin <= contentRect.right) {
            tipLeft = pointF.x + (barWidth >> 1) + tipMargin;
        } else if (pointF.x - tipWidth - tipMargin >= contentRect.left) {
            tipLeft = pointF.x - tipWidth - (barWidth >> 1) - tipMargin;
        } else {
            tipLeft = contentRect.right - tipWidth - getResources().getDimensionPixelSize(R.dimen.iv);
        }
        tipBounds.set(tipLeft, tipTop - tipHeight, tipLeft + tipWidth, tipTop);

        paint.setStyle(Paint.Style.FILL);
        paint.setColor(ContextCompat.getColor(getContext(), R.color.ac));
        canvas.drawRoundRect(tipBounds, tipRadius, tipRadius, paint);

        paint.setTextAlign(Paint.Align.LEFT);
        paint.setColor(ContextCompat.getColor(getContext(), R.color.dz));
        // Every entry but the last is left-aligned, with entry i's baseline at top + padding + (i
        // + 1) × text height, so with the numbers above the baselines fall at top + 30 and top +
        // 50.
        for (int i = 0; i < tips.size() - 1; i++) {
            String tip = tips.get(i);
            canvas.drawText(tip, tipBounds.left + tipPaddingInner, tipBounds.top + tipPadding + (i + 1) * tipTextHeight, paint);
        }
        paint.setTextAlign(Paint.Align.RIGHT);
        // The date entry sits at the bottom right, its baseline one padding above the bottom edge
        // (top + 70 in the example).
        canvas.drawText(tips.get(tips.size() - 1), tipBounds.right - tipPaddingInnerEnd, tipBounds.bottom - tipPaddingBottom, paint);
    }

    @Override
    protected void drawBarBackground(Canvas canvas, RectF background) {
        super.drawBarBackground(canvas, background);
        paint.setColor(barBgColor);
        canvas.drawRect(background, paint);
    }

    @Override
    public void drawPoints(Canvas canvas, List<PointF> points) {
        // Each point is a white disk, then a line-coloured disk of the same radius at alpha 120,
        // then an opaque inner disk of radius barWidth / 3.3.
        for (PointF pointF : points) {
            paint.setColor(Color.WHITE);
            canvas.drawCircle(pointF.x, pointF.y, barWidth / 2f, paint);
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(lineColor);
            // setAlpha follows setColor because setColor also replaces the alpha.
            paint.setAlpha(120);
            canvas.drawCircle(pointF.x, pointF.y, barWidth / 2f, paint);
            paint.setAlpha(255);
            canvas.drawCircle(pointF.x, pointF.y, barWidth / 3.3f, paint);
        }
    }

    /**
     * Overridden to draw nothing, so the base class's axes are not drawn.
     */
    @Override
    protected void drawAxes(Canvas canvas) {
    }

    @Override
    protected void drawGridLine(Canvas canvas, float getPosX, float startPosY, float posX, float stopPosY) {
        paint.setColor(axisColor);
        paint.setStyle(Paint.Style.STROKE);// 设置空心
        paint.setAntiAlias(true);// 抗锯齿
        paint.setStrokeWidth(2);
        // Dashes of 6 px on and 6 px off; the effect and the stroke style are cleared afterwards
        // because the same paint draws filled shapes elsewhere.
        paint.setPathEffect(new DashPathEffect(new float[]{6, 6}, 0));
        canvas.drawLine(getPosX, startPosY, posX, stopPosY, paint);
        paint.setStyle(Paint.Style.FILL);
        paint.setPathEffect(null);
    }

    @Override
    protected void drawAxisLine(Canvas canvas, float x0, float y0, float x1, float y1) {
        paint.setColor(axisColor);
        paint.setStyle(Paint.Style.STROKE);// 设置空心
        paint.setAntiAlias(true);// 抗锯齿
        paint.setStrokeWidth(2);
        paint.setPathEffect(new DashPathEffect(new float[]{6, 6}, 0));
        canvas.drawLine(x0, y0, x1, y1, paint);
        paint.setStyle(Paint.Style.FILL);
        paint.setPathEffect(null);
    }

    @Override
    protected void drawLegend(Canvas canvas) {
        if (data == null) {
            return;
        }
        // The legend sits in a band of height legendOffset ending at the graph bottom; entries are
        // placed from the right edge, less the right label width, towards the left.
        float y = graphRect.bottom - legendOffset;
        float right = contentRect.right - rightLabelWidth;
        legendPaint.setStyle(Paint.Style.FILL);
        legendPaint.setTextSize(legendTextSize);
        if (!TextUtils.isEmpty(data.barName) && showBar) {
            legendPaint.setColor(data.barColor);
            float barTextWidth = getTextWidth(legendPaint, data.barName);
            // The text is drawn after moving right left by its width. The circle's left edge lies
            // half a gap plus one bar width further left, and the next entry ends one gap left of
            // that edge.
            right -= (int) barTextWidth;
            // The baseline formula centres the text vertically in the legend band.
            canvas.drawText(data.barName, right,
                    y + (legendOffset >> 1) - (titleTextHeight >> 1) + titleTextBaseline, legendPaint);
            paint.setColor(data.barColor);
            paint.setStyle(Paint.Style.FILL);
            float left = right - (legendGap >> 1) - barWidth;
            float top = y + ((legendOffset - barWidth) >> 1);
            tipAnchor.set(left + (barWidth >> 1), top + (barWidth >> 1));
            canvas.drawCircle(tipAnchor.x, tipAnchor.y, barWidth >> 1, paint);
            right = left - legendGap;
        }
        if (!TextUtils.isEmpty(data.lineName) && showLine) {
            legendPaint.setColor(data.lineColor);
            float lineTextWidth = getTextWidth(legendPaint, data.lineName);
            right -= (int) lineTextWidth;
            canvas.drawText(data.lineName, right,
                    y + (legendOffset >> 1) - (titleTextHeight >> 1) + titleTextBaseline, legendPaint);

            float pTop = y + ((legendOffset - barWidth) >> 1);
            float pLeft = right - (legendGap >> 1) - barWidth;

            tipAnchor.set(pLeft + (barWidth >> 1), pTop + (barWidth >> 1));
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(lineColor);
            paint.setAlpha(120);
            canvas.drawCircle(tipAnchor.x, tipAnchor.y, barWidth / 2f, paint);
            paint.setAlpha(255);
            canvas.drawCircle(tipAnchor.x, tipAnchor.y, barWidth / 3.3f, paint);

            // The line symbol adds a horizontal stroke reaching one bar width to each side of its
            // centre.
            paint.setStrokeWidth(CommonApp.getInstance().getResources().getDimensionPixelSize(R.dimen.ii));
            canvas.drawLine(tipAnchor.x - barWidth, tipAnchor.y, tipAnchor.x + barWidth, tipAnchor.y, paint);
        }
    }

    private String formatRelativeDate(String date) {
        //String date 的格式固定是 yyyy-mm-dd
        Date d = DateUtils2.parseDate(date, "yyyy-MM-dd");
        // Buckets by whole days: 0 gives the today text, 3 gives a days-ago text, 16 gives 16 / 7
        // = 2 weeks ago, 45 gives the one-month text, and 60 or more gives the date as yyyy/MM/dd.
        long now = System.currentTimeMillis();
        long days = DateUtils2.daysBetween(d.getTime(), now);
        if (days == 0) {
            return "—— 今天";
        } else if (days < 7) {
            return String.format("—— %d天前", days);
        } else if (days < 30) {
            return String.format("—— %d周前", days / 7);
        } else if (days < 60) {
            return "—— 1月前";
        }
        return String.format("—— %s", DateUtils2.formatDate(d, "yyyy/MM/dd"));

    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        return false;
    }
}
