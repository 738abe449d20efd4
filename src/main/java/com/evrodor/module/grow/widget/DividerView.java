/*
 * Draws one dashed line through the centre of the view, across it when horizontal and down it when
 * vertical. The dash lengths, thickness, colour and orientation come from the DividerView
 * attributes when the view is built, and onDraw only reads them back.
 */
package com.evrodor.module.grow.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.NonNull;

import com.evrodor.yeemiao.R;

/**
 * 分割线
 */
public class DividerView extends View {

    /**
     * Orientation values matched against the integer attribute read in the constructor.
     */
    public static int HORIZONTAL = 0;
    public static int VERTICAL = 1;

    private Paint paint;
    private int orientation;

    public DividerView(Context context) {
        this(context, null);
    }

    public DividerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Without attributes the defaults below apply.
        TypedArray typedArray = context.getTheme().obtainStyledAttributes(
                attrs,
                R.styleable.DividerView,
                0, 0);


        int dashStartWidth, dashEndWidth, lineHeight, lineColor;

        try {
            // Indices 0 to 4 give dash length, gap, thickness, colour and orientation; defaults
            // are 3, 5 and 2 px, black, and vertical.
            dashStartWidth = typedArray.getDimensionPixelSize(0, 3);
            dashEndWidth = typedArray.getDimensionPixelSize(1, 5);
            lineHeight = typedArray.getDimensionPixelSize(2, 2);
            lineColor = typedArray.getColor(3, Color.BLACK);
            orientation = typedArray.getInt(4, VERTICAL);
        } finally {
            typedArray.recycle();
        }

        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setColor(lineColor);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(lineHeight);
        // Each pattern repeat draws dashStartWidth pixels, then leaves dashEndWidth blank.
        DashPathEffect dashPathEffect = new DashPathEffect(new float[]{dashStartWidth, dashEndWidth}, 0);
        paint.setPathEffect(dashPathEffect);
    }


    /**
     * Despite its name, this changes the dash colour, then redraws.
     */
    public void setBgColor(@NonNull int color) {
        paint.setColor(color);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Any orientation other than HORIZONTAL draws a vertical line.
        if (orientation == HORIZONTAL) {
            float startY = this.getHeight() * 0.5f;
            canvas.drawLine(0, startY, getWidth(), startY, paint);

        } else {
            float x = getWidth() * 0.5f;
            canvas.drawLine(x, 0, x, getHeight(), paint);

        }
    }


}
