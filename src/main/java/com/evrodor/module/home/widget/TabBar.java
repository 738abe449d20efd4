/*
 * Draws a horizontal tab strip: a translucent background with rounded top corners, a white
 * indicator that slides between equal-width tabs, and centered labels whose color and height blend
 * as the indicator passes over them. Labels and the tab count come from a TabAdapter. A touch that
 * stays within the touch slop picks the tab under the finger, reports it through onTabSelected and
 * animates scrollX to that tab's left edge; onDraw reads scrollX on each frame. selectTab and
 * jumpToTab drive a second animator on currentPosition, and each of its steps requests a new
 * layout. onMeasure computes tabWidth and the background path, so taps map to tabs only after a
 * layout that follows setTabAdapter.
 */
package com.evrodor.module.home.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.rey.material.util.ColorUtil;
import com.evrodor.yeemiao.R;

public class TabBar extends View {

    private static final int NO_SELECTION = -1;
    /**
     * Index of the tab last chosen by a tap. It starts at 0, so a first tap on tab 0 changes
     * nothing, and onDraw uses it to color the resting selected label.
     */
    private int selectedPosition;
    /**
     * Rounded coordinates where the tracked pointer went down. Later moves are measured from here
     * to decide whether the gesture is still a tap.
     */
    private int downX;
    private int downY;
    private int touchSlop;
    /**
     * Squared slop, so the move check compares squared distances and needs no square root; a slop
     * of 8 px gives 64.
     */
    private int touchSlopSquared;
    /**
     * Set on ACTION_DOWN and cleared once the pointer strays past the slop. Only a gesture that
     * keeps it true selects a tab on ACTION_UP.
     */
    private boolean isTap;
    /**
     * Width of one tab, set in onMeasure. It is 0 before measuring and when the adapter is missing
     * or empty.
     */
    private int tabWidth;
    private RectF arcRect;
    private final Paint indicatorPaint;
    /**
     * Fractions that shape the drawing: the background's top inset as a share of the view height,
     * and the width and height of the indicator's flared feet.
     */
    private final float topInsetRatio = 0.083f;
    private final float arcRatio = 0.019f;
    private final float arcHeightRatio = 0.145f;
    private final int cornerRadius;
    private final Paint textPaint;
    private float textOffset;
    private final int selectedColor;
    private final int unselectedColor;
    /**
     * Left edge in pixels of the sliding indicator. scrollToItem animates it to tabWidth *
     * position.
     */
    private int scrollX = 0;
    private int currentPosition = 0;
    /**
     * Set by selectTab and jumpToTab and read by onDraw to size and fade the overlay indicator.
     */
    int targetPosition;
    int startPosition;
    private final Path backgroundPath;
    private final Paint backgroundPaint;
    private final Path indicatorPath;
    private ValueAnimator scrollAnimator, indicatorAnimator;
    /**
     * True after jumpToTab and false after selectTab. While it is true, touches go to View's
     * default handling and onDraw always paints the overlay indicator.
     */
    private boolean jumpMode;
    /**
     * Tracks window attachment, so moveIndicatorTo animates only while the view is attached.
     */
    private boolean attached;
    private TabAdapter adapter;
    /**
     * Id of the pointer whose movement is tracked; it is -1 before any touch.
     */
    private int activePointerId = -1;

    /**
     * Supplies the labels and the tab count. onTabSelected is called for each tap that changes
     * selectedPosition, before the scroll animation starts.
     */
    public interface TabAdapter {
        String getLabel(int position);

        int getCount();

        void onTabSelected(int position);
    }

    public void setTabAdapter(TabAdapter adapter) {
        this.adapter = adapter;
        // A new adapter can change the count, so layout is requested and onMeasure recomputes
        // tabWidth.
        requestLayout();
    }


    public TabBar(Context context) {
        this(context, null);
    }

    public TabBar(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TabBar(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        setWillNotDraw(false);
        touchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
        touchSlopSquared = touchSlop * touchSlop;
        // The same dimension sets both the corner radius and the label text size.
        cornerRadius = getResources().getDimensionPixelSize(R.dimen.jc);
        textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setTextSize(getResources().getDimensionPixelSize(R.dimen.jc));
        textPaint.setFakeBoldText(true);
        textPaint.setTextAlign(Paint.Align.CENTER);
        Paint.FontMetrics fontMetrics = textPaint.getFontMetrics();
        // Ascent is negative, so with ascent -30 and descent 8 this is 22. Adding half of it to a
        // center y puts the middle of the text on that y.
        textOffset = -(fontMetrics.ascent + fontMetrics.descent);
        selectedColor = ContextCompat.getColor(getContext(), R.color.e4);
        unselectedColor = ContextCompat.getColor(getContext(), R.color.eb);
        indicatorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        indicatorPaint.setColor(Color.WHITE);
        indicatorPath = new Path();
        backgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        backgroundPaint.setColor(0x33000000);
        backgroundPath = new Path();
        arcRect = new RectF();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // In jump mode, taps never reach the tab selection logic.
        if (jumpMode) {
            return super.onTouchEvent(event);
        }
        final MotionEvent ev = MotionEvent.obtain(event);
        final int action = event.getActionMasked();
        final int pointerIndex = event.getActionIndex();
        switch (action) {
            case MotionEvent.ACTION_DOWN: {
                // A new gesture tracks the first pointer and counts as a tap until movement says
                // otherwise.
                activePointerId = event.getPointerId(0);
                downX = (int) (event.getX() + 0.5f);
                downY = (int) (event.getY() + 0.5f);
                isTap = true;
                break;
            }

            case MotionEvent.ACTION_POINTER_DOWN: {
                // A second finger becomes the tracked pointer, and its down point becomes the new
                // origin for the slop check.
                activePointerId = event.getPointerId(pointerIndex);
                downX = (int) (event.getX(pointerIndex) + 0.5f);
                downY = (int) (event.getY(pointerIndex) + 0.5f);
                break;
            }
            case MotionEvent.ACTION_POINTER_UP: {
                handlePointerUp(event);
                break;
            }

            case MotionEvent.ACTION_MOVE: {
                final int index = event.findPointerIndex(activePointerId);
                // If the tracked pointer is not in this event, the event is reported as unhandled.
                if (index < 0) {
                    return false;
                }

                final int x = (int) (event.getX(index) + 0.5f);
                final int y = (int) (event.getY(index) + 0.5f);
                final int dX = downX - x;
                final int dY = downY - y;
                // Moving 6 px right and 6 px down gives 72, which is more than a squared slop of
                // 64 and ends the tap.
                final int distance = dX * dX + dY * dY;
                if (distance > touchSlopSquared) {
                    isTap = false;
                }
                break;
            }

            case MotionEvent.ACTION_UP: {
                if (isTap) {
                    final int index = event.findPointerIndex(activePointerId);
                    if (index < 0) {
                        return false;
                    }

                    final int x = (int) (event.getX(index) + 0.5f);
                    event.getY(index);
                    if (adapter != null) {
                        // Picks the first tab whose right edge lies past x. With tabWidth 270, x =
                        // 600 fails for i = 0 (270) and i = 1 (540) and matches i = 2 (810).
                        // Leftover pixels past the last tab match nothing.
                        for (int i = 0; i < adapter.getCount(); i++) {
                            if (x < tabWidth * (i + 1)) {
                                scrollToItem(i);
                                break;
                            }
                        }
                    }
                }

                break;
            }
        }
        ev.recycle();
        // Returning true keeps the rest of the gesture coming to this view.
        return true;
    }

    /**
     * Cancels a running indicator animation. Then, if the position differs from currentPosition,
     * it leaves jump mode and records the target that onDraw uses for the overlay fade.
     */
    public void selectTab(int position) {
        if (indicatorAnimator != null && indicatorAnimator.isRunning()) {
            indicatorAnimator.cancel();
        }
        if (currentPosition != position) {
            jumpMode = false;
            targetPosition = position;
            moveIndicatorTo(position);
        }
    }

    /**
     * Works like selectTab, but it enters jump mode, which blocks taps and keeps the overlay
     * drawn, and it records the position as startPosition.
     */
    public void jumpToTab(int position) {
        if (indicatorAnimator != null && indicatorAnimator.isRunning()) {
            indicatorAnimator.cancel();
        }
        if (currentPosition != position) {
            jumpMode = true;
            startPosition = position;
            moveIndicatorTo(position);
        }
    }

    private void moveIndicatorTo(int targetPosition) {
        // Animates only while attached and when currentPosition is above 0. Otherwise the value is
        // set at once and a single layout is requested.
        if (attached && currentPosition > 0) {
            ensureIndicatorAnimator();
            indicatorAnimator.setIntValues(currentPosition, targetPosition);
            indicatorAnimator.setStartDelay(50L);
            indicatorAnimator.start();
        } else {
            currentPosition = targetPosition;
            requestLayout();
        }
    }

    /**
     * Creates the animator lazily; selectTab and jumpToTab share it. Each run replaces the range
     * through setIntValues.
     */
    private void ensureIndicatorAnimator() {
        if (indicatorAnimator == null) {
            indicatorAnimator = new ValueAnimator();
            indicatorAnimator.addUpdateListener(this::onIndicatorUpdate);
            indicatorAnimator.setDuration(250L);
        }
    }

    private void onIndicatorUpdate(ValueAnimator animation) {
        currentPosition = (int) animation.getAnimatedValue();
        requestLayout();
    }

    private void scrollToItem(int newPosition) {
        // A tap on the already selected tab is ignored. A tap during a running scroll is dropped
        // entirely, so neither selectedPosition nor the adapter sees it.
        if (selectedPosition != newPosition) {
            if (scrollAnimator != null && scrollAnimator.isRunning()) {
                return;
            }
            selectedPosition = newPosition;
            // The only caller runs inside an adapter null check, so the adapter is set here.
            adapter.onTabSelected(newPosition);
            if (scrollAnimator == null) {
                scrollAnimator = new ValueAnimator();
                scrollAnimator.addUpdateListener(this::onScrollUpdate);
                scrollAnimator.setDuration(250L);
            }
            // Animates from wherever scrollX is now. With tabWidth 270 and position 2, the end
            // value is 540.
            scrollAnimator.setIntValues(scrollX, tabWidth * newPosition);
            scrollAnimator.start();
        }
    }

    private void onScrollUpdate(ValueAnimator animation) {
        scrollX = (int) animation.getAnimatedValue();
        // Only the drawing changes, so invalidating is enough and no layout is needed.
        invalidate();
    }

    private void handlePointerUp(MotionEvent event) {
        final int pointerIndex = event.getActionIndex();
        final int pointerId = event.getPointerId(pointerIndex);

        if (pointerId == activePointerId) {
            // If the lifting finger was the tracked one, tracking moves to the remaining finger:
            // index 1 when index 0 lifts, otherwise index 0. The slop origin restarts there.
            final int newPointerIndex = pointerIndex == 0 ? 1 : 0;
            activePointerId = event.getPointerId(newPointerIndex);
            downX = (int) (event.getX(newPointerIndex) + 0.5f);
            downY = (int) (event.getY(newPointerIndex) + 0.5f);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        attached = true;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        attached = false;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec), currentPosition);

        int viewWidth = getMeasuredWidth();
        int viewHeight = getMeasuredHeight();
        if (adapter != null && adapter.getCount() > 0) {
            // Integer division: with 1080 px and 4 tabs each tab is 270 px wide, and any leftover
            // pixels on the right are not part of a tab. A count of 0 leaves the width at 0.
            tabWidth = getMeasuredWidth() / adapter.getCount();
        } else {
            tabWidth = 0;
        }

        float topInset = viewHeight * topInsetRatio;
        // Outlines a shape with rounded top corners of cornerRadius, starting topInset below the
        // view top and filling down to the bottom edge with square corners. A 120 px height gives
        // an inset of about 10 px.
        backgroundPath.reset();
        backgroundPath.moveTo(0, topInset + cornerRadius);
        arcRect.set(0, topInset, cornerRadius * 2, topInset + cornerRadius * 2);
        backgroundPath.arcTo(arcRect, 180, 90);
        backgroundPath.lineTo(viewWidth - cornerRadius, topInset);
        arcRect.set(viewWidth - cornerRadius * 2, topInset, viewWidth, topInset + cornerRadius * 2);
        backgroundPath.arcTo(arcRect, 270, 90);
        backgroundPath.lineTo(viewWidth, viewHeight);
        backgroundPath.lineTo(0, viewHeight);
        backgroundPath.close();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The background is painted first, so the indicator and labels sit on top of it.
        canvas.drawPath(backgroundPath, backgroundPaint);
        if (adapter != null) {
            int tabCount = adapter.getCount();
            float topInset = getMeasuredHeight() * topInsetRatio;
            if (tabCount > 0) {
                // The main indicator spans one tab at scrollX and uses the full measured height.
                buildIndicatorPath(scrollX, tabWidth, getMeasuredHeight());
                indicatorPaint.setColor(Color.WHITE);
                canvas.drawPath(indicatorPath, indicatorPaint);

                // textX starts at the center of tab 0 and advances by tabWidth for each label.
                float textX = tabWidth / 2.0f;
                int selectedLeft = scrollX;
                int selectedRight = scrollX + tabWidth;
                for (int i = 0; i < tabCount; i++) {
                    String label = adapter.getLabel(i);
                    int left = tabWidth * i;
                    int right = left + tabWidth;
                    if (label != null) {
                        // This label lies under the indicator's left edge. The ratio grows from 0
                        // to 1 as the indicator leaves the tab, moving the label down by up to
                        // topInset and changing its color to ColorUtil's blend at that ratio. With
                        // left 270, tabWidth 270 and scrollX 405, the ratio is 0.5.
                        if (selectedLeft >= left && selectedLeft <= right) {
                            float ratio = (float) (selectedLeft - left) / tabWidth;
                            float offset = topInset * ratio;
                            float textY = offset + (getMeasuredHeight() - offset) / 2.0f + textOffset / 2.0f;
                            textPaint.setColor(ColorUtil.getMiddleColor(selectedColor, unselectedColor, ratio));
                            canvas.drawText(label, textX, textY, textPaint);
                        } else if (selectedRight >= left && selectedRight <= right) {
                            // This label lies under the indicator's right edge. The ratio here is
                            // 1 minus the covered fraction, so the label rises as the indicator
                            // enters it. When selectedRight equals left, the ratio is 1 and the
                            // label sits at the unselected resting height.
                            float ratio = 1.0f - (float) (selectedRight - left) / tabWidth;
                            float offset = topInset * ratio;
                            float textY = offset + (getMeasuredHeight() - offset) / 2.0f + textOffset / 2.0f;
                            textPaint.setColor(ColorUtil.getMiddleColor(selectedColor, unselectedColor, ratio));
                            canvas.drawText(label, textX, textY, textPaint);
                        } else {
                            // Labels away from the indicator rest in place: the selected one is
                            // centered in the full height, and the others are centered in the area
                            // below topInset.
                            if (selectedPosition == i) {
                                float textY = (getMeasuredHeight() >> 1) + textOffset / 2.0f;
                                textPaint.setColor(selectedColor);
                                canvas.drawText(label, textX, textY, textPaint);
                            } else {
                                float textY = (getMeasuredHeight() - topInset) / 2.0f + topInset + textOffset / 2.0f;
                                textPaint.setColor(unselectedColor);
                                canvas.drawText(label, textX, textY, textPaint);
                            }
                        }
                    }
                    textX += tabWidth;
                }
            }
        }

        // The overlay is drawn in jump mode, or while currentPosition is more than half a step
        // below targetPosition. A ratio of 1 spans the whole width from x = 0. With target 4,
        // current 2 and start 0, the ratio is 0.5, so the overlay left is scrollX / 2 and its
        // width is halfway between tabWidth and the view width.
        if (jumpMode || currentPosition + 0.5f < targetPosition) {
            float ratio = 1.0f;
            if (targetPosition > 0 && targetPosition > currentPosition && currentPosition > startPosition) {
                ratio = 1.0f - (float) currentPosition / (float) targetPosition;
            }
            int renderScroll = (int) (scrollX * (1 - ratio));
            int renderWidth = (int) (tabWidth + (getMeasuredWidth() - tabWidth) * ratio);
            buildIndicatorPath(renderScroll, renderWidth, currentPosition);
            indicatorPaint.setColor(ColorUtil.getColor(Color.WHITE, ratio));
            canvas.drawPath(indicatorPath, indicatorPaint);
        }
    }

    /**
     * Traces a tab outline. It starts at a foot arc that flares outward from the left side, climbs
     * to a rounded top-left corner of cornerRadius, and crosses the top. It then rounds the
     * top-right corner and ends with a mirrored outward foot arc; close() joins the ends along the
     * bottom. The foot width is the view width times arcRatio, about 20.5 px for 1080 px.
     */
    private void buildIndicatorPath(int left, int width, int height) {
        float radius = getMeasuredWidth() * arcRatio;
        float arcHeight = height * arcHeightRatio;
        indicatorPath.reset();
        indicatorPath.moveTo(left - radius, height);
        arcRect.set(left - radius * 2, height - arcHeight * 2, left, height);
        indicatorPath.arcTo(arcRect, 90, -90);
        indicatorPath.lineTo(left, cornerRadius * 2);
        arcRect.set(left, 0, left + cornerRadius * 2, cornerRadius * 2);
        indicatorPath.arcTo(arcRect, 180, 90);
        indicatorPath.lineTo(left + width - cornerRadius, 0);
        arcRect.set(left + width - cornerRadius * 2, 0, left + width, cornerRadius * 2);
        indicatorPath.arcTo(arcRect, 270, 90);
        arcRect.set(left + width, height - arcHeight * 2, left + width + radius * 2, height);
        indicatorPath.arcTo(arcRect, 180, -90);
        indicatorPath.close();
    }
}
