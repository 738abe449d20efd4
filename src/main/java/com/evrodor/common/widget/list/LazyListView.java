/*
 * A RecyclerView that never shows the caller's BaseListAdapter directly but wraps it in a
 * LazyAdapterWrapper that adds a leading row when load-more is enabled and a trailing loading
 * footer when the footer is enabled. setAdapter picks a wrapper subclass from the interfaces the
 * adapter implements, adding a sticky-header decoration and swipe support as needed. The wrapper
 * forwards the inner adapter's change notifications with positions shifted past the leading row,
 * binds the extra rows through the inner adapter, and watches scrolling so that bringing the
 * footer into view calls retryLoad. scrollToPositionWithOffset takes inner positions and applies
 * the same shift.
 */
package com.evrodor.common.widget.list;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

/**
 * 当使用 addHeader 时，position 需要加 1
 */
public class LazyListView extends RecyclerView {
    /**
     * Sentinels for scrollToPositionWithOffset; they are negative so they cannot collide with real
     * positions.
     */
    public static final int POSITION_FIRST = -1;
    public static final int POSITION_LAST = -2;
    /**
     * The installed wrapper, null until setAdapter runs; in the swipe branches RecyclerView holds
     * the swipe manager's wrapped adapter instead, so this field is the way to reach the wrapper.
     */
    private LazyAdapterWrapper adapter;
    /**
     * Only one decoration is kept, so a second sticky adapter replaces the first one's headers
     * instead of stacking them.
     */
    private com.sticky.header.StickyHeaderDecoration stickyDecoration;

    public LazyListView(Context context) {
        super(context);
        init(context, null);
    }

    public LazyListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public LazyListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        // A layout manager that catches IndexOutOfBoundsException during layout, so a failing pass
        // is printed rather than thrown.
        setLayoutManager(new RecyclerViewNoBugLinearLayoutManager(context));
    }

    /**
     * The checks run in this order because an adapter that is both sticky and swipeable would also
     * match each single-interface branch. The swipe branches give RecyclerView the swipe manager's
     * wrapped adapter and then attach the manager to this list; the other two hand over the
     * wrapper directly.
     */
    public void setAdapter(BaseListAdapter adapter) {
        if (adapter instanceof com.sticky.header.StickyHeaderAdapter && adapter instanceof com.h6ah4i.android.widget.advrecyclerview.swipeable.SwipeableItemAdapter) {
            this.adapter = new StickyHeaderLazyAdapter(adapter);
            updateStickyDecoration(this.adapter);
            configureAdapter(this.adapter);
            com.h6ah4i.android.widget.advrecyclerview.swipeable.RecyclerViewSwipeManager delegate = new com.h6ah4i.android.widget.advrecyclerview.swipeable.RecyclerViewSwipeManager();
            super.setAdapter(delegate.createWrappedAdapter(this.adapter));
            delegate.attachRecyclerView(this);
        } else if (adapter instanceof com.h6ah4i.android.widget.advrecyclerview.swipeable.SwipeableItemAdapter) {
            this.adapter = new SectionLazyAdapter(adapter);
            configureAdapter(this.adapter);
            com.h6ah4i.android.widget.advrecyclerview.swipeable.RecyclerViewSwipeManager delegate = new com.h6ah4i.android.widget.advrecyclerview.swipeable.RecyclerViewSwipeManager();
            super.setAdapter(delegate.createWrappedAdapter(this.adapter));
            delegate.attachRecyclerView(this);
        } else if (adapter instanceof com.sticky.header.StickyHeaderAdapter) {
            this.adapter = new StickyLazyAdapter(adapter);
            updateStickyDecoration(this.adapter);
            super.setAdapter(this.adapter);
        } else {
            this.adapter = new LazyAdapterWrapper(adapter);
            super.setAdapter(this.adapter);
        }
    }

    /**
     * Adds a touch guard that blocks vertical scrolling while item animations run, installs a
     * swipe-dismiss animator without change animations, and enables stable ids. It runs before the
     * wrapper reaches RecyclerView because RecyclerView.Adapter.setHasStableIds throws once
     * observers are registered, and the inner adapter only gets its observer when the wrapper is
     * attached.
     */
    private void configureAdapter(LazyAdapterWrapper adapter) {
        com.h6ah4i.android.widget.advrecyclerview.touchguard.RecyclerViewTouchActionGuardManager animator = new com.h6ah4i.android.widget.advrecyclerview.touchguard.RecyclerViewTouchActionGuardManager();
        animator.setInterceptVerticalScrollingWhileAnimationRunning(true);
        animator.setEnabled(true);
        animator.attachRecyclerView(this);
        com.h6ah4i.android.widget.advrecyclerview.animator.GeneralItemAnimator itemAnimator = new com.h6ah4i.android.widget.advrecyclerview.animator.SwipeDismissItemAnimator();
        itemAnimator.setSupportsChangeAnimations(false);
        setItemAnimator(itemAnimator);
        adapter.adapter.setHasStableIds(true);
        adapter.setHasStableIds(true);
    }

    /**
     * 为StickyHeader列表增加悬停头
     */
    private void updateStickyDecoration(LazyAdapterWrapper adapter) {
        if (stickyDecoration != null) {
            removeItemDecoration(stickyDecoration);
        }
        // The cast holds because both callers pass a StickyLazyAdapter or its subclass, which
        // implements StickyHeaderAdapter.
        stickyDecoration = new com.sticky.header.StickyHeaderDecoration((com.sticky.header.StickyHeaderAdapter) adapter);
        addItemDecoration(stickyDecoration);
    }

    @Override
    public void scrollToPosition(int position) {
        // Routed through the offset version so the sentinels and the leading-row shift apply here
        // as well.
        scrollToPositionWithOffset(position, 0);
    }

    /**
     * Takes an inner position or a sentinel; with load-more on, inner position 3 becomes wrapper
     * position 4, while POSITION_LAST maps to the last wrapper row, which is the footer when one
     * is shown. If the row is already laid out the list scrolls by its top minus offset, for
     * example top 250 and offset 50 scroll by 200, so the row ends up offset pixels from the top;
     * otherwise the plain scroll is used and the offset is not applied.
     */
    public void scrollToPositionWithOffset(int position, int offset) {
        if (position == POSITION_FIRST) {
            position = 0;
        } else if (position == POSITION_LAST) {
            position = adapter.getItemCount() - 1;
        } else if (adapter != null && adapter.adapter.isLoadMoreEnabled()) {
            position++;
        }

        View view = getLayoutManager().findViewByPosition(position);
        if (view != null) {
            int current = view.getTop() - offset;
            if (current != 0) {
                scrollBy(0, current);
            }
        } else {
            super.scrollToPosition(position);
        }
    }

    public LazyAdapterWrapper getAdapterWrapper() {
        return adapter;
    }

    /**
     * Sticky headers keyed per row: the leading and footer rows return -1, and other rows use the
     * inner position with the leading row removed.
     */
    public static class StickyLazyAdapter extends LazyAdapterWrapper
            implements com.sticky.header.StickyHeaderAdapter {

        StickyLazyAdapter(BaseListAdapter adapter) {
            super(adapter);
        }

        @Override
        public long getHeaderId(int position) {
            int type = getItemViewType(position);
            if (type == LazyAdapterWrapper.TYPE_HEADER || type == LazyAdapterWrapper.TYPE_FOOTER) {
                return -1;
            }
            if (adapter.isLoadMoreEnabled()) {
                return ItemAdapterHelper.getItemId(this, position - 1);
            }
            return ItemAdapterHelper.getItemId(this, position);

        }

        /**
         * The header id from getHeaderId arrives here in the parameter named position and is
         * passed on unchanged.
         */
        @Override
        public RecyclerView.ViewHolder createHeaderHolder(ViewGroup parent, long position) {
            return ItemAdapterHelper.createItemViewHolder(this, parent, position);
        }

        @Override
        public void bindHeaderHolder(RecyclerView.ViewHolder holder, int position) {
            // Same one-row shift as getHeaderId, so header binding sees inner positions.
            if (adapter.isLoadMoreEnabled()) {
                ItemAdapterHelper.bindItemViewHolder(this, holder, position - 1);
            } else {
                ItemAdapterHelper.bindItemViewHolder(this, holder, position);
            }
        }
    }

    /**
     * Sticky headers plus swipe; each of the four swipe callbacks is forwarded to
     * ExpandableItemHelper with this wrapper.
     */
    public static class StickyHeaderLazyAdapter extends StickyLazyAdapter
            implements com.h6ah4i.android.widget.advrecyclerview.swipeable.SwipeableItemAdapter<RecyclerView.ViewHolder> {
        StickyHeaderLazyAdapter(BaseListAdapter adapter) {
            super(adapter);
        }

        @Override
        public com.h6ah4i.android.widget.advrecyclerview.swipeable.action.SwipeResultAction onSwipeItem(RecyclerView.ViewHolder holder, int position, int result) {
            return ExpandableItemHelper.onSwipeItem(this, holder, position, result);
        }

        @Override
        public int onGetSwipeReactionType(RecyclerView.ViewHolder holder, int position, int x, int y) {
            return ExpandableItemHelper.onGetSwipeReactionType(this, holder, position, x, y);
        }

        @Override
        public void onSetSwipeBackground(RecyclerView.ViewHolder holder, int position, int type) {
            ExpandableItemHelper.onSetSwipeBackground(this, holder, position, type);
        }

        @Override
        public void onSwipeItemStarted(RecyclerView.ViewHolder holder, int position) {
            ExpandableItemHelper.onSwipeItemStarted(this, holder, position);
        }
    }

    /**
     * Swipe without sticky headers; its callbacks go to the same helper methods as
     * StickyHeaderLazyAdapter.
     */
    public static class SectionLazyAdapter extends LazyAdapterWrapper
            implements com.h6ah4i.android.widget.advrecyclerview.swipeable.SwipeableItemAdapter<RecyclerView.ViewHolder> {
        SectionLazyAdapter(BaseListAdapter adapter) {
            super(adapter);
        }

        @Override
        public com.h6ah4i.android.widget.advrecyclerview.swipeable.action.SwipeResultAction onSwipeItem(RecyclerView.ViewHolder holder, int position, int result) {
            return ExpandableItemHelper.onSwipeItem(this, holder, position, result);
        }

        @Override
        public int onGetSwipeReactionType(RecyclerView.ViewHolder holder, int position, int x, int y) {
            return ExpandableItemHelper.onGetSwipeReactionType(this, holder, position, x, y);
        }

        @Override
        public void onSetSwipeBackground(RecyclerView.ViewHolder holder, int position, int type) {
            ExpandableItemHelper.onSetSwipeBackground(this, holder, position, type);
        }

        @Override
        public void onSwipeItemStarted(RecyclerView.ViewHolder holder, int position) {
            ExpandableItemHelper.onSwipeItemStarted(this, holder, position);
        }
    }

    public static class RecyclerViewNoBugLinearLayoutManager extends LinearLayoutManager {
        RecyclerViewNoBugLinearLayoutManager(Context context) {
            super(context);
        }

        @Override
        public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
            try {
                super.onLayoutChildren(recycler, state);
            } catch (IndexOutOfBoundsException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Row layout is [leading row if load-more][inner rows][footer if enabled]; with 5 inner rows
     * and both enabled there are 7 rows, inner row i sits at wrapper position i + 1, and the
     * footer is at 6. The inner adapter supplies the holders and binding for all three kinds of
     * row.
     */
    public static class LazyAdapterWrapper
            extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements StatusListener {
        public static final int TYPE_HEADER = -100;
        public static final int TYPE_FOOTER = -200;
        BaseListAdapter adapter;
        private RecyclerView recyclerView;
        /**
         * The footer view from the last footer bind, kept so status changes and the scroll
         * listener can refresh it; null until a footer has been bound.
         */
        private LoadingFooterView stickyHeader;
        /**
         * Cached by getItemCount and read by getItemViewType to locate the footer, so it reflects
         * the count as of the last getItemCount call.
         */
        int itemCount = 0;
        /**
         * A single instance, so each unregister call removes exactly what register added.
         */
        WrapperDataObserver dataObserver = new WrapperDataObserver();

        private class WrapperDataObserver extends RecyclerView.AdapterDataObserver {

            @Override
            public void onChanged() {
                // A full change has no positions to shift.
                LazyAdapterWrapper.this.notifyDataSetChanged();
            }

            @Override
            public void onItemRangeInserted(int positionStart, int itemCount) {
                // Moves inner positions past the leading row: an insert at inner 0 is reported at
                // wrapper 1.
                if (adapter.isLoadMoreEnabled()) {
                    positionStart += 1;
                }
                LazyAdapterWrapper.this.notifyItemRangeInserted(positionStart, itemCount);
            }

            @Override
            public void onItemRangeChanged(int positionStart, int itemCount, Object payload) {
                if (adapter.isLoadMoreEnabled()) {
                    positionStart += 1;
                }
                LazyAdapterWrapper.this.notifyItemRangeChanged(positionStart, itemCount, payload);
            }

            @Override
            public void onItemRangeChanged(int positionStart, int itemCount) {
                if (adapter.isLoadMoreEnabled()) {
                    positionStart += 1;
                }
                LazyAdapterWrapper.this.notifyItemRangeChanged(positionStart, itemCount);
            }

            @Override
            public void onItemRangeRemoved(int positionStart, int itemCount) {
                if (adapter.isLoadMoreEnabled()) {
                    positionStart += 1;
                }
                LazyAdapterWrapper.this.notifyItemRangeRemoved(positionStart, itemCount);

            }

            @Override
            public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
                if (adapter.isLoadMoreEnabled()) {
                    fromPosition += 1;
                    toPosition += 1;
                }
                // Both ends are shifted and the change is reported as one move.
                LazyAdapterWrapper.this.notifyItemMoved(fromPosition, toPosition);
            }
        }


        LazyAdapterWrapper(BaseListAdapter adapter) {
            this.adapter = adapter;
            // The wrapper listens for status changes so onStatusChanged can refresh the footer.
            this.adapter.setStatusListener(this);
        }

        @Override
        public void registerAdapterDataObserver(@NonNull RecyclerView.AdapterDataObserver observer) {
            // Inner changes reach RecyclerView only while an observer is registered here, because
            // that is when dataObserver is hooked onto the inner adapter.
            super.registerAdapterDataObserver(observer);
            if (this.adapter != null) {
                this.adapter.registerAdapterDataObserver(dataObserver);
            }
        }

        @Override
        public void unregisterAdapterDataObserver(@NonNull RecyclerView.AdapterDataObserver observer) {
            super.unregisterAdapterDataObserver(observer);
            if (this.adapter != null) {
                this.adapter.unregisterAdapterDataObserver(dataObserver);
            }
        }

        @Override
        public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
            this.recyclerView = recyclerView;
            // The footer-watching listener lives only while attached; onDetachedFromRecyclerView
            // removes it.
            this.recyclerView.addOnScrollListener(scrollListener);
            this.adapter.onAttachedToRecyclerView(recyclerView);
        }

        @Override
        public void onDetachedFromRecyclerView(@NonNull RecyclerView recyclerView) {
            recyclerView.removeOnScrollListener(scrollListener);
            this.recyclerView = null;
            this.adapter.onDetachedFromRecyclerView(recyclerView);
        }

        @Override
        public void onViewRecycled(@NonNull RecyclerView.ViewHolder holder) {
            super.onViewRecycled(holder);
            this.adapter.onViewRecycled(holder);
        }

        public BaseListAdapter getAdapter() {
            return adapter;
        }

        @Override
        public int getItemCount() {
            if (adapter == null) {
                itemCount = 0;
            } else {
                // Example: 5 inner rows with load-more and footer both enabled gives 7; with
                // neither it stays 5.
                itemCount = adapter.getItemCount();
                if (adapter.isLoadMoreEnabled()) {
                    itemCount += 1;
                }
                if (adapter.isFooterEnabled()) {
                    itemCount += 1;
                }
            }
            return itemCount;
        }

        @Override
        public int getItemViewType(int position) {
            if (adapter == null) {
                return 0;
            }
            // The leading row is tested first; with an empty inner adapter and both extras
            // enabled, itemCount is 2, position 0 is the leading row and 1 the footer.
            if (adapter.isLoadMoreEnabled() && position == 0) {
                return TYPE_HEADER;
            } else if (adapter.isFooterEnabled() && position == itemCount - 1) {
                return TYPE_FOOTER;
            } else {
                if (adapter.isLoadMoreEnabled()) {
                    return adapter.getItemViewType(position - 1);
                }
                return adapter.getItemViewType(position);
            }
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position, @NonNull List<Object> payloads) {
            int type = getItemViewType(position);
            if (type == TYPE_FOOTER) {
                // The footer holder must be a StickyHeaderViewHolder; its view is remembered so
                // later status changes can update it.
                StickyHeaderViewHolder headerViewHolder = (StickyHeaderViewHolder) holder;
                stickyHeader = headerViewHolder.header;
                adapter.bindFooterViewHolder(headerViewHolder);
            } else if (type == TYPE_HEADER) {
                adapter.bindHeader(holder, adapter.header);
            } else {
                if (adapter.isLoadMoreEnabled()) {
                    position = position - 1;
                }
                // No payloads means a full bind, so the two-argument inner method is used.
                if (payloads == null || payloads.isEmpty()) {
                    adapter.onBindViewHolder(holder, position);
                } else {
                    adapter.onBindViewHolder(holder, position, payloads);
                }
            }
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            // 绑定在带 payloads 的重载中完成
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            switch (viewType) {
                case TYPE_FOOTER:
                    return adapter.createFooterViewHolder(parent);
                case TYPE_HEADER:
                    // The leading row's holder comes from the inner adapter's single-argument
                    // createViewHolder, not its typed onCreateViewHolder.
                    return adapter.createViewHolder(parent);
                default:
                    return adapter.onCreateViewHolder(parent, viewType);
            }
        }

        @Override
        public long getItemId(int position) {
            // The header and footer rows take their view types as ids; other rows take the wrapped
            // adapter's id, so an item keeps its id when it moves.
            int type = getItemViewType(position);
            if (type == TYPE_HEADER || type == TYPE_FOOTER) {
                return type;
            }
            return adapter.getItemId(adapter.isLoadMoreEnabled() ? position - 1 : position);
        }


        /**
         * The status value itself is not used; the remembered footer is refreshed only once one
         * has been bound.
         */
        @Override
        public void onStatusChanged(int status) {
            if (stickyHeader != null) {
                adapter.updateFooter(stickyHeader);
            }
        }

        /**
         * Watches the footer: headerHeight is the footer's last measured height (-1 until seen),
         * scrolling marks a drag that began with the footer as the last child, scrolledDistance
         * sums that drag's dy, and stickyPending means retryLoad should run when the footer is
         * next visible. With a 120 px footer, dragging 150 px sets pending, and the load retries
         * once the footer's top is above the list's bottom.
         */
        private final RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
            private int headerHeight = -1;
            private boolean stickyPending;
            private boolean scrolling;
            private int scrolledDistance;

            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                if (adapter.isFooterEnabled()) {
                    // If the last child is not the footer, a retry is marked pending; if it is, a
                    // new drag resets the counters and any other state change runs a pending
                    // retry.
                    View child = findLastChild(recyclerView);
                    if (child instanceof LoadingFooterView) {
                        headerHeight = child.getMeasuredHeight();
                        if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                            // 开始拖动
                            scrolling = true;
                            scrolledDistance = 0;
                            stickyPending = false;
                        } else if (stickyPending) {
                            adapter.retryLoad();
                            adapter.updateFooter((LoadingFooterView) child);
                        }
                    } else {
                        stickyPending = true;
                    }
                }
            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                if (scrolling) {
                    scrolledDistance += dy;
                    if (headerHeight != -1 && Math.abs(scrolledDistance) > headerHeight) {
                        // 拖动距离超过底部视图高度
                        stickyPending = true;
                        scrolling = false;
                    }
                } else {
                    // onScrolled with dy 0 comes from a layout pass rather than a drag, so a
                    // footer still below the top marks a retry.
                    if (stickyHeader != null && dy == 0
                            && stickyHeader.getTop() > 0) {
                        // 未滚动但底部视图顶部仍大于 0 时标记待处理
                        stickyPending = true;
                    }
                }
                if (stickyPending) {
                    View child = findLastChild(recyclerView);
                    if (child instanceof LoadingFooterView
                            && child.getTop() < recyclerView.getMeasuredHeight()) {
                        stickyPending = false;
                        adapter.retryLoad();
                        adapter.updateFooter((LoadingFooterView) child);
                    }
                }
            }

            // Returns the layout manager's last attached child, or null when there is no parent,
            // no layout manager or no children.
            private View findLastChild(RecyclerView parent) {
                if (parent != null) {
                    RecyclerView.LayoutManager layoutManager = parent.getLayoutManager();
                    if (layoutManager != null) {
                        int lastPosition = layoutManager.getChildCount() - 1;
                        if (lastPosition >= 0) {
                            View child = layoutManager.getChildAt(lastPosition);
                            return child;
                        }
                    }
                }
                return null;
            }
        };
    }
}
