/*
 * Shows recommended users three to a page in a ViewPager, reusing page layouts instead of
 * inflating new ones. instantiateItem takes a page from recycledPages, or builds a vertical
 * LinearLayout holding three inflated rows, then tags each row with its follower and binds it;
 * destroyItem moves the page from activePages back to recycledPages. setFollowers replaces the
 * list and notifyDataSetChanged rebinds every row of the active pages from its tag. Tapping a row
 * opens that user's home page, and tapping its follow button sends a follow request and hides the
 * button once the request succeeds.
 */
package com.evrodor.module.circle.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

import com.evrodor.common.widget.RemoteImageView;
import com.evrodor.common.util.NumberFormatUtils;
import com.evrodor.common.util.ToastUtils;
import com.evrodor.module.base.analytics.Analytics;
import com.evrodor.module.base.api.response.result.ResultType;
import com.evrodor.module.base.camera.ReactionBinder;
import com.evrodor.module.base.model.account.AccountManager;
import com.evrodor.module.base.model.account.FollowModel;
import com.evrodor.module.base.model.grow.ResultCallback;
import com.evrodor.module.base.model.vo.UserFollower;
import com.evrodor.module.base.route.MoreRouter;
import com.evrodor.yeemiao.R;

import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

/**
 * 推荐用户的适配器
 */
public class FollowerPagerAdapter extends PagerAdapter {

    /**
     * Stays null until setFollowers is called; getCount then reports zero pages, so
     * instantiateItem does not run while the list is null.
     */
    private List<UserFollower> followers;
    /**
     * Number of rows built into each page; getCount and the start index in instantiateItem both
     * depend on it.
     */
    private final int perPage = 3;

    /**
     * Pages currently added to the pager; notifyDataSetChanged only rebinds these, and destroyItem
     * moves them to recycledPages.
     */
    private LinkedList<LinearLayout> activePages = new LinkedList<>();
    /**
     * 复用的页
     */
    private LinkedList<LinearLayout> recycledPages = new LinkedList<>();

    public void setFollowers(List<UserFollower> followers) {
        this.followers = followers;
        notifyDataSetChanged();
    }

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
        // Each row is rebound from the follower already in its tag, so a row whose tag is still
        // null is skipped by bindFollower.
        for (LinearLayout page : activePages) {
            for (int i = 0; i < page.getChildCount(); i++) {
                View itemView = page.getChildAt(i);
                bindFollower(itemView);
            }
        }
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        // pollFirst returns null when no page is waiting for reuse, which is the case that builds
        // a new page.
        LinearLayout pages = recycledPages.pollFirst();
        if (pages == null) {
            pages = new LinearLayout(container.getContext());
            pages.setOrientation(LinearLayout.VERTICAL);

            for (int i = 0; i < perPage; i++) {
                // Inflated with no parent, so the row height is set by the explicit layout params
                // on the next line.
                View view = LayoutInflater.from(container.getContext()).inflate(R.layout.nm, null);
                pages.addView(view, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, container.getResources().getDimensionPixelSize(R.dimen.c2)));
            }
        } else {
            // A reused page may still be attached to a parent, and ViewGroup.addView throws if the
            // child already has one, so it is detached first.
            ViewParent vp = pages.getParent();
            if (vp instanceof ViewGroup) {
                ViewGroup parent = (ViewGroup) vp;
                parent.removeView(pages);
            }
        }
        activePages.add(pages);

        // Index of this page's first follower; with seven followers, position 2 starts at 6, fills
        // the first row and hides the other two.
        int start = position * perPage;
        for (int i = 0; i < pages.getChildCount(); i++) {
            View itemView = pages.getChildAt(i);
            if (start < followers.size()) {
                itemView.setVisibility(View.VISIBLE);
                itemView.setTag(followers.get(start));
                bindFollower(itemView);
                start++;
            } else {
                // INVISIBLE rather than GONE keeps the empty row's height, so a short last page
                // keeps the same layout as a full one.
                itemView.setVisibility(View.INVISIBLE);
            }
        }

        container.addView(pages);
        return pages;
    }

    /**
     * Reads the follower from the row's tag, fills the avatar, name, post count and description,
     * and sets the tag again on the row and on the follow button so both click listeners can find
     * the follower.
     */
    private void bindFollower(View itemView) {
        final UserFollower follower = (UserFollower) itemView.getTag();
        if (follower == null) {
            return;
        }

        RemoteImageView iconImageView = (RemoteImageView) itemView.findViewById(com.umeng.R.id.icon);
        TextView nameView = (TextView) itemView.findViewById(R.id.a0s);
        TextView subjectNumView = (TextView) itemView.findViewById(R.id.a4o);
        TextView infoView = (TextView) itemView.findViewById(com.umeng.R.id.info);

        ImageView userTagImageView = (ImageView) itemView.findViewById(R.id.sm);
        ReactionBinder.setIconForType(userTagImageView, follower.fromType, 1, false);

        iconImageView.loadUrl(follower.userAvatar, R.drawable.s7);
        nameView.setText(follower.userName);
        subjectNumView.setText(String.format(Locale.CHINESE, "发帖: %s", NumberFormatUtils.formatWan(follower.subjectNum)));
        infoView.setText(follower.userDescription);

        View followViewGroup = itemView.findViewById(R.id.pf);
        // The follow button is shown only for users not yet followed.
        followViewGroup.setVisibility(follower.isFollow ? View.GONE : View.VISIBLE);

        itemView.setOnClickListener(profileClickListener);
        followViewGroup.setOnClickListener(followClickListener);

        itemView.setTag(follower);
        followViewGroup.setTag(follower);
    }

    @Override
    public int getCount() {
        if (followers != null) {
            // Ceiling division of the list size by perPage: 7 followers give 2 + 1 = 3 pages, 6
            // give exactly 2.
            return followers.size() / perPage + (followers.size() % perPage != 0 ? 1 : 0);
        }
        return 0;
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        return view == object;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        if (object instanceof LinearLayout) {
            LinearLayout pages = (LinearLayout) object;
            container.removeView(pages);
            activePages.remove(pages);
            recycledPages.add(pages);
        }

    }

    @Override
    public int getItemPosition(@NonNull Object object) {
        // Reporting every page as changed makes the pager drop its pages when the data changes,
        // instead of keeping them at their old positions.
        return POSITION_NONE;
    }

    /**
     * The clicked row's tag holds the follower set in bindFollower.
     */
    private View.OnClickListener profileClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            UserFollower follower = (UserFollower) v.getTag();
            // 进入个人主页埋点
            Analytics.trackEventWithTwoValues("forum_follow_recmd_head_c",
                    AccountManager.getInstance().getUser().getUserId(),
                    follower.userId);

            // 进入个人主页
            MoreRouter.openMyHomePage(v.getContext(), follower.userId, false);
        }
    };

    /**
     * The clicked view is the follow button, whose tag is set in bindFollower.
     */
    private View.OnClickListener followClickListener = new View.OnClickListener() {
        @Override
        public void onClick(final View v) {
            final UserFollower follower = (UserFollower) v.getTag();

            // 关注按钮埋点
            Analytics.trackEventWithTwoValues("forum_follow_recmd_follow_c",
                    AccountManager.getInstance().getUser().getUserId(),
                    follower.userId);

            // 直接关注这个用户
            FollowModel.getInstance().followUser(follower.userId, new ResultCallback<ResultType>() {
                @Override
                public void onSuccess(int result, ResultType resultType, boolean isLocal) {
                    ToastUtils.showToast(R.string.hl);
                    // Marking the follower as followed makes any later bindFollower keep this
                    // button hidden.
                    follower.isFollow = true;
                    v.setVisibility(View.GONE);
                }

                @Override
                public void onFail(int result, String msg) {
                    ToastUtils.showToast(msg);
                }
            });
        }
    };
}
