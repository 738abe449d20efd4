/*
 * Paged list without pull refresh whose rows take part in swipe callbacks while reporting that
 * none can swipe. An ExpandHelper keeps at most one expanded row, and onSwipeItem turns a swipe
 * result into an action that calls toggleExpand here. The header hooks return a null holder and
 * bind nothing, and isLoadMoreEnabled returns false.
 */
package com.evrodor.common.widget.list;

import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

public abstract class StickyListAdapter<E extends RecyclerView.ViewHolder, T> extends BaseListAdapter<RecyclerView.ViewHolder, Object, E, T>
        implements com.h6ah4i.android.widget.advrecyclerview.swipeable.SwipeableItemAdapter<E>, ExpandHelper.ExpandListener {
    private ExpandHelper expandHelper = new ExpandHelper();

    @Override
    public void toggleExpand(int position) {
        expandHelper.toggle(position);
        // The old and the new expanded rows may both change, so every row is redrawn.
        notifyDataSetChanged();
    }

    @Override
    public boolean isExpanded(int position) {
        return expandHelper.isExpandedAt(position);
    }

    @Override
    public com.h6ah4i.android.widget.advrecyclerview.swipeable.action.SwipeResultAction onSwipeItem(E holder, int position, int result) {
        return expandHelper.createExpandTask(this, holder, position, result);
    }

    @Override
    public int onGetSwipeReactionType(E holder, int position, int x, int y) {
        // No row swipes, whatever the position and coordinate.
        return com.h6ah4i.android.widget.advrecyclerview.swipeable.SwipeableItemConstants.REACTION_CAN_NOT_SWIPE_ANY;
    }

    @Override
    public RecyclerView.ViewHolder createViewHolder(ViewGroup parent) {
        return null;
    }

    @Override
    public void onSetSwipeBackground(E holder, int position, int type) {

    }

    @Override
    public void onSwipeItemStarted(E holder, int position) {

    }

    @Override
    public void bindHeader(RecyclerView.ViewHolder hv, Object header) {

    }

    @Override
    public boolean isLoadMoreEnabled() {
        return false;
    }
}
