/*
 * Fetches one child's details from the server by id and merges them into the shared child. It
 * saves the child under the current user, then finishes the task with a ChildCareState whose
 * synced flag tells whether data came back. status is 0 while pending, 1 when data arrived, and -1
 * on error or an empty body.
 */
package com.evrodor.module.base.model.child;

import com.evrodor.module.base.api.ApiException;
import com.evrodor.module.base.api.TypedApiCallback;
import com.evrodor.module.base.api.response.ApiResponse;
import com.evrodor.module.base.model.account.AccountManager;
import com.evrodor.module.base.model.db.DBChild;
import com.evrodor.module.base.model.vo.Child;

/**
 * 根据ID 获取孩子详情
 */
public class ChildInfoLoader extends ChildLoadTask<ChildCareState> {

    private int status = 1;

    public ChildInfoLoader(Child child) {
        super(child);
    }

    @Override
    void start() {
        // Reset to pending so that a finished earlier load does not leave 1 or -1 behind.
        status = 0;
        if (childCallback == null) {
            childCallback = new TypedApiCallback<DBChild>() {

                @Override
                public void onComplete(ApiResponse<DBChild> response) {
                    saveResponse(response);
                }

                @Override
                public void onSuccess(ApiResponse<DBChild> response) {
                    updateStatus(response);
                }

                // An empty body leaves the local child untouched. Otherwise the child takes the
                // server fields and the current user's id, and is then saved or updated for that
                // user.
                public void saveResponse(ApiResponse<DBChild> response) {
                    if (response.getData() != null) {
                        child.fill(response.getData());
                        child.setUserId(AccountManager.getInstance().getUser().getUserId());
                        AccountManager.getInstance().getUser().saveOrUpdateChild(child, false);
                    }
                }

                // A response without data counts as a failure, so the state reports synced false.
                public void updateStatus(ApiResponse<DBChild> response) {
                    if (response.getData() != null) {
                        status = 1;
                        notifyResult();
                    } else {
                        status = -1;
                        notifyResult();
                    }
                }

                @Override
                public void onError(ApiException exception) {
                    status = -1;
                    notifyResult();
                }

            };
        }
        ChildApi.getChildDetail(null, child.getId().longValue(), childCallback);
    }

    private void notifyResult() {
        // Both outcomes clear loading and finish the task the same way; the check only skips the
        // pending status 0.
        if (status == 1) {
            loading = false;
            complete(buildResult());
        } else if (status == -1) {
            loading = false;
            complete(buildResult());
        }
    }

    private ChildCareState buildResult() {
        ChildCareState state = new ChildCareState(child.getId());
        state.synced = status ==1;
        return state;
    }

    private TypedApiCallback<DBChild> childCallback;
}
