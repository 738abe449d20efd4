/*
 * Opens a reply-entry dialog either for a question or for one comment on it, with a draft kept per
 * target: the text field starts from the saved draft, the onTextModifyed hook stores text back as
 * a draft, and checkInputContent rejects empty text with a toast. Submitting posts through
 * API.replyQuestion with the current user's display name and the current child's head URL. The
 * result is then passed to the caller's listener, and the dialog is dismissed on both success and
 * error.
 */
package com.evrodor.yeemiao.widget.dialog;

import android.app.Activity;
import android.text.TextUtils;

import com.evrodor.yeemiao.R;
import com.evrodor.module.base.YeemiaoApp;
import com.evrodor.module.base.model.account.AccountManager;
import com.evrodor.module.base.camera.DraftManager;
import com.evrodor.yeemiao.model.api.API;
import com.evrodor.yeemiao.model.api.HError;
import com.evrodor.yeemiao.model.api.ResponseListener;
import com.evrodor.yeemiao.model.api.response.ReplyInvitationResponse;
import com.evrodor.yeemiao.util.ToastMaster;
import com.evrodor.module.base.model.vo.User;

/**
 * 问专家回复对话框
 */
public class AskDocReplyDialog {

	/**
	 * 显示问专家的回复对话框,对话框的类型是{@link ReplyDialog}
	 */


	public static void showReplyContent(Activity activity,final Long questionId,final ResponseListener<ReplyInvitationResponse> listener){
		ReplyDialog dialog = new ReplyDialog(activity,R.string.reply_hint) {

			@Override
			protected void onSubmit(String text) {
				User user = AccountManager.getInstance().getUser();
				// Reply type 1 with a null comment id targets the question itself; when the user
				// has no current child, no head URL is sent.
				API.replyQuestion(this.context, questionId, null, 1, text, user.getDisplayName(),
						user.getCurrentChild() != null ? user.getCurrentChild().getHeadUrl() : null,
						new ResponseListener<ReplyInvitationResponse>() {

							@Override
							public void onSuccess(ReplyInvitationResponse response) {
								//删除草稿信息
								DraftManager.getDefault().delReplyQuesDraft(questionId);
								listener.onSuccess(response);
								onDismiss();
							}

							@Override
							public void onError(HError error) {
								listener.onError(error);
								onDismiss();
							}

						});
			}

			@Override
			protected String getEditDefaultText() {
				//查询草稿信息
				return DraftManager.getDefault().getReplyQuesDraft(questionId);
			}

			@Override
			protected void onTextModifyed(String s) {
				//添加草稿信息
				DraftManager.getDefault().addReplyQuesDraft(questionId, s);
			}

			@Override
			protected boolean checkInputContent(String text) {
				// TextUtils.isEmpty is true for null or "", so whitespace-only text still passes
				// this check.
				if (TextUtils.isEmpty(text)) {
					ToastMaster.shortToast(R.string.reply_remind);
					return false;
				}
				return true;
			}


		};
		dialog.show();
	}

	/**
	 * 显示问专家评论的回复对话框,对话框的类型是{@link ReplyDialog}
	 */
	public static void showReplyComment(Activity activity,final Long questionId,final Long commentId,final String floorUserName,final ResponseListener<ReplyInvitationResponse> listener){
	    // The hint is built from the floor user's name, e.g. floorUserName "A" gives "回复A".
	    ReplyDialog dialog = new ReplyDialog(activity,String.format("回复%s",floorUserName)) {

	        @Override
	        protected void onSubmit(String text) {
	            User user = AccountManager.getInstance().getUser();
	            // Reply type 2 together with commentId targets that comment rather than the
	            // question.
	            API.replyQuestion(this.context, questionId, commentId, 2, text, user.getDisplayName(),
						user.getCurrentChild() != null ? user.getCurrentChild().getHeadUrl() : null,
						new ResponseListener<ReplyInvitationResponse>() {

							@Override
							public void onSuccess(ReplyInvitationResponse response) {
								// Comment drafts are keyed by commentId and stored apart from
								// question drafts keyed by questionId, so this deletion leaves the
								// question's draft untouched.
								DraftManager.getDefault().delReplyQuesCmmDraft(commentId);
								listener.onSuccess(response);
								onDismiss();
							}

							@Override
							public void onError(HError error) {
								listener.onError(error);
								onDismiss();
							}

						});
	        }

			@Override
			protected String getEditDefaultText() {
				//查询草稿信息
				return DraftManager.getDefault().getReplyQuesCmmDraft(commentId);
			}

			@Override
			protected void onTextModifyed(String s) {
				//添加草稿信息
				DraftManager.getDefault().addReplyQuesCmmDraft(commentId, s);
			}

	        @Override
	        protected boolean checkInputContent(String text) {
	        	if (TextUtils.isEmpty(text)) {
					ToastMaster.shortToast(R.string.reply_remind);
					return false;
				}
				return true;
	        }

		};
		dialog.show();
	}
}
