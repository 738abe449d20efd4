/*
 * Base for a view that draws a fraction between 0 and 1 as a track with a progress mark over it,
 * leaving the shapes to subclasses. One Paint and one bounds rectangle are shared by all drawing
 * steps, so each step sets its own color before drawing.
 */
package com.evrodor.module.assessment.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;

import com.evrodor.yeemiao.R;

public abstract class BaseProgressView extends View {


    /**
     * Kept in 0..1 by setCurrentPercentage; subclasses read it directly when drawing.
     */
    public float percentage = 0f;
    public Paint paint;
    public RectF bounds;
    private int progressColor;
    private int trackColor;

    public BaseProgressView(Context context) {
        this(context, null);
    }

    public BaseProgressView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BaseProgressView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Without attributes both colors keep their field default of 0.
        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.BaseProgressView, 0, 0);
            progressColor = a.getColor(0, 0xFFA0DA3A);
            trackColor = a.getColor(2, 0xffEDEDED);
            a.recycle();
        }
        init();
    }

    protected void init() {
        paint = new Paint();
        paint.setAntiAlias(true);
        bounds = new RectF();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int measuredWidth = MeasureSpec.getSize(widthMeasureSpec);
        int measuredHeight = MeasureSpec.getSize(heightMeasureSpec);
        setMeasuredDimension(measuredWidth, measuredHeight);
        // Uses the spec sizes whatever the mode, then insets by padding: a 200 px width with 10 px
        // padding on each side gives bounds from 10 to 190.
        bounds.set(getPaddingLeft(), getPaddingTop(), measuredWidth - getPaddingRight(), measuredHeight - getPaddingBottom());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawTrack(canvas);
        drawProgress(canvas);

    }


    /**
     * Only sets the track color; overrides call this first and then draw with the prepared paint.
     */
    public void drawTrack(Canvas canvas) {
        paint.setColor(trackColor);

    }

    public void drawProgress(Canvas canvas) {
        paint.setColor(progressColor);

    }


    /**
     * Clamps to 0..1, so -0.5 becomes 0 and 1.3 becomes 1, then invalidates to schedule onDraw.
     */
    public void setCurrentPercentage(float current) {
        if (current < 0) {
            this.percentage = 0f;
        } else if (current > 1) {
            this.percentage = 1f;
        } else {
            this.percentage = current;
        }


        invalidate();
    }

}
