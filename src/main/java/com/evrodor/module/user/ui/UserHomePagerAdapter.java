package com.evrodor.module.user.ui;

import android.content.Context;

import androidx.fragment.app.FragmentManager;

import com.evrodor.module.base.widget.TabInfo;

/**
 * Fixed two-tab adapter for the home page: posts at index 0 and vaccination questions at index 1,
 * the same order used by the tab analytics in EditUserInfoFragment.
 */
public class UserHomePagerAdapter extends UserTabPagerAdapter {

    /**
     * Instantiates a new tab fragment pager adapter.
     *
     * @param context         the context.
     * @param fragmentManager the fragment manager.
     */
    UserHomePagerAdapter(Context context, FragmentManager fragmentManager) {
        super(context, fragmentManager);
        tabs.add(new TabInfo(0, "帖子", UserPostListFragment.class));
        tabs.add(new TabInfo(1, "接种咨询", QuestionListFragment.class));
    }
}
