/*
 * Shows one user's posts as a paged, pull-to-refresh list. userId comes from the "id" argument;
 * the adapter is created when the view is inflated, and its first refresh waits until the fragment
 * is first visible. The adapter asks for pages through onPagerLoad, which fetches them with
 * ForumApi.getMySubjects and hands the results or errors back with the same LoadType. EventBus
 * status and follow messages are passed on to the adapter. The inner adapter adds analytics to the
 * praise, comment and more actions, shows the time with a view count, and offers a button to
 * publish from the empty state.
 */
package com.evrodor.module.user.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.evrodor.common.util.DateUtils2;
import com.evrodor.common.widget.list.LoadType;
import com.evrodor.common.widget.list.PagerListener;
import com.evrodor.common.widget.ptr.PtrFrame;
import com.evrodor.module.base.analytics.Analytics;
import com.evrodor.module.base.api.ApiException;
import com.evrodor.module.base.api.TypedApiCallback;
import com.evrodor.module.base.api.response.ApiResponse;
import com.evrodor.module.base.model.account.AccountManager;
import com.evrodor.module.base.model.event.ListMessage;
import com.evrodor.module.base.model.event.StatusMessage;
import com.evrodor.module.base.model.forum.ForumApi;
import com.evrodor.module.base.model.vo.JLQData;
import com.evrodor.module.base.widget.FeedViewHolder;
import com.evrodor.module.circle.adapter.PraiseBaseAdapter;
import com.evrodor.module.circle.ui.PublishCircleActivity;
import com.evrodor.yeemiao.R;

import java.util.List;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class UserPostListFragment extends PtrListFragment<JLQData> implements PagerListener {
    private PostListAdapter adapter;

    private long userId;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // UserTabPagerAdapter.setupFragment supplies the "id" argument; -1 is used when the key is
        // missing.
        userId = getArguments().getLong("id", -1);
    }

    @Override
    public void onViewInflated(View view) {
        super.onViewInflated(view);
        // Prevents a second registration when the view is inflated again while this fragment
        // instance survives; unregistering happens only in onDestroy.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

        adapter = new PostListAdapter(getActivity()) {
            @Override
            public boolean checkCanDoRefresh(PtrFrame frame, View content, View header) {
                // Refresh needs all three: a handler set through setPullToRefresh, that handler
                // agreeing, and the adapter's own check agreeing. With no handler set, refreshing
                // is blocked.
                return pullToRefresh != null && pullToRefresh.checkCanDoRefresh(frame, content, header) && super.checkCanDoRefresh(frame, content, header);
            }
        };
        listView.setAdapter(adapter);
        adapter.setCurrentUserId(userId);
        adapter.setPagerListener(this);
    }

    @Override
    protected void onFirstVisible() {
        super.onFirstVisible();
        // The first page is requested only once the fragment becomes visible, not when the view is
        // inflated.
        adapter.refresh();
    }

    @Override
    public void onPagerLoad(final LoadType loadType, int page, int pageSize) {
        ForumApi.getMySubjects(getActivity(), userId, page, pageSize, new TypedApiCallback<List<JLQData>>() {
            @Override
            public void onSuccess(ApiResponse<List<JLQData>> response) {
                // context invalid
                if (!isAdded()) {
                    return;
                }
                // The LoadType captured from the request tells the adapter whether to replace the
                // list or append to it.
                List<JLQData> data = response.getData();
                adapter.loadData(loadType, data);
            }

            @Override
            public void onError(ApiException exception) {
                if (!isAdded()) {
                    return;
                }
                // Errors skip detached fragments too, and report the failed LoadType with the
                // exception's detail text.
                adapter.onLoadError(loadType, exception.getDetail());
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (adapter != null) {
            // Rebinds visible rows on resume so changes made on other screens are shown.
            adapter.notifyDataSetChanged();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(StatusMessage message) {
        if (adapter != null) {
            adapter.onEvent(message);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(ListMessage message) {
        if (adapter != null) {
            adapter.onUserFollowChanged(message);
        }
    }

    class PostListAdapter extends PraiseBaseAdapter {

        PostListAdapter(Activity mContext) {
            super(mContext);
        }

        @Override
        protected void togglePraise(JLQData data) {
            super.togglePraise(data);
            // The second value is true only when the listed user is the signed-in user.
            Analytics.trackEventWithTwoValues("mine_mypage_like_c", data.id, UserPostListFragment.this.userId == AccountManager.getInstance().getUser().getUserId().longValue());
        }

        @Override
        protected void openDetailWithKeyboard(JLQData data) {
            super.openDetailWithKeyboard(data);
            Analytics.trackEventWithTwoValues("mine_mypage_commit_c", data.id, UserPostListFragment.this.userId == AccountManager.getInstance().getUser().getUserId().longValue());
        }

        @Override
        protected void openDetailWithMore(JLQData data) {
            super.openDetailWithMore(data);
            Analytics.trackEventWithValue("mine_report_forum_c", data.id);
        }

        @Override
        protected String getEmptyText() {
            return "还没有发布任何帖子哦";
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            super.onBindViewHolder(holder, position);
            FeedViewHolder feedViewHolder = (FeedViewHolder) holder;
            // Replaces the time text with the formatted creation time, a dot, and the read count
            // as an integer followed by the views label. The separate date view is hidden.
            feedViewHolder.timeView.setText(String.format(Locale.CHINESE, "%1$s · %2$d浏览", DateUtils2.formatTimestamp(getItem(position).createTime), getItem(position).readNumber));
            feedViewHolder.dateView.setVisibility(View.GONE);
        }

        @Override
        public void showEmptyMessage(String emptyMessage) {
            // The empty state shows an image, the message and a button that opens the post
            // publishing screen.
            getEmptyView().showStatusWithButton(R.drawable.r2, emptyMessage, "去发帖", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    PublishCircleActivity.start(UserPostListFragment.this.getContext());
                }
            });
        }
    }
}
