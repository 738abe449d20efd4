package com.evrodor.yeemiao.fragment;

import com.b.a.a_2;

/**
 * Once the scroll animation finishes, marks scrolling as ended, redraws, and reports the selected
 * index.
 */
class GGraphicalViewScrollEndListener implements a_2.a_3 {
    final /* synthetic */ GChartFragment.GGraphicalView this$1;

    GGraphicalViewScrollEndListener(GChartFragment.GGraphicalView view) {
        this.this$1 = view;
    }

    @Override
    public void onAnimationStart(a_2 animation) {
    }

    @Override
    public void onAnimationRepeat(a_2 animation) {
    }

    @Override
    public void onAnimationEnd(a_2 animation) {
        this.this$1.this$0.mIsEndScorll = true;
        this.this$1.repaint();
        if (this.this$1.mScorllListener != null) {
            // Reports -1 when no point is selected.
            this.this$1.mScorllListener.onEnd(this.this$1.this$0.mCurrSelectIndex);
        }
    }

    @Override
    public void onAnimationCancel(a_2 animation) {
    }
}
