/*
 * Shows a fixed layout with no logic; ScanQRActivity puts it in its capture container as a
 * placeholder.
 */
package com.evrodor.module.child.ui;

import com.evrodor.module.base.ui.BaseFragment;
import com.evrodor.yeemiao.R;

public class ChildListFragment extends BaseFragment {

    @Override
    protected int getLayoutId() {
        return R.layout.gs;
    }
}
