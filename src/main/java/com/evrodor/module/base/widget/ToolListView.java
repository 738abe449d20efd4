/*
 * Lays tool entries out as a grid of at most five columns and shows only a minimum number of rows
 * until a more button in the last cell expands it. setTools and setMinShowRows recompute columns,
 * rows and whether that button is needed, then populateItems creates or hides one item view per
 * tool. onMeasure sizes every cell from the first item view and takes the height from the row
 * count or a running height animation; onLayout places items row by row, binds each tool and fades
 * or hides items cut off by that height. Item clicks and pager visibility send analytics events
 * under the path set by setPath.
 */
package com.evrodor.module.base.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.evrodor.module.base.analytics.Analytics;
import com.evrodor.module.base.analytics.UrlBuilder;
import com.evrodor.module.base.analytics.VisibilityTrackers;
import com.evrodor.module.base.camera.WebNavigator;
import com.evrodor.module.base.model.db.DBTool;
import com.evrodor.yeemiao.R;

import java.util.ArrayList;
import java.util.List;

public class ToolListView extends ViewGroup implements ValueAnimator.AnimatorUpdateListener, PagerVisibleListener {

    private UrlBuilder path;

    private List<DBTool> tools;
    private ToolItemView moreView;
    private int columns;
    private int itemWidth = 0;
    private int itemHeight = 0;
    private boolean hasOverflow;

    /**
     * Rows currently targeted; updateLayoutState keeps it no higher than the real row count and no
     * lower than minShowRows unless fewer rows exist.
     */
    private int showRows = 1;
    private int minShowRows = 1;

    /**
     * Height reported by onMeasure; derived from showRows when idle and from rowsAnimator while it
     * runs.
     */
    private int animatedHeight;
    private ValueAnimator rowsAnimator;

    public ToolListView(Context context) {
        this(context, null);
    }

    public ToolListView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ToolListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        columns = 5;
    }

    public void setPath(UrlBuilder path) {
        this.path = UrlBuilder.createChild(path, getResources().getString(R.string.lr));
    }

    public UrlBuilder getPath() {
        return path;
    }

    private int getToolCount() {
        return tools == null ? 0 : tools.size();
    }

    public void setTools(List<DBTool> tools) {
        // A null list keeps the current tools, and an equal list keeps the current list object;
        // either way the layout state and item views are refreshed.
        if (tools != null && toolsChanged(tools)) {
            this.tools = tools;
        }
        updateLayoutState();
        populateItems();
    }

    private boolean toolsChanged(List<DBTool> tools) {
        // An empty current list always counts as changed. Elements are compared in order with
        // equals, and a null current element matches anything, e.g. [A, null] against [A, B]
        // counts as unchanged.
        if (this.tools == null || this.tools.isEmpty() || this.tools.size() != tools.size()) {
            return true;
        }
        int size = this.tools.size();
        for (int i = 0; i < size; i++) {
            DBTool oldItem = this.tools.get(i);
            DBTool newItem = tools.get(i);
            if (oldItem != null && !oldItem.equals(newItem)) {
                return true;
            }
        }
        return false;
    }

    private void onItemClick(View v) {
        // Only item views carry this listener, so the cast holds; the more button has its own.
        ToolItemView child = (ToolItemView) v;
        DBTool tool = child.getTool();
        if (tool != null) {
            Analytics.trackEventWithTwoValues("find_tool_c", tool.getToolName(), getPath());
            WebNavigator.open(v.getContext(), tool.getLinkUrl(), getPath(), false);
        }
    }

    public void setPagerVisibleOwner(PagerVisibilityOwner owner) {
        if (owner != null) {
            VisibilityTrackers.createTracker(owner).attachTo(this);
        }
    }

    private void populateItems() {
        int toolCount = getToolCount();
        int existCount = itemViews.size();
        // Existing views are reused by index and new ones are created only for indexes below the
        // tool count; surplus views are hidden, not removed, e.g. 7 existing views and 4 tools
        // leave indexes 4 to 6 GONE.
        final int limitSize = Math.max(existCount, toolCount);
        final int max = showRows * columns;
        for (int i = 0; i < Math.max(limitSize, max); i++) {
            ToolItemView child = null;
            if (i < existCount) {
                child = itemViews.get(i);
            } else if (i < toolCount) {
                child = new ToolItemView(getContext());
                child.setOnClickListener(itemClickListener);
                itemViews.add(child);
                // New views are appended to itemViews, which fixes their grid order, while addView
                // puts them at child index 0 of this group.
                addView(child, 0);
            }
            if (child != null) {
                if (i < toolCount) {
                    child.setVisibility(VISIBLE);
                } else {
                    child.setVisibility(GONE);
                }
            }
        }
        requestLayout();
    }

    private int getItemRealRows() {
        // Rounds up, e.g. 12 tools in 5 columns give 3 rows.
        int rows = getToolCount() / columns;
        if (getToolCount() % columns != 0) {
            rows += 1;
        }
        return rows;
    }

    private void updateLayoutState() {
        // Columns follow the tool count clamped to 1..5, e.g. 3 tools use 3 columns and 0 tools
        // use 1, so the divisions by columns never see zero.
        columns = Math.max(Math.min(getToolCount(), 5), 1);
        final int itemRealRows = getItemRealRows();
        if (showRows > itemRealRows) {
            showRows = itemRealRows;
        }
        if (showRows < minShowRows) {
            showRows = Math.min(itemRealRows, minShowRows);
        }
        // The more button is needed once the collapsed rows cannot hold every tool, e.g. 1 row of
        // 5 columns with 12 tools; with exactly 5 tools it is removed.
        if (minShowRows * columns < getToolCount()) {
            if (moreView == null) {
                moreView = new ToolItemView(getContext());
                addView(moreView);
                moreView.setOnClickListener(v -> ToolListView.this.onMoreClick(v));
            }
            // Button text and icon reflect whether the grid is currently collapsed.
            if (showRows == minShowRows) {
                moreView.setText(R.string.k_);
                moreView.setIcon(R.drawable.nv);
            } else {
                moreView.setText(R.string.e5);
                moreView.setIcon(R.drawable.nw);
            }
            hasOverflow = true;
        } else {
            hasOverflow = false;
            if (moreView != null) {
                removeView(moreView);
                moreView = null;
            }
        }
        requestLayout();
    }

    private void onMoreClick(View v) {
        if (showRows != minShowRows) {
            setShowRows(minShowRows);
            moreView.setText(R.string.k_);
            moreView.setIcon(R.drawable.nv);
        } else {
            showAllRows();
            moreView.setText(R.string.e5);
            moreView.setIcon(R.drawable.nw);
        }
    }

    public void setMinShowRows(int rows) {
        minShowRows = rows;
        updateLayoutState();
        populateItems();
    }

    private void setShowRows(int rows) {
        if (rowsAnimator != null && rowsAnimator.isRunning()) {
            rowsAnimator.cancel();
        }
        showRows = rows;
        // Without a measured item height there is nothing to animate; the next onMeasure then uses
        // showRows directly.
        if (itemHeight > 0) {
            if (rowsAnimator == null) {
                rowsAnimator = new ValueAnimator();
                rowsAnimator.addUpdateListener(ToolListView.this);
                rowsAnimator.setDuration(250);
            }
            // Only Animator listeners are cleared; the update listener added once above stays.
            rowsAnimator.removeAllListeners();
            // Animates from the height currently shown, so reversing mid-animation continues from
            // that point.
            rowsAnimator.setIntValues(animatedHeight, rows * itemHeight);
            rowsAnimator.start();
        }
    }

    public void showAllRows() {
        final int itemRealRows = getItemRealRows();
        // Real rows times columns equals the tool count only when the last row is full, and then
        // the more button needs an extra row, e.g. 10 tools in 5 columns show 3 rows, while 12
        // tools show 3 rows with the button in a free cell of the last row.
        if (hasOverflow && itemRealRows * columns <= getToolCount()) {
            setShowRows(itemRealRows + 1);
        } else {
            setShowRows(itemRealRows);
        }
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        animatedHeight = (int) animation.getAnimatedValue();
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        final int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int width = MeasureSpec.getSize(widthMeasureSpec);

        switch (widthMode) {
            case MeasureSpec.UNSPECIFIED:
            case MeasureSpec.AT_MOST:
                // Only an exact width is divided among columns; otherwise children measure
                // themselves.
                width = 0;
                break;
            case MeasureSpec.EXACTLY:
                break;
            default:
                width = -1;
                break;
        }

        final int itemWidth = width / columns;
        final int count = itemViews.size();
        for (int i = 0; i < count; i++) {
            ToolItemView child = itemViews.get(i);
            if (itemWidth > 0) {
                child.measure(
                        MeasureSpec.makeMeasureSpec(itemWidth, MeasureSpec.EXACTLY),
                        MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            } else {
                child.measure(
                        MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                        MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
                if (i < columns) {
                    this.itemWidth = child.getMeasuredWidth();
                }
            }
        }
        // Every cell takes the first item view's size, overriding widths read in the loop, e.g. an
        // exact width of 362 over 5 columns gives 72 px cells and a measured width of 360.
        if (count > 0) {
            ToolItemView child = itemViews.get(0);
            this.itemWidth = child.getMeasuredWidth();
            this.itemHeight = child.getMeasuredHeight();
        }
        if (hasOverflow && moreView != null) {
            // The more button is not in itemViews, so it is measured here to exactly one cell.
            moreView.measure(
                    MeasureSpec.makeMeasureSpec(this.itemWidth, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(this.itemHeight, MeasureSpec.EXACTLY));
        }
        // While no animation is running, the target rows decide the height.
        if (rowsAnimator == null || !rowsAnimator.isRunning()) {
            animatedHeight = showRows * this.itemHeight;
        }
        setMeasuredDimension(this.itemWidth * columns, animatedHeight);
    }

    /**
     * One view per tool slot in grid order; views are hidden rather than removed when the list
     * shrinks.
     */
    private List<ToolItemView> itemViews = new ArrayList<ToolItemView>();

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int column = 0;
        int updateItem = 0;
        int minRowsHeight = minShowRows * itemHeight;
        int overflowIndex = minShowRows * columns;
        int itemCount = itemViews.size();

        for (int i = 0; i < itemCount; i++) {
            ToolItemView child = itemViews.get(i);
            int left = column * itemWidth;
            int right = left + itemWidth;
            int top = updateItem * itemHeight;
            int bottom = top + itemHeight;
            int originalTop = top;
            int originalBottom = bottom;
            // Tools are bound to their views during layout, so a new list shows up on the next
            // layout pass.
            if (tools != null && i < tools.size()) {
                child.setTool(tools.get(i));
            }
            // the last slot of the minimum rows is taken by the more button, so it counts one row lower
            if (hasOverflow && i == overflowIndex - 1) {
                originalTop += itemHeight;
                originalBottom += itemHeight;
            }
            if (i >= getToolCount()) {
                child.setVisibility(GONE);
            } else if (originalBottom <= getMeasuredHeight()) {
                child.setVisibility(VISIBLE);
                child.setAlpha(1);
                child.setScaleX(1);
                child.setScaleY(1);
            } else if (originalTop <= getMeasuredHeight()) {
                // While the height is at or below the collapsed rows, a partly visible cell is
                // hidden; this is how the slot shifted down for the more button disappears when
                // collapsed, e.g. with 1 row of 5 columns, index 4 gets a top equal to the height
                // and ends here.
                if (hasOverflow && minRowsHeight >= getMeasuredHeight()) {
                    child.setVisibility(GONE);
                } else {
                    child.setVisibility(VISIBLE);
                    // A cell cut by the height edge is scaled and faded by the fraction visible,
                    // e.g. a 100 px row starting at 100 with a height of 150 gets 0.5.
                    float percent = (float) (getMeasuredHeight() - originalTop) / (originalBottom - originalTop);
                    child.setAlpha(percent);
                    child.setScaleX(percent);
                    child.setScaleY(percent);
                }
            } else {
                child.setVisibility(GONE);
            }

            // Children are placed at their unshifted cell; the shift only affects visibility.
            child.layout(left, top, right, bottom);
            column++;
            if (column >= columns) {
                column = 0;
                updateItem++;
            }
        }

        if (moreView != null) {
            if (hasOverflow) {
                moreView.setVisibility(VISIBLE);
                // The button sits in the last column of the bottom row of the current height, so
                // it moves down as the grid expands.
                moreView.layout(itemWidth * (columns - 1), getMeasuredHeight() - itemHeight, columns * itemWidth, getMeasuredHeight());
            } else {
                moreView.setVisibility(GONE);
            }
        }
    }

    /**
     * One shared listener instance serves all item views.
     */
    private final OnClickListener itemClickListener = v -> ToolListView.this.onItemClick(v);

    @Override
    public void onPagerViewVisibleChanged(boolean visible) {
        if (visible) {
            // Reports one exposure per shown tool in grid order, stopping at the first GONE view,
            // so tools after it are not reported.
            for (ToolItemView itemView : itemViews) {
                if (itemView.getVisibility() == GONE) {
                    break;
                }
                DBTool tool = itemView.getTool();
                if (tool != null && tool.getToolName() != null) {
                    Analytics.trackEventWithTwoValues("find_tool_s", tool.getToolName(), getPath());
                }
            }
        }
    }
}
