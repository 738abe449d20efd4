/*
 * Supplies a two-page tab pager whose first page is a statistics fragment and whose second is a
 * moment-list fragment, and tracks one of them as the current page. The listeners, refresh handler
 * and path are only stored here and are applied when the base adapter sets up or creates each
 * fragment, so they must be set before pages are built. The child id is kept here and pushed into
 * the current fragment whenever it changes or the current page is switched with loadFragmentAt.
 * refresh reloads only that current fragment.
 */
package com.evrodor.module.grow.ui;

import android.content.Context;
import android.view.ViewGroup;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.evrodor.common.adapter.FragmentTabAdapter;
import com.evrodor.module.base.analytics.UrlBuilder;
import com.evrodor.common.widget.list.OnScrollListener;
import com.evrodor.common.widget.ptr.PtrCheckHandler;
import com.evrodor.module.grow.ui.fragment.BaseGrowFragment;
import com.evrodor.module.grow.ui.fragment.GrowMomentListFragment;
import com.evrodor.module.grow.ui.fragment.GrowStatisticFragment;

public class GrowPagerAdapter extends FragmentTabAdapter {

    private OnScrollListener scrollListener;
    private PtrCheckHandler refreshHandler;
    /**
     * Stays -1 until setChildId is called; this value is still pushed into fragments, so a
     * fragment receives -1 when no child has been chosen.
     */
    private long childId = -1;
    private BaseGrowFragment currentFragment;
    private PagerCreatedListener pagerCreatedListener;
    /**
     * Lets setPrimaryItem adopt only the first primary page it sees; later page switches must go
     * through loadFragmentAt to change the current fragment.
     */
    private boolean firstPrimary = true;
    private UrlBuilder path;

    public Fragment getFragment() {
        return getCurrentFragment();
    }

    GrowPagerAdapter(Context context, FragmentManager fragmentManager) {
        super(context, fragmentManager);
    }

    public void setChildId(long childId) {
        this.childId = childId;
        if (currentFragment != null) {
            currentFragment.setChildId(childId);
        }
    }

    public void refresh() {
        if (currentFragment != null) {
            currentFragment.reload();
        }
    }

    void setScrollListener(OnScrollListener scrollListener) {
        this.scrollListener = scrollListener;
    }

    void setPagerCreatedListener(PagerCreatedListener pagerCreatedListener) {
        this.pagerCreatedListener = pagerCreatedListener;
    }

    /**
     * Takes whatever fragment the base adapter holds for this position; if that is null, the
     * current fragment becomes null, and setChildId and refresh do nothing until another page is
     * loaded.
     */
    void loadFragmentAt(int position) {
        currentFragment = (BaseGrowFragment) getFragmentAt(position);
        if (currentFragment != null) {
            currentFragment.setChildId(childId);
        }
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        super.setPrimaryItem(container, position, object);
        if (object instanceof BaseGrowFragment) {
            if (firstPrimary) {
                firstPrimary = false;
                currentFragment = (BaseGrowFragment) object;
                currentFragment.setChildId(childId);
            }
        }
    }

    public BaseGrowFragment getCurrentFragment() {
        return currentFragment;
    }


    @Override
    public void onFragmentCreated(int position, Fragment fragment) {
        // Each created page registers the scroll listener and refresh handler stored at this
        // moment, then the pager-created listener learns which position the page fills.
        super.onFragmentCreated(position, fragment);
        if (fragment instanceof BaseGrowFragment) {
            final BaseGrowFragment listFragment = (BaseGrowFragment) fragment;
            listFragment.addListener(scrollListener);
            listFragment.setRefreshLayout(refreshHandler);
            if (pagerCreatedListener != null) {
                pagerCreatedListener.onPagerCreated(listFragment, position);
            }
        }
    }

    @Override
    public Class getFragmentClass(int position) {
        // Every position other than 0 maps to the moment list, so only getCount keeps the pager at
        // two pages.
        if (position == 0) {
            return GrowStatisticFragment.class;
        }
        return GrowMomentListFragment.class;
    }

    /** The page path handed to each tab's fragment as its "path" argument. */
    public void setPath(UrlBuilder path) {
        this.path = path;
    }

    @Override
    public void setupFragment(int position, Fragment fragment) {
        // A new Bundle replaces any arguments the fragment already had and holds only the path as
        // it is set at this moment.
        Bundle arguments = new Bundle();
        arguments.putSerializable("path", path);
        fragment.setArguments(arguments);
    }

    public void setRefreshHandler(PtrCheckHandler refreshHandler) {
        this.refreshHandler = refreshHandler;
    }

    @Override
    public int getCount() {
        return 2;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return position == 0 ? "成长统计" : "成长瞬间";
    }

    public interface PagerCreatedListener {

        void onPagerCreated(BaseGrowFragment fragment, int position);

    }

}
