/*
 * Tracks at most one expanded row and turns swipe results into actions that toggle it.
 * createExpandTask returns a SwipeResultAction whose onPerformAction calls the ExpandListener's
 * toggleExpand with the swiped position. The sticky adapters answer that call by running toggle
 * here and redrawing. Each action drops its listener after performing or cleaning up, so it
 * toggles at most once.
 */
package com.evrodor.common.widget.list;

import androidx.recyclerview.widget.RecyclerView;

public class ExpandHelper {
    /**
     * -1 means no row is expanded.
     */
    private int expandedIndex = -1;

    public void toggle(int position) {
        // Example: from -1, toggle(3) expands row 3; toggle(5) then moves the expansion to 5,
        // collapsing 3; toggle(5) again gives -1.
        if (expandedIndex != position) {
            expandedIndex = position;
        } else {
            expandedIndex = -1;
        }
    }

    public boolean isExpandedAt(int position) {
        return expandedIndex == position;
    }

    public com.h6ah4i.android.widget.advrecyclerview.swipeable.action.SwipeResultAction createExpandTask(ExpandListener listener, RecyclerView.ViewHolder holder, int position, int result) {
        com.h6ah4i.android.widget.advrecyclerview.swipeable.action.SwipeResultAction task = null;
        // A left swipe always gives an ExpandAllTask. Any other result gives an ExpandTask only for a
        // valid position, and null when the position is NO_POSITION.
        if (result == com.h6ah4i.android.widget.advrecyclerview.swipeable.SwipeableItemConstants.RESULT_SWIPED_LEFT) {
            task = new ExpandAllTask(listener, position);
        } else if (position != RecyclerView.NO_POSITION) {
            task = new ExpandTask(listener, position);
        }
        return task;
    }

    /**
     * Runs the default swipe result, then toggles the row once.
     */
    private static class ExpandTask extends com.h6ah4i.android.widget.advrecyclerview.swipeable.action.SwipeResultActionDefault {
        private boolean finished;
        private ExpandListener listener;
        private final int position;

        ExpandTask(ExpandListener listener, int position) {
            this.listener = listener;
            this.position = position;
        }

        @Override
        protected void onPerformAction() {
            super.onPerformAction();
            this.listener.toggleExpand(this.position);
            // Cleared so that a second perform cannot reach the listener.
            this.listener = null;
        }

        @Override
        protected void onSlideAnimationEnd() {
            super.onSlideAnimationEnd();
        }

        @Override
        protected void onCleanUp() {
            super.onCleanUp();
            // Clearing the listener here keeps onPerformAction from toggling after onCleanUp has run.
            this.listener = null;
        }
    }

    /**
     * Returned for left swipes; it does nothing as a swipe result but still toggles the row when
     * performed.
     */
    private static class ExpandAllTask extends com.h6ah4i.android.widget.advrecyclerview.swipeable.action.SwipeResultActionDoNothing {
        private boolean finished;
        private ExpandListener listener;
        private final int position;

        ExpandAllTask(ExpandListener listener, int position) {
            this.listener = listener;
            this.position = position;
        }

        @Override
        protected void onPerformAction() {
            super.onPerformAction();
            listener.toggleExpand(position);
            listener = null;
        }

        @Override
        protected void onSlideAnimationEnd() {
            super.onSlideAnimationEnd();
        }

        @Override
        protected void onCleanUp() {
            super.onCleanUp();
            listener = null;
        }
    }

    /**
     * Implemented by the sticky adapters, which hold an ExpandHelper and redraw after each toggle.
     */
    public interface ExpandListener {
        void toggleExpand(int position);

        boolean isExpanded(int position);
    }
}
