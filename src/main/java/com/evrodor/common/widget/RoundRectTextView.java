/*
 * A TextView whose background is a rounded rectangle with an optional border, painted by the inner
 * RippleBackground drawable, with touch ripples handled by the material library's RippleManager.
 * The constructor reads the shape attributes and the ripple mask settings, then installs
 * RippleBackground through the overridden setBackgroundDrawable. Click listeners are wrapped so
 * RippleManager receives each click, and touch events go to both the base view and the helper.
 * RippleBackground reads the outer view's color, border and corner fields at draw time, so the
 * setters only need to invalidate.
 */
package com.evrodor.common.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.widget.TextView;

import com.rey.material.drawable.RippleDrawable;
import com.rey.material.widget.RippleManager;
import com.evrodor.yeemiao.R;

/**
 * 圆角的 TextView
 */
public class RoundRectTextView extends TextView {
    public final static int MODE_SIMPLE = 0;
    public final static int MODE_CENTER = 1;

    /**
     * Besides tracking touches, this object becomes the click listener actually registered on the
     * view; see setOnClickListener.
     */
    private RippleManager rippleHelper = new RippleManager();

    /**
     * Corner radius in pixels. At 0, RippleBackground uses bounds.centerY() instead, which gives
     * pill-shaped ends for bounds starting at the top edge.
     */
    private int cornerRadius;
    private int rippleType;
    private int rippleInsetLeft;
    private int rippleInsetTop;
    private int rippleInsetRight;
    private int rippleInsetBottom;
    private int rectColor;
    private int borderWidth;
    private int borderColor;

    public RoundRectTextView(Context context) {
        this(context, null);
    }

    public RoundRectTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RoundRectTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    public RoundRectTextView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr);
        // Attributes are read by index from the view's styleable. Defaults are 0 for sizes, opaque
        // black for both colors, and centered gravity.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.RoundRectTextView, defStyleAttr, defStyleRes);
        cornerRadius = a.getDimensionPixelSize(1, 0);
        rectColor = a.getColor(4, 0xFF000000);
        borderWidth = a.getDimensionPixelSize(3, 0);
        borderColor = a.getColor(2, 0xFF000000);
        int gravity = a.getInteger(0, Gravity.CENTER);
        // Recycled before the second TypedArray is obtained into the same variable.
        a.recycle();
        setGravity(gravity);

        rippleHelper.onCreate(this, context, attrs, defStyleAttr, defStyleRes);

        //ripple
        a = context.obtainStyledAttributes(attrs, com.rey.material.R.styleable.RippleDrawable, defStyleAttr, defStyleRes);
        // Mask type and the four insets are read from the library's RippleDrawable styleable.
        // onBoundsChange later passes them to a RippleDrawable background.
        rippleType = a.getInteger(9, 0);
        rippleInsetLeft = a.getDimensionPixelSize(8, 0);
        rippleInsetRight = a.getDimensionPixelSize(13, 0);
        rippleInsetTop = a.getDimensionPixelSize(18, 0);
        rippleInsetBottom = a.getDimensionPixelSize(3, 0);
        a.recycle();

        // This goes through the override below. If the current background is a RippleDrawable, this drawable
        // is handed to it instead of replacing it.
        setBackgroundDrawable(new RippleBackground());
    }

    /**
     * 设置矩形的颜色
     *
     * @param rectColor rectColor
     */
    public void setRectColor(int rectColor) {
        // No redraw logic is needed here, because RippleBackground.draw reads rectColor,
        // borderColor and borderWidth on each frame.
        this.rectColor = rectColor;
        invalidate();
    }

    /**
     * 设置边框颜色
     *
     * @param borderColor borderColor
     */
    public void setBorderColor(int borderColor) {
        this.borderColor = borderColor;
        invalidate();
    }

    /**
     * 设置边框的宽度
     *
     * @param borderWidth borderWidth
     */
    public void setBorderWidth(int borderWidth) {
        // A width of 0 or less turns the border off in drawBorder.
        this.borderWidth = borderWidth;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    public void setBackgroundDrawable(Drawable d) {
        Drawable bg = getBackground();
        // The RippleDrawable background is kept, and a non-ripple drawable is passed into it. Any other combination
        // replaces the background.
        if (bg instanceof RippleDrawable && !(d instanceof RippleDrawable))
            ((RippleDrawable) bg).setBackgroundDrawable(d);
        else
            super.setBackgroundDrawable(d);
    }

    @Override
    public void setOnClickListener(OnClickListener l) {
        // Guard against endless recursion. Example: a caller's listener L is stored in the helper,
        // then setOnClickListener(rippleHelper) re-enters this method, takes this branch, and
        // registers the helper with the base TextView.
        if (l == rippleHelper)
            super.setOnClickListener(l);
        else {
            rippleHelper.setOnClickListener(l);
            setOnClickListener(rippleHelper);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // super runs first so normal pressed-state and click handling happen. The event counts as
        // consumed if either side consumed it.
        boolean result = super.onTouchEvent(ev);
        return rippleHelper.onTouchEvent(this, ev) || result;
    }


    /**
     * Stateful background drawable that fills the rounded rectangle and, while animating, draws a
     * circle from the center that grows over duration milliseconds.
     */
    public class RippleBackground extends Drawable implements Animatable {

        /**
         * Set on the first state change. Until then draw paints nothing.
         */
        private boolean pressed;
        private boolean running = false;
        private long startTime;
        private float progress;
        /**
         * Animation length in milliseconds; onFrame divides elapsed time by it.
         */
        private int duration = 1000;
        private Interpolator showInterpolator = new DecelerateInterpolator();
        private Interpolator hideInterpolator = new DecelerateInterpolator();
        private boolean suspended = false;
        private boolean autoStart = true;
        private int radius;
        private float maxRadius;
        private Rect bounds;
        private RectF rect = new RectF();
        private RectF borderRect = new RectF();


        /**
         * Each run calls onFrame, which reschedules this same runnable every 16 ms until progress
         * reaches 1.
         */
        private final Runnable frameCallback = new Runnable() {
            public void run() {
                onFrame();
            }
        };

        private Paint paint;

        public RippleBackground() {
            paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint.setStyle(Paint.Style.FILL);
            paint.setAntiAlias(true);
        }

        @Override
        protected boolean onStateChange(int[] state) {
            // Only the first state change starts the animation and reports a visual change. Later
            // changes return false.
            if (!pressed) {
                pressed = true;

                if (!suspended && autoStart)
                    start();

                return true;
            }
            return false;
        }

        @Override
        protected void onBoundsChange(Rect bounds) {
            this.bounds = bounds;
            // Example: cornerRadius 0 and bounds (0,0,200,60) give radius 30.
            radius = cornerRadius > 0 ? cornerRadius : this.bounds.centerY();
            Drawable bg = getBackground();

            if (bg instanceof RippleDrawable) {
                // maxRadius is set only when the view's background is a RippleDrawable; otherwise
                // it stays 0 and the circle has no size. Example: 200×60 bounds give 30.
                maxRadius = Math.min(bounds.width(), bounds.height()) / 2f;
                ((RippleDrawable) bg).setMask(rippleType, radius, radius, radius, radius, rippleInsetLeft, rippleInsetTop, rippleInsetRight, rippleInsetBottom);
            }
        }

        @Override
        public void draw(Canvas canvas) {
            // When not animating, the fill and border appear only once pressed.
            if (!running) {
                if (pressed) {
                    drawBackground(canvas);
                    drawBorder(canvas);
                }
                return;
            }

            float alpha;

            // The interpolated value scales the circle radius; it is not applied as paint alpha.
            // Example: pressed at progress 0.5, DecelerateInterpolator gives 1 − 0.5² = 0.75, so r
            // = 0.75 × 30 = 22.5.
            if (pressed)
                alpha = showInterpolator.getInterpolation(progress);
            else
                alpha = 1f - hideInterpolator.getInterpolation(progress);

            float r = maxRadius * alpha;

            drawBackground(canvas);

            if (bounds != null) {
                // Drawn right after drawBackground, so the paint is still FILL in rectColor and
                // the circle matches the fill color.
                canvas.drawCircle(bounds.exactCenterX(), bounds.exactCenterY(), r, paint);
            }
            drawBorder(canvas);
        }

        private void drawBackground(Canvas canvas) {
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(rectColor);
            // With no bounds yet, an empty rect at the origin is used.
            rect.set(bounds == null ? 0 : bounds.left, bounds == null ? 0 : bounds.top, bounds == null ? 0 : bounds.right, bounds == null ? 0 : bounds.bottom);
            canvas.drawRoundRect(rect, radius, radius, paint);
        }

        private void drawBorder(Canvas canvas) {
            if (borderWidth > 0 && bounds != null) {
                paint.setStyle(Paint.Style.STROKE);
                paint.setColor(borderColor);
                paint.setStrokeWidth(borderWidth);
                // The rect is inset by the full borderWidth while the stroke is centered on it.
                // Example: width 4 puts the path 4 px in, so the stroke covers 2 to 6 px from each
                // edge.
                borderRect.left = bounds.left + borderWidth;
                borderRect.top = bounds.top + borderWidth;
                borderRect.right = bounds.right - borderWidth;
                borderRect.bottom = bounds.bottom - borderWidth;
                canvas.drawRoundRect(borderRect, radius, radius, paint);
            }

        }

        @Override
        public void setAlpha(int alpha) {
            paint.setAlpha(alpha);
        }

        @Override
        public void setColorFilter(ColorFilter cf) {
            paint.setColorFilter(cf);
        }

        @Override
        public int getOpacity() {
            // Reported translucent because the rounded corners leave pixels uncovered.
            return PixelFormat.TRANSLUCENT;
        }

        private void resetAnimation() {
            // Uses the uptime clock, which onFrame also measures against.
            startTime = SystemClock.uptimeMillis();
            progress = 0f;
        }

        @Override
        public void start() {
            resetAnimation();
            scheduleSelf(frameCallback, SystemClock.uptimeMillis() + 16);
            invalidateSelf();
        }

        @Override
        public void stop() {
            running = false;
            unscheduleSelf(frameCallback);
            invalidateSelf();
        }

        @Override
        public boolean isRunning() {
            return running;
        }

        @Override
        public void scheduleSelf(Runnable what, long when) {
            // Every queued frame, including the one from start, marks the animation as running.
            running = true;
            super.scheduleSelf(what, when);
        }


        private void onFrame() {
            // Example: 400 ms elapsed with duration 1000 gives 0.4. The value is clamped so late
            // frames stop at 1.
            progress = Math.min(1f, (float) (SystemClock.uptimeMillis() - startTime) / duration);

            // At 1 the frame is not rescheduled, and the final invalidate draws the still pressed
            // state.
            if (progress == 1f) {
                running = false;
            }

            if (isRunning())
                scheduleSelf(frameCallback, SystemClock.uptimeMillis() + 16); // 62.5 fps

            invalidateSelf();
        }

        @Override
        public boolean isStateful() {
            // Returning true makes the view pass drawable state changes to onStateChange.
            return true;
        }


    }
}
