/*
 * An item decoration that reserves dividerHeight pixels beside each row in getItemOffsets and
 * paints a filled rectangle in that space in onDrawOver. HORIZONTAL puts the divider below the row
 * and VERTICAL above it. Inside a LazyListView the wrapper's leading and footer rows get neither
 * space nor a divider, so both methods check the row type by the same adapter position. The
 * factory methods fix colour, padding and thickness; leftPadding and rightPadding only inset the
 * painted rectangle, not the reserved space.
 */
package com.evrodor.common.widget.list;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

public class ListDividerDecoration extends RecyclerView.ItemDecoration {

    public static final int VERTICAL = 1;
    public static final int HORIZONTAL = 2;

    private final int orientation;
    private final Paint paint;
    /**
     * Thickness in pixels, used both for the reserved offset and the rectangle's height.
     */
    private final int dividerHeight;
    private final int leftPadding;
    private final int rightPadding;

    private ListDividerDecoration(int orientation, int dividerColor, int leftPadding, int rightPadding, int dividerHeight) {
        this.orientation = orientation;
        this.leftPadding = leftPadding;
        this.rightPadding = rightPadding;
        this.dividerHeight = dividerHeight;
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStrokeWidth(dividerHeight);
        paint.setColor(dividerColor);
    }

    /**
     * One pixel thick, full width, below each row.
     */
    public static ListDividerDecoration createDefault() {
        return new ListDividerDecoration(HORIZONTAL, 0xffe5e5e5, 0, 0, 1);
    }

    public static ListDividerDecoration createWithPadding(int leftPadding, int rightPadding) {
        return new ListDividerDecoration(HORIZONTAL, 0xffededed, leftPadding, rightPadding, 1);
    }

    public static ListDividerDecoration createHorizontal(int dividerColor, int leftPadding, int rightPadding, int dividerHeight) {
        return new ListDividerDecoration(HORIZONTAL, dividerColor, leftPadding, rightPadding, dividerHeight);
    }

    public static ListDividerDecoration createVertical(int dividerColor, int leftPadding, int rightPadding, int dividerHeight) {
        return new ListDividerDecoration(VERTICAL, dividerColor, leftPadding, rightPadding, dividerHeight);
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        // For a LazyListView this is a wrapper position, which is what getItemViewType expects.
        int index = parent.getChildAdapterPosition(view);
        if (parent instanceof LazyListView) {
            LazyListView.LazyAdapterWrapper adapterWrapper = ((LazyListView) parent).getAdapterWrapper();
            // Leading and footer rows keep a zero offset, so no space is left for a divider.
            if (adapterWrapper.getItemViewType(index) == LazyListView.LazyAdapterWrapper.TYPE_HEADER
                    || adapterWrapper.getItemViewType(index) == LazyListView.LazyAdapterWrapper.TYPE_FOOTER) {
                return;
            }
        }

        if (orientation == VERTICAL) {
            outRect.set(0, dividerHeight, 0, 0);
        } else {
            outRect.set(0, 0, 0, dividerHeight);
        }
    }


    @Override
    public void onDrawOver(@NonNull Canvas c, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        // Painted after the rows, so the divider covers anything drawn into the offset area.
        super.onDrawOver(c, parent, state);
        drawDividers(c, parent);
    }


    private void drawDividers(Canvas canvas, RecyclerView parent) {
        int childCount = parent.getChildCount();
        LazyListView.LazyAdapterWrapper adapterWrapper;
        if (parent instanceof LazyListView) {
            adapterWrapper = ((LazyListView) parent).getAdapterWrapper();
        } else {
            adapterWrapper = null;
        }
        for (int i = 0; i < childCount; i++) {
            View child = parent.getChildAt(i);
            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            int index = params.getViewAdapterPosition();
            if (adapterWrapper != null
                    && (adapterWrapper.getItemViewType(index) == LazyListView.LazyAdapterWrapper.TYPE_HEADER
                    || adapterWrapper.getItemViewType(index) == LazyListView.LazyAdapterWrapper.TYPE_FOOTER)) {
                continue;
            }

            // VERTICAL: a child whose top is 200 with thickness 2 gets a rectangle from 198 to
            // 200, inside the space reserved above it.
            if (orientation == VERTICAL) {
                final int left = child.getLeft() + params.leftMargin;
                final int right = child.getRight() + params.rightMargin;
                final int top = child.getTop() + params.topMargin;
                final int bottom = top - dividerHeight;
                canvas.drawRect(left + leftPadding, bottom, right - rightPadding, top, paint);
            } else {
                // HORIZONTAL: a child whose bottom is 300 with thickness 1 gets a rectangle from
                // 300 to 301, inside the space reserved below it.
                final int left = child.getLeft() + params.leftMargin;
                final int right = child.getRight() + params.rightMargin;
                final int top = child.getBottom() + params.bottomMargin;
                final int bottom = top + dividerHeight;
                canvas.drawRect(left + leftPadding, top, right - rightPadding, bottom, paint);
            }
        }
    }
}
