package com.evrodor.yeemiao.fragment;

/**
 * Clears the selection, then scrolls the chart so the point at the given index is centered.
 */
class GChartFragmentCenterOnIndexRunnable implements Runnable {
    final /* synthetic */ GChartFragment this$0;
    final /* synthetic */ int val$index;

    GChartFragmentCenterOnIndexRunnable(GChartFragment fragment, int index) {
        this.this$0 = fragment;
        this.val$index = index;
    }

    @Override
    public void run() {
        int index = this.val$index;
        // Both indices are reset before scrolling, so no stale point stays highlighted during the
        // animation.
        this.this$0.mCurrSelectIndex = -1;
        this.this$0.mLastSelectIndex = -1;
        // Without a valid point to select, center the chart on the birth position
        if((this.val$index < 0) || (this.this$0.mBaseSeries == null) || (this.this$0.mBaseSeries.getItemCount() == 0) || (this.val$index >= this.this$0.mBaseSeries.getItemCount())) {
            this.this$0.mView.smoothToCenter(this.this$0.birthX);
        }
        else {
            double selectX = this.this$0.mBaseSeries.getX(index);
            // Points with a negative x are not centered; the chart stays where it is.
            if(selectX >= 0.0) {
                this.this$0.mView.smoothToCenter(selectX);
            }
        }
    }
}
