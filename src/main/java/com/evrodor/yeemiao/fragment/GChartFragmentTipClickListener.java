/*
 * Handles a click on the chart tip by opening the record editor for the selected growth record of
 * this fragment's child and chart type.
 */
package com.evrodor.yeemiao.fragment;

import com.evrodor.yeemiao.activity.AddBabyGrowingRecordActivity;
import com.evrodor.module.base.model.db.DBGrowthData;

class GChartFragmentTipClickListener implements GChartFragment.GTipClickListener {
    final GChartFragment fragment;

    GChartFragmentTipClickListener(GChartFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick() {
        // A selection index of -1, as set on touch-down or recentering, means nothing is selected,
        // so the click does nothing.
        if((this.fragment.mCurrSelectIndex >= 0) && (this.fragment.mCurrSelectIndex < this.fragment.mGRecords.size())) {
            DBGrowthData currData = this.fragment.mGRecords.get(this.fragment.mCurrSelectIndex);
            DBGrowthData lastData = null;
            if((this.fragment.mGRecords != null) && (this.fragment.mGRecords.size() != 0)) {
                lastData = this.fragment.mGRecords.get(this.fragment.mGRecords.size() - 1);
            }

            // The chart type is passed one-based: ordinal 0 becomes 1.
            AddBabyGrowingRecordActivity.launchUpdate(this.fragment.getActivity(), this.fragment.mChildId, this.fragment.mChartType.ordinal() + 1, currData);
        }
    }
}
