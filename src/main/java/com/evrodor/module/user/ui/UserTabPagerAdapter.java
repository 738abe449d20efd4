/*
 * Fragment pager adapter for the user home tabs. Each position takes its fragment class and title
 * from the tabs list. Every fragment it sets up receives a Bundle whose "id" is the current
 * userId, so setUserId must be called before pages are created. setPrimaryItem gives the current
 * page a PtrCheckHandler, which is either the one passed to setRefreshHandler or a default created
 * here.
 */
package com.evrodor.module.user.ui;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.evrodor.common.adapter.FragmentTabAdapter;
import com.evrodor.common.widget.ptr.PtrCheckHandler;
import com.evrodor.common.widget.ptr.PtrFrame;
import com.evrodor.module.base.widget.TabInfo;

import java.util.ArrayList;
import java.util.List;

public class UserTabPagerAdapter extends FragmentTabAdapter {
    protected long userId;
    protected List<TabInfo> tabs = new ArrayList<>();

    UserTabPagerAdapter(Context context, FragmentManager manager) {
        super(context, manager);
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        super.setPrimaryItem(container, position, object);
        // If no handler was set, a default is created on first use that always allows a refresh
        // and does nothing when it begins. It is stored in the field, so later pages reuse it.
        if (refreshHandler == null) {
            refreshHandler = new PtrCheckHandler() {
                @Override
                public boolean checkCanDoRefresh(PtrFrame frame, View content, View header) {
                    return true;
                }

                @Override
                public void onRefreshBegin(PtrFrame frame) {

                }
            };
        }
        ((PtrListFragment) object).setPullToRefresh(refreshHandler);
    }

    @Override
    public void setupFragment(int position, Fragment fragment) {
        Bundle bundle = new Bundle();
        // The userId is read when each fragment is set up, so changing it later does not affect
        // fragments already created.
        bundle.putLong("id", userId);
        fragment.setArguments(bundle);
    }

    @Override
    public Class getFragmentClass(int position) {
        return tabs.get(position).targetClass;
    }

    @Override
    public int getCount() {
        // A null list counts as zero pages.
        return tabs != null ? tabs.size() : 0;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return tabs.get(position).name;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    protected PtrCheckHandler refreshHandler;

    /**
     * Takes effect on the next setPrimaryItem call; pages that were primary before keep the
     * handler they were given.
     */
    public void setRefreshHandler(PtrCheckHandler refreshHandler) {
        this.refreshHandler = refreshHandler;
    }
}
