/*
 * Refreshes one child from the server in two stages: first the child's detail, then the vaccine
 * list, hospital detail and recent appointment, all started without waiting on each other and each
 * merged into the shared Child. Four state fields mark each request as 0 pending, 1 succeeded or
 * -1 failed, and checkRelativeResult reports to the queued listeners once every relative request
 * has settled. A syncAll call made while a sync is running only queues its listener, so one sync
 * serves many callers. A failed detail load ends the sync and gives each waiting listener an
 * all-false result.
 */
package com.evrodor.yeemiao.manager;

import com.evrodor.yeemiao.YeemiaoApp;
import com.evrodor.yeemiao.model.api.API;
import com.evrodor.yeemiao.model.api.HError;
import com.evrodor.yeemiao.model.api.ResponseListener;
import com.evrodor.yeemiao.model.api.response.AppointmentRecentResponse;
import com.evrodor.yeemiao.model.api.response.ChildDetailResponse;
import com.evrodor.yeemiao.model.api.response.HospitalDetailResponse;
import com.evrodor.yeemiao.model.api.response.NullDataResponse;
import com.evrodor.yeemiao.model.api.response.VaccineListResponse;
import com.evrodor.module.base.model.vo.Child;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class ChildSyncManager {

    Child child;

    /**
     * States are 1 for succeeded, 0 for in flight and -1 for failed; the start value 1 means a
     * request that never runs does not block completion.
     */
    private int loadVaccineState = 1;
    private int loadAppointmentState = 1;
    private int loadHospitalState = 1;
    private int loadBaseInfoState = 1;

    /**
     * Blocks overlapping syncs. It is cleared when the detail load fails and when all relative
     * loads have settled.
     */
    private boolean isSyncing = false;

    /**
     * A copy-on-write list lets the callback loops remove listeners while they iterate, because
     * each iterator walks a snapshot.
     */
    private CopyOnWriteArrayList<ChildSyncListener> listeners = new CopyOnWriteArrayList<>();

    public ChildSyncManager(Child child) {
        this.child = child;
    }

    public interface ChildSyncListener {
        void onFinish(SyncResult result);
    }

    /**
     * Every flag defaults to false, so a result that is built and sent unchanged reports that
     * nothing succeeded.
     */
    public class SyncResult {
        public boolean isVaccineSuccess = false;
        public boolean isHospitalSuccess = false;
        public boolean isAppointmentSuccess = false;
        public boolean isBaseInfoSuccess = false;
    }

    public void syncAll(ChildSyncListener listener) {
        syncAll(listener, false);
    }

    /**
     * Forcing makes the vaccine list always load, even when the local shortcut would skip it, and
     * passes the flag into updateVaccines.
     */
    public void syncAndResetVaccine(ChildSyncListener listener) {
        syncAll(listener, true);
    }

    /**
     * The listener is added before the isSyncing check, so a caller that arrives during a sync
     * still receives that sync's result.
     */
    private void syncAll(ChildSyncListener listener, final boolean forceUpdateVaccine) {
        if (listener != null) {
            listeners.add(listener);
        }
        if (isSyncing) {
            return;
        }
        isSyncing = true;
        // Marks the detail load pending, so checkRelativeResult cannot report before the load
        // settles.
        loadBaseInfoState = 0;
        API.getChildDetail(null, child.getId(), new ResponseListener<ChildDetailResponse>() {
            @Override
            public void onComplete(ChildDetailResponse response) {
                if (response.getData() != null) {
                    // Merges the returned detail into the shared child and saves it under the
                    // current user's id.
                    child.fill(response.getData());
                    child.setUserId(YeemiaoApp.getInstance().getUser_2().getUserId());
                    YeemiaoApp.getInstance().getUser_2().saveOrUpdateChild(child, false);
                }
            }

            @Override
            public void onSuccess(ChildDetailResponse response) {
                // 若获取不到宝宝，则视为失败
                if (response.getData() != null) {
                    // The relative requests start only after a detail response that contains data.
                    loadBaseInfoState = 1;
                    syncRelativeData(forceUpdateVaccine);
                } else {
                    // A successful response with no data ends the sync the same way an error does.
                    isSyncing = false;
                    loadBaseInfoState = -1;
                    postFailCallback();
                }
            }

            @Override
            public void onError(HError error) {
                isSyncing = false;
                loadBaseInfoState = -1;
                postFailCallback();
            }
        });
    }

    /**
     * Sends each waiting listener a new all-false result and removes it from the queue.
     */
    private void postFailCallback() {
        for (ChildSyncListener listener : listeners) {
            SyncResult result = new SyncResult();
            listener.onFinish(result);
            listeners.remove(listener);
        }
    }

    private void syncRelativeData(final boolean forceUpdateVaccine) {
        // Both states are set to pending before the vaccine branch, because its shortcut calls
        // checkRelativeResult at once. With the leftover value 1 that call would report before the
        // hospital and appointment loads finish.
        loadHospitalState = 0;
        loadAppointmentState = 0;
        // 疫苗同步完成之前
        if (!child.isSynchronized() && child.hasVaccine() && !forceUpdateVaccine) {
            // An unsynchronized child that already has vaccines keeps its local list when no reset
            // is forced, so the vaccine request is skipped and counted as succeeded.
            loadVaccineState = 1;
            checkRelativeResult();
        } else {
            loadVaccineState = 0;
            // 是否需要发送回传
            if (child.isSynchronized() && child.getSyncStatus() == 2) {
                // A synchronized child with sync status 2 is first pushed to the server. The
                // vaccine list is fetched whether the push succeeds or fails, and status 1 is
                // saved only on success.
                API.syncChildVaccine(null, child.getId(), new ResponseListener<NullDataResponse>() {
                    @Override
                    public void onSuccess(NullDataResponse response) {
                        child.setSyncStatus(1);
                        child.saveSelf();
                        syncVaccineList(forceUpdateVaccine);
                    }

                    @Override
                    public void onError(HError error) {
                        syncVaccineList(forceUpdateVaccine);
                    }
                });
            } else {
                syncVaccineList(forceUpdateVaccine);
            }
        }

        // 医院
        if (child.getHospitalId() != null) {
            loadHospitalState = 0;
            API.getHospitalDetail(null, child.getHospitalId(), false, new ResponseListener<HospitalDetailResponse>() {
                @Override
                public void onComplete(HospitalDetailResponse response) {
                    if (response.getData() != null) {
                        child.updateHospital(response.getData(), false);
                    }
                }

                @Override
                public void onSuccess(HospitalDetailResponse response) {
                    loadHospitalState = 1;
                    checkRelativeResult();
                }

                @Override
                public void onError(HError error) {
                    loadHospitalState = -1;
                    checkRelativeResult();
                }
            });
        } else {
            // With no hospital id there is nothing to load, so the hospital counts as succeeded.
            loadHospitalState = 1;
        }

        // 预约
        loadAppointmentState = 0;
        // The appointment request always runs. Its success or error settles loadAppointmentState
        // and triggers a completion check.
        API.getRecentAppointment(null, child.getId(), new ResponseListener<AppointmentRecentResponse>() {
            @Override
            public void onComplete(AppointmentRecentResponse response) {
                if (response.getData() != null) {
                    child.updateAppointment(response.getData(), false);
                }
            }

            @Override
            public void onSuccess(AppointmentRecentResponse response) {
                loadAppointmentState = 1;
                checkRelativeResult();
            }

            @Override
            public void onError(HError error) {
                loadAppointmentState = -1;
                checkRelativeResult();
            }
        });
    }

    /**
     * Fetches the vaccine list and merges it, passing forceUpdateVaccine along. Either outcome
     * settles the vaccine state and triggers a completion check.
     */
    private void syncVaccineList(final boolean forceUpdateVaccine) {
        API.getChildVaccineList(null, child.getId(), new ResponseListener<VaccineListResponse>() {
            @Override
            public void onComplete(VaccineListResponse response) {
                if (response.getData() != null) {
                    child.updateVaccines(response.getData(), false, forceUpdateVaccine);
                }
            }

            @Override
            public void onSuccess(VaccineListResponse response) {
                loadVaccineState = 1;
                checkRelativeResult();
            }

            @Override
            public void onError(HError error) {
                loadVaccineState = -1;
                checkRelativeResult();
            }
        });
    }

    /**
     * Reports only after the detail has succeeded and all three relative requests have settled,
     * and each listener gets its own result. For example, vaccine 1, hospital -1 and appointment 1
     * give isVaccineSuccess true, isHospitalSuccess false, isAppointmentSuccess true and
     * isBaseInfoSuccess true.
     */
    private void checkRelativeResult() {
        if (loadBaseInfoState == 1) {
            if (isLoadVaccineFinish() && isLoadHospitalFinish() && isLoadAppointmentFinish()) {
                isSyncing = false;
                for (ChildSyncListener listener : listeners) {
                    SyncResult result = new SyncResult();
                    result.isVaccineSuccess = loadVaccineState == 1 ? true : false;
                    result.isHospitalSuccess = loadHospitalState == 1 ? true : false;
                    result.isAppointmentSuccess = loadAppointmentState == 1 ? true : false;
                    result.isBaseInfoSuccess = loadBaseInfoState == 1 ? true : false;
                    listener.onFinish(result);
                    listeners.remove(listener);
                }
            }
        } else if (loadBaseInfoState == -1) {// 基础信息获取失败，告知监听
            postFailCallback();
        }
    }

    /**
     * A request counts as finished once it has settled either way, with 1 or -1; only the pending
     * value 0 fails this check.
     */
    private boolean isLoadVaccineFinish() {
        return loadVaccineState == 1 || loadVaccineState == -1;
    }

    private boolean isLoadHospitalFinish() {
        return loadHospitalState == 1 || loadHospitalState == -1;
    }

    private boolean isLoadAppointmentFinish() {
        return loadAppointmentState == 1 || loadAppointmentState == -1;
    }
}
