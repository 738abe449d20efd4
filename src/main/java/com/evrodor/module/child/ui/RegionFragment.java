package com.evrodor.module.child.ui;

import com.evrodor.yeemiao.R;

public class RegionFragment extends BaseChildFragment {

    @Override
    protected int getLayoutId() {
        return R.layout.gi;
    }
}
