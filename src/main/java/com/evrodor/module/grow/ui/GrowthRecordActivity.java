/*
 * Sets up the record screen for one fixed category. The title and a GrowToolCategory are built
 * from the recordType the base activity read. The edit fragment is then added into the content
 * container, with its arguments stored under the keys that GrowRecordBaseFragment.onCreate reads.
 */
package com.evrodor.module.grow.ui;

import android.os.Bundle;
import android.view.View;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.evrodor.module.base.model.vo.GrowToolCategory;
import com.evrodor.module.base.model.vo.GrowthLog;
import com.evrodor.module.base.route.GrowRouter;
import com.evrodor.module.grow.ui.fragment.GrowRecordEditFragment;
import com.evrodor.yeemiao.R;

/**
 * The page GrowRouter.openRecord opens for weight, height and head circumference (4500, 4600, 5200)
 * and for their combined record (5000): a fixed-category record screen whose category is the
 * "type" extra, holding the weight/height/head form.
 */
@Route(path = GrowRouter.RECORD_5000)
public class GrowthRecordActivity extends BaseRecordActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        hideContent();
        setTitle(GrowthLog.getTypeName(recordType));
        contentLayout.setVisibility(View.VISIBLE);
        // The category is built from the type code alone, so it carries only the code and its
        // name.
        GrowToolCategory category = new GrowToolCategory();
        category.setTypeCode(recordType);
        category.setTypeDesc(GrowthLog.getTypeName(recordType));
        setSelectedCategory(category);

        Bundle bundle = new Bundle();
        bundle.putLong("childId", childId);
        // record may be null, which makes the fragment treat itself as a new record.
        bundle.putSerializable("record", record);
        bundle.putSerializable("category", getSelectedCategory());
        bundle.putSerializable("path", getTitleHelper());
        contentFragment = getOrAddFragment(R.id.jr, GrowRecordEditFragment.class, bundle);
    }
}
