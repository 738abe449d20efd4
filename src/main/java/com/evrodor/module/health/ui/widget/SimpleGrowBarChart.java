/*
 * Draws five rounded bars, one per day from four days ago through today, each with a weekday label
 * underneath. Every bar has a full-height background track, a fill whose height is the day's right
 * value relative to the largest right value shown, and a dot whose height follows the day's left
 * value relative to the largest left value. loadGrowthData resets the lists and maxima, builds the
 * labels and redraws at once, then fills the per-day values from a GrowService callback and
 * redraws again. onMeasure sizes the view from its layout params, and drawBars reads the measured
 * width, barHeight and the shared lists to lay the bars out.
 */
package com.evrodor.module.health.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;

import com.evrodor.common.util.DateUtils2;
import com.evrodor.module.base.api.response.result.ResultGraph;
import com.evrodor.module.base.model.grow.ResultCallback;
import com.evrodor.module.base.model.alarm.week.GrowService;
import com.evrodor.yeemiao.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * 绘制最近五天的数据条柱，条柱下方显示对应的星期
 */
public class SimpleGrowBarChart extends View {

    /**
     * Keyed by the Calendar.DAY_OF_WEEK constants (SUNDAY is 1 through SATURDAY 7), so a label is
     * looked up straight from calendar.get(DAY_OF_WEEK).
     */
    private static final SparseArray<String> weekdayNames = new SparseArray<>();

    static {
        weekdayNames.put(Calendar.SUNDAY, "日");
        weekdayNames.put(Calendar.MONDAY, "一");
        weekdayNames.put(Calendar.TUESDAY, "二");
        weekdayNames.put(Calendar.WEDNESDAY, "三");
        weekdayNames.put(Calendar.THURSDAY, "四");
        weekdayNames.put(Calendar.FRIDAY, "五");
        weekdayNames.put(Calendar.SATURDAY, "六");
    }

    /**
     * 显示的天数，即条柱数量
     */
    private final int barCount = 5;

    /**
     * Shared by the track, the value fill and the dot; drawBars sets its color before each shape.
     */
    private final Paint barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * 条柱的宽度
     */
    private final int barWidth;
    /**
     * Color of the full-height background track drawn behind every bar, whether or not the day has
     * data.
     */
    private final int barColor;
    /**
     * 条柱最大高度
     */
    private int barHeight;
    /**
     * Reused for every rounded rectangle drawn, first for the track and then for the fill.
     */
    private final RectF barRect = new RectF();
    /**
     * Vertical gap between the bottom of the bars and the top of the label line; part of both the
     * measured height and the label baseline.
     */
    private final int textPadding;
    /**
     * 文字画笔
     */
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Read after the text size is set so it matches the label size; its bottom is used to place
     * the baseline.
     */
    private final Paint.FontMetricsInt fontMetrics;
    /**
     * Full label line height (bottom minus top). It adds to the wrap-content height and, in
     * drawBars, also serves as the horizontal margin, half on each side.
     */
    private final float textHeight;
    /**
     * Fill color for the part of the bar that shows the right value.
     */
    private final int rightBarColor;
    /**
     * Color of the dot that marks the left value.
     */
    private final int leftDotColor;
    /**
     * 表示所显示各日的最大值
     */
    private float maxRightY;
    /**
     * Largest parsed left value of the shown days; 0 after a reset, and dot positions are scaled
     * against it.
     */
    private float maxLeftY;

    /**
     * One entry per shown day after a successful load, in the same order as labels; -1 marks a day
     * with no matching point or an unparsable value. Empty until the callback runs.
     */
    private final List<Float> rightValues = new ArrayList<>();
    private final List<Float> leftValues = new ArrayList<>();
    /**
     * Weekday names for the five days, oldest first.
     */
    private final List<String> labels = new ArrayList<>();

    public SimpleGrowBarChart(Context context) {
        this(context, null);
    }

    public SimpleGrowBarChart(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SimpleGrowBarChart(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setLayerType(LAYER_TYPE_SOFTWARE, null);

        // Sizes and colors are read once here; only barHeight changes later, when onMeasure
        // recomputes it.
        barWidth = getResources().getDimensionPixelOffset(R.dimen.l_);
        barHeight = getResources().getDimensionPixelOffset(R.dimen.el);
        barColor = getResources().getColor(R.color.ca);

        textPadding = getResources().getDimensionPixelOffset(R.dimen.c6);
        int textSize = getResources().getDimensionPixelSize(R.dimen.ib);
        textPaint.setColor(getResources().getColor(R.color.c2));
        textPaint.setTextSize(textSize);
        fontMetrics = textPaint.getFontMetricsInt();
        // Must follow setTextSize, since font metrics read before it would describe the default
        // size.
        textHeight = fontMetrics.bottom - fontMetrics.top;

        rightBarColor = getResources().getColor(R.color.cm);
        leftDotColor = getResources().getColor(R.color.cl);

    }

    /**
     * The window always ends today and starts barCount - 1 days earlier. Labels come from the
     * calendar alone and are drawn before any data arrives; values come only when leftType is
     * positive and the request succeeds, so a failure leaves empty tracks and labels.
     */
    public void loadGrowthData(Long childId, int leftType) {
        Calendar calendar = Calendar.getInstance();
        final Date date = calendar.getTime();
        // The calendar stays on the start day, which the label loop below relies on. Example: run
        // on a Friday, date is that Friday and startDate the Monday before, so labels run Monday
        // to Friday.
        calendar.add(Calendar.DAY_OF_MONTH, -(barCount - 1));
        final Date startDate = calendar.getTime();

        // 重置状态
        labels.clear();
        // Clearing first keeps the previous load's values and maxima out of the redraw below and
        // out of the new maxima.
        leftValues.clear();
        rightValues.clear();
        maxRightY = 0f;
        maxLeftY = 0f;


        // 获取标签显示星期，从startDate到当前日期
        for (int i = 0; i < barCount; i++) {
            int weekday = calendar.get(Calendar.DAY_OF_WEEK);
            labels.add(weekdayNames.get(weekday));
            calendar.add(Calendar.DAY_OF_MONTH, 1);
        }

        // Redraws tracks and labels right away; the value lists are empty, so no fills or dots
        // appear yet.
        invalidate();

        // With leftType zero or negative nothing is requested and the chart keeps only tracks and
        // labels.
        if (leftType > 0) {
            GrowService.getInstance()
                    .loadGraphs(childId, DateUtils2.formatDate(startDate, "yyyy-MM-dd"), DateUtils2.formatDate(date, "yyyy-MM-dd"), leftType, new ResultCallback<List<ResultGraph>>() {
                        @Override
                        public void onSuccess(int id, List<ResultGraph> data, boolean fromCache) {
                            // Only the first graph in the result is read; null or empty data
                            // leaves the value lists empty, so nothing beyond the tracks is drawn.
                            if (data != null && data.size() > 0) {
                                List<ResultGraph.Point> points = data.get(0).points;
                                Calendar startCalendar = Calendar.getInstance();
                                startCalendar.setTime(startDate);
                                for (int i = 0; i < barCount; i++) {
                                    // Days are matched as yyyy-MM-dd strings against the first ten
                                    // characters of each point's time, so any time-of-day part is
                                    // ignored.
                                    String date = DateUtils2.formatDate(startCalendar.getTime(), "yyyy-MM-dd");
                                    // 日期递增
                                    startCalendar.add(Calendar.DAY_OF_MONTH, 1);
                                    // -1 stays for a day without a matching point; drawBars draws
                                    // only values above 0, so zero and missing look the same.
                                    float leftValue = -1;
                                    float rightValue = -1;
                                    for (ResultGraph.Point point : points) {
                                        // A time of exactly ten characters (date only) is skipped,
                                        // since its length must exceed 10.
                                        if (!TextUtils.isEmpty(point.time) && point.time.length() > 10) {
                                            // If several points fall on the same day, the last one
                                            // in the list sets the stored values, while the maxima
                                            // take every matching point into account.
                                            if (date.equals(point.time.substring(0, 10))) {
                                                leftValue = parseValue(point.leftY);
                                                if (leftValue > maxLeftY) {
                                                    maxLeftY = leftValue;
                                                }
                                                rightValue = parseValue(point.rightY);
                                                if (rightValue > maxRightY) {
                                                    maxRightY = rightValue;
                                                }
                                            }
                                        }
                                    }
                                    // Exactly one entry per day is added, even when nothing
                                    // matched, keeping indexes aligned with labels.
                                    leftValues.add(leftValue);
                                    rightValues.add(rightValue);
                                }
                                // Second redraw, now with fills and dots.
                                invalidate();
                            }
                        }

                        @Override
                        public void onFail(int id, String message) {
                            // do nothing
                        }
                    });
        }
    }

    /**
     * Returns the number for a valid float string such as "12.5" (12.5), and -1 for null, empty or
     * unparsable text, which drawBars treats as no value.
     */
    private float parseValue(String number) {
        if (!TextUtils.isEmpty(number)) {
            try {
                return Float.parseFloat(number);
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }
        return -1;
    }


    /**
     * Width and height are each chosen from the parent's mode and the layout param. Wrap-content
     * width is barWidth times barCount and wrap-content height is barHeight plus textPadding plus
     * textHeight; example: 20px bars give 100px width, capped by the available size in AT_MOST
     * mode.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        int maxWidth = 0;
        int maxHeight = 0;

        ViewGroup.LayoutParams params = getLayoutParams();
        // 必须指定，测量最大高度，宽度
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        switch (widthMode) {
            case MeasureSpec.AT_MOST:
                // A fixed width is capped by what the parent allows; match-parent takes all of it.
                if (params.width >= 0) {
                    maxWidth = Math.min(params.width, widthSize);
                } else if (params.width == ViewGroup.LayoutParams.MATCH_PARENT) {
                    // 有多少即使用多少
                    maxWidth = widthSize;
                } else if (params.width == ViewGroup.LayoutParams.WRAP_CONTENT) {
                    // 使用当前定义宽度
                    maxWidth = Math.min(barWidth * barCount, widthSize);
                }
                break;
            case MeasureSpec.EXACTLY:
                if (params.width >= 0) {
                    maxWidth = params.width;
                } else if (params.width == ViewGroup.LayoutParams.MATCH_PARENT) {
                    // 有多少即使用多少
                    maxWidth = widthSize;
                } else if (params.width == ViewGroup.LayoutParams.WRAP_CONTENT) {
                    // 使用当前定义宽度
                    maxWidth = barWidth * barCount;
                }
                break;
            case MeasureSpec.UNSPECIFIED:
                // With no limit from the parent, a fixed width is used as given and anything else
                // falls back to the bar-based width.
                if (params.width >= 0) {
                    maxWidth = params.width;
                } else {
                    // 使用当前定义宽度
                    maxWidth = barWidth * barCount;
                }
                break;
            default:
                maxWidth = 0;
                break;
        }

        // 高度
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);
        switch (heightMode) {
            case MeasureSpec.AT_MOST:
                // Unlike the width branch, a fixed height is taken as given here, not capped by
                // heightSize.
                if (params.height >= 0) {
                    maxHeight = params.height;
                } else if (params.height == ViewGroup.LayoutParams.MATCH_PARENT) {
                    // 有多少即使用多少
                    maxHeight = heightSize;
                } else if (params.height == ViewGroup.LayoutParams.WRAP_CONTENT) {
                    // 使用当前定义高度
                    maxHeight = (int) Math.min((barHeight + textPadding + textHeight), heightSize);
                }
                break;
            case MeasureSpec.EXACTLY:
                if (params.height >= 0) {
                    maxHeight = params.height;
                } else if (params.height == ViewGroup.LayoutParams.MATCH_PARENT) {
                    // 有多少即使用多少
                    maxHeight = heightSize;
                } else if (params.height == ViewGroup.LayoutParams.WRAP_CONTENT) {
                    // 使用当前定义高度
                    maxHeight = (int) (barHeight + textPadding + textHeight);
                }
                // Only in EXACTLY mode is barHeight rewritten so the bars fill whatever height is
                // left above the label. Example: height 200, textPadding 10, textHeight 30 gives
                // barHeight 160. Later wrap-content measurements then start from this new value.
                barHeight = (int) (maxHeight - textPadding - textHeight);
                break;
            case MeasureSpec.UNSPECIFIED:
                if (params.height >= 0) {
                    maxHeight = params.height;
                } else {
                    // 使用当前定义高度
                    maxHeight = (int) (barHeight + textPadding + textHeight);
                }
                break;
            default:
                maxHeight = 0;
                break;
        }

        setMeasuredDimension(maxWidth, maxHeight);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawBars(canvas);
    }

    /**
     * Bars are spread so the first starts textHeight/2 from the left and the last ends
     * textHeight/2 from the right. Example: width 300, textHeight 30, barWidth 20 gives a step of
     * (300-30-20)/4 = 62.5 and left edges 15, 77, 140, 202, 265 after the int cast, so the last
     * bar ends at 285.
     */
    private void drawBars(Canvas canvas) {
        // 剩余宽度
        float restWidth = getMeasuredWidth() - textHeight - barWidth;
        // 条柱之间的间距
        restWidth = restWidth / (barCount > 1 ? (barCount - 1) : 1);
        int startLeft = (int) (textHeight / 2);
        // The label box runs textHeight down from barHeight + textPadding; putting the baseline
        // fontMetrics.bottom above its bottom makes descenders end at the box bottom.
        float textBaseLine = barHeight + textPadding + textHeight - fontMetrics.bottom;
        // Half the bar width as corner radius gives fully rounded ends; the dot uses the same
        // radius so it fits inside the track.
        int radius = barWidth >> 1;

        // Vertical travel for the dot center: at value 1 the center is radius below the top, at
        // value 0 it is radius above the bar bottom.
        float dotHeight = barHeight - barWidth;
        for (int i = 0; i < barCount; i++) {
            // Left edge of this bar: the start offset plus index times step, cast to int.
            int dis = (int) (startLeft + (i * restWidth));
            // 绘制条柱背景
            barPaint.setColor(barColor);
            barRect.set(dis, 0, dis + barWidth, barHeight);
            canvas.drawRoundRect(barRect, radius, radius, barPaint);

            // 绘制标签
            if (labels != null && i < labels.size()) {
                // Centred alignment with x at dis + radius puts each label under the middle of its
                // bar.
                textPaint.setTextAlign(Paint.Align.CENTER);
                canvas.drawText(labels.get(i), dis + radius, textBaseLine, textPaint);
            }

            // 绘制右侧值
            if (i < rightValues.size()) {
                float value = rightValues.get(i);
                if (value > 0) {
                    // 计算占比，最高占用高度
                    value = Math.min(value / (maxRightY > 0 ? maxRightY : 1), 1);
                    // 绘制当前数值
                    barPaint.setColor(rightBarColor);
                    // Top of the fill: with barHeight 160 and value 0.5 this is 80, so the fill
                    // spans 80 to 160.
                    float dh = barHeight - (barHeight * value);
                    barRect.set(dis, dh, dis + barWidth, barHeight);
                    canvas.drawRoundRect(barRect, radius, radius, barPaint);
                }
            }

            // 绘制左侧值
            if (i < leftValues.size()) {
                float value = leftValues.get(i);
                if (value > 0) {
                    // 计算占比，最高占用高度
                    value = Math.min(value / (maxLeftY > 0 ? maxLeftY : 1), 1);
                    barPaint.setColor(leftDotColor);
                    canvas.drawCircle(dis + radius, radius + dotHeight - (value * dotHeight), barWidth >> 1, barPaint);
                }
            }
        }
    }
}
