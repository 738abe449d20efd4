/*
 * Same-age topic page that marks its root category as same-age and can refresh its list on
 * request. If the view has not loaded yet, the refresh is deferred until the page is next shown.
 * The deferred flag is consumed at most once, in onShown.
 */
package com.evrodor.module.circle.ui;

import android.app.Activity;

import com.evrodor.common.widget.ptr.PtrCheckHandler;
import com.evrodor.module.base.model.db.DBSubjectCategory;
import com.evrodor.module.base.widget.PagerVisibilityOwner;
import com.evrodor.module.circle.adapter.ChildHeaderAdapter;
import com.evrodor.module.circle.adapter.ForumTopicAdapter;

public class CircleSameAgeListFragment extends CircleTopicListFragment {

    /**
     * Set by refreshWhenVisible while the page is not loaded. onShown clears it and then
     * refreshes.
     */
    private boolean pendingReload;

    private ChildHeaderAdapter ageAdapter;

    @Override
    protected ForumTopicAdapter createAdapter(Activity activity,DBSubjectCategory selectedCategory, String categoryName, PagerVisibilityOwner owner,
                                              PtrCheckHandler ptrLayout) {
        ageAdapter = new ChildHeaderAdapter(activity, selectedCategory, categoryName, owner, ptrLayout);
        return ageAdapter;
    }

    @Override
    protected DBSubjectCategory createAllCategory(Long categoryId, int categoryLevel) {
        DBSubjectCategory category = super.createAllCategory(categoryId, categoryLevel);
        // The root category carries the same-age flag, and its other fields come from the base
        // builder.
        category.setSameAge(true);
        return category;
    }

    // Refreshes now if loaded, otherwise defers the refresh until the page is shown
    void refreshWhenVisible() {
        if (this.loaded) {
            if (ageAdapter != null) {
                ageAdapter.refresh();
            }
        } else {
            pendingReload = true;
        }
    }

    @Override
    protected void onShown() {
        super.onShown();
        if (pendingReload) {
            // Cleared before refreshing, so one pending request leads to only one refresh.
            pendingReload = false;
            if (ageAdapter != null) {
                ageAdapter.refresh();
            }
        }
    }
}
