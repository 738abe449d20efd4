/*
 * Divider view whose height animates between 0 and the h40 dimension. show and hide start a 100 ms
 * ValueAnimator that rewrites the layout height on each frame. The view must already have layout
 * params, because both paths write to them.
 */
package com.evrodor.yeemiao.widget.list;

import android.animation.ValueAnimator;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.evrodor.yeemiao.R;

/**
 * 可展开收起高度的分隔视图
 *
 */
public class SlideItemDivider extends View {
    private ValueAnimator mExpandCollapseAnimation;
    /**
     * Target height for show, read from the h40 dimension in the constructor.
     */
    private int mOirHeight = 0;

    public SlideItemDivider(Context context) {
        super(context);
        mOirHeight = getResources().getDimensionPixelSize(R.dimen.h40);
    }

    public void hide(){
        // A view that was never measured or is already collapsed has nothing to animate, so its
        // height is set to 0 at once.
        if(getMeasuredHeight() == 0){
            ViewGroup.LayoutParams mLayoutParams = this.getLayoutParams();
            mLayoutParams.height = 0;
            this.requestLayout();
        } else {
            anim(getMeasuredHeight(), 0);
        }
    }

    public void show(){
        anim(0, mOirHeight);
    }

    public void anim(int startX, int endX) {

        if (startX == endX) {
            return;
        }

        // A running animation is cancelled first so that two animators never write the height at
        // the same time.
        if (mExpandCollapseAnimation != null && mExpandCollapseAnimation.isRunning()) {
            mExpandCollapseAnimation.cancel();
        }

        mExpandCollapseAnimation = ValueAnimator.ofInt(startX, endX);
        mExpandCollapseAnimation.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                ViewGroup.LayoutParams mLayoutParams = SlideItemDivider.this.getLayoutParams();
                mLayoutParams.height = (Integer) animation.getAnimatedValue();
                SlideItemDivider.this.requestLayout();
            }
        });

        mExpandCollapseAnimation.setDuration(100);
        mExpandCollapseAnimation.start();
    }
}
