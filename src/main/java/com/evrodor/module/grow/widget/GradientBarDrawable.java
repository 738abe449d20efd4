/*
 * Draws a bar split into two horizontal bands: a solid band from the top down to the height set
 * through setHeight, and under it a vertical gradient filling the rest of the bounds. Bounds
 * changes and height changes both recompute the two rects. The gradient shader is rebuilt each
 * time so that it spans exactly the lower band.
 */
package com.evrodor.module.grow.widget;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;

/**
 * 渐变矩形Drawable
 */
public class GradientBarDrawable extends Drawable {

    private Rect bounds = new Rect();

    private RectF topRect = new RectF();

    private RectF bottomRect = new RectF();

    private Paint fillPaint;

    private Paint gradientPaint;

    private int height;

    public GradientBarDrawable() {
        fillPaint = new Paint();
        fillPaint.setStyle(Paint.Style.FILL);
        fillPaint.setColor(0xfff0f4f7);

        gradientPaint = new Paint();
        gradientPaint.setColor(0xffffffff);
        gradientPaint.setStyle(Paint.Style.FILL);
    }

    @Override
    public void setAlpha(int alpha) {

    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }

    /**
     * A new height moves the band boundary, so the rects and shader are recomputed and a redraw is
     * requested.
     */
    public void setHeight(int h) {
        this.height = h;
        updateRects();
        invalidateSelf();
    }

    @Override
    public void draw(Canvas canvas) {
        canvas.drawRect(topRect, fillPaint);
        canvas.drawRect(bottomRect, gradientPaint);
    }

    @Override
    protected void onBoundsChange(Rect bounds) {
        // A null bounds keeps the last stored bounds while the rects are still recomputed.
        if (bounds != null) {
            this.bounds.set(bounds);
        }
        updateRects();
    }

    private void updateRects() {
        // Both rects start at x 0 and y 0 rather than at bounds.left and top, e.g. bounds
        // 0,0,300,500 with height 120 give a solid band over 0 to 120 and a gradient over 120 to
        // 500.
        topRect.set(0, 0, bounds.right, height);
        bottomRect.set(0, topRect.bottom, bounds.right, bounds.bottom);
        gradientPaint.setShader(new LinearGradient(0, bottomRect.top, 0, bottomRect.bottom, Color.parseColor("#FFFFFF"), Color.parseColor("#EAF0F4"), Shader.TileMode.CLAMP));
    }
}
