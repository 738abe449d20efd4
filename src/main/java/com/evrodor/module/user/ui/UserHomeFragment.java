/*
 * Home page of another user: on inflation it sets up a single-tab post pager, loads the profile
 * and follow state, and afterwards reacts to taps on the follow action, counts, background and
 * avatar. The field state holds the follow code from the server (1, 2 or 3); it sets the action
 * button style and decides which request a tap sends. updateState is the only place that writes
 * state, and it also pushes the value to the pager. Follow requests go through FollowModel and
 * show a loading indicator, which their callbacks hide again.
 */
package com.evrodor.module.user.ui;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import com.evrodor.common.util.ToastUtils;
import com.evrodor.common.widget.dialog.ActionSheetDialog;
import com.evrodor.common.widget.dialog.ActionSheets;
import com.evrodor.common.widget.dialog.DialogListener;
import com.evrodor.common.widget.dialog.IconTextDialog;
import com.evrodor.module.base.analytics.Analytics;
import com.evrodor.module.base.api.response.result.ResultType;
import com.evrodor.module.base.camera.RoundRectTextStyler;
import com.evrodor.module.base.model.grow.ResultCallback;
import com.evrodor.module.base.model.account.AccountManager;
import com.evrodor.module.base.model.account.FollowModel;
import com.evrodor.module.base.model.vo.UserHomePageInfo;
import com.evrodor.module.user.widget.UserInfluenceView;
import com.evrodor.yeemiao.R;

import java.util.ArrayList;
import java.util.List;

public class UserHomeFragment extends BaseUserHomeFragment {
    private UserPostPagerAdapter pagerAdapter;
    // follow state; 1 means not followed yet
    private int state = 1;

    @Override
    public void onViewInflated(View view) {
        super.onViewInflated(view);

        actionButton.setVisibility(View.GONE);
        emptyView.showEmptyLayout();
        infoView.setVisibility(View.VISIBLE);
        // The pager created below holds a single posts tab, and the tab indicator is hidden.
        tabIndicator.setVisibility(View.GONE);

        pagerAdapter = new UserPostPagerAdapter(getActivity(), getChildFragmentManager());
        // userId is set before the adapter is attached because setupFragment copies it into each
        // posts fragment's arguments.
        pagerAdapter.setUserId(userId);
        pagerAdapter.setRefreshHandler(refreshHandler);

        viewPager.setAdapter(pagerAdapter);
        // This listener becomes the posts fragments' publish click listener, and a click there
        // calls unfollow(), which sends the followUser request.
        pagerAdapter.setClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                unfollow();
            }
        });
        // Cached follow data for this user is cleared before the follow code is requested below.
        FollowModel.getInstance().clearFollowData(userId);
        // If the profile load fails, the empty state is shown with the server message.
        AccountManager.getInstance().loadUserHomePageById(userId, new ResultCallback<UserHomePageInfo>(){
            @Override
            public void onSuccess(int type, UserHomePageInfo result, boolean isCache) {
                bindHomePageInfo(result);
            }

            @Override
            public void onFail(int code, String message) {
                showEmptyState(message);
            }
        });
        // The Integer returned by getFollowCount is treated as the follow code and passed to
        // updateState; on failure nothing happens and state stays at 1.
        FollowModel.getInstance().getFollowCount(userId, new ResultCallback<Integer>(){
            @Override
            public void onSuccess(int type, Integer result, boolean isCache) {
                updateState(result);
            }

            @Override
            public void onFail(int code, String message) {

            }
        });
        // This is called with the signed-in user's id, and the statistics are reloaded whether it
        // succeeds or fails.
        FollowModel.getInstance().removeFollower(AccountManager.getInstance().getUser().getUserId(), new ResultCallback<Void>(){

            @Override
            public void onSuccess(int type, Void result, boolean isCache) {
                loadStatistics();
            }

            @Override
            public void onFail(int code, String message) {
                loadStatistics();
            }
        });
    }

    /**
     * Maps the code to a button style: 2 gives the outline style, 3 the alt style, and anything
     * else, null included, resets state to 1 with the primary style. For example, result 3 sets
     * state to 3, so a later onSupplement opens the cancel dialog. The raw result, possibly null,
     * becomes the button tag.
     */
    private void updateState(Integer result) {
        if (result != null && result == 2) {
            this.state = result;
            RoundRectTextStyler.applyOutlineStyle(actionButton);
        } else if (result != null && result == 3){
            this.state = result;
            RoundRectTextStyler.applyAltStyle(actionButton);
        } else {
            this.state = 1;
            RoundRectTextStyler.applyPrimaryStyle(actionButton);
        }
        pagerAdapter.setState(state);
        actionButton.setRectColor(0xfffafafa);
        actionButton.setTag(result);
    }

    /**
     * Sends the followUser request. On success the returned type becomes the new state and a
     * string-resource toast appears; on failure the server message is toasted. Loading is hidden
     * on both paths.
     */
    private void unfollow() {
        showLoading();
        FollowModel.getInstance().followUser(userId, new ResultCallback<ResultType>() {

            @Override
            public void onSuccess(int type, ResultType result, boolean isCache) {
                updateState(result.type);
                ToastUtils.showToast(R.string.hl);
                hideLoading();
            }

            @Override
            public void onFail(int code, String message) {
                ToastUtils.showToast(message);
                hideLoading();
            }
        });
    }

    /**
     * Confirmation dialog. The unfollow request is sent from onConfirm, so the button set through
     * setConfirmText triggers it. setCancelText only closes the dialog.
     */
    private void showCancelFollowDialog() {
        IconTextDialog.ConfirmDialogBuilder builder = new IconTextDialog.ConfirmDialogBuilder(getActivity());
        builder.setText("确认要取消关注用户吗？");
        IconTextDialog dialog = builder.setCancelText("取消").setConfirmText("确认").setCallback(new DialogListener.DialogCallback() {

            @Override
            public boolean onConfirm() {
                showLoading();
                // On success the returned type goes through updateState; both outcomes hide the
                // loading shown just above.
                FollowModel.getInstance().unfollowUser(userId, new ResultCallback<ResultType>() {
                    @Override
                    public void onSuccess(int type, ResultType result, boolean isCache) {
                        updateState(result.type);
                        hideLoading();
                    }

                    @Override
                    public void onFail(int code, String message) {
                        ToastUtils.showToast(message);
                        hideLoading();
                    }
                });

                // The request has already been sent before the default confirm handling closes the
                // dialog.
                return super.onConfirm();
            }
        }).build();

        dialog.show();
    }

    @Override
    protected void onTitleVisible() {
        Analytics.trackEventWithTwoValues("mine_mypage_nextpage_c", userId, false);
    }

    @Override
    public void onInfluenceClick(int type) {
        // FOLLOW and FANS each open their list screen with a title and this user's id; other types
        // are ignored. UserInfluenceView reports a tap only when that item's count is above zero.
        if (type == UserInfluenceView.FOLLOW) {
            Analytics.trackEventWithValue("mine_mypage_focount_c", userId);
            Intent intent = new Intent(getActivity(), FollowingListActivity.class);
            intent.putExtra("title","关注列表");
            intent.putExtra("userId", userId);
            startActivity(intent);
        } else if (type == UserInfluenceView.FANS){
            Analytics.trackEventWithValue("mine_mypage_fanscount_c", userId);
            Intent intent = new Intent(getActivity(), FansListActivity.class);
            intent.putExtra("title","粉丝列表");
            intent.putExtra("userId", userId);
            startActivity(intent);
        }
    }

    @Override
    protected void onBackgroundClick() {
        // The sheet is offered only when a background URL is present. Only a tap on the first item
        // opens the preview.
        if (homePageInfo != null && !TextUtils.isEmpty(homePageInfo.backgroundUrl)) {
            List<ActionSheetDialog.Item> items = new ArrayList<>();
            items.add(ActionSheetDialog.Item.create(0, "查看大图"));
            items.add(ActionSheetDialog.Item.create(1, "取消", getResources().getColor(R.color.e6)));
            ActionSheets.showItems(getActivity(), items, new ActionSheetDialog.OnItemClickListener() {
                @Override
                public void onItemClick(ActionSheetDialog dialog, ActionSheetDialog.Item item, int position) {
                    if (position != 0) return;
                    previewPhoto(homePageInfo.backgroundUrl);
                    Analytics.trackEventWithTwoValues("mine_mypage_bigbgp_c", userId, null);
                }
            }).show();
        }

    }

    @Override
    protected void onAvatarClick() {
        List<ActionSheetDialog.Item> items = new ArrayList<>();
        // Same as the background: only the first item previews the avatar.
        if (homePageInfo != null && !TextUtils.isEmpty(homePageInfo.avatar)) {
            items.add(ActionSheetDialog.Item.create(0, "查看大图"));
            items.add(ActionSheetDialog.Item.create(1, "取消", getResources().getColor(R.color.e6)));
            ActionSheets.showItems(getActivity(), items, new ActionSheetDialog.OnItemClickListener() {
                @Override
                public void onItemClick(ActionSheetDialog dialog, ActionSheetDialog.Item item, int position) {
                    if (position != 0) return;
                    previewPhoto(homePageInfo.avatar);
                    Analytics.trackEventWithTwoValues("mine_mypage_bighead_c", userId, null);
                }
            }).show();
        }
    }

    @Override
    protected void onSupplement() {
        // State 1 sends the follow request at once. States 2 and 3 first ask for confirmation, and
        // the dialog then sends unfollowUser. Both branches log the same event name, the confirm
        // branch with the user id attached.
        if (state == 1) {
            Analytics.onEvent("mine_mypage_unfo_c");
            unfollow();
        } else {
            Analytics.trackEventWithValue("mine_mypage_unfo_c", userId);
            showCancelFollowDialog();
        }

    }
}
