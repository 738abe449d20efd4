/*
 * A ScrollView may hold only one direct child, so init adds a single vertical LinearLayout and
 * every row goes into it through addItemView. removeAllItemViews empties that container without
 * touching the scroll view. Rows appear in the order they are added, so rebuilding the list means
 * clearing it and adding the rows again.
 */
package com.evrodor.yeemiao.widget.list;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;

/**
 * The inoculated-vaccine list: a vertical scroll of the rows its adapter adds (dividers and
 * SlideItemViews, which open and close themselves).
 */
public class SlideExpandableListView extends ScrollView {

    private LinearLayout mItemContainer;
    private VaccSlideExpandableListAdapter mAdapter;

    public SlideExpandableListView(Context context) {
        super(context);
        init(context);
    }

    public SlideExpandableListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public SlideExpandableListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        mItemContainer = new LinearLayout(context);
        mItemContainer.setOrientation(LinearLayout.VERTICAL);
        // The container fills the width and is as tall as its rows, so the view starts scrolling
        // once the rows pass its own height.
        addView(mItemContainer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public void setAdapter(VaccSlideExpandableListAdapter adapter) {
        mAdapter = adapter;
    }

    public void addItemView(View view) {
        mItemContainer.addView(view);
    }

    public void addItemView(View view, ViewGroup.LayoutParams params) {
        mItemContainer.addView(view, params);
    }

    public void removeAllItemViews() {
        mItemContainer.removeAllViews();
    }
}
