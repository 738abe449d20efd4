/*
 * Shows two tabs: a ViewPager with PublishPagerAdapter, whose positions map to a fragment class
 * and a title, and a TabIndicatorView tied to that pager. Position 0 is UserPostListFragment and
 * position 1 is QuestionListFragment.
 */
package com.evrodor.module.user.ui;

import android.content.Context;
import android.os.Bundle;

import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.rey.material.widget.TabIndicatorView;
import com.evrodor.common.adapter.FragmentTabAdapter;
import com.evrodor.module.base.ui.ActionBarActivity;
import com.evrodor.yeemiao.R;

@Route(path = "/more/activity/my_publish")
public class PublishActivity extends ActionBarActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Layout and tabs are built before the view event is logged.
        setupTabs();
        trackEvent("mine_report_v", null, null);
    }

    private void setupTabs() {
        // The content view has to be set first so the findViewById calls below can find the
        // indicator and the pager.
        setContentView(R.layout.cd);
        TabIndicatorView indicatorView = findViewById(R.id.aig);
        ViewPager pager = findViewById(R.id.aox);
        setTitle(R.string.ne);
        pager.setAdapter(new PublishPagerAdapter(this, getSupportFragmentManager()));
        indicatorView.setTabIndicatorFactory(new TabIndicatorView.ViewPagerIndicatorFactory(pager));
    }

    public class PublishPagerAdapter extends FragmentTabAdapter {

        public PublishPagerAdapter(Context context, FragmentManager fm) {
            super(context, fm);
        }

        @Override
        public Class getFragmentClass(int position) {
            // Position 0 gives the post list; any other position, which with a count of 2 means 1,
            // gives QuestionListFragment.
            if (position == 0) {
                return UserPostListFragment.class;
            } else {
                return QuestionListFragment.class;
            }
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Titles follow the same split as getFragmentClass: 0 gets one string and every other
            // position the other.
            if (position == 0) {
                return getString(R.string.jc);
            }
            return getString(R.string.c0);
        }

        @Override
        public int getCount() {
            // Fixed at two, matching the two branches above.
            return 2;
        }
    }

}
