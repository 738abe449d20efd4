/*
 * Draws an integer as left-aligned text and can count it up with an animation. animateToNumber
 * drives setNumber through an ObjectAnimator on the "number" property, and each setNumber stores
 * the value, then relayouts and redraws. onMeasure sizes the view to the current digits in the
 * configured paint, and onDraw centers them vertically. Text size and color come from the styled
 * attributes at construction and can be changed later through their setters.
 */
package com.evrodor.module.points.widget;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;

import androidx.annotation.Keep;
import androidx.annotation.Nullable;

import com.evrodor.yeemiao.R;

public class CountNumberView extends View {
    /**
     * Built in initAttributes and shared by measuring and drawing, so the text setters change both
     * at once.
     */
    private Paint paint;
    private final Rect textBounds = new Rect();
    private int number;
    private int textSize;
    private int textColor;
    private int duration = 1500;


    public CountNumberView(Context context) {
        super(context);
        initAttributes(context, null);
    }

    public CountNumberView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initAttributes(context, attrs);
    }

    public CountNumberView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAttributes(context, attrs);
    }

    private void initAttributes(Context context, AttributeSet attrs) {
        setLayerType(LAYER_TYPE_SOFTWARE, null);
        // Clears the flag that would let the framework skip onDraw for this plain View.
        setWillNotDraw(false);
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.CountNumberView);
        if (typedArray != null) {
            // Styleable index 0 is the text size, defaulting to 12sp converted to pixels; index 1
            // is the color, defaulting to opaque black.
            textSize = typedArray.getDimensionPixelSize(0, com.rey.material.util.ThemeUtil.spToPx(getContext(), 12));
            textColor = typedArray.getColor(1, 0xff000000);


            paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint.setStyle(Paint.Style.FILL);
            paint.setTextSize(textSize);
            paint.setColor(textColor);

            typedArray.recycle();
        }
    }

    public void animateToNumber(int number) {
        if (this.number == number) {
            return;
        }
        // Always counts up from 0 to the target, whatever is currently shown; the animator calls
        // setNumber on every frame.
        ObjectAnimator objectAnimator = ObjectAnimator.ofInt(this, "number", 0, number);
        // Target minus current: a small step up gets a shorter count.
        int offset = number - this.number;
        // The cuts apply to this count only; the stored duration stays as set.
        int duration = this.duration;
        // With the default 1500 ms, a count from 0 to 8 runs 750 ms, from 0 to 15 runs 1200 ms and
        // from 0 to 100 the full 1500 ms. A drop such as 50 to 30 gives offset -20, which also
        // takes the half-length branch.
        if (offset <= 10) {
            duration *= 0.5;
        } else if (offset <= 20) {
            duration *= 0.8;
        }
        objectAnimator.setDuration(duration);
        objectAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
        objectAnimator.start();
    }

    /**
     * Affects only counts started after this call.
     */
    public void setDuration(int duration) {
        this.duration = duration;
    }

    /**
     * Layout is requested because the measured width and height follow the paint's text size.
     */
    public void setTextSize(int size) {
        this.textSize = size;
        paint.setTextSize(textSize);
        requestLayout();
    }

    public void setTextColor(int color) {
        this.textColor = color;
        paint.setColor(textColor);
        invalidate();
    }

    public float getNumber() {
        return number;
    }

    /**
     * Kept for reflection: the ObjectAnimator in animateToNumber finds this setter by the property
     * name "number". An equal value is skipped, and a new one needs a relayout because the digit
     * count sets the width.
     */
    @Keep
    public void setNumber(int number) {
        if (this.number != number) {
            this.number = number;
            requestLayout();
            invalidate();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int specMode = MeasureSpec.getMode(widthMeasureSpec);
        int specSize = MeasureSpec.getSize(widthMeasureSpec);
        int specModeHeight = MeasureSpec.getMode(heightMeasureSpec);
        int specSizeHeight = MeasureSpec.getSize(heightMeasureSpec);

        // Preferred size is the width of the digits in the current paint and one line of font
        // spacing. AT_MOST and UNSPECIFIED take it, EXACTLY takes the parent's size.
        int bestWidth = (int) paint.measureText(String.valueOf(number));
        int bestHeight = (int) paint.getFontSpacing();
        int width, height;
        if (specMode == MeasureSpec.AT_MOST || specMode == MeasureSpec.UNSPECIFIED) {
            width = bestWidth;
        } else if (specMode == MeasureSpec.EXACTLY) {
            width = specSize;
        } else {
            width = 0;
        }
        if (specModeHeight == MeasureSpec.AT_MOST || specModeHeight == MeasureSpec.UNSPECIFIED) {
            height = bestHeight;
        } else if (specModeHeight == MeasureSpec.EXACTLY) {
            height = specSizeHeight;
        } else {
            height = 0;
        }

        setMeasuredDimension(width, height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        String text = String.valueOf(number);
        paint.getTextBounds(text, 0, text.length(), textBounds);
        // Centers the text bounds box in the measured height: with height 40 and bounds height 20
        // the baseline lands at 10 + 20 = 30.
        float y = (getMeasuredHeight() - textBounds.height()) / 2.0f + textBounds.height();

        canvas.drawText(text, 0, y, paint);
    }
}
