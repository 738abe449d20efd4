/*
 * Shows the assessment catalogue as a list of cover images and opens an assessment's detail page
 * when one is tapped. onCreate loads the assessments from the repository, the empty view offers a
 * retry on failure, and the results go to an inner sticky-list adapter. That adapter builds the
 * holders, tags each item view with its Assessment so the click and visibility handlers can read
 * it, and logs impression and click events with the page's title path. Its footer is a placeholder
 * view that ignores loading status.
 */
package com.evrodor.module.assessment.ui;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.evrodor.common.widget.EmptyView;
import com.evrodor.common.widget.RemoteImageView;
import com.evrodor.common.widget.list.LazyListView;
import com.evrodor.common.widget.list.LoadingFooterView;
import com.evrodor.common.widget.list.StickyListAdapter;
import com.evrodor.module.base.analytics.EventBuilder;
import com.evrodor.module.base.analytics.VisibilityTrackers;
import com.evrodor.module.base.model.grow.ResultCallback;
import com.evrodor.module.base.model.assessment.AssessmentRepository;
import com.evrodor.module.base.model.vo.Assessment;
import com.evrodor.module.base.route.AssessmentRouter;
import com.evrodor.module.base.ui.ActionBarActivity;
import com.evrodor.module.base.analytics.UrlBuilder;
import com.evrodor.yeemiao.R;

import java.util.List;

@Route(path = "/assessment/activity/list")
public class AssessmentListActivity extends ActionBarActivity {


    private EmptyView emptyView;
    private AssessmentAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ad);
        startTrace("pingce_liebiao_v").withPathItem(getTitleHelper());
        setTitle(R.string.c5);
        emptyView = findViewById(R.id.mt);
        LazyListView listView = findViewById(R.id.dh);
        listView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new AssessmentAdapter();
        adapter.setPagePath(getTitleHelper());
        listView.setAdapter(adapter);
        loadAssessments();
    }


    private void loadAssessments() {
        emptyView.showEmptyLayout();
        AssessmentRepository.getInstance().loadProjects(1, new ResultCallback<List<Assessment>>() {
            @Override
            public void onSuccess(int code, List<Assessment> result, boolean isCache) {
                // Null and empty results both show the no-data status instead of an empty list.
                if (result == null || result.isEmpty()) {
                    emptyView.setEmptyStatus("暂无数据");
                } else {
                    emptyView.hide();
                    adapter.setItems(result);
                }
            }

            @Override
            public void onFail(int code, String msg) {
                // Retry calls loadAssessments again, which shows the empty layout once more before
                // requesting.
                emptyView.showErrorStatus(msg, v -> loadAssessments());
            }
        });
    }

    private class AssessmentAdapter extends StickyListAdapter<AssessmentViewHolder, Assessment> {

        /**
         * The activity's title path, attached to impression and click events and passed on to the
         * detail page.
         */
        private UrlBuilder pagePath;

        public void setPagePath(UrlBuilder pagePath) {
            this.pagePath = pagePath;
        }

        public UrlBuilder getPagePath() {
            return pagePath;
        }

        @Override
        public AssessmentViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return createAssessmentHolder(parent, viewType);
        }

        @Override
        public void onBindViewHolder(AssessmentViewHolder holder, int position) {
            bindAssessment(holder, position);
        }

        /**
         * The footer is a PlaceholderItemView, so load-status changes never alter it.
         */
        @Override
        public PlaceholderItemView createFooterView(ViewGroup parent) {
            return new PlaceholderItemView(parent.getContext());
        }

        /**
         * onItemClick and onSelectChanged cast this tag back to Assessment, and rebinding a
         * recycled holder replaces it.
         */
        public void bindAssessment(AssessmentViewHolder holder, int position) {
            Assessment assessment = items.get(position);
            holder.coverImage.setImageUri(assessment.coverImg);
            holder.itemView.setTag(assessment);
        }

        public AssessmentViewHolder createAssessmentHolder(@NonNull ViewGroup parent, int viewType) {
            AssessmentViewHolder holder = new AssessmentViewHolder(inflate(R.layout.jr, parent));
            holder.itemView.setOnClickListener(v -> onItemClick(v));
            // Each holder gets one tracker when it is created. The tracker reads the tag when it
            // fires, so an impression reports whichever assessment is bound at that moment.
            VisibilityTrackers.createTracker(AssessmentListActivity.this)
                    .setListener(visible -> onSelectChanged(holder, visible))
                    .attachTo(holder.itemView);
            return holder;
        }


        private void onItemClick(View v) {
            Assessment tag = (Assessment) v.getTag();
            EventBuilder.create("pingce_liebiao_c").withPathItem(getPagePath()).withId(tag.id).send();
            // Opens the detail with the tapped item's id and version. The detail screen then
            // switches to the version the server returns.
            AssessmentRouter.openDetail(AssessmentListActivity.this, tag.id, tag.version, getPagePath(), false);
        }

        private void onSelectChanged(AssessmentViewHolder holder, boolean visible) {
            if (visible) {
                Assessment tag = (Assessment) holder.itemView.getTag();
                EventBuilder.create("pingce_liebiao_s").withPathItem(getPagePath()).withId(tag.id).send();
            }

        }
    }


    /**
     * Holds only the cover image view. The whole itemView carries the tag and the click listener.
     */
    public static class AssessmentViewHolder extends RecyclerView.ViewHolder {
        private RemoteImageView coverImage;

        public AssessmentViewHolder(View itemView) {
            super(itemView);
            coverImage = itemView.findViewById(R.id.ua);
        }
    }

    /**
     * 占位器，用来替代列表中的加载状态
     */
    public static class PlaceholderItemView extends LoadingFooterView {

        public PlaceholderItemView(@NonNull Context context) {
            super(context);
        }

        @Override
        protected void initView(Context context) {
            // Inflates the placeholder layout into this view.
            inflate(context, R.layout.js, this);
        }

        /**
         * Left empty so loading, error or end states never change the placeholder.
         */
        @Override
        public void setStatus(int status) {

        }
    }
}
