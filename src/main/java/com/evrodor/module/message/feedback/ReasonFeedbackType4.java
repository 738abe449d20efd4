/*
 * Handles type 4 feedback with a two-step lookup. The server is first asked for a reason for the
 * child, symptoms and remark. When it returns one, its result message goes straight to the
 * inherited contact dialog. When it returns none, the option list is loaded and the user's pick in
 * the reason dialog is submitted through the inherited submitFeedback, carrying the pick's reason
 * text, id and result message. The loading indicator shown at the start is hidden wherever the
 * chain stops.
 */
package com.evrodor.module.message.feedback;

import com.evrodor.common.util.DateUtils2;
import com.evrodor.common.util.StringUtils;
import com.evrodor.common.widget.dialog.DialogListener;
import com.evrodor.common.widget.dialog.IconTextDialog;
import com.evrodor.module.base.api.ApiException;
import com.evrodor.module.base.api.TypedApiCallback;
import com.evrodor.module.base.api.response.ApiResponse;
import com.evrodor.module.base.model.account.AccountManager;
import com.evrodor.module.base.model.inoculation.feedback.FeedbackApi;
import com.evrodor.module.base.model.inoculation.feedback.FeedbackReasonDialog;
import com.evrodor.module.base.model.vo.InoculationFeedbackReason;
import com.evrodor.module.base.ui.BaseActivity;

import java.util.List;

/**
 * 反馈类型为 4 的异常反馈Handler
 */
public class ReasonFeedbackType4 extends BaseFeedbackHandler {
    /**
     * Used for the reason lookup and for the final submission alike.
     */
    final int type = 4;

    public ReasonFeedbackType4(BaseActivity activity) {
        super(activity);
    }

    public void submitFeedback(final Long childId, final String remark, final List<String> symptoms) {
        activity.showLoading();
        FeedbackApi.fetchFeedbackReason(childId, symptoms, remark, type, new TypedApiCallback<InoculationFeedbackReason>() {
            @Override
            public void onSuccess(ApiResponse<InoculationFeedbackReason> response) {
                // No reason from the server means the user must choose one from the fetched
                // options.
                if (response.getData() == null) {
                    FeedbackApi.fetchFeedbackOptions(activity, new TypedApiCallback<List<InoculationFeedbackReason>>() {
                        @Override
                        public void onSuccess(ApiResponse<List<InoculationFeedbackReason>> response) {
                            // Hidden only here, after both requests succeed, so loading covers the
                            // whole lookup.
                            activity.hideLoading();
                            FeedbackReasonDialog dialog = new FeedbackReasonDialog(activity, childId, response.getData());
                            dialog.setListener(new FeedbackReasonDialog.OnReasonSelectedListener() {
                                @Override
                                public void onReasonSelected(final InoculationFeedbackReason reason) {
                                    // With window content, that text is shown in a two-button
                                    // dialog and submission runs from its onCancel callback.
                                    // Without it, the reason is submitted immediately and the
                                    // child's stay-observed date is set to today.
                                    if (!StringUtils.isEmpty(reason.windowContent)) {
                                        IconTextDialog.present(activity, reason.windowContent, "取消", "确定", new DialogListener.DialogCallback() {
                                            @Override
                                            public boolean onCancel() {
                                                submitFeedback(childId, remark, symptoms, type, reason.reason, reason.id, reason.result);
                                                return super.onCancel();
                                            }
                                        });

                                    } else {
                                        submitFeedback(childId, remark, symptoms, type, reason.reason, reason.id, reason.result);
                                        AccountManager.getInstance().getUser().getChild(childId).setStayObserved(DateUtils2.getCurrentDate());
                                    }
                                }
                            });
                            dialog.show();
                        }

                        @Override
                        public void onError(ApiException error) {
                            super.onError(error);
                            activity.hideLoading();
                        }
                    });
                } else {
                    activity.hideLoading();
                    // The result message of the returned reason is what the contact dialog shows.
                    showContactDialog(childId, response.getData().result);
                }
            }

            @Override
            public void onError(ApiException error) {
                // Either request failing runs the default error handling and then hides loading.
                super.onError(error);
                activity.hideLoading();
            }


        });
    }


}
