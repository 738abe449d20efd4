/*
 * A drawable that paints a rounded shape in a fill color, optionally with a band of tabHeight in a
 * separate color along the bottom and an outline stroke. The setters only store values.
 * onBoundsChange builds the paths and the stroke rectangle from them, and draw paints these with
 * one shared Paint. Values set after the bounds are known take effect on the next bounds change.
 */
package com.evrodor.module.more.widget;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class RoundedTabDrawable extends Drawable {

    /**
     * 圆角大小
     */
    private int cornerRadius;
    private int fillColor = Color.WHITE;

    /**
     * rect mirrors the bounds, path is the fill outline, tabPath is the bottom band and strokeRect
     * is the inset outline.
     */
    private RectF rect = new RectF();
    private Paint paint;
    private Path path = new Path();
    private Path tabPath = new Path();
    private RectF strokeRect = new RectF();

    private int strokeColor;
    private int strokeWidth;

    private int tabHeight;
    private int tabColor;

    public RoundedTabDrawable() {
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    }

    public void setFillColor(int fillColor) {
        this.fillColor = fillColor;
    }

    public void setCornerRadius(int cornerRadius) {
        this.cornerRadius = cornerRadius;
    }

    @Override
    public void setAlpha(int alpha) {

    }

    @Override
    public void setColorFilter(@Nullable ColorFilter colorFilter) {

    }

    /**
     * Translucent because the rounded corners leave pixels uncovered.
     */
    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }

    public void setStrokeColor(int strokeColor) {
        this.strokeColor = strokeColor;
    }

    public void setStrokeWidth(int strokeWidth) {
        this.strokeWidth = strokeWidth;
    }

    public void setTabHeight(int tabHeight) {
        this.tabHeight = tabHeight;
    }

    public void setTabColor(int tabColor) {
        this.tabColor = tabColor;
    }

    @Override
    protected void onBoundsChange(Rect bounds) {
        super.onBoundsChange(bounds);
        int height = bounds.height();
        int width = bounds.width();

        this.rect.set(bounds);
        // 描边的Rect
        this.strokeRect.set(bounds);

        // A stroke is centred on its outline, so insetting by half its width keeps it inside the
        // bounds. For example, strokeWidth 4 gives an inset of 2 on every side.
        float halfStroke = strokeWidth / 2f;

        strokeRect.inset(halfStroke, halfStroke);

        // Each corner arc is drawn in a square of this side. For example, cornerRadius 8 gives
        // arcs inside 16 by 16 boxes.
        int diameter = cornerRadius * 2;

        // With a tab, the fill outline keeps its rounded top corners and runs down the right edge
        // only to the tab's top. From there it goes straight to the bottom-left point and closes
        // back to (0, cornerRadius).
        if (tabHeight > 0) {
            path.reset();
            path.moveTo(0, cornerRadius);
            path.arcTo(new RectF(0, 0, diameter, diameter), 180, 90);
            path.lineTo(width - cornerRadius, 0);
            path.arcTo(new RectF(width - diameter, 0, width, diameter), 270, 90);

            path.lineTo(width, height - tabHeight);
            path.lineTo(0, height);
            path.close();

            // create tab path
            tabPath.reset();
            // The band spans from height minus tabHeight to the bottom, with both bottom corners
            // rounded. For example, with height 100, tabHeight 30 and radius 8, it starts at y 70,
            // runs down the right edge to y 92, then arcs to (width minus 8, 100).
            tabPath.moveTo(0, height - tabHeight);
            tabPath.lineTo(width, height - tabHeight);
            tabPath.lineTo(width, height - cornerRadius);
            tabPath.arcTo(new RectF(width - diameter, height - diameter, width, height), 0, 90);
            tabPath.lineTo(cornerRadius, height);
            tabPath.arcTo(new RectF(0, height - diameter, diameter, height), 90, 90);
            tabPath.close();
        } else {
            // Without a tab the fill outline gets rounded top and bottom corners. Each arcTo joins
            // its arc to the previous point with a straight line, so the outline stays connected.
            path.reset();
            path.moveTo(0, cornerRadius);
            path.arcTo(new RectF(0, 0, diameter, diameter), 180, 90);
            path.lineTo(width - cornerRadius, 0);
            path.arcTo(new RectF(width - diameter, 0, width, diameter), 270, 90);
            tabPath.lineTo(width, height - cornerRadius);
            path.arcTo(new RectF(width - diameter, height - diameter, width, height), 0, 90);
            path.lineTo(cornerRadius, height);
            path.arcTo(new RectF(0, height - diameter, diameter, height), 90, 90);
            path.close();
        }
    }

    @Override
    public void draw(@NonNull Canvas canvas) {
        canvas.drawRoundRect(rect, cornerRadius, cornerRadius, paint);

        // Color and style are set again before each shape because the Paint is shared. The stroke
        // pass leaves it in STROKE style with a stroke width, which would otherwise carry over
        // into the next fill.
        paint.setColor(fillColor);
        paint.setStyle(Paint.Style.FILL);
        canvas.drawPath(path, paint);


        // 画Tab下方的底色
        if (tabHeight > 0) {
            paint.setColor(tabColor);
            paint.setStyle(Paint.Style.FILL);
            canvas.drawPath(tabPath, paint);
        }

        // The outline is drawn last so it sits above both fills. It uses strokeRect so the whole
        // line stays within the bounds.
        if (strokeWidth > 0) {
            paint.setColor(strokeColor);
            paint.setStrokeWidth(strokeWidth);
            paint.setStyle(Paint.Style.STROKE);
            canvas.drawRoundRect(strokeRect, cornerRadius, cornerRadius, paint);
        }

    }
}
