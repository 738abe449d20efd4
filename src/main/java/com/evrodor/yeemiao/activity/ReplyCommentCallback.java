/*
 * Finishes a reply sent through replyComment for types 16386 and 16387. Success closes the reply
 * screen with a success toast. An error shows an error toast and keeps the screen open. Either way
 * the loading dialog is dismissed.
 */
package com.evrodor.yeemiao.activity;

import com.evrodor.yeemiao.R;
import com.evrodor.yeemiao.model.api.response.ReplyCommentResponse;
import com.evrodor.yeemiao.network.callback.ApiCallback;
import com.evrodor.yeemiao.network.callback.ApiError;
import com.evrodor.common.util.ToastUtils;

class ReplyCommentCallback extends ApiCallback<ReplyCommentResponse> {

    final MessageReplySubmitListener listener;

    ReplyCommentCallback(MessageReplySubmitListener listener) {
        this.listener = listener;
    }

    @Override
    public void onSuccess(ReplyCommentResponse data) {
        listener.activity.finish();
        ToastUtils.show(R.string.message_reply_success);
        listener.activity.dialog.dismiss();
    }

    @Override
    public void onError(ApiError error) {
        ToastUtils.show(R.string.message_reply_error);
        listener.activity.dialog.dismiss();
    }
}
