/*
 * Feeds a two-tab pager for one child. Position 0 is the growth archive fragment and any other
 * position is the vaccine fragment. Each fragment, as it is created, receives the child's id and a
 * path built from basePath and that tab's title.
 */
package com.evrodor.module.child.adapter;

import android.content.Context;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.evrodor.common.adapter.FragmentTabAdapter;
import com.evrodor.module.base.analytics.UrlBuilder;
import com.evrodor.module.base.model.vo.Child;
import com.evrodor.module.child.ui.ChildVaccineFragment;
import com.evrodor.module.grow.ui.fragment.GrowArchiveFragment;

public class ChildDetailPagerAdapter extends FragmentTabAdapter {

    /**
     * May be null; the fragments then get no childId argument, only the path.
     */
    private final Child child;

    private final String basePath;

    public ChildDetailPagerAdapter(Context context, FragmentManager fragmentManager, Child child, String basePath) {
        super(context, fragmentManager);
        this.child = child;
        this.basePath = basePath;
    }

    @Override
    public Class<?> getFragmentClass(int position) {
        if (position == 0) {
            return GrowArchiveFragment.class;
        } else {
            return ChildVaccineFragment.class;
        }
    }

    @Override
    public void onFragmentCreated(int position, Fragment fragment) {
        super.onFragmentCreated(position, fragment);
        Bundle bundle = new Bundle();
        if (child != null) {
            bundle.putLong("childId", child.getId());
        }
        // Builds the path from the same title the tab shows, so the two stay in step if
        // getPageTitle is edited.
        bundle.putSerializable("path", UrlBuilder.createWithPrefix(basePath, getPageTitle(position).toString()));
        fragment.setArguments(bundle);
    }

    @Override
    public int getCount() {
        // Must agree with getFragmentClass and getPageTitle, which treat only position 0 specially
        // and map every other position to the vaccine tab.
        return 2;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        if (position == 0) {
            return "成长档案";
        } else {
            return "接种记录";
        }
    }
}
