/*
 * Draws a circular countdown ring for the days left until a next plan, with centred two-line text
 * under the ring. Styled attributes are read once into fields, and `initPaints` builds the paints
 * from those fields. `setHasNextPlan` and `setLeftDays` change the shown state and request a
 * redraw. `onDraw` derives the ring geometry from the view width, fills a sweep-gradient arc by
 * `getProgress`, and picks the caption by state. The colours, stroke widths, degree, day count and
 * max go through a `Bundle` across instance-state saves.
 */
package com.evrodor.module.home.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.SweepGradient;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import androidx.annotation.RequiresApi;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.View;

import com.evrodor.yeemiao.R;

import java.util.Locale;

public class NextPlanDonutProgress extends View {

    private static final String leftDaysKey = "left_days";
    private static final String finishedStrokeColorKey = "finished_stroke_color";
    private static final String unfinishedStrokeColorKey = "unfinished_stroke_color";
    private static final String finishedStrokeWidthKey = "finished_stroke_width";
    private static final String unfinishedStrokeWidthKey = "unfinished_stroke_width";
    private static final String innerBackgroundColorKey = "inner_background_color";
    private static final String startingDegreeKey = "starting_degree";
    private static final String maxKey = "max";
    private static final String savedInstanceKey = "saved_instance";

    private final int defaultMin = 0;
    private final int defaultMax = 100;
    private final int defaultStartingDegree = 0;

    private final int defaultFinishedColor = Color.rgb(66, 145, 241);
    private final int defaultUnfinishedColor = Color.rgb(204, 204, 204);
    private Paint progressPaint;
    private Paint backgroundPaint;
    private Paint unfinishedPaint;
    private Paint textPaint;
    private Paint innerPaint;
    private int defaultSize;
    private int max;
    private boolean clockwise;
    private int startingDegree;
    /**
     * Ten evenly spaced stops, one per entry in `gradientColors`, so the two arrays must stay the
     * same length.
     */
    private float[] gradientPositions = new float[]{0F, 0.111F, 0.222F, 0.333F, 0.444F, 0.555F, 0.666F, 0.777F, 0.888F, 1F};
    /**
     * The first and last colours are equal, so the sweep gradient joins seamlessly where 1 wraps
     * back to 0.
     */
    private final int[] gradientColors = new int[]{0xffff7353, 0xfffd665c, 0xfffe6758, 0xffff844d,
            0xffffa441, 0xfffebe39, 0xfffecf38, 0xffffca33, 0xffffaa3f, 0xffff7353};
    private float finishedStrokeWidth;
    private float unfinishedStrokeWidth;
    private int innerBackgroundColor;
    private int finishedStrokeColor;
    private int unfinishedStrokeColor;
    private RectF arcBounds = new RectF();
    /**
     * Negative means overdue, zero means today, positive counts the days ahead.
     */
    private int leftDays;
    private boolean hasNextPlan;

    public NextPlanDonutProgress(Context context) {
        super(context, null);
        initAttributes(context, null, 0);
    }

    public NextPlanDonutProgress(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
        initAttributes(context, attrs, 0);
    }

    public NextPlanDonutProgress(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAttributes(context, attrs, defStyleAttr);
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public NextPlanDonutProgress(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initAttributes(context, attrs, defStyleAttr);
    }

    private void initAttributes(Context context, AttributeSet attrs, int defStyle) {
        // Fallback edge length used by `measureSize` when the parent does not fix the size; 100 sp
        // converted to pixels.
        defaultSize = com.rey.material.util.ThemeUtil.spToPx(getContext(), 100);
        TypedArray attributes = context.getTheme().obtainStyledAttributes(
                attrs, R.styleable.NextPlanDonutProgress, defStyle, 0);

        if (attributes != null) {
            int defaultStrokeWidth = com.rey.material.util.ThemeUtil.spToPx(getContext(), 10);
            // Each index is a position in the `NextPlanDonutProgress` styleable array; the second
            // argument applies when the attribute is absent.
            leftDays = attributes.getColor(5, 100);
            finishedStrokeColor = attributes.getColor(2, defaultFinishedColor);
            unfinishedStrokeColor = attributes.getColor(7, defaultUnfinishedColor);
            // `setMax` calls the overridden `invalidate`, which already builds paints here before
            // the colour and width fields below are read. That is why `initPaints` runs again
            // after the block.
            setMax(attributes.getInt(6, defaultMax));
            finishedStrokeWidth = attributes.getDimension(3, defaultStrokeWidth);
            unfinishedStrokeWidth = attributes.getDimension(8, defaultStrokeWidth);
            startingDegree = attributes.getInt(1, defaultStartingDegree);
            innerBackgroundColor = attributes.getColor(0, Color.TRANSPARENT);
            attributes.recycle();
        }

        // Runs after every field is set, so the paints carry the final attribute values, even when
        // no attributes were obtained.
        initPaints();
    }

    /**
     * Replaces every paint object, which also drops any shader on the old progress paint. `onDraw`
     * sets the gradient again on each pass.
     */
    protected void initPaints() {
        textPaint = new TextPaint();
        textPaint.setAntiAlias(true);

        backgroundPaint = new Paint();
        backgroundPaint.setStyle(Paint.Style.STROKE);
        backgroundPaint.setAntiAlias(true);
        backgroundPaint.setColor(0xfff9f9f9);

        progressPaint = new Paint();
        progressPaint.setColor(finishedStrokeColor);
        progressPaint.setStyle(Paint.Style.STROKE);
        progressPaint.setAntiAlias(true);
        progressPaint.setStrokeWidth(finishedStrokeWidth);
        progressPaint.setStrokeCap(Paint.Cap.ROUND);

        unfinishedPaint = new Paint();
        unfinishedPaint.setColor(unfinishedStrokeColor);
        unfinishedPaint.setStyle(Paint.Style.STROKE);
        unfinishedPaint.setAntiAlias(true);
        unfinishedPaint.setStrokeWidth(unfinishedStrokeWidth);

        innerPaint = new Paint();
        innerPaint.setColor(innerBackgroundColor);
        innerPaint.setAntiAlias(true);
    }

    @Override
    public void invalidate() {
        // Each public redraw rebuilds the paints, so colour and width changes on the fields take
        // effect.
        initPaints();
        super.invalidate();
    }

    public void setHasNextPlan(boolean hasNextPlan) {
        // Resetting `leftDays` to 100 makes `getProgress` return 0, so the ring stays empty until
        // `setLeftDays` gives a real count.
        this.hasNextPlan = hasNextPlan;
        this.leftDays = 100;
        // Calls the superclass directly to redraw without rebuilding the paints.
        super.invalidate();
    }

    public void setLeftDays(int leftDays) {
        // Any day count implies a plan exists, so the "no plan" caption is no longer drawn.
        hasNextPlan = true;
        this.leftDays = leftDays;
        super.invalidate();
    }

    public float getFinishedStrokeWidth() {
        return finishedStrokeWidth;
    }

    public float getUnfinishedStrokeWidth() {
        return unfinishedStrokeWidth;
    }

    private float getProgressAngle() {
        // Maps progress onto degrees. With max 100 and 3 days left: 70 / 100 × 360 = 252°; with
        // max 200 the same progress gives 126°.
        return getProgress() / (float) max * 360f;
    }

    // Full when overdue, then ten percent less for each remaining day; empty beyond nine days.
    public float getProgress() {
        if (leftDays < 0) {
            return 100f;
        }
        if (leftDays > 9) {
            return 0f;
        }
        if (leftDays <= 9) {
            // Integer arithmetic: 0 days gives 100, 3 gives 70, 9 gives 10.
            return 100 - leftDays * 10;
        }
        return 0f;
    }

    public int getMax() {
        return max;
    }

    public void setMax(int max) {
        // Zero or negative values are ignored, so the angle division in `getProgressAngle` never
        // divides by zero through this setter.
        if (max > 0) {
            this.max = max;
            invalidate();
        }
    }

    public int getInnerBackgroundColor() {
        return innerBackgroundColor;
    }

    public void setClockwise(boolean isClockwise) {
        clockwise = isClockwise;
    }

    public int getStartingDegree() {
        return startingDegree;
    }

    public void setStartingDegree(int startingDegree) {
        this.startingDegree = startingDegree;
        // Goes through the overridden `invalidate`, so the paints are rebuilt too.
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(measureSize(widthMeasureSpec), measureSize(heightMeasureSpec));
    }

    private int measureSize(int measureSpec) {
        int result;
        int specMode = MeasureSpec.getMode(measureSpec);
        int specSize = MeasureSpec.getSize(measureSpec);
        // EXACTLY uses the parent's size. AT_MOST caps `defaultSize` at the offered size, e.g. a
        // default of 300 px with a limit of 200 px gives 200. UNSPECIFIED returns `defaultSize`
        // unchanged.
        if (specMode == MeasureSpec.EXACTLY) {
            result = specSize;
        } else {
            result = defaultSize;
            if (specMode == MeasureSpec.AT_MOST) {
                result = Math.min(result, specSize);
            }
        }
        return result;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        final int width = getWidth();
        // The thicker of the two strokes sets the inset, so neither arc is clipped at the view
        // edge.
        final float outerStroke = Math.max(finishedStrokeWidth, unfinishedStrokeWidth);
        // Doubling the stroke makes the background ring extend `outerStroke` on each side of the
        // arc path. It therefore reaches from the view edge inward, covering both coloured arcs.
        backgroundPaint.setStrokeWidth(outerStroke * 2);
        // Both axes use the width, so the ring is a circle sized by width. For width 300 and 30 px
        // strokes the bounds are 30..270.
        arcBounds.set(outerStroke, outerStroke, width - outerStroke, width - outerStroke);
        // Gradient centre: with the numbers above, (240 − 30) / 2 = 105 on both axes.
        float offsetC = (arcBounds.right - arcBounds.left - finishedStrokeWidth) / 2f;
        SweepGradient gradient = new SweepGradient(offsetC, offsetC, gradientColors, gradientPositions);
        progressPaint.setShader(gradient);

        // With equal stroke widths this is (width − stroke) / 2; for width 300 and 30 px strokes,
        // a radius of 135.
        float radius = (width - Math.min(finishedStrokeWidth, unfinishedStrokeWidth) + Math.abs(finishedStrokeWidth - unfinishedStrokeWidth)) / 2f;
        float centerX = width / 2f;
        float centerY = getHeight() / 2f;
        canvas.drawCircle(centerX, centerY, radius, innerPaint);
        canvas.drawArc(arcBounds, 0, 360, false, backgroundPaint);
        if (clockwise) {
            // The unfinished arc starts where the progress arc ends and sweeps the remaining
            // degrees, so together they cover 360°.
            canvas.drawArc(arcBounds, getStartingDegree() + getProgressAngle(),
                    360 - getProgressAngle(), false, unfinishedPaint);
            // Drawn last so the round cap of the progress arc lies over the unfinished arc.
            canvas.drawArc(arcBounds, getStartingDegree(), getProgressAngle(), false, progressPaint);
        } else {
            // Negative sweeps mirror the clockwise case, running counter-clockwise from the
            // starting degree.
            canvas.drawArc(arcBounds, getStartingDegree() - getProgressAngle(), -(360 - getProgressAngle()), false, unfinishedPaint);
            canvas.drawArc(arcBounds, getStartingDegree(), -getProgressAngle(), false, progressPaint);
        }


        if (!hasNextPlan) {
            // Each caption starts at a dimension offset from the top. Adding the text ascent turns
            // that top position into a baseline. The second line then adds a gap plus its own
            // ascent.
            int y1 = getResources().getDimensionPixelSize(R.dimen.h52);
            textPaint.setColor(0xffacacbc);
            textPaint.setTextSize(getResources().getDimensionPixelSize(R.dimen.w20));
            y1 += getTextAscent(textPaint);
            // Centred horizontally by subtracting the measured text width from the view width and
            // halving.
            canvas.drawText("暂未获取", (width - measureTextWidth(textPaint, "暂未获取")) / 2, y1, textPaint);

            textPaint.setColor(0xff84cf04);
            textPaint.setTextSize(getResources().getDimensionPixelSize(R.dimen.w28));
            y1 += getResources().getDimensionPixelSize(R.dimen.h10);
            y1 += getTextAscent(textPaint);
            canvas.drawText("下一针", (width - measureTextWidth(textPaint, "下一针")) / 2, y1, textPaint);
        } else if (leftDays < 0) {
            int y1 = getResources().getDimensionPixelSize(R.dimen.h46);
            textPaint.setColor(0xffffba00);
            textPaint.setTextSize(getResources().getDimensionPixelSize(R.dimen.w26));
            y1 += getTextAscent(textPaint);
            canvas.drawText("已逾期", (width - measureTextWidth(textPaint, "已逾期")) / 2, y1, textPaint);

            textPaint.setColor(0xffffba00);
            textPaint.setTextSize(getResources().getDimensionPixelSize(R.dimen.w32));
            y1 += getResources().getDimensionPixelSize(R.dimen.h10);
            y1 += getTextAscent(textPaint);
            String text = String.format(Locale.CHINESE, "%d天", Math.abs(leftDays));
            canvas.drawText(text, (width - measureTextWidth(textPaint, text)) / 2, y1, textPaint);
        } else if (leftDays > 10) {
            int y1 = getResources().getDimensionPixelSize(R.dimen.h52);
            textPaint.setColor(0xffacacbc);
            textPaint.setTextSize(getResources().getDimensionPixelSize(R.dimen.w20));
            y1 += getTextAscent(textPaint);
            canvas.drawText("距离接种日", (width - measureTextWidth(textPaint, "距离接种日")) / 2, y1, textPaint);

            textPaint.setColor(0xff84cf04);
            textPaint.setTextSize(getResources().getDimensionPixelSize(R.dimen.w28));
            y1 += getResources().getDimensionPixelSize(R.dimen.h10);
            y1 += getTextAscent(textPaint);
            String text = String.format(Locale.CHINESE, "%d天", leftDays);
            canvas.drawText(text, (width - measureTextWidth(textPaint, text)) / 2, y1, textPaint);
        } else if (leftDays <= 10) {
            int y1 = getResources().getDimensionPixelSize(R.dimen.h52);
            textPaint.setColor(0xffffba00);
            String text;
            if (leftDays == 0) {
                text = "今天";
                textPaint.setTextSize(getResources().getDimensionPixelSize(R.dimen.w36));
            } else {
                text = String.format(Locale.CHINESE, "%d天后", leftDays);
                textPaint.setTextSize(getResources().getDimensionPixelSize(R.dimen.w36));
            }
            y1 += getTextAscent(textPaint);
            canvas.drawText(text, (width - measureTextWidth(textPaint, text)) / 2, y1, textPaint);

            textPaint.setColor(0xffffba00);
            textPaint.setTextSize(getResources().getDimensionPixelSize(R.dimen.w24));
            y1 += getResources().getDimensionPixelSize(R.dimen.h10);
            y1 += getTextAscent(textPaint);
            canvas.drawText("接种", (width - measureTextWidth(textPaint, "接种")) / 2, y1, textPaint);
        }
    }

    private float getTextAscent(Paint paint) {
        // Font-metric ascent is negative (above the baseline), so its absolute value is the
        // distance from the text top to the baseline.
        return Math.abs(paint.getFontMetrics().ascent);
    }

    private float measureTextWidth(Paint paint, String text) {
        return paint.measureText(text);
    }

    @Override
    protected Parcelable onSaveInstanceState() {
        final Bundle bundle = new Bundle();
        // The superclass state is nested under its own key so `onRestoreInstanceState` can hand it
        // back unchanged.
        bundle.putParcelable(savedInstanceKey, super.onSaveInstanceState());
        bundle.putInt(startingDegreeKey, getStartingDegree());
        bundle.putInt(leftDaysKey, this.leftDays);
        bundle.putInt(finishedStrokeColorKey, finishedStrokeColor);
        bundle.putInt(unfinishedStrokeColorKey, unfinishedStrokeColor);
        bundle.putFloat(finishedStrokeWidthKey, getFinishedStrokeWidth());
        bundle.putFloat(unfinishedStrokeWidthKey, getUnfinishedStrokeWidth());
        bundle.putInt(innerBackgroundColorKey, getInnerBackgroundColor());
        bundle.putInt(maxKey, getMax());
        return bundle;
    }

    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        if (state instanceof Bundle) {
            final Bundle bundle = (Bundle) state;
            finishedStrokeColor = bundle.getInt(finishedStrokeColorKey);
            unfinishedStrokeColor = bundle.getInt(unfinishedStrokeColorKey);
            finishedStrokeWidth = bundle.getFloat(finishedStrokeWidthKey);
            unfinishedStrokeWidth = bundle.getFloat(unfinishedStrokeWidthKey);
            innerBackgroundColor = bundle.getInt(innerBackgroundColorKey);
            // Rebuilds the paints with the restored colours and widths before the next draw.
            initPaints();

            // The setter redraws through the overridden `invalidate`, while `leftDays` and `max`
            // are assigned directly. That skips `setMax`'s positive check and `setLeftDays`'
            // change to `hasNextPlan`.
            setStartingDegree(bundle.getInt(startingDegreeKey));
            this.leftDays = bundle.getInt(leftDaysKey);
            max = bundle.getInt(maxKey);
            super.onRestoreInstanceState(bundle.getParcelable(savedInstanceKey));
            return;
        }
        // A state that is not a `Bundle` was not written by `onSaveInstanceState` here, so it goes
        // straight to the superclass.
        super.onRestoreInstanceState(state);
    }
}
