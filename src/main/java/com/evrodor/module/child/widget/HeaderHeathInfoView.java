/*
 * Custom view that draws a two-row summary of birth details in four columns: delivery mode,
 * height, weight and gestational age. A label sits on the top row and its value below it. The
 * setters format the incoming numbers into strings and request a new layout and redraw. onMeasure
 * measures the label widths and line height that onDraw needs to place the columns. onDraw spreads
 * the labels across the width and draws each value (or a "- -" placeholder when it is empty)
 * starting at its label's left edge.
 */
package com.evrodor.module.child.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.rey.material.util.TypefaceUtil;
import com.evrodor.module.base.camera.DecimalFormats;
import com.evrodor.module.child.util.ChildInfoFormatter;
import com.evrodor.yeemiao.R;

public class HeaderHeathInfoView extends View {

    private Paint paint;

    /**
     * Label texts are loaded once from resources. Their measured widths fix where each column
     * starts.
     */
    private String modelLabel;
    private String heightLabel;
    private String weightLabel;
    private String weekLabel;

    /**
     * Set in onMeasure and read by onDraw. They are recomputed on every measure pass at
     * labelTextSize.
     */
    private float modelLabelWidth;
    private float heightLabelWidth;
    private float weightLabelWidth;
    private float weekLabelWidth;

    private int labelTextSize;
    private int labelColor;


    private int placeholderTextSize;
    private int valueColor;
    private int modelValueSize;
    private int modelValueLineSize;
    private int weightValueSize;
    private int weekValueSize;
    private int unitTextSize;
    /**
     * Extra vertical gap added between the label row and the value row.
     */
    private int valueBaselineOffset;

    /**
     * Formatted value strings. An empty or null value draws the placeholder instead.
     */
    private String modelValue;
    private String heightValue;
    private String weightValue;
    /**
     * weekValue and dayValue hold the whole weeks and the leftover days of one day count.
     */
    private String weekValue;
    private String dayValue;

    /**
     * Font spacing at the label size. It is used as the baseline of the label row and as the top
     * of the value row.
     */
    private float lineHeight;

    public HeaderHeathInfoView(Context context) {
        super(context);
        initPaintAndResources();
    }

    public HeaderHeathInfoView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initPaintAndResources();
    }

    public HeaderHeathInfoView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaintAndResources();
    }

    /**
     * Each setter calls requestLayout and then invalidate, so the next frame remeasures and
     * redraws with the new text.
     */
    public void setModelOfBirth(Integer isNatural) {
        modelValue = ChildInfoFormatter.deliveryModeText(isNatural);
        requestLayout();
        invalidate();
    }

    public void setHeightOfBirth(Integer heightOfBirth) {
        // Formatted by DecimalFormats with an empty second argument. An empty result makes onDraw
        // show the placeholder.
        heightValue = DecimalFormats.formatTenths(heightOfBirth, "");
        requestLayout();
        invalidate();
    }

    public void setWeightOfBirth(Integer weightOfBirth) {
        weightValue = DecimalFormats.formatThousandths(weightOfBirth,"");
        requestLayout();
        invalidate();
    }

    /**
     * The argument is a count of days, split into weeks and days: 275 gives weekValue "39" and
     * dayValue "2". A null or non-positive value leaves the earlier strings unchanged.
     */
    public void setWeekOfBirth(Integer week) {
        if (week != null && week > 0) {
            weekValue = "" + (week / 7);
            dayValue = "" + (week % 7);
        }
        requestLayout();
        invalidate();
    }

    /**
     * Runs from every constructor, so the paint and all sizes, colours and labels exist before the
     * first measure.
     */
    private void initPaintAndResources() {
        paint = new Paint(Paint
                .ANTI_ALIAS_FLAG);

        modelLabel = getResources().getString(R.string.k4);
        heightLabel = getResources().getString(R.string.o1);
        weightLabel = getResources().getString(R.string.sj);
        weekLabel = getResources().getString(R.string.hq);

        labelTextSize = getResources().getDimensionPixelSize(R.dimen.iv);
        labelColor = ContextCompat.getColor(getContext(), R.color.ec);


        placeholderTextSize = getResources().getDimensionPixelSize(R.dimen.jc);
        modelValueLineSize = getResources().getDimensionPixelSize(R.dimen.jc);
        modelValueSize = getResources().getDimensionPixelSize(R.dimen.jr);
        weightValueSize = getResources().getDimensionPixelSize(R.dimen.jr);
        weekValueSize = getResources().getDimensionPixelSize(R.dimen.jr);
        valueColor = ContextCompat.getColor(getContext(), R.color.eb);
        unitTextSize = getResources().getDimensionPixelSize(R.dimen.iv);


        valueBaselineOffset = getResources().getDimensionPixelSize(R.dimen.cx);

        // Loads a font from the assets through TypefaceUtil and installs it on the shared paint.
        Typeface typeface = TypefaceUtil.load(getContext(), "asset:fonts/Untitled_Regular.ttf", 0);
        paint.setTypeface(typeface);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The view's own size comes from the default measure. Only the label metrics are added
        // here.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        paint.setTextSize(labelTextSize);

        modelLabelWidth = paint.measureText(modelLabel);
        heightLabelWidth = paint.measureText(heightLabel);
        weightLabelWidth = paint.measureText(weightLabel);
        weekLabelWidth = paint.measureText(weekLabel);

        lineHeight = paint.getFontSpacing();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Splits the width left after padding and the four labels into three equal gaps between
        // the four columns. For example, 400px with no padding and labels 40px wide each gives
        // (400 - 160) / 3 = 80px per gap.
        float itemMargin = (getMeasuredWidth() - getPaddingLeft() - getPaddingRight() - modelLabelWidth - heightLabelWidth - weightLabelWidth - weekLabelWidth) / 3.0f;

        float left = getPaddingLeft();

        //draw label
        paint.setTextAlign(Paint.Align.LEFT);
        paint.setTextSize(labelTextSize);
        paint.setColor(labelColor);
        paint.setTypeface(Typeface.DEFAULT);
        // Labels are drawn left-aligned with their baseline at lineHeight. Each one moves left by
        // its own width plus one gap.
        canvas.drawText(modelLabel, left, lineHeight, paint);
        left += itemMargin + modelLabelWidth;
        paint.setTextSize(labelTextSize);
        paint.setColor(labelColor);
        canvas.drawText(heightLabel, left, lineHeight, paint);
        left += itemMargin + heightLabelWidth;
        paint.setTextSize(labelTextSize);
        paint.setColor(labelColor);
        canvas.drawText(weightLabel, left, lineHeight, paint);
        left += itemMargin + weightLabelWidth;
        paint.setTextSize(labelTextSize);
        paint.setColor(labelColor);
        canvas.drawText(weekLabel, left, lineHeight, paint);

        paint.setColor(valueColor);


        // Goes back to the first column for the value row. Each later column is reached by adding
        // the same width plus gap as in the label row.
        left = getPaddingLeft();

        if (TextUtils.isEmpty(modelValue)) {
            paint.setTextSize(placeholderTextSize);

            paint.setTextAlign(Paint.Align.CENTER);
            // The placeholder is centred under the label, with its baseline one font spacing below
            // the label row plus the offset.
            canvas.drawText("- -", left + modelLabelWidth / 2f, lineHeight + valueBaselineOffset + paint.getFontSpacing(), paint);

        } else {

            paint.setTextSize(modelValueSize);
            // The spacing at modelValueSize is averaged with the spacing at modelValueLineSize.
            // The smaller drawn text then sits between the two baselines, in line with the other
            // columns.
            float modelValueBaseLine = paint.getFontSpacing();

            paint.setTextSize(modelValueLineSize);
            paint.setColor(valueColor);

            paint.setTextAlign(Paint.Align.CENTER);
            canvas.drawText(modelValue, left + modelLabelWidth / 2f, lineHeight + valueBaselineOffset + (modelValueBaseLine + paint.getFontSpacing()) / 2f, paint);

        }

        left += itemMargin + modelLabelWidth;

        if (TextUtils.isEmpty(heightValue)) {
            paint.setTextSize(placeholderTextSize);
            paint.setTextAlign(Paint.Align.CENTER);
            canvas.drawText("- -", left + heightLabelWidth / 2f, lineHeight + valueBaselineOffset + paint.getFontSpacing(), paint);

        } else {
            paint.setTextSize(modelValueSize);
            paint.setColor(valueColor);
            paint.setTextAlign(Paint.Align.LEFT);
            float modelValueBaseLine = paint.getFontSpacing();

            canvas.drawText(heightValue, left, lineHeight + valueBaselineOffset + paint.getFontSpacing(), paint);

            // The unit starts after the measured value text, plus a third of the unit size as a
            // gap. It shares the value's baseline, which was taken before the size changed.
            float unitLeft = left + paint.measureText(heightValue) + unitTextSize / 3f;

            paint.setTextSize(unitTextSize);
            canvas.drawText("cm", unitLeft, lineHeight + valueBaselineOffset + modelValueBaseLine, paint);
        }

        left += itemMargin + heightLabelWidth;

        if (TextUtils.isEmpty(weightValue)) {
            paint.setTextSize(placeholderTextSize);
            paint.setTextAlign(Paint.Align.CENTER);
            canvas.drawText("- -", left + weightLabelWidth / 2f, lineHeight + valueBaselineOffset + paint.getFontSpacing(), paint);

        } else {

            paint.setTextSize(weightValueSize);
            paint.setColor(valueColor);
            paint.setTextAlign(Paint.Align.LEFT);
            float modelValueBaseLine = paint.getFontSpacing();

            canvas.drawText(weightValue, left, lineHeight + valueBaselineOffset + modelValueBaseLine, paint);
            float unitLeft = left + paint.measureText(weightValue) + unitTextSize / 3f;
            paint.setTextSize(unitTextSize);
            canvas.drawText("kg", unitLeft, lineHeight + valueBaselineOffset + modelValueBaseLine, paint);
        }

        left += itemMargin + weightLabelWidth;

        // The placeholder appears only when both parts are empty. Otherwise the parts are drawn
        // one after another, each followed by its unit.
        if (TextUtils.isEmpty(weekValue) && TextUtils.isEmpty(dayValue)) {
            paint.setTextSize(placeholderTextSize);
            paint.setTextAlign(Paint.Align.CENTER);
            canvas.drawText("- -", left + weekLabelWidth / 2f, lineHeight + valueBaselineOffset + paint.getFontSpacing(), paint);

        } else {
            paint.setTextSize(weekValueSize);
            paint.setColor(valueColor);
            paint.setTextAlign(Paint.Align.LEFT);
            float modelValueBaseLine = paint.getFontSpacing();
            if (!TextUtils.isEmpty(weekValue)) {
                canvas.drawText(weekValue, left, lineHeight + valueBaselineOffset + modelValueBaseLine, paint);
                // left now moves within the column, so the days number starts after the week unit
                // and its gap.
                left += paint.measureText(weekValue) + unitTextSize / 3f;
                paint.setTextSize(unitTextSize);
                canvas.drawText("周", left, lineHeight + valueBaselineOffset + modelValueBaseLine, paint);
                left += paint.measureText("周") + unitTextSize / 3f;
            }
            if (!TextUtils.isEmpty(weekValue)) {
                paint.setTextSize(weekValueSize);
                // The size goes back to weekValueSize because the unit size was set just before.
                canvas.drawText(dayValue, left, lineHeight + valueBaselineOffset + modelValueBaseLine, paint);
                left += paint.measureText(dayValue) + unitTextSize / 3f;
                paint.setTextSize(unitTextSize);
                canvas.drawText("天", left, lineHeight + valueBaselineOffset + modelValueBaseLine, paint);
            }
        }

    }
}
