/*
 * Lists the posts of one user as a paged, pull-to-refresh feed. The fragment's state value
 * switches it into a short mode that loads at most three posts and offers a publish button when
 * the list is empty. onCreate reads the user id and state from the arguments. onViewInflated
 * builds the adapter, registers for EventBus and sets this fragment as the pager listener. The
 * first visible call refreshes the adapter. The adapter then asks onPagerLoad for pages, which go
 * to ForumApi and back into the adapter. Praise, follow and status events arrive through EventBus
 * and are passed on to the adapter.
 */
package com.evrodor.module.user.ui;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.evrodor.common.util.DateUtils2;
import com.evrodor.common.widget.BubbleDrawable;
import com.evrodor.common.widget.list.LoadType;
import com.evrodor.common.widget.list.LoadingFooterView;
import com.evrodor.common.widget.list.PagerListener;
import com.evrodor.common.widget.ptr.PtrFrame;
import com.evrodor.module.base.analytics.Analytics;
import com.evrodor.module.base.api.ApiException;
import com.evrodor.module.base.api.TypedApiCallback;
import com.evrodor.module.base.api.response.ApiResponse;
import com.evrodor.module.base.model.event.ListMessage;
import com.evrodor.module.base.model.event.StatusMessage;
import com.evrodor.module.base.model.account.AccountManager;
import com.evrodor.module.base.model.forum.ForumApi;
import com.evrodor.module.base.model.vo.JLQData;
import com.evrodor.module.base.widget.FeedViewHolder;
import com.evrodor.module.circle.adapter.PraiseBaseAdapter;
import com.evrodor.yeemiao.R;

import java.util.List;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 个人主页 - 帖子
 */
public class UserPostsFragment extends PtrListFragment<JLQData> implements PagerListener {

    /**
     * Read from the "id" argument; defaults to -1 when absent.
     */
    private long userId;

    /**
     * The listener is read when a footer view is built in initView, so it must be set before the
     * footer is created to reach the publish button.
     */
    public void setPublishClickListener(View.OnClickListener publishClickListener) {
        this.publishClickListener = publishClickListener;
    }

    private View.OnClickListener publishClickListener;


    /**
     * 1 selects the short mode: three posts, no further pages, and a publish prompt on the empty
     * footer. Any other value gives normal paging.
     */
    int state = 1;

    private PostAdapter adapter;

    /**
     * Changing the state reloads the list if the adapter exists; before onViewInflated the new
     * value is just stored.
     */
    public void setState(int state) {
        this.state = state;
        if (adapter != null) {
            adapter.refresh();
        }
    }

    /**
     * getArguments must be non-null here; "state" falls back to 1, so a fragment without that key
     * starts in the short mode.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        userId = getArguments().getLong("id", -1);
        state = getArguments().getInt("state", 1);
    }

    @Override
    public void onViewInflated(View view) {
        super.onViewInflated(view);
        // Registered here and unregistered in onDestroy; a view inflated again before destroy
        // keeps the existing registration.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        // The adapter's refresh and paging rules depend on this fragment's fields (pullToRefresh,
        // state), so it is built as an anonymous subclass here.
        adapter = new PostAdapter(getActivity()) {

            @Override
            public boolean checkCanDoRefresh(PtrFrame frame, View content, View header) {
                // Refresh is allowed only when the pull-to-refresh container exists and both it
                // and the base adapter agree.
                return pullToRefresh != null && pullToRefresh.checkCanDoRefresh(frame, content, header)
                        && super.checkCanDoRefresh(frame, content, header);
            }

            @Override
            protected boolean hasMoreData(List<JLQData> d) {
                // Reporting no more data in state 1 stops paging after the first, three-post load.
                if (state == 1) {
                    return false;
                } else {
                    return super.hasMoreData(d);
                }
            }

        };
        listView.setAdapter(adapter);
        adapter.setCurrentUserId(userId);
        adapter.setPagerListener(this);
    }

    /**
     * The first load is deferred until the fragment is first visible; it relies on the adapter
     * created in onViewInflated.
     */
    @Override
    protected void onFirstVisible() {
        super.onFirstVisible();
        adapter.refresh();
    }

    /**
     * The isAdded checks in both callbacks drop responses that arrive after the fragment has left
     * its activity. A late result then never touches the adapter.
     */
    @Override
    public void onPagerLoad(final LoadType type, final int page, final int count) {
        // in state 1 only the first three posts are loaded
        final int targetCount = state == 1 ? 3 : count;
        // Example: with state 1 and a requested count of 20, the call asks for 3 posts. In any
        // other state it asks for the 20 requested.
        ForumApi.getMySubjects(getActivity(), userId, page, targetCount, new TypedApiCallback<List<JLQData>>() {
            @Override
            public void onError(ApiException exception) {
                if (!isAdded()) {
                    return;
                }
                adapter.onLoadError(type, exception.getDetail());
            }

            @Override
            public void onSuccess(ApiResponse<List<JLQData>> response) {
                if (!isAdded()) {
                    return;
                }
                List<JLQData> d = response.getData();
                adapter.loadData(type, d);
            }
        });
    }

    class PostAdapter extends PraiseBaseAdapter {


        PostAdapter(Activity activity) {
            super(activity);
        }

        @Override
        protected void togglePraise(JLQData jlqData) {
            super.togglePraise(jlqData);
            // The second value records whether the listed user is the signed-in account, so likes
            // on one's own page can be told apart.
            Analytics.trackEventWithTwoValues("mine_mypage_like_c", jlqData.id, userId == AccountManager.getInstance().getUser().getUserId());
        }

        @Override
        protected void openDetailWithMore(JLQData jlqData) {
            super.openDetailWithMore(jlqData);
            Analytics.trackEventWithValue("mine_report_forum_c", jlqData.id);
        }

        /**
         * Replaces the time line with "time · N views" from the post's createTime and readNumber,
         * and hides the separate date view.
         */
        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            super.onBindViewHolder(holder, position);
            FeedViewHolder holder2 = (FeedViewHolder) holder;
            holder2.timeView.setText(String.format(Locale.CHINESE, "%1$s · %2$d浏览", DateUtils2.formatTimestamp(getItem(position).createTime), getItem(position).readNumber));
            holder2.dateView.setVisibility(View.GONE);
        }

        @Override
        protected void openDetailWithKeyboard(JLQData jlqData) {
            super.openDetailWithKeyboard(jlqData);
            Analytics.trackEventWithTwoValues("mine_mypage_commit_c", jlqData.id, userId == AccountManager.getInstance().getUser().getUserId());

        }

        @Override
        protected String getEmptyText() {
            return "还没有发布任何帖子哦";
        }

        /**
         * The list footer is a PostViewHolder, so its status display can offer the publish button.
         */
        @Override
        public LoadingFooterView createFooterView(ViewGroup parent) {
            return createPostHolder(parent);
        }

        public PostViewHolder createPostHolder(ViewGroup parent) {
            return new PostViewHolder(parent.getContext());
        }
    }

    /**
     * Footer view whose look depends on the load status it is given and on the fragment's state.
     */
    public class PostViewHolder extends LoadingFooterView {

        private View statusLayout;

        private TextView statusText;

        private View publishButton;

        public PostViewHolder(Context context) {
            super(context);
        }

        @Override
        protected void initView(Context context) {
            inflate(context, R.layout.s1, this);
            statusLayout = findViewById(R.id.wa);
            statusText = findViewById(R.id.wb);
            publishButton = findViewById(R.id.pf);
            // Binds whatever publishClickListener holds at this moment; a later
            // setPublishClickListener call does not reach footers that already exist.
            publishButton.setOnClickListener(publishClickListener);
            BubbleDrawable.apply(publishButton, getResources().getColor(R.color.e0), getResources().getDimensionPixelSize(R.dimen.e7),
                    getResources().getDimensionPixelSize(R.dimen.em), 0x8a67bd09, 0, 0);
        }

        /**
         * Status 2 shows the whole status layout with a message. Statuses 4 and 5 show only the
         * text. Any other value hides the text and layout but keeps their space (INVISIBLE); the
         * publish button is gone.
         */
        @Override
        public void setStatus(int loadState) {
            if (loadState == 2) {
                statusLayout.setVisibility(View.VISIBLE);
                statusText.setVisibility(View.VISIBLE);
                publishButton.setVisibility(View.GONE);
                statusText.setText(R.string.jm);
            } else if (loadState == 4) {
                statusLayout.setVisibility(View.GONE);
                statusText.setVisibility(View.VISIBLE);
                publishButton.setVisibility(View.GONE);
                statusText.setText(R.string.jl);
            } else if (loadState == 5) {
                statusLayout.setVisibility(View.GONE);
                statusText.setVisibility(View.VISIBLE);
                // Status 5 shows the publish button only in state 1, with a different message than
                // in normal mode.
                if (state == 1) {
                    statusText.setText(R.string.rm);
                    publishButton.setVisibility(View.VISIBLE);
                } else {
                    statusText.setText(R.string.jk);
                    publishButton.setVisibility(View.GONE);
                }
            } else {
                statusLayout.setVisibility(View.INVISIBLE);
                statusText.setVisibility(View.INVISIBLE);
                publishButton.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Matches the registration made in onViewInflated, so events stop after the fragment is
     * destroyed.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (adapter != null) {
            // Rebinds the rows on return, so states changed elsewhere (praise, follow) show.
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * ThreadMode.MAIN delivers the status event on the main thread, so the adapter is updated on
     * the UI thread.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(StatusMessage statusMessage) {
        if (adapter != null) {
            adapter.onEvent(statusMessage);
        }
    }

    /**
     * Follow-state changes from the event bus are passed to the adapter so its rows can reflect
     * them.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(ListMessage message) {
        if (adapter != null) {
            adapter.onUserFollowChanged(message);
        }
    }

}
