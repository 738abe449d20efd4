/*
 * Group header row for point rules: binds a PointRuleGroup's name, optional description and
 * background, and logs a show event with the group id. When every item in the group has isShowDone
 * set, the title gains a done/total counter whose done part is colored. Otherwise the bare name is
 * shown.
 */
package com.evrodor.module.points.widget;

import android.content.Context;
import android.text.SpannableString;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.evrodor.common.util.SpanBuilder;
import com.evrodor.common.util.StringUtils;
import com.evrodor.common.widget.list.RangeKey;
import com.evrodor.module.base.analytics.Analytics;
import com.evrodor.module.base.model.vo.PointRuleGroup;
import com.evrodor.module.base.model.vo.PointRuleItem;
import com.evrodor.module.base.widget.PagerVisibilityOwner;
import com.evrodor.module.base.widget.item.BaseItemView;
import com.evrodor.yeemiao.R;

import java.util.Locale;

public class PointRuleGroupHolder extends BaseItemView<RangeKey> {
    TextView titleView;
    TextView descView;
    View backgroundView;

    public PointRuleGroupHolder(Context context, PagerVisibilityOwner owner) {
        super(context, owner);
    }

    @Override
    public void init() {
        super.init();
        titleView = findViewById(R.id.aa8);
        descView = findViewById(R.id.aa6);
        backgroundView = findViewById(R.id.aab);
    }

    @Override
    protected int getContentViewLayout() {
        return R.layout.m1;
    }

    @Override
    public void bind(int position, RangeKey key) {
        super.bind(position, key);
        if (key.tag instanceof PointRuleGroup) {
            PointRuleGroup group = (PointRuleGroup) key.tag;
            // A null or empty list falls to the else branch, which shows the plain name and the
            // other background drawable.
            if (group.list != null && group.list.size() > 0) {
                boolean canAllOper = true;
                int hasFinishedCount = 0;
                // The loop stops at the first item without isShowDone, so hasFinishedCount is only
                // meaningful when canAllOper stays true, which is the only case that reads it.
                for (PointRuleItem item : group.list) {
                    if (!item.isShowDone) {
                        canAllOper = false;
                        break;
                    } else {
                        if (item.isDone) {
                            hasFinishedCount++;
                        }
                    }
                }
                if (canAllOper) {
                    // Example: name "Daily" with items done, not done, done gives "Daily(2/3)".
                    // Because lastIndexOf finds the final '(' and '/', the colored range starts
                    // just after the last '(' and ends at the last '/', covering "2" even if the
                    // name itself contains those characters.
                    String text = String.format(Locale.CHINESE, "%1$s(%2$d/%3$d)", group.name, hasFinishedCount, group.list.size());
                    SpannableString spannable = new SpanBuilder(titleView.getContext()).text(text).setForegroundColor(ContextCompat.getColor(getContext(), R.color.e0),
                            text.lastIndexOf("(") + 1, text.lastIndexOf("/")).build();
                    titleView.setText(spannable);
                } else {
                    titleView.setText(group.name);
                }
                backgroundView.setBackgroundResource(R.drawable.az);
            } else {
                titleView.setText(group.name);
                backgroundView.setBackgroundResource(R.drawable.ax);
            }
            // An empty description hides the view with GONE rather than clearing its text, so the
            // row collapses when the group has none.
            if (!StringUtils.isEmpty(group.description)) {
                descView.setText(group.description);
                descView.setVisibility(VISIBLE);
            } else {
                descView.setVisibility(GONE);
            }
        }
    }

    @Override
    protected void onShow() {
        super.onShow();
        if (data.tag instanceof PointRuleGroup) {
            Analytics.trackEventWithValue("mydoudou_task_s", ((PointRuleGroup) data.tag).id);
        }
    }
}
