/*
 * Opens bottom reply dialogs for two cases: replying to a circle subject, or replying to an
 * existing reply. Each case gets its own draft slot in DraftManager. Both factories subclass
 * ReplyDialog anonymously: getEditDefaultText restores the saved draft when the dialog is created,
 * onTextModifyed writes every edit back, checkInputContent rejects empty text, and onSubmit posts
 * through API with the user's display name and the current child's head URL. On success the draft
 * is deleted, the new reply id is recorded in JLQManager and the dialog closes; on error the
 * dialog closes and the draft is kept.
 */
package com.evrodor.yeemiao.widget.dialog;

import android.app.Activity;
import android.text.TextUtils;

import com.evrodor.yeemiao.R;
import com.evrodor.module.base.YeemiaoApp;
import com.evrodor.module.base.model.account.AccountManager;
import com.evrodor.module.base.camera.DraftManager;
import com.evrodor.module.base.manager.JLQManager;
import com.evrodor.yeemiao.model.api.API;
import com.evrodor.yeemiao.model.api.HError;
import com.evrodor.yeemiao.model.api.ResponseListener;
import com.evrodor.yeemiao.model.api.response.ReplyCommentResponse;
import com.evrodor.yeemiao.util.ToastMaster;
import com.evrodor.module.base.model.vo.Reply;
import com.evrodor.module.base.model.vo.User;

public class CircleReplyDialog {

    /**
     * Replies directly to the subject identified by subjectId, and drafts for this dialog are
     * keyed by that same id.
     */
    public static void showReplyContent(Activity context, final long subjectId) {
        ReplyDialog dialog = new ReplyDialog(context, R.string.reply_hint) {

            @Override
            protected boolean checkInputContent(String content) {
                // Empty means null or zero length, so whitespace-only text passes; returning false
                // makes ReplyDialog re-enable the send button instead of submitting.
                if (TextUtils.isEmpty(content)) {
                    ToastMaster.shortToast(R.string.reply_remind);
                    return false;
                }
                return true;
            }

            @Override
            protected void onSubmit(final String content) {
                // The user is dereferenced without a null check, so this path needs a signed-in
                // account.
                User user = AccountManager.getInstance().getUser();

                // The head URL is sent as null when the user has no current child.
                API.commentInvitation(context, content, subjectId, user.getDisplayName(), user.getCurrentChild() != null ? user.getCurrentChild().getHeadUrl() : null, new ResponseListener<ReplyCommentResponse>() {
                    @Override
                    public void onSuccess(ReplyCommentResponse data) {
                        // The draft is cleared only on success, so after a failed post the typed
                        // text comes back the next time the dialog opens.
                        DraftManager.getDefault().delReplyCircleDraft(subjectId);
                        ReplyCommentResponse replyResponse = data.getData();
                        JLQManager.getInstance().addReply(subjectId, replyResponse.id, content);
                        ToastMaster.shortToast(R.string.reply_success);
                        // onDismiss re-enables the send button that ReplyDialog disabled on click,
                        // then closes the dialog.
                        onDismiss();
                    }

                    @Override
                    public void onError(HError error) {
                        // The parent listener handles the error first; the dialog then closes
                        // without touching the draft.
                        super.onError(error);
                        onDismiss();
                    }
                });

            }

            @Override
            protected void onTextModifyed(String text) {
                // ReplyDialog calls this after every text change, so the stored draft tracks the
                // field contents edit by edit.
                DraftManager.getDefault().addReplyCircleDraft(subjectId, text);
            }

            @Override
            protected String getEditDefaultText() {
                // A null result leaves the input empty, because ReplyDialog only fills the field
                // when this is non-null.
                return DraftManager.getDefault().getReplyCircleDraft(subjectId);
            }
        };
        dialog.show();

    }

    /**
     * Replies to one existing reply; the hint is the template filled with that reply author's
     * nickname, and drafts use the separate Cmm draft methods keyed by the reply's own id rather
     * than the subject id.
     */
    public static void showReplyComment(Activity context, final Reply feedReply) {
        ReplyDialog dialog = new ReplyDialog(context, String.format("回复%s", feedReply.user.nickName)) {

            @Override
            protected boolean checkInputContent(String content) {
                if (TextUtils.isEmpty(content)) {
                    ToastMaster.shortToast(R.string.reply_remind);
                    return false;
                }
                return true;
            }

            @Override
            protected void onSubmit(final String content) {
                User user = AccountManager.getInstance().getUser();

                // Sends both the subject id and the replied-to reply's id along with the author
                // details.
                API.replyComment(context, content, feedReply.subjectId, feedReply.id, user.getDisplayName(), user.getCurrentChild() != null ? user.getCurrentChild()
                        .getHeadUrl() : null, new ResponseListener<ReplyCommentResponse>() {
                    @Override
                    public void onSuccess(ReplyCommentResponse data) {
                        ReplyCommentResponse replyCommentResponse = data.getData();

                        DraftManager.getDefault().delReplyCircleCmmDraft(feedReply.id);
                        // Unlike the subject path, the whole parent Reply object is passed to
                        // JLQManager together with the new reply id.
                        JLQManager.getInstance().addReply(feedReply, replyCommentResponse.id, content);
                        ToastMaster.shortToast(R.string.reply_success2);
                        onDismiss();
                    }

                    @Override
                    public void onError(HError error) {
                        super.onError(error);
                        onDismiss();
                    }
                });
            }

            @Override
            protected void onTextModifyed(String text) {
                DraftManager.getDefault().addReplyCircleCmmDraft(feedReply.id, text);
            }

            @Override
            protected String getEditDefaultText() {
                return DraftManager.getDefault().getReplyCircleCmmDraft(feedReply.id);
            }
        };
        dialog.show();

    }

}
