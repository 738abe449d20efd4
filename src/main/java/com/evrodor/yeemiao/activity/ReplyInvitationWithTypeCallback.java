/*
 * Finishes the invitation reply for type 12291, sent without a reply id and with type 1. Success
 * closes the reply screen and shows a success toast. An error shows an error toast and leaves the
 * screen open. Both dismiss the loading dialog.
 */
package com.evrodor.yeemiao.activity;

import com.evrodor.yeemiao.R;
import com.evrodor.yeemiao.model.api.response.ReplyInvitationResponse;
import com.evrodor.yeemiao.network.callback.ApiCallback;
import com.evrodor.yeemiao.network.callback.ApiError;
import com.evrodor.common.util.ToastUtils;

class ReplyInvitationWithTypeCallback extends ApiCallback<ReplyInvitationResponse> {

    final MessageReplySubmitListener listener;

    ReplyInvitationWithTypeCallback(MessageReplySubmitListener listener) {
        this.listener = listener;
    }

    @Override
    public void onSuccess(ReplyInvitationResponse data) {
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
