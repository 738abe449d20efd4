package com.evrodor.module.child.ui;

import com.evrodor.yeemiao.R;

public class ManualFragment extends BaseChildFragment {

    @Override
    protected int getLayoutId() {
        return R.layout.gh;
    }
}
