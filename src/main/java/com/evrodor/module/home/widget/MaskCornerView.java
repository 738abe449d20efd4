/*
 * Paints two solid masks over the top-left and top-right corners of the padded content area, each
 * the region between the corner and a quarter circle whose radius equals the content height.
 * onMeasure builds both paths from the measured size and padding, and onDraw only fills them.
 */
package com.evrodor.module.home.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;

/**
 * 在左右两侧绘制圆角遮罩
 */
public class MaskCornerView extends View {
    private final RectF rect = new RectF();
    private final Path leftPath = new Path();
    private final Path rightPath = new Path();
    private final Paint paint = new Paint();

    public MaskCornerView(Context context) {
        this(context, null);
    }

    public MaskCornerView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MaskCornerView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // 设置画笔颜色
        paint.setStyle(Paint.Style.FILL);
        paint.setAntiAlias(true);
        // Fixed opaque color, with no attribute to change it.
        paint.setColor(0xff60dab3);
    }


    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Takes both spec sizes as given, whatever the mode.
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.getSize(heightMeasureSpec));

        int left = getPaddingLeft();
        int right = getMeasuredWidth() - getPaddingRight();
        int top = getPaddingTop();
        int bottom = getMeasuredHeight() - getPaddingBottom();


        // Radius equals the content height; example: height 40 gives an 80 by 80 arc box and 40 by
        // 40 masks.
        float corner = bottom - top;
        float corner2 = corner * 2;

        // 初始化左侧Path
        leftPath.reset();
        leftPath.moveTo(corner, top);
        leftPath.lineTo(left, top);
        leftPath.lineTo(left, bottom);

        rect.set(left, top, left + corner2, top + corner2);
        // The arc starts at the left edge's lower end and sweeps clockwise up to the top edge, one
        // radius in.
        leftPath.arcTo(rect, 180, 90);
        leftPath.close();

        // 初始化右侧Path
        rightPath.reset();
        // The right path starts at the top of the right arc, so its edge runs along the top of
        // the content.
        rightPath.moveTo(right - corner, top);
        rightPath.lineTo(right, top);
        rightPath.lineTo(right, bottom);

        rect.set(right - corner2, top, right, top + corner2);
        // The negative sweep runs counterclockwise from the right edge's lower end up to the top
        // edge, one radius in.
        rightPath.arcTo(rect, 0, -90);
        rightPath.close();

    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // 左侧
        canvas.drawPath(leftPath, paint);
        // 右侧
        canvas.drawPath(rightPath, paint);
    }
}
