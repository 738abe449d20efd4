/*
 * Turns the result of a JS authorization-code check into a JSON reply for the page's callback. A
 * result that is authorized, or that needs no confirmation, is answered at once. When a
 * confirmation dialog is required, the dialog's buttons decide the reply through
 * AuthorizeDialogCallback. A failed request or a null result is answered with state 3. Every reply
 * goes through respond, which sends nothing when the page gave no callback id.
 */
package com.evrodor.module.base.widget.jsbridge.handler;

import android.app.Activity;

import com.evrodor.common.widget.dialog.DialogListener;
import com.evrodor.common.widget.dialog.IconTextDialog;
import com.evrodor.module.base.api.response.result.URLValidateResult;
import com.evrodor.module.base.model.grow.ResultCallback;

import org.json.JSONException;
import org.json.JSONObject;

class AuthorizeCallback implements ResultCallback {
    /**
     * Supplies the web view, which serves both as the dialog's Activity context and as the target
     * of callJs.
     */
    final AuthorizeHandler owner;
    final String callbackId;

    AuthorizeCallback(AuthorizeHandler owner, String callbackId) {
        this.owner = owner;
        this.callbackId = callbackId;
    }

    @Override
    public void onSuccess(int taskId, Object result, boolean isCache) {
        // The cast is unchecked, so a result of any other type throws ClassCastException here.
        handleResult(taskId, (URLValidateResult) result, isCache);
    }

    @Override
    public void onFail(int taskId, String message) {
        // state:1:授权成功；2:授权失败;3:未授权；
        respond(null, 3);
    }

    public void handleResult(int taskId, URLValidateResult result, boolean isCache) {
        if (result != null) {
            // The checks run in a fixed order: authorized wins over unknown URL, and unknown URL
            // wins over the dialog check. For example, an authed result replies with state 1 and
            // never shows a dialog.
            if (result.isAuthed()) {
                // state:1:授权成功；2:授权失败;3:未授权；
                respond(result.authCode, 1);
            } else {
                if (result.isUnknownUrl()) {
                    // state:1:授权成功；2:授权失败;3:未授权；
                    respond(result.authCode, 3);
                } else {
                    if (result.needShowAuthDialog()) {
                        String title = null;
                        String content = "授权该功能使用用户的公开信息（昵称、头像）";
                        // The server's text and title are used only as a pair. When authText is
                        // null, the title stays null even if authTitle is set.
                        if (result.authText != null) {
                            content = result.authText;
                            title = result.authTitle;
                        }
                        // The web view's context must be an Activity, or this cast throws.
                        DialogListener dialog = new IconTextDialog.ConfirmDialogBuilder((Activity) owner.webView.getContext())
                                .setText((CharSequence) content)
                                .setTitle(title)
                                .setCallback(new AuthorizeDialogCallback(this, result))
                                .build();
                        // expiresIn is read as seconds and converted to milliseconds with int
                        // multiplication; for example, 30 becomes 30000.
                        dialog.dismissAfter(result.expiresIn * 1000);
                        dialog.show();
                    } else {
                        // state:1:授权成功；2:授权失败;3:未授权；
                        respond(result.authCode, 1);
                    }
                }

            }
        }else{
            // A null result is treated like a failed request: no authCode, state 3.
            respond(null, 3);
        }
    }

    /**
     * Package-private so AuthorizeDialogCallback can send replies too. org.json's put drops a key
     * whose value is null, so replies without a code carry only "state".
     */
    final void respond(String authCode, int state) {
        if (callbackId != null) {
            try {
                JSONObject result = new JSONObject();
                result.put("authCode", authCode);
                result.put("state", state);
                owner.webView.callJs(callbackId, result.toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
}
