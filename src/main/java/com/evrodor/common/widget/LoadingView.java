/*
 * An ImageView that runs its drawable's frame animation only while it is attached and visible:
 * attaching or becoming visible starts it, and hiding or detaching stops it.
 */
package com.evrodor.common.widget;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;

/**
 * loading加载动画图片
 */
public class LoadingView extends ImageView {

    public LoadingView(Context context) {
        this(context, null);
    }


    public LoadingView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }


    public LoadingView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * 启动帧动画
     */
    public void startFrames() {
        Drawable drawable = getDrawable();
        // Drawables that are not an AnimationDrawable, including no drawable at all, are left
        // untouched.
        if (drawable instanceof AnimationDrawable) {
            ((AnimationDrawable) drawable).start();
        }
    }

    /**
     * 停止帧动画
     */
    public void stopFrames() {
        Drawable drawable = getDrawable();
        if (drawable instanceof AnimationDrawable) {
            ((AnimationDrawable) drawable).stop();
        }
    }

    @Override
    protected void onVisibilityChanged(@NonNull View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        // changedView may be this view or an ancestor, so hiding a parent also stops the frames;
        // any visible state restarts them.
        if (visibility == View.GONE || visibility == View.INVISIBLE) {
            stopFrames();
        } else {
            startFrames();
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        startFrames();
    }

    @Override
    protected void onDetachedFromWindow() {
        // The animation is stopped before the base detach, so it does not keep running off-window.
        stopFrames();
        super.onDetachedFromWindow();
    }
}
