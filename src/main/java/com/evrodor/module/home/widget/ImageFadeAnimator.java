/*
 * Cross-fades two image views in an endless loop, stepping through an array of image URLs. The
 * constructor loads the first two URLs and sets the shared animator to run from 1 to 0 over 3000
 * ms. It neither registers this object on the animator nor starts it, so the caller must add it as
 * both update and lifecycle listener and then call start. Each uncancelled end loads the next URL
 * into the view that has just faded out and reverses the direction.
 */
package com.evrodor.module.home.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;

import com.evrodor.common.widget.RemoteImageView;

/**
 * 两张图片交替渐变的轮播动画
 */
public class ImageFadeAnimator extends AnimatorListenerAdapter
        implements ValueAnimator.AnimatorUpdateListener {

    private ValueAnimator animator;
    private RemoteImageView firstImage;
    private RemoteImageView secondImage;
    private String[] imageUrls;
    /**
     * Index of the URL loaded last. It is always taken modulo the array length, so an empty array
     * makes the modulo throw ArithmeticException.
     */
    private int imageIndex;
    private float currentValue;
    private float startValue;
    private float endValue;
    private float fraction;
    private boolean cancelled;

    public ImageFadeAnimator(ValueAnimator animator, RemoteImageView firstImage, RemoteImageView secondImage, String[] imageUrls) {
        this.firstImage = firstImage;
        this.secondImage = secondImage;
        this.imageUrls = imageUrls;
        this.imageIndex = 0;
        this.animator = animator;

        this.firstImage.setImageUri(imageUrls[imageIndex % imageUrls.length]);
        this.imageIndex++;
        this.secondImage.setImageUri(imageUrls[imageIndex % imageUrls.length]);
        this.startValue = 1;
        this.endValue = 0;

        animator.setFloatValues(startValue, endValue);
        animator.setDuration(3000);
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        fraction = animation.getAnimatedFraction();
        currentValue = (float) animation.getAnimatedValue();
        // The two alphas always sum to 1: at value 0.25 the first view is at 0.25 and the second
        // at 0.75.
        firstImage.setAlpha(currentValue);
        secondImage.setAlpha(1 - currentValue);
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        // The animator calls end after a cancel as well, so this flag stops a cancelled run from
        // swapping images and restarting.
        if (!cancelled) {
            // 需要切换图片
            this.imageIndex++;
            // The parity of the new index picks the transparent view and the direction. With three
            // URLs, after the first 1→0 run the index becomes 2, the first view loads URL 2 and
            // the next run goes 0→1. The index then becomes 3, the second view loads URL 0, and
            // the run goes 1→0.
            int remainder = this.imageIndex % 2;
            int length = this.imageIndex % imageUrls.length;
            if (remainder == 0) {
                this.firstImage.setImageUri(imageUrls[length]);
            } else {
                this.secondImage.setImageUri(imageUrls[length]);
            }
            // 开始一轮动画
            startValue = remainder;
            endValue = 1 - remainder;

            animator.setFloatValues(startValue, endValue);
            animator.setDuration(3000);
            animator.setStartDelay(100L);
            animator.start();
        }

    }

    @Override
    public void onAnimationCancel(
            Animator animation) {
        cancelled = true;
        // Leaves the animator set from the current value to the same target. Cancelled at fraction
        // 0.4 and value 0.6 during a 1→0 run, it becomes 0.6 to 0 over 1200 ms.
        startValue = currentValue;
        animator.setDuration((long) (fraction * 3000));
        animator.setFloatValues(currentValue, endValue);
    }

    @Override
    public void onAnimationStart(Animator animation) {
        cancelled = false;
    }

}
