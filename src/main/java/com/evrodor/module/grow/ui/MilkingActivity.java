/*
 * Opens the recording screen for type 4400 without a category picker: it hides the content area,
 * builds a fixed GrowToolCategory with that code, marks it selected, and hosts MilkRecordFragment.
 * The fragment's bundle carries childId, record, the selected category and the title path, all
 * taken from BaseRecordActivity state.
 */
package com.evrodor.module.grow.ui;

import android.os.Bundle;
import android.view.View;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.evrodor.module.base.model.vo.GrowToolCategory;
import com.evrodor.yeemiao.R;

@Route(path = "/grow/activity/record/4400")
public class MilkingActivity extends BaseRecordActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        hideContent();
        setTitle("记录妈妈挤奶");
        loadTimingCount();
    }

    private void loadTimingCount() {
        contentLayout.setVisibility(View.GONE);
        // The category is built locally with code 4400 rather than chosen from a list, so the
        // fragment always receives this one type.
        GrowToolCategory category = new GrowToolCategory();
        category.setTypeCode(4400);
        category.setTypeDesc("妈妈挤奶");
        setSelectedCategory(category);
        Bundle bundle = new Bundle();
        bundle.putLong("childId", childId);
        bundle.putSerializable("record", record);
        bundle.putSerializable("category", getSelectedCategory());
        bundle.putSerializable("path", getTitleHelper());
        contentFragment = getOrAddFragment(R.id.jr, MilkRecordFragment.class, bundle);
    }

}
