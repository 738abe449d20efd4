/*
 * Adds a recommended-users banner header to the forum topic list, driven by a
 * CircleFollowListFragment. The banner pager's auto-scroll starts and stops with the fragment's
 * visibility, and its buttons follow every recommended user, open the full recommendation list or
 * close the banner. bindHeader rebuilds the pager adapter only when a different header object
 * arrives, and load more is enabled only while a header is present.
 */
package com.evrodor.module.circle.adapter;

import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.PagerAdapter;

import com.evrodor.common.util.ToastUtils;
import com.evrodor.common.widget.ptr.PtrCheckHandler;
import com.evrodor.module.base.analytics.Analytics;
import com.evrodor.module.base.analytics.VisibilityTrackers;
import com.evrodor.module.base.api.response.result.ResultRecommendUserToFollow;
import com.evrodor.module.base.model.db.DBSubjectCategory;
import com.evrodor.module.base.model.grow.ResultCallback;
import com.evrodor.module.base.model.account.FollowModel;
import com.evrodor.module.base.model.occurrecord.OccurRecordCache;
import com.evrodor.module.base.model.vo.UserFollower;
import com.evrodor.module.base.route.MoreRouter;
import com.evrodor.module.base.widget.PagerVisibilityOwner;
import com.evrodor.module.base.widget.PagerVisibleListener;
import com.evrodor.module.circle.viewholder.BannerViewHolder;
import com.evrodor.module.circle.ui.CircleFollowListFragment;
import com.evrodor.yeemiao.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 推荐关注
 *
 */
public class RecommendFollowAdapter extends ForumTopicAdapter {
    /**
     * Provides the activity, the visibility tracking and the page info sent with each analytics
     * event.
     */
    private CircleFollowListFragment ownerFragment;

    public RecommendFollowAdapter(CircleFollowListFragment fragment, DBSubjectCategory category, String source, PagerVisibilityOwner visibleOwner, PtrCheckHandler refreshChecker) {
        super(fragment.getActivity(), category, source, visibleOwner, refreshChecker);
        this.ownerFragment = fragment;
    }

    @Override
    public boolean isLoadMoreEnabled() {
        // Load more depends on the inherited header: after the banner is closed and the header
        // cleared, the list stops loading further pages.
        return header != null;
    }

    @Override
    public RecyclerView.ViewHolder createViewHolder(ViewGroup parent) {
        final BannerViewHolder bannerHolder = new BannerViewHolder(inflate(R.layout.nl, parent));
        // Duration value set on the banner pager as it is created.
        bannerHolder.bannerPager.setDuration(5000);

        VisibilityTrackers.createTracker(ownerFragment)
                .setListener(new PagerVisibleListener() {
                    @Override
                    public void onPagerViewVisibleChanged(boolean visible) {
                        // Showing the banner logs an impression and starts scrolling; hiding it
                        // stops scrolling.
                        if (visible) {
                            Analytics.trackEventWithValue("forum_follow_recmd_s", ownerFragment.getPageInfo().build());
                            bannerHolder.bannerPager.startAutoScroll();
                        } else {
                            bannerHolder.bannerPager.stopAutoScroll();
                        }
                    }
                })
                .attachTo(bannerHolder.itemView);

        bannerHolder.footerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Analytics.trackEventWithValue("forum_follow_recmd_allfo_c", ownerFragment.getPageInfo().build());
                // The header is read at click time, so the follow request uses the recommendation
                // list bound at that moment.
                ResultRecommendUserToFollow recommendUserToFollow = (ResultRecommendUserToFollow) header;
                if (recommendUserToFollow.recommendedList != null) {
                    List<Long> userIds = new ArrayList<>();
                    // Recommended user ids are converted to Long values and sent as one follow
                    // request.
                    for (UserFollower developer : recommendUserToFollow.recommendedList) {
                        userIds.add(Long.valueOf(developer.userId));
                    }
                    FollowModel.getInstance().followUsers(userIds, new ResultCallback<Void>() {
                        @Override
                        public void onSuccess(int page, Void date, boolean hasMore) {
                            ToastUtils.showToast(R.string.hl);
                            // The header is read again on success, since it may have been cleared
                            // or replaced while the request ran; only that current list is marked
                            // as followed.
                            ResultRecommendUserToFollow recommendUserToFollow = (ResultRecommendUserToFollow) header;
                            if (recommendUserToFollow != null && recommendUserToFollow.recommendedList != null) {
                                for (UserFollower developer : recommendUserToFollow.recommendedList) {
                                    developer.isFollow = true;
                                }
                                // Redraws the pager pages so their follow state shows the change.
                                PagerAdapter pagerAdapter = bannerHolder.bannerPager.getAdapter();
                                if (pagerAdapter != null) {
                                    pagerAdapter.notifyDataSetChanged();
                                }
                            }
                        }

                        @Override
                        public void onFail(int errorCode, String errorMessage) {
                            ToastUtils.showToast(errorMessage);
                        }
                    });
                }
            }
        });
        bannerHolder.headerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Analytics.trackEventWithValue("forum_follow_recmd_more_c", ownerFragment.getPageInfo().build());
                MoreRouter.openRecommendList(v.getContext(), false);
            }
        });
        bannerHolder.extraView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Records the close under a fixed key before the header is removed.
                OccurRecordCache.touchCurrent("close_jlq_list_recommend_follow");
                // Clearing the header removes the banner and also turns off load more.
                setHeader((Object) null);
            }
        });
        return bannerHolder;
    }

    /**
     * Last header object given to bindHeader, compared by reference to skip rebuilding the pager.
     */
    private Object boundData;

    @Override
    public void bindHeader(RecyclerView.ViewHolder vh, Object object) {
        // The base header binding runs first on every bind, even when the pager is not rebuilt.
        super.bindHeader(vh, object);
        ResultRecommendUserToFollow recommendUserToFollow = (ResultRecommendUserToFollow) object;
        // Only a new header object builds a new pager adapter; binding the same object again keeps
        // the current page and scroll state.
        if (boundData != object) {
            boundData = object;
            FollowerPagerAdapter adapter = new FollowerPagerAdapter();
            adapter.setFollowers(recommendUserToFollow.recommendedList);
            final BannerViewHolder bannerHolder = (BannerViewHolder) vh;
            bannerHolder.bannerPager.setAdapter(adapter);

            // The close button appears only when the recommendation data allows closing.
            if (recommendUserToFollow.canClose) {
                bannerHolder.extraView.setVisibility(View.VISIBLE);
            } else {
                bannerHolder.extraView.setVisibility(View.GONE);
            }
            // The page indicator is shown only when there is more than one page; a single page or
            // an empty list hides it.
            if (adapter.getCount() > 1) {
                bannerHolder.indicatorBar.setVisibility(View.VISIBLE);
            } else {
                bannerHolder.indicatorBar.setVisibility(View.GONE);
            }
        }
    }
}
