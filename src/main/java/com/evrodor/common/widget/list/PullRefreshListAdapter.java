/*
 * Adds pull-to-refresh on a PtrFrame to the paged adapter, with the adapter registered as the
 * frame's handler. A pull calls onRefreshBegin, which sets page to the first page and status to 6,
 * then asks the PagerListener for a pull load. The result reaches replaceItems through loadData,
 * and an error reaches onPullError. Both paths then end the refresh animation through
 * finishRefresh.
 */
package com.evrodor.common.widget.list;

import android.app.Activity;

import com.evrodor.common.widget.EmptyView;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.evrodor.common.widget.ptr.PtrCheckHandler;
import com.evrodor.common.widget.ptr.PtrCheckUtil;
import com.evrodor.common.widget.ptr.PtrFrame;

import java.util.List;

public abstract class PullRefreshListAdapter<HE extends RecyclerView.ViewHolder, H, E extends RecyclerView.ViewHolder, T> extends BaseListAdapter<HE, H, E, T>
        implements PtrCheckHandler {

    protected PtrFrame refreshLayout;

    public PullRefreshListAdapter() {
    }

    public PullRefreshListAdapter(Activity activity, PtrLazyListView listView) {
        // A null list view gives a null frame, list and empty view.
        this(activity, listView, listView != null ? listView.getEmptyView() : null);
    }

    public PullRefreshListAdapter(Activity activity, PtrLazyListView listView, EmptyView emptyView) {
        this(activity, listView != null ? listView.getPtrPtrFrameLayout() : null,
                listView != null ? listView.getLazyListView() : null, emptyView);
    }

    public PullRefreshListAdapter(Activity activity, PtrFrame ptrFrame, LazyListView listView, EmptyView emptyView) {
        super(activity, listView, emptyView);
        setRefreshLayout(ptrFrame);
    }

    public void setRefreshLayout(PtrFrame refreshLayout) {
        this.refreshLayout = refreshLayout;
        // Null is accepted, and the adapter then has no frame to finish or post to.
        if (this.refreshLayout != null) {
            this.refreshLayout.setPtrHandler(this);
        }
    }

    @Override
    public void refresh() {
        if (getStatus() != 2) {
            // When appendItems has added rows, those rows are kept and scheduleStopRefresh runs
            // instead of a reset and reload.
            if (appending && items.size() > 0) {
                scheduleStopRefresh();
            } else {
                super.refresh();
            }
        }
    }

    @Override
    public void onRefreshBegin(PtrFrame ptrFrame) {
        if (pagerListener != null) {
            // Existing rows stay until replaceItems swaps them for the answer.
            page = FIRST_PAGE;
            setStatus(6);
            pagerListener.onPagerLoad(LoadType.pull, page, pageSize);
        }
    }

    @Override
    public boolean checkCanDoRefresh(PtrFrame frame, View content, View header) {
        // Pulling is allowed only when rows are present and PtrCheckUtil says the list can be
        // pulled down.
        return getItemCount() > 0 && PtrCheckUtil.canPullDown(frame, recyclerView, header);
    }

    @Override
    public void replaceItems(List<T> data) {
        super.replaceItems(data);
        // Also runs for page 1 through setData, so the refresh ends whichever path brought the
        // rows.
        finishRefresh();
    }

    public void finishRefresh() {
        if (refreshLayout != null) {
            refreshLayout.refreshComplete();
        }
    }

    @Override
    public void onPullError(String msg) {
        super.onPullError(msg);
        finishRefresh();
    }

    public void scheduleStopRefresh() {
        if (refreshLayout != null) {
            // Waits 250 ms on the frame's message queue before running the task.
            refreshLayout.postDelayed(new StopRefreshTask(refreshLayout), 250);
        }
    }

    public static class StopRefreshTask implements Runnable {
        private PtrFrame layout;

        StopRefreshTask(PtrFrame layout) {
            this.layout = layout;
        }

        @Override
        public void run() {
            if (layout != null) {
                // Calls autoRefresh on the frame once; the reference is then dropped, so later
                // runs do nothing.
                layout.autoRefresh();
            }
            layout = null;
        }
    }
}
