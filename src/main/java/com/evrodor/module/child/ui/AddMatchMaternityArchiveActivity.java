/*
 * Hosts MaternityMatchFragment in content_frame and hands it the intent extras unchanged. The
 * launch method writes regionId, region_type, child_birth and child_phone, which are the extras
 * the fragment receives.
 */
package com.evrodor.module.child.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.evrodor.module.base.ui.ActionBarActivity;
import com.evrodor.yeemiao.R;

public class AddMatchMaternityArchiveActivity extends ActionBarActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_match_maternity_archive);


        Bundle bundle = getIntent().getExtras();
        // The whole extras bundle becomes the fragment's arguments, so the keys written by launch
        // must match the ones the fragment reads.
        replaceFragment(R.id.content_frame, MaternityMatchFragment.class, bundle);
    }

    public static void launch(Activity activity, long regionId, int regionType, String childBirth, String childPhone) {
        Intent intent = new Intent(activity, AddMatchMaternityArchiveActivity.class);
        intent.putExtra("regionId", regionId);
        intent.putExtra("region_type", regionType);
        intent.putExtra("child_birth", childBirth);
        intent.putExtra("child_phone", childPhone);
        activity.startActivity(intent);
    }

    @Override
    protected void initPage() {
        startPage("add_baby");
    }

    @Override
    public void onBackPressed() {
        // Back presses go to finishPage instead of the default back handling.
        finishPage();
    }
}
