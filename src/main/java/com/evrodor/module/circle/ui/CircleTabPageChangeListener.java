/*
 * Page listener for the circle category tabs that ties the tab strip's arrow to each page's
 * sub-category flag panel. Every callback reads the pager's current adapter and does nothing
 * unless it is a CategoryPagerAdapter. hasArrow shows an arrow only for categories that have
 * sub-categories. isArrowUp reports whether that page's panel is expanded. onArrowDown opens the
 * panel with an "all" entry placed before the sub-categories, and onArrowUp collapses it.
 * Selecting a page also sends two analytics events.
 */
package com.evrodor.module.circle.ui;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.evrodor.common.widget.skeleton.MTabIndicatorView;
import com.evrodor.module.base.analytics.Analytics;
import com.evrodor.module.base.model.db.DBSubjectCategory;
import com.evrodor.module.base.model.share.AnalyticsTracker;
import com.evrodor.module.base.model.vo.SubjectCategory;

import java.util.ArrayList;
import java.util.List;

public class CircleTabPageChangeListener extends MTabIndicatorView.ArrowPageListener {

    /**
     * Kept because every override needs the pager's adapter at call time, not at construction.
     */
    private final ViewPager viewPager;

    public CircleTabPageChangeListener(ViewPager pager) {
        super(pager);
        this.viewPager = pager;
    }

    @Override
    public void onPageSelected(int position) {
        super.onPageSelected(position);
        if (viewPager != null) {
            PagerAdapter adapter = viewPager.getAdapter();
            if (adapter instanceof CategoryPagerAdapter) {
                List<SubjectCategory> categories = ((CategoryPagerAdapter) adapter).getCategories();
                // An empty or missing category list skips tracking. Otherwise the event carries
                // the selected category's id and its tab title.
                if (categories != null && categories.size() > 0) {
                    AnalyticsTracker.onEvent("e0430");
                    Analytics.trackEventWithTwoValues("forum_classify_c",
                            categories.get(position).getId(),
                            adapter.getPageTitle(position));
                }
            }
        }
    }

    @Override
    public boolean isArrowUp(int position) {
        if (viewPager != null) {
            PagerAdapter adapter = viewPager.getAdapter();
            if (adapter instanceof CategoryPagerAdapter) {
                // Uses the fragment at the given position, so each tab reports its own panel
                // state.
                CircleTopicListFragment fragment = (CircleTopicListFragment) ((CategoryPagerAdapter) adapter).getFragmentAt(position);
                if (fragment != null) {
                    return fragment.isSubCategoryExpanded();
                }
            }
        }
        return false;
    }

    @Override
    public void onArrowDown(int position) {
        if (viewPager != null) {
            PagerAdapter adapter = viewPager.getAdapter();
            if (adapter instanceof CategoryPagerAdapter) {
                CategoryPagerAdapter categoryAdapter = (CategoryPagerAdapter) adapter;
                // Unlike onArrowUp, the target here is the current fragment, while the list comes
                // from the category at the given position.
                CircleTopicListFragment fragment = categoryAdapter.getCurrentFragment();
                List<SubjectCategory> categories = categoryAdapter.getCategories();
                if (categories != null && categories.size() > 0) {
                    SubjectCategory category = categories.get(position);
                    List<DBSubjectCategory> subCategories = category.subCategoryList;
                    if (subCategories != null && subCategories.size() > 0) {
                        List<DBSubjectCategory> allCategories = new ArrayList<DBSubjectCategory>();
                        // The synthetic first entry copies the parent's id, level and same-age and
                        // same-city flags, so picking it loads the whole parent category. Example:
                        // a parent with 3 sub-categories yields a 4-entry list with the parent at
                        // index 0, followed by the sub-categories in their given order.
                        DBSubjectCategory first = new DBSubjectCategory();
                        first.setId(category.getId());
                        first.setSameAge(category.getSameAge());
                        first.setSameCity(category.getSameCity());
                        first.setCategoryLevel(category.getCategoryLevel());
                        first.setName("全部");
                        allCategories.add(0, first);
                        allCategories.addAll(subCategories);
                        fragment.showSubCategoryFlags(allCategories);
                    }
                }
            }
        }

    }

    @Override
    public void onArrowUp(int position) {
        if (viewPager != null) {
            PagerAdapter adapter = viewPager.getAdapter();
            if (adapter instanceof CategoryPagerAdapter) {
                CircleTopicListFragment fragment = (CircleTopicListFragment) ((CategoryPagerAdapter) adapter).getFragmentAt(position);
                if (fragment != null) {
                    // Collapses only that page's panel, and only if its fragment exists.
                    fragment.hideSubCategoryFlags();
                }
            }
        }
    }

    @Override
    public boolean hasArrow(int position) {
        if (viewPager != null) {
            PagerAdapter adapter = viewPager.getAdapter();
            if (adapter instanceof CategoryPagerAdapter) {
                List<SubjectCategory> categories = ((CategoryPagerAdapter) adapter).getCategories();
                if (categories != null && categories.size() > 0) {
                    SubjectCategory category = categories.get(position);
                    // True only when the category has at least one sub-category.
                    return category.subCategoryList != null && category.subCategoryList.size() > 0;
                }
            }
        }
        return false;
    }
}
