/*
 * Singleton facade over RecordApi that turns TypedApiCallback results into ResultCallback calls.
 * Loading the schedule wraps the caller's callback in an ApiCallback adapter. Submitting a check
 * first waits for the server, then resyncs the child's care info through AccountManager's current
 * user, and reports success only after that resync.
 */
package com.evrodor.module.base.model.grow.record;

import com.evrodor.module.base.api.ApiException;
import com.evrodor.module.base.api.TypedApiCallback;
import com.evrodor.module.base.api.response.ApiResponse;
import com.evrodor.module.base.model.account.AccountManager;
import com.evrodor.module.base.model.child.ChildCareResult;
import com.evrodor.module.base.model.grow.ApiCallback;
import com.evrodor.module.base.model.grow.ResultCallback;
import com.evrodor.module.base.model.vo.Child;
import com.evrodor.module.base.model.vo.Schedule;

public class RecordManager {

    /**
     * The holder class delays creating the instance until getInstance first runs, and JVM class
     * initialisation creates it exactly once.
     */
    private static class InstanceHolder {
        private final static RecordManager INSTANCE = new RecordManager();
    }

    public static RecordManager getInstance() {
        return InstanceHolder.INSTANCE;
    }

    private RecordManager() {

    }

    public void loadScheduleList(Long childId, ResultCallback<Schedule> callback) {
        RecordApi.fetchScheduleList(childId, new ApiCallback<Schedule>(callback) {
        });
    }

    public void fillChildCare(Long childId, Long scheduleId, String checkTime, Integer weight, Integer height,
                              Integer headCircumference, ResultCallback<Void> callback) {
        RecordApi.fillChildCare(childId, scheduleId, checkTime, weight, height, headCircumference, new TypedApiCallback<Void>() {
            @Override
            public void onSuccess(ApiResponse<Void> result) {
                // If the current user has no such child, success is reported at once, with no
                // resync.
                Child child = AccountManager.getInstance().getUser().getChild(childId);
                if (child != null) {
                    child.syncChildCareInfo((r) -> notifyResult(callback, r), true);
                } else if (callback != null) {
                    callback.onSuccess(1000000, null, false);
                }
            }

            // Reports success whatever r holds; the sync outcome is not passed on to the caller.
            private void notifyResult(ResultCallback callback, ChildCareResult r) {
                if (callback != null) {
                    callback.onSuccess(1000000, null, false);
                }
            }

            @Override
            public void onError(ApiException ex) {
                if (callback != null) {
                    // Only the exception's detail reaches the caller, with the same 1000000 code
                    // used on success.
                    callback.onFail(1000000, ex.getDetail());
                }
            }
        });
    }
}
