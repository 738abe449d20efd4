/*
 * Hosts InoculationFeedbackFragment2 for one feedback record, forwarding the launching intent's
 * extras ("id" and "childId" when opened from the list or after appending). It also adds an
 * action-bar button that opens the feedback record list.
 */
package com.evrodor.module.inoculation.ui;

import android.os.Bundle;
import android.view.View;

import com.evrodor.common.widget.dialog.ActionBarHost;
import com.evrodor.module.base.route.VaccineFeedbackRouter;
import com.evrodor.module.base.ui.ActionBarActivity;
import com.evrodor.yeemiao.R;

public class FeedbackDetailActivity extends ActionBarActivity {


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.b7);
        setTitle("反馈详情");
        getOrAddFragment(R.id.jw, InoculationFeedbackFragment2.class, getIntent().getExtras());
        addButton(new ActionBarHost.ButtonConfig("反馈记录", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                VaccineFeedbackRouter.openVaccineFeedbackList(FeedbackDetailActivity.this,false);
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
