/*
 * Shows the forum's topic categories as swipeable tabbed pages. onCreate inflates the layout and
 * hides the publish button. It shows the empty layout while ForumManager loads the categories, and
 * only a successful load with data builds a CategoryPagerAdapter, binds it to the ViewPager and
 * wires the tab indicator. The activity registers on the EventBus in onCreate and unregisters in
 * onDestroy; value and status events are forwarded to the adapter once it exists and are dropped
 * until then.
 */
package com.evrodor.module.circle.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.rey.material.widget.TabIndicatorView;
import com.evrodor.common.widget.BubbleDrawable;
import com.evrodor.common.widget.EmptyView;
import com.evrodor.module.base.analytics.Analytics;
import com.evrodor.module.base.model.event.StatusMessage;
import com.evrodor.module.base.model.event.ValueMessage;
import com.evrodor.module.base.model.grow.ResultCallback;
import com.evrodor.module.base.model.share.AnalyticsTracker;
import com.evrodor.module.base.model.forum.ForumManager;
import com.evrodor.module.base.model.vo.SubjectCategory;
import com.evrodor.module.base.ui.ActionBarActivity;
import com.evrodor.yeemiao.R;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

@Route(path = "/circle/activity/home")
public class JLQHomeActivity extends ActionBarActivity implements View.OnClickListener {

    EmptyView emptyView13;
    TabIndicatorView tabIndicator;
    ViewPager viewPager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bs);
        setTitle(R.string.jc);
        emptyView13 = (EmptyView) findViewById(R.id.mt);
        tabIndicator = (TabIndicatorView) findViewById(R.id.vo);
        viewPager = (ViewPager) findViewById(R.id.vq);
        TextView publish = (TextView) findViewById(R.id.a5m);
        publish.setOnClickListener(this);
        publish.setVisibility(View.GONE);
        BubbleDrawable.apply(publish, this.getResources().getColor(R.color.e0), this.getResources().getDimensionPixelSize(R.dimen.em), 0x8a67bd09);
        trackEvent("forum_menu_v", null, null);
        loadSubjectCategories();

        // Registration happens after the load starts, but a callback can still arrive before the
        // adapter exists, which is why both event handlers check pagerAdapter for null.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        AnalyticsTracker.onEvent("e007");
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onBackPressed() {
        handleExit();
    }

    // Only set once the categories have loaded
    CategoryPagerAdapter pagerAdapter;

    private void loadSubjectCategories() {
        // The empty layout serves as the placeholder while loading. Success with data hides it,
        // and failure replaces it with the error message.
        emptyView13.showEmptyLayout();
        ForumManager.getInstance().loadTopicCategories(this, new ResultCallback<List<SubjectCategory>>() {
            @Override
            public void onFail(int code, String msg) {
                emptyView13.setEmptyStatus(msg);
            }

            @Override
            public void onSuccess(int code, List<SubjectCategory> data, boolean fromCache) {
                // A null or empty list leaves the empty layout showing and pagerAdapter unset.
                // Each success that does carry data builds a fresh adapter and replaces any
                // earlier one.
                if (data != null && data.size() > 0) {
                    pagerAdapter = new CategoryPagerAdapter(JLQHomeActivity.this, getSupportFragmentManager(), viewPager, getTitleHelper());
                    pagerAdapter.addCategories(data);
                    viewPager.setAdapter(pagerAdapter);
                    // The factory wraps the same ViewPager, so the tabs are built from and track
                    // the adapter just attached to it.
                    tabIndicator.setTabIndicatorFactory(new CircleTabPageChangeListener(viewPager));
                    emptyView13.hide();
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        // The publish button is the only view this listener is registered on.
        if (v.getId() == R.id.a5m) {
            Analytics.onEvent("forum_edit_click");
            PublishCircleActivity.start(this);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPrepared(ValueMessage message) {
        // Without this check, an event arriving before the categories load, or after a failed or
        // empty load, would throw a NullPointerException.
        if (pagerAdapter != null) {
            pagerAdapter.onRefreshEvent(message);
        }
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(StatusMessage message) {
        if (pagerAdapter != null) {
            pagerAdapter.onEventMessage(message);
        }
    }


}
