/*
 * Lists payment orders in three tabs, each page a PayOrderListFragment that receives its tab's
 * serviceType as a "serviceType" argument. The tab list is built in initTabs and then read by the
 * pager adapter for page count, titles and fragment arguments, so it must exist before the adapter
 * is set. The screen is reachable through an ARouter path, and a new intent sent to a running
 * instance returns the pager to its first tab.
 */
package com.evrodor.module.payment.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.rey.material.widget.TabIndicatorView;
import com.evrodor.common.adapter.FragmentTabAdapter;
import com.evrodor.module.base.ui.ActionBarActivity;
import com.evrodor.yeemiao.R;

import java.util.ArrayList;
import java.util.List;

@Route(path = "/payment/activity/order_list")
public class PaymentOrderListActivity extends ActionBarActivity {

    private List<OrderTab> tabs;
    private ViewPager pager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cc);
        // initTabs runs before the adapter is created because the adapter reads tabs for its count
        // and titles.
        initTabs();
        pager = (ViewPager) findViewById(R.id.aox);
        TabIndicatorView indicatorView = (TabIndicatorView) findViewById(R.id.af5);
        setTitle(R.string.kp);
        pager.setAdapter(new TabPagerAdapter(this, getSupportFragmentManager()));
        // The indicator draws its tabs from the pager, so it is bound only after the pager has its
        // adapter.
        indicatorView.setTabIndicatorFactory(new TabIndicatorView.ViewPagerIndicatorFactory(pager));
    }

    private void initTabs() {
        tabs = new ArrayList<>();
        // List order sets page order, so the tab with serviceType 1 is page 0, the one onNewIntent
        // selects.
        tabs.add(new OrderTab("疫苗", 1));
        tabs.add(new OrderTab("课程", 2));
        tabs.add(new OrderTab("保险", 3));
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Guards the case where pager has not yet been assigned.
        if (pager != null) {
            pager.setCurrentItem(0);
        }
    }

    static class OrderTab {
        String title;
        int serviceType;

        OrderTab(String title, int serviceType) {
            this.title = title;
            this.serviceType = serviceType;
        }
    }

    private class TabPagerAdapter extends FragmentTabAdapter {

        public TabPagerAdapter(Context context, FragmentManager fm) {
            super(context, fm);
        }

        @Override
        public void setupFragment(int position, Fragment fragment) {
            Bundle arg = new Bundle();
            arg.putInt("serviceType", tabs.get(position).serviceType);
            fragment.setArguments(arg);
        }

        @Override
        public Class getFragmentClass(int position) {
            return PayOrderListFragment.class;
        }

        @Override
        public int getCount() {
            // A null tab list gives zero pages rather than an exception.
            return tabs != null ? tabs.size() : 0;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return tabs.get(position).title;
        }
    }
}
