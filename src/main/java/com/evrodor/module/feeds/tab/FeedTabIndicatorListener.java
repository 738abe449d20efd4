/*
 * Connects a tab indicator's arrow to the ViewPager's fragments: the arrow state and the expand
 * and supplement actions are forwarded to an ArticleListFragment when the adapter is a
 * FragmentTabAdapter. Any other adapter or fragment type gives no arrow, an arrow reported as not
 * up, and ignored arrow actions.
 */
package com.evrodor.module.feeds.tab;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.evrodor.common.adapter.FragmentTabAdapter;
import com.evrodor.common.widget.skeleton.MTabIndicatorView;
import com.evrodor.module.mother.ui.feed2.ArticleListFragment;

public class FeedTabIndicatorListener extends  MTabIndicatorView.ArrowPageListener {
    /**
     * The adapter is read from the pager on every call, so each override sees the adapter the
     * pager holds at that moment.
     */
    private final ViewPager viewPager;

    public FeedTabIndicatorListener(ViewPager viewPager) {
        super(viewPager);
        this.viewPager = viewPager;
    }

    @Override
    public void onTabIndicatorSelected(int i) {
        // Adds nothing beyond the superclass handling.
        super.onTabIndicatorSelected(i);

    }

    @Override
    public boolean isArrowUp(int position) {
        if (viewPager != null) {
            PagerAdapter adapter = viewPager.getAdapter();
            if (adapter instanceof FragmentTabAdapter) {
                Fragment fragment = ((FragmentTabAdapter) adapter).getCurrentFragment();
                if (fragment != null && fragment instanceof ArticleListFragment) {
                    // The arrow counts as up while the current fragment reports its flags as
                    // expanded.
                    return ((ArticleListFragment) fragment).isFlagExpanded();
                }
            }
        }
        return false;
    }

    @Override
    public void onArrowDown(int position) {
        if (viewPager != null) {
            PagerAdapter adapter = viewPager.getAdapter();
            if (adapter instanceof FragmentTabAdapter) {
                Fragment fragment = ((FragmentTabAdapter) adapter).getCurrentFragment();
                // Forwards the down-arrow action to expandFlags on the current fragment.
                if (fragment != null && fragment instanceof ArticleListFragment) {
                    ((ArticleListFragment) fragment).expandFlags();
                }
            }
        }
    }

    @Override
    public void onArrowUp(int position) {
        if (viewPager != null) {
            PagerAdapter adapter = viewPager.getAdapter();
            if (adapter instanceof FragmentTabAdapter) {
                Fragment fragment = ((FragmentTabAdapter) adapter).getCurrentFragment();
                // The up-arrow action calls onSupplement on the current fragment.
                if (fragment != null && fragment instanceof ArticleListFragment) {
                    ((ArticleListFragment) fragment).onSupplement();
                }
            }
        }
    }

    @Override
    public boolean hasArrow(int pos) {
        if (viewPager != null) {
            PagerAdapter adapter = viewPager.getAdapter();
            if (adapter instanceof FragmentTabAdapter) {
                // Unlike the other overrides, this one looks up the fragment at pos, so each tab's
                // arrow depends on whether that tab's own fragment has categories.
                Fragment fragment = ((FragmentTabAdapter) adapter).getFragmentAt(pos);
                if (fragment != null && fragment instanceof ArticleListFragment) {
                    return ((ArticleListFragment) fragment).hasCategories();
                }
            }
        }
        return false;
    }
}
