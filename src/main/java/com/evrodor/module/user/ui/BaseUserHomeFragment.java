/*
 * Builds a user home screen with a header (background, avatar, name, region, description,
 * statistics) above a tab pager. onViewInflated finds the views, sends their clicks to onClick,
 * and attaches a scroll listener that fades the title in as the header scrolls away. Subclasses
 * fill the screen by calling bindHomePageInfo and loadStatistics, and get callbacks through the
 * four abstract hooks that onClick and the scroll listener call. The userId read from the
 * arguments during inflation is the key that loadStatistics sends.
 */
package com.evrodor.module.user.ui;

import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.rey.material.widget.TabIndicatorView;
import com.evrodor.common.util.StatusBarUtils;
import com.evrodor.common.widget.AvatarView;
import com.evrodor.common.widget.BubbleDrawable;
import com.evrodor.common.widget.EmptyView;
import com.evrodor.common.widget.ExpandTextView;
import com.evrodor.common.widget.MViewPager;
import com.evrodor.common.widget.RemoteImageView;
import com.evrodor.common.widget.RoundRectTextView;
import com.evrodor.common.widget.ptr.PtrCheckHandler;
import com.evrodor.common.widget.ptr.PtrFrame;
import com.evrodor.module.base.api.ApiException;
import com.evrodor.module.base.api.TypedApiCallback;
import com.evrodor.module.base.api.response.ApiResponse;
import com.evrodor.module.base.api.response.result.ResultHomePageStatistics;
import com.evrodor.module.base.camera.ReactionBinder;
import com.evrodor.module.base.model.account.UserApi;
import com.evrodor.module.base.model.db.DBArea;
import com.evrodor.module.base.model.region.RegionDataLoader;
import com.evrodor.module.base.model.vo.UserHomePageInfo;
import com.evrodor.module.base.photopicker.PhotoPreviewActivity;
import com.evrodor.module.base.ui.BaseFragment;
import com.evrodor.module.mother.ui.widget.ParallaxScrollView;
import com.evrodor.module.user.widget.UserInfluenceView;
import com.evrodor.yeemiao.R;

import java.util.ArrayList;
import java.util.Locale;

/**
 * - 上部背景部分
 * |--头像
 * |--昵称
 * |  用户类型
 * |--介绍
 * |  地区
 * |--补充资料按钮
 * |--4项统计数据
 * - 下部TAB部分
 * |--TAB项
 * |--TAB内容
 */
public abstract class BaseUserHomeFragment extends BaseFragment implements View.OnClickListener, UserInfluenceView.OnInfluenceClickListener {
    /**
     * Stays 0 when there are no arguments, and also when the bundle has no "userId" key, because
     * getLong falls back to 0.
     */
    protected long userId;
    /**
     * Assigned only by bindHomePageInfo after the null and cancelled checks pass, so it keeps its
     * previous value, or null, when the user is rejected.
     */
    protected UserHomePageInfo homePageInfo;

    protected TextView titleView;

    protected RemoteImageView backgroundImage;

    protected AvatarView avatarView;

    protected TextView nicknameView;

    protected TextView regionView;

    protected ExpandTextView descriptionView;

    protected RoundRectTextView actionButton;

    protected ImageView userTypeIcon;

    protected View maskView;

    protected UserInfluenceView influenceView;

    protected TabIndicatorView tabIndicator;

    protected TextView infoView;

    protected MViewPager viewPager;
    protected EmptyView emptyView;

    protected ParallaxScrollView scrollView;

    /**
     * One-way latch: set once by the scroll listener and never cleared, so onTitleVisible runs at
     * most once per fragment instance.
     */
    protected boolean titleShown = false;

    @Override
    protected int getLayoutId() {
        return R.layout.ha;
    }

    @Override
    public void onViewInflated(View view) {
        super.onViewInflated(view);
        if (getArguments() != null) {
            userId = getArguments().getLong("userId");
        }

        titleView = view.findViewById(com.umeng.R.id.title);
        ViewGroup topGroup = view.findViewById(R.id.agv);
        // Both branches give the top group a height from a dimension resource. That same height is
        // added to the scroll minimum below, so the two stay in step.
        int titleHeight;
        if (!StatusBarUtils.isAboveMarshmallow()) {
            titleHeight = getResources().getDimensionPixelSize(R.dimen.fl);
            topGroup.getLayoutParams().height = titleHeight;
            topGroup.requestLayout();
        } else {
            titleHeight = getResources().getDimensionPixelSize(R.dimen.c9);
            topGroup.getLayoutParams().height = titleHeight;
            topGroup.requestLayout();
        }
        view.findViewById(R.id.ec).setOnClickListener(this);
        backgroundImage = view.findViewById(R.id.a35);
        maskView = view.findViewById(R.id.ac7);
        avatarView = view.findViewById(R.id.r2);
        userTypeIcon = view.findViewById(R.id.sm);
        nicknameView = view.findViewById(R.id.a0s);
        regionView = view.findViewById(R.id.an);
        descriptionView = view.findViewById(R.id.u5);
        actionButton = view.findViewById(R.id.mh);
        actionButton.setOnClickListener(this);

        backgroundImage.setOnClickListener(this);
        avatarView.setOnClickListener(this);

        influenceView = view.findViewById(R.id.t7);
        influenceView.setOnInfluenceClickListener(this);
        BubbleDrawable.apply(influenceView, Color.WHITE, getResources().getDimensionPixelSize(R.dimen.ey), getResources().getDimensionPixelSize(R.dimen.bx), 0x12000000, 0, 0);

        tabIndicator = view.findViewById(R.id.aig);

        infoView = view.findViewById(R.id.ad_);
        viewPager = view.findViewById(R.id.aox);
        emptyView = view.findViewById(R.id.mp);

        scrollView = view.findViewById(R.id.a0x);
        // The minimum combines the fe dimension with the top-group height chosen above.
        scrollView.setMinVerticalScrollValue(getResources().getDimensionPixelSize(R.dimen.fe) + titleHeight);
        scrollView.addScrollListener(new ParallaxScrollView.OnScrollChangeListener() {
            @Override
            public void onVerticalScrollChange(int l, int t, int oldt) {
                // The title's opacity grows from 0 to 1 over the second half of the background's
                // height. Example with a 400px background: half is 200; a first argument of 150
                // gives a negative cut and alpha 0; 300 gives 100/200 = 0.5; 500 gives 1.5,
                // clamped to 1.
                int mHalfBackgroudHeight = backgroundImage.getHeight() / 2;
                int cutHeight = l - mHalfBackgroudHeight;
                float alpha;
                if (cutHeight >= 0) {
                    alpha = (float) cutHeight / mHalfBackgroudHeight;
                } else {
                    alpha = 0;
                }
                if (alpha > 1) {
                    alpha = 1;
                }
                titleView.setAlpha(alpha);

                // With a 200px half height, alpha first reaches 0.05 when the cut is 10px, so the
                // hook fires once the first argument reaches 210.
                if (!titleShown && alpha >= 0.05) {
                    titleShown = true;
                    onTitleVisible();
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Ids other than these four are ignored.
        if (v.getId() == R.id.ec) {
            getActivity().finish();
        } else if (v.getId() == R.id.a35) {
            onBackgroundClick();
        } else if (v.getId() == R.id.r2) {
            onAvatarClick();
        } else if (v.getId() == R.id.mh) {
            onSupplement();
        }
    }

    protected abstract void onTitleVisible();

    protected abstract void onBackgroundClick();

    protected abstract void onAvatarClick();

    protected abstract void onSupplement();

    /**
     * Allows pull-to-refresh only while the scroll view sits at the very top (scrollY 0).
     * onRefreshBegin does nothing. UserTabPagerAdapter.setRefreshHandler accepts a handler of this
     * type.
     */
    protected PtrCheckHandler refreshHandler = new PtrCheckHandler() {
        @Override
        public boolean checkCanDoRefresh(PtrFrame frame, View content, View header) {
            if (scrollView.getScrollY() == 0) {
                return true;
            }
            return false;
        }

        @Override
        public void onRefreshBegin(PtrFrame frame) {

        }
    };

    /**
     * Asynchronous: the widgets are updated only when the response arrives. Errors go only to
     * TypedApiCallback's default handling, so the statistics view keeps whatever it showed before.
     */
    protected void loadStatistics() {
        UserApi.getHomePageStatistics(userId, new TypedApiCallback<ResultHomePageStatistics>() {
            @Override
            public void onSuccess(ApiResponse<ResultHomePageStatistics> response) {
                updateStatistics(response.getData());
            }

            @Override
            public void onError(ApiException exception) {
                super.onError(exception);
            }
        });
    }

    /**
     * Each counter except follows gets both a total and a "new" count from the response.
     */
    private void updateStatistics(ResultHomePageStatistics statistics) {
        influenceView.setFollowCount(statistics.attentionNum);
        influenceView.setFansCount(statistics.fansNum, statistics.newFansNum);
        influenceView.setLikeCount(statistics.praiseNum, statistics.newPraiseNum);
        influenceView.setVisitorCount(statistics.visitorNum, statistics.newVisitorNum);
    }

    protected void bindHomePageInfo(UserHomePageInfo homePageInfo) {
        // A non-zero isCancel counts as a cancelled account. The method returns before storing the
        // info, so a rejected user never replaces homePageInfo.
        if (homePageInfo == null || homePageInfo.isCancel != 0) {
            // 当前用户信息为空或者已经被注销
            showEmptyState("找不到该用户");
            return;
        }
        this.homePageInfo = homePageInfo;

        emptyView.hide();
        nicknameView.setText(homePageInfo.nickname);

        // The region is looked up locally by regionId. If no area is found, a fixed "unknown"
        // label is shown instead of the path.
        DBArea area = RegionDataLoader.getInstance().getArea(homePageInfo.regionId);

        if (area != null) {
            regionView.setText(String.format(Locale.CHINESE, "区域:%s", area.getPath()));
        } else {
            regionView.setText("区域:未知");
        }

        // A null or empty description is replaced with a placeholder text.
        descriptionView.setText(TextUtils.isEmpty(homePageInfo.description) ? "暂无介绍" : homePageInfo.description);

        backgroundImage.showUrl(homePageInfo.backgroundUrl, R.drawable.a9);
        // The mask is hidden only once real user data has been bound.
        maskView.setVisibility(View.GONE);

        avatarView.loadUrl(homePageInfo.avatar, R.drawable.s7);
        ReactionBinder.setIconForType(userTypeIcon, homePageInfo.userType, 3, false);
    }

    protected void showEmptyState(String text) {
        // The scroll view is hidden below, so the scroll listener can no longer fade the title in;
        // it is forced fully opaque here and given a fixed caption.
        titleView.setAlpha(1);
        titleView.setText("个人主页");
        scrollView.setVisibility(View.GONE);
        emptyView.setEmptyStatus(text);
    }

    /**
     * Wraps the single URL in a one-item list and opens the preview at index 0.
     */
    protected void previewPhoto(String url) {
        ArrayList<String> imageUrls = new ArrayList<>();
        imageUrls.add(url);
        PhotoPreviewActivity.startPreview(getActivity(), imageUrls, "", 0, R.drawable.st);
    }
}
