/*
 * Draws a vertical timeline in a left column of a RecyclerView. getItemOffsets reserves
 * columnWidth on the left of group head and tail rows. onDraw paints, for each attached child, a
 * ring-shaped dot with line segments on head rows, or one full-height line on rows that are only
 * tails. Both methods look up a SectionAdapter, either as the adapter itself or inside a
 * LazyListView.LazyAdapterWrapper. Without one, every row counts as both head and tail, and only
 * adapter position 0 is highlighted. The single Paint is shared by all drawing, so each step sets
 * its own color and stroke width before drawing.
 */
package com.evrodor.module.grow.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.evrodor.common.widget.list.LazyListView;
import com.evrodor.yeemiao.R;

public class TimelineDecoration extends RecyclerView.ItemDecoration {

    /**
     * Shared by every draw call in onDraw and reconfigured before each shape, so no state from one
     * row carries over meaningfully.
     */
    private Paint paint;
    /**
     * Width of the reserved left column in pixels; the timeline axis is drawn at half of it.
     */
    private int columnWidth;
    private int dotRadius;
    private int innerDotRadius;
    private int lineWidth;
    /**
     * When false, head rows skip the segment above the dot at getFirstPosition and the segment
     * below the dot at getLastPosition.
     */
    private boolean showAllLines = true;
    /**
     * Only affects highlighted head rows: when false they get no segment above their dot.
     */
    private boolean showLastItemTop;
    /**
     * -1 means no indicator view is looked up, and dots are centred on the whole row instead.
     */
    private int indicatorViewId;

    /**
     * All sizes are read once here as pixel dimensions, so a configuration change needs a new
     * instance to pick up new values.
     */
    public TimelineDecoration(Context context, int indicatorViewId) {
        this.paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        this.indicatorViewId = indicatorViewId;
        this.columnWidth = context.getResources().getDimensionPixelSize(R.dimen.l0);
        this.dotRadius = context.getResources().getDimensionPixelSize(R.dimen.bx);
        this.innerDotRadius= context.getResources().getDimensionPixelSize(R.dimen.em);
        this.lineWidth = context.getResources().getDimensionPixelSize(R.dimen.ii);
    }

    public TimelineDecoration(Context context) {
        // Passing -1 makes onDraw skip findViewById for every child.
        this(context, -1);
    }

    /**
     * 第一个item是否显示线头
     */
    public void setShowLastItemTop(boolean showLastItemTop) {
        // Read in onDraw only for highlighted head rows, together with showAllLines.
        this.showLastItemTop = showLastItemTop;
    }

    /**
     * 是否显示全部分割线,包括组的上下head线
     */
    public void setShowAllLines(boolean showAllLines) {
        // Read in onDraw only for head rows, compared against the adapter's first and last
        // positions.
        this.showAllLines = showAllLines;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // super leaves outRect at zero, so rows that are neither head nor tail get no left inset
        // and overlap the axis column.
        super.getItemOffsets(outRect, view, parent, state);
        SectionAdapter sectionAdapter = null;
        if (parent.getAdapter() instanceof SectionAdapter) {
            sectionAdapter = (SectionAdapter) parent.getAdapter();
        } else if (parent.getAdapter() instanceof LazyListView.LazyAdapterWrapper
                && ((LazyListView.LazyAdapterWrapper) parent.getAdapter()).getAdapter() instanceof SectionAdapter) {
            sectionAdapter = (SectionAdapter) ((LazyListView.LazyAdapterWrapper) parent.getAdapter()).getAdapter();
        }

        // During layout changes RecyclerView can report NO_POSITION (-1) here; the value is passed
        // to the SectionAdapter unchanged.
        int adapterPosition = parent.getChildAdapterPosition(view);
        boolean isHead = (sectionAdapter == null || sectionAdapter.isGroupHead(adapterPosition));
        boolean isTail = (sectionAdapter == null || sectionAdapter.isGroupTail(adapterPosition));
        // 时间轴上的条目左侧留出轴线的宽度
        if (isHead || isTail) {
            outRect.set(columnWidth, 0, 0, 0);
        }
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        super.onDraw(c, parent, state);
        // Only attached children are drawn, so the timeline covers just the visible rows plus any
        // laid-out extras.
        int childCount = parent.getChildCount();
        RecyclerView.Adapter adapter = parent.getAdapter();
        SectionAdapter sectionAdapter = null;
        if (adapter instanceof SectionAdapter) {
            sectionAdapter = (SectionAdapter) parent.getAdapter();
        } else if (adapter instanceof LazyListView.LazyAdapterWrapper
                && ((LazyListView.LazyAdapterWrapper) adapter).getAdapter() instanceof SectionAdapter) {
            sectionAdapter = (SectionAdapter) ((LazyListView.LazyAdapterWrapper) adapter).getAdapter();
        }

        for (int i = 0; i < childCount; i++) {
            View child = parent.getChildAt(i);
            View indicatorView = null;
            if (indicatorViewId != -1) {
                indicatorView = child.findViewById(indicatorViewId);
            }
            // Axis x is half the column width; for example, a columnWidth of 40 puts the axis at x
            // = 20.
            float x = (float) (columnWidth >> 1);
            int adapterPosition = parent.getChildAdapterPosition(child);
            boolean isHead = (sectionAdapter == null || sectionAdapter.isGroupHead(adapterPosition));
            boolean isTail = (sectionAdapter == null || sectionAdapter.isGroupTail(adapterPosition));
            // Without a SectionAdapter both bounds are 0, so with showAllLines false the lines
            // around position 0 are dropped.
            int firstPosition = sectionAdapter == null ? 0 : sectionAdapter.getFirstPosition();
            int lastPosition = sectionAdapter == null ? 0 : sectionAdapter.getLastPosition();
            if (isHead) {
                boolean highlighted = false;
                if (sectionAdapter == null) {
                    if (adapterPosition == 0) {
                        highlighted = true;
                    }
                } else {
                    highlighted = sectionAdapter.isHighlighted(adapterPosition);
                }
                // 圆点的纵向位置：有指示控件时对齐其中心，否则对齐条目中心
                float y = child.getTop() + (child.getHeight() >> 1);
                if (indicatorView != null) {
                    // The indicator is the row itself when the row carries that id; its top is
                    // already relative to the RecyclerView.
                    if (indicatorView == child) {
                        y = indicatorView.getTop() + (indicatorView.getHeight() >> 1);
                    } else {
                        // getTop of a found view is measured from its own parent, so the row's top
                        // is added; this lines up when that parent is the row itself.
                        y = child.getTop() + indicatorView.getTop() + (indicatorView.getHeight() >> 1);
                    }
                }
                // The halo is drawn first, 1.5 times the dot radius, so the solid dot covers its
                // centre; for example, dotRadius 8 gives a halo radius of 8 + 4 = 12.
                if (highlighted) {
                    paint.setColor(0x327ED321);
                    c.drawCircle(x, y, dotRadius + (dotRadius >> 1), paint);
                }

                paint.setColor(0xFF7ED321);
                c.drawCircle(x, y, dotRadius, paint);

                // A smaller white circle over the green dot turns it into a ring; swapping the
                // order would hide the white centre.
                paint.setColor(0xFFFFFFFF);
                c.drawCircle(x, y, innerDotRadius, paint);

                paint.setStrokeWidth(lineWidth);
                paint.setColor(0xFFDDE2E7);
                // The upper segment runs from the row top to the dot's top edge, so the line never
                // crosses the ring.
                if (!highlighted || showLastItemTop) {
                    if (showAllLines || firstPosition != adapterPosition) {
                        c.drawLine(x, child.getTop(), x, y - dotRadius, paint);
                    }
                }
                // The lower segment starts at the dot's bottom edge and reaches the row bottom,
                // joining the next row's line.
                if (showAllLines || lastPosition != adapterPosition) {
                    c.drawLine(x, y + dotRadius, x, child.getBottom(), paint);
                }
            } else if (isTail) {
                paint.setStrokeWidth(lineWidth);
                paint.setColor(0xFFDDE2E7);
                c.drawLine(x, child.getTop(), x, child.getTop() + child.getHeight(), paint);
            }
        }
    }


    /**
     * Supplies grouping and highlight state for adapter positions, as reported by
     * RecyclerView.getChildAdapterPosition.
     */
    public interface SectionAdapter {

        /**
         * 是否是第一个 item
         */
        boolean isGroupHead(int position);

        /**
         * 是否是最后一个 item
         */
        boolean isGroupTail(int position);

        /**
         * 是否高亮
         */
        boolean isHighlighted(int position);

        int getFirstPosition();

        int getLastPosition();
    }

}
