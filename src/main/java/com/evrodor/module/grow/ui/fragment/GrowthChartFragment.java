/*
 * Hosts one week chart: it reads the ResultGraphOrder from its arguments, builds a
 * GrowthWeekChartView bound to the account's current child and that order, and places it in a
 * container. When the fragment is shown or clicked, it logs the order's type name, but skips
 * analytics when no order was supplied.
 */
package com.evrodor.module.grow.ui.fragment;

import android.view.View;
import android.widget.FrameLayout;

import com.evrodor.module.base.analytics.Analytics;
import com.evrodor.module.base.model.account.AccountManager;
import com.evrodor.module.base.model.vo.GrowthLog;
import com.evrodor.module.base.model.vo.ResultGraphOrder;
import com.evrodor.module.base.ui.BaseFragment;
import com.evrodor.yeemiao.R;

public class GrowthChartFragment extends BaseFragment implements View.OnClickListener {

    public static final String ARG_RESULT_GRAPH_ORDER = "result_graph_order";

    private ResultGraphOrder graphOrder;

    @Override
    public void onViewInflated(View view) {
        graphOrder = (ResultGraphOrder) getArguments().getSerializable(ARG_RESULT_GRAPH_ORDER);

        long childId = AccountManager.getInstance().getUser().getCurrentChildId();

        FrameLayout weekContainer = (FrameLayout) view.findViewById(R.id.p8);

        GrowthWeekChartView weekChartView = new GrowthWeekChartView(getContext());
        // bind reads the order's fields, so the argument must be present.
        weekChartView.bind(childId, graphOrder);
        weekContainer.addView(weekChartView);
    }

    /**
     * -1 marks a missing order, and onShown and onClick skip analytics for it.
     */
    protected int getTypeCode() {
        return graphOrder != null ? graphOrder.typeCode : -1;
    }

    @Override
    protected void onShown() {
        super.onShown();
        int typeCode = getTypeCode();
        if (typeCode != -1) {
            Analytics.trackEventWithValue("newgrowth_chart_s", GrowthLog.getTypeName(typeCode));
        }
    }

    @Override
    public void onClick(View v) {
        int typeCode = getTypeCode();
        if (typeCode != -1) {
            Analytics.trackEventWithValue("newgrowth_chart_c", GrowthLog.getTypeName(typeCode));
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.h5;
    }
}
