/*
 * Shows a two-page tabbed screen. onCreate sets the layout and title, binds tpi and vp, gives the
 * pager a MyAdapter and then ties the tab indicator to that pager. MyAdapter maps key 0 to
 * MsgInoculateFragment and every other key to MsgHospitalFragment, and titles the pages to match.
 */
package com.evrodor.yeemiao.ui.activity;

import com.evrodor.module.base.ui.ActionBarActivity;

import android.content.Context;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.rey.material.widget.TabIndicatorView;
import com.evrodor.yeemiao.R;
import com.evrodor.yeemiao.ui.adapter.WeakMapPagerAdapter;
import com.evrodor.yeemiao.ui.fragment.MsgHospitalFragment;
import com.evrodor.yeemiao.ui.fragment.MsgInoculateFragment;

/**
 * 通知中心
 * **/
public class MsgNoticeActivity extends ActionBarActivity {
    @BindView(R.id.pager_indicator)
    TabIndicatorView tpi;
    @BindView(R.id.view_pager)
    ViewPager vp;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hospital_notice);
        setTitle(R.string.remid);
        // Binding must follow setContentView, because the views are looked up in the layout just
        // set; until then vp and tpi are null.
        ButterKnife.bind(this);
        MyAdapter mAdapter = new MyAdapter(this, getSupportFragmentManager());
        vp.setAdapter(mAdapter);
        // The indicator is attached only after vp already has its adapter.
        tpi.setTabIndicatorFactory(new TabIndicatorView.ViewPagerIndicatorFactory(vp));
    }


    private class MyAdapter extends WeakMapPagerAdapter {

        public MyAdapter(Context context, FragmentManager fm) {
            super(context, fm);
        }

        @Override
        public void onFragmentCreated(int postion, Fragment fragment) {
        }

        @Override
        public Class getPager(int key) {
            // Any key other than 0 yields MsgHospitalFragment; with getCount at 2, the only keys
            // used are 0 and 1.
            return key == 0 ? MsgInoculateFragment.class : MsgHospitalFragment.class;
        }

        @Override
        public int getCount() {

            return 2;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return position == 0 ? getString(R.string.vaccinate_notice) : getString(R.string.hospital_notice);
        }
    }
}
