/*
 * Draws a rounded rectangle, optionally joined to a triangular arrow, with a fill that may carry a
 * paint shadow and up to two outline strokes. The Builder gathers settings and the private
 * constructor copies them into fields and sets up three Paints. The outline Path is rebuilt from
 * the bounds in buildPath whenever the bounds, arrow position or centring change, and draw only
 * paints that cached path; colour, alpha and filter changes touch fillPaint alone and need no
 * rebuild.
 */
package com.evrodor.common.widget;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.View;

/**
 * A rounded bubble with an optional arrow on one side, an optional shadow and border. Built with
 * {@link Builder}; {@link #apply} sets one as a view's background.
 */
public class BubbleDrawable extends Drawable {

    public enum ArrowLocation {
        /**
         * The int codes 0-3 are what fromInt matches, so changing one changes which location a
         * stored code selects.
         */
        LEFT(0x00), RIGHT(0x01), TOP(0x02), BOTTOM(0x03);

        private final int value;

        ArrowLocation(int value) {
            this.value = value;
        }

        /**
         * The attribute value of a location; unknown values fall back to LEFT.
         */
        public static ArrowLocation fromInt(int value) {
            for (ArrowLocation location : values()) {
                if (location.value == value) {
                    return location;
                }
            }
            return LEFT;
        }

        public int getIntValue() {
            return value;
        }
    }

    public enum BubbleType {
        COLOR
    }

    /**
     * fillPaint fills the shape and carries any shadow, borderPaint outlines it borderWidth wide,
     * and strokePaint adds a further 1-pixel outline on the same path.
     */
    private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * path and rect are reused on every rebuild, so buildPath allocates only the arrow path.
     */
    private final Path path = new Path();
    private final RectF rect = new RectF();

    private final ArrowLocation arrowLocation;
    private final float arrowWidth;
    private final float arrowHeight;
    /**
     * arrowPosition and arrowCenter are not final because their setters rebuild the path after
     * construction.
     */
    private float arrowPosition;
    private boolean arrowCenter;
    private final float cornerRadius;
    private final float shadowRadius;
    private final float shadowDx;
    private final float shadowDy;
    private final float borderWidth;
    private final int contentPadding;

    private BubbleDrawable(Builder builder) {
        arrowLocation = builder.arrowLocation;
        arrowWidth = builder.arrowWidth;
        arrowHeight = builder.arrowHeight;
        arrowPosition = builder.arrowPosition;
        arrowCenter = builder.arrowCenter;
        cornerRadius = builder.cornerRadius;
        shadowDx = builder.shadowDx;
        shadowDy = builder.shadowDy;
        borderWidth = builder.borderWidth;
        contentPadding = builder.contentPadding;
        // A shadow is drawn when enabled or when a shadow colour is given with a radius.
        boolean shadow = builder.shadowEnabled || (builder.shadowColor != Color.TRANSPARENT && builder.shadowRadius > 0);
        // Without a shadow the radius is forced to 0, which also removes the shadow's room from
        // the inset in buildPath.
        shadowRadius = shadow ? builder.shadowRadius : 0;

        fillPaint.setStyle(Paint.Style.FILL);
        fillPaint.setColor(builder.bubbleColor);
        if (shadowRadius > 0) {
            fillPaint.setShadowLayer(shadowRadius, shadowDx, shadowDy, builder.shadowColor);
        }
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(borderWidth);
        borderPaint.setColor(builder.borderColor);
        strokePaint.setStyle(Paint.Style.STROKE);
        // Width 1 gives a one-pixel outline whatever borderWidth is.
        strokePaint.setStrokeWidth(1);
        strokePaint.setColor(builder.strokeColor);
    }

    public void setBubbleColor(int color) {
        fillPaint.setColor(color);
        // Only the paint changes, so the cached path needs no rebuild.
        invalidateSelf();
    }

    public void setArrowPosition(float arrowPosition) {
        this.arrowPosition = arrowPosition;
        // The path depends on where the arrow sits, so it is rebuilt with the current bounds
        // before redrawing.
        buildPath(getBounds());
        invalidateSelf();
    }

    public void setArrowCenter(boolean arrowCenter) {
        this.arrowCenter = arrowCenter;
        buildPath(getBounds());
        invalidateSelf();
    }

    @Override
    protected void onBoundsChange(Rect bounds) {
        super.onBoundsChange(bounds);
        // Rebuilding here keeps all geometry work out of draw.
        buildPath(bounds);
    }

    /**
     * The bubble body is the bounds less the shadow room, the content padding and the arrow on its
     * side; a corner radius larger than half the body's shorter side makes a capsule.
     */
    private void buildPath(Rect bounds) {
        // Half the border width is inset because a stroke is centred on the path, which keeps its
        // outer half inside the bounds. Example: bounds 0,0-200,100, shadowRadius 4, no padding,
        // borderWidth 2 and shadowDy 2 give inset 5 and a body of 5,5-195,93, the extra 2 at the
        // bottom leaving room for the shifted shadow.
        float inset = shadowRadius + contentPadding + borderWidth / 2f;
        rect.set(bounds.left + inset + Math.max(0, -shadowDx), bounds.top + inset + Math.max(0, -shadowDy),
                bounds.right - inset - Math.max(0, shadowDx), bounds.bottom - inset - Math.max(0, shadowDy));
        // The arrow's depth is taken off the body on its side, so the tip ends where the body edge
        // would otherwise be.
        switch (arrowLocation) {
            case LEFT:
                rect.left += arrowWidth;
                break;
            case RIGHT:
                rect.right -= arrowWidth;
                break;
            case TOP:
                rect.top += arrowHeight;
                break;
            case BOTTOM:
                rect.bottom -= arrowHeight;
                break;
        }
        // Continuing the example with a LEFT arrow 10 deep, the body is 15,5-195,93, 180 by 88, so
        // a cornerRadius of Integer.MAX_VALUE shrinks to 44 and the ends become semicircles; the
        // outer max keeps the radius at 0 when the bounds are too small and the body collapses.
        float radius = Math.max(0, Math.min(cornerRadius, Math.min(rect.width(), rect.height()) / 2f));
        path.reset();
        path.addRoundRect(rect, radius, radius, Path.Direction.CW);
        // Both arrow sizes must be positive, otherwise only the rounded body is drawn.
        if (arrowWidth > 0 && arrowHeight > 0) {
            Path arrow = new Path();
            // LEFT/RIGHT arrows are arrowWidth deep and arrowHeight tall; TOP/BOTTOM arrows are
            // arrowHeight deep and arrowWidth wide. arrowPosition is the arrow's start along its
            // side, or the arrow is centred on that side.
            switch (arrowLocation) {
                case LEFT:
                case RIGHT: {
                    // Example: a centred LEFT arrow 12 tall, 10 deep, on a body with left 15 and
                    // centreY 49 runs from (15,43) to the tip (5,49) and back to (15,55).
                    float top = arrowCenter ? rect.centerY() - arrowHeight / 2f : rect.top + arrowPosition;
                    float base = arrowLocation == ArrowLocation.LEFT ? rect.left : rect.right;
                    float tip = arrowLocation == ArrowLocation.LEFT ? rect.left - arrowWidth : rect.right + arrowWidth;
                    arrow.moveTo(base, top);
                    arrow.lineTo(tip, top + arrowHeight / 2f);
                    arrow.lineTo(base, top + arrowHeight);
                    break;
                }
                default: {
                    float left = arrowCenter ? rect.centerX() - arrowWidth / 2f : rect.left + arrowPosition;
                    float base = arrowLocation == ArrowLocation.TOP ? rect.top : rect.bottom;
                    float tip = arrowLocation == ArrowLocation.TOP ? rect.top - arrowHeight : rect.bottom + arrowHeight;
                    arrow.moveTo(left, base);
                    arrow.lineTo(left + arrowWidth / 2f, tip);
                    arrow.lineTo(left + arrowWidth, base);
                    break;
                }
            }
            arrow.close();
            // The union makes body and arrow one outline, so border and stroke follow the arrow
            // with no line across its base.
            path.op(arrow, Path.Op.UNION);
        }
    }

    @Override
    public void draw(Canvas canvas) {
        // Fill first and outlines after, so the strokes are not covered.
        canvas.drawPath(path, fillPaint);
        // An outline is skipped when its colour is fully transparent; the border also needs a
        // positive width.
        if (borderWidth > 0 && borderPaint.getColor() != Color.TRANSPARENT) {
            canvas.drawPath(path, borderPaint);
        }
        if (strokePaint.getColor() != Color.TRANSPARENT) {
            canvas.drawPath(path, strokePaint);
        }
    }

    @Override
    public void setAlpha(int alpha) {
        // Alpha and colour filter apply to the fill only; border and stroke keep their own.
        fillPaint.setAlpha(alpha);
        invalidateSelf();
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        fillPaint.setColorFilter(colorFilter);
        invalidateSelf();
    }

    @Override
    public int getOpacity() {
        // Reported as translucent always, as the rounded corners and arrow leave transparent
        // pixels.
        return PixelFormat.TRANSLUCENT;
    }

    /**
     * Sets a capsule bubble (no arrow) of the given colour with a shadow of the given radius and
     * colour as the view's background.
     */
    public static void apply(View view, int color, int shadowRadius, int shadowColor) {
        // Integer.MAX_VALUE is clamped in buildPath to half the shorter side, which makes the
        // capsule.
        apply(view, color, Integer.MAX_VALUE, shadowRadius, shadowColor, 0, 0);
    }

    /**
     * Sets a rounded bubble (no arrow) as the view's background; the view is drawn in a software
     * layer so the paint shadow shows.
     */
    public static void apply(View view, int color, int cornerRadius, int shadowRadius, int shadowColor, int shadowDx, int shadowDy) {
        // shadowEnabled stays false here, so the shadow appears only when the colour is not
        // transparent and the radius is positive, the same test used for the software layer below.
        BubbleDrawable drawable = new Builder()
                .bubbleColor(color)
                .cornerRadius(cornerRadius)
                .shadowRadius(shadowRadius)
                .shadowColor(shadowColor)
                .shadowDx(shadowDx)
                .shadowDy(shadowDy)
                .build();
        if (shadowRadius > 0 && shadowColor != Color.TRANSPARENT) {
            view.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }
        view.setBackground(drawable);
    }

    /**
     * Collects settings through chained setters; build copies the current values into a new
     * drawable, so later setter calls do not change drawables already built.
     */
    public static class Builder {
        /**
         * Defaults: arrow on the left but zero sized, so no arrow, and every colour transparent,
         * so nothing shows until bubbleColor or an outline colour is set.
         */
        private ArrowLocation arrowLocation = ArrowLocation.LEFT;
        private float arrowWidth;
        private float arrowHeight;
        private float arrowPosition;
        private boolean arrowCenter;
        private float cornerRadius;
        private int bubbleColor = Color.TRANSPARENT;
        private boolean shadowEnabled;
        private float shadowRadius;
        private int shadowColor = Color.TRANSPARENT;
        private float shadowDx;
        private float shadowDy;
        private int borderColor = Color.TRANSPARENT;
        private float borderWidth;
        private int contentPadding;
        private int strokeColor = Color.TRANSPARENT;

        public Builder arrowLocation(ArrowLocation arrowLocation) {
            this.arrowLocation = arrowLocation;
            return this;
        }

        public Builder bubbleType(BubbleType bubbleType) {
            // The argument is not stored; COLOR is the only type.
            return this;
        }

        public Builder arrowWidth(float arrowWidth) {
            this.arrowWidth = arrowWidth;
            return this;
        }

        public Builder arrowHeight(float arrowHeight) {
            this.arrowHeight = arrowHeight;
            return this;
        }

        /**
         * Distance from the body's top edge (LEFT/RIGHT) or left edge (TOP/BOTTOM) to the arrow's
         * start; ignored while arrowCenter is true.
         */
        public Builder arrowPosition(float arrowPosition) {
            this.arrowPosition = arrowPosition;
            return this;
        }

        public Builder arrowCenter(boolean arrowCenter) {
            this.arrowCenter = arrowCenter;
            return this;
        }

        /**
         * Values above half the body's shorter side are clamped when the path is built.
         */
        public Builder cornerRadius(float cornerRadius) {
            this.cornerRadius = cornerRadius;
            return this;
        }

        public Builder bubbleColor(int bubbleColor) {
            this.bubbleColor = bubbleColor;
            return this;
        }

        public Builder shadowEnabled(boolean shadowEnabled) {
            this.shadowEnabled = shadowEnabled;
            return this;
        }

        public Builder shadowRadius(float shadowRadius) {
            this.shadowRadius = shadowRadius;
            return this;
        }

        public Builder shadowColor(int shadowColor) {
            this.shadowColor = shadowColor;
            return this;
        }

        public Builder shadowDx(float shadowDx) {
            this.shadowDx = shadowDx;
            return this;
        }

        public Builder shadowDy(float shadowDy) {
            this.shadowDy = shadowDy;
            return this;
        }

        public Builder borderColor(int borderColor) {
            this.borderColor = borderColor;
            return this;
        }

        public Builder borderWidth(float borderWidth) {
            this.borderWidth = borderWidth;
            return this;
        }

        /**
         * Pixels kept clear on every side, between the shadow room and the body.
         */
        public Builder contentPadding(int contentPadding) {
            this.contentPadding = contentPadding;
            return this;
        }

        public Builder strokeColor(int strokeColor) {
            this.strokeColor = strokeColor;
            return this;
        }

        public BubbleDrawable build() {
            return new BubbleDrawable(this);
        }
    }
}
