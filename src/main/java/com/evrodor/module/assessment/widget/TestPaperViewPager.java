/*
 * Limits forward swiping of a ViewPager. isBlocked records where each gesture went down and flags
 * leftward drags while the current page is at or past stopRightScrollableIndex. Interception then
 * declines such a drag, and touch handling cancels it.
 */
package com.evrodor.module.assessment.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

/**
 * Question pager that the user may swipe back freely but forward only up to the stop index (the
 * last question that may be shown, e.g. the first unanswered one); setCurrentItem is not limited.
 */
public class TestPaperViewPager extends ViewPager {

    /**
     * MAX_VALUE leaves forward swiping unlimited until an index is set.
     */
    private int stopRightScrollableIndex = Integer.MAX_VALUE;
    private float downX;

    public TestPaperViewPager(Context context) {
        super(context);
    }

    public TestPaperViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setStopRightScrollableIndex(int index) {
        this.stopRightScrollableIndex = index;
    }

    /** A drag towards the next page while on or past the stop index. */
    private boolean isBlocked(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                return false;
            case MotionEvent.ACTION_MOVE:
            case MotionEvent.ACTION_UP:
                // Leftward finger travel from the down point means moving forward. At stop index 3
                // on page 3, a drag to the left is blocked and a drag to the right passes.
                return getCurrentItem() >= stopRightScrollableIndex && ev.getX() < downX;
            default:
                return false;
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (isBlocked(ev)) {
            // Not intercepting leaves the blocked move with the children.
            return false;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (isBlocked(ev)) {
            // Ends the drag where it is, so the pager settles back on the current page.
            MotionEvent cancel = MotionEvent.obtain(ev);
            cancel.setAction(MotionEvent.ACTION_CANCEL);
            super.onTouchEvent(cancel);
            cancel.recycle();
            return true;
        }
        return super.onTouchEvent(ev);
    }
}
