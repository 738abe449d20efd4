/*
 * Shows two tabbed fragment pages. onCreate calls initView, which sets the layout, binds tpi and
 * vp, sets the title, gives vp a PublishAdapter and attaches the tab indicator to vp. Position 0
 * holds MyCirclePublishFragment and any other position holds MyAskDocPublishFragment, with titles
 * to match.
 */
package com.evrodor.yeemiao.ui.activity;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.rey.material.widget.TabIndicatorView;
import com.evrodor.yeemiao.R;
import com.evrodor.yeemiao.ui.adapter.WeakMapPagerAdapter;
import com.evrodor.yeemiao.ui.fragment.MyAskDocPublishFragment;
import com.evrodor.yeemiao.ui.fragment.MyCirclePublishFragment;

/**
 * 我的发布
 */
public class MyPublishActivity extends ActionBarActivity {
    @BindView(R.id.tab_publish_indicator)
    TabIndicatorView tpi;
    @BindView(R.id.vp_publish_viewpager)
    ViewPager vp;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
    }

    private void initView() {
        setContentView(R.layout.activity_my_publish);
        // This runs after setContentView so that the bound fields find their views in
        // activity_my_publish.
        ButterKnife.bind(this);
        setTitle(R.string.publish);
        vp.setAdapter(new PublishAdapter(this, getSupportFragmentManager()));
        tpi.setTabIndicatorFactory(new TabIndicatorView.ViewPagerIndicatorFactory(vp));
    }

    public class PublishAdapter extends WeakMapPagerAdapter {
        public PublishAdapter(Context context, FragmentManager fm) {
            super(context, fm);
        }

        @Override
        public Class getPager(int position) {
            // getCount limits positions to 0 and 1, so position 1 is the only one that reaches
            // MyAskDocPublishFragment.
            return position == 0 ? MyCirclePublishFragment.class : MyAskDocPublishFragment.class;
        }


        @Override
        public int getCount() {
            return 2;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return position == 0 ? getString(R.string.jlq) : getString(R.string.ask_doctor);
        }
    }
}
