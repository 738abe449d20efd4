/*
 * Extends ViewPager so that dragging between pages can be switched off, exceptions thrown by the
 * base touch handlers are swallowed, and page changes asked for before the first layout are held
 * back. A setCurrentItem call on a view that has not been laid out stores the index in pendingItem
 * and registers this view as a pre-draw listener. onPreDraw then unregisters itself, applies the
 * index through the base class if the adapter has that page, and clears it.
 */
package com.evrodor.common.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.view.ViewCompat;
import androidx.viewpager.widget.ViewPager;

/**
 * 可取消滑动的 ViewPager
 */
public class MViewPager extends ViewPager implements ViewTreeObserver.OnPreDrawListener {
    /**
     * When false, canScroll reports that a child can scroll, so the pager never starts its own
     * drag.
     */
    private boolean scrollable = true;

    /**
     * Page index waiting for the next pre-draw, or -1 for none. Each deferred call overwrites it,
     * so only the latest request is applied.
     */
    private int pendingItem = -1;

    public MViewPager(@NonNull Context context) {
        super(context);
    }

    public MViewPager(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Any exception from the base handler is printed, and the event is reported as not
        // consumed.
        try {
            return super.onTouchEvent(event);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * 防止拦截触摸事件时抛出的异常导致崩溃
     *
     * @param event event
     * @return boolean
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        try {
            return super.onInterceptTouchEvent(event);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * 不可滑动时返回 true，使 ViewPager 不开始拖动
     *
     * @return 子控件是否可以滑动
     */
    @Override
    protected boolean canScroll(View v, boolean checkV, int dx, int x, int y) {
        // Returning true tells ViewPager that a child wants the horizontal motion, which keeps the
        // pager from taking the drag.
        if (!scrollable) {
            return true;
        } else {
            return super.canScroll(v, checkV, dx, x, y);
        }
    }

    public void setScrollable(boolean scrollable) {
        this.scrollable = scrollable;
    }

    /**
     * 设置当前显示的页
     *
     * @param item item
     */
    @Override
    public void setCurrentItem(int item) {
        if (ViewCompat.isLaidOut(this)) {
            super.setCurrentItem(item);
        } else {
            setCurrentItemAfterPreDraw(item);
        }
    }

    /**
     * 设置当前显示的项
     *
     * @param item       item
     * @param smoothScroll smoothScroll
     */
    @Override
    public void setCurrentItem(int item, boolean smoothScroll) {
        if (ViewCompat.isLaidOut(this)) {
            super.setCurrentItem(item, smoothScroll);
        } else {
            // smoothScroll is not kept on this path. The page is later set with the base
            // single-argument call.
            setCurrentItemAfterPreDraw(item);
        }
    }

    /**
     * 等到下一次绘制前再设置当前页
     *
     * @param item item
     */
    private void setCurrentItemAfterPreDraw(int item) {
        pendingItem = item;
        ViewTreeObserver observer = getViewTreeObserver();
        if (observer != null) {
            // remove first to prevent being added twice
            observer.removeOnPreDrawListener(this);
            observer.addOnPreDrawListener(this);
        }
    }

    @Override
    public boolean onPreDraw() {
        // Removed before anything else, so the listener runs once per deferred request. Returning
        // true lets this draw go ahead.
        getViewTreeObserver().removeOnPreDrawListener(this);
        if (pendingItem >= 0) {
            // The index must exist in the adapter. Example: pendingItem 3 with a 3-page adapter is
            // dropped because valid pages are 0..2, and it is still reset to -1. With no adapter
            // the request is also dropped.
            if (getAdapter() != null && pendingItem < getAdapter().getCount()) {
                super.setCurrentItem(pendingItem);
            }
            pendingItem = -1;
        }
        return true;
    }
}
