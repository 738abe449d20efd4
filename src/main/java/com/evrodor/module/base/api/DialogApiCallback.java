/*
 * Callback for enqueued requests that shows an optional progress dialog and moves the result to
 * the UI thread. There it picks the listener method according to whether the activity is
 * finishing. The dialog is created in the constructor, on the thread that enqueues the request;
 * when the dialog is cancelable, cancelling it cancels the OkHttp call. After the UI-thread
 * runnable has called the listener and onFinish, release() drops the listener, request and dialog
 * references.
 */
package com.evrodor.module.base.api;

import android.app.Activity;
import android.content.DialogInterface;

import com.evrodor.common.CommonApp;
import com.evrodor.common.widget.dialog.BaseDialog;
import com.evrodor.module.base.api.response.ApiResponse;
import com.evrodor.module.base.widget.IphoneStyleDialog;

/**
 * 带Dialog的回调
 *
 */
class DialogApiCallback extends ApiCallback {

    public Activity activity;
    private boolean showDialog;

    private ApiRequest request;
    public BaseDialog progressDialog;

    DialogApiCallback(Activity activity, ApiRequest request, ApiListener listener, boolean showDialog,
                      boolean dialogCancelable) {
        super(listener);
        this.activity = activity;
        this.request = request;
        this.showDialog = showDialog;
        if (showDialog) {
            showProgress(dialogCancelable);
        }
    }

    private void showProgress(boolean dialogCancelable) {
        // Needs a listener and a live activity; otherwise no dialog is made and progressDialog
        // stays null.
        if (listener != null && activity != null && !activity.isFinishing() && showDialog) {
            progressDialog = createDialog(activity, request, dialogCancelable);
            progressDialog.show();
        }
    }

    private void dismissProgress() {
        // Skipped once the activity is finishing.
        if (progressDialog != null && progressDialog.isShowing() && activity != null && !activity.isFinishing()) {
            progressDialog.safeDismiss();
        }
    }

    private BaseDialog createDialog(Activity source, ApiRequest request, boolean cancelable) {
        BaseDialog baseDialog = new IphoneStyleDialog(source);
        baseDialog.setCanceledOnTouchOutside(false);
        baseDialog.setCancelable(cancelable);
        // A non-cancelable dialog gets no cancel listener, so the call cannot be cancelled from
        // the dialog.
        if (cancelable) {
            DialogCancelListener cancelListener = new DialogCancelListener(request);
            baseDialog.setOnDismissListener(cancelListener);
            baseDialog.setOnCancelListener(cancelListener);
        }
        return baseDialog;
    }

    @Override
    protected void dispatchSuccess(ApiResponse apiResponse) {
        // ApiCallback calls this on the network thread, so the listener and dialog work is posted
        // to the UI thread.
        CommonApp.getInstance().runOnUiThread(new SuccessRunnable(this, apiResponse));
    }

    @Override
    protected void dispatchError(String code, String error) {
        CommonApp.getInstance().runOnUiThread(new ErrorRunnable(this, code, error));
    }

    @Override
    protected void release() {
        // After this, a later runnable finds no listener and only runs its dismiss check.
        this.request = null;
        this.listener = null;
        this.showDialog = false;
        this.progressDialog = null;
    }

    /**
     * A static class that holds the callback in a field rather than through an inner-class
     * reference; both fields are cleared after running.
     */
    private static class SuccessRunnable implements Runnable {

        DialogApiCallback owner;
        ApiResponse response;

        private SuccessRunnable(DialogApiCallback owner, ApiResponse response) {
            this.owner = owner;
            this.response = response;
        }

        @Override
        public void run() {
            if (owner != null) {
                owner.dismissProgress();
                if (owner.listener != null) {
                    // A finishing activity gets onSuccessWhenActivityFinishing instead of
                    // onSuccess; onFinish runs in both cases.
                    if (owner.activity != null && owner.activity.isFinishing()) {
                        owner.listener.onSuccessWhenActivityFinishing(response);
                    } else {
                        owner.listener.onSuccess(response);
                    }
                    owner.listener.onFinish();
                }
                owner.release();
            }
            owner = null;
            response = null;
        }
    }

    private static class ErrorRunnable implements Runnable {

        DialogApiCallback owner;
        String code;
        String message;

        private ErrorRunnable(DialogApiCallback owner, String code, String message) {
            this.owner = owner;
            this.code = code;
            this.message = message;
        }

        @Override
        public void run() {
            if (owner != null) {
                owner.dismissProgress();
                if (owner.listener != null) {
                    if (owner.activity != null && owner.activity.isFinishing()) {
                        owner.listener.onErrorWhenActivityFinishing(new ApiException(code, message));
                    } else {
                        owner.listener.onError(new ApiException(code, message));
                    }
                    owner.listener.onFinish();
                }
                owner.release();
            }
            owner = null;
        }
    }

    private static class DialogCancelListener implements DialogInterface.OnCancelListener, DialogInterface.OnDismissListener {

        private ApiRequest request;

        private DialogCancelListener(ApiRequest request) {
            this.request = request;
        }

        @Override
        public void onCancel(DialogInterface dialog) {
            if (dialog instanceof BaseDialog) {
                ((BaseDialog) dialog).safeDismiss();
            } else {
                dialog.dismiss();
            }

            // Cancelling the call makes OkHttp report a failure, which reaches the listener as a
            // network error through onFailure.
            if (this.request != null && this.request.call != null) {
                this.request.call.cancel();
            }
        }

        @Override
        public void onDismiss(DialogInterface dialog) {
            // After the dialog is dismissed, a later cancel no longer touches the call.
            this.request = null;
        }
    }
}
