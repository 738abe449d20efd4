/*
 * Brings one child's data up to date: the child record, vaccines, hospital, appointment and
 * observation. It fires several asynchronous requests and tracks each in its own state field.
 * syncFromServer refreshes the child record first and then runs syncByDataType; syncLocal goes
 * straight to syncByDataType. The data type picks what runs: type 2 syncs nothing, type 3 only
 * hospital and vaccines, any other type everything. Each callback records success or failure and
 * calls finishIfReady, which ends the run once the parts that matter for that type are settled and
 * gives a SyncResult to every waiting listener.
 */
package com.evrodor.module.base.manager;

import com.evrodor.module.base.model.account.AccountManager;
import com.evrodor.module.base.api.TypedApiCallback;
import com.evrodor.module.base.api.ApiClient;
import com.evrodor.module.base.api.ApiException;
import com.evrodor.module.base.api.response.ApiResponse;
import com.evrodor.module.base.model.child.ChildApi;
import com.evrodor.module.base.model.appointment.AppointmentRepository;
import com.evrodor.module.base.model.grow.ResultCallback;
import com.evrodor.module.base.model.db.DBChild;
import com.evrodor.module.base.model.db.DBVaccine;
import com.evrodor.module.base.model.vo.Appointment;
import com.evrodor.module.base.model.vo.Child;
import com.evrodor.module.base.model.vo.Hospital;
import com.evrodor.module.base.model.vo.NextPlan;
import com.evrodor.module.base.model.vo.Observation;

import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class ChildSyncManager {
    // 各项同步状态：0 进行中，1 已完成，-1 失败
    private int vaccineState = 1;
    private int appointmentState = 1;
    private int hospitalState = 1;
    private int childState = 1;
    private int observationState = 1;

    /**
     * Prevents overlapping runs; set when a run starts and cleared only in finishIfReady.
     */
    private boolean running = false;
    /**
     * Kept for the whole run and read later by the vaccine callbacks, so it is set before any
     * request starts.
     */
    private boolean forceUpdate = false;
    /**
     * Callbacks are created on first use and reused by later runs; they read this manager's fields
     * when they fire.
     */
    private TypedApiCallback<Void> vaccinePlanCallback;
    private TypedApiCallback<List<DBVaccine>> vaccineSyncCallback;
    private TypedApiCallback<DBChild> childFetchCallback;
    private TypedApiCallback<List<DBVaccine>> vaccineFetchCallback;
    private ManagerCallbacks.LoadCallback<Hospital> hospitalCallback;
    private ManagerCallbacks.LoadCallback<Appointment> appointmentCallback;
    private ManagerCallbacks.LoadCallback<Observation> observationCallback;
    /**
     * Copy-on-write so notifyFinished can remove listeners while it iterates a snapshot.
     */
    private CopyOnWriteArrayList<SyncListener> listeners = new CopyOnWriteArrayList<SyncListener>();
    Child child;


    public ChildSyncManager(Child child) {
        this.child = child;
    }

    /**
     * The listener is stored before the running check, so a caller joining a run in progress still
     * gets onFinish. It hears onBegining in that case and onStart otherwise. A listener already in
     * the list is not added twice but still gets one of these calls.
     */
    private void addListener(SyncListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            this.listeners.add(listener);
        }
        if (running) {
            if (listener != null) {
                listener.onBegining();
            }
            return;
        }
        if (listener != null) {
            listener.onStart();
        }

    }

    public boolean isRunning() {
        return running;
    }

    /**
     * Synchronized so two callers cannot both see running as false and start two runs.
     */
    public synchronized void syncFromServer(SyncListener listener, boolean forceUpdate) {
        addListener(listener);
        if (running) {
            return;
        }
        running = true;
        this.forceUpdate = forceUpdate;
        fetchChildFromServer();
    }

    private void fetchChildFromServer() {
        // A childState of 0 stops finishIfReady from ending the run while the record is still
        // loading.
        childState = 0;
        int type = child.getDataType();
        // A data type of 0 is requested as type 1.
        if (type == 0) {
            type = 1;
        }
        if (childFetchCallback == null) {
            childFetchCallback = new TypedApiCallback<DBChild>() {


                @Override
                public void onComplete(ApiResponse<DBChild> response) {
                    // Only when data came back, the server record is copied into the child and
                    // saved under the current user's id.
                    if (response.getData() != null) {
                        child.fill(response.getData());
                        child.setUserId(AccountManager.getInstance().getUser().getUserId());
                        AccountManager.getInstance().getUser().saveOrUpdateChild(child, false);
                    }
                }

                @Override
                public void onSuccess(ApiResponse<DBChild> response) {
                    // Without data the run ends as a child failure, and no other part is synced.
                    if (response.getData() != null) {
                        // 再按数据类型开始真正的同步
                        syncByDataType();
                    } else {
                        childState = -1;
                        finishIfReady();
                    }
                }

                @Override
                public void onError(ApiException error) {
                    childState = -1;
                    finishIfReady();
                }
            };
        }
        ChildApi.getChild(null, child.getId(), type, childFetchCallback);
    }

    /**
     * Same entry logic as syncFromServer, but the child record is not refreshed first.
     */
    public void syncLocal(SyncListener listener, boolean forceUpdate) {
        addListener(listener);
        if (running) {
            return;
        }
        running = true;
        this.forceUpdate = forceUpdate;
        syncByDataType();
    }

    /**
     * Every part state is set to 0 before any request starts, so an early callback cannot find the
     * others settled. childState becomes 1 because the record is either already refreshed or not
     * fetched on this path. Parts a type leaves out are marked 1 at once.
     */
    private void syncByDataType() {
        hospitalState = 0;
        appointmentState = 0;
        vaccineState = 0;
        observationState = 0;
        childState = 1;
        switch (child.getDataType()) {
            // Type 2 has nothing to sync and finishes straight away, reported with every flag
            // true.
            case 2:
                hospitalState = 1;
                appointmentState = 1;
                vaccineState = 1;
                observationState = 1;
                finishIfReady();
                break;
            // Type 3 waits only on hospital and vaccines; its vaccines come from the plain vaccine
            // request, not the plan path.
            case 3:
                observationState = 1;
                appointmentState = 1;
                syncHospital();
                syncVaccines();
                break;
            default:
                // A child never synced from the server that already has local vaccines keeps them
                // unless forceUpdate is set. finishIfReady returns here without finishing, because
                // hospital, appointment and observation are still 0.
                if (!child.isSynchronized() && child.hasVaccine() && !forceUpdate) {
                    // 如果没有从服务器同步过，并且已有免疫数据, 不需要同步免疫数据
                    vaccineState = 1;
                    finishIfReady();
                } else {
                    syncVaccinePlan();
                }
                syncHospital();
                syncAppointments();
                syncObservation();
                break;
        }

    }

    /**
     * Passes true to updateAllVaccines every time, whereas syncAllVaccines passes forceUpdate.
     */
    private void syncVaccines() {
        vaccineState = 0;
        if (vaccineFetchCallback == null) {
            vaccineFetchCallback = new TypedApiCallback<List<DBVaccine>>() {


                @Override
                public void onComplete(ApiResponse<List<DBVaccine>> response) {
                    if (response.getData() != null) {
                        child.updateAllVaccines(response.getData(), true);
                    }
                }

                @Override
                public void onSuccess(ApiResponse<List<DBVaccine>> response) {
                    vaccineState = 1;
                    finishIfReady();
                }

                @Override
                public void onError(ApiException error) {
                    vaccineState = -1;
                    finishIfReady();
                }
            };
        }
        ChildApi.getChildVaccines(null, child.getId(), vaccineFetchCallback);

    }

    /**
     * 有疫苗记录时先请求计划接口，无论成败都再获取全部疫苗；否则直接获取全部疫苗
     */
    private void syncVaccinePlan() {
        if (child.hasVaccine()) {

            if (vaccinePlanCallback == null) {
                vaccinePlanCallback = new TypedApiCallback<Void>() {
                    @Override
                    public void onSuccess(ApiResponse<Void> response) {
                        syncAllVaccines();
                    }

                    @Override
                    public void onError(ApiException error) {
                        syncAllVaccines();
                    }
                };
            }
            NextPlan lastGroup = child.getNextPlan();

            // Sent as 1 when the next plan has no planned vaccine or is overdue, and as 0
            // otherwise.
            boolean terminateLastGroup = !lastGroup.hasPlanVaccine() || lastGroup.isOverdue();

            ChildApi.updateVaccinePlan(null, child.getId(), terminateLastGroup ? 1 : 0, vaccinePlanCallback);
        } else {
            syncAllVaccines();
        }
    }

    /**
     * 读取全部疫苗记录并更新到儿童
     */
    private void syncAllVaccines() {
        if (vaccineSyncCallback == null) {
            vaccineSyncCallback = new TypedApiCallback<List<DBVaccine>>() {


                @Override
                public void onComplete(ApiResponse<List<DBVaccine>> response) {
                    if (response.getData() != null) {
                        child.updateAllVaccines(response.getData(), forceUpdate);
                    }
                }

                @Override
                public void onSuccess(ApiResponse<List<DBVaccine>> response) {
                    vaccineState = 1;
                    finishIfReady();
                }

                @Override
                public void onError(ApiException error) {
                    vaccineState = -1;
                    finishIfReady();
                }

            };
        }
        ChildApi.getAllChildVaccines(null, child.getId(), vaccineSyncCallback);
    }

    /**
     * 获取儿童所属医院并更新
     */
    private void syncHospital() {
        // Without a hospital id this part counts as done at once.
        if (child.getHospitalId() != null) {
            hospitalState = 0;
            if (hospitalCallback == null) {
                hospitalCallback = new ManagerCallbacks.LoadCallback<Hospital>() {

                    @Override
                    public void onSuccess(int flag, Hospital data, boolean hasMore) {
                        child.updateHospital(data, false);
                        hospitalState = 1;
                        finishIfReady();
                    }

                    @Override
                    public void onFail(int flag, String msg) {
                        hospitalState = -1;
                        finishIfReady();
                    }
                };
            }
            HospitalManager.getInstance().fetchHospital(child.getHospitalId(), hospitalCallback, false);
        } else {
            hospitalState = 1;
            finishIfReady();
        }
    }


    private void syncAppointments() {
        appointmentState = 0;
        if (appointmentCallback == null) {
            appointmentCallback = new ManagerCallbacks.LoadCallback<Appointment>() {

                @Override
                public void onSuccess(int flag, Appointment data, boolean hasMore) {

                    if (data != null) {
                        // The appointment's hospital is prefetched with no callback, and
                        // appointmentState does not wait for it.
                        HospitalManager.getInstance().fetchHospital(data.getHospitalId(), null, false);
                    }
                    appointmentState = 1;
                    finishIfReady();
                }

                @Override
                public void onFail(int flag, String msg) {
                    appointmentState = -1;
                    finishIfReady();
                }

            };
        }

        // A new adapter is made on each call and forwards to the shared appointmentCallback,
        // passing fromCache in the hasMore position.
        AppointmentRepository.getInstance().loadAppointment(child.getId(), new ResultCallback<Appointment>() {
            @Override
            public void onSuccess(int code, Appointment data, boolean fromCache) {
                appointmentCallback.onSuccess(code, data, fromCache);
            }

            @Override
            public void onFail(int code, String message) {
                appointmentCallback.onFail(code, message);
            }
        });
    }

    private void syncObservation() {
        Hospital hospital = child.getHospital();
        // Observations are fetched only when the child's current hospital has the digital clinic
        // open. Otherwise the part is marked done without calling finishIfReady, so ending the run
        // rests on the other parts' callbacks.
        if (hospital != null && hospital.isOpenDigitalclinic()) {
            observationState = 0;
            if (observationCallback == null) {
                observationCallback = new ManagerCallbacks.LoadCallback<Observation>() {

                    @Override
                    public void onSuccess(int flag, Observation data, boolean hasMore) {
                        observationState = 1;
                        child.updateObservation(data, false);
                        finishIfReady();
                    }

                    @Override
                    public void onFail(int flag, String msg) {
                        observationState = -1;
                        finishIfReady();
                    }
                };
            }
            ObservationManager.getInstance().loadObservation(child.getId(), child.getFchildno(), observationCallback);
        } else {
            observationState = 1;
        }
    }


    /**
     * Loads observations outside any run and touches no state field; ObservationForwarder applies
     * the result to the child before passing it on.
     */
    public void fetchObservations(ManagerCallbacks.LoadCallback<Observation> listener) {
        ObservationManager.getInstance().loadObservation(child.getId(), child.getFchildno(), new ObservationForwarder(child, listener));
    }

    /**
     * Type 2 finishes unconditionally. Type 3 waits for vaccines and hospital; other types also
     * wait for appointment and observation. For both, a failed child fetch ends the run without
     * moving the sync time, and a childState of 0 does nothing. For other types the sync time
     * moves only when vaccines succeeded: with vaccines 1, hospital -1, appointment 1 and
     * observation 1 the run ends, hospitalSynced is false and the time is updated.
     */
    private void finishIfReady() {
        if (child.getDataType() == 2) {
            running = false;
            SyncResult result = buildResult();
            child.updateLastSyncTime();
            notifyFinished(result);
        } else if (child.getDataType() == 3) {
            if (childState == 1) {
                if (isVaccineSettled() && isHospitalSettled()) {
                    running = false;
                    SyncResult result = buildResult();
                    child.updateLastSyncTime();
                    notifyFinished(result);
                }
            } else if (childState == -1) {
                running = false;
                notifyFinished(buildResult());
            }
        } else {
            if (childState == 1) {
                if (isVaccineSettled() && isHospitalSettled() && isAppointmentSettled() && isObservationSettled()) {
                    running = false;
                    SyncResult result = buildResult();
                    if (result.vaccinesSynced) {
                        child.updateLastSyncTime();
                    }
                    notifyFinished(result);
                }
            } else if (childState == -1) {
                running = false;
                notifyFinished(buildResult());
            }
        }
    }

    /**
     * Only state 1 counts as synced; both failure and still-pending map to false.
     */
    private SyncResult buildResult() {
        SyncResult result = new SyncResult(child.getId());
        result.vaccinesSynced = vaccineState == 1;
        result.hospitalSynced = hospitalState == 1;
        result.appointmentSynced = appointmentState == 1;
        result.childSynced = childState == 1;
        result.observationSynced = observationState == 1;
        return result;
    }


    /**
     * Each listener is told once and removed, so the next run starts with only the listeners that
     * join it.
     */
    private void notifyFinished(SyncResult result) {
        for (SyncListener listener : listeners) {
            listener.onFinish(result);
            listeners.remove(listener);
        }
    }


    /**
     * Settled means finished either way; 0 means still waiting.
     */
    private boolean isVaccineSettled() {
        return vaccineState == 1 || vaccineState == -1;
    }

    private boolean isHospitalSettled() {
        return hospitalState == 1 || hospitalState == -1;
    }

    private boolean isAppointmentSettled() {
        return appointmentState == 1 || appointmentState == -1;
    }

    private boolean isObservationSettled() {
        return observationState == 1 || observationState == -1;
    }

    public interface VaccineUploadCallback {

        void onVaccinesUploaded(Child child, List<DBVaccine> vaccines);

        void onUploadFailed();

    }

    /**
     * The response listener updates the child's cached vaccines before telling the caller.
     */
    public void uploadVaccinationRecords(List<DBVaccine> vaccines, VaccineUploadCallback listener) {
        ChildApi.saveVaccinationLogs(null, child.getId(), vaccines, new UploadVaccinationRecordsResponseListener(child, vaccines, listener));
    }

    /**
     * Both start hooks do nothing by default; only onFinish must be supplied.
     */
    public abstract static class SyncListener {

        public void onBegining() {
        }

        public void onStart() {
        }

        public abstract void onFinish(SyncResult result);

    }

    /**
     * Every flag starts false. A part skipped for the data type is still reported true, because
     * its state was set to 1.
     */
    public static class SyncResult {

        public Long childId;

        public boolean vaccinesSynced = false;

        public boolean hospitalSynced = false;

        public boolean appointmentSynced = false;

        public boolean childSynced = false;

        public boolean observationSynced = false;

        SyncResult(Long childId) {
            this.childId = childId;
        }


    }

    /**
     * Applies the observation to the child once and forwards it to the listener once; both
     * references are cleared after use, so a repeated call does nothing.
     */
    private static class ObservationForwarder implements ManagerCallbacks.LoadCallback<Observation> {
        Child child;
        ManagerCallbacks.LoadCallback<Observation> listener;

        ObservationForwarder(Child child, ManagerCallbacks.LoadCallback<Observation> listener) {
            this.child = child;
            this.listener = listener;
        }

        @Override
        public void onSuccess(int flag, Observation data, boolean hasMore) {
            if (child != null) {
                child.updateObservation(data, false);
                child = null;
            }
            if (listener != null) {
                listener.onSuccess(flag, data, hasMore);
                listener = null;
            }


        }

        @Override
        public void onFail(int flag, String msg) {
            if (listener != null) {
                listener.onFail(flag, msg);
                listener = null;
            }
            child = null;

        }
    }


    /**
     * On success, vaccines that updateCacheVaccine rejects are removed from the caller's own list
     * through the iterator, and only the rest go to VaccineManager and the callback. All fields
     * are cleared after either outcome.
     */
    private static class UploadVaccinationRecordsResponseListener extends TypedApiCallback<Boolean> {
        private Child child;
        private VaccineUploadCallback callback;
        private List<DBVaccine> vaccines;

        UploadVaccinationRecordsResponseListener(Child child, List<DBVaccine> vaccines, VaccineUploadCallback callback) {
            this.child = child;
            this.vaccines = vaccines;
            this.callback = callback;
        }

        @Override
        public void onSuccess(ApiResponse<Boolean> response) {
            if (vaccines != null) {
                for (Iterator<DBVaccine> iterator = vaccines.iterator(); iterator.hasNext(); ) {
                    DBVaccine vaccine = iterator.next();
                    boolean success = child.updateCacheVaccine(vaccine);
                    if (!success) {
                        iterator.remove();
                    }
                }
                VaccineManager.getInstance().updateVaccines(vaccines);
            }
            if (callback != null) {
                callback.onVaccinesUploaded(child, vaccines);
            }
            vaccines = null;
            child = null;
            callback = null;
        }

        @Override
        public void onError(ApiException error) {
            // The base error handling runs before the caller is told of the failure.
            super.onError(error);
            if (callback != null) {
                callback.onUploadFailed();
            }
            vaccines = null;
            child = null;
            callback = null;
        }
    }
}
