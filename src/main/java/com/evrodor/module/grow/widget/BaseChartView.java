/*
 * Draws a chart in a fixed order on every frame: the background first, then nothing while loading,
 * a centred error text, or the subclass frame and data. The first full draw starts the subclass's
 * entry animation, whose frames go to onAnimationUpdate and redraw until it ends. Touches reach
 * the GestureDetector only while scrolling along X is enabled, and both drags and flings end in
 * the subclass's scrollBy.
 */
package com.evrodor.module.grow.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.DecelerateInterpolator;

/**
 * Base of the hand-drawn charts: shared paints and the content rectangle (the view less its
 * padding), the loading / error states, the entry animation that subclasses build in
 * {@link #createAnimator()}, and horizontal drag / fling scrolling passed to {@link #scrollBy(float)}.
 */
public abstract class BaseChartView extends View {

    /** Which touch movements scroll the chart. */
    public enum EventType {
        EVENT_NONE, EVENT_X
    }

    /**
     * Scrolling needs both this set to EVENT_X and scrollable true; otherwise touches fall through
     * to View's own handling.
     */
    protected EventType eventType = EventType.EVENT_NONE;

    protected Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    protected Paint drawPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    protected Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    protected Paint legendPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    protected Path linePath = new Path();

    /** The drawing area: the view's bounds less its padding, set on measure. */
    protected RectF contentRect = new RectF();

    protected int bgColor = Color.WHITE;
    protected int axisColor = Color.rgb(0xE5, 0xE5, 0xE5);
    protected int axisLineWidth;
    protected boolean showAxisLine = true;
    protected boolean showGridLine = true;

    /** Horizontal scroll offset of the data, 0 or negative. */
    protected int offsetX;
    protected boolean scrollable;
    /**
     * Kept so that a new touch-down or a new fling can cancel the running fling.
     */
    protected ValueAnimator scrollAnimator;

    /** 0 when the layout was (re)computed for new data or size. */
    protected int layoutState;

    /**
     * Set on the first full draw so the entry animation starts once; clearing it makes the next
     * full draw start it again.
     */
    protected boolean animationStarted;
    /**
     * Set by the entry animator's end listener, including after a cancel, since cancel still calls
     * onAnimationEnd.
     */
    protected boolean animationEnded;
    /**
     * Turns true on the first draw after the animation ended and is never reset here.
     */
    protected boolean dataShown;
    private int animDuration = 1000;
    private ValueAnimator animator;

    private boolean loading;
    private String loadingError;

    private final GestureDetector gestureDetector;

    public BaseChartView(Context context) {
        this(context, null);
    }

    public BaseChartView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BaseChartView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        axisLineWidth = dp2px(context, 1);
        textPaint.setColor(Color.GRAY);
        textPaint.setTextSize(dp2px(context, 12));
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // A touch-down stops a fling in progress so the finger catches the moving chart;
                // returning true keeps the gesture's later events coming.
                if (scrollAnimator != null && scrollAnimator.isRunning()) {
                    scrollAnimator.cancel();
                }
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                if (!scrollable || eventType != EventType.EVENT_X) {
                    return false;
                }
                // distanceX is the old position less the new, so it is negated: a finger moving
                // right by 10 px gives distanceX -10 and scrollBy(10).
                scrollBy(-distanceX);
                invalidate();
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                if (!scrollable || eventType != EventType.EVENT_X) {
                    return false;
                }
                startFling(velocityX);
                return true;
            }
        });
        // Called last from this constructor, so an override runs before the subclass's own field
        // initialisers and constructor body.
        initAttrs(context, attrs, defStyle);
    }

    /** Reads the view's attributes; subclasses set their own defaults here. */
    public void initAttrs(Context context, AttributeSet attrs, int defStyle) {
    }

    public static int dp2px(Context context, float dp) {
        // Rounds to the nearest pixel: 1dp at density 2.75 gives 2.75 + 0.5 = 3.25, truncated to
        // 3.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    protected float getTextHeight(Paint paint) {
        Paint.FontMetrics fm = paint.getFontMetrics();
        return fm.descent - fm.ascent;
    }

    /** Distance from the top of a text line to its baseline. */
    protected float getTextBaseline(Paint paint) {
        return -paint.getFontMetrics().ascent;
    }

    protected float getTextWidth(Paint paint, String text) {
        return text == null ? 0 : paint.measureText(text);
    }

    public void setLoading(boolean loading) {
        this.loading = loading;
        if (loading) {
            // Starting a new load clears the old error, so it is not shown once loading ends.
            loadingError = null;
        }
        invalidate();
    }

    public void setLoadingError(String error) {
        // An error ends loading; a null or empty error makes the next draw show the chart instead.
        this.loading = false;
        this.loadingError = error;
        invalidate();
    }

    public void setAnimDuration(int animDuration) {
        this.animDuration = animDuration;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // contentRect is refreshed on every measure pass, so subclasses should read it while
        // drawing, not at construction.
        contentRect.set(getPaddingLeft(), getPaddingTop(),
                getMeasuredWidth() - getPaddingRight(), getMeasuredHeight() - getPaddingBottom());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawColor(bgColor);
        if (loading) {
            return;
        }
        if (!TextUtils.isEmpty(loadingError)) {
            textPaint.setColor(Color.GRAY);
            textPaint.setTextAlign(Paint.Align.CENTER);
            // The baseline sits at the vertical middle, so the text appears just above centre.
            // Alignment goes back to LEFT because textPaint is shared with the subclass's drawing.
            canvas.drawText(loadingError, getWidth() / 2f, getHeight() / 2f, textPaint);
            textPaint.setTextAlign(Paint.Align.LEFT);
            return;
        }
        drawContent(canvas);
        // Loading and error draws return before this point, so the animation starts only once data
        // is really drawn.
        if (!animationStarted) {
            animationStarted = true;
            startAnimation();
        }
        drawData(canvas);
        if (animationEnded) {
            // dataShown lags animationEnded by one draw; the end listener's invalidate supplies
            // that draw.
            dataShown = true;
        }
    }

    private void startAnimation() {
        if (animator != null) {
            animator.cancel();
        }
        animator = createAnimator();
        // With no animator, animationEnded is left unchanged, so dataShown follows only if a
        // subclass sets animationEnded.
        if (animator == null) {
            return;
        }
        // Cleared before starting, so dataShown cannot turn true mid-animation.
        animationEnded = false;
        animator.setDuration(animDuration);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                BaseChartView.this.onAnimationUpdate(animation);
                invalidate();
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                animationEnded = true;
                invalidate();
            }
        });
        animator.start();
    }

    private void startFling(float velocityX) {
        if (scrollAnimator != null && scrollAnimator.isRunning()) {
            scrollAnimator.cancel();
        }
        // The fling speed decays to zero; each frame scrolls by the speed times the frame time.
        scrollAnimator = ValueAnimator.ofFloat(velocityX, 0f);
        scrollAnimator.setDuration(800);
        scrollAnimator.setInterpolator(new DecelerateInterpolator());
        scrollAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            // Play time of the previous frame; -1 makes the first frame only record the time,
            // since there is no interval yet.
            long lastTime = -1;

            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                long time = animation.getCurrentPlayTime();
                if (lastTime >= 0) {
                    float velocity = (float) animation.getAnimatedValue();
                    // Example: 1200 px/s over a 16 ms frame scrolls 1200 * 16 / 1000 = 19.2 px, in
                    // the same direction as the fling.
                    scrollBy(velocity * (time - lastTime) / 1000f);
                    invalidate();
                }
                lastTime = time;
            }
        });
        scrollAnimator.start();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (scrollable && eventType == EventType.EVENT_X) {
            // Stops ancestors from intercepting the rest of this gesture, so a scrolling parent
            // does not take a horizontal drag.
            getParent().requestDisallowInterceptTouchEvent(true);
            // Because onDown returns true, the view keeps receiving the gesture's later events.
            return gestureDetector.onTouchEvent(event);
        }
        return super.onTouchEvent(event);
    }

    /** Draws the frame: grid, axes, labels, legend. */
    public abstract void drawContent(Canvas canvas);

    /** Draws the data, at the current animation progress and scroll offset. */
    public abstract void drawData(Canvas canvas);

    /** The entry animation, or null for none. */
    protected abstract ValueAnimator createAnimator();

    /**
     * Runs on every entry-animation frame before the view is invalidated; subclasses copy the
     * animated value into their drawing state.
     */
    protected abstract void onAnimationUpdate(ValueAnimator animation);

    /** Moves the data horizontally by distanceX pixels. */
    protected abstract void scrollBy(float distanceX);
}
