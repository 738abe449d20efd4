/*
 * Adds pull-to-refresh to the paged adapter: a pull reloads from the first page, while a scroll to
 * the bottom still loads the next one. Both kinds of load reach one OnPtrLazyLoadPagerListener
 * through the private LoadDispatcher, tagged LAZY or PULL. The caller hands results back with
 * fillData(type, list) or onLoadError(type), which route to the matching handler. The pull frame
 * belongs to the given PtrLazyListView, and each pull result or error ends its refresh animation.
 */
package com.evrodor.yeemiao.widget.list;

import android.app.Activity;
import android.view.View;

import com.evrodor.common.widget.ptr.PtrCheckHandler;
import com.evrodor.common.widget.ptr.PtrFrame;
import com.evrodor.yeemiao.widget.EmptyView;
import com.evrodor.yeemiao.widget.ptr.PtrDefaultHandler;

import java.util.List;

/**
 * 带下拉刷新和滚底自动加载的列表适配器
 *
 */
public abstract class PtrLazyLoadAdapter<T> extends LazyloadListAdapter<T> {

    public static final int LAZY = 1;
    public static final int PULL = 2;

    protected PtrLazyListView mPtrLazyListView;
    private OnPtrLazyLoadPagerListener listener;
    private LoadDispatcher dispatcher;

    public PtrLazyLoadAdapter(Activity context, final PtrLazyListView ptrLazyListView) {
        this(context, ptrLazyListView, ptrLazyListView.getEmptyView());
    }

    public PtrLazyLoadAdapter(Activity context, final PtrLazyListView ptrLazyListView, EmptyView emptyView) {
        super(context, ptrLazyListView.getLazyLoadListView(), emptyView);

        this.mPtrLazyListView = ptrLazyListView;
        // A pull resets the paging flags and sets page to START_PAGE before asking for data, so
        // the pulled page replaces the list; with no listener set, nothing is requested.
        mPtrLazyListView.getPtrPtrFrameLayout().setPtrHandler(new PtrCheckHandler() {
            @Override
            public void onRefreshBegin(PtrFrame frame) {
                if(dispatcher != null) {
                    lazyEnable = true;
                    isComplete = false;
                    isLoadOver = false;
                    page = START_PAGE; // 下拉刷新按初始页数开始

                    dispatcher.onPull(page, pageSize);
                }
            }

            @Override
            public boolean checkCanDoRefresh(PtrFrame frame, View content, View header) {
                // Pulling is allowed only while the list has rows and the default handler reports
                // that the list can be pulled down.
                return getCount() > 0
                        && PtrDefaultHandler.checkContentCanBePulledDown(frame, mPtrLazyListView.getLazyLoadListView(), header);
            }
        });
    }

    /**
     * The dispatcher is created once and registered as the base pager listener, so the base
     * class's page requests become onLoad(LAZY, ...) calls on this listener.
     */
    public void setOnPtrLazyLoadPagerListener(OnPtrLazyLoadPagerListener l) {
        this.listener = l;
        if(dispatcher == null) {
            dispatcher = new LoadDispatcher();
        }
        setOnLazyPagerListener(dispatcher);
    }

    /**
     * 初始化数据并重新加载
     */
    public void resetAndLoad() {
        reset();
        if (dispatcher != null) {
            dispatcher.onLocal();
        }

        // When onLocal filled cached rows, the pull animation starts and its refresh loads page
        // one; otherwise the first page is requested through the lazy path.
        if(isLocalData && dataSource.size() > 0) {
            autoRefresh();
        } else {
            doLazyLoad();
        }
    }

    /**
     * 初始化数据并重新加载，不模拟下拉刷新动画
     */
    public void resetAndLoadNotAnimation() {
        super.resetAndLoad();
    }

    /**
     * Type values other than LAZY and PULL are ignored.
     */
    public void fillData(int type, List<T> dataList) {
        if (PULL == type) {
            fillPullData(dataList);
        } else if(LAZY == type) {
            fillLazyData(dataList);
        }
    }

    public void onLoadError(int type) {
        if (PULL == type) {
            onPullDataError();
        } else if(LAZY == type) {
            onLazyDataError();
        }
    }

    public void fillPullData(List<T> dataList) {
        if (isLocalData) {
            isLocalData = false;
        }

        // Old rows, including cached ones, are dropped before the pulled page is added; base
        // fillData then advances page, for example from 1 to 2.
        dataSource.clear();

        fillData(dataList);
        // No icon is passed here, unlike the lazy path.
        if (getCount() == 0) {
            setEmptyStatus(getEmptyHintText());
        }
        mPtrLazyListView.getPtrPtrFrameLayout().refreshComplete();
    }

    /**
     * 下拉刷新加载数据出错时回调
     */
    public void onPullDataError() {
        if (getCount() == 0) {
            setNetErrorStatus();
            listView.hideFooter();
        }
        mPtrLazyListView.getPtrPtrFrameLayout().refreshComplete();
    }

    /**
     * The pull animation starts 120 ms later from the view's message queue, not at once.
     */
    public void autoRefresh() {
        mPtrLazyListView.postDelayed(new Runnable() {
            @Override
            public void run() {
                mPtrLazyListView.getPtrPtrFrameLayout().autoRefresh();
            }
        }, 120);
    }

    private class LoadDispatcher extends LazyloadListAdapter.OnLazyLoadPagerListener {

        @Override
        public void onLocal() {
            listener.onLocal();
        }

        public void onLazy(int page, int pageSize) {
            listener.onLoad(LAZY, page, pageSize);
        }

        public void onPull(int page, int pageSize) {
            listener.onLoad(PULL, page, pageSize);
        }
    }

    public abstract static class OnPtrLazyLoadPagerListener {
        public void onLocal() {
        };

        public abstract void onLoad(int type, int page, int pageSize);
    }

}
