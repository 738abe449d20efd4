/*
 * Adds a lock flag and a guard to ViewPager touch handling. While locked, the pager neither
 * intercepts nor consumes touches, so a child such as a zoomed photo gets the whole gesture. While
 * unlocked, an IllegalArgumentException from the pager's intercept step is logged and the event is
 * left to the child.
 */
package com.evrodor.common.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

/**
 * ViewPager for zoomable photos: a locked pager does not swipe, and the IllegalArgumentException a
 * multi-touch zoom can raise in the pager's touch handling is swallowed.
 */
public class HackyViewPager extends ViewPager {

    private boolean isLocked;

    public HackyViewPager(Context context) {
        super(context);
    }

    public HackyViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (!isLocked) {
            try {
                return super.onInterceptTouchEvent(ev);
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
                return false;
            }
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Checks the lock before calling super, so a locked pager never scrolls and reports the
        // event as unhandled.
        return !isLocked && super.onTouchEvent(event);
    }

    public boolean isLocked() {
        return isLocked;
    }

    public void setLocked(boolean isLocked) {
        this.isLocked = isLocked;
    }
}
