/*
 * Tip card reminding the user to check the baby's health before vaccination; a click opens the
 * pre-check reminder for the child.
 */
package com.evrodor.module.home.ui.inoculation.tip;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.evrodor.module.base.analytics.Analytics;
import com.evrodor.module.base.model.share.AnalyticsTracker;
import com.evrodor.module.base.model.vo.Child;
import com.evrodor.module.base.route.MessageRouter;
import com.evrodor.yeemiao.R;

public class SelfCheckTip extends BaseTipView implements View.OnClickListener {
    public SelfCheckTip(Context context, long childId, DetailTextSetter detailTextSetter) {
        super(context, childId, detailTextSetter);
    }

    @Override
    protected int getContentViewLayout() {
        return R.layout.eu;
    }

    @Override
    void initViews() {
        setOnClickListener(this);
        // The hint text never changes, so it is set once here rather than in refresh.
        TextView tv = (TextView) findViewById(R.id.a2d);
        tv.setText("接种前请检查\n宝宝身体");
    }

    @Override
    public void refresh() {
        // Only the detail button label is updated on refresh.
        detailTextSetter.setDetailBtnText("自检");
    }

    @Override
    public void onTipClick(View v) {
        super.onTipClick(v);
        onClick(v);
    }

    @Override
    public void onClick(View v) {
        openSelfCheck();
    }

    private void openSelfCheck() {
        Child child = getChild();
        // Without a child, neither analytics event is logged and nothing opens.
        if (child == null) {
            return;
        }
        AnalyticsTracker.onEvent("e0394");
        MessageRouter.openPrecheckRemind(getContext(), child.getId());
        Analytics.onEvent("index_flow3_zijian_c");
    }

    @Override
    protected void onPageShown() {
        // This shown event pairs with the click events logged in openSelfCheck.
        super.onPageShown();
        Analytics.onEvent("index_flow3_zijian_s");
    }
}
