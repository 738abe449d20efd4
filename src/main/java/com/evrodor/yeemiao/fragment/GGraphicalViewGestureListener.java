package com.evrodor.yeemiao.fragment;

import android.graphics.Rect;
import android.view.GestureDetector;
import android.view.MotionEvent;

/**
 * Translates touch gestures into scroller movements that drive horizontal panning of the chart.
 */
class GGraphicalViewGestureListener extends GestureDetector.SimpleOnGestureListener {
    final /* synthetic */ GChartFragment.GGraphicalView this$1;

    GGraphicalViewGestureListener(GChartFragment.GGraphicalView view) {
        this.this$1 = view;
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        this.this$1.mDistanceX = distanceX;
        // A drag only moves the chart when the renderer's C() check passes; the gesture is still
        // consumed either way.
        if(this.this$1.mRenderer.C()) {
            this.this$1.mScroller.startScroll(this.this$1.mScroller.getFinalX(), this.this$1.mScroller.getFinalY(), ((int)distanceX), ((int)distanceY));
            this.this$1.invalidate();
        }

        return true;
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        Rect rect = this.this$1.mChart.getScreenR();
        if(rect != null) {
            double[] margin = this.this$1.mRenderer.an();
            // Scrollable pixel span: full range scaled by the default range's pixels per unit, minus one screen
            double dSpan = ((rect.right - rect.left)) / (this.this$1.mDefaultRange[1] - this.this$1.mDefaultRange[0]) * (margin[1] - margin[0]);
            double span = dSpan - ((rect.right - rect.left));
            int tMax = ((int)span);
            // Velocity is negated so a leftward swipe moves forward along the x axis; the fling is
            // clamped between 0 and tMax.
            this.this$1.mScroller.fling(this.this$1.mScroller.getFinalX(), this.this$1.mScroller.getFinalY(), ((int)(-velocityX)), ((int)velocityY), 0, tMax, 0, 0);
            this.this$1.invalidate();
        }

        return true;
    }

    @Override
    public boolean onDown(MotionEvent e) {
        // Touching down drops the current selection and marks scrolling as in progress until the
        // animation ends.
        this.this$1.this$0.mCurrSelectIndex = -1;
        this.this$1.this$0.mIsEndScorll = false;
        Rect rect = this.this$1.mChart.getScreenR();
        if(rect != null) {
            double[] margin = this.this$1.mRenderer.an();
            double dSpan = ((rect.right - rect.left)) / (this.this$1.mDefaultRange[1] - this.this$1.mDefaultRange[0]) * (margin[1] - margin[0]);
            double span = dSpan - ((rect.right - rect.left));
            double[] range = this.this$1.getRange(0);
            // Resynchronizes the scroller with the range currently shown, so a new gesture starts
            // from the visible position.
            this.this$1.mScroller.setFinalX(((int)(span * (range[0] - margin[0]) / (margin[1] - margin[0]))));
            this.this$1.mScroller.setFinalY(0);
        }

        this.this$1.goldX = this.this$1.mScroller.getFinalX();
        this.this$1.goldY = this.this$1.mScroller.getFinalY();
        if(this.this$1.mScorllListener != null) {
            this.this$1.mScorllListener.onStart();
        }

        return true;
    }
}
