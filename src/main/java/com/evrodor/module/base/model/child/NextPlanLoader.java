/*
 * Loads four pieces of data for one child in parallel: vaccination history, next-vaccine plan, the
 * child's hospital and the appointment. It completes the task with a LoadResult once each has
 * either succeeded or failed. Each source has a status field that start resets to 0; every
 * callback sets its status and calls tryFinish, which completes only when none is still 0. History
 * may be preceded by a server-side refresh of inoculation logs. The class also offers standalone
 * submit and update calls that write vaccine data to the server and refresh the child's cached
 * plan.
 */
package com.evrodor.module.base.model.child;

import com.evrodor.module.base.api.ApiException;
import com.evrodor.module.base.api.TypedApiCallback;
import com.evrodor.module.base.api.request.RequestNextVaccine;
import com.evrodor.module.base.api.response.ApiResponse;
import com.evrodor.module.base.api.response.result.ResultChildVccHistory;
import com.evrodor.module.base.api.response.result.ResultNextPlan;
import com.evrodor.module.base.model.appointment.AppointmentRepository;
import com.evrodor.module.base.model.db.DBNextVaccine;
import com.evrodor.module.base.model.db.DBVaccine;
import com.evrodor.module.base.model.grow.ResultCallback;
import com.evrodor.module.base.model.hospital.HospitalCache;
import com.evrodor.module.base.model.inoculate.VaccineRepository;
import com.evrodor.module.base.model.vo.Appointment;
import com.evrodor.module.base.model.vo.Child;
import com.evrodor.module.base.model.vo.Hospital;
import com.evrodor.module.base.model.vo.IVaccine;
import com.evrodor.module.base.model.vo.NextPlan;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 加载接种记录、下一针计划、医院和预约信息，全部结束后回调结果。
 */
public class NextPlanLoader extends ChildLoadTask<LoadResult> {

    /**
     * Status values: 1 succeeded, -1 failed, 0 waiting. Starting at 1 means nothing counts as
     * pending before start runs.
     */
    private int hospitalStatus = 1;
    int nextPlanStatus = 1;
    private int appointmentStatus = 1;
    private int historyStatus = 1;

    private TypedApiCallback<ResultChildVccHistory> historyCallback;
    private TypedApiCallback<ResultNextPlan> nextPlanCallback;
    private ResultCallback<Hospital> hospitalCallback;
    private ResultCallback<Appointment> appointmentCallback;
    private TypedApiCallback<Void> vaccineCallback;

    public NextPlanLoader(Child child) {
        super(child);
    }

    @Override
    void start() {
        // All four statuses are cleared before any request is sent. Otherwise an early callback,
        // such as the immediate one from loadHospital when there is no hospital id, could see the
        // other sources as already done.
        hospitalStatus = 0;
        nextPlanStatus = 0;
        appointmentStatus = 0;
        historyStatus = 0;

        syncVaccinesThenHistory();
        loadNextPlan();
        loadHospital();
        loadAppointment();
    }

    /**
     * When the condition holds, history is loaded only after the inoculation log refresh returns,
     * on success or error alike, so the history call reads the refreshed logs. When it does not
     * hold, history is loaded at once.
     */
    private void syncVaccinesThenHistory() {
        if (child.isSynchronized() && child.hasVaccine()) {
            // Created once and reused on later starts.
            if (vaccineCallback == null) {
                vaccineCallback = new TypedApiCallback<Void>() {
                    @Override
                    public void onSuccess(ApiResponse<Void> response) {
                        loadChildHistory();
                    }

                    @Override
                    public void onError(ApiException e) {
                        loadChildHistory();
                    }
                };
            }

            NextPlan localNextPlan = child.getNextPlan();
            // The overdue flag sent is 1 when the local plan has no planned vaccine or is overdue,
            // else 0.
            boolean overdue = !localNextPlan.hasPlanVaccine() || localNextPlan.isOverdue();
            ChildApi.refreshInoculateLogs(null, child.getId(), overdue ? 1 : 0, vaccineCallback);
        } else {
            loadChildHistory();
        }
    }

    final void loadChildHistory() {
        // Created once and reused on later starts.
        if (historyCallback == null) {
            historyCallback = new TypedApiCallback<ResultChildVccHistory>() {

                @Override
                public void onComplete(ApiResponse<ResultChildVccHistory> response) {
                    // Applies the returned logs and region description to the child whenever data
                    // is present. The status itself is set by onSuccess or onError.
                    ResultChildVccHistory history = response.getData();
                    if (history != null) {
                        if (history.inoculateLogList != null) {
                            child.updateAllVaccines(history.inoculateLogList);
                        }

                        child.setRegionPlanDesc(history.regionPlanDesc);
                    }
                }

                @Override
                public void onSuccess(ApiResponse<ResultChildVccHistory> response) {
                    historyStatus = 1;
                    tryFinish();
                }

                @Override
                public void onError(ApiException e) {
                    historyStatus = -1;
                    tryFinish();
                }

            };
        }
        ChildApi.getVccHistory(child.getId(), historyCallback);
    }

    private void loadNextPlan() {
        nextPlanStatus = 0;
        if (nextPlanCallback == null) {
            // PlanCallback's onComplete saves the returned plan; these overrides only record the
            // status.
            nextPlanCallback = new PlanCallback() {
                @Override
                public void onSuccess(ApiResponse<ResultNextPlan> response) {
                    nextPlanStatus = 1;
                    tryFinish();
                }

                @Override
                public void onError(ApiException e) {
                    nextPlanStatus = -1;
                    tryFinish();

                }
            };
        }
        ChildApi.getNextVaccine(child.getId(), nextPlanCallback);
    }

    private void loadHospital() {
        // Without a hospital id there is nothing to fetch, so the hospital counts as succeeded and
        // tryFinish is called immediately.
        if (child.getHospitalId() != null) {
            hospitalStatus = 0;

            if (hospitalCallback == null) {
                hospitalCallback = new ResultCallback<Hospital>() {

                    @Override
                    public void onSuccess(int what, Hospital result, boolean fromCache) {
                        child.updateHospitalDetail(result);
                        hospitalStatus = 1;
                        tryFinish();
                    }

                    @Override
                    public void onFail(int what, String error) {
                        hospitalStatus = -1;
                        tryFinish();
                    }
                };
            }
            HospitalCache.getInstance().fetchHospital(child.getHospitalId(), hospitalCallback);
        } else {
            hospitalStatus = 1;
            tryFinish();
        }
    }

    private void loadAppointment() {
        appointmentStatus = 0;
        if (appointmentCallback == null) {
            appointmentCallback = new ResultCallback<Appointment>() {

                @Override
                public void onSuccess(int what, Appointment result, boolean fromCache) {
                    if (result != null) {
                        // Passing a null callback preloads the appointment's hospital into
                        // HospitalCache. Its result is not awaited, and the appointment status is
                        // set right after.
                        HospitalCache.getInstance().fetchHospital(result.getHospitalId(), null);
                    }

                    appointmentStatus = 1;
                    tryFinish();
                }

                @Override
                public void onFail(int what, String error) {
                    appointmentStatus = -1;
                    tryFinish();
                }
            };
        }
        AppointmentRepository.getInstance().loadAppointment(child.getId(), appointmentCallback);
    }

    /**
     * 任意一个任务结束的时候，检测是否全部任务都结束，
     * 如果结束就回调callback，重置标记。
     */
    final void tryFinish() {
        if (isHistoryDone() && isNextPlanDone() && isHospitalDone() && isAppointmentDone()) {
            // Clears the inherited loading flag before complete hands the result on.
            loading = false;

            LoadResult result = buildResult();
            complete(result);
        }
    }

    private LoadResult buildResult() {
        LoadResult result = new LoadResult(child.getId());
        // Each flag is true only for status 1. A failed source (-1) reaches the result as false,
        // so a caller can tell which parts loaded.
        result.historyDone = historyStatus == 1;
        result.nextPlanDone = nextPlanStatus == 1;
        result.hospitalDone = hospitalStatus == 1;
        result.appointmentDone = appointmentStatus == 1;
        return result;
    }

    /**
     * Done means finished either way; 0 is the only pending value.
     */
    private boolean isHistoryDone() {
        return historyStatus == 1 || historyStatus == -1;
    }

    private boolean isNextPlanDone() {
        return nextPlanStatus == 1 || nextPlanStatus == -1;
    }

    private boolean isHospitalDone() {
        return hospitalStatus == 1 || hospitalStatus == -1;
    }

    private boolean isAppointmentDone() {
        return appointmentStatus == 1 || appointmentStatus == -1;
    }

    /**
     * Saves the given vaccines to the server. On success it removes from the caller's own list
     * every vaccine that child.updateCacheVaccine rejects, and passes that same filtered list to
     * callback. A null list is sent as is and reported back as null. callback may be null.
     */
    public void updateVaccines(final List<DBVaccine> vaccines, final ResultCallback<List<DBVaccine>> callback) {
        ChildApi.saveVaccinationLogs(null, child.getId(), vaccines, new TypedApiCallback<Boolean>() {
            @Override
            public void onSuccess(ApiResponse<Boolean> response) {
                if (vaccines != null) {
                    for (Iterator<DBVaccine> it = vaccines.iterator(); it.hasNext(); ) {
                        DBVaccine vaccine = it.next();
                        if (!child.updateCacheVaccine(vaccine)) {
                            it.remove();
                        }
                    }
                }

                if (callback != null) {
                    callback.onSuccess(1000000, vaccines, false);
                }
            }

            @Override
            public void onError(ApiException e) {
                if (callback != null) {
                    callback.onFail(1000000, e.getDetail());
                }
            }
        });
    }


    /**
     * vaccines and callback must not be null, because the loop and both responses dereference
     * them. Each DBNextVaccine is copied into a RequestNextVaccine with only fee type, class type,
     * id and name.
     */
    public void submitNextVaccines(String appointmentId, boolean overdue, List<DBNextVaccine> vaccines, final ResultCallback<Void> callback) {
        List<RequestNextVaccine> nextVaccines = new ArrayList<>();
        for (DBNextVaccine v : vaccines) {
            RequestNextVaccine v1 = new RequestNextVaccine();
            v1.feeType = v.getFeeType();
            v1.clsType = v.getClsType();
            v1.vccId = v.getVccId();
            v1.vccName = v.getVccName();
            nextVaccines.add(v1);
        }
        ChildApi.updateNextVaccineState(child.getId(), appointmentId, overdue ? 1 : 0, nextVaccines,
                new TypedApiCallback<Void>() {
                    @Override
                    public void onSuccess(ApiResponse<Void> response) {
                        // After a successful update, marks the child's plan for reload and stores
                        // a null plan in VaccineRepository for this child before reporting
                        // success.
                        child.setNeedRelodNextPlanTrue();
                        VaccineRepository.getInstance().saveNextPlan(child.getId(), (ResultNextPlan) null);

                        callback.onSuccess(1000000, null, false);
                    }

                    @Override
                    public void onError(ApiException e) {
                        callback.onFail(1000000, e.getDetail());
                    }
                });
    }

    /**
     * Sends the chosen vaccines for childID at the given hospital; a null list is sent as an empty
     * one. On success the next plan is fetched again through PlanCallback, which saves it. The
     * caller is told success whether or not that refresh works, since the submission itself
     * already succeeded. The refresh uses this loader's child id, not childID.
     */
    public <T extends IVaccine> void submitVaccines(final Long childID, String hospitalNum, final List<T> vaccines, final ResultCallback<Void> callback) {
        final List<RequestNextVaccine> nextVaccines = new ArrayList<>();
        if (vaccines != null) {
            for (T v : vaccines) {
                RequestNextVaccine v1 = new RequestNextVaccine();
                v1.vccId = v.getVccId();
                v1.vccName = v.getVccName();
                v1.clsType = v.getClsType();
                v1.feeType = v.getFeeType();
                nextVaccines.add(v1);
            }
        }
        ChildApi.setNextVaccine(childID, hospitalNum, nextVaccines, new TypedApiCallback<Void>() {
            @Override
            public void onSuccess(ApiResponse<Void> response) {
                ChildApi.getNextVaccine(child.getId(), new NextPlanLoader.PlanCallback() {
                    @Override
                    public void onSuccess(ApiResponse<ResultNextPlan> response) {
                        callback.onSuccess(1000000, null, false);
                    }

                    @Override
                    public void onError(ApiException e) {
                        callback.onSuccess(1000000, null, false);
                    }
                });
            }

            @Override
            public void onError(ApiException e) {
                callback.onFail(1000000, e.getDetail());
            }
        });
    }

    /**
     * Inner, not static, so it can reach this loader's child. onComplete stores whatever data the
     * response carries, including null, as the child's plan and flags the plan for reload.
     */
    abstract class PlanCallback extends TypedApiCallback<ResultNextPlan> {

        @Override
        public void onComplete(ApiResponse<ResultNextPlan> response) {
            updateLocalPlan(response);
        }

        public void updateLocalPlan(ApiResponse<ResultNextPlan> response) {
            VaccineRepository.getInstance().saveNextPlan(child.getId(), response.getData());

            child.setNeedRelodNextPlanTrue();
        }

    }
}
