/*
 * Screen for recording a diaper change, reached by its route path. After the base views are set
 * up, it sets the titles, listens for category clicks and loads the categories. The chosen
 * category is shown as a DiaperRecordFragment in R.id.jr, in a grid of 3 columns.
 */
package com.evrodor.module.grow.ui;

import android.os.Bundle;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.evrodor.module.base.model.db.DBGrowToolCategory;
import com.evrodor.yeemiao.R;

@Route(path = "/grow/activity/record/4100")
public class DiaperActivity extends BaseRecordActivity {

    @Override
    protected void initViews() {
        super.initViews();

        setTitle("记录换尿布");
        setSubtitle("尿布状态");
        toolAdapter.setItemClickListener(new ToolCategoryAdapter.ToolCategoryClickListener() {
            @Override
            public void onCategoryClick(DBGrowToolCategory data) {

                // Null and repeat taps on the selected category are ignored, so the fragment is
                // only rebuilt when the category really changes.
                if (data != null && (getSelectedCategory() == null || getSelectedCategory().getTypeCode() != data.getTypeCode())) {

                    onCategorySelected(data);
                }
            }
        });

        loadToolCategories();
    }

    private void onCategorySelected(DBGrowToolCategory category) {

        setSelectedCategory(category);

        showRecordFragment();
    }

    private void showRecordFragment() {
        Bundle bundle = new Bundle();

        // The fragment gets the child, the existing record (possibly null), the chosen category
        // and the page path.
        bundle.putLong("childId", childId);
        bundle.putSerializable("record", record);
        bundle.putSerializable("category", getSelectedCategory());
        bundle.putSerializable("path", getTitleHelper());

        contentFragment = getOrAddFragment(R.id.jr, DiaperRecordFragment.class, bundle);
    }

    @Override
    protected int spanCount() {
        // The diaper categories are laid out in 3 columns instead of the base class's 4.
        return 3;
    }

}
