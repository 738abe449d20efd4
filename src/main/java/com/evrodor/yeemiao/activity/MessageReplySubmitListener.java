/*
 * Sends the typed reply through one of three API requests, picked by the message type of the
 * intent extra. It trims the text, refuses empty input with a toast and shows the loading dialog.
 * It then gathers the current child's head URL and area and dispatches the request with a callback
 * that dismisses the dialog.
 */
package com.evrodor.yeemiao.activity;

import android.text.TextUtils;
import android.view.View;

import com.evrodor.yeemiao.R;
import com.evrodor.yeemiao.api.ApiRequests;
import com.evrodor.module.base.model.db.DBArea;
import com.evrodor.common.util.ToastUtils;
import com.evrodor.yeemiao.vo.ReplyMessage;

class MessageReplySubmitListener implements View.OnClickListener {

    final MessageReplyActivity activity;

    MessageReplySubmitListener(MessageReplyActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // The text is trimmed, so input of only spaces counts as empty.
        final String message = activity.mReply.getText().toString().trim();
        if (TextUtils.isEmpty(message)) {
            ToastUtils.show(R.string.publish_empty);
        } else {
            activity.dialog.show();
            // Stays empty when there is no current child; the invitation branches pass null in
            // that case.
            String headUrl = "";
            if (activity.mUser.getCurrentChild() != null) {
                headUrl = activity.mUser.getCurrentChild().getHeadUrl();
            }
            Long areaId = null;
            String areaPath = null;
            // Area id and path stay null when there is no child or no area matches the child's
            // region id.
            if (activity.mUser.hasChild()) {
                DBArea dbArea = activity.pManager.getArea(activity.mUser.getCurrentChild().getRegionId());
                if (dbArea != null) {
                    areaId = dbArea.getId();
                    areaPath = dbArea.getPath();
                }
            }

            // With no extra there is nothing to reply to, so the dialog shown above is only
            // closed.
            if (activity.extra != null) {
                ReplyMessage.ReplyExtra replyExtra = activity.extra.getExtra();
                switch (activity.extra.messageType) {
                    //邀请点评
                    case 12291:
                        // The type is stored on the activity before the call, so the field holds
                        // the value sent. This case passes no reply id.
                        activity.REPLY_TYPE = 1;
                        ApiRequests.replyInvitation(activity, Long.valueOf(replyExtra.subjectId), null, activity.REPLY_TYPE, message,
                                activity.mUser.getDisplayName(), activity.mUser.getCurrentChild() != null ? activity.mUser.getCurrentChild().getHeadUrl() : null,
                                new ReplyInvitationWithTypeCallback(this));
                        break;
                    case 12292:
                    case 12293:
                        // These types reply to an existing reply, passing its reply id as a Long
                        // with type 2.
                        activity.REPLY_TYPE = 2;
                        ApiRequests.replyInvitation(activity, Long.valueOf(replyExtra.subjectId), Long.valueOf(replyExtra.replyId), activity.REPLY_TYPE, message,
                                activity.mUser.getDisplayName(), activity.mUser.getCurrentChild() != null ? activity.mUser.getCurrentChild().getHeadUrl() : null,
                                new ReplyInvitationCallback(this));
                        break;
                    case 8195:
                    case 8196:
                        // Only this request carries the area id and path gathered above, and
                        // either may be null.
                        ApiRequests.replyMessage(activity, replyExtra.subjectId,
                                replyExtra.replyId, message, areaId, areaPath, activity.mUser.getDisplayName(), headUrl,
                                new NullDataReplyCallback(this));
                        break;
                    case 16386:
                    case 16387:
                        ApiRequests.replyComment(activity, message, replyExtra.subjectId, replyExtra.replyId, activity.mUser.getDisplayName(), headUrl,
                                new ReplyCommentCallback(this));
                        break;
                }
            } else {
                activity.dialog.dismiss();
            }
        }
    }
}
