/*
 * Supplies exactly two tabs, both NoticeListFragment. Position 0 is set to type 0 (unread) and any
 * other position to type 1 (read). Every tab also receives the shared UrlBuilder as the
 * serializable "path" argument. Tab titles come from two string resources chosen by position.
 */
package com.evrodor.module.message.ui.pager;

import android.content.Context;
import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.evrodor.common.adapter.FragmentTabAdapter;
import com.evrodor.module.base.analytics.UrlBuilder;
import com.evrodor.module.message.ui.notice.NoticeListFragment;
import com.evrodor.yeemiao.R;

/**
 * 描述:诊所通知消息
 */
public class NoticePagerAdapter extends FragmentTabAdapter {
    private UrlBuilder path;
    public NoticePagerAdapter(Context context, FragmentManager fm, UrlBuilder path) {
        super(context, fm);
        this.path=path;
    }

    @Override
    public Class getFragmentClass(int position) {
        return NoticeListFragment.class;
    }

    @Override
    public void setupFragment(int position, Fragment f) {
        super.setupFragment(position, f);
        Bundle bundle=new Bundle();
        bundle.putSerializable("path",path);
        if(position==0){
            bundle.putInt("type",0);
        }else {
            bundle.putInt("type",1);
        }
        // Replaces any arguments the fragment had, so "type" and "path" are the only keys it
        // receives from here.
        f.setArguments(bundle);
    }

    @Nullable
    @Override
    public CharSequence getPageTitle(int position) {
        if (position == 0) {
            return context.getString(R.string.ra);
        }
        return context.getString(R.string.r5);
    }

    @Override
    public int getCount() {
        // Fixed at two, matching the two titles and the two type values set in setupFragment.
        return 2;
    }
}
