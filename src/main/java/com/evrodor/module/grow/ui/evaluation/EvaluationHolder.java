/*
 * Row holder whose title and single action button depend on the RangeKey start value, with each
 * branch routing the button to a different listener. It also registers a visibility tracker.
 * Whenever the row is reported shown, the tracker passes the row's GrowEvaluationDetails tag to
 * the share listener. The bound item is kept in a field so tracker callbacks see the latest
 * binding.
 */
package com.evrodor.module.grow.ui.evaluation;

import android.view.View;
import android.widget.TextView;

import com.evrodor.common.widget.list.RangeKey;
import com.evrodor.module.base.analytics.VisibilityTrackers;
import com.evrodor.module.base.model.vo.GrowEvaluationDetails;
import com.evrodor.module.base.widget.PagerVisibilityOwner;
import com.evrodor.module.base.widget.item.GenericHolder;
import com.evrodor.yeemiao.R;

public class EvaluationHolder extends GenericHolder<RangeKey> {
    private final TextView titleView;
    private final TextView actionView;
    private RangeKey item;
    private OnSupplementListener recordListener;
    private OnRecordListener followListener;
    private OnDetailsEditListener detailListener;
    private OnRetryListener assessListener;
    private OnDetailsShareListener reportListener;

    public EvaluationHolder(View itemView) {
        super(itemView);
        this.titleView = itemView.findViewById(R.id.ajt);
        this.actionView = itemView.findViewById(R.id.aio);
        // The item view's context must implement PagerVisibilityOwner; otherwise this cast throws
        // ClassCastException when the holder is built.
        VisibilityTrackers.createTracker((PagerVisibilityOwner) itemView.getContext()).setListener(this::handleReport).attachTo(itemView);
    }

    private void handleReport(boolean show) {
        if (show) {
            // Before the first bind, or when the tag holds other data, the shown event is ignored.
            if (item != null && item.tag instanceof GrowEvaluationDetails) {
                GrowEvaluationDetails details = (GrowEvaluationDetails) item.tag;
                if (reportListener != null) {
                    reportListener.onShare(details);
                }
            }
        }

    }

    public void setAssessListener(OnRetryListener assessListener) {
        this.assessListener = assessListener;
    }

    public void setFollowListener(OnRecordListener followListener) {
        this.followListener = followListener;
    }

    public void setRecordListener(OnSupplementListener recordListener) {
        this.recordListener = recordListener;
    }

    public void setReportListener(OnDetailsShareListener reportListener) {
        this.reportListener = reportListener;
    }

    public void setDetailListener(OnDetailsEditListener detailListener) {
        this.detailListener = detailListener;
    }

    @Override
    public void bindData(int position, RangeKey data) {
        super.bindData(position, data);
        this.item = data;
        // Start values 2, 15 and 19 use fixed strings. Values 8, 11 and 14 read the title from the
        // details tag and pass those details to the edit listener. Any other value changes
        // nothing, so a rebound view keeps its earlier texts and click handler.
        switch (data.start) {
            case 2:
                titleView.setText(R.string.q7);
                actionView.setText(R.string.px);
                actionView.setOnClickListener(this::onFollowClick);
                break;
            case 8:
            case 11:
            case 14:
                // For these start values the tag must be a GrowEvaluationDetails, and the lambda
                // captures this instance for the edit callback.
                GrowEvaluationDetails detailsData = (GrowEvaluationDetails) data.tag;
                titleView.setText(detailsData.neverAssessContent);
                actionView.setText(R.string.pk);
                actionView.setOnClickListener((v) -> {
                    onDetailClick(detailsData, v);
                });
                break;
            case 15:
                titleView.setText(R.string.pz);
                actionView.setText(R.string.pk);
                actionView.setOnClickListener(this::onRecordClick);
                break;
            case 19:
                titleView.setText(R.string.q6);
                actionView.setText(R.string.px);
                actionView.setOnClickListener(this::onAssessClick);
                break;
        }
    }

    /**
     * Each click handler forwards only when its listener is set; otherwise the tap does nothing.
     */
    private void onRecordClick(View view) {
        if (recordListener != null) {
            recordListener.onSupplement();
        }
    }

    private void onFollowClick(View view) {
        if (followListener != null) {
            followListener.onRecord();
        }
    }

    private void onDetailClick(GrowEvaluationDetails details, View view) {
        if (detailListener != null) {
            detailListener.onEdit(details);
        }
    }

    private void onAssessClick(View view) {
        if (assessListener != null) {
            assessListener.onRetry();
        }
    }
}
