/*
 * Shows the "more" action sheet for a reply and carries out the chosen action. The sheet offers
 * delete (only for the user's own reply), report and cancel. Each item's numeric id, not its
 * position, decides the action in the click callback. Delete goes through a confirm dialog before
 * TopicRepository removes the reply. Report logs an event and opens the report screen with the
 * reply's id and text.
 */
package com.evrodor.module.circle.reply;

import android.app.Activity;

import com.evrodor.common.widget.dialog.ActionSheetDialog;
import com.evrodor.common.widget.dialog.ActionSheets;
import com.evrodor.common.widget.dialog.DialogListener;
import com.evrodor.common.widget.dialog.IconTextDialog;
import com.evrodor.module.base.analytics.Analytics;
import com.evrodor.module.base.model.forum.TopicRepository;
import com.evrodor.module.base.model.vo.Reply;
import com.evrodor.module.base.ui.ReplyAdapter;
import com.evrodor.module.circle.ui.JLQReportActivity;
import com.evrodor.yeemiao.R;

import java.util.ArrayList;
import java.util.List;

public class ReplyMoreListener implements ReplyAdapter.OnReplyActionListener {
    private Activity activity;
    private long topicId;

    public ReplyMoreListener(Activity activity, long topicId) {
        this.activity = activity;
        this.topicId = topicId;
    }

    @Override
    public void onReplyAction(final Reply reply) {
        Analytics.trackEventWithTwoValues("forum_themec_commentmore_c", reply.id, topicId);
        // Ids 0, 1 and 2 are delete, report and cancel. When the reply is not the user's own,
        // report sits at position 0, so the callback must switch on value.id and not on index.
        List<ActionSheetDialog.Item> reportItem = new ArrayList<>();
        if (reply.isSelf) {
            reportItem.add(ActionSheetDialog.Item.create(0, "删除", activity.getResources().getColor(R.color.e3)));
        }
        reportItem.add(ActionSheetDialog.Item.create(1, "举报"));
        reportItem.add(ActionSheetDialog.Item.create(2, "取消", activity.getResources().getColor(R.color.e6)));
        ActionSheets.showItems(activity, reportItem, new ActionSheetDialog.OnItemClickListener() {
            @Override
            public void onItemClick(ActionSheetDialog dialog, ActionSheetDialog.Item value, int index) {
                // Only ids 0 and 1 are handled; cancel (id 2) falls through and does nothing
                // inside this callback.
                if (value.id == 0) {
                    IconTextDialog confirmDialog = new IconTextDialog.ConfirmDialogBuilder(activity)
                            .setTitle(R.string.ev)
                            .setConfirmText(R.string.es)
                            .setConfirmStyle(R.style.g4)
                            .setCancelText(R.string.dk)
                            .setCallback(new DialogListener.DialogCallback() {
                                @Override
                                public boolean onConfirm() {
                                    // Deletion runs only after the user confirms. Returning the
                                    // superclass result leaves the dialog's default dismiss
                                    // behaviour in place.
                                    TopicRepository.getInstance().deleteReply(activity, topicId, reply);
                                    return super.onConfirm();
                                }
                            })
                            .build();
                    confirmDialog.show();
                } else if (value.id == 1) {
                    // The report event is logged only when report is chosen, apart from the event
                    // already logged when the sheet opened.
                    Analytics.trackEventWithTwoValues("forum_themec_commentreport_c", reply.id, topicId);
                    JLQReportActivity.startTopicReport(activity, topicId, reply.id, reply.content);
                }
            }
        }).show();
    }
}
