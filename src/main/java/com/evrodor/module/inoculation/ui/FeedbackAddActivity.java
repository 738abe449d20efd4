/*
 * Hosts the feedback submit form InoculationFeedbackFragment, passing the launching intent's
 * extras to it unchanged, and adds an action-bar button that opens the feedback record list.
 */
package com.evrodor.module.inoculation.ui;

import android.os.Bundle;
import android.view.View;

import com.evrodor.common.widget.dialog.ActionBarHost;
import com.evrodor.module.base.route.VaccineFeedbackRouter;
import com.evrodor.module.base.ui.ActionBarActivity;
import com.evrodor.yeemiao.R;

public class FeedbackAddActivity extends ActionBarActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.b6);
        setTitle("提交反馈");
        // If the intent carries no extras, the fragment receives a null bundle.
        getOrAddFragment(R.id.jw, InoculationFeedbackFragment.class, getIntent().getExtras());
        addButton(new ActionBarHost.ButtonConfig("反馈记录", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                VaccineFeedbackRouter.openVaccineFeedbackList(FeedbackAddActivity.this,false);
            }
        }));
    }

    @Override
    protected void initPage() {
        startPage("tag_inoculation_feedback");
    }

    @Override
    public void onBackPressed() {
        handleExit();
    }

}
