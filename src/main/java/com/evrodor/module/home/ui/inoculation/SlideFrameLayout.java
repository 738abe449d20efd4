/*
 * Container that switches pages by sliding a newly added child in from the right while the
 * previous one slides out to the left. At the same time it animates its own height from the old
 * page's height to the new one's. onMeasure caches both children's natural heights, the animator
 * turns them into animatedHeight, and onMeasure then uses that value. When the slide ends, the old
 * child is removed and all three heights reset to 0.
 */
package com.evrodor.module.home.ui.inoculation;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

/**
 * 滑动切换页面容器
 */
public class SlideFrameLayout extends FrameLayout {

    private ValueAnimator slideAnimator;
    private int firstChildHeight;
    private int secondChildHeight;
    private int animatedHeight;

    public SlideFrameLayout(Context context) {
        super(context);
    }

    public SlideFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SlideFrameLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }


    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // No children gives height 0 and a running slide uses animatedHeight; otherwise the
        // children are measured with no height limit.
        if (getChildCount() == 0) {
            setMeasuredDimension(widthMeasureSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.EXACTLY));
        } else if (animatedHeight > 0) {
            setMeasuredDimension(widthMeasureSpec, MeasureSpec.makeMeasureSpec(animatedHeight, MeasureSpec.EXACTLY));
        } else {
            View firstChild = getChildAt(0);
            View secondChild = getChildAt(1);

            if (firstChild != null) {
                measureChild(firstChild, widthMeasureSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
                firstChildHeight = firstChild.getMeasuredHeight();
            }
            if (secondChild != null) {

                measureChild(secondChild, widthMeasureSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
                secondChildHeight = secondChild.getMeasuredHeight();

            }

            // With one measured height the larger is used; with two, the first (outgoing) child's
            // height holds until the animation changes it.
            if (firstChildHeight == 0 || secondChildHeight == 0) {
                setMeasuredDimension(widthMeasureSpec,
                        MeasureSpec.makeMeasureSpec(Math.max(firstChildHeight, secondChildHeight), MeasureSpec.EXACTLY));
            } else {
                setMeasuredDimension(widthMeasureSpec, MeasureSpec.makeMeasureSpec(firstChildHeight, MeasureSpec.EXACTLY));
            }
        }

    }

    public void slideInView(View view) {
        if (slideAnimator == null) {
            // A single value makes the animator run from 0 to 1, and the same animator is reused
            // across calls.
            slideAnimator = ValueAnimator.ofFloat(1);
            slideAnimator.setDuration(300);
        }
        // A new page during a running slide ends that slide early: cancel also fires the previous
        // end listener, then any leftover extra child is dropped and the remaining page's scroll
        // is reset.
        if (slideAnimator.isRunning()) {
            slideAnimator.cancel();
            if (getChildCount() > 1) {
                removeViewAt(0);
            }
            if (getChildCount() > 0) {
                getChildAt(0).scrollTo(0, 0);
            }
        }

        // Hidden until the animation starts, so it does not show unshifted before the first
        // update.
        view.setVisibility(INVISIBLE);
        super.addView(view);



        slideAnimator.setFloatValues(1);
        // Listeners from the previous call are cleared so their captured views are not touched
        // again.
        slideAnimator.removeAllUpdateListeners();
        slideAnimator.removeAllListeners();

        final View oldView = getChildCount() > 1 ? getChildAt(0) : null;

        slideAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {

                float fraction = (float) animation.getAnimatedValue();
                if (firstChildHeight > 0 && secondChildHeight > 0) {
                    // Example: heights 400 and 250 at fraction 0.5 give an offset of 75, so the
                    // height is 325, ending at 250.
                    int offset = (int) (Math.abs(firstChildHeight - secondChildHeight) * fraction);
                    if (firstChildHeight > secondChildHeight) {
                        animatedHeight = firstChildHeight - offset;
                    } else {
                        animatedHeight = firstChildHeight + offset;
                    }
                    requestLayout();
                }

                // Example: width 1000 at fraction 0.25 gives scrollX 750, so the new view's
                // content shifts 750 px right and the old view's content 250 px left.
                int scrollX = (int) (getWidth() * (1 - fraction));
                view.scrollTo(-scrollX, 0);
                if (oldView != null) {
                    oldView.scrollTo(getWidth() - scrollX, 0);
                }
            }
        });
        slideAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                view.setVisibility(VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (oldView != null) {
                    removeView(oldView);
                }

                // Resetting to 0 sends the next measure back through the natural-height path.
                firstChildHeight = 0;
                secondChildHeight = 0;
                animatedHeight = 0;

            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        slideAnimator.start();
    }

}
