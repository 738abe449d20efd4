/*
 * Opens the sleep record screen straight on its edit fragment. onCreate hides the base content,
 * titles the screen with the sleep type name, then builds a fixed sleep category. It hands that
 * category to SleepPlayEditFragment as arguments, with the child id, the record being edited and
 * the title helper.
 */
package com.evrodor.module.grow.ui;

import android.os.Bundle;
import android.view.View;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.evrodor.module.base.model.vo.GrowToolCategory;
import com.evrodor.module.base.model.vo.GrowthLog;
import com.evrodor.yeemiao.R;

/**
 * Record screen for code 4200 (sleep), which the growth tools open through GrowRouter.openRecord.
 * Sleep has no sub-types, so the category grid stays hidden and SleepPlayEditFragment records the
 * 4200 category itself, by timer or by hand.
 */
@Route(path = "/grow/activity/record/4200")
public class SleepingActivity extends BaseRecordActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        hideContent();
        setTitle("记录" + GrowthLog.getTypeName(GrowthLog.Type.SLEEPING));
        showSleepFragment();
    }

    private void showSleepFragment() {
        // The fragment has its own save button, so the base layout's action area stays hidden.
        contentLayout.setVisibility(View.GONE);
        GrowToolCategory category = new GrowToolCategory();
        category.setTypeCode(GrowthLog.Type.SLEEPING);
        category.setTypeDesc(GrowthLog.getTypeName(GrowthLog.Type.SLEEPING));
        // The category is stored on the activity before the bundle is built, because the bundle
        // reads it back through getSelectedCategory.
        setSelectedCategory(category);
        Bundle bundle = new Bundle();
        bundle.putLong("childId", childId);
        bundle.putSerializable("record", record);
        bundle.putSerializable("category", getSelectedCategory());
        bundle.putSerializable("path", getTitleHelper());
        // getOrAddFragment is given the container id, the fragment class and the arguments, and
        // its result is kept in contentFragment.
        contentFragment = getOrAddFragment(R.id.jr, SleepPlayEditFragment.class, bundle);
    }
}
