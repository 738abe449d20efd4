package com.evrodor.yeemiao.fragment;

import com.b.a.af;

class GGraphicalViewScrollUpdateListener implements af.b {
    final /* synthetic */ GChartFragment.GGraphicalView this$1;

    GGraphicalViewScrollUpdateListener(GChartFragment.GGraphicalView view) {
        this.this$1 = view;
    }

    @Override
    public void onAnimationUpdate(af animation) {
        // Each frame's animated value is an absolute x position; only the offset from the current
        // left edge is applied.
        double[] range = this.this$1.getRange(0);
        double value = ((double) (((Float) animation.u()).floatValue()));
        double delta = value - range[0];
        this.this$1.apply(delta);
    }
}
