/*
 * Custom view that measures and draws a horizontal row of rounded dots with one highlighted.
 * Setters change the count, selection, colours, size, spacing or bar mode and then invalidate,
 * adding requestLayout when the content size changes. onMeasure and onDraw both take the row width
 * from contentWidth, so the row is centred inside the padding.
 */
package com.evrodor.common.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * Page indicator: a row of indicatorNum dots of indicatorSize, indicatorPadding apart, the selected
 * one in selectedColor and the others in normalColor. With indicatorLongRect the selected one is
 * drawn as a rounded bar twice as long.
 */
public class ColorIndicator extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();
    private int indicatorNum;
    private int selectedIndex;
    /**
     * Normal dots start as half-transparent white and the selected one as opaque white.
     */
    private int normalColor = 0x7FFFFFFF;
    private int selectedColor = 0xFFFFFFFF;
    private float indicatorSize;
    private float indicatorPadding;
    private boolean indicatorLongRect;

    public ColorIndicator(Context context) {
        this(context, null);
    }

    public ColorIndicator(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ColorIndicator(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        paint.setStyle(Paint.Style.FILL);
        // The default dot size is 6 dp in pixels, and the gap starts equal to it.
        indicatorSize = 6 * context.getResources().getDisplayMetrics().density;
        indicatorPadding = indicatorSize;
    }

    public void setIndicatorNum(int indicatorNum) {
        this.indicatorNum = indicatorNum;
        // A selection past the new count falls back to 0 so one dot stays highlighted; an index
        // outside 0..indicatorNum-1 given to setSelectedIndex leaves every dot in normalColor.
        if (selectedIndex >= indicatorNum) {
            selectedIndex = 0;
        }
        requestLayout();
        invalidate();
    }

    public void setSelectedIndex(int selectedIndex) {
        this.selectedIndex = selectedIndex;
        invalidate();
    }

    public void setCurrentIndex(int index) {
        setSelectedIndex(index);
    }

    public void setCurrentPosition(int position) {
        setSelectedIndex(position);
    }

    public void setNormalColor(int normalColor) {
        this.normalColor = normalColor;
        invalidate();
    }

    public void setSelectedColor(int selectedColor) {
        this.selectedColor = selectedColor;
        invalidate();
    }

    public void setIndicatorSize(float indicatorSize) {
        this.indicatorSize = indicatorSize;
        requestLayout();
        invalidate();
    }

    public void setIndicatorPadding(float indicatorPadding) {
        this.indicatorPadding = indicatorPadding;
        requestLayout();
        invalidate();
    }

    public void setIndicatorLongRect(boolean indicatorLongRect) {
        this.indicatorLongRect = indicatorLongRect;
        requestLayout();
        invalidate();
    }

    private float contentWidth() {
        if (indicatorNum <= 0) {
            return 0;
        }
        // Example: 3 dots of 6 px with 6 px gaps give 18 + 12 = 30 px; bar mode adds one more
        // size, 36 px, for the doubled selected dot.
        float width = indicatorNum * indicatorSize + (indicatorNum - 1) * indicatorPadding;
        return indicatorLongRect ? width + indicatorSize : width;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = (int) Math.ceil(contentWidth()) + getPaddingLeft() + getPaddingRight();
        int height = (int) Math.ceil(indicatorSize) + getPaddingTop() + getPaddingBottom();
        // resolveSize keeps the content size unless the parent's spec is exact or its at-most
        // limit is smaller.
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (indicatorNum <= 0) {
            return;
        }
        // The row is centred in the space left inside the padding; in a view narrower than the
        // row, left falls before the padding.
        float left = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight() - contentWidth()) / 2;
        float top = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom() - indicatorSize) / 2;
        // Half the size as corner radius makes normal dots circles and gives the bar round ends.
        float radius = indicatorSize / 2;
        for (int i = 0; i < indicatorNum; i++) {
            boolean selected = i == selectedIndex;
            float width = selected && indicatorLongRect ? indicatorSize * 2 : indicatorSize;
            paint.setColor(selected ? selectedColor : normalColor);
            rect.set(left, top, left + width, top + indicatorSize);
            canvas.drawRoundRect(rect, radius, radius, paint);
            // Each dot advances by its own width, so dots after a doubled selected bar sit one
            // size further right.
            left += width + indicatorPadding;
        }
    }
}
