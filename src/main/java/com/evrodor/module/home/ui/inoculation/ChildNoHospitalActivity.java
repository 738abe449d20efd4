/*
 * Screen shown when a child has no linked vaccination hospital, offering to pick one or to show a
 * hotline dialog. start puts the child id in the intent and adds FLAG_ACTIVITY_NEW_TASK, so it can
 * also be launched from a non-activity context. onCreate reads the id back and hands it to
 * hospital selection.
 */
package com.evrodor.module.home.ui.inoculation;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.evrodor.common.widget.dialog.AlertDialogs;
import com.evrodor.module.base.route.HospitalRouter;
import com.evrodor.module.base.ui.ActionBarActivity;
import com.evrodor.yeemiao.R;

/**
 * 孩子未关联接种医院时的提示页
 */
public class ChildNoHospitalActivity extends ActionBarActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ao);
        setTitle(R.string.s6);

        // Falls back to -1 if the extra is missing and is passed on unchanged.
        final long childId = getIntent().getLongExtra("childId", -1);
        findViewById(R.id.jm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Finishes before opening hospital selection, so this page is not left on the back
                // stack behind it.
                finish();
                HospitalRouter.openSelectVaccinationHospital(ChildNoHospitalActivity.this, childId);
            }
        });
        findViewById(R.id.jq).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialogs.showHotline(ChildNoHospitalActivity.this);
            }
        });
    }

    public static void start(Context context, long childId) {
        Intent intent = new Intent(context, ChildNoHospitalActivity.class);
        intent.putExtra("childId", childId);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
