/*
 * Turns touch gestures on the chart view into pixel movement of its scroller. A gesture relies on
 * onDown first: it clears the fragment's selection, converts the visible range into a scroller X
 * offset, saves that start in goldX and goldY, and notifies the scroll listener. onScroll and
 * onFling then move the scroller on from its final position and invalidate the view so it redraws.
 */
package com.evrodor.yeemiao.fragment;

import android.graphics.Rect;
import android.view.GestureDetector;
import android.view.MotionEvent;

class GGraphicalViewGestureListener extends GestureDetector.SimpleOnGestureListener {
    final GChartFragment.GGraphicalView graphicalView;

    GGraphicalViewGestureListener(GChartFragment.GGraphicalView view) {
        this.graphicalView = view;
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        // The raw distance is stored before the renderer check, so it is kept even when no scroll
        // starts.
        this.graphicalView.mDistanceX = distanceX;
        if(this.graphicalView.mRenderer.C()) {
            this.graphicalView.mScroller.startScroll(this.graphicalView.mScroller.getFinalX(), this.graphicalView.mScroller.getFinalY(), ((int)distanceX), ((int)distanceY));
            this.graphicalView.invalidate();
        }

        return true;
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        Rect rect = this.graphicalView.mChart.getScreenR();
        if(rect != null) {
            double[] margin = this.graphicalView.mRenderer.an();
            // Scrollable pixel span: full range scaled by the default range's pixels per unit, minus one screen
            double dSpan = ((rect.right - rect.left)) / (this.graphicalView.mDefaultRange[1] - this.graphicalView.mDefaultRange[0]) * (margin[1] - margin[0]);
            double span = dSpan - ((rect.right - rect.left));
            int tMax = ((int)span);
            // Velocity X is negated so its sign matches the distances onScroll adds; the fling is
            // clamped to 0..tMax horizontally and 0..0 vertically.
            this.graphicalView.mScroller.fling(this.graphicalView.mScroller.getFinalX(), this.graphicalView.mScroller.getFinalY(), ((int)(-velocityX)), ((int)velocityY), 0, tMax, 0, 0);
            this.graphicalView.invalidate();
        }

        return true;
    }

    @Override
    public boolean onDown(MotionEvent e) {
        this.graphicalView.this$0.mCurrSelectIndex = -1;
        this.graphicalView.this$0.mIsEndScorll = false;
        Rect rect = this.graphicalView.mChart.getScreenR();
        if(rect != null) {
            double[] margin = this.graphicalView.mRenderer.an();
            double dSpan = ((rect.right - rect.left)) / (this.graphicalView.mDefaultRange[1] - this.graphicalView.mDefaultRange[0]) * (margin[1] - margin[0]);
            double span = dSpan - ((rect.right - rect.left));
            double[] range = this.graphicalView.getRange(0);
            // Maps the visible start into pixels, e.g. margin 0..100, range start 25 and span 900
            // give X 225.
            this.graphicalView.mScroller.setFinalX(((int)(span * (range[0] - margin[0]) / (margin[1] - margin[0]))));
            this.graphicalView.mScroller.setFinalY(0);
        }

        this.graphicalView.goldX = this.graphicalView.mScroller.getFinalX();
        this.graphicalView.goldY = this.graphicalView.mScroller.getFinalY();
        if(this.graphicalView.mScorllListener != null) {
            this.graphicalView.mScorllListener.onStart();
        }

        return true;
    }
}
