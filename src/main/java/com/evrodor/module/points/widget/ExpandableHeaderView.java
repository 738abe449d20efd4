/*
 * Renders a list header whose bound key may carry an ExpandableGroup tag, and lets a click open or
 * close that group. bind picks the group from the tag. A click flips the group's expanded flag and
 * passes the header's data and the group's children to the listener's onExpanded or onCollapsed.
 * updateExpandState then turns the arrow and swaps the label.
 */
package com.evrodor.module.points.widget;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.evrodor.common.util.ImageUtils;
import com.evrodor.common.widget.list.RangeKey;
import com.evrodor.module.base.widget.PagerVisibilityOwner;
import com.evrodor.module.base.widget.item.BaseItemView;
import com.evrodor.module.points.model.ExpandableGroup;
import com.evrodor.yeemiao.R;

import java.util.List;

public class ExpandableHeaderView extends BaseItemView<RangeKey> {

    private ImageView expandArrow;
    private TextView expandLabel;
    private OnExpandClickListener expandListener;
    /**
     * Group from the bound key's tag. The expanded flag lives on this object, not on the view, so
     * it stays as it was when the view is rebound.
     */
    private ExpandableGroup item;

    public void setOnExpandClickListener(OnExpandClickListener expandListener) {
        this.expandListener = expandListener;
    }

    public ExpandableHeaderView(Context context, PagerVisibilityOwner pagerVisibilityOwner) {
        super(context, pagerVisibilityOwner);
    }

    @Override
    protected int getContentViewLayout() {
        return R.layout.m0;
    }

    @Override
    public void init() {
        super.init();

        expandLabel = (TextView) findViewById(R.id.o1);
        expandArrow = (ImageView) findViewById(R.id.nz);
        setOnClickListener(this::onHeaderClick);
    }

    private void onHeaderClick(View v) {
        // Without a listener the flag is not flipped either, so the header stays as drawn.
        if (expandListener != null && item != null) {
            if (!item.expanded) {
                item.expanded = true;
                expandListener.onExpanded(data, item.items);
            } else {
                item.expanded = false;
                expandListener.onCollapsed(data, item.items);
            }
            updateExpandState();
        }
    }

    /**
     * Collapsed shows the arrow at 0 degrees and label h4; expanded turns the arrow -180 degrees
     * and shows label e4. Needs item to be non-null.
     */
    private void updateExpandState() {
        if (!item.expanded) {
            ImageUtils.rotateImageView(expandArrow, 0.0f);
            expandLabel.setText(R.string.h4);
        } else {
            ImageUtils.rotateImageView(expandArrow, -180f);
            expandLabel.setText(R.string.e4);
        }
        expandLabel.setVisibility(View.VISIBLE);
        expandArrow.setVisibility(View.VISIBLE);
    }

    @Override
    public void bind(int index, RangeKey item) {
        super.bind(index, item);
        // The arrow and label show only for a group tag with at least one child. A click on any
        // other header does nothing.
        if (item.tag instanceof ExpandableGroup) {
            this.item = (ExpandableGroup) item.tag;
            if (this.item.items != null && this.item.items.size() > 0) {
                updateExpandState();
            } else {
                expandLabel.setVisibility(View.GONE);
                expandArrow.setVisibility(View.GONE);
            }
        } else {
            this.item = null;
            expandLabel.setVisibility(View.GONE);
            expandArrow.setVisibility(View.GONE);
        }
    }


    /**
     * Receives the header's key and the group's child keys when a click opens or closes the group.
     */
    public interface OnExpandClickListener {
        void onExpanded(RangeKey parent, List<RangeKey> children);

        void onCollapsed(RangeKey parent, List<RangeKey> children);
    }
}
