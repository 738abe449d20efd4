/*
 * Submits an abnormal-vaccination feedback for a child. On success it records the child as staying
 * under observation from today and shows a dialog with the given result message. That dialog
 * offers a contact-doctor action when the child's vaccination hospital has a telephone number, and
 * is otherwise a plain confirm dialog. The type-specific handlers extend this class and reuse both
 * methods; the loading indicator is shown before the request and hidden on both success and error.
 */
package com.evrodor.module.message.feedback;

import android.view.View;

import com.evrodor.common.util.DateUtils2;
import com.evrodor.common.util.HelpLinkUtils;
import com.evrodor.common.util.StringUtils;
import com.evrodor.common.widget.dialog.IconTextDialog;
import com.evrodor.module.base.api.ApiException;
import com.evrodor.module.base.api.TypedApiCallback;
import com.evrodor.module.base.api.response.ApiResponse;
import com.evrodor.module.base.model.account.AccountManager;
import com.evrodor.module.base.model.inoculation.feedback.FeedbackApi;
import com.evrodor.module.base.model.vo.Child;
import com.evrodor.module.base.model.vo.Hospital;
import com.evrodor.module.base.ui.BaseActivity;
import com.evrodor.yeemiao.R;

import java.util.List;

/**
 * 异常反馈反馈基础类
 */
public class BaseFeedbackHandler {

    BaseActivity activity;

    public BaseFeedbackHandler(BaseActivity activity) {
        this.activity = activity;
    }

    public void submitFeedback(final Long childId, String remark, List<String> symptom, int type, String reason, long feedbackElementId, final String toastMessage) {
        activity.showLoading();
        FeedbackApi.submitFeedback(childId, remark, reason, symptom, type, feedbackElementId, new TypedApiCallback<Void>() {

            // Sets today's date as the child's stay-observed date; onSuccess calls it too, so the
            // update happens whether or not the page is still showing.
            @Override
            public void onSuccessWhenActivityFinishing(ApiResponse<Void> response) {
                // 当前页面已经销毁，需要修改状态
                AccountManager.getInstance().getUser().getChild(childId).setStayObserved(DateUtils2.getCurrentDate());
            }

            @Override
            public void onSuccess(ApiResponse<Void> response) {
                // Loading is hidden before any dialog appears.
                activity.hideLoading();
                onSuccessWhenActivityFinishing(response);
                showContactDialog(childId, toastMessage);
            }

            @Override
            public void onError(ApiException error) {
                super.onError(error);
                activity.hideLoading();
            }

        });
    }

    /**
     * Falls back to a single-button dialog with the message whenever the child, its vaccination
     * hospital or the telephone is missing.
     */
    public void showContactDialog(long childId, String toastMessage) {
        final Child child = AccountManager.getInstance().getUser().getChild(childId);
        if (child != null && child.getVaccinationHospital() != null) {
            Hospital hospital = child.getVaccinationHospital();
            final String name = hospital.getName();
            final String telephone = hospital.getTelephone();
            if (!StringUtils.isEmpty(hospital.getTelephone())) {
                IconTextDialog dialog = new IconTextDialog.ConfirmDialogBuilder(activity)
                        .setText("联系医生")
                        .setTextStyle(R.style.g5)
                        .setCallback(new IconTextDialog.ViewClickListener() {
                            @Override
                            public void onViewClick(View v) {
                                HelpLinkUtils.showMessageDialog(activity, name, telephone);
                            }
                        })
                        .setTitle(toastMessage)
                        .setButtons(1)
                        .build();
                dialog.show();
                // Returning here keeps the fallback dialog from also being shown.
                return;
            }
        }
        IconTextDialog.present(activity, toastMessage, "确定", null);
    }
}
