/*
 * Shows the articles of one category. Inflation binds the list view, reads categoryCode and
 * categoryLabel from the arguments, and hands the list with both values to an ArticleAdapter,
 * which is asked to reset and load. The category label also serves as the page name for
 * statistics.
 */
package com.evrodor.yeemiao.ui.fragment;

import android.os.Bundle;
import android.view.View;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.evrodor.yeemiao.R;
import com.evrodor.yeemiao.fragment.BaseFragment;
import com.evrodor.yeemiao.ui.adapter.ArticleAdapter;
import com.evrodor.yeemiao.widget.list.PtrLazyListView;

public class ArticleFragment extends BaseFragment {

    private String categoryCode;
    private String categoryLabel;
    private ArticleAdapter adapter;

    @BindView(R.id.ptr_lazy_list)
    PtrLazyListView mListView;

    @Override
    protected int getContentViewId() {
        return R.layout.ptr_lazy_listview_layout;
    }

    @Override
    public void onInflateView(View contentView) {
        super.onInflateView(contentView);
        ButterKnife.bind(this, contentView);

        Bundle args = getArguments();
        if (args != null) {
            categoryCode = args.getString("categoryCode");
            categoryLabel = args.getString("categoryLabel");
        }

        // Built only after the arguments are read; without arguments both category values reach
        // the adapter as null.
        adapter = new ArticleAdapter(getActivity(), mListView, categoryCode, categoryLabel);
        adapter.resetAndLoad();
    }

    @Override
    protected String getStatPageName() {

        // Null until onInflateView has read the arguments, or when no label was passed.
        return categoryLabel;
    }

}
