/*
 * A ViewPager that draws a placeholder layout while one is set and the adapter is empty, either
 * once or tiled down the view, and sweeps a shimmer band across it. A ValueAnimator moves
 * shimmerOffset horizontally and invalidates the view. Each dispatchDraw paints the placeholder
 * and children, copies the same content into an alpha-only mask bitmap shifted by -shimmerOffset,
 * then paints a gradient rectangle shifted by +shimmerOffset. That rectangle's shader keeps the
 * gradient only where the mask has content. startShimmer waits for a pre-draw when the view has no
 * width yet, and the parameter setters rebuild the animator, paint and mask while a shimmer runs.
 */
package com.evrodor.common.widget.skeleton;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ComposeShader;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewpager.widget.PagerAdapter;

import com.evrodor.common.widget.MViewPager;
import com.evrodor.yeemiao.R;

public class SkeletonViewPager extends MViewPager {


    /**
     * Valid ranges enforced by the setters. The angle is in degrees, and the mask and gradient
     * widths are fractions.
     */
    private static final byte DEFAULT_ANGLE = 0;
    private static final byte MIN_ANGLE = -45;
    private static final byte MAX_ANGLE = 45;

    private static final byte MIN_MASK_WIDTH = 0;
    private static final byte MAX_MASK_WIDTH = 1;

    private static final byte MIN_GRADIENT_CENTER_WIDTH = 0;
    private static final byte MAX_GRADIENT_CENTER_WIDTH = 1;

    private static final int DEFAULT_DURATION = 1500;

    private Paint shimmerPaint;
    /**
     * Band rectangle, built from the view size the first time an animator is made and reused after
     * that.
     */
    private Rect maskRect;
    /**
     * cachedMaskBitmap is the alpha-only copy of the content that the shimmer paint samples.
     * maskBitmap holds it only during a draw.
     */
    private Bitmap maskBitmap, cachedMaskBitmap;
    private Canvas maskCanvas;

    private int shimmerAngle;
    private float maskWidth, gradientCenterColorWidth;
    private int shimmerDuration;
    private boolean autoStart;
    private int shimmerColor;

    private View placeholderView;
    /**
     * Current horizontal shift of the band in pixels, set by the animator.
     */
    private int shimmerOffset;
    private boolean useLayoutPlaceholder;
    private boolean useRepeatedPlaceholder;
    private int placeholderLayoutId;
    private volatile boolean reverseAnimation;

    private volatile boolean animating;
    private ValueAnimator shimmerAnimator;

    private ViewTreeObserver.OnPreDrawListener preDrawListener;
    /**
     * Cancels a start that was deferred to the next pre-draw.
     */
    private volatile boolean stopped = false;

    public SkeletonViewPager(@NonNull Context context) {
        super(context);
        // -1 means no placeholder until a set*PlaceholderLayout method is called.
        // inflatePlaceholder ignores values not above zero.
        placeholderLayoutId = -1;
        readAttributes(null);
    }

    public SkeletonViewPager(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        placeholderLayoutId = -1;
        readAttributes(attrs);
    }

    private void readAttributes(AttributeSet attributeSet) {
        // Clears the flag that ViewGroups set by default, which lets the framework skip this
        // view's own drawing.
        setWillNotDraw(false);
        // Attributes are read by index from the ShimmerLayout styleable. The defaults are angle 0,
        // duration 1500 ms, mask width 0.5 and center width 0.1.
        TypedArray typedArray = getContext().getTheme().obtainStyledAttributes(attributeSet, com.evrodor.yeemiao.R.styleable.ShimmerLayout, 0, 0);
        try {
            shimmerAngle = typedArray.getInteger(0, DEFAULT_ANGLE);
            shimmerDuration = typedArray.getInteger(1, DEFAULT_DURATION);
            shimmerColor = typedArray.getColor(3, getResources().getColor(R.color.dn));
            autoStart = typedArray.getBoolean(2, false);
            maskWidth = typedArray.getFloat(5, 0.5f);
            gradientCenterColorWidth = typedArray.getFloat(4, 0.1f);
            reverseAnimation = typedArray.getBoolean(6, false);
        } finally {
            typedArray.recycle();
        }
    }

    private void inflatePlaceholder(int placeholderResId) {
        // Inflates only once, and only after a measure pass has given this view a positive size.
        if ((useLayoutPlaceholder || useRepeatedPlaceholder) && placeholderResId > 0) {
            if (placeholderView == null && this.getMeasuredWidth() > 0 && this.getMeasuredHeight() > 0) {
                LayoutInflater layoutInflater = LayoutInflater.from(getContext());
                // Inflated without attaching, so it never becomes a page. drawPlaceholder draws it
                // directly.
                placeholderView = layoutInflater.inflate(placeholderResId, this, false);
                int objWidthMeasureSpec = MeasureSpec.makeMeasureSpec(getMeasuredWidth(), MeasureSpec.EXACTLY);
                // Width is forced to this view's width while height is left free, so a tall
                // placeholder keeps its own height for tiling.
                int objHeightMeasureSpec = MeasureSpec.makeMeasureSpec(getMeasuredHeight(), MeasureSpec.UNSPECIFIED);
                objWidthMeasureSpec = getChildMeasureSpec(objWidthMeasureSpec, getPaddingLeft() + getPaddingRight(), placeholderView.getLayoutParams().width);
                objHeightMeasureSpec = getChildMeasureSpec(objHeightMeasureSpec, getPaddingTop() + getPaddingBottom(), placeholderView.getLayoutParams().height);
                placeholderView.measure(objWidthMeasureSpec, objHeightMeasureSpec);
                // Laid out at the origin. Drawing translates the canvas for each copy.
                placeholderView.layout(0, 0, placeholderView.getMeasuredWidth(), placeholderView.getMeasuredHeight());
            }
        }
    }

    @Override
    public void setAdapter(@Nullable PagerAdapter adapter) {
        // Real content ends placeholder mode.
        useLayoutPlaceholder = false;
        useRepeatedPlaceholder = false;
        stopShimmer();
        super.setAdapter(adapter);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Runs after every measure, but inflatePlaceholder does nothing once the placeholder view
        // exists.
        inflatePlaceholder(placeholderLayoutId);
    }


    public void setPlaceholderLayout(int layoutId) {
        useLayoutPlaceholder = true;
        placeholderLayoutId = layoutId;
        // Passing the current values back through the setters validates them, including those read
        // from XML, and throws if any is out of range.
        setMaskWidth(maskWidth);
        setGradientCenterColorWidth(gradientCenterColorWidth);
        setShimmerAngle(shimmerAngle);
        startShimmer();
        this.invalidate();
    }


    /**
     * Same as setPlaceholderLayout, except drawPlaceholder tiles the layout down the full height.
     */
    public void setRepeatedPlaceholderLayout(int layoutId) {
        useRepeatedPlaceholder = true;
        placeholderLayoutId = layoutId;
        setMaskWidth(maskWidth);
        setGradientCenterColorWidth(gradientCenterColorWidth);
        setShimmerAngle(shimmerAngle);
        startShimmer();
        this.invalidate();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Restarts a shimmer that onDetachedFromWindow stopped.
        if (useLayoutPlaceholder || useRepeatedPlaceholder) {
            startShimmer();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        stopShimmer();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // The shimmer path also runs while animating without a placeholder. A zero-sized view uses
        // plain drawing.
        if ((useLayoutPlaceholder || useRepeatedPlaceholder || animating) && getWidth() > 0 && getHeight() > 0) {
            drawShimmer(canvas);
        } else {
            super.dispatchDraw(canvas);
        }
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        if (visibility == VISIBLE) {
            // Becoming visible restarts the shimmer only when autoStart is set, while any other
            // visibility stops it.
            if (autoStart) {
                startShimmer();
            }

        } else {
            stopShimmer();
        }
    }

    public void startShimmer() {
        // Does nothing while a shimmer is already running.
        if (animating) {
            return;
        }
        stopped = false;

        // Before layout the width is 0, which getShimmerAnimation would use as the end point, so
        // the start waits for the next pre-draw. The listener removes itself and retries unless
        // stopShimmer ran in between.
        if (getWidth() == 0) {
            preDrawListener = new ViewTreeObserver.OnPreDrawListener() {
                @Override
                public boolean onPreDraw() {
                    getViewTreeObserver().removeOnPreDrawListener(this);
                    if (!stopped) {
                        startShimmer();
                    }
                    return true;
                }
            };
            getViewTreeObserver().addOnPreDrawListener(preDrawListener);

        } else {
            Animator shimmerAnimation = getShimmerAnimation();
            if (!stopped) {
                shimmerAnimation.start();
                // animating is set only after a real start, so restartIfAnimating and the early
                // return above ignore a shimmer that never ran.
                animating = true;
            }
        }
    }

    public void stopShimmer() {
        // Setting stopped also blocks the retry in a pending listener and the start inside
        // startShimmer.
        if (preDrawListener != null) {
            stopped = true;
            getViewTreeObserver().removeOnPreDrawListener(preDrawListener);
        }
        // Ending the animator, dropping the paint and recycling the mask means the next start
        // rebuilds all three.
        resetShimmer();
    }

    public void setShimmerColor(int shimmerColor) {
        this.shimmerColor = shimmerColor;
        restartIfAnimating();
    }

    public void setShimmerAnimationDuration(int durationMillis) {
        this.shimmerDuration = durationMillis;
        restartIfAnimating();
    }


    public void setAnimationReversed(boolean isReversed) {
        this.reverseAnimation = isReversed;
        restartIfAnimating();
    }

    /**
     * Angle in degrees, from -45 to 45 inclusive. Values out of range throw.
     */
    public void setShimmerAngle(int shimmerAngle) {
        if (shimmerAngle < MIN_ANGLE || MAX_ANGLE < shimmerAngle) {
            throw new IllegalArgumentException(String.format("shimmerAngle value must be between %d and %d", MIN_ANGLE, MAX_ANGLE));
        }
        this.shimmerAngle = shimmerAngle;
        restartIfAnimating();
    }

    /**
     * Fraction of half the view width, above 0 and at most 1.
     */
    public void setMaskWidth(float maskWidth) {
        if (maskWidth <= MIN_MASK_WIDTH || MAX_MASK_WIDTH < maskWidth) {
            throw new IllegalArgumentException(String.format("maskWidth value must be higher than %d and less or equal to %d", MIN_MASK_WIDTH, MAX_MASK_WIDTH));
        }
        this.maskWidth = maskWidth;
        restartIfAnimating();
    }

    /**
     * Fraction of the gradient that holds the solid color, strictly between 0 and 1.
     */
    public void setGradientCenterColorWidth(float gradientCenterColorWidth) {
        if (gradientCenterColorWidth <= MIN_GRADIENT_CENTER_WIDTH || MAX_GRADIENT_CENTER_WIDTH <= gradientCenterColorWidth) {
            throw new IllegalArgumentException(String.format("gradientCenterColorWidth value must be higher than %d and less than %d", MIN_GRADIENT_CENTER_WIDTH, MAX_GRADIENT_CENTER_WIDTH));
        }
        this.gradientCenterColorWidth = gradientCenterColorWidth;
        restartIfAnimating();
    }

    /**
     * These parameters are baked into the animator, paint and mask, so a change takes effect only
     * when they are rebuilt.
     */
    private void restartIfAnimating() {
        if (animating) {
            resetShimmer();
            startShimmer();
        }
    }

    private void drawShimmer(Canvas canvas) {
        // The normal frame comes first, with the placeholder under the real pages.
        drawPlaceholder(canvas);

        super.dispatchDraw(canvas);

        // make sure a mask bitmap exists before drawing
        maskBitmap = getMaskBitmap();
        if (maskBitmap == null) {
            return;
        }

        if (maskCanvas == null) {
            maskCanvas = new Canvas(maskBitmap);
        }
        // Clears the previous frame's mask, since the bitmap is reused across frames.
        maskCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);

        maskCanvas.save();
        // Shifting left by the band offset lines the mask up with the band, which is drawn shifted
        // right by the same amount. The band therefore samples the content beneath it.
        maskCanvas.translate(-shimmerOffset, 0);

        drawPlaceholder(maskCanvas);
        super.dispatchDraw(maskCanvas);
        maskCanvas.restore();

        drawShimmerOverlay(canvas);

        // cleanup
        maskBitmap = null;
    }

    private void drawShimmerOverlay(Canvas canvas) {
        // Built once per start. Its shader captures the mask bitmap present on the first frame,
        // which stays the same object until releaseMaskBitmap runs.
        initShimmerPaint();
        canvas.save();
        try {
            // Moves the band to its animated position across the view.
            canvas.translate(shimmerOffset, 0);
            canvas.drawRect(this.maskRect.left, 0.0F, (float) this.maskRect.width(), (float) this.maskRect.height(), this.shimmerPaint);
        } catch (Exception e) {
            e.printStackTrace();
        }
        canvas.restore();
    }

    private void drawPlaceholder(Canvas canvas) {
        if ((this.useLayoutPlaceholder || this.useRepeatedPlaceholder)) {
            // Placeholders show only while there are no pages.
            if (getAdapter() == null || getAdapter().getCount() == 0) {
                int h = getMeasuredHeight();
                if (this.placeholderView != null) {
                    int placeholderH = placeholderView.getMeasuredHeight();
                    if (useLayoutPlaceholder) {
                        placeholderView.draw(canvas);
                    } else if (this.useRepeatedPlaceholder && placeholderH > 0) {

                        // Tiles from the top until the height is covered. For example, height 500
                        // and tiles of 120 draw at 0, 120, 240, 360 and 480, with the last one cut
                        // off. The placeholderH > 0 check keeps a zero tile height from stalling
                        // the loop.
                        for (int i = 0; i < h; i += placeholderH) {
                            canvas.save();
                            canvas.translate(0, i);
                            placeholderView.draw(canvas);
                            canvas.restore();
                        }
                    }
                }
            }
        }
    }

    private void resetShimmer() {
        if (shimmerAnimator != null) {
            // Ends and detaches the animator so it no longer moves shimmerOffset or invalidates.
            shimmerAnimator.end();
            shimmerAnimator.removeAllUpdateListeners();
        }
        shimmerAnimator = null;
        // Dropping the paint makes initShimmerPaint rebuild the gradient with the current color,
        // angle and widths.
        shimmerPaint = null;
        animating = false;
        this.releaseMaskBitmap();
    }

    private void releaseMaskBitmap() {
        maskCanvas = null;
        if (cachedMaskBitmap != null) {
            // Frees the bitmap's pixels. maskCanvas is dropped too, since it draws into this
            // bitmap.
            cachedMaskBitmap.recycle();
            cachedMaskBitmap = null;
        }
    }

    private Bitmap getMaskBitmap() {
        if (cachedMaskBitmap == null) {
            // The mask is band width by full view height, created on first draw. It is null if
            // allocation fails, and drawShimmer then skips the overlay.
            cachedMaskBitmap = createMaskBitmap(maskRect.width(), getHeight());
        }
        return cachedMaskBitmap;
    }

    private void initShimmerPaint() {
        if (shimmerPaint != null) {
            return;
        }

        int shimmerLineColor = getTransparentColor(shimmerColor);
        // Length of the gradient line: half the width times maskWidth, with integer halving. For
        // example, width 1001 and 0.5 give 500 * 0.5 = 250.
        float shimmerLineRight = getWidth() / 2 * maskWidth;
        float finalX;
        // The gradient starts at the bottom edge for non-negative angles and at the top for
        // negative ones. finalX is used as a y coordinate.
        if (shimmerAngle >= 0) {
            finalX = getHeight();
        } else {
            finalX = 0;
        }

        // The gradient axis points along shimmerAngle. At 0 degrees it runs horizontally from x 0
        // to shimmerLineRight.
        float deltaX = (float) Math.cos(Math.toRadians(shimmerAngle)) * shimmerLineRight;
        float deltaY = (float) Math.sin(Math.toRadians(shimmerAngle)) * shimmerLineRight;
        LinearGradient gradient = new LinearGradient(0, finalX, deltaX, finalX + deltaY,
                new int[]{
                        shimmerLineColor,
                        shimmerColor,
                        shimmerColor,
                        shimmerLineColor,
                },
                getGradientColorDistribution(),
                Shader.TileMode.CLAMP);
        BitmapShader maskShader = new BitmapShader(maskBitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        // DST_IN keeps the gradient only where the mask has alpha, so the band lights up content
        // and leaves empty areas clear.
        ComposeShader composeShader = new ComposeShader(gradient, maskShader, PorterDuff.Mode.DST_IN);

        shimmerPaint = new Paint();
        shimmerPaint.setAntiAlias(true);
        shimmerPaint.setDither(true);
        shimmerPaint.setFilterBitmap(true);
        shimmerPaint.setShader(composeShader);
    }

    private Animator getShimmerAnimation() {
        if (shimmerAnimator != null) {
            return shimmerAnimator;
        }
        if (maskRect == null) {
            maskRect = createMaskRect();
        }

        int animationToX = getWidth();
        int animationFromX;

        // The band starts off-screen to the left, one full width back or one band width if the
        // band is wider. For example, width 1000 and band 302 give a range of -1000 to 1000, a
        // travel of 2000.
        if (getWidth() > maskRect.width()) {
            animationFromX = -animationToX;
        } else {
            animationFromX = -maskRect.width();
        }

        int maskRectWidth = maskRect.width();
        int start = animationFromX;
        int shimmerDistance = animationToX - animationFromX;

        // the animated value is the distance travelled from the start position
        shimmerAnimator = reverseAnimation ? ValueAnimator.ofInt(shimmerDistance, 0) : ValueAnimator.ofInt(0, shimmerDistance);
        shimmerAnimator.setDuration(shimmerDuration);
        shimmerAnimator.setRepeatCount(ValueAnimator.INFINITE);
        shimmerAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                shimmerOffset = start + (Integer) animation.getAnimatedValue();
                // Skips invalidating while the band is still entirely to the left of the view.
                if (shimmerOffset + maskRectWidth >= 0) {
                    invalidate();
                }
            }
        });
        return shimmerAnimator;
    }

    private Bitmap createMaskBitmap(int bitmapWidth, int bitmapHeight) {
        Bitmap result = null;
        try {
            // ALPHA_8 stores only coverage, which is all the DST_IN mask reads.
            result = Bitmap.createBitmap(bitmapWidth, bitmapHeight, Bitmap.Config.ALPHA_8);
        } catch (OutOfMemoryError e) {
            // On OutOfMemoryError the result stays null and a collection is requested.
            System.gc();
        }
        return result;
    }

    private int getTransparentColor(int color) {
        // Same RGB with zero alpha, used for the gradient's two outer stops.
        return Color.argb(0, Color.red(color), Color.green(color), Color.blue(color));
    }

    private Rect createMaskRect() {
        return new Rect(0, 0, calculateMaskWidth(), getHeight());
    }

    /**
     * Band width for the slanted gradient: base / cos(angle) + height * tan(angle). For example,
     * width 1000, maskWidth 0.5, angle 20 and height 100 give 250 / 0.9397 + 100 * 0.364 = 266.0 +
     * 36.4, truncated to 302.
     */
    private int calculateMaskWidth() {
        double maskWidthValue = getWidth() / 2 * maskWidth;
        return (int) ((maskWidthValue / Math.cos(Math.toRadians(Math.abs(shimmerAngle)))) + (getHeight() * Math.tan(Math.toRadians(Math.abs(shimmerAngle)))));
    }

    /**
     * Stops for the four gradient colors, with the solid color in a centered span of
     * gradientCenterColorWidth. For example, 0.1 gives 0, 0.45, 0.55 and 1.
     */
    private float[] getGradientColorDistribution() {
        float[] distribution = new float[4];
        distribution[0] = 0;
        distribution[3] = 1;
        distribution[1] = 0.5f - gradientCenterColorWidth / 2;
        distribution[2] = 0.5f + gradientCenterColorWidth / 2;
        return distribution;
    }
}
