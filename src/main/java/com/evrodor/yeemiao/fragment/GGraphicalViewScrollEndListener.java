/*
 * Listens to an a_2 animation and acts only when it ends: it sets the owning fragment's
 * mIsEndScorll flag, then calls repaint, then passes mCurrSelectIndex to mScorllListener if one is
 * set. The flag is set before repaint is called. The start, repeat and cancel callbacks do
 * nothing.
 */
package com.evrodor.yeemiao.fragment;

import com.b.a.a_2;

/**
 * Once the scroll animation finishes, marks scrolling as ended, redraws, and reports the selected
 * index.
 */
class GGraphicalViewScrollEndListener implements a_2.a_3 {
    final GChartFragment.GGraphicalView graphicalView;

    GGraphicalViewScrollEndListener(GChartFragment.GGraphicalView view) {
        this.graphicalView = view;
    }

    @Override
    public void onAnimationStart(a_2 animation) {
    }

    @Override
    public void onAnimationRepeat(a_2 animation) {
    }

    @Override
    public void onAnimationEnd(a_2 animation) {
        this.graphicalView.this$0.mIsEndScorll = true;
        this.graphicalView.repaint();
        if (this.graphicalView.mScorllListener != null) {
            // Reports -1 when no point is selected.
            this.graphicalView.mScorllListener.onEnd(this.graphicalView.this$0.mCurrSelectIndex);
        }
    }

    @Override
    public void onAnimationCancel(a_2 animation) {
    }
}
