/*
 * A frame layout that slides a menu in from its right edge. The first child is content laid out at
 * the layout's width, and the second is the menu, placed just past the right edge. Opening scrolls
 * the whole layout left by the menu width with a 350 ms Scroller animation, which computeScroll
 * advances each frame. openMenu and closeMenu do nothing with fewer than two children or when the
 * menu is already in the target state.
 */
package com.evrodor.module.base.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.Scroller;

public class SimpleSwipeMenuLayout extends FrameLayout {

    private Scroller scroller;
    private View contentView;
    private View menuView;
    /**
     * Flips when an open or close starts, not when its animation ends, so a toggleMenu right after
     * openMenu closes the menu again; the listener is also told at the start.
     */
    private boolean menuOpened = false;
    private OnSwipeListener swipeListener;

    public SimpleSwipeMenuLayout(Context context, AttributeSet attrs,
                                 int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initScroller();
    }

    public void setOnSwipeListener(OnSwipeListener swipeListener) {
        this.swipeListener = swipeListener;
    }

    public SimpleSwipeMenuLayout(Context context) {
        this(context, null);
    }

    public SimpleSwipeMenuLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    private void initScroller() {
        scroller = new Scroller(getContext());
    }

    @Override
    public void computeScroll() {
        if (scroller.computeScrollOffset()) {
            scrollTo(scroller.getCurrX(), 0);
            postInvalidate();
        }
    }

    public void toggleMenu(){
        if (menuOpened){
            closeMenu();
        }else{
            openMenu();
        }
    }

    public void closeMenu(){
        if (menuOpened && this.getChildCount() >= 2) {
            // Stopping any running animation first lets a close begin from wherever an opening has
            // reached.
            scroller.forceFinished(true);
            menuOpened = false;
            // Scrolls back by the current offset, so at 120 the delta is -120 and the layout ends
            // at 0.
            scroller.startScroll(getScrollX(), 0, -getScrollX(), 0, 350);
            if (swipeListener != null){
                swipeListener.onMenuStateChanged(false);
            }
            postInvalidate();
        }
    }

    public void openMenu() {
        if (!menuOpened && this.getChildCount() >= 2) {
            scroller.forceFinished(true);
            View menuView = getMenuView();
            int menuWidth = menuView.getMeasuredWidth();
            menuOpened = true;
            // Distance left to the fully open position: with a 120-pixel menu already scrolled to
            // 50, the scroll runs 70 more.
            int dis = menuView.getMeasuredWidth() - getScrollX();
            scroller.startScroll(getScrollX(), 0, dis, 0, 350);
            if (swipeListener != null){
                swipeListener.onMenuStateChanged(true);
            }
            postInvalidate();
        }
    }

    public boolean isMenuOpen(){
        return menuOpened;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right,
                            int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        View contentView = getContentView();
        View menuView = getMenuView();
        if (contentView != null) {
            contentView.layout(0, 0, getMeasuredWidth(),
                    contentView.getMeasuredHeight());
        }
        if (menuView != null) {
            menuView.layout(getMeasuredWidth(), 0, getMeasuredWidth()
                    + menuView.getMeasuredWidth(), getMeasuredHeight());
        }
        // Keeps the scroll within the menu width after a relayout; if the menu is now 80 wide
        // while scrolled to 120, it jumps to 80.
        if (menuView != null && Math.abs(getScrollX()) > menuView.getMeasuredWidth()) {
            scrollTo(menuView.getMeasuredWidth(), 0);
        }
    }

    /**
     * Children are cached on first lookup and not read from the layout again.
     */
    private View getContentView() {
        if (contentView == null && this.getChildCount() > 0) {
            contentView = this.getChildAt(0);
        }
        return contentView;
    }

    private View getMenuView() {
        if (menuView == null && this.getChildCount() > 1) {
            menuView = this.getChildAt(1);
        }
        return menuView;
    }

    public interface OnSwipeListener {
        public void onMenuStateChanged(boolean opened);
    }

}
