/*
 * Base for fragments that show posts in a pull-to-refresh lazy list. It inflates a shared list
 * layout, binds mListView, and then calls loadMyPublish so a subclass can fill the list.
 */
package com.evrodor.yeemiao.ui.fragment;

import android.view.View;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.evrodor.yeemiao.R;
import com.evrodor.yeemiao.widget.list.PtrLazyListView;

public abstract class MyPublishFragment extends com.evrodor.yeemiao.fragment.BaseFragment {

    @BindView(R.id.ptr_lazy_list)
    PtrLazyListView mListView;

    @Override
    protected int getContentViewId() {
        return R.layout.ptr_lazy_listview_layout;
    }

    @Override
    public void onInflateView(View contentView) {
        super.onInflateView(contentView);
        // Binding has to come before loadMyPublish, because subclasses use mListView there.
        ButterKnife.bind(this, contentView);
        loadMyPublish();
    }

    public abstract void loadMyPublish();


}
