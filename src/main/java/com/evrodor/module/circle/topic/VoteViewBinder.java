/*
 * Binds a two-sided vote to its views and converts topic detail into the forum topic result type.
 * bindVoteProgress writes both option labels with their vote counts. It marks the chosen side with
 * a "selected" prefix and an icon, and clears the icon on the other side. It then shows integer
 * percentages for each side and sets the progress bar's front scale from the left share.
 * toForumTopic copies the topic's id, name, join count, both view counts and texts, and view type
 * into a new result object.
 */
package com.evrodor.module.circle.topic;

import android.graphics.drawable.Drawable;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.evrodor.module.base.api.response.result.ResultForumTopic;
import com.evrodor.module.base.model.vo.TopicDetail;
import com.evrodor.module.circle.weight.PKProgressView;
import com.evrodor.yeemiao.R;

public class VoteViewBinder {

    public static void bindVoteProgress(PKProgressView progressView, int indicateWho, int voteCounterLeft, int voteCounterRight, String view1Text, String view2Text, TextView leftPercentTextView, TextView rightPercentTextView, TextView chooseLeftView, TextView chooseRightView) {
        // Only 1 marks the left side as chosen; any other value, including 0, shows the right side
        // as chosen.
        if (indicateWho == 1) {
            chooseLeftView.setText(String.format("已选[%1$s](%2$d票)", view1Text, voteCounterLeft));
            chooseRightView.setText(String.format("%1$s(%2$d票)", view2Text, voteCounterRight));
            Drawable drawable = ContextCompat.getDrawable(chooseLeftView.getContext(), R.drawable.ov);
            // setCompoundDrawables draws nothing unless bounds are set, so the icon is sized from
            // two dimension resources.
            drawable.setBounds(0, 0, (int) chooseLeftView.getContext().getResources().getDimension(R.dimen.j3),
                    (int) chooseLeftView.getContext().getResources().getDimension(R.dimen.df));
            chooseLeftView.setCompoundDrawables(drawable, null, null, null);
            // The other side's drawables are cleared so an icon from an earlier bind does not stay
            // when the choice changes.
            chooseRightView.setCompoundDrawables(null, null, null, null);
        } else {
            chooseLeftView.setText(String.format("%1$s(%2$d票)", view1Text, voteCounterLeft));
            chooseRightView.setText(String.format("已选[%1$s](%2$d票)", view2Text, voteCounterRight));
            Drawable drawable = ContextCompat.getDrawable(chooseRightView.getContext(), R.drawable.nr);
            drawable.setBounds(0, 0, (int) chooseRightView.getContext().getResources().getDimension(R.dimen.j3),
                    (int) chooseRightView.getContext().getResources().getDimension(R.dimen.df));
            chooseRightView.setCompoundDrawables(drawable, null, null, null);
            chooseLeftView.setCompoundDrawables(null, null, null, null);
        }
        // A zero left count shows 0% against 100% without dividing; this also covers both counts
        // being zero, which would otherwise divide by zero.
        if (voteCounterLeft == 0) {
            leftPercentTextView.setText("0%");
            rightPercentTextView.setText("100%");
            progressView.setFrontScale(0);
        } else {
            // The percentage is truncated, not rounded, and the right side is derived as 100 minus
            // the left, so the two always sum to 100. Example: left 1, right 2 gives 33.33, so 33%
            // and 67% with scale 0.33.
            int leftPercent = (int) ((float) voteCounterLeft / (voteCounterLeft + voteCounterRight) * 100);
            leftPercentTextView.setText(String.format("%d%%", leftPercent));
            rightPercentTextView.setText(String.format("%d%%", 100 - leftPercent));
            progressView.setFrontScale((float) leftPercent / 100);
        }
    }

    public static ResultForumTopic toForumTopic(TopicDetail mTopic) {
        // A new object is filled field by field; fields not listed keep their defaults.
        ResultForumTopic forumTopic = new ResultForumTopic();
        forumTopic.id = mTopic.topicId;
        forumTopic.joinNumber = mTopic.joinNumber;
        forumTopic.name = mTopic.name;
        forumTopic.view1Count = mTopic.view1Count;
        forumTopic.view2Count = mTopic.view2Count;
        forumTopic.view1Text = mTopic.view1Text;
        forumTopic.view2Text = mTopic.view2Text;
        forumTopic.viewType = mTopic.viewType;
        return forumTopic;
    }
}
