/*
 * Static bridges that let a LazyListView.LazyAdapterWrapper answer swipe callbacks for the adapter
 * it wraps. Each method reads the wrapper's view type at the position and stops at the wrapper's
 * own header and footer rows. Otherwise it casts the wrapper's adapter field and forwards the same
 * holder and position. When the row belongs to the wrapper, or the adapter has no swipe support,
 * the methods give neutral answers: no action, no swipe allowed, or nothing done.
 */
package com.evrodor.common.widget.list;

import androidx.recyclerview.widget.RecyclerView;

/**
 * The wrapper's header and footer rows (TYPE_HEADER, TYPE_FOOTER) are skipped; all other rows are
 * passed on to the adapter if it is a com.h6ah4i.android.widget.advrecyclerview.swipeable.SwipeableItemAdapter.
 */
public class ExpandableItemHelper {
    static com.h6ah4i.android.widget.advrecyclerview.swipeable.action.SwipeResultAction onSwipeItem(LazyListView.LazyAdapterWrapper wrapper, RecyclerView.ViewHolder holder, int position, int result) {
        // The position is passed on unchanged, in the wrapper's numbering.
        int stickyType = wrapper.getItemViewType(position);
        if (stickyType == LazyListView.LazyAdapterWrapper.TYPE_HEADER || stickyType == LazyListView.LazyAdapterWrapper.TYPE_FOOTER) {
            // Null means the swipe leads to no action.
            return null;
        }
        if (wrapper.adapter instanceof com.h6ah4i.android.widget.advrecyclerview.swipeable.SwipeableItemAdapter) {
            return ((com.h6ah4i.android.widget.advrecyclerview.swipeable.SwipeableItemAdapter) wrapper.adapter).onSwipeItem(holder, position, result);
        }
        return null;
    }

    static int onGetSwipeReactionType(LazyListView.LazyAdapterWrapper wrapper, RecyclerView.ViewHolder holder, int position, int x, int y) {
        int stickyType = wrapper.getItemViewType(position);
        if (stickyType == LazyListView.LazyAdapterWrapper.TYPE_HEADER || stickyType == LazyListView.LazyAdapterWrapper.TYPE_FOOTER) {
            // Header and footer rows can never start a swipe.
            return com.h6ah4i.android.widget.advrecyclerview.swipeable.SwipeableItemConstants.REACTION_CAN_NOT_SWIPE_ANY;
        }
        if (wrapper.adapter instanceof com.h6ah4i.android.widget.advrecyclerview.swipeable.SwipeableItemAdapter) {
            return ((com.h6ah4i.android.widget.advrecyclerview.swipeable.SwipeableItemAdapter) wrapper.adapter).onGetSwipeReactionType(holder, position, x, y);
        }
        // An adapter without swipe support gives the same answer, so none of its rows move.
        return com.h6ah4i.android.widget.advrecyclerview.swipeable.SwipeableItemConstants.REACTION_CAN_NOT_SWIPE_ANY;
    }

    static void onSetSwipeBackground(LazyListView.LazyAdapterWrapper wrapper, RecyclerView.ViewHolder holder, int position, int type) {
        int stickyType = wrapper.getItemViewType(position);
        if (stickyType == LazyListView.LazyAdapterWrapper.TYPE_FOOTER || stickyType == LazyListView.LazyAdapterWrapper.TYPE_HEADER) {
            // No background is set behind the wrapper's own rows.
            return;
        }
        if (wrapper.adapter instanceof com.h6ah4i.android.widget.advrecyclerview.swipeable.SwipeableItemAdapter) {
            ((com.h6ah4i.android.widget.advrecyclerview.swipeable.SwipeableItemAdapter) wrapper.adapter).onSetSwipeBackground(holder, position, type);
        }
    }

    static void onSwipeItemStarted(LazyListView.LazyAdapterWrapper wrapper, RecyclerView.ViewHolder holder, int position) {
        int stickyType = wrapper.getItemViewType(position);
        if (stickyType == LazyListView.LazyAdapterWrapper.TYPE_FOOTER || stickyType == LazyListView.LazyAdapterWrapper.TYPE_HEADER) {
            // The start of a swipe is not reported for the wrapper's own rows.
            return;
        }
        if (wrapper.adapter instanceof com.h6ah4i.android.widget.advrecyclerview.swipeable.SwipeableItemAdapter) {
            ((com.h6ah4i.android.widget.advrecyclerview.swipeable.SwipeableItemAdapter) wrapper.adapter).onSwipeItemStarted(holder, position);
        }
    }
}
