package com.evrodor.module.child.ui;

import com.evrodor.yeemiao.R;

public class GrowthFragment extends BaseChildFragment {

    @Override
    protected int getLayoutId() {
        return R.layout.gh;
    }
}
