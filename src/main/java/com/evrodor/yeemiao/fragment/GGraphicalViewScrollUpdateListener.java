/*
 * Turns each frame of an af animation into a shift of the graph view; it is the per-frame
 * counterpart of GGraphicalViewScrollEndListener.
 */
package com.evrodor.yeemiao.fragment;

import com.b.a.af;

class GGraphicalViewScrollUpdateListener implements af.b {
    final GChartFragment.GGraphicalView graphicalView;

    GGraphicalViewScrollUpdateListener(GChartFragment.GGraphicalView view) {
        this.graphicalView = view;
    }

    @Override
    public void onAnimationUpdate(af animation) {
        // Each frame's animated value is an absolute x position; only the offset from the current
        // left edge is applied.
        double[] range = this.graphicalView.getRange(0);
        double value = ((double) (((Float) animation.u()).floatValue()));
        // For a frame value of 25 with range[0] at 10, delta is 15.
        double delta = value - range[0];
        this.graphicalView.apply(delta);
    }
}
