/*
 * Shows appointment records and registry records as two tabs of a ViewPager with a tab indicator
 * bound to it. onCreate must build the page list before setting the adapter, since the adapter
 * reads it for the count, titles and fragment classes. The adapter's setPrimaryItem keeps track of
 * the current fragment so that activity results are forwarded to it, and a new intent returns the
 * pager to the first tab.
 */
package com.evrodor.module.more.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.rey.material.widget.TabIndicatorView;
import com.evrodor.common.adapter.FragmentTabAdapter;
import com.evrodor.module.appointment.ui.AppointmentRecordFragment;
import com.evrodor.module.base.ui.ActionBarActivity;
import com.evrodor.module.registry.ui.RegistryRecordFragment;
import com.evrodor.yeemiao.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的记录
 */
@Route(path = "/more/activity/record")
public class MyRecordActivity extends ActionBarActivity {

    /**
     * Last fragment passed to setPrimaryItem; null until the pager first picks a current page.
     */
    private Fragment currentFragment;

    private List<PageInfo> pages;

    private ViewPager viewPager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cf);

        // Has to come before setAdapter below, since getCount returns 0 while pages is null.
        initPages();

        viewPager = findViewById(R.id.arb);
        TabIndicatorView indicator = findViewById(R.id.agb);

        setTitle(R.string.k7);
        viewPager.setAdapter(new RecordPagerAdapter(this, this.getSupportFragmentManager()));
        indicator.setTabIndicatorFactory(new TabIndicatorView.ViewPagerIndicatorFactory(viewPager));
    }

    private void initPages() {
        pages = new ArrayList<>();
        pages.add(new PageInfo(getString(R.string.k8), AppointmentRecordFragment.class));
        // List order fixes tab order: index 0 is appointments and index 1 is registry.
        pages.add(new PageInfo(getString(R.string.kk), RegistryRecordFragment.class));
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The result reaches only the current page, so a page that has been swiped away does not
        // receive it.
        if (currentFragment != null) {
            currentFragment.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (viewPager != null) {
            // Only a pager already created in onCreate is reset; the activity then shows the
            // appointment tab again.
            viewPager.setCurrentItem(0);
        }
    }


    private class RecordPagerAdapter extends FragmentTabAdapter {

        public RecordPagerAdapter(Context context, FragmentManager fm) {
            super(context, fm);
        }

        @Override
        public Class<?> getFragmentClass(int position) {
            return pages.get(position).fragmentClass;
        }

        @Override
        public int getCount() {
            return pages != null ? pages.size() : 0;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return pages.get(position).title;
        }

        @Override
        public void setPrimaryItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            super.setPrimaryItem(container, position, object);
            // Records whichever page the pager reports as current, so onActivityResult targets the
            // visible tab.
            currentFragment = (Fragment) object;
        }
    }

    static class PageInfo {
        String title;
        Class<?> fragmentClass;

        PageInfo(String t, Class<?> f) {
            title = t;
            fragmentClass = f;
        }
    }

}
