/*
 * Factory for visibility trackers: a plain one for a view, or one that also requires the view to
 * sit inside each given RecyclerView.
 */
package com.evrodor.module.base.analytics;

import androidx.recyclerview.widget.RecyclerView;

import com.evrodor.module.base.widget.PagerVisibilityOwner;

/**
 * 可见性跟踪器生成
 */
public class VisibilityTrackers {


    public static ViewVisibilityTracker createTracker(PagerVisibilityOwner callback) {
        return new ViewVisibilityTracker(callback);
    }

    public static ViewVisibilityTracker createRecyclerTracker(PagerVisibilityOwner callback, RecyclerView... recyclerView) {
        return new RecyclerVisibilityTracker(callback, recyclerView);
    }
}
