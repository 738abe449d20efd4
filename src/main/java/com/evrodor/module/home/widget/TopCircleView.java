/*
 * Paints the two top corners of its padded area. Each corner is filled with the region between the
 * corner and a quarter circle whose radius equals the padded height, so the uncovered middle shows
 * rounded top corners. onMeasure stores the padded bounds, height and diameter that onDraw reuses,
 * and leftColor and rightColor fill the left and right pieces.
 */
package com.evrodor.module.home.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;

public class TopCircleView extends View {

    private RectF bounds;
    private RectF arcRect;
    private Path path;
    private Paint paint;
    private float height;
    private float diameter;
    int leftColor = Color.rgb(90, 217, 178);
    int rightColor = Color.rgb(95, 217, 178);

    public TopCircleView(Context context) {
        super(context);
        init();
    }

    public TopCircleView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public TopCircleView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        bounds = new RectF();
        arcRect = new RectF();
        path = new Path();
        paint = new Paint();
        paint.setStyle(Paint.Style.FILL);
        paint.setAntiAlias(true);
    }


    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Takes the spec sizes as given, whatever the mode, so the view fills the space the parent
        // offers.
        int w = MeasureSpec.getSize(widthMeasureSpec);
        int h = MeasureSpec.getSize(heightMeasureSpec);
        setMeasuredDimension(w, h);
        bounds.set(getPaddingLeft(), getPaddingTop(), w - getPaddingRight(), h - getPaddingBottom());
        height = bounds.bottom - bounds.top;
        // The arc radius equals the padded height, so each corner arc runs from the bottom of its
        // side up to the top edge. A height of 40 px gives an 80 px arc box.
        diameter = height * 2;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        path.reset();
        // The left piece runs along the top and down the left side. The arc then goes from the
        // bottom of the side (180°) up to height px right of it on the top, and the fill closes
        // along the top.
        path.moveTo(height, bounds.top);
        path.lineTo(bounds.left, bounds.top);
        path.lineTo(bounds.left, bounds.bottom);
        arcRect.set(bounds.left, bounds.top, bounds.left + diameter, bounds.top + diameter);
        path.arcTo(arcRect, 180, 90);
        paint.setColor(leftColor);
        canvas.drawPath(path, paint);

        path.reset();
        path.lineTo(bounds.right, bounds.top);
        path.lineTo(bounds.right, bounds.bottom);
        arcRect.set(bounds.right - diameter, bounds.top, bounds.right, bounds.top + diameter);
        // Mirrors the left piece: starting at 0°, the arc sweeps -90° up to height px left of the
        // right edge.
        path.arcTo(arcRect, 0, -90);
        paint.setColor(rightColor);
        canvas.drawPath(path, paint);
    }
}
