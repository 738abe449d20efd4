/*
 * A text view whose background is a RoundRectDrawable. The drawable paints a filled rounded
 * rectangle in mRectColor, an optional inset border and an optional white highlight arc, and reads
 * the outer fields each time it draws. The constructor reads these fields from the
 * RoundRectTextView style, installs the drawable and hooks in a RippleManager: clicks are rerouted
 * through the manager and every touch is forwarded to it. On its first state change the drawable
 * runs a timed animation that grows a filled circle from the centre to half the smaller side,
 * driven by update calls it schedules on itself.
 */
package com.evrodor.yeemiao.widget.text;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.widget.TextView;

import com.rey.material.drawable.RippleDrawable;
import com.rey.material.widget.RippleManager;
import com.evrodor.yeemiao.R;

public class RoundRectTextView extends TextView {
    public static final int NONE = 0, AUTO = 1;

    /**
     * 圆角的横向半径
     */
    private int mXRadius;
    /**
     * 圆角的纵向半径；当 mXRadius 和  mYRadius 均为0时，
     * 表示圆角的半径为控件竖直方向的一半
     */
    private int mYRadius;
    /**
     * 方块的颜色
     */
    private int mRectColor;
    /**
     * 边框大小
     */
    private int mBorderWidth;
    /**
     * 边框的颜色
     */
    private int mBorderColor;
    /**
     * 是否绘制高光效果
     */
    private boolean lightEffect = false;
    /**
     * 波纹管理器
     */
    private RippleManager mRippleManager = new RippleManager();
    /**
     * 矩形圆角的背景
     */
    private RoundRectDrawable mRoundRectDrawable;

    public RoundRectTextView(
            Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.RoundRectTextView, defStyleAttr, defStyleRes);

        // Styleable indices: 0 gravity, 1 and 2 the radii, 3 border width, 4 border colour, 5
        // rectangle colour, 6 highlight.
        mXRadius = a.getDimensionPixelSize(1, 0);
        mYRadius = a.getDimensionPixelSize(2, 0);
        mRectColor = a.getColor(5, Color.BLACK);
        mBorderWidth = a.getDimensionPixelSize(3, 0);
        mBorderColor = a.getColor(4, Color.BLACK);
        lightEffect = a.getBoolean(6, false);

        int gravity = a.getInteger(0, Gravity.CENTER);
        a.recycle();
        setGravity(gravity);

        // Ripple setup runs before the background is set, so setBackgroundDrawable below may put
        // the drawable inside an existing RippleDrawable.
        mRippleManager.onCreate(this, context, attrs, defStyleAttr, defStyleRes);
        mRoundRectDrawable = new RoundRectDrawable();
        setBackgroundDrawable(mRoundRectDrawable);
    }


    public void setRectColor(int rectColor) {
        // Only invalidates; the drawable reads mRectColor on its next draw.
        this.mRectColor = rectColor;
        invalidate();
    }

    public void setBorderColor(int borderColor) {
        this.mBorderColor = borderColor;
        invalidate();
    }

    public RoundRectTextView(Context context) {
        this(context, null);
    }

    public RoundRectTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RoundRectTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    @SuppressWarnings("deprecation")
    @Override
    public void setBackgroundDrawable(Drawable d) {
        Drawable bkg = getBackground();
        // When the current background is a RippleDrawable, a non-ripple drawable becomes that
        // ripple's inner background instead of replacing it.
        if (bkg instanceof RippleDrawable
                && !(d instanceof RippleDrawable)) {
            ((RippleDrawable) bkg).setBackgroundDrawable(d);
        } else {
            super.setBackgroundDrawable(d);
        }
    }

    @Override
    public void setOnClickListener(View.OnClickListener listener) {
        // The listener is stored in the RippleManager and the manager registers itself; that
        // second call passes the manager, which ends the recursion.
        if (listener == mRippleManager) {
            super.setOnClickListener(listener);
        } else {
            mRippleManager.setOnClickListener(listener);
            setOnClickListener(mRippleManager);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Both handlers always run, super first; the event counts as handled if either took it.
        boolean handled = super.onTouchEvent(event);
        boolean rippleHandled = mRippleManager.onTouchEvent(this, event);
        return (rippleHandled || handled);
    }

    public class RoundRectDrawable extends Drawable implements Animatable {
        private Rect mBounds;

        /**
         * mX and mY are the corner radii for the rectangle and the border, mRadius is the largest
         * circle radius, and mAnimProgress runs from 0 to 1.
         */
        private float mRadius, mX, mY, mAnimProgress;
        private boolean mRunning = false, mVisible;
        private int mAnimDuration = 1000;
        private long mStartTime;
        private Interpolator mInInterpolator = new DecelerateInterpolator(), mOutInterpolator = new DecelerateInterpolator();
        private boolean mInEditMode = false, mAnimEnable = true;

        private final Runnable mUpdater = new Runnable() {
            @Override
            public void run() {
                update();
            }
        };

        private PaintFlagsDrawFilter mPFDF = new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        private Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

        public RoundRectDrawable() {
            mPaint.setStyle(Paint.Style.FILL);
            mPaint.setAntiAlias(true);
        }

        public void setInEditMode(boolean inEditMode) {
            this.mInEditMode = inEditMode;
        }

        public void setAnimEnable(boolean enable) {
            this.mAnimEnable = enable;
        }

        public void setAnimDuration(int duration) {
            mAnimDuration = duration;
        }

        public void setInterpolator(Interpolator in, Interpolator out) {
            mInInterpolator = in;
            mOutInterpolator = out;
        }

        @Override
        public boolean isStateful() {
            return true;
        }

        @Override
        protected boolean onStateChange(int[] stateSet) {
            boolean result = false;
            // visible is always true, so only the first state change flips mVisible, returns true
            // and starts the animation, unless edit mode or a disabled animation blocks it. Until
            // then draw paints nothing while no animation runs.
            boolean visible = true;
            if (mVisible != visible) {
                result = true;
                mVisible = visible;
                if (!mInEditMode && mAnimEnable)
                    start();
            }
            return result;
        }

        @Override
        protected void onBoundsChange(Rect bounds) {
            mBounds = bounds;

            // Example: bounds 0,0,200,60 with both radii 0 give mY 30, mX 30 and mRadius 30, a
            // pill. mYRadius 12 alone gives 12 for both; mXRadius 12 alone gives mX 12 and mY 30.
            mY = mYRadius > 0 ? mYRadius : bounds.exactCenterY();
            mX = mXRadius > 0 ? mXRadius : (mY > 0 ? mY : bounds.exactCenterX());

            mRadius = ((float) Math.min(bounds.width(), bounds.height())) / 2.0f;
        }

        @Override
        public void draw(Canvas canvas) {
            canvas.setDrawFilter(mPFDF);
            if (!mRunning) {
                if (mVisible) {
                    drawRect(canvas);
                    drawBorder(canvas);
                }
            } else {
                // While visible, the circle grows from 0 to mRadius through the in-interpolator;
                // otherwise it shrinks through the out-interpolator. It is drawn between the
                // rectangle and the border, with mPaint as drawRect left it (fill, rectangle
                // colour).
                float r = mVisible ? (mInInterpolator.getInterpolation(mAnimProgress) * mRadius) : ((1 - mOutInterpolator.getInterpolation(mAnimProgress)) * mRadius);
                drawRect(canvas);

                if (mBounds != null)
                    canvas.drawCircle(mBounds.exactCenterX(), mBounds.exactCenterY(), r, mPaint);
                drawBorder(canvas);
            }
        }

        /**
         * 绘制矩形
         *
         * @param canvas
         */
        private void drawRect(Canvas canvas) {
            mPaint.setStyle(Paint.Style.FILL);
            mPaint.setColor(mRectColor);
            canvas.drawRoundRect(new RectF(mBounds), mX, mY, mPaint);

            // The highlight oval sits at the right end, 2*mY wide before insets of mY/5 on each
            // side, and is stroked at mY/8. It holds a 30-degree arc from 295 degrees and a
            // 4-degree dot 20 degrees after that arc. Example: mY 30 gives an inset of 6 and a
            // stroke of 3.75.
            if (lightEffect) {
                Paint paint = new Paint();
                paint.setAntiAlias(true);
                paint.setColor(Color.WHITE);
                paint.setStrokeWidth(mY / 4 / 2);
                paint.setStrokeCap(Paint.Cap.ROUND);
                paint.setStyle(Paint.Style.STROKE);
                RectF oval = new RectF();
                oval.left = (float) (mBounds.right - mY * 2 + mY / 5);
                oval.top = (float) (mBounds.top + mY / 5);
                oval.right = (float) (mBounds.right - mY / 5);
                oval.bottom = (float) (mBounds.bottom - mY / 5);

                float startAngle = 295;
                float sweepAngle = 30;

                canvas.drawArc(oval, startAngle, sweepAngle, false, paint);


                canvas.drawArc(oval, (float) (startAngle + sweepAngle + 20), 4, false, paint);
            }
        }

        /**
         * 绘制边缘
         *
         * @param canvas
         */
        private void drawBorder(Canvas canvas) {
            // The border is inset by the full border width on each side; a width of 0 draws
            // nothing.
            if (mBorderWidth > 0) {
                mPaint.setStyle(Paint.Style.STROKE);
                mPaint.setColor(mBorderColor);
                mPaint.setStrokeWidth(mBorderWidth);
                canvas.drawRoundRect(new RectF(mBounds.left + mBorderWidth
                        , mBounds.top + mBorderWidth
                        , mBounds.right - mBorderWidth
                        , mBounds.bottom - mBorderWidth)
                        , mX, mY, mPaint);
            }
        }

        @Override
        public void setAlpha(int alpha) {
            mPaint.setAlpha(alpha);
        }

        @Override
        public void setColorFilter(ColorFilter cf) {
            mPaint.setColorFilter(cf);
        }

        @Override
        public int getOpacity() {
            return PixelFormat.TRANSLUCENT;
        }

        private void resetAnimation() {
            mStartTime = SystemClock.uptimeMillis();
            mAnimProgress = 0.0f;
        }

        @Override
        public void start() {
            resetAnimation();
            // The first frame comes about 16 ms later, and scheduleSelf below marks the animation
            // as running.
            scheduleSelf(mUpdater, SystemClock.uptimeMillis() + 16);
            invalidateSelf();
        }

        @Override
        public void stop() {
            mRunning = false;
            unscheduleSelf(mUpdater);
            invalidateSelf();
        }

        @Override
        public boolean isRunning() {
            return mRunning;
        }

        @Override
        public void scheduleSelf(Runnable what, long when) {
            // Sets mRunning on every scheduling, including update's reschedules, so isRunning
            // stays true between frames.
            mRunning = true;
            super.scheduleSelf(what, when);
        }

        private void update() {
            long now = SystemClock.uptimeMillis();

            // Example: 500 ms elapsed with the default 1000 ms duration gives 0.5. Progress stops
            // at 1, which ends the rescheduling, and the last invalidate draws the rectangle and
            // border without the circle.
            mAnimProgress = Math.min(1f, (float) (now - mStartTime) / mAnimDuration);

            if (mAnimProgress == 1.0f)
                mRunning = false;

            if (isRunning()) {
                scheduleSelf(mUpdater, SystemClock.uptimeMillis() + 16);
            }

            invalidateSelf();
        }
    }
}
