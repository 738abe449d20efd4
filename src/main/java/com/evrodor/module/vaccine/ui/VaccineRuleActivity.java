/*
 * Only hosts VaccineSchedulesFragment in a container, passing the page's title helper under "path"
 * and no child id.
 */
package com.evrodor.module.vaccine.ui;

import android.os.Bundle;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.evrodor.module.base.ui.ActionBarActivity;
import com.evrodor.yeemiao.R;

/**
 * 接种参考: hosts VaccineSchedulesFragment (the vaccination rules of the current child's region),
 * the same page the vaccination book shows as a tab.
 */
@Route(path = "/vaccine/activity/vaccine_rule")
public class VaccineRuleActivity extends ActionBarActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vaccine_rule);
        // The vaccination book's title for this tab.
        setTitle(R.string.sa);
        // Added only on first creation; after recreation the fragment manager restores the
        // fragment itself, and adding it again would stack a second copy.
        if (savedInstanceState == null) {
            Bundle args = new Bundle();
            args.putSerializable("path", getTitleHelper());
            // No childId is put, so the fragment shows the current child's region.
            addFragment(R.id.vaccine_rule_container, new VaccineSchedulesFragment(), "rules", args, false);
        }
    }
}
