/*
 * Keeps a horizontal row of tab views in step with a ViewPager, through a TabAdapter that is also
 * the pager's page-change listener. setTabIndicatorFactory links adapter and view both ways and
 * builds the tabs. Each page change reaches selectTab through onPageSelected, which restyles every
 * tab and scrolls the selected one to the centre. Tab clicks only move the pager, and the
 * adapter's refresh rebuilds the row when the pages change.
 */
package com.evrodor.module.health.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import androidx.viewpager.widget.ViewPager;

/**
 * A row of custom tab views for a ViewPager: the TabAdapter builds and binds each tab view, the
 * tab of the current page is shown selected, and tapping a tab turns the pager to its page.
 */
public class CusTabIndicatorView extends HorizontalScrollView {

    private final LinearLayout tabContainer;
    private TabAdapter adapter;

    public CusTabIndicatorView(Context context) {
        this(context, null);
    }

    public CusTabIndicatorView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CusTabIndicatorView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // The scroll bar is hidden; the row moves by dragging and by the centring in selectTab.
        setHorizontalScrollBarEnabled(false);
        tabContainer = new LinearLayout(context);
        tabContainer.setOrientation(LinearLayout.HORIZONTAL);
        // The container wraps its tabs' total width, so the row scrolls when they are wider than
        // the view; it fills the height.
        addView(tabContainer, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public void setTabIndicatorFactory(TabAdapter adapter) {
        if (this.adapter != null) {
            // The old adapter is unlinked, so its refresh and page callbacks no longer reach this
            // view.
            this.adapter.indicatorView = null;
        }
        this.adapter = adapter;
        if (adapter != null) {
            adapter.indicatorView = this;
        }
        rebuildTabs();
    }

    void rebuildTabs() {
        // Old tabs are always removed first, so a null adapter leaves an empty row.
        tabContainer.removeAllViews();
        if (adapter == null) {
            return;
        }
        int count = adapter.getCount();
        for (int i = 0; i < count; i++) {
            final int position = i;
            // Tabs are added in page order, so a child's index equals its page index; selectTab
            // relies on that.
            View tab = adapter.createTabView(tabContainer);
            adapter.bindItem(tab, adapter.getItem(i));
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only the pager moves; the tab is restyled when the pager reports the new
                    // page through onPageSelected.
                    adapter.viewPager.setCurrentItem(position);
                }
            });
            tabContainer.addView(tab);
        }
        // Restores the selection for the current page after a rebuild, since no page-change event
        // arrives for it.
        selectTab(adapter.viewPager.getCurrentItem());
    }

    void selectTab(int position) {
        if (adapter == null) {
            return;
        }
        // Every tab is rebound, so the old selection loses its state while the new one gains it.
        for (int i = 0; i < tabContainer.getChildCount(); i++) {
            adapter.bindItemState(tabContainer.getChildAt(i), adapter.getItem(i), i == position);
        }
        // getChildAt gives null for an index outside the row, and then no scroll happens.
        final View selected = tabContainer.getChildAt(position);
        if (selected != null) {
            // Posted so the scroll runs after layout, once a newly added tab has a position and
            // width.
            post(new Runnable() {
                @Override
                public void run() {
                    // Centres the tab: a tab at left 500 and width 100 in a view 400 wide scrolls
                    // to 500 - (400 - 100) / 2 = 350; smoothScrollTo clamps targets outside the
                    // scroll range.
                    smoothScrollTo(selected.getLeft() - (getWidth() - selected.getWidth()) / 2, 0);
                }
            });
        }
    }

    /**
     * Supplies and binds the tab views of a ViewPager's pages; the tab count is the pager
     * adapter's page count.
     */
    public abstract static class TabAdapter implements ViewPager.OnPageChangeListener {

        protected final ViewPager viewPager;
        /**
         * Set and cleared only by setTabIndicatorFactory; while it is null, refresh and
         * onTabSelected do nothing.
         */
        CusTabIndicatorView indicatorView;

        public TabAdapter(ViewPager viewPager) {
            this.viewPager = viewPager;
            // Registered in the constructor, so the adapter follows page changes even before it is
            // given to a view.
            viewPager.addOnPageChangeListener(this);
        }

        public int getCount() {
            // With no pager adapter there are no tabs.
            return viewPager.getAdapter() != null ? viewPager.getAdapter().getCount() : 0;
        }

        public abstract View createTabView(ViewGroup parent);

        public abstract Object getItem(int position);

        public abstract void bindItem(View label, Object item);

        public abstract void bindItemState(View label, Object item, boolean selected);

        public abstract void setTabSelected(View label, boolean selected);

        /** Rebuilds the tab views from the current pages. */
        public void refresh() {
            if (indicatorView != null) {
                indicatorView.rebuildTabs();
            }
        }

        /** Called when the page of the given tab becomes the current one. */
        public void onTabSelected(int selectedIndex) {
            if (indicatorView != null) {
                indicatorView.selectTab(selectedIndex);
            }
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int position) {
            onTabSelected(position);
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }
    }
}
