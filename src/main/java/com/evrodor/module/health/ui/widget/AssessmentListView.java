/*
 * Shows a titled two-column grid of assessment cover images inside a paged list item and opens an
 * assessment's detail page when its cover is tapped. The host view builds its analytics path from
 * the parent path and binds a list taken from the item's tag into the adapter. It also hands that
 * path to the adapter, so click and exposure events carry it. Each holder stores its Assessment as
 * the item view's tag during binding, and the click handler reads it back from there.
 */
package com.evrodor.module.health.ui.widget;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.evrodor.common.adapter.BaseRecyclerAdapter;
import com.evrodor.common.widget.RemoteImageView;
import com.evrodor.common.widget.list.RangeKey;
import com.evrodor.module.base.analytics.EventBuilder;
import com.evrodor.module.base.analytics.UrlBuilder;
import com.evrodor.module.base.model.vo.Assessment;
import com.evrodor.module.base.route.AssessmentRouter;
import com.evrodor.module.base.widget.PagerVisibilityOwner;
import com.evrodor.module.base.widget.item.BaseItemView;
import com.evrodor.yeemiao.R;

import java.util.List;

public class AssessmentListView extends BaseItemView<RangeKey> {

    /**
     * Created in init and used by bind, so init must run before bind.
     */
    private AssessmentAdapter adapter;

    public AssessmentListView(Context context, PagerVisibilityOwner owner) {
        super(context, owner);
    }

    @Override
    public void setPath(UrlBuilder parent) {
        // Appends a child segment, named by a string resource, to the parent path; bind later
        // passes the resulting path to the adapter.
        super.setPath(UrlBuilder.createChild(parent, getResources().getString(R.string.qy)));
    }

    @Override
    public void init() {
        super.init();
        RecyclerView aRecyclerView = (RecyclerView) findViewById(R.id.a8r);
        adapter = new AssessmentAdapter();

        aRecyclerView.setLayoutManager(new GridLayoutManager(getContext(), 2));
        aRecyclerView.setAdapter(adapter);

        HealthModuleTitleView mTitleView = (HealthModuleTitleView) findViewById(R.id.agv);
        mTitleView.setModuleTitleText(getResources().getString(R.string.qy));
        mTitleView.hideMore();
    }

    @Override
    public void bind(int idx, RangeKey data) {
        super.bind(idx, data);
        // Unchecked cast, since the tag is expected to hold the assessment list. A null tag leaves
        // the adapter's previous items and path untouched.
        List<Assessment> assessments = (List<Assessment>) data.tag;
        if (assessments != null) {
            adapter.setItems(assessments);
            adapter.setPath(getPath());
        }
    }

    @Override
    protected int getContentViewLayout() {
        return R.layout.ie;
    }

    static class AssessmentHolder extends RecyclerView.ViewHolder {
        public RemoteImageView coverImage;

        public AssessmentHolder(@NonNull View itemView) {
            super(itemView);
            coverImage = (RemoteImageView) itemView.findViewById(R.id.ua);
        }
    }


    static class AssessmentAdapter extends BaseRecyclerAdapter {
        // Assessments of this type are not opened on click
        private static final int HIDDEN_ASSESS_TYPE = 999;
        /**
         * Set by the host after the items; click and exposure events read it through getPath.
         */
        private UrlBuilder path;

        public void setPath(UrlBuilder path) {
            this.path = path;
        }

        public UrlBuilder getPath() {
            return path;
        }

        @Override
        public @NonNull RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return createHolder(parent, viewType);
        }

        public @NonNull AssessmentHolder createHolder(@NonNull ViewGroup parent, int viewType) {
            AssessmentHolder holder = new AssessmentHolder(inflate(R.layout.jm, parent));
            // One listener per created holder. It reads the bound item from the view tag at click
            // time, so a recycled holder opens whichever assessment it currently shows.
            holder.itemView.setOnClickListener(v -> onItemClick(v));
            return holder;
        }

        private void onItemClick(View v) {
            Assessment assessment = (Assessment) v.getTag();
            // A tap does nothing when the holder was bound to a null item or when the type equals
            // HIDDEN_ASSESS_TYPE.
            if (assessment == null || assessment.assessType == HIDDEN_ASSESS_TYPE) {
                return;
            }

            AssessmentRouter.openDetail(v.getContext(), assessment.id, assessment.version, getPath(), false);
            EventBuilder.create("chengzhangzhushou_fayuceping_c")
                    .withPathItem(getPath())
                    .withType((Object) assessment.title)
                    .send();
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            bindHolder((AssessmentHolder) holder, position);
        }

        public void bindHolder(@NonNull AssessmentHolder holder, int position) {
            Assessment assessment = (Assessment) getItem(position);
            // The tag is set even when the item is null, which clears any assessment left from an
            // earlier binding, so a tap on this holder is then ignored.
            holder.itemView.setTag(assessment);
            if (assessment != null) {
                holder.coverImage.showUrl(assessment.coverImg, R.drawable.kg);
                // An exposure event is sent on every bind, so a holder that scrolls back into view
                // and is rebound reports again.
                EventBuilder.create("chengzhangzhushou_fayuceping_s")
                        .withPathItem(getPath())
                        .withType((Object) assessment.title)
                        .send();
            }
        }
    }

}
