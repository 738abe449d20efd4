/*
 * FrameLayout that inflates a pull-to-refresh frame, a LazyLoadListView and an EmptyView from one
 * layout. It only builds these children and hands them out; PtrLazyLoadAdapter takes the frame and
 * the list from it and wires up their behaviour.
 */
package com.evrodor.yeemiao.widget.list;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AdapterView;
import android.widget.FrameLayout;

import com.evrodor.yeemiao.R;
import com.evrodor.yeemiao.widget.EmptyView;
import com.evrodor.common.widget.ptr.PtrClassicFrameLayout;
import com.evrodor.common.widget.ptr.PtrFrame;

/**
 * 带下拉刷新和滚底自动加载的列表
 *
 */
public class PtrLazyListView extends FrameLayout {

    private EmptyView mEmptyView;
    private PtrClassicFrameLayout mClassicFrameLayout;
    private LazyLoadListView mListView;

    public PtrLazyListView(Context context) {
        super(context);
        initViews();
    }

    public PtrLazyListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public PtrLazyListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViews();
    }

    private void initViews() {
        // Every constructor calls this. The layout is inflated into this view, and the casts below
        // require it to hold children with these ids and types.
        inflate(getContext(), R.layout.ptr_lazy_list_view, this);
        mEmptyView = (EmptyView) findViewById(R.id.empty_view);
        mListView = (LazyLoadListView) findViewById(R.id.list_view);
        mClassicFrameLayout = (PtrClassicFrameLayout) findViewById(R.id.rotate_header_list_view_frame);
    }

    public EmptyView getEmptyView() {
        return mEmptyView;
    }

    public LazyLoadListView getLazyLoadListView() {
        return mListView;
    }

    public PtrFrame getPtrPtrFrameLayout() {
        return mClassicFrameLayout;
    }

    /**
     * Registers the listener on the inner list view rather than on this frame.
     */
    public void setOnItemClickListener(AdapterView.OnItemClickListener onItemClickListener) {
        mListView.setOnItemClickListener(onItemClickListener);
    }
}
