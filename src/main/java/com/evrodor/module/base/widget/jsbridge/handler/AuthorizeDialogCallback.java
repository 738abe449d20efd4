/*
 * Maps the user's answer in the authorization dialog to a reply carrying the server's authCode.
 * Confirming sends state 1, while cancelling or pressing back sends state 2. Each override then
 * returns whatever the base class returns.
 */
package com.evrodor.module.base.widget.jsbridge.handler;

import com.evrodor.common.widget.dialog.DialogListener;
import com.evrodor.module.base.api.response.result.URLValidateResult;

class AuthorizeDialogCallback extends DialogListener.DialogCallback {
    final AuthorizeCallback callback;
    final URLValidateResult result;

    AuthorizeDialogCallback(AuthorizeCallback callback, URLValidateResult result) {
        this.callback = callback;
        this.result = result;
    }

    @Override
    public boolean onConfirm() {
        callback.respond(result.authCode, 1);
        return super.onConfirm();
    }

    @Override
    public boolean onCancel() {
        callback.respond(result.authCode, 2);
        return super.onCancel();
    }

    @Override
    public boolean onBack() {
        callback.respond(result.authCode, 2);
        return super.onBack();
    }
}
