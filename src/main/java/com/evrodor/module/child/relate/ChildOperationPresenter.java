/*
 * Sends two kinds of child requests for SyncChildFragment and, when either succeeds, binds the
 * child through the inherited bindChildAndFinish. Each method shows loading first. The success
 * path hides it in the callback given to bindChildAndFinish, and the error path hides it after the
 * base error handling.
 */
package com.evrodor.module.child.relate;

import com.evrodor.module.base.api.ApiException;
import com.evrodor.module.base.api.TypedApiCallback;
import com.evrodor.module.base.api.response.ApiResponse;
import com.evrodor.module.base.model.child.ChildApi;
import com.evrodor.module.child.ui.addchild.SyncChildFragment;

public class ChildOperationPresenter extends AddChildBasePresenter<SyncChildFragment> {
    public ChildOperationPresenter(SyncChildFragment view) {
        super(view);
    }

    public void submitChildOperation(long uid, long cid, int type) {
        view.showLoading();
        // The fixed 1 is sent alongside uid, cid and the caller's type. On success the cid from
        // the arguments, not anything from the response, is bound.
        ChildApi.replyShareVchild(view.getActivity(), uid, cid, 1, type, new TypedApiCallback<Void>() {
            @Override
            public void onSuccess(ApiResponse<Void> response) {
                handleResponse(response);
            }

            private void hideLoading() {
                view.hideLoading();
            }

            public void handleResponse(ApiResponse<Void> response) {
                bindChildAndFinish(cid, false, () -> {
                    hideLoading();
                });
            }

            @Override
            public void onError(ApiException exception) {
                super.onError(exception);
                view.hideLoading();
            }
        });
    }

    public void submitChildOperationSimple(long code, int type) {
        view.showLoading();
        ChildApi.refreshInoculateLogs(view.getActivity(), code, type, new TypedApiCallback<Void>() {
            @Override
            public void onSuccess(ApiResponse<Void> response) {
                handleResponse(response);
            }

            private void hideLoading() {
                view.hideLoading();
            }

            public void handleResponse(ApiResponse<Void> response) {
                // The same code value sent to refreshInoculateLogs is bound here as the child id.
                bindChildAndFinish(code, false, () -> {
                    hideLoading();
                });
            }

            @Override
            public void onError(ApiException exception) {
                super.onError(exception);
                view.hideLoading();
            }
        });
    }

}
