package com.evrodor.module.child.ui;

import com.evrodor.yeemiao.R;

public class MatchFragment extends BaseChildFragment {

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_add_match_baby;
    }
}
