/*
 * Shows hot forum topics in a looping pager, three topics per page, with a page indicator and two
 * "more" entries that open the topic list. setTopicData builds a HotTopicPagerAdapter and wires
 * the page listener. Page changes and visibility changes both call trackVisibleTopics, which sends
 * exposure events for the topics on the current page. That tracking is gated by the autoScrolling
 * flag and the pagerVisible state, and statPath from setPath goes along with the events and with
 * topic detail navigation.
 */
package com.evrodor.module.find.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.ViewPager;

import com.evrodor.common.widget.ColorIndicator;
import com.evrodor.common.widget.LoopViewPager;
import com.evrodor.module.base.analytics.Analytics;
import com.evrodor.module.base.analytics.EventBuilder;
import com.evrodor.module.base.analytics.UrlBuilder;
import com.evrodor.module.base.analytics.VisibilityTrackers;
import com.evrodor.module.base.model.db.DBTopic;
import com.evrodor.module.base.route.CircleRouter;
import com.evrodor.module.base.widget.PagerVisibleListener;
import com.evrodor.module.base.widget.PagerVisibilityOwner;
import com.evrodor.yeemiao.R;

import java.util.List;
import java.util.Locale;

public class FindHotTopicView extends FrameLayout implements View.OnClickListener, PagerVisibleListener {

    private ColorIndicator indicator;
    private LoopViewPager pager;
    private UrlBuilder statPath;
    private HotTopicPagerAdapter adapter;
    /**
     * True after startAutoScroll and false after stopAutoScroll; while it is true no exposure
     * events are sent.
     */
    private boolean autoScrolling;
    /**
     * The last visibility reported through onPagerViewVisibleChanged. It starts false, so nothing
     * is tracked until a visible report arrives.
     */
    private boolean pagerVisible;

    public FindHotTopicView(Context context) {
        super(context);
        initViews();
    }

    public FindHotTopicView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public FindHotTopicView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    /**
     * Every constructor ends here. Views akg and a04 both use this view's onClick, which opens the
     * topic list.
     */
    private void initViews() {
        LayoutInflater.from(getContext()).inflate(R.layout.gc, this);
        findViewById(R.id.akg).setOnClickListener(this);
        findViewById(R.id.a04).setOnClickListener(this);
        pager = (LoopViewPager) findViewById(R.id.ahz);
        indicator = (ColorIndicator) findViewById(R.id.t0);
    }

    /**
     * 设置所在的分页宿主，以监听可见性变化
     */
    public void setPagerVisibleOwner(PagerVisibilityOwner pagerOwner) {
        // Attaches this view to a visibility tracker built for the owner; this view implements
        // PagerVisibleListener, and its onPagerViewVisibleChanged sets pagerVisible.
        VisibilityTrackers.createTracker(pagerOwner).attachTo(this);
    }

    public void startAutoScroll() {
        // The flag guard makes repeated calls do nothing; the flag is set only after the pager
        // calls.
        if (!autoScrolling) {
            pager.stopAutoScroll();
            pager.checkBoundary();
            autoScrolling = true;
        }
    }

    public void stopAutoScroll() {
        // Acts only after startAutoScroll has run. Clearing the flag lets tracking resume on the
        // next page or visibility change.
        if (autoScrolling) {
            pager.startAutoScroll();
            autoScrolling = false;
        }
    }

    public void setPath(UrlBuilder statPath) {
        this.statPath = statPath;
    }

    /**
     * 设置数据
     */
    public void setTopicData(List<DBTopic> topics) {
        // A null or empty list is ignored and leaves the current adapter in place. Any other call
        // builds a new adapter, so its page cache starts empty.
        if (topics != null && topics.size() > 0) {
            adapter = new HotTopicPagerAdapter(topics);
            int num = adapter.getCount();
            // A single page, meaning up to three topics, hides the indicator.
            if (num == 1) {
                indicator.setVisibility(INVISIBLE);
            } else {
                indicator.setIndicatorNum(num);

                // The normal and selected indicators use the same color c2 and the long rectangle
                // style.
                final int color = getResources().getColor(R.color.c2);
                indicator.setNormalColor(color);
                indicator.setSelectedColor(color);
                indicator.setIndicatorLongRect(true);
                indicator.setIndicatorPadding(getResources().getDimension(R.dimen.f7));
                indicator.setIndicatorSize(getResources().getDimension(R.dimen.ey));
            }
            pager.setAdapter(adapter);
            pager.addOnPageChangeListener(pageChangeListener);
        }
    }

    /**
     * Topics per page; used both for the page count and for the slice of topics each page shows.
     */
    private final int PAGE_SIZE = 3;

    private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            // Each selection shows the indicator and reports the topics on the newly selected
            // page.
            indicator.setCurrentIndex(position);
            indicator.setVisibility(VISIBLE);
            trackVisibleTopics();
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    };

    /**
     * Shared by both "more" views; it opens the topic list and sends two click events.
     */
    @Override
    public void onClick(View v) {
        CircleRouter.openTopicList(getContext(), false);
        EventBuilder.create("forum_hottheme_more_c").withPathItem(statPath).send();
        Analytics.onEvent("e0482");
    }

    /**
     * Stores the new visibility and reports the current page at once, so a pager that becomes
     * visible counts as an exposure.
     */
    @Override
    public void onPagerViewVisibleChanged(boolean pagerVisible) {
        this.pagerVisible = pagerVisible;
        trackVisibleTopics();
    }

    private void trackVisibleTopics() {
        // Requires a visible pager, no auto scroll and an adapter with topics. The page slice is
        // clamped to the end of the list: 7 topics on page 2 give start 6 and end 9, clamped to 7,
        // so one topic is reported.
        if (pagerVisible && !autoScrolling && adapter != null && pager != null && adapter.topics != null) {
            int pageStart = pager.getCurrentItem() * PAGE_SIZE;
            int pageEnd = pageStart + PAGE_SIZE;
            if (pageEnd > adapter.topics.size()) {
                pageEnd = adapter.topics.size();
            }
            for (int i = pageStart; i < pageEnd; i++) {
                DBTopic topic = adapter.topics.get(i);
                EventBuilder.create("forum_hottheme_s")
                        .withId(topic.topicId)
                        .withType(topic.type)
                        .withPathItem(statPath)
                        .send();
                Analytics.trackEventWithValue("e0481", String.valueOf(topic.topicId));
            }
        }
    }

    /**
     * Pager adapter that lays out topics three per page and keeps the views of destroyed pages by
     * position for reuse.
     */
    public class HotTopicPagerAdapter extends androidx.viewpager.widget.PagerAdapter implements View.OnClickListener {

        private final List<DBTopic> topics;
        /**
         * Views removed by destroyItem, keyed by page position. createPage reuses them without
         * rebinding, which works because each adapter holds a final topic list.
         */
        private SparseArray<View> viewCache = new SparseArray<>();

        HotTopicPagerAdapter(List<DBTopic> topics) {
            this.topics = topics;
        }

        /**
         * Returns null for any index outside the list instead of throwing.
         */
        public DBTopic getTopic(int pos) {
            if (topics != null && pos >= 0 &&
                    pos < topics.size()) {
                return topics.get(pos);
            }
            return null;
        }

        /**
         * instantiateItem returns the page view itself as its key, so identity is the match.
         */
        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public int getCount() {
            // Rounds up: 7 topics give 7/3 = 2 plus 1, so 3 pages; 6 topics give 2 pages; a null
            // or empty list gives 0.
            int num = topics != null ? topics.size() : 0;
            return num / PAGE_SIZE + (num % PAGE_SIZE == 0 ? 0 : 1);
        }

        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            return createPage(container, position);
        }

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            // The removed view is cached under its position, so coming back to that page skips
            // inflating and binding.
            View view = (View) object;
            container.removeView(view);
            viewCache.put(position, view);
        }

        @NonNull
        public View createPage(@NonNull ViewGroup container, int position) {
            // A cached view is added back as it is. Only a new view is inflated and bound to
            // topics position*3 through position*3+2; for example, page 1 binds topics 3, 4 and 5.
            View cachedView = viewCache.get(position);
            if (cachedView == null) {
                cachedView = View.inflate(container.getContext(), R.layout.kx, null);
                int item1 = position * PAGE_SIZE;
                View button1 = cachedView.findViewById(R.id.ahq);
                TextView title1 = (TextView) cachedView.findViewById(R.id.ahv);
                TextView content1 = (TextView) cachedView.findViewById(R.id.ahm);
                int item2 = item1 + 1;
                bindTopic(button1, title1, content1, item1);

                View button2 = cachedView.findViewById(R.id.ahr);
                TextView title2 = (TextView) cachedView.findViewById(R.id.ahw);
                TextView content2 = (TextView) cachedView.findViewById(R.id.ahn);
                int item3 = item2 + 1;
                bindTopic(button2, title2, content2, item2);

                View button3 = cachedView.findViewById(R.id.ahs);
                TextView title3 = (TextView) cachedView.findViewById(R.id.ahx);
                TextView content3 = (TextView) cachedView.findViewById(R.id.aho);
                bindTopic(button3, title3, content3, item3);
            }
            // The page view adds itself to the container, as the pager expects from
            // instantiateItem.
            container.addView(cachedView);
            return cachedView;
        }

        private void bindTopic(View button, TextView title, TextView content, int position) {
            // Slots past the end of the list are made invisible, which keeps the page layout.
            // Example: with 7 topics, page 2 shows topic 6 and hides two slots.
            if (position < topics.size()) {
                DBTopic topic = topics.get(position);
                title.setText(String.format("#%s", topic.getName()));
                long joinNum = topic.getJoinNumber();
                // From 10000 up, the count is shown in units of ten thousand with one decimal, so
                // 12345 gives 1.2万. Smaller counts are printed whole.
                if (joinNum >= 10000) {
                    content.setText(String.format(Locale.CHINESE, "%.1f万人参与", topic.getJoinNumber() / 10000.0));
                } else {
                    content.setText(String.format(Locale.CHINESE, "%d人参与", topic.getJoinNumber()));
                }

                button.setOnClickListener(this);
                // Index into topics for onClick; this one listener serves every slot on every
                // page.
                button.setTag(R.id.a4n, position);
            } else {
                button.setVisibility(INVISIBLE);
            }

        }

        @Override
        public void onClick(View v) {
            // Reads the topic index stored by bindTopic, sends two click events, then opens the
            // topic detail with statPath.
            int pos = (int) v.getTag(R.id.a4n);
            DBTopic topic = topics.get(pos);
            Analytics.trackEventWithValue("e0427", String.valueOf(topic.topicId));
            Analytics.trackEventWithTwoValues("forum_hottheme_c", topic.topicId, topic.type);
            CircleRouter.openTopicDetail(v.getContext(), topic.topicId, statPath, false);
        }
    }

}
