/*
 * Horizontal scroller that shows adapter-supplied views in one row and binds them lazily.
 * setAdapter reuses existing children or creates new ones, binds only the first two at once and
 * hides children beyond the new count. As the user scrolls, onScrollChanged binds each visible,
 * not-yet-bound child whose left edge has come within the viewport width. shownItems records the
 * bound positions so no position is bound twice for the same adapter.
 */
package com.evrodor.module.home.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

public class HomeBanner extends HorizontalScrollView {

    private LinearLayout container;
    private Adapter adapter;
    /**
     * Positions already bound; cleared on each setAdapter so the new adapter's items are bound
     * afresh.
     */
    private SparseIntArray shownItems = new SparseIntArray();

    public HomeBanner(Context context, AttributeSet attrs) {
        super(context, attrs);

        // The scroll view's single child, holding every item view in a row that matches the parent
        // height and wraps its width.
        container = new LinearLayout(context);
        container.setOrientation(LinearLayout.HORIZONTAL);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.MATCH_PARENT);
        addView(container, params);
    }

    /**
     * adapter must be non-null because getCount is called on it directly.
     */
    public void setAdapter(Adapter adapter) {
        this.adapter = adapter;
        shownItems.clear();
        int count = adapter.getCount();
        for (int i = 0; i < count; i++) {
            // A child left at this index by an earlier adapter is reused without createView, so
            // bindView must fully refill any view this banner has created.
            View view = container.getChildAt(i);
            if (view == null) {
                view = this.adapter.createView(this, i);
                container.addView(view);
            } else {
                view.setVisibility(View.VISIBLE);
            }
            // The first two positions are bound at once because they are likely on screen before
            // any scroll happens.
            if (i < 2) {
                shownItems.put(i, i);
                this.adapter.bindView(view, i);
            }
        }
        int childCount = container.getChildCount();
        if (childCount > count) {
            for (int i = count; i < childCount; i++) {
                View child = container.getChildAt(i);
                if (child != null) {
                    child.setVisibility(GONE);
                }
            }
        }
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        int scrollX = getScrollX();
        int measuredWidth = getMeasuredWidth();
        int childCount = container.getChildCount();
        View child;
        for (int i = 0; i < childCount; i++) {
            child = container.getChildAt(i);
            // Example: with a width of 1080 and scrollX 500, a child whose left is 1500 gives 1000
            // < 1080 and is bound; i < getCount skips hidden leftovers from a larger earlier
            // adapter.
            if (child.getVisibility() == View.VISIBLE && i < adapter.getCount() && shownItems.indexOfKey(i) < 0 && ((child.getLeft() - scrollX) < measuredWidth)) {
                adapter.bindView(child, i);
                shownItems.put(i, i);
            }
        }
    }

    /**
     * createView builds an empty item view once per new position, and bindView fills it later, at
     * most once per position for each setAdapter call.
     */
    public interface Adapter {
        int getCount();

        View createView(HorizontalScrollView banner, int pos);

        void bindView(View view, int pos);
    }
}
