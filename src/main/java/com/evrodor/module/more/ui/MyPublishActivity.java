/*
 * Shows a screen with a title and two fixed tabs. The first tab holds the user's posts and the
 * second holds consultations. The adapter supplies the fragment class and title for each index,
 * and the tab strip is bound to the pager.
 */
package com.evrodor.module.more.ui;

import android.content.Context;
import android.os.Bundle;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import com.rey.material.widget.TabIndicatorView;
import com.evrodor.common.adapter.FragmentTabAdapter;
import com.evrodor.module.base.ui.ActionBarActivity;
import com.evrodor.yeemiao.R;

@com.alibaba.android.arouter.facade.annotation.Route(path = "/more/activity/my_publish")
public class MyPublishActivity extends ActionBarActivity {


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initViews();
        trackEvent("mine_report_v", null, null);
    }

    private void initViews() {
        // The layout is set here, before any findViewById call, since both lookups depend on it.
        setContentView(R.layout.activity_my_publish);
        TabIndicatorView tabIndicator = (TabIndicatorView) findViewById(R.id.tpi);
        ViewPager viewPager = (ViewPager) findViewById(R.id.view_pager);
        setTitle(R.string.publish);
        viewPager.setAdapter(new PublishPagerAdapter(this, i()));
        tabIndicator.setTabIndicatorFactory(new TabIndicatorView.d(viewPager));
    }

    public class PublishPagerAdapter extends FragmentTabAdapter {

        public PublishPagerAdapter(Context context, FragmentManager fm) {
            super(context, fm);
        }

        @Override
        public Class getFragmentClass(int i) {
            // Any index other than 0 maps to the consultation fragment; only 0 and 1 occur because
            // b() returns 2.
            if (i == 0) {
                return MyPostFragment.class;
            }
            return MyConsultFragment.class;
        }

        @Override
        public int b() {
            return 2;
        }

        @Override
        public CharSequence c(int position) {
            // Titles come from string resources and line up index by index with getFragmentClass.
            if (position == 0) {
                return getString(R.string.jlq);
            }
            return getString(R.string.ask_doctor);
        }
    }
}
