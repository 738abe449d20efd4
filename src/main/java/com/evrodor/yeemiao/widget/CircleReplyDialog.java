/*
 * Builds two bottom input dialogs on top of ReplyDialog: one replies to an existing comment and
 * keys its draft by that comment's id, the other comments on a subject and keys its draft by
 * subjectId. Each anonymous subclass loads the saved draft as the starting text and saves the
 * draft again after every edit. It rejects empty text with a toast. On submit it sends the text
 * through API with the user's display name and the current child's head URL. On success it deletes
 * the draft, adds the new reply locally through JLQManager and closes the dialog. On error it
 * closes the dialog and keeps the draft.
 */
package com.evrodor.yeemiao.widget;

import android.app.Activity;
import android.text.TextUtils;

import com.evrodor.yeemiao.R;
import com.evrodor.module.base.YeemiaoApp;
import com.evrodor.module.base.model.account.AccountManager;
import com.evrodor.yeemiao.model.api.API;
import com.evrodor.yeemiao.model.api.HError;
import com.evrodor.yeemiao.model.api.ResponseListener;
import com.evrodor.yeemiao.model.api.response.ReplyCommentResponse;
import com.evrodor.module.base.camera.DraftManager;
import com.evrodor.module.base.manager.JLQManager;
import com.evrodor.yeemiao.util.ToastMaster;
import com.evrodor.module.base.model.vo.Reply;
import com.evrodor.module.base.model.vo.User;

public class CircleReplyDialog {

	public static void showReplyComment(final Activity context,
			final Reply feedReply) {
		// The title is built from feedReply.user.nickName, so the reply must carry a non-null
		// user.
		ReplyDialog dialog = new ReplyDialog(context, String.format("回复%s",
				feedReply.user.nickName)) {
			@Override
			protected void onSubmit(final String content) {
				final User user = AccountManager.getInstance().getUser();
				// Both the subject id and the replied comment's id are sent. The head URL is null
				// when the user has no current child.
				API.replyComment(context, content, feedReply.subjectId,
						feedReply.id, user.getDisplayName(),
						user.getCurrentChild() != null ? user
								.getCurrentChild().getHeadUrl() : null,
						new ResponseListener<ReplyCommentResponse>() {

							@Override
							public void onSuccess(
									ReplyCommentResponse response) {
								ReplyCommentResponse data = response.getData();
								// The draft is removed on success, so reopening the dialog for
								// this comment starts from empty text.
								DraftManager.getDefault()
										.delReplyCircleCmmDraft(feedReply.id);
								JLQManager.getInstance().addReply(feedReply,
										data.id, content);
								ToastMaster.shortToast(R.string.reply_success2);
								// onDismiss turns the send button back on (ReplyDialog turned it
								// off on click) and then closes the dialog.
								onDismiss();
							}

							@Override
							public void onError(HError error) {
								// The listener's default error handling runs first. The draft is
								// left alone, so reopening the dialog restores the unsent text.
								super.onError(error);
								onDismiss();
							}

						});
			}

			@Override
			protected void onTextModifyed(String word) {
				// Runs after every edit, so the stored draft always matches the field, even when
				// the field has been cleared.
				DraftManager.getDefault().addReplyCircleCmmDraft(feedReply.id,
						word);
			}

			@Override
			protected String getEditDefaultText() {
				return DraftManager.getDefault().getReplyCircleCmmDraft(
						feedReply.id);
			}

			@Override
			protected boolean checkInputContent(String word) {
				boolean check = true;
				// Only an empty string fails this check; text made only of spaces passes.
				if (TextUtils.isEmpty(word)) {
					ToastMaster.shortToast(R.string.reply_remind);
					check = false;
				}

				return check;
			}
		};

		dialog.show();
	}

	public static void showReplyContent(final Activity context,
			final long subjectId) {
		ReplyDialog dialog = new ReplyDialog(context, R.string.reply_hint) {
			@Override
			protected void onSubmit(final String content) {

				User user = AccountManager.getInstance().getUser();
				// Same flow as the comment reply, but it posts a top-level comment on subjectId
				// and uses the separate ReplyCircleDraft store keyed by subjectId.
				API.commentInvitation(
						context,
						content,
						subjectId,
						user.getDisplayName(),
						user.getCurrentChild() != null ? user
								.getCurrentChild().getHeadUrl() : null,
						new ResponseListener<ReplyCommentResponse>() {

							@Override
							public void onSuccess(
									ReplyCommentResponse response) {
								DraftManager.getDefault()
										.delReplyCircleDraft(subjectId);
								ReplyCommentResponse data = response.getData();
								JLQManager.getInstance().addReply(subjectId,
										data.id, content);
								ToastMaster.shortToast(R.string.reply_success);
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
			protected void onTextModifyed(String word) {
				DraftManager.getDefault().addReplyCircleDraft(subjectId, word);
			}

			@Override
			protected String getEditDefaultText() {

				return DraftManager.getDefault().getReplyCircleDraft(subjectId);
			}

			@Override
			protected boolean checkInputContent(String word) {
				boolean check = true;
				if (TextUtils.isEmpty(word)) {
					ToastMaster.shortToast(R.string.reply_remind);
					check = false;
				}

				return check;
			}
		};
		dialog.show();
	}
}
