/*
 * Narrows ViewVisibilityTracker for a view shown inside one or more RecyclerViews: a "visible"
 * result is passed on only when the view lies fully inside the on-screen area of every given
 * RecyclerView and enough of the view shows. While a show is scheduled, the tracker listens for
 * scrolling and re-checks each time a scroll comes to rest. It stops listening when the view is
 * detached.
 */
package com.evrodor.module.base.analytics;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.evrodor.module.base.widget.PagerVisibilityOwner;

/**
 * 用于RecyclerView的可见性跟踪器，用以处理下滑情况下要处理的情况
 */
public class RecyclerVisibilityTracker extends ViewVisibilityTracker {

    private RecyclerView.OnScrollListener scrollListener;
    private RecyclerView[] recyclerViews;
    /**
     * Reused on every check rather than allocated per call.
     */
    private Rect childRect = new Rect();
    private Rect parentRect = new Rect();

    @Override
    public ViewVisibilityTracker attachTo(View view) {
        return attachTracker(view);
    }

    RecyclerVisibilityTracker(PagerVisibilityOwner callback, RecyclerView... recyclerView) {
        super(callback);
        // Re-checks after every scroll comes to rest, but only while the view is attached to its
        // window.
        this.scrollListener = new RecyclerView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    if (attached) {
                        dispatchVisibility(true);
                    }
                }
            }

        };
        this.recyclerViews = recyclerView;
    }

    /**
     * Same as attachTo but returns this class's type, so chained calls keep it.
     */
    public RecyclerVisibilityTracker attachTracker(View view) {
        super.attachTo(view);
        return this;
    }

    @Override
    protected void scheduleShow() {
        super.scheduleShow();
        // The scroll listener is added here at once, while the base class only posts its delayed
        // show.
        if (recyclerViews != null) {
            for (RecyclerView recycler : recyclerViews) {
                if (recycler != null) {
                    recycler.addOnScrollListener(scrollListener);
                }
            }
        }
    }

    @Override
    protected void scheduleHide() {
        super.scheduleHide();
        if (recyclerViews != null) {
            for (RecyclerView recycler : recyclerViews) {
                if (recycler != null) {
                    recycler.removeOnScrollListener(scrollListener);
                }
            }
        }
    }

    @Override
    protected void dispatchVisibility(boolean visible) {

        if (visible) {
            // 判断是否还是可见的
            if (recyclerViews != null) {

                // Counts the RecyclerViews that pass all checks.
                int visibleSize = 0;
                // Both the RecyclerView and the view must have an on-screen area. The view's
                // visible part must be more than 5 px and more than 10% of its measured size in
                // each direction, and that part must lie wholly inside the RecyclerView's area.
                // Example: a view measured 200 px high with 15 px showing fails, since 15 is not
                // above 20; with 30 px showing it passes.
                for (RecyclerView recyclerView : recyclerViews) {

                    // 父类View可见
                    if (recyclerView.getGlobalVisibleRect(parentRect) && view != null && view.getGlobalVisibleRect(childRect)) {

                        // 限制可见高度必须大于5像素，可见高度大于焦点View高度的10%
                        if (childRect.height() > 5 & childRect.height() > view.getMeasuredHeight() * 0.1F) {

                            // 限制可见宽度必须大于5像素，可见宽度大于焦点View宽度的10%
                            if (childRect.width() > 5 & childRect.width() > view.getMeasuredWidth() * 0.1F) {

                                // 包含之后
                                if (parentRect.contains(childRect)) {
                                    ++visibleSize;
                                }
                            }
                        }
                    }
                }

                // Visible only if every RecyclerView passed; a single failure sends false.
                if (visibleSize == recyclerViews.length) {
                    super.dispatchVisibility(true);
                } else {
                    super.dispatchVisibility(false);
                }
            } else {
                super.dispatchVisibility(false);
            }
        } else {
            super.dispatchVisibility(false);
        }
    }
}
