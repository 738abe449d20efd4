/*
 * Header card for a forum topic: setForum fills in the topic name, a formatted participant count
 * and, when the topic has hot replies, a looping pager of reply bubbles with a page indicator.
 * Taps on the card, the more link or any reply bubble open the topic detail screen and send an
 * analytics event built with the current path. Visibility changes from the tracker set up in
 * setPagerVisibleOwner toggle auto-scroll through startPlaying and stopPlaying and send an
 * exposure event when the card is shown. path is read at event time, so it only needs setting
 * before the first click or visibility change.
 */
package com.evrodor.module.circle.weight;

import android.content.Context;
import android.graphics.Color;
import android.text.SpannableStringBuilder;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.evrodor.common.util.NumberFormatUtils;
import com.evrodor.common.widget.BubbleDrawable;
import com.evrodor.common.widget.ColorIndicator;
import com.evrodor.common.widget.LoopViewPager;
import com.evrodor.common.widget.RemoteImageView;
import com.evrodor.module.base.analytics.EventBuilder;
import com.evrodor.module.base.analytics.UrlBuilder;
import com.evrodor.module.base.analytics.VisibilityTrackers;
import com.evrodor.module.base.api.response.result.ResultForumTopic;
import com.evrodor.module.base.route.CircleRouter;
import com.evrodor.module.base.widget.ContentTextView;
import com.evrodor.module.base.widget.PagerVisibilityOwner;
import com.evrodor.module.base.widget.PagerVisibleListener;
import com.evrodor.yeemiao.R;

import java.util.List;
import java.util.Locale;

/**
 * 在各个版块顶部显示的当前话题
 */
public class TopicOfJLQView extends FrameLayout implements View.OnClickListener, PagerVisibleListener {

    ContentTextView content;
    TextView title;
    ViewGroup container;
    LoopViewPager pager;
    ColorIndicator indicator;
    TextView moreView;

    /**
     * Guard flag shared by startPlaying and stopPlaying so that repeated calls with the same state
     * make no extra pager calls.
     */
    private boolean autoPlaying;
    private boolean visible;
    /**
     * Replaced by a new instance on each setTopicData call that has data.
     */
    private HotReplyAdapter adapter;
    private ResultForumTopic topic;
    private UrlBuilder path;

    public TopicOfJLQView(Context context) {
        super(context, null);
        initViews();
    }

    public TopicOfJLQView(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
        initViews();
    }

    public TopicOfJLQView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    /**
     * Inflates the layout into this FrameLayout and routes clicks from the more view and the
     * R.id.agv view to onClick, which tells them apart by id.
     */
    private void initViews() {
        LayoutInflater.from(getContext()).inflate(R.layout.t1, this);

        content = findViewById(R.id.aht);

        // The ellipsis ends with '#' so a truncated topic name still closes with the hash that
        // setForum wraps around it.
        String ellipsis = "...#";
        SpannableStringBuilder stringBuilder = SpannableStringBuilder.valueOf(ellipsis);
        content.setEllipsisChar(stringBuilder);

        title = (TextView) findViewById(R.id.ahl);
        container = (ViewGroup) findViewById(R.id.a9j);
        pager = (LoopViewPager) findViewById(R.id.aox);
        pager.setDuration(3000);
        indicator = (ColorIndicator) findViewById(R.id.t0);
        moreView = (TextView) findViewById(R.id.abp);
        moreView.setOnClickListener(this);

        findViewById(R.id.agv).setOnClickListener(this);
    }

    /**
     * A null topic is stored but leaves the views showing the previous topic. A missing or empty
     * reply list hides the reply container without calling setTopicData, so the pager keeps any
     * earlier adapter.
     */
    public void setForum(ResultForumTopic topic) {
        this.topic = topic;
        if (topic != null) {
            content.setMText(String.format("#%s#", topic.name));
            title.setText(String.format(Locale.CHINESE, "%s人参与", NumberFormatUtils.formatWan(topic.joinNumber)));
            if (topic.list != null && topic.list.size() > 0) {
                container.setVisibility(VISIBLE);
                setTopicData(topic.list);
            } else {
                container.setVisibility(GONE);
            }
        }
    }

    public void setPath(UrlBuilder path) {
        this.path = path;
    }

    /**
     * Both targets open the same detail screen and differ only in event name: the R.id.agv view
     * sends forum_waterfall_theme_c and any other view, such as the more link, sends
     * forum_waterfall_theme_more_c. Nothing happens before setForum supplies a topic.
     */
    @Override
    public void onClick(View v) {
        if (topic != null) {
            CircleRouter.openTopicDetail(getContext(), topic.id, path, false);
            if (v.getId() == R.id.agv) {
                //配置id埋点 forum_waterfall_theme_c
                EventBuilder.create("forum_waterfall_theme_c")
                        .withPathItem(path)
                        .withId((Object) Long.valueOf(topic.id))
                        .withType(topic.topicType)
                        .send();
            } else {
                //配置id埋点 forum_waterfall_theme_more_c
                EventBuilder.create("forum_waterfall_theme_more_c")
                        .withPathItem(path)
                        .withId((Object) Long.valueOf(topic.id))
                        .withType(topic.topicType)
                        .send();
            }

        }
    }

    /**
     * Each page is a fresh bubble view inflated in instantiateItem and removed in destroyItem;
     * tapping a page opens the enclosing view's topic.
     */
    public class HotReplyAdapter extends PagerAdapter implements View.OnClickListener {

        private final List<ResultForumTopic.HotReply> hotReplies;

        HotReplyAdapter(List<ResultForumTopic.HotReply> hotReplies) {
            this.hotReplies = hotReplies;
        }

        /**
         * Out-of-range indexes or a null list return null, which createItemView shows as an empty
         * bubble.
         */
        public ResultForumTopic.HotReply getHotReply(int i) {
            if (hotReplies != null && i >= 0 && i < hotReplies.size()) {
                return hotReplies.get(i);
            }
            return null;
        }

        @NonNull
        public View createItemView(@NonNull ViewGroup container, int position) {

            View item = View.inflate(container.getContext(), R.layout.ps, null);

            item.setOnClickListener(this);

            BubbleDrawable.apply(item,
                    Color.parseColor("#FAFAFA"),
                    getResources().getDimensionPixelSize(R.dimen.ey),
                    getResources().getDimensionPixelSize(R.dimen.c6),
                    Color.parseColor("#DCDCDC"), 0, 0);

            RemoteImageView avatar = (RemoteImageView) item.findViewById(R.id.r2);
            TextView name = (TextView) item.findViewById(R.id.a0s);
            ContentTextView replyContent = (ContentTextView) item.findViewById(R.id.a9h);

            // 设置省略号样式
            String ellipsis = "...”";
            // Truncated replies end with dots and a closing quotation mark.
            SpannableStringBuilder stringBuilder = SpannableStringBuilder.valueOf(ellipsis);
            replyContent.setEllipsisChar(stringBuilder);

            ResultForumTopic.HotReply hotReply = getHotReply(position);

            if (hotReply != null) {
                avatar.loadUrl(hotReply.userAvatar, R.drawable.s7);
                name.setText(hotReply.userName + " :");
                replyContent.setMText(hotReply.content);
            }
            // The view is added to the container here and returned as the page key, which
            // isViewFromObject compares by identity.
            container.addView(item);
            return item;
        }

        /**
         * Reply taps send forum_waterfall_theme_c without a type, while the header click also
         * sends topicType.
         */
        @Override
        public void onClick(View v) {
            if (TopicOfJLQView.this.topic != null) {
                CircleRouter.openTopicDetail(TopicOfJLQView.this.getContext(), TopicOfJLQView.this.topic.id, path, false);
                //配置id埋点 forum_waterfall_theme_c
                EventBuilder.create("forum_waterfall_theme_c")
                        .withPathItem(path)
                        .withId((Object) Long.valueOf(TopicOfJLQView.this.topic.id))
                        .send();
            }
        }

        @Override
        @NonNull
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            return createItemView(container, position);
        }

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public int getCount() {
            return hotReplies != null ? hotReplies.size() : 0;
        }
    }

    /**
     * Empty or null data changes nothing. One reply hides the indicator while keeping its space;
     * more replies set one indicator mark per reply. pageChangeListener is added again on each
     * call with data.
     */
    public void setTopicData(List<ResultForumTopic.HotReply> topicData) {
        if (topicData != null && topicData.size() > 0) {
            adapter = new HotReplyAdapter(topicData);
            int count = adapter.getCount();
            if (count == 1) {
                indicator.setVisibility(INVISIBLE);
            } else {
                indicator.setVisibility(VISIBLE);
                indicator.setIndicatorNum(count);
                indicator.setNormalColor(Color.parseColor("#D4DCE1"));
                indicator.setSelectedColor(getResources().getColor(R.color.e0));
                indicator.setIndicatorLongRect(true);
                indicator.setIndicatorPadding(getResources().getDimension(R.dimen.f7));
                indicator.setIndicatorSize(getResources().getDimension(R.dimen.ey));
            }
            pager.setAdapter(adapter);
            pager.addOnPageChangeListener(pageChangeListener);
        }
    }

    /**
     * Only onPageSelected acts, moving the indicator to the selected position.
     */
    private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {

        @Override
        public void onPageScrollStateChanged(int state) {

        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            indicator.setCurrentPosition(position);
        }
    };

    /**
     * The tracker is attached to this view, which as a PagerVisibleListener receives
     * onPagerViewVisibleChanged.
     */
    public void setPagerVisibleOwner(PagerVisibilityOwner pagerVisibilityOwner) {
        //创建可见性监听工具
        VisibilityTrackers.createTracker(pagerVisibilityOwner)
                .attachTo(this);
    }

    //子View可见性产生变化时
    @Override
    public void onPagerViewVisibleChanged(boolean visible) {
        // true leads to stopPlaying and false to startPlaying; the exposure event
        // forum_waterfall_theme_s is sent on each call with true once a topic is set.
        this.visible = visible;
        if (visible) {
            stopPlaying();
        } else {
            startPlaying();
        }
        if (visible && topic != null) {
            //配置id埋点 forum_waterfall_theme_s
            EventBuilder.create("forum_waterfall_theme_s")
                    .withPathItem(path)
                    .withType(topic.topicType)
                    .withId((Object) Long.valueOf(topic.id))
                    .send();
        }
    }


    /**
     * Acts only while autoPlaying is false and then sets it, so repeated calls reach the pager
     * once until stopPlaying clears the flag.
     */
    public void startPlaying() {
        if (!autoPlaying) {
            pager.stopAutoScroll();
            pager.checkBoundary();
            autoPlaying = true;
        }
    }

    /**
     * Counterpart of startPlaying: acts only while autoPlaying is true and then clears it.
     */
    public void stopPlaying() {
        if (autoPlaying) {
            pager.startAutoScroll();
            autoPlaying = false;
        }
    }
}
