/*
 * Handles type 5 feedback, for a child who is ill and cannot be vaccinated on time. The server is
 * asked for a matching reason, and a returned reason's result message is shown through the
 * inherited contact dialog. Otherwise a confirm dialog asks whether to report to the clinic,
 * optionally with a contact-doctor action. Confirming it submits a fixed postpone reason.
 */
package com.evrodor.module.message.feedback;

import android.view.View;

import com.evrodor.common.util.HelpLinkUtils;
import com.evrodor.common.util.StringUtils;
import com.evrodor.common.widget.dialog.DialogListener;
import com.evrodor.common.widget.dialog.IconTextDialog;
import com.evrodor.module.base.api.ApiException;
import com.evrodor.module.base.api.TypedApiCallback;
import com.evrodor.module.base.api.response.ApiResponse;
import com.evrodor.module.base.model.account.AccountManager;
import com.evrodor.module.base.model.inoculation.feedback.FeedbackApi;
import com.evrodor.module.base.model.vo.Hospital;
import com.evrodor.module.base.model.vo.InoculationFeedbackReason;
import com.evrodor.module.base.ui.BaseActivity;
import com.evrodor.yeemiao.R;

import java.util.List;

/**
 * 宝宝生病异常反馈Handler
 */
public class ReasonFeedbackType5 extends BaseFeedbackHandler {

    final int type = 5;

    public ReasonFeedbackType5(BaseActivity activity) {
        super(activity);
    }

    public void submitFeedback(final Long childId, final String remark, final List<String> symptoms) {
        activity.showLoading();
        FeedbackApi.fetchFeedbackReason(childId, symptoms, remark, type, new TypedApiCallback<InoculationFeedbackReason>() {
            @Override
            public void onSuccess(ApiResponse<InoculationFeedbackReason> response) {
                // Loading is hidden before either branch, since both branches only open dialogs.
                activity.hideLoading();
                if (response.getData() == null) {
                    // The hospital is read once and captured by the contact-doctor callback, which
                    // reads its name and telephone at click time.
                    Hospital hospital = AccountManager.getInstance().getUser().getChild(childId).getVaccinationHospital();
                    IconTextDialog.ConfirmDialogBuilder builder = new IconTextDialog.ConfirmDialogBuilder(activity);
                    builder.setTitle("宝宝生病不能及时接种,是否反馈给门诊？");
                    builder.setConfirmText("反馈");
                    // The contact-doctor action is added only when the hospital exists and has a
                    // non-empty telephone.
                    if (hospital != null && !StringUtils.isEmpty(hospital.getTelephone())) {
                        builder.setText("联系医生");
                        builder.setTextStyle(R.style.g5);
                        builder.setCallback(new IconTextDialog.ViewClickListener() {
                            @Override
                            public void onViewClick(View v) {
                                HelpLinkUtils.showMessageDialog(activity, hospital.getName(), hospital.getTelephone());
                            }
                        });
                    }
                    // Only onConfirm is overridden, so only the confirm button submits the
                    // feedback.
                    builder.setCallback(new DialogListener.DialogCallback() {
                                    @Override
                                    public boolean onConfirm() {
                                        postponeWithReason(childId, remark, symptoms);
                                        return super.onConfirm();
                                    }
                                });
                    builder.buildDialog().show();
                } else {
                    showContactDialog(childId, response.getData().result);
                }
            }

            @Override
            public void onError(ApiException error) {
                super.onError(error);
                activity.hideLoading();
            }


        });
    }

    /**
     * 暂不接种
     */
    private void postponeWithReason(Long childId, String remark, List<String> symptoms) {

        // Submits with type 5, a fixed reason text, feedback element 8 and a fixed message saying
        // the clinic has been informed; that message becomes the inherited dialog's text.
        submitFeedback(childId, remark, symptoms, type, "宝宝生病，暂不接种", 8, "宝宝已经向门诊反馈过。\n若有症状可等待身体恢复后记得及时接种哦~");
    }

}
