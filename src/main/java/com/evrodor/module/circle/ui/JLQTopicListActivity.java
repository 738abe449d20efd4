/*
 * Lists all topics in a paged, pull-to-refresh list and opens a topic's detail screen when a row
 * is tapped. The activity is the adapter's PagerListener: each page request goes to
 * TopicRepository.loadTopics, and the result or error goes back to the adapter with the same
 * LoadType. Viewing the screen is tracked once, in onCreate.
 */
package com.evrodor.module.circle.ui;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.evrodor.common.widget.RemoteImageView;
import com.evrodor.common.widget.list.LoadType;
import com.evrodor.common.widget.list.PagerListener;
import com.evrodor.common.widget.list.PtrLazyListView;
import com.evrodor.common.widget.list.SimplePullListAdapter;
import com.evrodor.module.base.analytics.Analytics;
import com.evrodor.module.base.model.db.DBTopic;
import com.evrodor.module.base.model.grow.ResultCallback;
import com.evrodor.module.base.model.forum.TopicRepository;
import com.evrodor.module.base.model.share.AnalyticsTracker;
import com.evrodor.module.base.route.CircleRouter;
import com.evrodor.module.base.ui.ActionBarActivity;
import com.evrodor.yeemiao.R;

import java.util.List;
import java.util.Locale;

@Route(path = "/circle/activity/topic_list")
public class JLQTopicListActivity extends ActionBarActivity implements PagerListener {

    private TopicAdapter topicAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.s4);
        initViews();
        trackEvent("forum_allthemelist_v", null, null);
        AnalyticsTracker.onEvent("e0429");
    }

    private void initViews() {
        setTitle("所有话题");
        PtrLazyListView listView = (PtrLazyListView) findViewById(R.id.a5g);
        topicAdapter = new TopicAdapter();
        listView.setAdapter(topicAdapter);
        // The listener is set before refresh is called.
        topicAdapter.setPagerListener(this);
        topicAdapter.refresh();
    }

    @Override
    public void onPagerLoad(final LoadType type, int page, int pageSize) {
        TopicRepository.getInstance().loadTopics(page, pageSize, new ResultCallback<List<DBTopic>>() {
            @Override
            public void onSuccess(int resultCode, List<DBTopic> result, boolean isCache) {
                topicAdapter.loadData(type, result);
            }

            @Override
            public void onFail(int errorCode, String errorMsg) {
                topicAdapter.onLoadError(type, errorMsg);
            }
        });
    }

    @Override
    public void onBackPressed() {
        handleExit();
    }

    /**
     * Binds DBTopic rows; the click handler is created once per holder, in onCreateViewHolder.
     */
    private class TopicAdapter extends SimplePullListAdapter<RecyclerView.ViewHolder, DBTopic> {

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = inflate(R.layout.q4, parent);
            TopicViewHolder holder = new TopicViewHolder(view);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The tag holds the row position written in onBindViewHolder, so each holder's
                    // single listener reaches the item currently bound to it. The cast unboxes
                    // that Integer.
                    DBTopic topic = getItem((int) v.getTag());
                    Analytics.trackEventWithValue("forum_allthemelist_c", topic.topicId);
                    CircleRouter.openTopicDetail(JLQTopicListActivity.this, topic.topicId, getTitleHelper(), false);
                }
            });
            return holder;
        }

        @Override
        public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
            DBTopic topic = getItem(position);
            // Rewritten on every bind, because recycled holders move to new positions.
            holder.itemView.setTag(position);
            TopicViewHolder topicViewHolder = (TopicViewHolder) holder;
            topicViewHolder.nameText.setText(topic.name);
            topicViewHolder.guideText.setText(topic.guideText);
            // Formats the join count with a Chinese locale; a count of 120, for example, yields
            // 120 followed by the fixed suffix.
            String text = String.format(Locale.CHINESE, "%d人 已参与", topic.joinNumber);
            topicViewHolder.joinText.setText(text);
            topicViewHolder.topicImage.setImageUri(topic.image);
        }

    }

    /**
     * Caches the four views of one topic row, looked up once per holder.
     */
    public static class TopicViewHolder extends RecyclerView.ViewHolder {
        TextView nameText;
        TextView guideText;
        TextView joinText;
        RemoteImageView topicImage;

        TopicViewHolder(View view) {
            super(view);
            nameText = (TextView) view.findViewById(R.id.alo);
            guideText = (TextView) view.findViewById(R.id.alm);
            joinText = (TextView) view.findViewById(R.id.aln);
            topicImage = (RemoteImageView) view.findViewById(R.id.a_f);
        }
    }
}
