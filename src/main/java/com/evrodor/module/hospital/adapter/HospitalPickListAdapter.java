/*
 * Reuses the hospital list adapter unchanged except for its empty state and footer: an empty list
 * shows string ob with drawable r0, and the footer is a ListFooterView instead of the drawable
 * footer with text.
 */
package com.evrodor.module.hospital.adapter;

import android.view.ViewGroup;

import com.evrodor.common.widget.list.LoadingFooterView;
import com.evrodor.module.base.YeemiaoApp;
import com.evrodor.module.hospital.widget.ListFooterView;
import com.evrodor.yeemiao.R;

public class HospitalPickListAdapter extends HospitalListAdapter {

    @Override
    protected String getEmptyText() {
        return YeemiaoApp.getInstance().getResources().getString(R.string.ob);
    }

    @Override
    protected LoadingFooterView createFooterView(ViewGroup parent) {
        return new ListFooterView(parent.getContext(), this);
    }

    @Override
    protected int getEmptyErrorCode() {
        return R.drawable.r0;
    }
}
