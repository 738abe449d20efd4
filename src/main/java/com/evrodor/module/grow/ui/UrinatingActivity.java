/*
 * Record screen for stool and urine status with up to two category tabs. After the base views are
 * set up it hides the time row, listens for category picks and loads the categories. A pick with a
 * type code different from the current one makes that category current and adds the status
 * fragment for 4101 or the detail fragment for 4102.
 */
package com.evrodor.module.grow.ui;

import android.os.Bundle;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.evrodor.module.base.model.db.DBGrowToolCategory;
import com.evrodor.yeemiao.R;

@Route(path = "/grow/activity/record/diaper")
public class UrinatingActivity extends BaseRecordActivity {

    @Override
    protected void initViews() {
        super.initViews();
        this.setTitle("记录大小便");
        this.setCategoryTitle("大小便状态");
        this.setTimeVisible(false);
        this.categorySelector.setOnCategorySelectedListener(category -> {
            handleCategory(category);
        });
        this.loadCategories();
    }

    private void handleCategory(DBGrowToolCategory category) {
        if (category != null) {
            // A null category or a repeat of the current code is dropped, so tapping the active
            // tab does not add its fragment again.
            if (this.getCurrentCategory() == null || this.getCurrentCategory().getTypeCode() != category.getTypeCode()) {
                this.switchCategory(category);
            }
        }
    }

    private void switchCategory(DBGrowToolCategory category) {

        this.setCurrentCategory(category);
        // Any code besides 4101 and 4102 is still stored as current, yet no fragment is added for
        // it.
        switch (category.getTypeCode()) {
            case 4101:
                this.openStatusFragment();
                break;
            case 4102:
                this.openDetailFragment();
                break;

        }
    }


    /**
     * Adds a fresh fragment into R.id.k_ on every switch and keeps it as currentFragment; the
     * bundle passes child id, record, current category and path.
     */
    private void openStatusFragment() {
        Bundle bundle = new Bundle();
        bundle.putLong("childId", this.childId);
        bundle.putSerializable("record", this.record);
        bundle.putSerializable("category", this.getCurrentCategory());
        bundle.putSerializable("path", getTitleHelper());
        this.currentFragment = this.addFragment(R.id.k_, DiaperStatusFragment.class, bundle);
    }

    private void openDetailFragment() {
        Bundle bundle = new Bundle();
        bundle.putLong("childId", this.childId);
        bundle.putSerializable("record", this.record);
        bundle.putSerializable("category", this.getCurrentCategory());
        bundle.putSerializable("path", getTitleHelper());
        this.currentFragment = this.addFragment(R.id.k_, DiaperDetailFragment.class, bundle);
    }

    /**
     * 最多两个tab分类
     */
    @Override
    protected int getMaxCategoryCount() {
        return 2;
    }


}
