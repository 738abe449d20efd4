/*
 * Record screen fixed to one recipe-feeding category: it builds a category with code 4004 itself
 * instead of loading one, and shows RecipeFeedingFragment with the child id, record, category and
 * navigation path.
 */
package com.evrodor.module.grow.ui;

import android.os.Bundle;
import android.view.View;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.evrodor.module.base.model.vo.GrowToolCategory;
import com.evrodor.yeemiao.R;

@Route(path = "/grow/activity/record/feeding_recipe")
public class FeedingRecipeActivity extends BaseRecordActivity {


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.hideContent();
        this.setTitle("记录辅食");
        // Needs hideContent first so contentLayout exists before it is shown.
        this.openRecipeFragment();
    }


    private void openRecipeFragment(){
        this.contentLayout.setVisibility(View.VISIBLE);


        GrowToolCategory category = new GrowToolCategory();

        category.setTypeCode(4004);
        category.setTypeDesc("记录辅食");
        // Must be set before the bundle is built, since the bundle reads the category back through
        // getSelectedCategory.
        this.setSelectedCategory(category);
        Bundle bundle = new Bundle();
        bundle.putLong("childId", this.childId);
        bundle.putSerializable("record", this.record);
        bundle.putSerializable("category", this.getSelectedCategory());
        bundle.putSerializable("path", getTitleHelper());
        // The fragment goes into R.id.jr and is kept in contentFragment.
        contentFragment = this.getOrAddFragment(R.id.jr, RecipeFeedingFragment.class, bundle);
    }
}
