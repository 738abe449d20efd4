/*
 * Holds the views of one PK topic card in a feed list: two options, a join count, and a progress
 * bar that compares the two vote counts. bindTopic stores the topic and fills texts and progress,
 * then updatePanel picks which of the two panels shows. onClick reads the stored topic to route
 * the user or record a vote. setActivity and setPath supply the activity and path that clicks pass
 * on, so they belong before clicks arrive.
 */
package com.evrodor.module.circle.viewholder;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.evrodor.common.util.ToastUtils;
import com.evrodor.module.base.analytics.Analytics;
import com.evrodor.module.base.analytics.UrlBuilder;
import com.evrodor.module.base.api.response.result.ResultForumTopic;
import com.evrodor.module.base.model.account.AccountManager;
import com.evrodor.module.base.model.forum.ForumManager;
import com.evrodor.module.base.route.CircleRouter;
import com.evrodor.module.circle.topic.VoteViewBinder;
import com.evrodor.module.circle.weight.PKProgressView;
import com.evrodor.yeemiao.R;

public class PKTopicViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
    public View normalPanel;
    public View pkPanel;
    public TextView nameView;
    public TextView joinNumberView;
    public TextView view1Button;
    public TextView view2Button;
    public TextView view1Hint;
    public TextView view2Hint;
    public TextView view1Value;
    public TextView view2Value;
    public PKProgressView progressView;
    /**
     * Topic from the last bindTopic call; until then it is null, and onClick answers a click with
     * a toast instead.
     */
    private ResultForumTopic topic;
    private Activity activity;


    public PKTopicViewHolder(View itemView) {
        super(itemView);
        normalPanel = itemView.findViewById(R.id.u_);
        pkPanel = itemView.findViewById(R.id.ue);
        nameView = (TextView) itemView.findViewById(R.id.akp);
        joinNumberView = (TextView) itemView.findViewById(R.id.ak5);
        view1Button = (TextView) itemView.findViewById(R.id.alr);
        view2Button = (TextView) itemView.findViewById(R.id.akk);
        view1Hint = (TextView) itemView.findViewById(R.id.als);
        view2Hint = (TextView) itemView.findViewById(R.id.akl);
        view1Value = (TextView) itemView.findViewById(R.id.alt);
        view2Value = (TextView) itemView.findViewById(R.id.akm);
        progressView = (PKProgressView) itemView.findViewById(R.id.a46);

        view1Button.setOnClickListener(this);
        view2Button.setOnClickListener(this);
        // These three clickable views are not kept in fields; onClick tells them apart by id.
        itemView.findViewById(R.id.alc).setOnClickListener(this);
        itemView.findViewById(R.id.alf).setOnClickListener(this);
        itemView.findViewById(R.id.xr).setOnClickListener(this);
    }

    public void showPkPanel() {
        pkPanel.setVisibility(View.VISIBLE);
        normalPanel.setVisibility(View.GONE);
    }

    public void showNormalPanel() {
        pkPanel.setVisibility(View.GONE);
        normalPanel.setVisibility(View.VISIBLE);
    }

    /**
     * Reads topic directly, so bindTopic must come first. viewType 0 shows the PK panel; any other
     * value shows the normal panel and starts the progress animation.
     */
    public void updatePanel() {
        if (topic.viewType == 0) {
            showPkPanel();
        } else {
            showNormalPanel();
            animateProgress();
        }
    }

    public void animateProgress() {
        progressView.startAnimation();
    }

    /**
     * Kept only to hand to recordTopicView on a vote click; it stays null if never set.
     */
    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    /**
     * An empty name leaves the view's current text in place. Button labels fall back to string
     * resources when the topic's texts are empty, but bindVoteProgress receives the raw topic
     * texts. Each call logs one display event with the topic id.
     */
    public void bindTopic(ResultForumTopic topic) {
        this.topic = topic;
        if (!TextUtils.isEmpty(topic.name)) {
            nameView.setText(topic.name);
        }
        joinNumberView.setText(String.format(joinNumberView.getContext().getResources().getString(R.string.je), String.valueOf(topic.joinNumber)));
        String view1Text = view1Button.getContext().getResources().getString(R.string.pb);
        if (!TextUtils.isEmpty(topic.view1Text)) {
            view1Text = topic.view1Text;
        }
        view1Button.setText(view1Text);

        String view2Text = view2Button.getContext().getResources().getString(R.string.lb);
        if (!TextUtils.isEmpty(topic.view2Text)) {
            view2Text = topic.view2Text;
        }
        view2Button.setText(view2Text);
        VoteViewBinder.bindVoteProgress(progressView, topic.viewType, topic.view1Count, topic.view2Count, topic.view1Text, topic.view2Text, view1Value, view2Value, view1Hint, view2Hint);
        Analytics.trackEventWithValue("forum_waterfall_PKtheme_s", topic.id);
    }

    @Override
    public void onClick(View v) {
        if (topic == null) {
            ToastUtils.showToast(R.string.ef);
            return;
        }
        // alc opens the topic list, and xr and alf both open this topic's detail with the stored
        // path. alr records option 1 and akk option 2, each with its own topic text, and both log
        // the same event name.
        switch (v.getId()) {
            case R.id.alc:
                Analytics.trackEventWithTwoValues("forum_waterfall_PKtheme_more_c", AccountManager.getInstance().getUser().getUserId(), topic.id);
                CircleRouter.openTopicList(v.getContext(), false);
                break;
            case R.id.xr:
            case R.id.alf:
                Analytics.trackEventWithTwoValues("forum_waterfall_PKtheme_c", AccountManager.getInstance().getUser().getUserId(), topic.id);
                CircleRouter.openTopicDetail(v.getContext(), topic.id, getPath(), false);
                break;
            case R.id.alr:
                Analytics.trackEventWithTwoValues("forum_waterfall_PKtheme_view_c", AccountManager.getInstance().getUser().getUserId(), topic.id);
                ForumManager.getInstance().recordTopicView(activity, topic, 1, topic.view1Text);
                break;
            case R.id.akk:
                Analytics.trackEventWithTwoValues("forum_waterfall_PKtheme_view_c", AccountManager.getInstance().getUser().getUserId(), topic.id);
                ForumManager.getInstance().recordTopicView(activity, topic, 2, topic.view2Text);
                break;
        }
    }

    /**
     * Path passed to openTopicDetail; it is null unless setPath was called.
     */
    private UrlBuilder forumPath;

    public void setPath(UrlBuilder path) {
        this.forumPath = path;
    }

    public UrlBuilder getPath() {
        return this.forumPath;
    }
}
