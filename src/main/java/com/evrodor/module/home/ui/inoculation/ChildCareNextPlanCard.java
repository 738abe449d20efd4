/*
 * Card showing a child's next child-care plan with an optional bubble tip. refresh reads the plan
 * from the current child, binds it to the plan view and passes the plan's date tips to showTip.
 * The bubble is shown only while the child still needs the tip; tapping it hides it and clears
 * that flag on the child. Two clickable views open the health page or start adding a care record
 * for the stored plan, so the add action does nothing until refresh has found a plan. onShow sends
 * exposure events, including a tip event only if the bubble is visible at that moment.
 */
package com.evrodor.module.home.ui.inoculation;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewTreeObserver;

import com.evrodor.common.widget.BubbleTextView;
import com.evrodor.module.base.analytics.Analytics;
import com.evrodor.module.base.camera.WebNavigator;
import com.evrodor.module.base.model.child.ChildApi;
import com.evrodor.module.base.model.vo.Child;
import com.evrodor.module.base.model.vo.ChildCareNextPlan;
import com.evrodor.module.base.route.CareRouter;
import com.evrodor.module.home.widget.ChildCareNextPlanNormalView;
import com.evrodor.yeemiao.R;

public class ChildCareNextPlanCard extends BaseInoculationView implements View.OnClickListener {
    private ChildCareNextPlanNormalView planView;
    private BubbleTextView tipView;

    /**
     * Plan from the last refresh, used by the add-record click; becomes null if the child has no
     * plan, and is kept unchanged when getChild returns null.
     */
    private ChildCareNextPlan nextPlan;

    public ChildCareNextPlanCard(Context context, long childId) {
        super(context, childId);

    }


    @Override
    protected void initViews() {
        planView = (ChildCareNextPlanNormalView) findViewById(R.id.a1u);
        tipView = (BubbleTextView) findViewById(R.id.zt);
        // Dismissing also clears the child's need-tip flag, so showTip keeps the bubble hidden on
        // later refreshes of the same child object.
        tipView.setOnClickListener(v -> {
            tipView.setVisibility(GONE);
            Analytics.onEvent("shouye_tixing_c");
            Child child1 = getChild();
            if (child1 != null) {
                child1.setNeedTipChildCare(false);
            }
        });
        bindClickListeners();

    }


    @Override
    public void refresh() {
        super.refresh();
        Child child = getChild();
        if (child != null) {
            nextPlan = child.getChildCareNextPlan();
            if (nextPlan != null) {
                planView.bind(child, nextPlan);
                // Tips are handled only when the plan has date info; without it, the bubble keeps
                // whatever visibility it had before.
                if (nextPlan != null && nextPlan.cardDateInfo != null) {
                    showTip(nextPlan.cardDateInfo.tips);
                }
            }
        }

    }

    private void bindClickListeners() {
        findViewById(R.id.ak_).setOnClickListener(this);
        findViewById(R.id.alb).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.ak_) {
            Analytics.onEvent("shouye_erbaoshijianbiao_c");
            WebNavigator.open(getContext(), ChildApi.getHealthPageUrl(), (String) null, false);
        } else if (v.getId() == R.id.alb) {
            // The tap is ignored until refresh has stored a plan.
            if (nextPlan != null) {
                CareRouter.openAddHealthCareRecord(getContext(), childId, nextPlan.id);

            }
        }

    }

    private void showTip(String tips) {
        Child child = getChild();
        if (child == null) {
            tipView.setVisibility(GONE);
            return;
        }
        // The bubble needs both non-empty text and the child's need-tip flag; otherwise it is
        // hidden.
        if (!TextUtils.isEmpty(tips) && child.needTipChildCare()) {
            tipView.setText(tips);
            // 布局完成后按实际宽度重新调整气泡箭头位置
            tipView.getViewTreeObserver()
                    .addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                        @SuppressWarnings("deprecation")
                        @Override
                        public boolean onPreDraw() {
                            // The listener removes itself, so the arrow is re-placed once per
                            // showTip after the new text is measured. Returning false cancels this
                            // draw pass, and requestLayout in adjustArrow brings another.
                            tipView.getViewTreeObserver().removeOnPreDrawListener(this);
                            adjustArrow();
                            return false;
                        }
                    });
            // This immediate call uses the current measured width, which may still belong to the
            // old text; the pre-draw pass corrects it.
            adjustArrow();
            tipView.setVisibility(VISIBLE);
        } else {
            tipView.setVisibility(GONE);
        }
    }

    /**
     * Wider than dimension l0: the arrow goes at width minus l0, e.g. 300 - 200 = 100. Otherwise
     * it is centred as (width - ij) >> 1, e.g. width 150 and ij 20 give 65.
     */
    private void adjustArrow() {
        int limit = getResources().getDimensionPixelSize(R.dimen.l0);
        if (tipView.getMeasuredWidth() > limit) {
            tipView.setArrowPosition(tipView.getMeasuredWidth() - limit);
        } else {
            int l = getResources().getDimensionPixelSize(R.dimen.ij);
            tipView.setArrowPosition((tipView.getMeasuredWidth() - l) >> 1);
        }
        tipView.requestLayout();
    }

    @Override
    protected void onShow() {
        Analytics.onEvent("shouye_erbaokapian_s");
        // Visibility is checked at show time, so the tip event fires only if the bubble is on
        // screen.
        if (tipView.getVisibility() == View.VISIBLE) {
            Analytics.onEvent("shouye_tixing_s");
        }
    }

    @Override
    protected int getContentViewLayout() {
        return R.layout.en;
    }
}
