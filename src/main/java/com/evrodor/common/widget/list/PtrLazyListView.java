/*
 * A FrameLayout that inflates a layout holding an empty view, a LazyListView and a pull-to-refresh
 * frame, then exposes them through getters. setAdapter puts a PullRefreshListAdapter on the list
 * and also hands it the refresh frame and the inflated empty view, so the adapter can drive both.
 */
package com.evrodor.common.widget.list;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.evrodor.common.widget.EmptyView;
import com.evrodor.common.widget.ptr.PtrClassicFrameLayout;
import com.evrodor.common.widget.ptr.PtrFrame;
import com.evrodor.yeemiao.R;

public class PtrLazyListView extends FrameLayout {

    private EmptyView emptyView;
    private LazyListView lazyListView;
    private PtrClassicFrameLayout ptrFrameLayout;

    public PtrLazyListView(Context context) {
        super(context);
        init();
    }

    public PtrLazyListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public PtrLazyListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        // The casts depend on the inflated layout holding views of these types under these ids.
        inflate(getContext(), R.layout.s3, this);
        emptyView = (EmptyView) findViewById(R.id.mt);
        lazyListView = (LazyListView) findViewById(R.id.xn);
        ptrFrameLayout = (PtrClassicFrameLayout) findViewById(R.id.a_z);
    }

    public EmptyView getEmptyView() {
        return emptyView;
    }

    public LazyListView getLazyListView() {
        return lazyListView;
    }

    public PtrFrame getPtrPtrFrameLayout() {
        return ptrFrameLayout;
    }

    public void addScrollListener(RecyclerView.OnScrollListener scrollListener) {
        // Removing first means a listener added twice is still registered only once.
        lazyListView.removeOnScrollListener(scrollListener);
        lazyListView.addOnScrollListener(scrollListener);
    }

    public void addItemDecoration(RecyclerView.ItemDecoration decor) {
        lazyListView.addItemDecoration(decor);
    }


    public void scrollToPosition(int position) {
        lazyListView.scrollToPosition(position);
    }

    public void setAdapter(PullRefreshListAdapter adapter) {
        // A null adapter is ignored; setAdapterWithEmpty has no null check and uses the caller's
        // empty view instead of the inflated one.
        if (adapter != null) {
            lazyListView.setAdapter(adapter);
            adapter.setRefreshLayout(ptrFrameLayout);
            adapter.setEmptyView(emptyView);
        }
    }

    public void setAdapterWithEmpty(PullRefreshListAdapter adapter, EmptyView emptyView) {
        lazyListView.setAdapter(adapter);
        adapter.setRefreshLayout(ptrFrameLayout);
        adapter.setEmptyView(emptyView);
    }
}
