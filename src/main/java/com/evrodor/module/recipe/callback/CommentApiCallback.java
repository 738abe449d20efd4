/*
 * Handles the result of a comment request. A success shows a fixed toast through handleSuccess,
 * which subclasses override to add their own steps.
 */
package com.evrodor.module.recipe.callback;

import android.app.Activity;

import com.evrodor.common.util.ToastUtils;
import com.evrodor.module.base.api.response.result.ResultId;
import com.evrodor.module.base.camera.DialogHelper;
import com.evrodor.module.base.model.grow.ResultCallback;
import com.evrodor.yeemiao.R;

public class CommentApiCallback implements ResultCallback<ResultId> {
    private Activity activity;

    public CommentApiCallback(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onSuccess(int requestCode, ResultId result, boolean isCache) {
        handleSuccess(requestCode, result, isCache);
    }

    /**
     * Kept separate from onSuccess so an anonymous subclass can call super here for the toast and
     * then continue.
     */
    public void handleSuccess(int requestCode, ResultId result, boolean isCache) {
        ToastUtils.showToastResource(R.string.nu);
    }

    @Override
    public void onFail(int requestCode, String error) {
        // Once the activity is finishing, nothing is shown. Otherwise request code 1 opens the
        // contact-service dialog and any other code shows the error text as a toast.
        if (!activity.isFinishing()) {
            if (requestCode == 1) {
                DialogHelper.showContactServiceDialog(activity, error);
            } else {
                ToastUtils.showToast(error);
            }
        }
    }
}
