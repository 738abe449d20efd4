/*
 * Shows a paged list of feature cards for one section, loaded through the same repository activity
 * call as the activity list but drawn with a title and an optional summary. Nothing is shown at
 * inflate time; the first page comes from the adapter refresh on first visibility, and pull or
 * lazy page requests arrive in onPagerLoad. Each bind sends an exposure event, and each tap sends
 * a click event and opens the feature detail page with the section name and the fragment's URL
 * builder.
 */
package com.evrodor.module.mother.ui.feed2;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.evrodor.common.util.StringUtils;
import com.evrodor.common.widget.RemoteImageView;
import com.evrodor.common.widget.list.ListDividerDecoration;
import com.evrodor.common.widget.list.LoadType;
import com.evrodor.common.widget.list.PagerListener;
import com.evrodor.common.widget.list.PtrLazyListView;
import com.evrodor.common.widget.list.SimplePullListAdapter;
import com.evrodor.common.widget.ptr.PtrFrame;
import com.evrodor.module.base.analytics.Analytics;
import com.evrodor.module.base.model.article.ArticleRepository;
import com.evrodor.module.base.model.db.DBActivity;
import com.evrodor.module.base.model.grow.ResultCallback;
import com.evrodor.module.base.model.share.AnalyticsTracker;
import com.evrodor.module.base.route.MotherRouter;
import com.evrodor.yeemiao.R;

import java.util.List;

public class FeatureListFragment extends BaseSectionFragment implements PagerListener {

    private PtrLazyListView listView;
    private FeatureAdapter adapter;

    @Override
    public void onViewInflated(View view) {
        super.onViewInflated(view);
        listView = (PtrLazyListView) view.findViewById(R.id.a5g);
        listView.addItemDecoration(ListDividerDecoration.createVertical(getResources().getColor(R.color.z), 0, 0, getResources().getDimensionPixelSize(R.dimen.bn)));
        adapter = new FeatureAdapter() {

            @Override
            public boolean checkCanDoRefresh(PtrFrame frame, View content, View header) {
                // A pull starts a refresh only when a handler injected through setPtrHandler2
                // exists and it and the adapter's own check both agree.
                return FeatureListFragment.this.ptrHandler != null && FeatureListFragment.this.ptrHandler.checkCanDoRefresh(frame, content, header) && super.checkCanDoRefresh(frame, content, header);
            }
        };
        listView.setAdapter(adapter);
        adapter.setPageInfo(getPageInfo());
        // No items are appended before the listener is set, so the list stays empty until the
        // first refresh returns a page.
        adapter.setPagerListener(this);
        bindScrollListener(listView);
    }

    @Override
    public void onPagerLoad(final LoadType type, int pageIndex, int pageSize) {
        // Only lazy and pull loads fetch; the captured type routes the result or error back to the
        // matching adapter state, and the isCache flag is ignored.
        switch (type) {
            case lazy:
            case pull: {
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
        // The first load is deferred until the fragment is first shown.
        adapter.refresh();
    }

    @Override
    protected void onShown() {
        super.onShown();
        AnalyticsTracker.onEvent("e0524");
    }

    public static class FeatureHolder extends RecyclerView.ViewHolder {
        RemoteImageView cover;
        TextView title;
        TextView summary;

        FeatureHolder(View itemView) {
            super(itemView);
            cover = (RemoteImageView) itemView.findViewById(R.id.sv);
            title = (TextView) itemView.findViewById(R.id.am3);
            summary = (TextView) itemView.findViewById(R.id.alq);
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

    public class FeatureAdapter extends SimplePullListAdapter {

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createHolder(parent, viewType);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindItem((FeatureHolder) holder, position);
        }

        public FeatureHolder createHolder(ViewGroup parent, int viewType) {
            View view = inflate(R.layout.kn, parent);
            FeatureHolder holder = new FeatureHolder(view);
            // No plain view tag is set here; the click handler relies only on the R.id.kl tag that
            // bindItem stores.
            view.setOnClickListener(v -> onRetryClick(v));
            return holder;
        }

        /**
         * The article id is parsed twice, once for the event and once for routing; a non-numeric
         * id throws NumberFormatException before navigation.
         */
        private void onRetryClick(View view) {
            DBActivity activity = (DBActivity) view.getTag(R.id.kl);
            Analytics.trackEventWithValue("ml_feature_detail_c", Long.valueOf(activity.getArticleId()));
            MotherRouter.openFeatureDetail(view.getContext(), Long.parseLong(activity.getArticleId()), sectionName, getUrlBuilder());
        }

        public void bindItem(FeatureHolder holder, int position) {
            DBActivity activity = (DBActivity) getItem(position);
            holder.itemView.setTag(R.id.kl, activity);
            holder.cover.showUrl(activity.getImgUrl(), R.drawable.kg);
            holder.title.setText(activity.getTitle());
            // An empty summary hides the row with GONE; since holders are reused, the other branch
            // must set VISIBLE again.
            if (StringUtils.isEmpty(activity.getSummary())) {
                holder.summary.setVisibility(View.GONE);
            } else {
                holder.summary.setText(activity.getSummary());
                holder.summary.setVisibility(View.VISIBLE);
            }
            // Sent on every bind, so an item that is bound again after scrolling is reported
            // again.
            Analytics.trackEventWithValue("ml_feature_detail_s", Long.valueOf(activity.getArticleId()));
        }
    }

}
