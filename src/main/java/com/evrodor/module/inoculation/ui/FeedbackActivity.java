/*
 * Entry screen for vaccination feedback, reached by its route path. It asks the server for the
 * child's feedback state, and the returned state code chooses what to show. The options are an
 * error with a hospital-picker action, a not-available message, the existing feedback in
 * InoculationFeedbackFragment2, or the submit form in InoculationFeedbackFragment. The empty view
 * stays in its empty layout until the response arrives and is hidden once a fragment is added to
 * the jw container.
 */
package com.evrodor.module.inoculation.ui;

import android.os.Bundle;
import android.view.View;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.evrodor.common.widget.EmptyView;
import com.evrodor.module.base.api.ApiException;
import com.evrodor.module.base.api.TypedApiCallback;
import com.evrodor.module.base.api.response.ApiResponse;
import com.evrodor.module.base.api.response.result.ResultFeedbackState;
import com.evrodor.module.base.model.inoculation.feedback.FeedbackApi;
import com.evrodor.module.base.model.account.AccountManager;
import com.evrodor.module.base.model.vo.InoculationFeedback;
import com.evrodor.module.base.route.HospitalRouter;
import com.evrodor.module.base.ui.ActionBarActivity;
import com.evrodor.yeemiao.R;

@Route(path = "/vaccine/activity/vaccine_feedback")
public class FeedbackActivity extends ActionBarActivity {

    private EmptyView emptyView;
    private long childId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.di);
        setTitle("接种反馈");
        emptyView = findViewById(R.id.mt);
        emptyView.showEmptyLayout();

        // A missing childId extra (-1) falls back to the account's current child.
        childId = getIntent().getLongExtra("childId", -1);
        if (childId == -1) {
            childId = AccountManager.getInstance().getUser().getCurrentChildId();
        }
        FeedbackApi.fetchFeedbackState(childId, new TypedApiCallback<ResultFeedbackState>() {
            @Override
            public void onSuccess(ApiResponse<ResultFeedbackState> response) {
                ResultFeedbackState data = response.getData();
                // State codes other than 1 to 4 leave the empty layout on screen.
                if (data.state == 1) {
                    emptyView.showErrorStatus("请设置接种单位", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            HospitalRouter.openSelectVaccinationHospital(FeedbackActivity.this, childId);
                            // This screen closes after opening the hospital picker, so coming back
                            // from the picker does not land on this error.
                            finish();
                        }
                    });
                } else if (data.state == 2) {
                    emptyView.showStatusAction(R.drawable.r7, "该门诊暂未开通接种反馈", null);
                } else if (data.state == 3) {
                    // State 3 shows the detail only when a feedback object came with it; without
                    // one the form is shown, as for state 4.
                    if (data.feedbackVo != null) {
                        showFeedbackDetail(data.feedbackVo);
                    } else {
                        showSubmitForm();
                    }
                } else if (data.state == 4) {
                    showSubmitForm();
                }
            }

            @Override
            public void onError(ApiException exception) {
                // Errors show the exception detail with no retry action.
                emptyView.showErrorStatus(exception.getDetail(), null);
            }
        });
    }

    @Override
    protected void initPage() {
        startPage("tag_inoculation_feedback");
    }

    private void showSubmitForm() {
        setTitle("提交反馈");
        Bundle bundle = new Bundle();
        bundle.putLong("childId", childId);
        // The child id goes in a Bundle so the fragment works on the same child this screen
        // resolved.
        getOrAddFragment(R.id.jw, InoculationFeedbackFragment.class, bundle);
        emptyView.hide();
    }

    private void showFeedbackDetail(InoculationFeedback inoculationFeedbackVo) {
        setTitle("反馈详情");
        Bundle bundle = new Bundle();
        bundle.putLong("childId", childId);
        bundle.putSerializable("data", inoculationFeedbackVo);
        getOrAddFragment(R.id.jw, InoculationFeedbackFragment2.class, bundle);
        emptyView.hide();
    }

    @Override
    public void onBackPressed() {
        handleExit();
    }
}
