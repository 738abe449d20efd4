/*
 * Adapts a paged list to a RecyclerView and runs its loading cycle. loadPage sets status 2 and
 * asks the PagerListener for the page held in page, with pageSize rows. The answer comes back
 * through loadData or setData into replaceItems or applyFirstPage. From there, handlePageResult
 * adds the rows, moves page on only after a full page, and sets status 3 or 5. Failures come back
 * through onLoadError and set status 4. Each status change reaches the StatusListener, the footer
 * draws it through updateFooter, and updateViewState keeps the EmptyView matched to the row count.
 */
package com.evrodor.common.widget.list;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.evrodor.common.adapter.BaseRecyclerAdapter;
import com.evrodor.common.widget.EmptyView;

import java.util.List;

/**
 * 分页列表数据适配器
 */
public abstract class BaseListAdapter<HE extends RecyclerView.ViewHolder, H, E extends RecyclerView.ViewHolder, T> extends BaseRecyclerAdapter<E, T> {

    /**
     * resetData and the pull refresh in subclasses put page back to this value, and setData
     * compares page with it to choose between replacing and adding rows.
     */
    protected static final int FIRST_PAGE = 1;
    protected H header;
    private StatusListener statusListener;
    protected PagerListener pagerListener;
    // 1 idle, 2 loading, 3 page loaded with more to come, 4 load failed, 5 no more data, 6 pull refreshing
    private int status = 1;
    /**
     * May be null, in which case every showEmpty method does nothing.
     */
    private EmptyView emptyView;

    private View.OnClickListener retryListener;

    protected Activity activity;
    protected LazyListView listView;
    protected RecyclerView recyclerView;

    public BaseListAdapter() {
    }

    /**
     * Binds the adapter to the list view (when one is given) and to the empty view.
     */
    public BaseListAdapter(Activity activity, LazyListView listView, EmptyView emptyView) {
        this.activity = activity;
        this.listView = listView;
        this.emptyView = emptyView;
        if (listView != null) {
            listView.setAdapter(this);
        }
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        this.recyclerView = recyclerView;
    }

    @Override
    public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        super.onDetachedFromRecyclerView(recyclerView);
        this.recyclerView = null;
    }

    void setStatusListener(StatusListener statusListener) {
        this.statusListener = statusListener;
    }

    public void setEmptyView(EmptyView emptyView) {
        this.emptyView = emptyView;
    }

    public EmptyView getEmptyView() {
        return emptyView;
    }

    public void setPagerListener(PagerListener pagerListener) {
        this.pagerListener = pagerListener;
    }

    /**
     * Set by appendItems and cleared by replaceItems and applyFirstPage; applyFirstPage drops the
     * current rows only while it is set.
     */
    boolean appending = false;
    /**
     * Number of the next page to request; handlePageResult adds one only when a full page arrives.
     */
    protected int page = 1;
    /**
     * Used both as the size requested from the PagerListener and as the threshold in hasMoreData.
     */
    protected int pageSize = 10;

    public void setHeader(H header) {
        this.header = header;
        notifyDataSetChanged();
    }

    @Override
    public <D extends T> void addItems(List<D> data) {
        super.addItems(data);
        // Re-checks the empty view once the row count has changed; the same step ends each mutator
        // below.
        updateViewState();
    }

    @Override
    public void removeItem(int position) {
        super.removeItem(position);
        updateViewState();
    }

    @Override
    public void clear() {
        // Status returns to idle before the rows go; unlike resetData, page keeps its value.
        setStatus(1);
        super.clear();
        updateViewState();
    }

    @Override
    public int addItem(T data) {
        int position = super.addItem(data);
        updateViewState();
        return position;
    }

    @Override
    public void insertItem(int position, T data) {
        super.insertItem(position, data);
        updateViewState();
    }

    public H getHeader() {
        return header;
    }

    public abstract HE createViewHolder(ViewGroup parent);

    public abstract void bindHeader(HE hv, H header);

    protected String getEmptyText() {
        return "暂无数据";
    }

    protected int getEmptyErrorCode() {
        // -1 means no code, and updateViewState then shows the plain empty text; any other value
        // makes it call showEmptyError with that code.
        return -1;
    }

    protected boolean isFooterEnabled() {
        return true;
    }

    public boolean isLoadMoreEnabled() {
        return true;
    }

    protected LoadingFooterView createFooterView(ViewGroup parent) {
        return new DefaultLoadingFooterView(parent.getContext());
    }

    public StickyHeaderViewHolder createFooterViewHolder(ViewGroup parent) {
        LoadingFooterView footerView = createFooterView(parent);
        // -1 and -2 are MATCH_PARENT and WRAP_CONTENT, so the footer spans the full width and
        // takes the height of its content.
        footerView.setLayoutParams(new RecyclerView.LayoutParams(-1, -2));
        return new StickyHeaderViewHolder(footerView);
    }

    public void bindFooterViewHolder(StickyHeaderViewHolder footerHolder) {
        updateFooter(footerHolder.header);
    }

    public void setPageSize(int pageSize) {
        // Zero or negative sizes are ignored and the last size (10 at first) stays; with zero,
        // hasMoreData would hold for any non-null page.
        if (pageSize > 0) {
            this.pageSize = pageSize;
        }
    }

    public void loadMore() {
        loadPage(false);
    }

    public void loadPage(boolean reset) {
        // While status is 2 a request is already out, so a second call does nothing; without a
        // PagerListener nothing is requested and status stays put.
        if (pagerListener != null && status != 2) {
            setStatus(2);
            showEmptyLoading();
            // Always sent as a lazy load of the current page, so once pages 1 and 2 have arrived
            // full it asks for page 3.
            pagerListener.onPagerLoad(LoadType.lazy, page, pageSize);
        }
    }

    public void refresh() {
        if (status != 2) {
            // Leaves status 1, page 1 and no rows, so the loadMore that follows requests page 1.
            resetData();
            loadMore();
        }
    }

    public void resetData() {
        setStatus(1);
        page = FIRST_PAGE;
        items.clear();
        notifyDataSetChanged();
    }

    public void loadData(LoadType loadType, List<T> data) {
        switch (loadType) {
            case lazy: {
                // A lazy result replaces rows only when appendItems was used last; otherwise it is
                // added after the current rows, so page 2 lands after page 1.
                applyFirstPage(data);
                break;
            }
            case pull: {
                // A pull result always replaces every current row.
                replaceItems(data);
                break;
            }
        }
    }

    public void onLoadError(LoadType loadType, String msg) {
        switch (loadType) {
            case lazy: {
                onLazyError(msg);
                break;
            }
            case pull: {
                onPullError(msg);
                break;
            }
        }
    }

    /**
     * Delivers the rows of the page just requested: page 1 replaces the list, later pages are
     * added after it.
     */
    public void setData(List<T> data) {
        // page equals FIRST_PAGE only until a full page arrives: with pageSize 10, a first call
        // with 10 rows moves page to 2, and the next call adds rows instead of replacing them.
        if (page == FIRST_PAGE) {
            replaceItems(data);
        } else {
            handlePageResult(data);
        }
    }

    public void replaceItems(List<T> data) {
        if (appending) {
            appending = false;
        }
        if (items.size() > 0) {
            items.clear();
            notifyDataSetChanged();
        }
        handlePageResult(data);
    }

    public void appendItems(List<T> data) {
        if (data != null && data.size() > 0) {
            appending = true;
            // Read before the add, so the inserted range starts right after the current rows; null
            // or empty data changes nothing, and page and status are left alone.
            int start = getItemCount();
            items.addAll(data);
            notifyItemRangeInserted(start, data.size());
            updateViewState();
        }
    }

    public void applyFirstPage(List<T> data) {
        if (appending) {
            appending = false;
            if (items.size() > 0) {
                items.clear();
                notifyDataSetChanged();
            }
        }

        handlePageResult(data);
    }

    protected void handlePageResult(List<T> data) {
        if (data != null && data.size() > 0) {
            items.addAll(data);
            notifyDataSetChanged();
        } else {
            notifyDataSetChanged();
        }
        // A page is full when it holds at least pageSize rows: with pageSize 10, 10 rows move page
        // from 1 to 2 and set status 3, while 7 rows, an empty list or null set status 5 and leave
        // page unchanged.
        if (!hasMoreData(data)) {
            setStatus(5);
        } else {
            page++;
            setStatus(3);
        }
        updateViewState();
    }

    public void onPullError(String msg) {
        // The retry layout appears only over an empty list; when rows are shown, status 4 reaches
        // the footer instead.
        if (getItemCount() == 0) {
            showEmptyRetry(msg);
        }
        setStatus(4);
    }

    public void onLazyError(String msg) {
        if (getItemCount() == 0) {
            showEmptyRetry(msg);
        }
        setStatus(4);
    }

    protected void updateViewState() {
        if (getItemCount() == 0) {
            if (getEmptyErrorCode() != -1) {
                showEmptyError(getEmptyErrorCode(), getEmptyText());
            } else {
                showEmptyMessage(getEmptyText());
            }
        } else {
            hideEmptyView();
        }
    }

    public boolean isNoMore() {
        return status == 5;
    }

    protected boolean hasMoreData(List<T> data) {
        return data != null && data.size() >= pageSize;
    }

    public int getStatus() {
        return status;
    }

    void setStatus(int status) {
        // Repeated values are dropped, so the listener hears each change once.
        if (this.status != status) {
            this.status = status;
            if (statusListener != null) {
                statusListener.onStatusChanged(status);
            }
        }
    }

    void retryLoad() {
        // Retrying works when idle, failed or waiting for the next page; it is ignored while
        // loading (2), after the last page (5) or during a pull refresh (6).
        if (status == 4 || status == 1 || status == 3) {
            loadMore();
        }
    }

    void updateFooter(LoadingFooterView footer) {
        footer.setStatus(status);
    }

    public void showEmptyLoading() {
        if (emptyView != null && getItemCount() == 0) {
            emptyView.showEmptyLayout();
        }
    }

    protected void showEmptyError(int status, String msg) {
        if (emptyView != null && getItemCount() == 0) {
            emptyView.showStatus(status, msg);
        }
    }

    public void showEmptyMessage(String msg) {
        if (emptyView != null && getItemCount() == 0) {
            emptyView.setEmptyStatus(msg);
        }
    }

    protected void showEmptyRetry(String msg) {
        if (emptyView != null && getItemCount() == 0) {
            if (retryListener == null) {
                retryListener = v -> onRetryClick(v);
            }
            emptyView.showErrorStatus(msg, retryListener);
        }
    }

    private void onRetryClick(View v) {
        // Requests the current page again; this does nothing while a load is running.
        loadPage(true);
    }

    protected void hideEmptyView() {
        // Hides the empty view even when rows exist, unlike the show methods, which need an empty
        // list.
        if (emptyView != null) {
            emptyView.hide();
        }
    }
}
