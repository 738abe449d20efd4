package com.evrodor.yeemiao.fragment;

import com.evrodor.yeemiao.activity.AddBabyGrowingRecordActivity;
import com.evrodor.module.base.model.db.DBGrowthData;

/**
 * Opens the edit screen for the currently selected growth record when the chart's tip is tapped.
 */
class GChartFragmentTipClickListener implements GChartFragment.GTipClickListener {
    final /* synthetic */ GChartFragment this$0;

    GChartFragmentTipClickListener(GChartFragment fragment) {
        this.this$0 = fragment;
    }

    @Override
    public void onClick() {
        // The selection index is -1 when nothing is selected, so the bounds check turns a tap
        // without a selection into a no-op.
        if((this.this$0.mCurrSelectIndex >= 0) && (this.this$0.mCurrSelectIndex < this.this$0.mGRecords.size())) {
            DBGrowthData currData = this.this$0.mGRecords.get(this.this$0.mCurrSelectIndex);
            DBGrowthData lastData = null;
            if((this.this$0.mGRecords != null) && (this.this$0.mGRecords.size() != 0)) {
                lastData = this.this$0.mGRecords.get(this.this$0.mGRecords.size() - 1);
            }

            // The record type passed is the chart type's ordinal plus one, so the first chart type
            // maps to 1.
            AddBabyGrowingRecordActivity.launchUpdate(this.this$0.getActivity(), this.this$0.mChildId, this.this$0.mChartType.ordinal() + 1, currData);
        }
    }
}
