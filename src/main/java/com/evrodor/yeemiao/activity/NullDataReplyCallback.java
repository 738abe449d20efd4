/*
 * Finishes a reply sent through replyMessage. On success it closes the reply screen and shows a
 * success toast. On error it shows an error toast and leaves the screen open. Both paths dismiss
 * the loading dialog that the submit listener showed.
 */
package com.evrodor.yeemiao.activity;

import com.evrodor.yeemiao.R;
import com.evrodor.yeemiao.model.api.response.NullDataResponse;
import com.evrodor.yeemiao.network.callback.ApiCallback;
import com.evrodor.yeemiao.network.callback.ApiError;
import com.evrodor.common.util.ToastUtils;

class NullDataReplyCallback extends ApiCallback<NullDataResponse> {

    final MessageReplySubmitListener listener;

    NullDataReplyCallback(MessageReplySubmitListener listener) {
        this.listener = listener;
    }

    @Override
    public void onSuccess(NullDataResponse data) {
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
