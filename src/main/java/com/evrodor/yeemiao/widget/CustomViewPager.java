/*
 * Gates all of ViewPager's touch handling behind one flag, which starts on.
 */
package com.evrodor.yeemiao.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

/**
 * A ViewPager whose swiping can be turned off (setEnableScroll(false)); pages then change only
 * through setCurrentItem.
 */
public class CustomViewPager extends ViewPager {

    private boolean enableScroll = true;

    public CustomViewPager(Context context) {
        super(context);
    }

    public CustomViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setEnableScroll(boolean enableScroll) {
        this.enableScroll = enableScroll;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Returning false also leaves children their touches, which ViewPager would otherwise take
        // for a swipe.
        return enableScroll && super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Both methods check the flag. Blocking intercept alone would still let a drag that lands
        // on the pager itself turn the page.
        return enableScroll && super.onTouchEvent(ev);
    }
}
