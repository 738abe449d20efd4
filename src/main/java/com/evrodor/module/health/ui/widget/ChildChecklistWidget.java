/*
 * Shows a checklist of point-earning tasks from a PointRuleData tag: a header with title and
 * description, plus one TaskItemView row per rule. bind reuses rows already in the container, adds
 * rows only when there are more rules, and hides surplus rows, so the container grows but never
 * shrinks. Each filled row carries its 1-based index as its view tag, which onTaskClick and onShow
 * send as the event type. The more link and every task row navigate under the path that setPath
 * extends with a fixed checklist segment.
 */
package com.evrodor.module.health.ui.widget;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

import com.evrodor.common.widget.list.RangeKey;
import com.evrodor.module.base.analytics.Analytics;
import com.evrodor.module.base.analytics.EventBuilder;
import com.evrodor.module.base.analytics.UrlBuilder;
import com.evrodor.module.base.camera.WebNavigator;
import com.evrodor.module.base.model.vo.PointRuleItem;
import com.evrodor.module.base.route.PointsRouter;
import com.evrodor.module.base.widget.PagerVisibilityOwner;
import com.evrodor.module.base.widget.item.BaseItemView;
import com.evrodor.module.health.model.PointRuleData;
import com.evrodor.yeemiao.R;

import java.util.List;

/**
 * 育儿清单
 */
public class ChildChecklistWidget extends BaseItemView<RangeKey> {

    private HealthModuleTitleView titleView;
    private LinearLayout taskContainer;
    /**
     * Last bound data; the more link reads its title when building the navigation path.
     */
    private PointRuleData checklistData;

    public ChildChecklistWidget(Context context, PagerVisibilityOwner owner) {
        super(context, owner);
    }

    @Override
    public void setPath(UrlBuilder urlBuilder) {
        super.setPath(UrlBuilder.createChild(urlBuilder, "育儿清单"));
    }

    @Override
    public void init() {
        super.init();
        titleView = findViewById(R.id.afk);
        taskContainer = findViewById(R.id.afj);
        titleView.setModuleMoreOnClickListener(this::onMoreClick);
    }

    private void onMoreClick(View view) {
        // checklistData is only set once bind gets a PointRuleData tag, so a click before that
        // reads a null field.
        PointsRouter.openMyPoints(getContext(), UrlBuilder.createChild(getPath(), checklistData.title), false);
        Analytics.onEvent("yuerqingdan_more_c");
    }

    @Override
    public void bind(int position, RangeKey item) {
        super.bind(position, item);
        // A tag that is not PointRuleData leaves the previous rows and checklistData in place.
        if (!(item.tag instanceof PointRuleData)) {
            return;
        }
        checklistData = (PointRuleData) item.tag;
        titleView.setModuleTitleText(checklistData.title);
        titleView.setModuleSubtitleText(checklistData.description);
        List<PointRuleItem> ruleItems = checklistData.rules;
        int ruleCount = ruleItems.size();
        int childCount = taskContainer.getChildCount();
        // Loops to the larger of the row count and the rule count. With 3 existing rows and 5
        // rules, rows 0-2 are reused and 2 are created; with 5 rows and 2 rules, rows 2-4 are
        // hidden.
        for (int ti = 0, tic = Math.max(childCount, ruleCount); ti < tic; ti++) {
            TaskItemView taskItemView;
            if (ti < childCount) {
                // The cast requires every child of the container to be a TaskItemView.
                taskItemView = (TaskItemView) taskContainer.getChildAt(ti);
            } else {
                taskItemView = new TaskItemView(getContext());
                taskContainer.addView(taskItemView);
            }
            if (ti < ruleCount) {
                final PointRuleItem ruleItem = ruleItems.get(ti);
                taskItemView.setTaskTitle(ruleItem.name);
                taskItemView.setTaskPoints(ruleItem.pointDisplay);
                taskItemView.setTaskStatus(ruleItem.isDone);
                // The 1-based index stored as the tag is what the click and impression events
                // report as their type.
                taskItemView.setTag(ti + 1);
                // The listener is replaced on every bind, so a reused row always opens the rule it
                // now shows.
                taskItemView.setOnClickListener(view -> onTaskClick(ruleItem, view));
                taskItemView.setVisibility(VISIBLE);
            } else {
                taskItemView.setVisibility(GONE);
            }
        }
    }

    private void onTaskClick(PointRuleItem ruleItem, View view) {
        WebNavigator.open(getContext(), ruleItem.url, getPath(), false);
        EventBuilder.create("yuerqingdan_task_c")
                .withType(view.getTag())
                .send();
    }

    @Override
    protected void onShow() {
        super.onShow();
        // Only visible rows count as impressions, so rows hidden because there are fewer rules are
        // not reported.
        for (int ti = 0, tic = taskContainer.getChildCount(); ti < tic; ti++) {
            TaskItemView taskItemView = (TaskItemView) taskContainer.getChildAt(ti);
            if (taskItemView != null && taskItemView.getVisibility() == VISIBLE) {
                EventBuilder.create("yuerqingdan_task_s")
                        .withType(taskItemView.getTag())
                        .send();
            }
        }
    }

    @Override
    protected int getContentViewLayout() {
        return R.layout.il;
    }
}
