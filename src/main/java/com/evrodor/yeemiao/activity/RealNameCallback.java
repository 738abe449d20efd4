/*
 * Saves a real-name change to the local child once the server accepts it. It sets and saves the
 * name, sends child info event 2 and closes the screen, without a toast, unlike the nickname path.
 * Errors go to the base class handling.
 */
package com.evrodor.yeemiao.activity;

import com.evrodor.module.child.ui.ModifyBabyNameActivity;

import com.evrodor.yeemiao.model.api.response.NullDataResponse;
import com.evrodor.yeemiao.network.callback.ApiCallback;
import com.evrodor.yeemiao.network.callback.ApiError;

class RealNameCallback extends ApiCallback<NullDataResponse> {

    final ModifyBabyNameActivity activity;
    final String name;

    RealNameCallback(ModifyBabyNameActivity activity, String name) {
        this.activity = activity;
        this.name = name;
    }

    @Override
    public void onSuccess(NullDataResponse data) {
        activity.child.setName(name);
        activity.child.saveSelf();
        activity.child.sentChildInfoEvent(2);
        activity.finish();
    }

    @Override
    public void onError(ApiError error) {
        super.onError(error);
    }
}
