/*
 * Fragment that inflates a layout holding a pull-to-refresh lazy list, keeps that list in a field
 * for subclasses, and stores a refresh check handler that subclasses can use.
 */
package com.evrodor.module.user.ui;

import android.view.View;

import com.evrodor.common.widget.EmptyView;
import com.evrodor.common.widget.list.PtrLazyListView;
import com.evrodor.common.widget.ptr.PtrCheckHandler;
import com.evrodor.module.base.ui.BaseFragment;
import com.evrodor.yeemiao.R;

public class PtrListFragment<T> extends BaseFragment{
    protected PtrLazyListView listView;
    protected PtrCheckHandler pullToRefresh;

    @Override
    protected int getLayoutId() {
        return R.layout.s4;
    }

    @Override
    public void onViewInflated(View view) {
        super.onViewInflated(view);
        // The empty view is moved down by a dimension resource only when the list already has one;
        // otherwise this step is skipped.
        listView = view.findViewById(R.id.a5g);
        EmptyView emptyView = listView.getEmptyView();
        if (emptyView != null) {
            emptyView.setContentAreaMarginTop(getResources().getDimensionPixelSize(R.dimen.db));
        }
    }

    public void setPullToRefresh(PtrCheckHandler pullToRefresh) {
        this.pullToRefresh = pullToRefresh;
    }

}
