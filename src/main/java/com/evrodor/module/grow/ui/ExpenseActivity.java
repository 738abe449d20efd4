/*
 * Records a baby's expense. The base record screen's category grid, four columns wide, lets the
 * user pick an expense type. Each new pick becomes the selected category, and an ExpenseEditPage
 * is shown in the content container with the child id, record, category and title path as
 * arguments. Unlike feeding, changing category here asks for no confirmation.
 */
package com.evrodor.module.grow.ui;

import android.os.Bundle;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.evrodor.module.base.model.db.DBGrowToolCategory;
import com.evrodor.yeemiao.R;

/**
 *          记录花销
 */
@Route(path = "/grow/activity/record/4700")
public class ExpenseActivity extends BaseRecordActivity {

    @Override
    protected int spanCount() {
        return 4;
    }

    @Override
    protected void initViews() {
        super.initViews();
        setTitle("记录宝宝花销");
        setSubtitle("花销类型");
        toolAdapter.setItemClickListener(new ToolCategoryAdapter.ToolCategoryClickListener() {
            @Override
            public void onCategoryClick(DBGrowToolCategory category) {
                // A null category is ignored. A tap on the category whose type code is already
                // selected returns early, so the page is not rebuilt.
                if (category != null) {
                    // 如果用户点击的是同一个种类，不需要重复加载
                    if (getSelectedCategory() != null && getSelectedCategory().getTypeCode() == category.getTypeCode()) {
                        return;
                    }
                    handleCategory(category);
                }
            }
        });
        loadToolCategories();
    }
    private void handleCategory(DBGrowToolCategory category) {
        // The selection is stored first because loadTimingCount reads getSelectedCategory into the
        // page arguments.
        setSelectedCategory(category);
        loadTimingCount();
    }

    private void loadTimingCount() {
        // The arguments are built fresh on every pick, so the edit page always receives the
        // category that was just selected.
        Bundle bundle = new Bundle();
        bundle.putLong("childId", childId);
        bundle.putSerializable("record", record);
        bundle.putSerializable("category", getSelectedCategory());
        bundle.putSerializable("path", getTitleHelper());
        contentFragment = getOrAddFragment(R.id.jr, ExpenseEditPage.class, bundle);
    }
}
