/*
 * Record screen for nutrient supplements with up to two category tabs. After the base views are
 * set up it hides the time row, listens for category picks and loads the categories. Picking a
 * category whose type code differs from the current one makes it current and adds the list
 * fragment for 5301 or the detail fragment for 5302.
 */
package com.evrodor.module.grow.ui;

import android.os.Bundle;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.evrodor.module.base.model.db.DBGrowToolCategory;
import com.evrodor.yeemiao.R;

@Route(path = "/grow/activity/record/nutrition")
public class NutrientsActivity extends BaseRecordActivity {


    @Override
    protected void initViews() {
        super.initViews();
        this.setTitle("记录营养素补充");
        this.setCategoryTitle("营养素补充");
        this.setTimeVisible(false);
        this.categorySelector.setOnCategorySelectedListener(category -> {
            handleCategory(category);
        });
        this.loadCategories();
    }

    private void handleCategory(DBGrowToolCategory category) {
        if (category != null) {
            // Null picks and re-picks of the current code are dropped, so the same fragment is not
            // added again.
            if (this.getCurrentCategory() == null || this.getCurrentCategory().getTypeCode() != category.getTypeCode()) {
                this.switchCategory(category);
            }
        }
    }

    private void switchCategory(DBGrowToolCategory category) {

        this.setCurrentCategory(category);
        // Codes other than 5301 and 5302 still become current but add no fragment.
        switch (category.getTypeCode()) {
            case 5301:
                this.openListFragment();
                break;
            case 5302:
                this.openDetailFragment();
                break;

        }
    }


    /**
     * Each switch adds a new fragment into R.id.k_ and keeps it as currentFragment; the bundle
     * carries the child, record, current category and path.
     */
    private void openListFragment() {
        Bundle bundle = new Bundle();
        bundle.putLong("childId", this.childId);
        bundle.putSerializable("record", this.record);
        bundle.putSerializable("category", this.getCurrentCategory());
        bundle.putSerializable("path", getTitleHelper());
        this.currentFragment = this.addFragment(R.id.k_, NutrientsListFragment.class, bundle);
    }

    private void openDetailFragment() {
        Bundle bundle = new Bundle();
        bundle.putLong("childId", this.childId);
        bundle.putSerializable("record", this.record);
        bundle.putSerializable("category", this.getCurrentCategory());
        bundle.putSerializable("path", getTitleHelper());
        this.currentFragment = this.addFragment(R.id.k_, NutrientsDetailFragment.class, bundle);
    }

    /**
     * 最多两个tab分类
     */
    @Override
    protected int getMaxCategoryCount() {
        return 2;
    }


}
