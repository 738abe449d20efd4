/*
 * Hosts GrowStatisticFragment full-screen for one record code and child, read from the "code"
 * (default 0) and "childId" (default -1) extras. The fragment also receives showSubCategory as
 * false and the title path.
 */
package com.evrodor.module.grow.ui;

import android.os.Bundle;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.evrodor.module.base.ui.ActionBarActivity;
import com.evrodor.module.grow.ui.fragment.GrowStatisticFragment;
import com.evrodor.yeemiao.R;

@Route(path = "/grow/activity/recordList/")
public class RecordListActivity extends ActionBarActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cv);
        setTitle("记录列表");
        int code = getIntent().getIntExtra("code", 0);
        Long chilId = getIntent().getLongExtra("childId", -1);

        Bundle bundle = new Bundle();
        bundle.putInt("code", code);
        bundle.putLong("childId", chilId);
        bundle.putBoolean("showSubCategory",false);
        bundle.putSerializable("path", getTitleHelper());
        getOrAddFragment(R.id.jr, GrowStatisticFragment.class, bundle);

    }

    @Override
    public void onBackPressed() {
        // Back just finishes the activity instead of calling the base class handling.
        finish();
    }
}
