/*
 * Adapts FeedbackManager's options to the reason dialog it extends and listens to its own
 * selections. The constructor converts each option to a reason. Choosing one hands that reason's
 * text, id and result, together with the stored child, message, vaccines and type, to
 * FeedbackManager.submitFeedback.
 */
package com.evrodor.module.base.manager;

import android.app.Activity;

import com.evrodor.module.base.model.inoculation.feedback.FeedbackReasonDialog;
import com.evrodor.module.base.model.vo.InoculateFeedback;
import com.evrodor.module.base.model.vo.InoculationFeedbackReason;

import java.util.ArrayList;
import java.util.List;

/**
 * The feedback reason dialog for FeedbackManager's options: the chosen option is submitted as the
 * child's feedback, its text as the result and its own result as the message shown afterwards.
 */
public class FeedbackOptionsDialog extends FeedbackReasonDialog implements FeedbackReasonDialog.OnReasonSelectedListener {

    private final Activity activity;
    private final Long childId;
    private final String message;
    private final List<String> vaccine;
    private final int feedbackType;

    /**
     * The options are converted before super runs, because super needs the reasons.
     * setListener(this) comes last, after every field it later reads is assigned.
     */
    public FeedbackOptionsDialog(Activity activity, Long childId, String message, List<String> vaccine, int feedbackType, List<InoculateFeedback> options) {
        super(activity, childId, toReasons(options));
        this.activity = activity;
        this.childId = childId;
        this.message = message;
        this.vaccine = vaccine;
        this.feedbackType = feedbackType;
        setListener(this);
    }

    /**
     * A null options list gives an empty list. Otherwise each option becomes one reason, in the
     * same order, copying id, reason, result and windowContent.
     */
    private static List<InoculationFeedbackReason> toReasons(List<InoculateFeedback> options) {
        List<InoculationFeedbackReason> reasons = new ArrayList<>();
        if (options != null) {
            for (InoculateFeedback option : options) {
                InoculationFeedbackReason reason = new InoculationFeedbackReason();
                reason.id = option.id;
                reason.reason = option.reason;
                reason.result = option.result;
                reason.windowContent = option.windowContent;
                reasons.add(reason);
            }
        }
        return reasons;
    }

    @Override
    public void onReasonSelected(InoculationFeedbackReason reason) {
        // The dialog's own stored context is passed along. Only the chosen reason varies between
        // selections.
        FeedbackManager.getInstance().submitFeedback(activity, childId, message, vaccine, feedbackType, reason.reason, reason.id, reason.result);
    }
}
