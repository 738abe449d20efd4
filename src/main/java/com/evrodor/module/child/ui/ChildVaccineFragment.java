/*
 * Behaves as VaccineRecordFragment, except that once its view is inflated it builds page
 * statistics tagged with the inherited childId and the page info id.
 */
package com.evrodor.module.child.ui;

import android.view.View;

import com.evrodor.module.vaccine.ui.VaccineRecordFragment;

public class ChildVaccineFragment extends VaccineRecordFragment {
    @Override
    public void onViewInflated(View view) {
        super.onViewInflated(view);
        getPageStats("")
                .withChildId(childId)
                .withId(getPageInfo().build());
    }
}
