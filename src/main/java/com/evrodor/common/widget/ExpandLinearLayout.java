/*
 * A LinearLayout that measures its content once, then clips it to a collapsed height and animates
 * between that and the full height when clicked. The first onMeasure after construction or
 * remeasure records the full height and reports the smaller of the full and collapsed heights.
 * Later passes report currentHeight, which onAnimationUpdate sets on every frame before calling
 * requestLayout. The listener receives the initial state from measurement and the direction of
 * each change from toggle.
 */
package com.evrodor.common.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;

import com.evrodor.yeemiao.R;

public class ExpandLinearLayout extends LinearLayout implements ValueAnimator.AnimatorUpdateListener, View.OnClickListener {
    /**
     * Height in pixels from styleable index 1, default 0.
     */
    private int collapsedHeight;
    private int fullHeight;
    /**
     * The height reported by every measure pass after the first. It starts at the collapsed or
     * full height, then follows the animation.
     */
    private int currentHeight;
    private int duration;

    // Indicates whether the measuring step needs be executed on the next onMeasure call
    private boolean measurePending = true;

    // 展开收起监听器
    private ExpandListener expandListener;

    public ExpandLinearLayout(Context context) {
        super(context);
        readAttributes(context, null);
    }

    public ExpandLinearLayout(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        readAttributes(context, attrs);
    }

    public ExpandLinearLayout(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        readAttributes(context, attrs);
    }

    private void readAttributes(Context context, AttributeSet attrs) {
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ExpandLinearLayout);
        collapsedHeight = a.getDimensionPixelSize(1, 0);
        // Animation length in milliseconds from styleable index 0, default 300.
        duration = a.getInt(0, 300);
        a.recycle();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Need to measure and setMeasuredDimension during this pass
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        if (measurePending) {
            measurePending = false;

            fullHeight = 0;
            currentHeight = 0;

            // Full height is the height measured for the content
            fullHeight = getMeasuredHeight();
            // For example, content of 500 with collapsedHeight 200 reports 200 and becomes
            // clickable, while content of 150 reports 150 and cannot toggle.
            currentHeight = Math.min(fullHeight, collapsedHeight);

            if (fullHeight > collapsedHeight) {
                setMeasuredDimension(getMeasuredWidth(), collapsedHeight);
                if (expandListener != null) {
                    expandListener.onStateChanged(true);
                }
                // The listener is registered only in this case, and it replaces any click listener
                // set on this view before.
                setOnClickListener(this); // 只有内容状态大于折叠状态的高度才可以点击
            } else {
                setMeasuredDimension(getMeasuredWidth(), fullHeight);
                if (expandListener != null) {
                    expandListener.onStateChanged(false);
                }
            }
        } else {
            // Force update using our custom measurement
            setMeasuredDimension(getMeasuredWidth(), currentHeight);
        }
    }

    public void setOnExpandListener(ExpandListener listener) {
        expandListener = listener;
    }

    @Override
    public void onClick(View view) {
        toggle();
    }

    public void toggle() {
        // 高度不足的，切换不需要执行
        if (fullHeight <= collapsedHeight) {
            return;
        }
        // currentHeight is collapsedHeight right after measuring, so the first toggle always expands.
        if (currentHeight <= collapsedHeight) {
            // A new ValueAnimator is started on each toggle, running from one bound to the other.
            animateHeight(collapsedHeight, fullHeight);
            if (expandListener != null) {
                expandListener.onExpanded();
            }
        } else {
            animateHeight(fullHeight, collapsedHeight);
            if (expandListener != null) {
                expandListener.onCollapsed();
            }
        }
    }

    private void animateHeight(int from, int to) {
        ValueAnimator anim = ValueAnimator.ofInt(from, to);
        anim.addUpdateListener(this);
        anim.setDuration(duration);
        anim.start();
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        // Each frame stores the value and requests layout, so the non-pending branch of onMeasure
        // reports this height.
        currentHeight = (Integer) animation.getAnimatedValue();
        requestLayout();
    }

    /**
     * 重新测量
     */
    public void remeasure() {
        // Call this after the content changes. The next measure then records a new full height and
        // resets currentHeight to the collapsed state.
        measurePending = true;
        requestLayout();
    }

    public interface ExpandListener {

        /**
         * hide is true when the content is taller than the collapsed height, so part of it is
         * clipped.
         */
        void onStateChanged(boolean hide);

        void onCollapsed();

        void onExpanded();
    }
}
