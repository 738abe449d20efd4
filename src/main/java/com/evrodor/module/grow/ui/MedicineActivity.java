/*
 * Screen for recording a medicine entry, fixed to type code 4800. onCreate sets the title and then
 * builds the category and the arguments for MedicineRecordFragment, which it places in the content
 * container.
 */
package com.evrodor.module.grow.ui;

import android.os.Bundle;
import android.view.View;

import com.evrodor.module.base.model.vo.GrowToolCategory;
import com.evrodor.yeemiao.R;

import com.alibaba.android.arouter.facade.annotation.Route;

@Route(path = "/grow/activity/record/4800")
public class MedicineActivity extends BaseRecordActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        hideContent();
        setTitle("记录用药");
        setupMedicineCategory();
    }

    private void setupMedicineCategory() {
        contentLayout.setVisibility(View.VISIBLE);
        GrowToolCategory category = new GrowToolCategory();
        category.setTypeCode(4800);
        category.setTypeDesc("用药");
        setSelectedCategory(category);

        Bundle bundle = new Bundle();
        bundle.putLong("childId", childId);
        bundle.putSerializable("record", record);
        // Read after setSelectedCategory, so the fragment's arguments carry the 4800 category
        // built above, together with the child id, the record and the title helper.
        bundle.putSerializable("category", getSelectedCategory());
        bundle.putSerializable("path", getTitleHelper());
        contentFragment = getOrAddFragment(R.id.jr, MedicineRecordFragment.class, bundle);
    }
}
