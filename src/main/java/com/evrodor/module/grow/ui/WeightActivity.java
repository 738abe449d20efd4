/*
 * Opens the growth-record editor fixed to the weight category. After the base setup, it builds a
 * GrowToolCategory with type code 4500 and stores it as the selected category. It then passes the
 * child id, record and category to a GrowRecordEditFragment placed in the R.id.jr container.
 */
package com.evrodor.module.grow.ui;

import android.os.Bundle;
import android.view.View;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.evrodor.module.base.model.vo.GrowToolCategory;
import com.evrodor.module.grow.ui.fragment.GrowRecordEditFragment;
import com.evrodor.yeemiao.R;

/**
 * 记录体重
 */
@Route(path = "/grow/activity/record/4500")
public class WeightActivity extends BaseRecordActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The base setup runs first because the record view and the fields read below
        // (contentLayout, childId, record) come from the base class.
        super.onCreate(savedInstanceState);
        hideContent();
        setTitle("记录体重");
        addRecordFragment();
    }

    private void addRecordFragment() {
        contentLayout.setVisibility(View.VISIBLE);
        // The category is built here, not picked by the user, so this screen's editor always
        // receives code 4500.
        GrowToolCategory category = new GrowToolCategory();
        category.setTypeCode(4500);
        category.setTypeDesc("体重");
        setSelectedCategory(category);

        Bundle bundle = new Bundle();
        bundle.putLong("childId", childId);
        bundle.putSerializable("record", record);
        bundle.putSerializable("category", getSelectedCategory());

        contentFragment = getOrAddFragment(R.id.jr, GrowRecordEditFragment.class, bundle);
    }
}
