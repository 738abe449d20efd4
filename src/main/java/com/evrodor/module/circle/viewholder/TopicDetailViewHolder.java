/*
 * Fills a topic detail header: cover image, a title with a status icon, the time range, the join
 * count and the body text. For type 3 topics it also shows either a voting panel or a results
 * panel. bind stores the detail first because the panel methods read it from the field. viewType 0
 * shows the two vote buttons; other values show the animated comparison of both counts.
 */
package com.evrodor.module.circle.viewholder;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.evrodor.common.util.SpanBuilder;
import com.evrodor.common.widget.RemoteImageView;
import com.evrodor.module.base.model.vo.TopicDetail;
import com.evrodor.module.base.widget.ContentTextView;
import com.evrodor.module.circle.topic.VoteViewBinder;
import com.evrodor.module.circle.weight.PKProgressView;
import com.evrodor.yeemiao.R;

public class TopicDetailViewHolder extends RecyclerView.ViewHolder {
    public TextView titleView;
    public TextView timeView;
    public TextView joinCountView;

    public RemoteImageView coverView;
    public ContentTextView contentView;

    public View votePanel;
    public View commentPanel;
    public TextView view1Button;
    public TextView view2Button;
    public TextView commentButton;
    public TextView view1Value;
    public TextView view2Value;
    public TextView view1Hint;
    public TextView view2Hint;
    public PKProgressView progressView;

    private TopicDetail topicDetail;

    public TopicDetailViewHolder(View itemView) {
        super(itemView);

        titleView = (TextView) itemView.findViewById(R.id.aht);
        timeView = (TextView) itemView.findViewById(R.id.ahu);
        joinCountView = (TextView) itemView.findViewById(R.id.ahy);
        coverView = (RemoteImageView) itemView.findViewById(R.id.ahj);
        contentView = (ContentTextView) itemView.findViewById(R.id.ahk);

        votePanel = itemView.findViewById(R.id.a44);
        commentPanel = itemView.findViewById(R.id.a45);
        view1Button = (TextView) itemView.findViewById(R.id.alr);
        view2Button = (TextView) itemView.findViewById(R.id.akk);
        commentButton = (TextView) itemView.findViewById(R.id.akz);
        view1Value = (TextView) itemView.findViewById(R.id.alt);
        view2Value = (TextView) itemView.findViewById(R.id.akm);
        view1Hint = (TextView) itemView.findViewById(R.id.als);
        view2Hint = (TextView) itemView.findViewById(R.id.akl);
        progressView = (PKProgressView) itemView.findViewById(R.id.a46);
    }

    /**
     * For type values other than 3, neither panel's visibility is changed, so both keep their
     * current state.
     */
    public void bind(Context context, TopicDetail detail) {
        this.topicDetail = detail;
        coverView.setImageUri(detail.image);
        // leading spaces leave room for the status icon drawn over the first character
        SpanBuilder builder = new SpanBuilder(context).text(String.format("   %s", detail.name));
        // Statuses 1, 2 and 3 each map to their own drawable over index 0 to 1. For example, name
        // Spring becomes three spaces then Spring, and status 2 draws ko over the first space. Any
        // other status leaves the spaces plain.
        if (detail.status == 1) {
            builder.setDrawableSpan(R.drawable.kp, 0, 1);
        } else if (detail.status == 2) {
            builder.setDrawableSpan(R.drawable.ko, 0, 1);
        } else if (detail.status == 3) {
            builder.setDrawableSpan(R.drawable.kq, 0, 1);
        }
        titleView.setText(builder.build());
        // Both labels are literal text, not resources; %s prints joinNumber through its string
        // form.
        timeView.setText(String.format("起始时间  %s", detail.timeRange));
        joinCountView.setText(String.format("参与人数  %s人", detail.joinNumber));
        contentView.setMText(detail.detail);

        if (detail.type == 3) {
            if (detail.viewType == 0) {
                showVotePanel();
            } else {
                showCommentPanel();
            }
        }
    }

    /**
     * Only the button labels are set here, and no counts are shown. An empty option text falls
     * back to a string resource.
     */
    private void showVotePanel() {
        votePanel.setVisibility(View.VISIBLE);
        commentPanel.setVisibility(View.GONE);
        String view1Text = view1Button.getContext().getResources().getString(R.string.pb);
        if (!TextUtils.isEmpty(topicDetail.view1Text)) {
            view1Text = topicDetail.view1Text;
        }
        String view2Text = view2Button.getContext().getResources().getString(R.string.lb);
        if (!TextUtils.isEmpty(topicDetail.view2Text)) {
            view2Text = topicDetail.view2Text;
        }
        view1Button.setText(view1Text);
        view2Button.setText(view2Text);
    }

    /**
     * Public, but it reads topicDetail, so bind must have run. The button is hidden when
     * commentFlag is true or canComment is false. Otherwise it gets the same text, with background
     * dr for viewType 1 and ds for any other value.
     */
    public void showCommentPanel() {
        votePanel.setVisibility(View.GONE);
        commentPanel.setVisibility(View.VISIBLE);
        if (topicDetail.commentFlag || !topicDetail.canComment) {
            commentButton.setVisibility(View.GONE);
        } else {
            if (topicDetail.viewType == 1) {
                commentButton.setBackgroundResource(R.drawable.dr);
                commentButton.setText(R.string.se);
            } else {
                commentButton.setText(R.string.se);
                commentButton.setBackgroundResource(R.drawable.ds);
            }
        }
        // The raw option texts go to the progress binding rather than the fallback labels, and the
        // animation restarts on every call.
        VoteViewBinder.bindVoteProgress(progressView, topicDetail.viewType, topicDetail.view1Count, topicDetail.view2Count, topicDetail.view1Text, topicDetail.view2Text, view1Value, view2Value, view1Hint, view2Hint);
        progressView.startAnimation();
    }
}
