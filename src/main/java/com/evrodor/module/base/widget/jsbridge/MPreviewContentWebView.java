/*
 * Caps vertical scrolling at a set height while preview mode is on, by snapping back whenever a
 * scroll goes past that height; with preview off it scrolls normally. Callers set the cap and the
 * flag, and can ask whether the current position is inside the cap.
 */
package com.evrodor.module.base.widget.jsbridge;

import android.content.Context;
import android.util.AttributeSet;

public class MPreviewContentWebView extends MWebView {

    /**
     * Starts true while the cap defaults to 0, so until setCanScrollHeightVertically is called any
     * downward scroll snaps back to the top.
     */
    private boolean showPreviewContent = true;

    private int canScrollHeightVertically;

    public MPreviewContentWebView(Context context) {
        super(context);
    }

    public MPreviewContentWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MPreviewContentWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        // Example: with a cap of 800, a scroll to 950 is replaced by scrollTo(0, 800). A scroll to
        // exactly 800 is not greater, so it passes to super.
        if (t > canScrollHeightVertically && showPreviewContent) {
            scrollTo(0, canScrollHeightVertically);
        } else {
            super.onScrollChanged(l, t, oldl, oldt);
        }
    }

    public boolean isShowPreviewContent() {
        return showPreviewContent;
    }

    public void setShowPreviewContent(boolean showPreviewContent) {
        this.showPreviewContent = showPreviewContent;
    }

    public int getCanScrollHeightVertically() {
        return canScrollHeightVertically;
    }

    public void setCanScrollHeightVertically(int canScrollHeightVertically) {
        this.canScrollHeightVertically = canScrollHeightVertically;
    }

    public boolean isWithinPreviewLimit() {
        // Returns false once scrollY reaches the cap exactly, unless preview is off.
        return getScrollY() < canScrollHeightVertically || !showPreviewContent;
    }

    /**
     * 获取浏览器滚动范围
     *
     * @return 滚动范围
     */
    public int getScrollRange() {
        // The largest scrollY reachable: content height minus visible height. For example, 3000 -
        // 1200 = 1800.
        return computeVerticalScrollRange() - computeVerticalScrollExtent();
    }
}
