/*
 * Saves a child's new gender locally once the server accepts the change. On success it stores and
 * saves the gender, sends child info event 2, shows a toast and closes the screen; errors go to
 * the base handling.
 */
package com.evrodor.yeemiao.activity;

import com.evrodor.module.child.ui.ModifyBabySexActivity;

import com.evrodor.yeemiao.R;
import com.evrodor.yeemiao.model.api.response.NullDataResponse;
import com.evrodor.yeemiao.network.callback.ApiCallback;
import com.evrodor.yeemiao.network.callback.ApiError;
import com.evrodor.common.util.ToastUtils;

class GenderCallback extends ApiCallback<NullDataResponse> {

    final ModifyBabySexActivity activity;
    final Integer gender;

    GenderCallback(ModifyBabySexActivity activity, Integer gender) {
        this.activity = activity;
        this.gender = gender;
    }

    @Override
    public void onSuccess(NullDataResponse data) {
        // The stored gender is the value that was sent in the request, so the local record gets
        // the same value.
        activity.child.setGender(gender);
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
