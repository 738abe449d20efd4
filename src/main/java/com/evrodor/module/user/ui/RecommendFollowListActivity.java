/*
 * Shows a paged list of users from FollowModel.getFollowers. Each row has an avatar, name,
 * description, post and fan counts, a source icon and a follow button. Tapping a row opens that
 * user's page through MoreRouter. Tapping follow calls FollowModel.followUser, and on success
 * marks the item as followed and hides the button. Row views carry their data in tags: the row
 * holds the user id and the button holds the whole UserFollower. bindFollower sets both tags, and
 * the click handlers, created once per holder, read them back.
 */
package com.evrodor.module.user.ui;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.evrodor.common.util.NumberFormatUtils;
import com.evrodor.common.util.ToastUtils;
import com.evrodor.common.widget.EmptyView;
import com.evrodor.common.widget.RemoteImageView;
import com.evrodor.common.widget.RoundRectTextView;
import com.evrodor.common.widget.list.LazyListView;
import com.evrodor.common.widget.list.ListDividerDecoration;
import com.evrodor.common.widget.list.LoadType;
import com.evrodor.common.widget.list.PagerListener;
import com.evrodor.common.widget.list.SimpleListAdapter;
import com.evrodor.module.base.api.response.result.ResultType;
import com.evrodor.module.base.camera.ReactionBinder;
import com.evrodor.module.base.model.grow.ResultCallback;
import com.evrodor.module.base.model.account.FollowModel;
import com.evrodor.module.base.model.vo.UserFollower;
import com.evrodor.module.base.route.MoreRouter;
import com.evrodor.module.base.ui.ActionBarActivity;
import com.evrodor.yeemiao.R;

import java.util.List;
import java.util.Locale;

@Route(path = "/more/activity/recommend_list")
public class RecommendFollowListActivity extends ActionBarActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.r1);
        // The title is fixed here rather than read from the intent.
        setTitle("全部推荐");
        LazyListView listView = (LazyListView) findViewById(R.id.xn);
        int decorationPadding = getResources().getDimensionPixelSize(R.dimen.jc);
        listView.addItemDecoration(ListDividerDecoration.createWithPadding(decorationPadding, 0));
        EmptyView mEmptyView = (EmptyView) findViewById(R.id.mt);
        final FollowerListAdapter adapter = new FollowerListAdapter();
        // The listener is set before the adapter is attached to the list; the refresh at the end
        // starts loading.
        adapter.setPagerListener(new PagerListener() {
            @Override
            public void onPagerLoad(LoadType loadType, int page, int pageSize) {
                // No user id or cursor is sent, only page and pageSize.
                FollowModel.getInstance().getFollowers(page, pageSize, new ResultCallback<List<UserFollower>>() {

                    @Override
                    public void onSuccess(int type, List<UserFollower> result, boolean append) {
                        handleFollowers(type, result, append);
                    }

                    public void handleFollowers(int type, List<UserFollower> result, boolean append) {
                        // The list goes straight to applyFirstPage; a null list is passed on
                        // unchanged.
                        adapter.applyFirstPage(result);
                    }

                    @Override
                    public void onFail(int code, String message) {
                        // On failure the adapter shows the message.
                        adapter.onLazyError(message);
                    }
                });
            }
        });
        listView.setAdapter(adapter);
        adapter.setEmptyView(mEmptyView);
        adapter.refresh();
    }

    /**
     * Holds the row's child views, looked up once by id when the holder is created, so binding
     * only sets their content.
     */
    static class FollowerViewHolder extends RecyclerView.ViewHolder {
        private RemoteImageView avatarView;
        private TextView nameView;
        private TextView descriptionView;
        private TextView postCountView;
        private TextView fansCountView;
        private RoundRectTextView followButton;
        private ImageView sourceIcon;

        FollowerViewHolder(View itemView) {
            super(itemView);
            // The avatar and description ids come from the com.umeng R class; the other ids come
            // from the app's R.
            avatarView = (RemoteImageView) itemView.findViewById(com.umeng.R.id.icon);
            nameView = (TextView) itemView.findViewById(R.id.a0s);
            descriptionView = (TextView) itemView.findViewById(com.umeng.R.id.info);
            postCountView = (TextView) itemView.findViewById(R.id.a4o);
            fansCountView = (TextView) itemView.findViewById(R.id.oe);
            followButton = (RoundRectTextView) itemView.findViewById(R.id.pf);
            sourceIcon = (ImageView) itemView.findViewById(R.id.sm);
        }
    }


    /**
     * A non-static inner class. Creating and binding holders is split into createHolder and
     * bindFollower.
     */
    public class FollowerListAdapter extends SimpleListAdapter {
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createHolder(parent, viewType);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindFollower((FollowerViewHolder) holder, position);
        }

        public FollowerViewHolder createHolder(ViewGroup parent, int viewType) {
            // The row is inflated from R.layout.pl through the base adapter's inflate helper.
            final FollowerViewHolder holder = new FollowerViewHolder(inflate(R.layout.pl, parent));
            // One listener per holder. It reads the user id from the tag on each click, so a
            // recycled row opens the user it currently shows.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The tag is the Long userId stored by bindFollower.
                    Long id = (Long) v.getTag();
                    MoreRouter.openMyHomePage(v.getContext(), id, false);
                }
            });
            holder.followButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    // The follower is the item bound to the button at tap time, captured for use
                    // in the callback.
                    final UserFollower follower = (UserFollower) v.getTag();
                    ResultCallback<ResultType> callback = new ResultCallback<ResultType>() {
                        @Override
                        public void onSuccess(int type, ResultType result, boolean append) {
                            handleFollowResult(type, result, append);
                        }

                        public void handleFollowResult(int type, ResultType result, boolean append) {
                            // Setting isFollow on the list item keeps the button hidden if the row
                            // is bound again later; hiding the button here updates the row now.
                            follower.isFollow = true;
                            holder.followButton.setVisibility(View.GONE);
                            ToastUtils.showToast(R.string.hl);
                        }

                        @Override
                        public void onFail(int code, String message) {
                            // The server message is shown as is, and the follow state and button
                            // stay unchanged.
                            ToastUtils.showToast(message);
                        }
                    };
                    FollowModel.getInstance().followUser(follower.userId, callback);
                }
            });
            return holder;

        }

        public void bindFollower(FollowerViewHolder holder, int position) {
            UserFollower follower = (UserFollower) getItem(position);
            holder.avatarView.loadUrl(follower.userAvatar, R.drawable.s7);
            holder.nameView.setText(follower.userName);
            holder.descriptionView.setText(follower.userDescription);
            // Counts are formatted by NumberFormatUtils.formatWan and prefixed with a label;
            // String.format uses Locale.CHINESE.
            holder.postCountView.setText(String.format(Locale.CHINESE, "发帖:  %s", NumberFormatUtils.formatWan(follower.subjectNum)));
            holder.fansCountView.setText(String.format(Locale.CHINESE, "粉丝:  %s", NumberFormatUtils.formatWan(follower.fansNum)));
            // The item's fromType selects the icon shown in sourceIcon.
            ReactionBinder.setIconForType(holder.sourceIcon, follower.fromType, 1, false);
            // Read back by the row's click listener to open this user's page.
            holder.itemView.setTag(follower.userId);
            // Followed users get no button. For other users the button is tagged with the item, so
            // the follow click knows whom to follow.
            if (follower.isFollow) {
                holder.followButton.setVisibility(View.GONE);
            } else {
                holder.followButton.setTag(follower);
                holder.followButton.setVisibility(View.VISIBLE);
            }
        }
    }


}
