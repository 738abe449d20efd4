/*
 * Lays out a horizontally scrolling row of item views inside one horizontal LinearLayout and
 * reports per-item events to an ItemOperatorListener. setItemList reuses existing children, asks
 * the subclass for extra views through createItemView, binds each position through bindItemView
 * and hides surplus children. updateItemVisibility runs on scroll, on becoming visible and after a
 * list change. It compares each child's edges with the scrolled window and uses visibilityMap so
 * that onItemShown fires once each time an item enters view. onTouchEvent tracks whether the
 * gesture stays within touch slop, and if so calls the listener stored by setOnClickListener for
 * the whole row.
 */
package com.evrodor.module.home.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.SparseBooleanArray;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;

import com.evrodor.module.base.widget.PagerVisibleListener;
import com.evrodor.yeemiao.R;

import java.util.List;

/**
 * 有多个子View的横向滚动列表控件
 */
public abstract class ItemScrollView<T, V extends View> extends HorizontalScrollView implements PagerVisibleListener {

    private static final int INVALID_POINTER_ID = -1;
    private int activePointerId = INVALID_POINTER_ID;
    private List<T> itemList;
    private int firstLeftMargin;
    private int lastRightMargin;
    private int middleMargin;
    private int touchSlop;
    private int touchSlopSquare;
    private int downX;
    private int downY;
    private boolean tapPending;
    private OnClickListener clickListener;
    private ItemOperatorListener<T> operatorListener;
    private LinearLayout itemContainer;
    /**
     * Pager visibility set by onPagerViewVisibleChanged; setItemList only schedules a visibility
     * check while this is true.
     */
    boolean visible;
    /**
     * Maps a position to whether it was already reported as shown; a missing key reads as false,
     * so a position counts as unreported until put(i, true).
     */
    private final SparseBooleanArray visibilityMap = new SparseBooleanArray();

    public ItemScrollView(Context context) {
        super(context);
        init();
    }

    public ItemScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ItemScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        // The first item's left margin and the last item's right margin share one dimension;
        // middleMargin becomes the left margin of every item after the first, giving the gaps
        // between items.
        firstLeftMargin = lastRightMargin = getResources().getDimensionPixelSize(R.dimen.jc);
        middleMargin = getResources().getDimensionPixelSize(R.dimen.i4);

        touchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
        // Squared so onTouchEvent can compare squared distances without taking a square root.
        touchSlopSquare = touchSlop * touchSlop;

        itemContainer = new LinearLayout(getContext());
        itemContainer.setLayoutParams(
                new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        itemContainer.setOrientation(LinearLayout.HORIZONTAL);
        // HorizontalScrollView hosts a single direct child, so all item views go into this
        // container rather than into the scroll view itself.
        addView(itemContainer);
    }

    public void setOnItemOperatorListener(ItemOperatorListener<T> itemOperatorListener) {
        operatorListener = itemOperatorListener;
    }

    /**
     * The listener is stored instead of being passed to super, so it is only called by the tap
     * detection in onTouchEvent on ACTION_UP.
     */
    @Override
    public void setOnClickListener(@Nullable OnClickListener l) {
        clickListener = l;
    }

    @Override
    public void onPagerViewVisibleChanged(boolean isVisible) {
        visible = isVisible;
        if (visible) {
            updateItemVisibility();
        } else {
            visibilityMap.clear();
        }
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        updateItemVisibility();
    }

    public int getItemCount() {
        return itemContainer.getChildCount();
    }

    public View getItemView(int index) {
        return itemContainer.getChildAt(index);
    }

    public void addItemView(View itemView) {
        itemContainer.addView(itemView);
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        // Tap tracking runs alongside normal scrolling: every handled event still goes to super,
        // so dragging and flinging keep working and super's result is returned.
        final int action = e.getActionMasked();
        final int actionIndex = e.getActionIndex();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                activePointerId = e.getPointerId(0);
                // Rounds to the nearest pixel by adding 0.5 before truncating, e.g. 10.6 becomes
                // 11.
                downX = (int) (e.getX() + 0.5f);
                downY = (int) (e.getY() + 0.5f);
                tapPending = true;
                break;
            case MotionEvent.ACTION_MOVE: {
                final int index = e.findPointerIndex(activePointerId);
                // The active pointer is missing from this event, so the event is reported
                // unhandled without reaching super.
                if (index < 0) {
                    return false;
                }
                final int x = (int) (e.getX(index) + 0.5f);
                final int y = (int) (e.getY(index) + 0.5f);
                int dx = downX - x;
                int dy = downY - y;
                // Example: with a slop of 8 px the square is 64; a move of dx 6, dy 6 gives 72 >
                // 64 and cancels the tap, while dx 5, dy 5 gives 50 and keeps it.
                if (dx * dx + dy * dy > touchSlopSquare) {
                    tapPending = false;
                }
                break;
            }

            case MotionEvent.ACTION_POINTER_DOWN: {
                // A new finger becomes the active pointer and the tap origin moves to it;
                // tapPending keeps its current value.
                activePointerId = e.getPointerId(actionIndex);
                downX = (int) (e.getX(actionIndex) + 0.5f);
                downY = (int) (e.getY(actionIndex) + 0.5f);
                break;
            }

            case MotionEvent.ACTION_POINTER_UP: {
                handlePointerUp(e);
                break;
            }
            case MotionEvent.ACTION_UP:
                // Fires only if no move went past the slop since ACTION_DOWN.
                if (tapPending) {
                    if (clickListener != null) {
                        clickListener.onClick(this);
                    }
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                tapPending = false;
                break;
        }
        return super.onTouchEvent(e);
    }

    /**
     * When the active finger lifts, tracking moves to index 1 if the lifting finger was index 0,
     * otherwise to index 0, and the tap origin moves to that finger so later moves are measured
     * from there.
     */
    private void handlePointerUp(MotionEvent ev) {
        int pointerIndex = ev.getActionIndex();
        int pointerId = ev.getPointerId(pointerIndex);
        if (pointerId == activePointerId) {
            final int newPointerIndex = pointerIndex == 0 ? 1 : 0;
            activePointerId = ev.getPointerId(newPointerIndex);
            downX = (int) (ev.getX(newPointerIndex) + 0.5f);
            downY = (int) (ev.getY(newPointerIndex) + 0.5f);
        }
    }

    /**
     * The window is scrollX to scrollX plus width, in container coordinates, and a child counts as
     * shown when its left or right edge lies inside it. Example: width 1000 and scrollX 300 give
     * 300..1300, so a child spanning 1250..1500 counts and one spanning 100..290 does not.
     * Children that are not VISIBLE, such as hidden surplus views, are skipped and keep their
     * entries.
     */
    public void updateItemVisibility() {
        int left = getScrollX();
        int right = getScrollX() + getMeasuredWidth();
        final int count = getItemCount();
        for (int i = 0; i < count; i++) {
            View itemView = getItemView(i);
            if (itemView.getVisibility() != VISIBLE) {
                continue;
            }
            boolean visible = (itemView.getLeft() >= left && itemView.getLeft() <= right)
                    || (itemView.getRight() >= left && itemView.getRight() <= right);
            if (!visible) {
                // Leaving view resets the mark, so the item is reported again when it next enters.
                visibilityMap.put(i, false);
            } else if (!visibilityMap.get(i)) {
                // 尚未标记为已显示
                notifyItemShown(i);
                visibilityMap.put(i, true);
            }
        }
    }

    /**
     * Null items, including positions outside the list, are not reported.
     */
    public void notifyItemShown(int position) {
        T item = getItem(position);
        if (item != null && operatorListener != null) {
            operatorListener.onItemShown(position, item);
        }
    }

    /**
     * Unlike notifyItemShown, the item passed here is null when the position is outside the list.
     */
    public void notifyItemSelected(int position) {
        if (operatorListener != null) {
            operatorListener.onItemSelected(position, getItem(position));
        }
    }

    /**
     * Passing null only clears the stored list and the shown record; child views keep their
     * current state.
     */
    public void setItemList(List<T> itemList) {
        this.itemList = itemList;
        // Items at positions already shown may differ now, so each position is reported again.
        visibilityMap.clear();
        if (this.itemList != null) {
            int size = this.itemList.size();
            int itemCount = getItemCount();
            // Example: 5 existing children and 3 items rebind children 0–2 and set 3–4 to GONE,
            // while 2 children and 4 items create and append children 2 and 3.
            int count = Math.max(itemCount, size);

            for (int i = 0; i < count; i++) {
                V itemView;
                if (i < itemCount) {
                    itemView = (V) getItemView(i);
                } else {
                    itemView = createItemView(i);
                    // Only newly created views get the click handler here; reused children keep
                    // the handler set when they were created.
                    itemView.setOnClickListener(ItemScrollView.this::onItemViewClicked);
                    addItemView(itemView);
                }

                if (i < size) {
                    // Margins are recomputed for every bound view because which position is first
                    // or last changes with the list size.
                    LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) itemView.getLayoutParams();
                    if (i == 0) {
                        layoutParams.leftMargin = firstLeftMargin;
                    } else {
                        layoutParams.leftMargin = middleMargin;
                    }

                    if (i == size - 1) {
                        layoutParams.rightMargin = lastRightMargin;
                    } else {
                        layoutParams.rightMargin = 0;
                    }
                    itemView.requestLayout();

                    bindItemView(itemView, getItem(i), i);
                    // This position tag is what onItemViewClicked reads to find the item.
                    itemView.setTag(i);
                    itemView.setVisibility(VISIBLE);
                } else {
                    // Surplus views stay in the container, hidden, so a later and longer list can
                    // reuse them.
                    itemView.setVisibility(GONE);
                }
            }

            if (visible) {
                // New or changed item views are laid out first, so their edges are known.
                post(this::updateItemVisibility);
            }
        }
    }

    /**
     * Views without an Integer tag are ignored.
     */
    private void onItemViewClicked(View v) {
        Object tag = v.getTag();
        if (tag instanceof Integer) {
            int index = (int) tag;
            notifyItemSelected(index);
        }
    }

    /**
     * Returns null for a null list or an out-of-range index instead of throwing.
     */
    public T getItem(int index) {
        if (itemList != null && index >= 0 && index < itemList.size()) {
            return itemList.get(index);
        }
        return null;
    }

    /**
     * Called for each position that has an item, after its margins are set and before it is made
     * VISIBLE.
     */
    protected abstract void bindItemView(V itemView, T item, int position);

    /**
     * Called only for positions beyond the current child count; the returned view gets the item
     * click handler and is appended.
     */
    protected abstract V createItemView(int position);


    /**
     * onItemShown is called each time an item enters view while the row is visible, and
     * onItemSelected when an item view is clicked.
     */
    public interface ItemOperatorListener<T> {

        void onItemShown(int position, T t);

        void onItemSelected(int position, T t);
    }

}
