/*
 * Row holder showing an assessment's level, date and optional reminder, with the title and level
 * colour chosen by the RangeKey start value. When the tag is null, the level falls back to a
 * default text and every detail view is hidden. A visibility tracker fires the delete listener for
 * rows that are shown with reminder text. The action and reminder views forward clicks to the
 * share and remind listeners. The tag is cached in data so all callbacks use the latest binding.
 */
package com.evrodor.module.grow.ui.evaluation;

import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.evrodor.common.widget.list.RangeKey;
import com.evrodor.module.base.analytics.VisibilityTrackers;
import com.evrodor.module.base.model.vo.GrowEvaluationDetails;
import com.evrodor.module.base.widget.PagerVisibilityOwner;
import com.evrodor.module.base.widget.item.GenericHolder;
import com.evrodor.yeemiao.R;

public class GrowDetailHolder extends GenericHolder<RangeKey> {

    private final TextView titleView;
    private final TextView levelView;
    private final TextView dateView;
    private final TextView actionView;
    private final TextView remindView;
    private final TextView dateLabel;
    private OnDetailsReadyListener shareListener;
    private OnDetailsDeleteListener detailListener;
    private OnDetailsRemindListener reportListener;
    private GrowEvaluationDetails data;

    public void setShareListener(OnDetailsReadyListener shareListener) {
        this.shareListener = shareListener;
    }

    public void setReportListener(OnDetailsRemindListener reportListener) {
        this.reportListener = reportListener;
    }

    public void setDetailListener(OnDetailsDeleteListener detailListener) {
        this.detailListener = detailListener;
    }

    public GrowDetailHolder(View itemView) {
        super(itemView);
        this.titleView = itemView.findViewById(R.id.ak8);
        this.dateLabel = itemView.findViewById(R.id.ak7);
        this.levelView = itemView.findViewById(R.id.aiv);
        this.dateView = itemView.findViewById(R.id.ala);
        this.actionView = itemView.findViewById(R.id.alg);
        this.remindView = itemView.findViewById(R.id.ajt);
        // Requires the context to implement PagerVisibilityOwner, or the cast throws
        // ClassCastException.
        VisibilityTrackers.createTracker((PagerVisibilityOwner) itemView.getContext()).setListener(this::handleRemind).attachTo(itemView);
    }


    private void handleRemind(boolean show) {
        if (show) {
            // detailListener must be set before a row with reminder text becomes visible, since it
            // is called here without a null check.
            if (data != null && !TextUtils.isEmpty(data.remindContent)) {
                detailListener.onDelete(data);
            }
        }
    }

    @Override
    public void bindData(int position, RangeKey item) {
        data = (GrowEvaluationDetails) item.tag;
        Context context = titleView.getContext();
        Resources resources = context.getResources();
        // This default level is kept when data is null, and the colour branches below compare
        // against it.
        String level = "未测评";
        if (data != null) {
            dateLabel.setVisibility(View.VISIBLE);
            levelView.setVisibility(View.VISIBLE);
            dateView.setVisibility(View.VISIBLE);
            actionView.setVisibility(View.VISIBLE);
            level = data.level;
            levelView.setText(level);
            // The date string comes from a format resource filled with assessDate.
            dateView.setText(String.format(resources.getString(R.string.pj), data.assessDate));
            if (!TextUtils.isEmpty(data.remindContent)) {
                remindView.setVisibility(View.VISIBLE);
                remindView.setText(data.remindContent);
                // The reminder click handler is registered only when reminder text is present;
                // otherwise the view is gone.
                remindView.setOnClickListener(this::onReportClick);
            } else {
                remindView.setVisibility(View.GONE);
            }

        } else {
            dateLabel.setVisibility(View.GONE);
            levelView.setVisibility(View.GONE);
            dateView.setVisibility(View.GONE);
            actionView.setVisibility(View.GONE);
            remindView.setVisibility(View.GONE);
        }
        // Set on every bind. When data is null the action view is hidden, so this handler cannot
        // fire.
        actionView.setOnClickListener(this::onShareClick);

        // Colour rules differ per section. Start 6 gives the default level and one other level
        // their own colours, 9 flags one level, and 12 accepts only one level. For example, with a
        // null tag under start 12 the default level is not the accepted one, so it gets the dc
        // colour; under start 6 it gets e4. Other start values leave title and colour unchanged.
        switch (item.start) {
            case 6:
                titleView.setText(resources.getString(R.string.qw));
                if ("未测评".equals(level)) {
                    levelView.setTextColor(ContextCompat.getColor(context, R.color.e4));
                } else if ("落后".equals(level)) {
                    levelView.setTextColor(ContextCompat.getColor(context, R.color.dc));
                } else {
                    levelView.setTextColor(ContextCompat.getColor(context, R.color.ch));
                }
                break;
            case 9:
                titleView.setText(resources.getString(R.string.r7));
                if ("较差".equals(level)) {
                    levelView.setTextColor(ContextCompat.getColor(context, R.color.dc));
                } else {
                    levelView.setTextColor(ContextCompat.getColor(context, R.color.ch));
                }
                break;
            case 12:
                titleView.setText(resources.getString(R.string.r4));
                if ("良好".equals(level)) {
                    levelView.setTextColor(ContextCompat.getColor(context, R.color.ch));
                } else {
                    levelView.setTextColor(ContextCompat.getColor(context, R.color.dc));
                }
                break;
        }

    }

    /**
     * Both click handlers pass the cached details and do nothing if the matching listener is
     * unset.
     */
    private void onReportClick(View view) {
        if (reportListener != null) {
            reportListener.onRemind(data);
        }
    }

    private void onShareClick(View view) {
        if (shareListener != null) {
            shareListener.onDetailsReady(data);
        }
    }
}
