/*
 * A RecyclerView adapter whose mode field switches the whole list among three forms: one
 * placeholder row, one search row showing a keyword, or rows of point-use entries. The mode is
 * returned as the view type for every position, and getItemCount reports a single row except in
 * list mode. Tapping an entry logs a click event with its id and opens its link together with the
 * host page path; tapping the search row calls the listener given to showSearch. Each bind of an
 * entry logs an exposure event.
 */
package com.evrodor.module.points.adapter;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.evrodor.common.adapter.BaseRecyclerAdapter;
import com.evrodor.common.widget.RemoteImageView;
import com.evrodor.module.base.analytics.Analytics;
import com.evrodor.module.base.analytics.UrlBuilder;
import com.evrodor.module.base.camera.WebNavigator;
import com.evrodor.module.base.model.vo.PointUseInfo;
import com.evrodor.yeemiao.R;

import java.util.List;

public class PointUseAdapter extends BaseRecyclerAdapter<RecyclerView.ViewHolder, PointUseInfo> {

    /**
     * Also the tips-length threshold: tips of three or more characters are pulled left by
     * dimension kt, shorter tips by jc.
     */
    private static final int SPAN_COUNT = 3;

    /**
     * These values double as view types, so they must stay distinct from each other.
     */
    private static final int MODE_DEFAULT = 100;
    private static final int MODE_SEARCH = 101;
    private static final int MODE_LIST = 102;

    private int mode = MODE_DEFAULT;
    private String keyword;
    private OnSearchClickListener clickListener;
    /** Page path of the host, passed on to the pages opened from a row. */
    private UrlBuilder path;

    public PointUseAdapter() {
        super(null);
    }

    public void setPath(UrlBuilder path) {
        this.path = path;
    }

    public UrlBuilder getPath() {
        return path;
    }

    public void showDefault() {
        mode = MODE_DEFAULT;
        notifyDataSetChanged();
    }

    /**
     * Keyword and listener stay stored until the next showSearch call; showDefault does not clear
     * them.
     */
    public void showSearch(String keyword, OnSearchClickListener listener) {
        mode = MODE_SEARCH;
        this.keyword = keyword;
        this.clickListener = listener;
        notifyDataSetChanged();
    }

    public void showList(List<PointUseInfo> data) {
        mode = MODE_LIST;
        super.setItems(data);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == MODE_LIST) {
            final View itemView = inflate(R.layout.qe, parent);
            itemView.setOnClickListener(v -> onItemClick(itemView, v));
            return new ItemHolder(itemView);
        } else if (viewType == MODE_DEFAULT) {
            return new EmptyHolder(inflate(R.layout.qd, parent));
        } else if (viewType == MODE_SEARCH) {
            final View itemView = inflate(R.layout.pa, parent);
            itemView.setOnClickListener(this::onSearchClick);
            return new SearchHolder(itemView);
        }
        return null;
    }

    private void onItemClick(View view, View v) {
        // The tag is set when the row is bound, so a tap reads the entry currently shown there;
        // entries without a link do nothing.
        PointUseInfo info = (PointUseInfo) v.getTag();
        if (info != null && !TextUtils.isEmpty(info.linkUrl)) {
            Analytics.trackEventWithValue("mydoudou_icon_c", info.id);
            WebNavigator.openUrl(view.getContext(), info.linkUrl, getPath(), false);
        }
    }

    private void onSearchClick(View view) {
        if (clickListener != null) {
            clickListener.onClick();
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof ItemHolder) {
            PointUseInfo info = getItem(position);
            ItemHolder itemHolder = (ItemHolder) holder;
            itemHolder.icon.showUrl(info.iconUrl, -1);
            itemHolder.title.setText(info.title);
            if (TextUtils.isEmpty(info.tips)) {
                itemHolder.tips.setVisibility(View.GONE);
            } else {
                ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) itemHolder.tips.getLayoutParams();
                // For example, tips of length 2 use jc, and tips of length 3 use kt.
                if (info.tips.length() >= SPAN_COUNT) {
                    params.leftMargin = -itemHolder.tips.getResources().getDimensionPixelSize(R.dimen.kt);
                } else {
                    params.leftMargin = -itemHolder.tips.getResources().getDimensionPixelSize(R.dimen.jc);
                }
                // Requests a new layout so the changed margin takes effect on a recycled view.
                itemHolder.tips.requestLayout();
                itemHolder.tips.setVisibility(View.VISIBLE);
                itemHolder.tips.setText(info.tips);
            }
            itemHolder.itemView.setTag(info);
            // Fires on every bind, so an entry scrolled back into view is logged again.
            Analytics.trackEventWithValue("mydoudou_icon_s", info.id);
        } else if (holder instanceof SearchHolder) {
            SearchHolder searchHolder = (SearchHolder) holder;
            // With a null keyword the label keeps whatever text the layout or a previous bind gave
            // it.
            if (this.keyword != null) {
                searchHolder.label.setText(this.keyword);
            }
        }
    }


    static class ItemHolder extends RecyclerView.ViewHolder {


        public RemoteImageView icon;
        public TextView tips;
        public TextView title;

        ItemHolder(View itemView) {
            super(itemView);
            this.icon = itemView.findViewById(com.umeng.R.id.icon);
            this.tips = itemView.findViewById(R.id.agh);
            this.title = itemView.findViewById(com.umeng.R.id.title);
        }
    }


    static class EmptyHolder extends RecyclerView.ViewHolder {

        EmptyHolder(View itemView) {
            super(itemView);
        }
    }

    public interface OnSearchClickListener {
        void onClick();
    }

    static class SearchHolder extends RecyclerView.ViewHolder {

        TextView label;

        SearchHolder(View itemView) {
            super(itemView);
            label = itemView.findViewById(R.id.n5);
        }
    }

    @Override
    public int getItemViewType(int position) {
        return mode;
    }

    @Override
    public int getItemCount() {
        // Example: in search mode with ten entries loaded, the count is still 1.
        if (mode != MODE_LIST) {
            return 1;
        }
        return super.getItemCount();
    }

}
