/*
 * Saves a nickname change to the local child once the server accepts it. It sets and saves the
 * nickname, sends child info event 2, shows a success toast and closes the name screen.
 */
package com.evrodor.yeemiao.activity;

import com.evrodor.module.child.ui.ModifyBabyNameActivity;

import com.evrodor.yeemiao.R;
import com.evrodor.yeemiao.model.api.response.NullDataResponse;
import com.evrodor.yeemiao.network.callback.ApiCallback;
import com.evrodor.yeemiao.network.callback.ApiError;
import com.evrodor.common.util.ToastUtils;

class NickNameCallback extends ApiCallback<NullDataResponse> {

    final ModifyBabyNameActivity activity;
    final String nickname;

    NickNameCallback(ModifyBabyNameActivity activity, String nickname) {
        this.activity = activity;
        this.nickname = nickname;
    }

    @Override
    public void onSuccess(NullDataResponse data) {
        // Uses the nickname captured when the request was made, even if the field has changed
        // since.
        activity.child.setNickName(nickname);
        activity.child.saveSelf();
        activity.child.sentChildInfoEvent(2);
        ToastUtils.show(R.string.modify_successful);
        activity.finish();
    }

    @Override
    public void onError(ApiError error) {
        super.onError(error);
    }
}
