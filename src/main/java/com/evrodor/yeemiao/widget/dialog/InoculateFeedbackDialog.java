/*
 * Chains two requests. show fetches the reason options and opens a FeedbackReasonDialog with them;
 * a picked reason triggers submit, which posts the answer and, on success, updates the cached
 * Child, shows a toast and posts the event. The child id and reminder date travel unchanged from
 * show through the listener into submit, and nothing is stored between calls.
 */
package com.evrodor.yeemiao.widget.dialog;

import android.app.Activity;

import com.evrodor.module.base.api.TypedApiCallback;
import com.evrodor.module.base.api.response.ApiResponse;
import com.evrodor.module.base.model.account.AccountManager;
import com.evrodor.module.base.model.inoculation.feedback.FeedbackApi;
import com.evrodor.module.base.model.inoculation.feedback.FeedbackReasonDialog;
import com.evrodor.module.base.model.vo.Child;
import com.evrodor.module.base.model.vo.InoculationFeedbackReason;
import com.evrodor.yeemiao.event.InoculateMsgFeedbackEvent;
import com.evrodor.yeemiao.util.ToastMaster;

import org.greenrobot.eventbus.EventBus;

import java.util.List;

/**
 * Feedback on an inoculation reminder ("not inoculated" / "overdue"): the user picks a reason from
 * the server's options (the current FeedbackReasonDialog); the answer is sent for the reminder's
 * date, kept on the child (Child.getInoculateFeedback) and announced by InoculateMsgFeedbackEvent.
 */
public class InoculateFeedbackDialog {

    public static void show(final Activity activity, final long childId, final String inoculateDate, long messageId) {
        FeedbackApi.fetchFeedbackOptions(activity, new TypedApiCallback<List<InoculationFeedbackReason>>() {
            @Override
            public void onSuccess(ApiResponse<List<InoculationFeedbackReason>> response) {
                // The reply can arrive after the user has left the screen, and a dialog shown on a
                // finishing activity's window would fail. With no options there is nothing to pick
                // either, so both cases stop here without showing anything.
                if (response.getData() == null || activity.isFinishing()) {
                    return;
                }
                FeedbackReasonDialog dialog = new FeedbackReasonDialog(activity, childId, response.getData());
                dialog.setListener(new FeedbackReasonDialog.OnReasonSelectedListener() {
                    @Override
                    public void onReasonSelected(final InoculationFeedbackReason reason) {
                        submit(childId, inoculateDate, reason);
                    }
                });
                dialog.show();
            }
        });
    }

    private static void submit(final long childId, final String inoculateDate, final InoculationFeedbackReason reason) {
        FeedbackApi.submitFeedback(childId, inoculateDate, reason.reason, null, 0, reason.id, new TypedApiCallback<Void>() {
            @Override
            public void onSuccess(ApiResponse<Void> response) {
                // The local Child is updated only when the current account still holds that child
                // id. If the child isn't found, the update is skipped, but the toast and the event
                // still go out.
                Child child = AccountManager.getInstance().getUser().getChild(childId);
                if (child != null) {
                    child.setInoculateFeedback(inoculateDate, reason.reason);
                }
                ToastMaster.shortToast("反馈成功");
                EventBus.getDefault().post(new InoculateMsgFeedbackEvent(0));
            }
        });
    }
}
