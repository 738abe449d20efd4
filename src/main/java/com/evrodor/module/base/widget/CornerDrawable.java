/*
 * Fills its bounds with one colour in a rectangle whose chosen corners are rounded. onBoundsChange
 * rebuilds the single Path each time the bounds change. The selected builder traces the outline
 * clockwise in a local box starting at 0,0, and the finished path is shifted to the bounds' left
 * and top. draw then fills that path with the anti-aliased paint. Each rounded corner is a quarter
 * arc inside a diameter-sized square at that corner, joined to the others by straight edges, and
 * the corner type is fixed at construction.
 */
package com.evrodor.module.base.widget;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * 用于画圆角的 Drawable
 */
public class CornerDrawable extends Drawable {

    /**
     * Chooses which corners onBoundsChange rounds. The OTHER_ values round every corner except the
     * named one, and the DIAGONAL_ values round the named corner and the one opposite it.
     */
    public enum CornerType {
        ALL,
        TOP_LEFT, TOP_RIGHT, BOTTOM_LEFT, BOTTOM_RIGHT,
        TOP, BOTTOM, LEFT, RIGHT,
        OTHER_TOP_LEFT, OTHER_TOP_RIGHT, OTHER_BOTTOM_LEFT, OTHER_BOTTOM_RIGHT,
        DIAGONAL_FROM_TOP_LEFT, DIAGONAL_FROM_TOP_RIGHT
    }

    /**
     * Local box from 0,0 to the current width and height; the builders read only its right and
     * bottom.
     */
    private final RectF bounds;
    private final Paint paint;

    /**
     * Used by the builders for the end points of the straight edges.
     */
    private int radius;
    private final CornerType cornerType;
    /**
     * Side of each corner arc's square, computed once from the constructor radius; the arcs use
     * it, while the line end points use radius.
     */
    private final int diameter;

    public CornerDrawable() {
        // Radius 0 and colour 0 give square corners filled with a fully transparent colour.
        this(0, 0);
    }

    public CornerDrawable(int radius, int color) {
        this(radius, color, CornerType.ALL);
    }

    public CornerDrawable(int radius, int color, CornerType cornerType) {
        bounds = new RectF();
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // Created empty and filled only by onBoundsChange, so drawing before any bounds are set
        // paints nothing.
        path = new Path();

        this.radius = radius;
        diameter = radius * 2;

        setRadius(radius);
        setColor(color);
        this.cornerType = cornerType;
    }

    @Override
    public void setAlpha(int alpha) {

    }

    @Override
    public void setColorFilter(@Nullable ColorFilter colorFilter) {

    }

    @Override
    public int getOpacity() {
        // Reported as translucent because the rounded corners leave parts of the bounds unpainted.
        return PixelFormat.TRANSLUCENT;
    }

    public void setColor(int color) {
        // Read at every draw, so a new colour shows the next time draw runs, with no path rebuild.
        paint.setColor(color);
    }

    public void setRadius(int radius) {
        // Takes effect only at the next onBoundsChange, because that is the only place the path is
        // rebuilt; diameter keeps its constructor value.
        this.radius = radius;
    }

    @Override
    protected void onBoundsChange(Rect b) {
        super.onBoundsChange(b);
        // Paths start at x 0 and y 0 and use the width and height, then are moved to the left
        // and top of the bounds.
        bounds.set(0, 0, b.width(), b.height());
        // Clears the previous outline so that each bounds change leaves exactly one shape.
        path.reset();
        switch (cornerType) {
            case ALL:
                buildAllCornersPath();
                break;
            case TOP_LEFT:
                buildTopLeftPath();
                break;
            case TOP_RIGHT:
                buildTopRightPath();
                break;
            case BOTTOM_LEFT:
                buildBottomLeftPath();
                break;
            case BOTTOM_RIGHT:
                buildBottomRightPath();
                break;
            case TOP:
                buildTopPath();
                break;
            case BOTTOM:
                buildBottomPath();
                break;
            case LEFT:
                buildLeftPath();
                break;
            case RIGHT:
                buildRightPath();
                break;
            case OTHER_TOP_LEFT:
                buildOtherTopLeftPath();
                break;
            case OTHER_TOP_RIGHT:
                buildOtherTopRightPath();
                break;
            case OTHER_BOTTOM_LEFT:
                buildOtherBottomLeftPath();
                break;
            case OTHER_BOTTOM_RIGHT:
                buildOtherBottomRightPath();
                break;
            case DIAGONAL_FROM_TOP_LEFT:
                buildDiagonalTopLeftPath();
                break;
            case DIAGONAL_FROM_TOP_RIGHT:
                buildDiagonalTopRightPath();
                break;
            // Every CornerType has its own case above, so this only matters if new values are
            // added.
            default:
                buildAllCornersPath();
                break;
        }
        // Example: bounds from 10,20 to 110,60 give a 100 by 40 local box, and the whole outline
        // is moved 10 right and 20 down.
        path.offset(b.left, b.top);
    }

    @Override
    public void draw(@NonNull Canvas canvas) {
        canvas.drawPath(path, paint);
    }

    private final Path path;

    /**
     * Arc angles use 0 at the right and 90 at the bottom, so a start of 180 with a sweep of 90
     * traces the top-left corner up to the top edge. With width 100, height 40 and radius 8, the
     * top-right arc lies in 84,0 to 100,16 and the top edge before it ends at x 92.
     */
    private void buildAllCornersPath() {
        path.moveTo(0, radius);
        path.arcTo(new RectF(0, 0, diameter, diameter) , 180 , 90);
        path.lineTo(bounds.right - radius, 0);
        path.arcTo(new RectF(bounds.right - diameter, 0, bounds.right, diameter) , 270 , 90);
        path.lineTo(bounds.right, bounds.bottom - radius);
        path.arcTo(new RectF(bounds.right - diameter, bounds.bottom - diameter, bounds.right, bounds.bottom) , 0 , 90);
        path.lineTo(radius, bounds.bottom);
        path.arcTo(new RectF(0, bounds.bottom - diameter, diameter, bounds.bottom) , 90 , 90);
        path.close();
    }

    /**
     * Rounds only the top-left corner; the other three corners are plain line joins.
     */
    private void buildTopLeftPath() {
        path.moveTo(0, radius);
        path.arcTo(new RectF(0, 0, diameter, diameter) , 180 , 90);
        path.lineTo(bounds.right, 0);
        path.lineTo(bounds.right, bounds.bottom);
        path.lineTo(0, bounds.bottom);
        path.close();
    }

    /**
     * Rounds only the top-right corner, starting from the square top-left corner.
     */
    private void buildTopRightPath() {
        path.moveTo(0, 0);
        path.lineTo(bounds.right - radius, 0);
        path.arcTo(new RectF(bounds.right - diameter, 0, bounds.right, diameter) , 270 , 90);
        path.lineTo(bounds.right, bounds.bottom);
        path.lineTo(0, bounds.bottom);
        path.close();
    }

    /**
     * Rounds only the bottom-left corner, closing back to the square top-left start.
     */
    private void buildBottomLeftPath() {
        path.moveTo(0, 0);
        path.lineTo(bounds.right, 0);
        path.lineTo(bounds.right, bounds.bottom);
        path.lineTo(radius, bounds.bottom);
        path.arcTo(new RectF(0, bounds.bottom - diameter, diameter, bounds.bottom) , 90 , 90);
        path.close();
    }

    /**
     * Rounds only the bottom-right corner.
     */
    private void buildBottomRightPath() {
        path.moveTo(0, 0);
        path.lineTo(bounds.right, 0);
        path.lineTo(bounds.right, bounds.bottom - radius);
        path.arcTo(new RectF(bounds.right - diameter, bounds.bottom - diameter, bounds.right, bounds.bottom) , 0 , 90);
        path.lineTo(0, bounds.bottom);
        path.close();
    }

    /**
     * Rounds both top corners and leaves the bottom edge square.
     */
    private void buildTopPath() {
        path.moveTo(0, radius);
        path.arcTo(new RectF(0, 0, diameter, diameter) , 180 , 90);
        path.lineTo(bounds.right - radius, 0);
        path.arcTo(new RectF(bounds.right - diameter, 0, bounds.right, diameter) , 270 , 90);
        path.lineTo(bounds.right, bounds.bottom);
        path.lineTo(0, bounds.bottom);
        path.close();
    }

    /**
     * Rounds both bottom corners and leaves the top edge square.
     */
    private void buildBottomPath() {
        path.moveTo(0, 0);
        path.lineTo(bounds.right, 0);
        path.lineTo(bounds.right, bounds.bottom - radius);
        path.arcTo(new RectF(bounds.right - diameter, bounds.bottom - diameter, bounds.right, bounds.bottom) , 0 , 90);
        path.lineTo(radius, bounds.bottom);
        path.arcTo(new RectF(0, bounds.bottom - diameter, diameter, bounds.bottom) , 90 , 90);
        path.close();
    }

    /**
     * Rounds both left corners and leaves the right side square.
     */
    private void buildLeftPath() {
        path.moveTo(0, radius);
        path.arcTo(new RectF(0, 0, diameter, diameter) , 180 , 90);
        path.lineTo(bounds.right, 0);
        path.lineTo(bounds.right, bounds.bottom);
        path.lineTo(radius, bounds.bottom);
        path.arcTo(new RectF(0, bounds.bottom - diameter, diameter, bounds.bottom) , 90 , 90);
        path.close();
    }

    /**
     * Rounds both right corners and leaves the left side square.
     */
    private void buildRightPath() {
        path.moveTo(0, 0);
        path.lineTo(bounds.right - radius, 0);
        path.arcTo(new RectF(bounds.right - diameter, 0, bounds.right, diameter) , 270 , 90);
        path.lineTo(bounds.right, bounds.bottom - radius);
        path.arcTo(new RectF(bounds.right - diameter, bounds.bottom - diameter, bounds.right, bounds.bottom) , 0 , 90);
        path.lineTo(0, bounds.bottom);
        path.close();
    }


    /**
     * Rounds every corner except the top-left, which is the square starting point.
     */
    private void buildOtherTopLeftPath() {
        path.moveTo(0, 0);
        path.lineTo(bounds.right - radius, 0);
        path.arcTo(new RectF(bounds.right - diameter, 0, bounds.right, diameter) , 270 , 90);
        path.lineTo(bounds.right, bounds.bottom - radius);
        path.arcTo(new RectF(bounds.right - diameter, bounds.bottom - diameter, bounds.right, bounds.bottom) , 0 , 90);
        path.lineTo(radius, bounds.bottom);
        path.arcTo(new RectF(0, bounds.bottom - diameter, diameter, bounds.bottom) , 90 , 90);
        path.close();
    }

    /**
     * Rounds every corner except the top-right, where the top edge meets the right edge in a plain
     * join.
     */
    private void buildOtherTopRightPath() {
        path.moveTo(0, radius);
        path.arcTo(new RectF(0, 0, diameter, diameter) , 180 , 90);
        path.lineTo(bounds.right, 0);
        path.lineTo(bounds.right, bounds.bottom - radius);
        path.arcTo(new RectF(bounds.right - diameter, bounds.bottom - diameter, bounds.right, bounds.bottom) , 0 , 90);
        path.lineTo(radius, bounds.bottom);
        path.arcTo(new RectF(0, bounds.bottom - diameter, diameter, bounds.bottom) , 90 , 90);
        path.close();
    }

    /**
     * Rounds every corner except the bottom-left, where the bottom edge ends in a plain join.
     */
    private void buildOtherBottomLeftPath() {
        path.moveTo(0, radius);
        path.arcTo(new RectF(0, 0, diameter, diameter) , 180 , 90);
        path.lineTo(bounds.right - radius, 0);
        path.arcTo(new RectF(bounds.right - diameter, 0, bounds.right, diameter) , 270 , 90);
        path.lineTo(bounds.right, bounds.bottom - radius);
        path.arcTo(new RectF(bounds.right - diameter, bounds.bottom - diameter, bounds.right, bounds.bottom) , 0 , 90);
        path.lineTo(0, bounds.bottom);
        path.close();
    }

    /**
     * Rounds every corner except the bottom-right.
     */
    private void buildOtherBottomRightPath() {
        path.moveTo(0, radius);
        path.arcTo(new RectF(0, 0, diameter, diameter) , 180 , 90);
        path.lineTo(bounds.right - radius, 0);
        path.arcTo(new RectF(bounds.right - diameter, 0, bounds.right, diameter) , 270 , 90);
        path.lineTo(bounds.right, bounds.bottom);
        path.lineTo(radius, bounds.bottom);
        path.arcTo(new RectF(0, bounds.bottom - diameter, diameter, bounds.bottom) , 90 , 90);
        path.close();
    }

    /**
     * Rounds the top-left and bottom-right corners and leaves the other two square.
     */
    private void buildDiagonalTopLeftPath() {
        path.moveTo(0, radius);
        path.arcTo(new RectF(0, 0, diameter, diameter) , 180 , 90);
        path.lineTo(bounds.right, 0);
        path.lineTo(bounds.right, bounds.bottom - radius);
        path.arcTo(new RectF(bounds.right - diameter, bounds.bottom - diameter, bounds.right, bounds.bottom) , 0 , 90);
        path.lineTo(0, bounds.bottom);
        path.close();
    }

    /**
     * Rounds the top-right and bottom-left corners and leaves the other two square.
     */
    private void buildDiagonalTopRightPath() {
        path.moveTo(0, 0);
        path.lineTo(bounds.right - radius, 0);
        path.arcTo(new RectF(bounds.right - diameter, 0, bounds.right, diameter) , 270 , 90);
        path.lineTo(bounds.right, bounds.bottom);
        path.lineTo(radius, bounds.bottom);
        path.arcTo(new RectF(0, bounds.bottom - diameter, diameter, bounds.bottom) , 90 , 90);
        path.close();
    }
}
