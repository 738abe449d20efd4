// Stand-in for oubowu's StickyItemDecoration library, com.oubowu.stickyitemdecoration.StickyHeadContainer
// (not served by any registry): the container of the floating header view. It holds one child,
// offsets it by scrollChild(offset), and reports the pinned item position to its DataCallback.
package com.oubowu.stickyitemdecoration;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

public class StickyHeadContainer extends ViewGroup {
    private int offset;
    private int lastOffset = Integer.MIN_VALUE;
    private int lastStickyHeadPosition = Integer.MIN_VALUE;
    private DataCallback dataCallback;

    public interface DataCallback {
        void onDataChange(int pos);
    }

    public StickyHeadContainer(Context context) {
        this(context, null);
    }

    public StickyHeadContainer(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public StickyHeadContainer(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (getChildCount() != 1) {
            throw new IllegalArgumentException("StickyHeadContainer holds exactly one child view");
        }
        View child = getChildAt(0);
        measureChildWithMargins(child, widthMeasureSpec, 0, heightMeasureSpec, 0);
        MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
        int width = child.getMeasuredWidth() + lp.leftMargin + lp.rightMargin + getPaddingLeft() + getPaddingRight();
        int height = child.getMeasuredHeight() + lp.topMargin + lp.bottomMargin + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(Math.max(width, getSuggestedMinimumWidth()), widthMeasureSpec),
                resolveSize(Math.max(height, getSuggestedMinimumHeight()), heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        View child = getChildAt(0);
        MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
        int left = getPaddingLeft() + lp.leftMargin;
        int top = getPaddingTop() + lp.topMargin + offset;
        child.layout(left, top, left + child.getMeasuredWidth(), top + child.getMeasuredHeight());
    }

    @Override
    protected LayoutParams generateLayoutParams(LayoutParams p) {
        return new MarginLayoutParams(p);
    }

    @Override
    public LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new MarginLayoutParams(getContext(), attrs);
    }

    @Override
    protected LayoutParams generateDefaultLayoutParams() {
        return new MarginLayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
    }

    @Override
    protected boolean checkLayoutParams(LayoutParams p) {
        return p instanceof MarginLayoutParams;
    }

    public void setDataCallback(DataCallback dataCallback) {
        this.dataCallback = dataCallback;
    }

    /** Moves the header child so that it sits offset pixels from its place (offset <= 0). */
    public void scrollChild(int offset) {
        if (lastOffset != offset) {
            this.offset = offset;
            if (getChildCount() > 0) {
                getChildAt(0).offsetTopAndBottom(this.offset - (lastOffset == Integer.MIN_VALUE ? 0 : lastOffset));
            }
        }
        lastOffset = this.offset;
    }

    protected int getChildHeight() {
        return getChildCount() > 0 ? getChildAt(0).getHeight() : 0;
    }

    protected void onDataChange(int stickyHeadPosition) {
        if (dataCallback != null && lastStickyHeadPosition != stickyHeadPosition) {
            dataCallback.onDataChange(stickyHeadPosition);
        }
        lastStickyHeadPosition = stickyHeadPosition;
    }

    public void reset() {
        lastStickyHeadPosition = Integer.MIN_VALUE;
    }

    public int getLastStickyHeadPosition() {
        return lastStickyHeadPosition;
    }
}
