/*
 * Loads a child's next care plan and its care hospital, and finishes the task once both parts have
 * answered, whether each one succeeds or fails. Each part keeps its state in an int: 0 while
 * pending, 1 on success, -1 on failure. The two API callbacks write into the shared child and then
 * call notifyIfReady. Once neither part is pending, notifyIfReady builds a ChildCareResult and
 * passes it to the task's complete.
 */
package com.evrodor.module.base.model.child;

import com.evrodor.module.base.api.ApiException;
import com.evrodor.module.base.api.TypedApiCallback;
import com.evrodor.module.base.api.response.ApiResponse;
import com.evrodor.module.base.model.grow.ResultCallback;
import com.evrodor.module.base.model.hospital.HospitalCache;
import com.evrodor.module.base.model.vo.Child;
import com.evrodor.module.base.model.vo.ChildCareNextPlan;
import com.evrodor.module.base.model.vo.Hospital;

public class ChildCareLoader extends ChildLoadTask<ChildCareResult> {

    private int planStatus = 1;
    private int hospitalStatus = 1;

    public ChildCareLoader(Child child) {
        super(child);
    }

    @Override
    void start() {
        // Both statuses drop to 0 before either request starts, so a request that answers at once
        // cannot find the other part still at its initial 1 and finish early.
        hospitalStatus = 0;
        planStatus = 0;
        loadNextPlan();
        loadHospital();
    }

    private void loadNextPlan() {
        planStatus = 0;
        // The callback is made once and reused on later loads of this loader, and each time it
        // writes into the same status fields.
        if (planCallback == null) {
            planCallback = new TypedApiCallback<ChildCareNextPlan>() {

                @Override
                public void onSuccess(ApiResponse<ChildCareNextPlan> response) {
                    updatePlan(response);
                }

                public void updatePlan(ApiResponse<ChildCareNextPlan> response) {
                    planStatus = 1;
                    child.setChildCareNextPlan(response.getData());
                    notifyIfReady();
                }

                @Override
                public void onError(ApiException exception) {
                    planStatus = -1;
                    notifyIfReady();
                }
            };
        }
        ChildApi.getNextSchedule(child.getId(), planCallback);
    }

    private void loadHospital() {
        if (child.getChildCareHospitalId() != null) {
            hospitalStatus = 0;
            if (hospitalCallback == null) {
                hospitalCallback = new ResultCallback<Hospital>() {
                    @Override
                    public void onSuccess(int msgId, Hospital hospital, boolean noMore) {
                        updateHospital(msgId, hospital, noMore);
                    }

                    public void updateHospital(int msgId, Hospital hospital, boolean noMore) {
                        child.updateChildCareHospitalDetail(hospital);
                        hospitalStatus = 1;
                        notifyIfReady();
                    }

                    @Override
                    public void onFail(int msgID, String error) {
                        hospitalStatus = -1;
                        notifyIfReady();
                    }
                };
            }

            HospitalCache.getInstance().fetchHospital(child.getChildCareHospitalId(), hospitalCallback);
        } else {
            // With no hospital id there is nothing to fetch, so the hospital part counts as loaded
            // and the task can finish on the plan result alone.
            hospitalStatus = 1;
            notifyIfReady();
        }
    }

    private void notifyIfReady() {
        if (isHospitalDone() && isPlanDone()) {
            // loading is cleared before complete, so a callback that registers again from onFinish
            // starts a fresh load instead of getting onCancel.
            loading = false;
            complete(buildResult());
        }
    }

    private ChildCareResult buildResult() {
        ChildCareResult result = new ChildCareResult(child.getId());
        // For example, a failed plan (-1) and a fetched hospital (1) give planLoaded false and
        // hospitalLoaded true.
        result.hospitalLoaded = hospitalStatus == 1;
        result.planLoaded = planStatus == 1;
        return result;
    }

    private boolean isHospitalDone() {
        return hospitalStatus == 1 || hospitalStatus == -1;
    }

    private boolean isPlanDone() {
        return planStatus == 1 || planStatus == -1;
    }

    private ResultCallback<Hospital> hospitalCallback;

    private TypedApiCallback<ChildCareNextPlan> planCallback;
}
