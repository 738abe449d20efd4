/*
 * Pager adapter with one posts tab that gives each posts fragment the viewed user's id, the follow
 * state and a click listener. setState updates fragments the adapter already holds, and
 * setupFragment writes the current state into the arguments of fragments created later. Because of
 * this, whether a fragment is created before or after a state change, it ends up with the same
 * value.
 */
package com.evrodor.module.user.ui;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.evrodor.module.base.widget.TabInfo;

/**
 * 描述:用户发布
 */
public class UserPostPagerAdapter extends UserTabPagerAdapter {

    private int state = 1;
    private View.OnClickListener clickListener;

    UserPostPagerAdapter(Context context, FragmentManager fragmentManager) {
        super(context, fragmentManager);
        tabs.add(new TabInfo(0, "帖子", UserPostsFragment.class));
    }

    public void setState(int state) {
        this.state = state;
        int count = getCount();
        for (int i = 0; i < count; i++) {
            Fragment fragment = getFragmentAt(i);
            if (fragment instanceof UserPostsFragment) {
                ((UserPostsFragment) fragment).setState(state);
            }
        }
    }

    public void setClickListener(View.OnClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public void setupFragment(int index, Fragment fragment) {
        Bundle bundle = new Bundle();
        bundle.putLong("id", userId);
        if (fragment instanceof UserPostsFragment) {
            bundle.putInt("state", state);
            ((UserPostsFragment) fragment).setPublishClickListener(clickListener);
        }
        fragment.setArguments(bundle);
    }
}
