/*
 * Topic-list page that reuses the parent's paging and, on each first-page load, may also fetch
 * users recommended for following and show them as the list header. Before fetching, it looks up
 * the record stored under "close_jlq_list_recommend_follow". The fetch runs when no record exists
 * or the record is at least three days old. The adapter it builds is kept in a field so the
 * asynchronous result can reach it. Showing and hiding the page also send analytics events.
 */
package com.evrodor.module.circle.ui;

import android.app.Activity;

import com.evrodor.common.widget.list.LoadType;
import com.evrodor.common.widget.ptr.PtrCheckHandler;
import com.evrodor.module.base.analytics.Analytics;
import com.evrodor.module.base.analytics.EventBuilder;
import com.evrodor.module.base.api.response.result.ResultRecommendUserToFollow;
import com.evrodor.module.base.model.db.DBOccurRecord;
import com.evrodor.module.base.model.db.DBSubjectCategory;
import com.evrodor.module.base.model.grow.ResultCallback;
import com.evrodor.module.base.model.occurrecord.OccurRecordCache;
import com.evrodor.module.base.model.account.FollowModel;
import com.evrodor.module.base.widget.PagerVisibilityOwner;
import com.evrodor.module.circle.adapter.ForumTopicAdapter;
import com.evrodor.module.circle.adapter.RecommendFollowAdapter;

import java.util.concurrent.TimeUnit;

public class CircleFollowListFragment extends CircleTopicListFragment {

    /**
     * Same object that createAdapter returns to the parent. The recommend-user callback writes its
     * header through this field.
     */
    private RecommendFollowAdapter followAdapter;


    @Override
    protected void onShown() {
        super.onShown();
        Analytics.trackEventWithValue("forum_follow_recmd_tab_c", userId);
    }

    @Override
    protected void onHidden() {
        super.onHidden();
        // Sent after the parent's hidden handling, with the current user id and how long the page
        // stayed visible.
        EventBuilder.create("forum_follow_recmd_list_v")
                .withId(userId)
                .withDuration(getStayDuration()).send();
    }


    @Override
    public void onPagerLoad(LoadType type, int page, int size) {
        super.onPagerLoad(type, page, size);
        // Only a first-page load may fetch recommendations, so later pages keep whatever header is
        // already set. Example: a record found 2 days old skips the fetch, while one 3 days old,
        // or no record at all, lets it run.
        if (page == 1) {
            DBOccurRecord record = OccurRecordCache.findCurrent("close_jlq_list_recommend_follow");
            if (record == null || OccurRecordCache.elapsedUnitsOf(record, TimeUnit.DAYS) >= 3) {
                loadRecommendUsers();
            }
        }
    }

    private void loadRecommendUsers() {
        FollowModel.getInstance().getRecommendUsers(new ResultCallback() {
            @Override
            public void onSuccess(int load, Object data, boolean fromCache) {
                applyRecommendUsers(load, (ResultRecommendUserToFollow) data, fromCache);
            }

            public void applyRecommendUsers(int load, ResultRecommendUserToFollow recommendUsers, boolean fromCache) {
                // An empty or missing list leaves the current header untouched rather than
                // clearing it. Failures in onFail are ignored the same way.
                if (recommendUsers != null && recommendUsers.recommendedList != null && recommendUsers.recommendedList.size() > 0) {
                    followAdapter.setHeader(recommendUsers);
                }
            }

            @Override
            public void onFail(int code, String reason) {

            }
        });
    }

    @Override
    protected ForumTopicAdapter createAdapter(Activity activity, DBSubjectCategory selectedCategory, String categoryName,
                                              PagerVisibilityOwner owner, PtrCheckHandler ptrLayout) {
        followAdapter = new RecommendFollowAdapter(this, selectedCategory, categoryName, owner, ptrLayout);
        return followAdapter;
    }

    @Override
    protected DBSubjectCategory createAllCategory(Long categoryId, int categoryLevel) {
        DBSubjectCategory category = super.createAllCategory(categoryId, categoryLevel);
        // Adds the follow flag to the root category that the parent builds. Its id, level and name
        // come from the base class.
        category.setIsFollowCategory(true);
        return category;
    }
}
