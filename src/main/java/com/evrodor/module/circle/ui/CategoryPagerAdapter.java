/*
 * Drives a ViewPager of category tabs. Categories appended through addCategories set the page
 * count and titles, getFragmentClass picks a fragment type from each category's flags, and
 * setupFragment packs the category into that fragment's argument Bundle. Selecting by name either
 * hands a sub-category to the visible fragment or parks it in pendingIndex and
 * selectedSubCategoryName until setupFragment or setPrimaryItem consumes it for that page.
 * setPrimaryItem also records currentFragment and passes it the scroll and refresh listeners,
 * while event messages are fanned out to the fragments from getFragments.
 */
package com.evrodor.module.circle.ui;

import android.content.Context;
import android.os.Bundle;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import com.evrodor.common.adapter.FragmentTabAdapter;
import com.evrodor.common.widget.list.OnScrollListener;
import com.evrodor.common.widget.ptr.PtrCheckHandler;
import com.evrodor.module.base.analytics.UrlBuilder;
import com.evrodor.module.base.model.db.DBSubjectCategory;
import com.evrodor.module.base.model.event.ListMessage;
import com.evrodor.module.base.model.event.StatusMessage;
import com.evrodor.module.base.model.event.ValueMessage;
import com.evrodor.module.base.model.forum.ForumManager;
import com.evrodor.module.base.model.vo.JLQData;
import com.evrodor.module.base.model.vo.SubjectCategory;
import com.evrodor.module.circle.holder.TaggedValue;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class CategoryPagerAdapter extends FragmentTabAdapter {

    /**
     * Analytics path put into every page's arguments as a Serializable under the "path" key.
     */
    private final UrlBuilder path;
    private ViewPager viewPager;
    /**
     * Backing list for page count, titles and fragment choice; the shown code only appends to it,
     * and getCategories returns this same list, so outside edits change pages without a
     * notifyDataSetChanged.
     */
    List<SubjectCategory> categories = new ArrayList<>();
    private OnScrollListener listener;
    private PtrCheckHandler refreshListener;

    public CircleTopicListFragment getCurrentFragment() {
        return currentFragment;
    }

    /**
     * Page most recently passed to setPrimaryItem; null until the pager first sets a primary item.
     */
    private CircleTopicListFragment currentFragment;

    public List<SubjectCategory> getCategories() {
        return categories;
    }

    public CategoryPagerAdapter(Context context, FragmentManager fm, ViewPager viewPager, UrlBuilder path) {
        super(context, fm);
        this.viewPager = viewPager;
        this.path = path;
    }

    /**
     * Returns the visible page rather than a page by position, so it is null before the first
     * setPrimaryItem.
     */
    public Fragment getItem() {
        return getCurrentFragment();
    }

    public void setListener(OnScrollListener listener) {
        this.listener = listener;
    }

    public void setRefreshListener(PtrCheckHandler refreshListener) {
        this.refreshListener = refreshListener;
    }

    /**
     * Null input is ignored; otherwise the entries go after existing ones and the pager rebuilds,
     * so adding the same category twice gives two pages.
     */
    public void addCategories(List<SubjectCategory> categories) {
        if (categories != null) {
            this.categories.addAll(categories);
            notifyDataSetChanged();
        }
    }

    /**
     * Page index whose sub-category choice still waits to be applied, or -1 for none;
     * setupFragment and setPrimaryItem each apply and clear it, whichever reaches that position
     * first.
     */
    private int pendingIndex = -1;
    private String selectedCategoryName;
    private String selectedSubCategoryName;

    /**
     * Takes names like "A/B": the part before the first slash must equal a category name and the
     * part after picks a sub-category. Example: with A at index 2 while page 0 shows, pendingIndex
     * becomes 2 with child B and the pager scrolls to 2, where B is applied on creation or when it
     * becomes primary; if page 2 is already current, B goes to the fragment at once. Only the
     * first matching category is used.
     */
    public void selectCategory(String name) {
        if (viewPager == null) {
            return;
        }
        String[] split = name.split("/");
        for (int i = 0; i < categories.size(); i++) {
            DBSubjectCategory subjectCategory = categories.get(i);
            if (subjectCategory != null && (split[0] != null && split[0].equals(subjectCategory.getName()))) {
                // When the match is already on screen only a sub-category can change; a bare name
                // with no slash does nothing here.
                if (viewPager.getCurrentItem() == i && currentFragment != null) {
                    if (split.length > 1) {
                        pendingIndex = -1;
                        currentFragment.selectSubCategoryByName(split[1]);
                    }
                } else {
                    if (split.length > 1) {
                        pendingIndex = i;
                        selectedCategoryName = split[0];
                        selectedSubCategoryName = split[1];
                        // Pending state is stored before the page switch so it is in place when
                        // the new page is created or made primary.
                        viewPager.setCurrentItem(pendingIndex, true);
                    } else {
                        viewPager.setCurrentItem(i, true);
                        pendingIndex = -1;
                    }
                }
                break;
            }
        }
    }

    /**
     * Codes 3001 to 3004 make the first CircleSameAgeListFragment found reload; any other code is
     * ignored.
     */
    public void onRefreshEvent(ValueMessage message) {

        switch (message.code) {

            case 3001:
            case 3002:
            case 3003:
            case 3004: {
                Collection<Fragment> fragments = getFragments();
                if (fragments != null) {
                    for (Fragment fragment : fragments) {
                        if (fragment instanceof CircleSameAgeListFragment) {
                            ((CircleSameAgeListFragment) fragment).reload();
                            break;
                        }
                    }
                }
                break;
            }
            default:
                break;
        }
    }

    /**
     * Code 4001 with a Long payload jumps to that category id; any other code goes to every
     * CircleTopicListFragment, and an exception in one is printed without stopping the rest.
     */
    public void onEventMessage(StatusMessage message) {
        if (message.getCode() != 4001) {
            Collection<Fragment> fragments = getFragments();
            if (fragments != null) {
                for (Fragment fragment : fragments) {
                    if (fragment instanceof CircleTopicListFragment) {
                        try {
                            ((CircleTopicListFragment) fragment).onEventUpdated(message);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        } else {
            Object payload = message.getPayload();
            if (payload instanceof Long) {
                selectCategoryById((Long) payload);
            }
        }
    }

    /**
     * Forwards list messages to each CircleTopicListFragment; a failure in one fragment is printed
     * and the loop goes on.
     */
    public void onPostEvent(ListMessage message) {
        Collection<Fragment> fragments = getFragments();
        if (fragments != null) {
            for (Fragment fragment : fragments) {
                if (fragment instanceof CircleTopicListFragment) {
                    try {
                        ((CircleTopicListFragment) fragment).onUserUpdated(message);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * 选中默认分类
     */
    private void selectCategoryById(Long categoryId) {
        if (categoryId == null) {
            return;
        }
        DBSubjectCategory category = ForumManager.getInstance().findCategory(categoryId);
        if (category == null) {
            return;
        }
        // A level-1 category is a tab itself; any other level maps to its parent id, so a
        // sub-category id opens its parent's tab.
        long targetId;
        if (category.getCategoryLevel() == 1) {
            targetId = category.getId();
        } else {
            targetId = category.getParentID();
        }

        CircleTopicListFragment target = null;
        // The visible fragment is reused when it already shows the target id; otherwise the first
        // category with that id is found, its fragment fetched by index and the pager moved there
        // without animation.
        if (currentFragment != null && currentFragment.getCategoryId() != null && currentFragment.getCategoryId().equals(targetId)) {
            target = currentFragment;
        } else {
            if (getCategories() != null) {
                int index = 0;
                for (DBSubjectCategory category1 : categories) {
                    if (category1.getId().equals(targetId)) {
                        target = (CircleTopicListFragment) getFragmentAt(index);
                        viewPager.setCurrentItem(index);
                        break;
                    }
                    index++;
                }
            }
        }
        if (target != null) {
            // Counts items whose value is JLQData flagged isHot and scrolls to that position, e.g.
            // 3 hot items scroll to position 3, then refreshes the list adapter.
            int hotCount = 0;
            List<TaggedValue> topics = target.adapter.getItems();
            for (TaggedValue value : topics) {
                if (value.getValue() instanceof JLQData) {
                    if (((JLQData) value.getValue()).isHot) {
                        hotCount++;
                    }
                }
            }
            target.listView.getLazyListView().scrollToPosition(hotCount);
            target.adapter.refresh();
        }
    }

    @Override
    public void setupFragment(int position, Fragment fragment) {
        SubjectCategory category = categories.get(position);

        Bundle bundle = new Bundle();
        bundle.putLong("categoryId", category.getId());
        bundle.putInt("categoryLevel", category.getCategoryLevel());
        bundle.putString("categoryName", category.getName());
        bundle.putBoolean("categorySameAge", category.getSameAge());
        bundle.putBoolean("categorySameCity", category.getSameCity());
        bundle.putBoolean("isFollowType", category.getIsFollowCategory());
        bundle.putSerializable("path", path);

        if (category.subCategoryList != null) {
            bundle.putSerializable("subCategoryList", new ArrayList(category.subCategoryList));
        }

        // If this page is the target of a pending selectCategory, the sub-category name goes into
        // the arguments and the pending state is cleared so setPrimaryItem does not apply it
        // again.
        if (pendingIndex == position) {
            bundle.putString("subCategoryName", selectedSubCategoryName);
            pendingIndex = -1;
            selectedSubCategoryName = null;
            selectedCategoryName = null;
        }
        fragment.setArguments(bundle);
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        super.setPrimaryItem(container, position, object);
        currentFragment = (CircleTopicListFragment) object;
        if (pendingIndex == position) {
            currentFragment.selectSubCategoryByName(selectedSubCategoryName);
            pendingIndex = -1;
            selectedSubCategoryName = null;
            selectedCategoryName = null;
        }
        currentFragment.setPtrLayout(refreshListener);
        currentFragment.addListener(listener);
    }

    @Override
    public int getCount() {
        return this.categories.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return categories.get(position).getName();
    }

    @Override
    public Class getFragmentClass(int position) {
        SubjectCategory subjectCategory = categories.get(position);
        if (subjectCategory.getSameAge()) {
            return CircleSameAgeListFragment.class;
        } else if (subjectCategory.getSameCity()) {
            return CircleSameCityListFragment.class;
        } else if (subjectCategory.getIsFollowCategory()) {
            return CircleFollowListFragment.class;
        }
        return CircleTopicListFragment.class;
    }
}
