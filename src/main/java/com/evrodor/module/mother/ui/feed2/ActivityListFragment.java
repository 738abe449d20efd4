/*
 * Shows a paged list of activity cards for one section. Activities the repository already holds
 * are shown as soon as the view is inflated, and the adapter's page requests arrive in
 * onPagerLoad, which fetches from ArticleRepository and hands the result or error back under the
 * same load type. The first refresh is started only when the fragment first becomes visible. Each
 * card shows a cover image and a corner tag chosen by status code, and a tap sends an analytics
 * event and opens the activity detail page.
 */
package com.evrodor.module.mother.ui.feed2;

import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.evrodor.common.widget.CornerMarkTextView;
import com.evrodor.common.widget.RemoteImageView;
import com.evrodor.common.widget.list.LoadType;
import com.evrodor.common.widget.list.PagerListener;
import com.evrodor.common.widget.list.PtrLazyListView;
import com.evrodor.common.widget.list.SimplePullListAdapter;
import com.evrodor.common.widget.ptr.PtrFrame;
import com.evrodor.module.base.analytics.Analytics;
import com.evrodor.module.base.analytics.UrlBuilder;
import com.evrodor.module.base.model.article.ArticleRepository;
import com.evrodor.module.base.model.db.DBActivity;
import com.evrodor.module.base.model.grow.ResultCallback;
import com.evrodor.module.base.route.MotherRouter;
import com.evrodor.yeemiao.R;

import java.util.List;

public class ActivityListFragment extends BaseSectionFragment implements PagerListener {

    private ActivityAdapter adapter;
    private PtrLazyListView listView;

    @Override
    public void onViewInflated(View view) {
        super.onViewInflated(view);
        // The list view is looked up only here, so refresh and the paging callbacks depend on
        // onViewInflated having run first; the id must exist in the layout that getLayoutId
        // returns.
        listView = (PtrLazyListView) view.findViewById(R.id.a5g);
        listView.setBackgroundColor(Color.WHITE);
        adapter = new ActivityAdapter() {

            @Override
            public boolean checkCanDoRefresh(PtrFrame frame, View content, View header) {
                // Pull-to-refresh is allowed only when a parent handler has been injected through
                // setPtrHandler2 and both that handler and the adapter's own check agree; with no
                // handler set, a pull never starts a refresh.
                return ActivityListFragment.this.ptrHandler != null && ActivityListFragment.this.ptrHandler.checkCanDoRefresh(frame, content, header) && super.checkCanDoRefresh(frame, content, header);
            }
        };
        listView.setAdapter(adapter);
        adapter.setPageInfo(getPageInfo());
        // Items are appended before the pager listener is attached, so the list has content before
        // any page request is answered.
        adapter.appendItems(ArticleRepository.getInstance().getActivities());
        adapter.setPagerListener(this);
        bindScrollListener(listView);
    }

    @Override
    public void onPagerLoad(final LoadType type, int pageIndex, int pageSize) {
        // Only lazy and pull loads fetch data; any other LoadType matches no case, so the adapter
        // gets neither data nor an error for it.
        switch (type) {
            case lazy:
            case pull: {
                // The type is captured as final so the callback reports back under the load type
                // the adapter asked for; the isCache flag is ignored, so cached and fresh results
                // are handled alike.
                ArticleRepository.getInstance().loadActivities(getActivity(), sectionId, sectionType, pageIndex, pageSize, new ResultCallback<List<DBActivity>>() {

                    @Override
                    public void onSuccess(int result, List<DBActivity> dbActivities, boolean isCache) {
                        adapter.loadData(type, dbActivities);
                    }

                    @Override
                    public void onFail(int result, String msg) {
                        adapter.onLoadError(type, msg);
                    }
                });
            }
            break;
        }
    }

    @Override
    protected void onFirstVisible() {
        super.onFirstVisible();
        // The first refresh of the list is deferred from inflate time to the first time the
        // fragment is shown.
        adapter.refresh();
    }


    /**
     * Holds the cover image and status corner tag of one activity card; both views are looked up
     * once per inflated item.
     */
    public static class ActivityHolder extends RecyclerView.ViewHolder {

        RemoteImageView cover;
        CornerMarkTextView tag;

        ActivityHolder(View itemView) {
            super(itemView);
            cover = (RemoteImageView) itemView.findViewById(R.id.sv);
            tag = (CornerMarkTextView) itemView.findViewById(R.id.k7);
        }
    }

    @Override
    public void refresh() {
        listView.scrollToPosition(-1);
        adapter.scheduleStopRefresh();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.s4;
    }

    public class ActivityAdapter extends SimplePullListAdapter {

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return createHolder(parent, viewType);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindItem((ActivityHolder) holder, position);
        }

        public ActivityHolder createHolder(@NonNull ViewGroup parent, int viewType) {
            View view = inflate(R.layout.kg, parent);
            ActivityHolder holder = new ActivityHolder(view);
            // The holder goes in the plain view tag, while bindItem stores the bound DBActivity
            // under the R.id.kl key, which is the tag the click handler reads.
            view.setTag(holder);
            view.setOnClickListener(v -> onRetryClick(v));
            return holder;
        }

        /**
         * Reads the activity that bindItem tagged on the view; the article id is parsed as a long,
         * so a non-numeric id throws NumberFormatException before navigation, and the status text
         * becomes the child path item of the detail page's URL builder.
         */
        private void onRetryClick(View view) {
            DBActivity activity = (DBActivity) view.getTag(R.id.kl);
            Analytics.trackEventWithValue("ml_activity_c", activity.getId());
            MotherRouter.openActivityDetail(view.getContext(), Long.parseLong(activity.getArticleId()), UrlBuilder.createChild(getUrlBuilder(), activity.getStatusText()));
        }

        public void bindItem(ActivityHolder holder, int position) {
            DBActivity activity = (DBActivity) getItem(position);
            holder.itemView.setTag(R.id.kl, activity);
            holder.cover.showUrl(activity.getImgUrl(), R.drawable.kg);

            // Status codes 0, 1 and 2 each show the status text with their own opaque triangle
            // colour; any other code hides the tag with GONE. Because holders are reused, every
            // branch sets visibility explicitly.
            switch (activity.getStatusCode()) {
                case 0:
                    holder.tag.setText(activity.getStatusText());
                    holder.tag.setTriangleColor(0xFFA5D329);
                    holder.tag.setVisibility(View.VISIBLE);
                    break;
                case 1:
                    holder.tag.setText(activity.getStatusText());
                    holder.tag.setTriangleColor(0xFF30D0E6);
                    holder.tag.setVisibility(View.VISIBLE);
                    break;
                case 2:
                    holder.tag.setText(activity.getStatusText());
                    holder.tag.setTriangleColor(0xFFC6C6C6);
                    holder.tag.setVisibility(View.VISIBLE);
                    break;
                default:
                    holder.tag.setVisibility(View.GONE);
                    break;
            }

        }
    }
}
