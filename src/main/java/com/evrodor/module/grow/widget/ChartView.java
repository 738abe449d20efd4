/*
 * Draws a horizontally scrollable chart of a Graph's points as rounded-top bars, a smoothed line
 * with circular markers, or both at once. setData stores the Graph and, once the view has a width,
 * calls computeLayout; onMeasure also calls it. computeLayout derives the axis scale, the origin,
 * the sizes and the scroll limits, which every draw method then reads. drawContent paints the
 * grid, axis labels, axes and legend. drawData paints the bars, line, value labels and marker over
 * the scroll offset, then masks both edges. animProgress (0 to 1) scales every height so the plot
 * grows in.
 */
package com.evrodor.module.grow.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.RectF;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.animation.AccelerateDecelerateInterpolator;

import androidx.annotation.ColorInt;

import com.evrodor.module.base.model.vo.Graph;
import com.evrodor.common.CommonApp;
import com.evrodor.yeemiao.R;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

/**
 * 柱状图
 */
public class ChartView extends BaseChartView {

    /**
     * The legend and its reserved band exist only while showLabel is true; labelAtBottom puts that
     * band below the plot, otherwise above it.
     */
    protected boolean showLabel = true;
    protected boolean labelAtBottom = true;
    protected boolean showLine = false;
    protected boolean showBar = false;
    /**
     * When the content is wider than the view, true starts it scrolled so the last group sits at
     * the right edge; false starts it at the first group.
     */
    private boolean showEnd = true;

    //每组柱状图个数
    private int barsPerGroup = 1;
    //格子行数
    private int gridCount = 5;
    //边框宽度
    private int borderWidth = getResources().getDimensionPixelSize(R.dimen.chart_border_width);
    //边框色
    private int borderColor = Color.WHITE;
    //柱子宽度
    protected int barWidth = getResources().getDimensionPixelSize(R.dimen.chart_bar_width);
    //柱子颜色
    private int barColor = Color.BLUE;
    //柱子背景色
    protected int barBgColor = Color.WHITE;
    //分组间隔
    private int groupSpacing = dp2px(getContext(), 1);
    //每个轴间隔
    private int barItemSpace = getResources().getDimensionPixelSize(R.dimen.chart_bar_item_space);
    //线条颜色
    protected int lineColor = Color.YELLOW;

    //底部图例纵向偏移量
    protected int legendOffset = getResources().getDimensionPixelOffset(R.dimen.chart_legend_offset);
    //坐标文字大小
    private int axisTextSize = (int) getResources().getDimension(R.dimen.chart_axis_text_size);
    //坐标文字颜色
    private int axisTextColor = getResources().getColor(R.color.chart_axis_text_color);
    //底部坐标文字大小
    private int tabTextSize = (int) getResources().getDimension(R.dimen.chart_tab_text_size);
    //底部坐标文字颜色
    private int tabTextColor = getResources().getColor(R.color.chart_tab_text_color);
    //图例文字大小
    protected int legendTextSize = (int) getResources().getDimension(R.dimen.chart_legend_text_size);
    //文字间距
    private int textPadding = dp2px(getContext(), 1);
    //图例间距
    protected int legendGap = dp2px(getContext(), 10);
    //右侧标记文字的间距
    private int labelMargin = dp2px(getContext(), 5);
    //坐标原点
    private PointF origin = new PointF();
    protected RectF graphRect = new RectF(0, 0, 0, 0);
    protected Graph data;

    /**
     * Both are rebuilt by computeLayout; afterwards barAxisMax is always barAxisStep * gridCount,
     * so the left axis has gridCount + 1 labels.
     */
    private int barAxisStep = 1;
    private int barAxisMax = 1;

    /**
     * Same scheme for the line values: lineMaxValue ends as lineStep * gridCount.
     */
    private int lineStep;
    private int lineMaxValue;

    protected Paint linePaint = new Paint();
    /**
     * Width kept clear at the right for grid lines, masks and the legend when the bar axis is not
     * shown on that side.
     */
    protected float rightLabelWidth = getResources().getDimensionPixelSize(R.dimen.chart_right_label_width);

    protected int titleTextHeight;
    protected int titleTextBaseline;

    /**
     * Reused on every drawData pass: the line's vertices, the marker, the previous vertex and the
     * arc bounds, so no new objects are needed for these.
     */
    List<PointF> pointList = new ArrayList<>();
    Marker marker = new Marker();
    PointF lastPoint = new PointF();
    RectF arcRect = new RectF();

    /**
     * With one bar per group this equals barWidth; groups are laid out every groupWidth +
     * barItemSpace pixels.
     */
    private int groupWidth;//分组宽度
    private int barAxisWidth;
    private int lineAxisWidth;
    private int axisHeight;
    private int unitHeight;

    /**
     * X of the first group before scrolling: the origin plus half an item gap. drawData adds
     * offsetX to it.
     */
    private int contentLeft;

    /**
     * The lowest left edge the content may reach, contentRect.right - contentWidth, so the last
     * group ends at the right edge; 0 when nothing scrolls.
     */
    private int minScroll;

    private int axisTextBaseline, axisTextHeight;
    private int tabTextBaseline, tabTextHeight;

    public ChartView(Context context) {
        this(context, null);
    }

    public ChartView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ChartView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * No XML attributes are read; only the base class event type is set to EVENT_X.
     */
    @Override
    public void initAttrs(Context context, AttributeSet attrs, int defStyle) {
        eventType = EventType.EVENT_X;
    }

    /**
     * Read only by computeLayout, so a change shows after the next layout pass.
     */
    public void setShowEnd(boolean showEnd) {
        this.showEnd = showEnd;
    }

    /**
     * Takes the spec sizes as they are, whatever the mode, so the parent must give real sizes;
     * then rebuilds the layout for the new size.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int widthSpecMode = MeasureSpec.getMode(widthMeasureSpec);
        int widthSpecSize = MeasureSpec.getSize(widthMeasureSpec);

        int heightSpecMode = MeasureSpec.getMode(heightMeasureSpec);
        int heightSpecSize = MeasureSpec.getSize(heightMeasureSpec);

        int measuredWidth = widthSpecSize;
        int measuredHeight = heightSpecSize;

        setMeasuredDimension(measuredWidth, measuredHeight);
        computeLayout();
        invalidate();
    }


    /**
     * Must run after measuring and after any change of data or display flags, because every
     * drawing method reads the fields it sets.
     */
    private void computeLayout() {
        layoutState = 0;

        //底部标签
        textPaint.setTextSize(axisTextSize);
        axisTextHeight = (int) getTextHeight(textPaint);
        axisTextBaseline = (int) getTextBaseline(textPaint);

        textPaint.setTextSize(tabTextSize);
        tabTextHeight = (int) getTextHeight(textPaint);
        tabTextBaseline = (int) getTextBaseline(textPaint);

        //标题
        textPaint.setTextSize(legendTextSize);
        titleTextHeight = (int) getTextHeight(textPaint);
        titleTextBaseline = (int) getTextBaseline(textPaint);

        // The band is the taller of the legend text and legendOffset, plus labelMargin; with the
        // legend hidden no space is reserved.
        int bottomOffset = 0;
        if (showLabel) {
            // Example: titleTextHeight 14, legendOffset 20, labelMargin 5 gives a band of 25 px.
            bottomOffset = (titleTextHeight > legendOffset ? titleTextHeight : legendOffset) + labelMargin;

            float top = 0;
            if (labelAtBottom) {
                top = getMeasuredHeight() - getPaddingBottom() - bottomOffset;
            } else {
                top = getPaddingTop();
            }
            // graphRect is the legend band; drawLegend puts its row legendOffset above the band's
            // bottom.
            graphRect = new RectF(contentRect.left, top, contentRect.right, top + bottomOffset);
        }


        // The X axis sits above the bottom band, above one line of axis text and above
        // textPadding; the X labels are drawn in that gap.
        origin.y = getMeasuredHeight() - getPaddingBottom() - (labelAtBottom ? bottomOffset : 0) - axisTextHeight - textPadding;

        barAxisMax = 1;
        lineMaxValue = 0;

        // Values are cast to int, so fractions are dropped when finding the maxima, and negative
        // values never raise them.
        barAxisMax = 0;
        if (data != null) {
            int dCount = data.dataXList.size();

            for (Graph.Point point : data.dataXList) {
                if (point.barValue > barAxisMax) {
                    barAxisMax = (int) point.barValue;
                }
                if (point.lineValue > lineMaxValue) {
                    lineMaxValue = (int) point.lineValue;
                }
            }

            // Enforcing a minimum of 5 makes the first step at least 2, so a chart of zeros or
            // small values still has a usable scale.
            if (barAxisMax <= 5) {
                barAxisMax = 5;
            }

            // Raw step of max / gridCount + 1, always at least 1; below it is raised to a round
            // value.
            barAxisStep = barAxisMax / gridCount + 1;

            int initStep = barAxisStep;

            lineStep = lineMaxValue / gridCount + 1;

            // First digit plus one, used to round steps of two to six digits up to the next
            // leading digit.
            int intStep = Integer.parseInt((initStep + "").substring(0, 1)) + 1;
            // One-digit steps: 1, 2 and 5 stay; 3 and 4 become 5; 6 to 9 become 10. Example: max
            // 37 gives 37 / 5 + 1 = 8, so step 10 and axis max 50. Max 230 gives 47, a two-digit
            // step, so (4 + 1) * 10 = 50 and axis max 250. Steps of seven digits or more stay
            // unrounded.
            if ((initStep + "").length() == 1) {
                if (initStep == 3 || initStep == 4 || initStep == 6 || initStep == 7 || initStep == 8 || initStep == 9) {
                    if (initStep == 3 || initStep == 4) {
                        barAxisStep = 5;
                    } else {
                        barAxisStep = 10;
                    }
                }
            } else if ((initStep + "").length() == 2) {
                barAxisStep = intStep * 10;
            } else if ((initStep + "").length() == 3) {
                barAxisStep = intStep * 100;
            } else if ((initStep + "").length() == 4) {
                barAxisStep = intStep * 1000;
            } else if ((initStep + "").length() == 5) {
                barAxisStep = intStep * 10000;
            } else if ((initStep + "").length() == 6) {
                barAxisStep = intStep * 100000;
            }

            // The axis top always lies on a whole number of steps, at or above the largest value.
            barAxisMax = barAxisStep * gridCount;

            textPaint.setTextSize(axisTextSize);

            // The right axis is as wide as its largest label, here the top value, at the axis text
            // size.
            if (showBar) {
                barAxisWidth = (int) getTextWidth(textPaint, barAxisMax + "");
            } else {
                barAxisWidth = 0;
            }

            // The line axis gets the same rounding; with no line values lineStep is 1, so the line
            // axis runs from 0 to 5.
            int initLineStep = lineStep;
            intStep = Integer.parseInt((initLineStep + "").substring(0, 1)) + 1;
            if ((initLineStep + "").length() == 1) {
                if (initLineStep == 3 || initLineStep == 4 || initLineStep == 6 || initLineStep == 7 || initLineStep == 8 || initLineStep == 9) {
                    if (initLineStep == 3 || initLineStep == 4) {
                        initLineStep = 5;
                    } else {
                        initLineStep = 10;
                    }
                }
                lineStep = initLineStep;
            } else if ((initLineStep + "").length() == 2) {
                lineStep = intStep * 10;
            } else if ((initLineStep + "").length() == 3) {
                lineStep = intStep * 100;
            } else if ((initLineStep + "").length() == 4) {
                lineStep = intStep * 1000;
            } else if ((initLineStep + "").length() == 5) {
                lineStep = intStep * 10000;
            } else if ((initLineStep + "").length() == 6) {
                lineStep = intStep * 100000;
            }
            lineMaxValue = lineStep * gridCount;

            // Plot height runs from the X axis up to the top padding, less room for the top label,
            // and less the legend band when it sits above.
            axisHeight = (int) (origin.y - getPaddingTop() - axisTextHeight - (labelAtBottom ? 0 : bottomOffset));
            // The int cast drops fractions, so the top grid line can sit slightly below the plot
            // top.
            unitHeight = (int) ((float) axisHeight / gridCount);

            groupWidth = barWidth * barsPerGroup + groupSpacing * (barsPerGroup - 1);

            // Full content width; it can be far wider than the view, which is what makes the chart
            // scroll.
            int contentWidth = (groupWidth + barItemSpace) * dCount;
            textPaint.setTextSize(axisTextSize);
            if (showLine) {
                lineAxisWidth = (int) getTextWidth(textPaint, lineMaxValue + "");
            } else {
                lineAxisWidth = 0;
            }

            // Scrolls only when the groups do not fit between the left axis labels and the right
            // axis.
            scrollable = !(contentWidth <= (int) (contentRect.right - contentRect.left - lineAxisWidth - barAxisWidth - textPadding));
            // The origin sits just right of the left labels; the left labels are sized for the
            // line axis, and that width is 0 while no line is shown.
            origin.x = (int) contentRect.left + lineAxisWidth + textPadding;
            contentLeft = (int) origin.x + barItemSpace / 2;
            if (scrollable) {
                // Example: content 1200 px wide, contentRect.right 400, gives minScroll -800.
                minScroll = -contentWidth + (int) contentRect.right;
                if (showEnd) {
                    // This offset makes contentLeft + offsetX equal minScroll, so the last group
                    // is in view at first.
                    offsetX = minScroll - contentLeft;
                } else {
                    offsetX = 0;
                }
            } else {
                minScroll = 0;
                offsetX = 0;
            }
        }


    }

    /**
     * Draws the frame only when data is set: grid, left and right labels, axes, then the legend.
     */
    @Override
    public void drawContent(Canvas canvas) {
        if (data != null) {
            //坐标线
            drawGridLines(canvas);
            drawAxisLabels(canvas);
            drawAxes(canvas);

            if (showLabel) {
                drawLegend(canvas);
            }
        }
    }

    /**
     * Each group's left edge is contentLeft + offsetX + index * (groupWidth + barItemSpace); bar
     * and line heights are multiplied by animProgress.
     */
    @Override
    public void drawData(Canvas canvas) {
        int left = contentLeft + offsetX;

        this.drawPaint.setStyle(Paint.Style.FILL);

        // The line path, its points and the marker are rebuilt on each pass.
        linePath.reset();
        pointList.clear();
        lastPoint.set(0, 0);

        marker.reset();
        // A position of Integer.MAX_VALUE for both coordinates stays when no bar or line point is
        // drawn, marking that there is no marker to show.
        marker.position.set(Integer.MAX_VALUE, Integer.MAX_VALUE);

        if (this.data != null) {
            int lineIndex = 0;
            for (int index = 0; index < this.data.dataXList.size(); ++index) {
                String tabX = this.data.dataXList.get(index).tabX;

                // X of the group's left edge after scrolling; labels and bars are centred on this
                // group.
                int x = left + (groupWidth + barItemSpace) * index;
                //绘制横坐标标签
                if (tabX != null) {
                    textPaint.setTextSize(axisTextSize);
                    textPaint.setColor(axisTextColor);
                    float txtLen = getTextWidth(textPaint, tabX);
                    // The X label is centred under the group, just below the axis.
                    canvas.drawText(tabX, x + (groupWidth >> 1) - txtLen / 2, origin.y + textPadding + axisTextBaseline, textPaint);

                    textPaint.setTextSize(tabTextSize);
                    textPaint.setColor(tabTextColor);
                }
                //图表数据

                Graph.Point point = this.data.dataXList.get(index);

                float markerY = Float.MAX_VALUE;
                float barPointY;
                //绘制柱子背景
                if (showBar) {
                    // The faint full-height track grows with the animation like the bars.
                    float top = origin.y - (axisHeight * animProgress);
                    drawBarBackground(canvas, new RectF(x, top, x + barWidth, origin.y));


                    // Bar top is axisHeight * value / axis max above the X axis. Example:
                    // axisHeight 200, value 30, max 50, progress 1 gives a bar 120 px tall.
                    barPointY = origin.y - ((float) axisHeight * (point.barValue / barAxisMax) * animProgress);

                    RectF barRect = new RectF(x, barPointY, x + barWidth, origin.y);

                    drawRoundedBar(canvas, barRect);

                    // Only bars with a value of 0 or more get a text label and update the marker.
                    if (point.barValue >= 0) {
                        // BigDecimal drops trailing zeros and avoids exponent form, so 12.50
                        // prints as 12.5 and 3.0 as 3.
                        String barText = new BigDecimal(String.valueOf(point.barValue)).stripTrailingZeros().toPlainString();

                        float barTextLen = getTextWidth(textPaint, barText);
                        float barTextX = x + (barWidth >> 1) - barTextLen / 2;

                        drawValueLabel(canvas, barText, barTextX, barPointY - textPadding);

                        //将数值点显示记下来
                        markerY = barPointY;
                        // The marker is overwritten for each group that qualifies, so after the
                        // loop it holds the last such group.
                        marker.position.set((barWidth >> 1) + x - barTextLen / 2, barPointY - textPadding);
                        marker.barText = barText;
                        marker.tabX = tabX;
                        marker.realX = this.data.dataXList.get(index).realX;
                    }
                }

                //绘制折线图
                if (showLine && point.lineValue >= 0) {
                    // Line values are scaled against lineMaxValue, not barAxisMax, so a line can
                    // have its own scale.
                    float pointY = origin.y - ((float) axisHeight * (point.lineValue / (float) lineMaxValue) * animProgress);

                    // lineIndex counts drawn line points, not data points, so the path starts at
                    // the first value of 0 or more; negative values are left out of the line.
                    if (lineIndex == 0) {
                        linePath.moveTo((barWidth >> 1) + x, pointY);
                    } else {
                        Point p1 = new Point((int) lastPoint.x, (int)  (contentRect.bottom - ((contentRect.bottom - lastPoint.y)* animProgress)));
                        Point p2 = new Point((barWidth >> 1) + x, (int) pointY);

                        // Both control points share the midpoint's X, so each segment leaves and
                        // enters its points level, giving a smooth S shape.
                        int ctrlX = (p1.x + p2.x) / 2;
                        Point ctrlPoint1 = new Point(ctrlX, p1.y);
                        Point ctrlPoint2 = new Point(ctrlX, p2.y);
                        linePath.cubicTo(ctrlPoint1.x, ctrlPoint1.y, ctrlPoint2.x, ctrlPoint2.y, p2.x, p2.y);
                    }

                    // Points are collected so drawPoints can paint their circles over the finished
                    // line.
                    pointList.add(new PointF((barWidth >> 1) + x, pointY));

                    //绘制点上的文字
                    String lineText = new BigDecimal(String.valueOf(point.lineValue)).stripTrailingZeros().toPlainString();
                    float lineTextLen = getTextWidth(textPaint, lineText);
                    // The value text sits half a bar width plus textPadding above the point, clear
                    // of the point's circle.
                    drawLabel(canvas, lineText, (barWidth >> 1) + x - lineTextLen / 2, pointY - (barWidth >> 1) - textPadding);

                    // Smaller Y is higher on screen: the marker moves to the line point only if it
                    // is above this group's bar top, or there is no bar.
                    if (markerY > pointY) {
                        marker.position.set((barWidth >> 1) + x, pointY);
                    }
                    marker.tabX = tabX;
                    marker.lineText = lineText;
                    marker.realX = this.data.dataXList.get(index).realX;
                    // Remembered as the start of the next curve segment.
                    lastPoint = new PointF(x + (barWidth >> 1), pointY);
                    lineIndex++;
                }
            }
            // Line, circles and marker are drawn after all bars so they sit on top; the edge masks
            // come last to cover anything scrolled past the axes.
            drawLinePath(canvas, linePath);
            drawPoints(canvas, pointList);
            //绘制选中数字
            drawMarker(canvas, marker);
            //绘制两侧的白色纵向分割线的长宽
            drawEdgeMasks(canvas);
        }
    }

    /**
     * Each point is three circles: a disc in the background colour over the line, a filled dot,
     * and a ring. Example: barWidth 20 gives a disc of radius 10, a dot of radius 4 and a ring of
     * radius 8 drawn 4 px thick.
     */
    public void drawPoints(Canvas canvas, List<PointF> points) {
        for (PointF p : points) {
            drawPaint.setStyle(Paint.Style.FILL);
            drawPaint.setColor(bgColor);
            canvas.drawCircle(p.x, p.y, barWidth >> 1, drawPaint);
            drawPaint.setColor(lineColor);
            canvas.drawCircle(p.x, p.y, barWidth / (float) 5, drawPaint);
            drawPaint.setStyle(Paint.Style.STROKE);
            drawPaint.setStrokeWidth(barWidth / (float) 5);
            canvas.drawCircle(p.x, p.y, barWidth * 2 / (float) 5, drawPaint);
        }
    }


    /**
     * 绘制标记内容
     */
    protected void drawMarker(Canvas canvas, Marker marker) {
    }

    /**
     * Uses textPaint as it stands, with no size or colour set here.
     */
    private void drawLabel(Canvas canvas, String text, float x, float y) {
        canvas.drawText(text, x, y, textPaint);
    }

    /**
     * 绘制折线
     */
    private void drawLinePath(Canvas canvas, Path path) {
        // The stroke width is read from resources on each call; round joins soften the corners
        // between segments.
        linePaint.setColor(lineColor);
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setStrokeJoin(Paint.Join.ROUND);
        linePaint.setStrokeWidth(CommonApp.getInstance().getResources().getDimensionPixelSize(R.dimen.chart_line_width));
        canvas.drawPath(path, linePaint);
    }

    /**
     * 绘制顶部的数字
     * *
     */
    private void drawValueLabel(Canvas canvas, String text, float x, float y) {
        // Uses the current size and colour of textPaint, with no reset here.
        canvas.drawText(text, x, y, textPaint);
    }

    /**
     * 绘制顶部圆角圆形
     */
    private void drawRoundedBar(Canvas canvas, RectF rect) {
        // The bar is a rectangle from half a bar width below its top down to the axis, with a half
        // circle on top, so a full bar keeps its height.
        drawPaint.setColor(barColor);

        // When the bar is shorter than half its width, the rectangle starts at the axis and has no
        // height.
        canvas.drawRect(
                rect.left,
                rect.top < origin.y ? rect.top + (barWidth >> 1) : origin.y,
                rect.right,
                rect.bottom, drawPaint);

        //计算顶部圆角
        float roundSize = rect.top + (barWidth >> 1) < origin.y ? barWidth :
                (origin.y - rect.top) * 2;
        // Full bars use a half circle of diameter barWidth; short bars shrink it to twice the bar
        // height, centred. Example: barWidth 20, height 6 gives an arc 12 px wide.
        arcRect.set(
                rect.left + (barWidth - roundSize) / 2,
                rect.top,
                rect.left + (barWidth - roundSize) / 2 + roundSize,
                rect.top + roundSize);
        // Sweeps from 180 to 360 degrees, the top half; useCenter false leaves a chord-closed cap.
        canvas.drawArc(arcRect, 180, 180, false, drawPaint);
    }

    /**
     * Draws the full-height track behind a bar; a subclass may override it.
     */
    protected void drawBarBackground(Canvas canvas, RectF rect) {
        // While barBgColor is white, which is the default, the track is the bar colour at alpha 75
        // of 255.
        if (barBgColor == Color.WHITE) {
            drawPaint.setColor(barColor);
            drawPaint.setAlpha(75);
        } else {
            drawPaint.setColor(barBgColor);
        }
        canvas.drawRect(rect, drawPaint);
    }

    /**
     * 绘制两侧的长条遮罩
     */
    private void drawEdgeMasks(Canvas canvas) {
        drawPaint.setStyle(Paint.Style.FILL);
        drawPaint.setColor(bgColor);

        // Covers everything left of the origin in the background colour, so scrolled bars and
        // labels vanish behind the left axis.
        RectF leftRect = new RectF(0, 0, origin.x, contentRect.bottom);
        canvas.drawRect(leftRect, drawPaint);

        // Also covers the right axis area: the bar axis width when bars show, otherwise
        // rightLabelWidth.
        RectF rightRect = new RectF(contentRect.right - (showBar ? barAxisWidth : rightLabelWidth), 0, getMeasuredWidth(), contentRect.bottom);
        canvas.drawRect(rightRect, drawPaint);

        // Thin strips in borderColor at both outer edges.
        drawPaint.setColor(borderColor);
        RectF leftRectBorder = new RectF(0, 0, borderWidth, contentRect.bottom);
        canvas.drawRect(leftRectBorder, drawPaint);
        RectF rightRectBorder = new RectF(getMeasuredWidth() - borderWidth, 0, getMeasuredWidth(), contentRect.bottom);
        canvas.drawRect(rightRectBorder, drawPaint);

        // The labels are drawn again because the masks just painted over them.
        drawAxisLabels(canvas);
    }

    /**
     * 绘制分割虚线
     */
    private void drawGridLines(Canvas canvas) {
        // Runs from the top line down to i == 0, the X axis itself, which uses the axis line style
        // instead of the grid style.
        for (int i = gridCount; i >= 0; i--) {
            float startX = origin.x;
            float startY = origin.y - unitHeight * i;
            // Lines stop short of the right axis area so they meet the right axis.
            float endX = contentRect.right - (axisLineWidth >> 1) - (showBar ? barAxisWidth : rightLabelWidth);
            float endY = startY;

            if (i == 0) {
                if (showAxisLine) {
                    drawAxisLine(canvas, startX, startY, endX, endY);
                }
            } else {
                if (showGridLine) {
                    drawGridLine(canvas, startX, startY, endX, endY);
                }
            }
        }
    }

    /**
     * A subclass may override this to draw dashed or styled grid lines.
     */
    protected void drawGridLine(Canvas canvas, float startX, float startY, float endX, float endY) {
        drawPaint.setStyle(Paint.Style.FILL);
        drawPaint.setStrokeWidth(axisLineWidth);
        drawPaint.setColor(axisColor);
        canvas.drawLine(startX, startY, endX, endY, drawPaint);
    }

    protected void drawAxisLine(Canvas canvas, float startX, float startY, float endX, float endY) {
        // Reset clears all earlier paint state, such as alpha and style.
        drawPaint.reset();
        drawPaint.setStyle(Paint.Style.FILL);
        drawPaint.setStrokeWidth(axisLineWidth);
        drawPaint.setColor(axisColor);
        canvas.drawLine(startX, startY, endX, endY, drawPaint);
    }

    /**
     * 绘制坐标纵轴值
     */
    private void drawAxisLabels(Canvas canvas) {
        textPaint.setTextSize(axisTextSize);
        textPaint.setColor(axisTextColor);

        // After computeLayout the bound equals gridCount, so there is one label per grid line,
        // from 0 at the axis up.
        for (int i = 0; i <= barAxisMax / barAxisStep; i++) {
            float y = origin.y - unitHeight * i;

            // With a line shown, the left axis shows the line scale; the bar scale moves to the
            // right side only when bars also show.
            boolean isBar = !showLine;

            textPaint.setTextSize(axisTextSize);
            String text = (isBar ? (barAxisStep * i) : (lineStep * i)) + "";
            float textLen = getTextWidth(textPaint, text);

            int axisWidth = isBar ? barAxisWidth : lineAxisWidth;
            // Labels are right-aligned to the left axis width, measured from the left padding.
            float startX = getPaddingLeft() + axisWidth - textLen;
            // Centres the text on the grid line: half the text height up, then down to the
            // baseline.
            float baseline = y - (axisTextHeight >> 1) + axisTextBaseline;
            canvas.drawText(text, startX, baseline, textPaint);

            // The unit name goes under the zero label, right-aligned.
            if (i == 0) {
                String unit = isBar ? data.barUnit : data.lineUnit;
                if (unit != null) {
                    // Integer math: a 30 px size gives 30 / 3 * 2 = 20 px.
                    textPaint.setTextSize(axisTextSize / 3 * 2);
                    canvas.drawText(unit, getPaddingLeft() + (axisWidth - getTextWidth(textPaint, unit)), baseline + axisTextHeight, textPaint);
                }
            }

            //绘制右侧数字值
            if (showLine && showBar) {
                // Right-side bar scale, drawn only when both bars and line show.
                textPaint.setTextSize(axisTextSize);
                canvas.drawText(barAxisStep * i + "", contentRect.right - axisLineWidth - (showBar ? barAxisWidth : rightLabelWidth), origin.y - unitHeight * i - (axisTextHeight >> 1) + axisTextBaseline, textPaint);

                if (i == 0) {
                    textPaint.setTextSize(axisTextSize / 3 * 2);
                    String unit = data.barUnit;
                    if (unit != null) {
                        canvas.drawText(unit, contentRect.right - axisLineWidth - (showBar ? barAxisWidth : rightLabelWidth), origin.y - unitHeight * i - (axisTextHeight >> 1) + axisTextBaseline + axisTextHeight, textPaint);
                        textPaint.setTextSize(axisTextSize);
                    }
                }
            }
        }
    }

    /**
     * The left vertical axis always spans the full grid height; a right vertical axis is added
     * only when both series show.
     */
    protected void drawAxes(Canvas canvas) {
        drawPaint.setStyle(Paint.Style.FILL);
        drawPaint.setColor(axisColor);
        canvas.drawLine(origin.x + (axisLineWidth >> 1), origin.y, origin.x + (axisLineWidth >> 1), origin.y - gridCount * unitHeight, drawPaint);
        if (showLine && showBar) {
            canvas.drawLine(contentRect.right - (axisLineWidth >> 1) - (showBar ? barAxisWidth : rightLabelWidth), origin.y, contentRect.right - (axisLineWidth >> 1) - (showBar ? barAxisWidth : rightLabelWidth), origin.y - gridCount * unitHeight, drawPaint);
        }
    }

    /**
     * 绘制图例
     */
    protected void drawLegend(Canvas canvas) {
        // Entries are laid right to left, from rightLabelWidth in from the right edge: bar text
        // and swatch first, then line text and icon.
        if (data != null) {
            // The row's top is legendOffset above the bottom of the legend band.
            float startY = graphRect.bottom - legendOffset;
            float startX = contentRect.right - rightLabelWidth;


            textPaint.setTextSize(legendTextSize);
            // The bar entry needs a non-empty name and bars shown.
            if (!TextUtils.isEmpty(data.barName) && showBar) {
                textPaint.setColor(data.barColor);
                int textWidth = (int) getTextWidth(textPaint, data.barName);
                startX -= textWidth;

                canvas.drawText(data.barName, startX, startY + (legendOffset >> 1) - (titleTextHeight >> 1) + titleTextBaseline, textPaint);

                //绘制legend
                drawPaint.setColor(data.barColor);
                // Half a gap between the text and its swatch.
                startX -= legendGap >> 1;
                startX -= barWidth;
                // Centres the swatch, barWidth tall, in the legendOffset-high row.
                float legendY = startY + ((legendOffset - barWidth) >> 1);

                // The swatch copies the bar's shape: a half circle over a half-height rectangle.
                canvas.drawArc(new RectF(startX, legendY, startX + barWidth, legendY + barWidth), 180, 180, false, drawPaint);
                canvas.drawRect(new RectF(startX, legendY + (barWidth >> 1), startX + barWidth, legendY + barWidth), drawPaint);

                // A full gap before the line entry.
                startX -= legendGap;
            }
            // The line entry needs a non-empty name and the line shown.
            if (!TextUtils.isEmpty(data.lineName) && showLine) {
                textPaint.setColor(data.lineColor);
                int textWidth = (int) getTextWidth(textPaint, data.lineName);
                startX -= textWidth;

                canvas.drawText(data.lineName, startX, startY + (legendOffset >> 1) - (titleTextHeight >> 1) + titleTextBaseline, textPaint);

                //绘制legend
                textPaint.setColor(data.lineColor);
                // Moves the row top down so the icon, barWidth tall, is centred in the row.
                startY += (legendOffset - barWidth) >> 1;
                startX -= legendGap >> 1;
                startX -= barWidth;

                // The icon is a dot and ring at the same proportions as drawPoints.
                PointF point = new PointF(startX + (barWidth >> 1), startY + (barWidth >> 1));

                linePaint.setStyle(Paint.Style.FILL);
                canvas.drawCircle(point.x, point.y, barWidth / (float) 5, linePaint);
                linePaint.setStyle(Paint.Style.STROKE);
                linePaint.setStrokeWidth(barWidth / (float) 5);
                canvas.drawCircle(point.x, point.y, barWidth / (float) 5 * 2, linePaint);
            }
        }
    }

    /**
     * With no data there is no animator; otherwise the value runs from 0 to 1, slow at both ends.
     */
    @Override
    protected ValueAnimator createAnimator() {
        if (data != null) {
            ValueAnimator animator = ValueAnimator.ofObject(new FloatEvaluator(), 0.0f, 1.0f);
            animator.setInterpolator(new AccelerateDecelerateInterpolator());
            return animator;
        } else {
            return null;
        }
    }

    /**
     * Multiplier for every plotted height; at 0 bars and line sit on the X axis.
     */
    private float animProgress;

    /**
     * Only stores the value; drawing is left to the base class.
     */
    @Override
    protected void onAnimationUpdate(ValueAnimator animation) {
        animProgress = (float) animation.getAnimatedValue();
    }

    /**
     * 滑动
     */
    @Override
    protected void scrollBy(float distanceX) {
        // Clamps the content's left edge between minScroll and contentLeft. Example: contentLeft
        // 40, minScroll -800: a drag past -800 sets offsetX to -840, and any running fling
        // animation is stopped.
        if (contentLeft + offsetX + distanceX <= minScroll) {
            offsetX = minScroll - contentLeft;
            if (scrollAnimator != null && scrollAnimator.isRunning()) {
                scrollAnimator.cancel();
            }
        } else if (contentLeft + offsetX + distanceX >= contentLeft) {
            offsetX = 0;
            if (scrollAnimator != null && scrollAnimator.isRunning()) {
                scrollAnimator.cancel();
            }
        } else {
            // Within the limits the drag distance is added as is.
            offsetX += distanceX;
        }
    }

    /*API*/
    public void setShowLine(boolean showLine) {
        this.showLine = showLine;
    }

    public void setShowBar(boolean showBar) {
        this.showBar = showBar;
    }

    public void setBarColor(@ColorInt int barColor) {
        this.barColor = barColor;
    }

    public void setBarBgColor(@ColorInt int barBgColor) {
        this.barBgColor = barBgColor;
    }

    public void setLineColor(int lineColor) {
        this.lineColor = lineColor;
    }

    public void setBarItemSpace(int barItemSpace) {
        this.barItemSpace = barItemSpace;
    }

    public void setBarWidth(int barWidth) {
        this.barWidth = barWidth;
    }

    public void setBorder(int borderWidth, int borderColor) {
        this.borderWidth = borderWidth;
        this.borderColor = borderColor;
    }

    /**
     * Always puts the legend at the bottom; setLabelOptions can choose the top.
     */
    public void setShowLable(boolean showLable) {
        this.showLabel = showLable;
        this.labelAtBottom = true;
    }

    /**
     * Takes effect at the next computeLayout.
     */
    public void setLabelOptions(boolean showLabel, boolean labelAtBottom) {
        this.showLabel = showLabel;
        this.labelAtBottom = labelAtBottom;
    }


    /**
     * data must not be null, as its fields are read at once. Before the first measure only the
     * data and flags are stored; onMeasure does the layout later.
     */
    public void setData(Graph data) {
        this.data = data;
        // Clears the base class animation flags so the new data animates in.
        animationEnded = false;
        dataShown = false;

        // A colour of 0 keeps the current bar or line colour.
        if (data.barColor != 0) {
            setBarColor(data.barColor);
        }

        if (data.lineColor != 0) {
            setLineColor(data.lineColor);
        }

        // 1 turns bars on, 2 turns the line on, and any other value turns both on; neither flag is
        // ever turned off here.
        if (data.showType == 1) {
            setShowBar(true);
        } else if (data.showType == 2) {
            setShowLine(true);

        } else {
            setShowBar(true);
            setShowLine(true);
        }

        // Once measured, the layout is redone and the grow animation is armed to run again.
        if (getMeasuredWidth() > 0) {
            computeLayout();
            animationStarted = false;
            invalidate();
        }
    }

    /**
     * Holds the position and texts of the last qualifying group from drawData for drawMarker.
     */
    public class Marker {
        public PointF position = new PointF();
        public String tabX;
        public String barText;
        public String lineText;
        public String realX;

        Marker() {
        }

        /**
         * Clears the position and the three texts to empty strings; realX is kept.
         */
        public void reset() {
            if (position == null) {
                position = new PointF();
            }
            position.set(0, 0);
            tabX = "";
            barText = "";
            lineText = "";
        }
    }
}
