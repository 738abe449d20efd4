/*
 * Binds one assessment item of a growth chart: a conclusion line styled by warning level, an
 * expandable HTML description and up to two feedback buttons. The constructor wires every click,
 * expand and visibility callback once. bindData then copies ids, result and feedback entries from
 * the GraphContent tag into fields, which those callbacks read at event time. Tapping a feedback
 * button opens a FeedBackDialog with a score of 1 or 2. A submitted dialog hides the feedback row
 * and resets the expand arrow and label.
 */
package com.evrodor.module.grow.ui.chart;

import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evrodor.common.util.ImageUtils;
import com.evrodor.common.widget.ExpandLinearLayout;
import com.evrodor.common.widget.RoundRectTextView;
import com.evrodor.common.widget.list.RangeKey;
import com.evrodor.module.base.analytics.VisibilityTrackers;
import com.evrodor.module.base.api.response.result.GraphContent;
import com.evrodor.module.base.ui.BaseActivity;
import com.evrodor.module.base.widget.PagerVisibilityOwner;
import com.evrodor.module.base.widget.PagerVisibleListener;
import com.evrodor.module.base.widget.item.GenericHolder;
import com.evrodor.module.grow.widget.FeedBackDialog;
import com.evrodor.yeemiao.R;

import java.util.List;

class GraphHolder extends GenericHolder<RangeKey> implements View.OnClickListener {

    private final View conclusionBar;
    private final TextView conclusionText;

    private final TextView expandText;
    private final ImageView expandArrow;
    private final View detailView;
    private final ExpandLinearLayout expandLayout;
    private final TextView descriptionText;

    private final RelativeLayout feedbackLayout;
    private final RoundRectTextView firstButton;
    private final RoundRectTextView secondButton;

    private GraphContent.FeedBack firstFeedBack;
    private GraphContent.FeedBack secondFeedBack;

    private GraphContent.Result result;

    /**
     * Copied from the bound GraphContent and handed to FeedBackDialog together with graphType.
     */
    private long childId;
    private long resultId;

    /**
     * The graphIndex constructor argument, stored unchanged and used only when building
     * FeedBackDialog.
     */
    private final int graphType;

    private GrowChartAdapter.ResultListener listener;

    /**
     * Cleared on each GraphContent bind and rebuilt in submitFeedback.
     */
    private FeedBackDialog feedbackDialog;

    GraphHolder(View itemView, final int graphIndex) {
        super(itemView);
        this.graphType = graphIndex;

        conclusionBar = itemView.findViewById(R.id.agt);
        conclusionText = itemView.findViewById(R.id.ah2);

        expandText = itemView.findViewById(R.id.da);
        expandArrow = itemView.findViewById(R.id.db);

        detailView = itemView.findViewById(R.id.o1);
        expandLayout = itemView.findViewById(com.huawei.updatesdk.R.id.content_layout);
        descriptionText = itemView.findViewById(R.id.k5);

        feedbackLayout = itemView.findViewById(R.id.n9);
        firstButton = itemView.findViewById(R.id.a4u);
        secondButton = itemView.findViewById(R.id.eo);

        // onStateChanged shows or hides the detail view. onExpanded and onCollapsed rotate the
        // arrow to -180 or back to 0 and switch the label text.
        expandLayout.setOnExpandListener(new ExpandLinearLayout.ExpandListener() {
            @Override
            public void onStateChanged(boolean expanded) {
                detailView.setVisibility(expanded ? View.VISIBLE : View.GONE);
            }

            @Override
            public void onExpanded() {
                ImageUtils.rotateImageView(expandArrow, -180);
                expandText.setText("收起");
            }

            @Override
            public void onCollapsed() {
                ImageUtils.rotateImageView(expandArrow, 0);
                expandText.setText("展开");
            }
        });

        firstButton.setOnClickListener(this);
        secondButton.setOnClickListener(this);
        // Tapping the detail view toggles the expandable layout.
        detailView.setOnClickListener(this::onExpandClick);

        // Registered once per holder on the whole item view. It reads the result field when it
        // fires, so it reports whatever was bound last and stays silent until a bind supplies a
        // non-null result.
        if (itemView.getContext() instanceof PagerVisibilityOwner) {
            VisibilityTrackers.createTracker((PagerVisibilityOwner) itemView.getContext()).setListener(new PagerVisibleListener() {

                @Override
                public void onPagerViewVisibleChanged(boolean visible) {
                    if (visible && listener != null && result != null) {
                        listener.onResultChanged(result);
                    }
                }
            }).attachTo(itemView);
        }
    }

    private void onExpandClick(View v) {
        expandLayout.toggle();
    }

    public void setListener(GrowChartAdapter.ResultListener listener) {
        this.listener = listener;
    }

    @Override
    public void bindData(int position, RangeKey rangeKey) {
        // Tags of any other type leave every view and field as it was.
        if (rangeKey.tag instanceof GraphContent) {
            GraphContent tab = (GraphContent) rangeKey.tag;
            childId = tab.childId;
            resultId = tab.resultId;
            result = tab.result;
            // A null result skips the conclusion and description updates.
            if (tab.result != null) {
                // warnType 0 hides the warning bar and uses dark text; any other value shows the
                // bar and switches the text to the accent colour.
                if (result.warnType == 0) {
                    conclusionBar.setVisibility(View.GONE);
                    conclusionText.setTextColor(0xFF121212);
                } else {
                    conclusionBar.setVisibility(View.VISIBLE);
                    conclusionText.setTextColor(0xFFFF6D00);
                }
                conclusionText.setText(result.conclusion);
                // The description is parsed as HTML, so its markup is rendered rather than shown
                // literally.
                descriptionText.setText(Html.fromHtml(result.description));
            }


            List<GraphContent.FeedBack> feedbackList = tab.feedbackList;
            // Resetting before the loop stops entries from a previous bind from carrying over when
            // the new list is shorter or empty.
            firstFeedBack = null;
            secondFeedBack = null;
            feedbackDialog = null;

            if (feedbackList != null && feedbackList.size() > 0) {
                // Only the first two entries are used and extra feedback items are ignored. If the
                // list has one item, secondFeedBack stays null.
                for (int i = 0; i < feedbackList.size(); i++) {
                    GraphContent.FeedBack feedback = feedbackList.get(i);
                    if (i == 0) {
                        firstFeedBack = feedback;
                        firstButton.setText(firstFeedBack.title);
                    } else if (i == 1) {
                        secondFeedBack = feedback;
                        secondButton.setText(secondFeedBack.title);
                    }
                }
                feedbackLayout.setVisibility(View.VISIBLE);
            } else {
                feedbackLayout.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Dispatches by view id: the first button passes score 1 and the second passes score 2 to
        // the dialog's show call.
        if (v.getId() == R.id.a4u) {
            submitFeedback(v, 1);
        } else if (v.getId() == R.id.eo) {
            submitFeedback(v, 2);
        }
    }

    private void submitFeedback(View v, long score) {
        // The dialog is built on each tap, once both feedback entries exist, so it carries the
        // child, result and feedback values of the assessment bound now.
        if (firstFeedBack != null && secondFeedBack != null) {
            // The view's context is cast to BaseActivity, so this holder must sit in a
            // BaseActivity for feedback to open.
            feedbackDialog = new FeedBackDialog(((BaseActivity) v.getContext()), firstFeedBack, secondFeedBack, childId, resultId, graphType);
        }
        // With fewer than two feedback entries no dialog is built, and since bindData cleared the
        // field, the tap does nothing.
        if (feedbackDialog != null) {
            feedbackDialog.show(score, new FeedBackDialog.FeedBackListener() {
                @Override
                public void onFeedBackSubmitted() {
                    // After submission the feedback row is hidden and the expand layout is
                    // remeasured, then the arrow and label are set back to their collapsed look.
                    feedbackLayout.setVisibility(View.GONE);
                    expandLayout.remeasure();
                    ImageUtils.rotateImageView(expandArrow, 0);
                    expandText.setText("展开");
                }
            });
        }
    }
}
