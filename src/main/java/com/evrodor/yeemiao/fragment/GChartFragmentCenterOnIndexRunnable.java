/*
 * Centers the fragment's chart view on the point at a given index after clearing both selection
 * indexes, and centers on the birth position when the index can't be used.
 */
package com.evrodor.yeemiao.fragment;

class GChartFragmentCenterOnIndexRunnable implements Runnable {
    final GChartFragment fragment;
    final int index;

    GChartFragmentCenterOnIndexRunnable(GChartFragment fragment, int index) {
        this.fragment = fragment;
        this.index = index;
    }

    @Override
    public void run() {
        int index = this.index;
        // Both indexes are reset before either branch runs, so any earlier selection is cleared
        // even when no point gets centered.
        this.fragment.mCurrSelectIndex = -1;
        this.fragment.mLastSelectIndex = -1;
        // Without a valid point to select, center the chart on the birth position
        if((this.index < 0) || (this.fragment.mBaseSeries == null) || (this.fragment.mBaseSeries.getItemCount() == 0) || (this.index >= this.fragment.mBaseSeries.getItemCount())) {
            this.fragment.mView.smoothToCenter(this.fragment.birthX);
        }
        else {
            double selectX = this.fragment.mBaseSeries.getX(index);
            // A point with a negative X is never centered, and the view then stays where it is.
            if(selectX >= 0.0) {
                this.fragment.mView.smoothToCenter(selectX);
            }
        }
    }
}
