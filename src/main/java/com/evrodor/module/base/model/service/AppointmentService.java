/*
 * Keeps each child's vaccination appointment in an in-memory cache backed by a local database,
 * fetches appointments and ticket codes from the server, and decides which appointment screen to
 * open. Loads for the same child are merged: each caller is queued on a per-child PendingRequest,
 * and only a caller that finds no request running starts a network call. The nested listeners
 * write the result through saveAppointment or updateTicketCode before completing that queue.
 * Status changes are applied to both database rows and cached objects. buildAppointmentOptions
 * combines the stored appointment with the next vaccine schedule to pick the state the UI acts on.
 */
package com.evrodor.module.base.model.service;

import android.app.Activity;

import com.evrodor.common.util.DateUtils2;
import com.evrodor.module.base.anlysis.AnalysisManager;
import com.evrodor.module.base.api.AdvertisementApi;
import com.evrodor.module.base.model.inoculate.VaccineApi;
import com.evrodor.module.base.api.TypedApiCallback;
import com.evrodor.module.base.api.ApiException;
import com.evrodor.module.base.api.response.ApiResponse;
import com.evrodor.module.base.api.response.result.ResultTicketCheckIn;
import com.evrodor.module.base.model.db.DBAppointment;
import com.evrodor.module.base.model.db.DBAppointmentVaccine;
import com.evrodor.module.base.model.db.DBFactory;
import com.evrodor.module.base.model.db.DBVaccine;
import com.evrodor.module.base.model.db.dao.DBAppointmentDao;
import com.evrodor.module.base.model.db.dao.DBAppointmentVaccineDao;
import com.evrodor.module.base.model.vo.Appointment;
import com.evrodor.module.base.model.vo.AppointmentOptionalVaccine;
import com.evrodor.module.base.model.vo.Child;
import com.evrodor.module.base.model.vo.Hospital;
import com.evrodor.module.base.route.AppointmentRouter;
import com.evrodor.module.base.route.HospitalRouter;
import com.evrodor.module.home.ui.inoculation.ChildNoHospitalActivity;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

public class AppointmentService {

    private static AppointmentService instance;

    /**
     * These three values are stored in AppointmentPlan.status by buildAppointmentOptions and
     * switched on by openAppointmentPage.
     */
    public static final int STATE_APPOINTABLE = 0;//可用

    public static final int STATE_UNAVAILABLE = 1;//不可用

    public static final int STATE_EFFECTIVE = 2;//生效

    /**
     * Keyed by child id. Nothing here removes entries, so the same PendingRequest is reused for
     * every later load of that child.
     */
    private final ConcurrentHashMap<Long, PendingRequest<Appointment>> appointmentCallbacks = new ConcurrentHashMap<>();//预约单回调

    /**
     * Keyed by child id, not by appointment code, so two ticket lookups for one child made while a
     * request is running share that request's result.
     */
    private ConcurrentHashMap<Long, PendingRequest<String>> ticketCodeCallbacks = new ConcurrentHashMap<>();

    /**
     * Keyed by child id. It holds appointments loaded from the server or database and also empty
     * placeholders made by getOrCreateAppointment; updateStatusByCode edits these objects in
     * place.
     */
    private androidx.collection.LongSparseArray<Appointment> appointmentCache = new androidx.collection.LongSparseArray<>();//预约缓存

    /**
     * Synchronized on the class, so concurrent first calls create only one instance.
     */
    public synchronized static AppointmentService getInstance() {
        if (instance == null) {
            instance = new AppointmentService();
        }
        return instance;
    }

    /**
     * The nested listeners always call getInstance, so state held by an instance made with this
     * constructor is never touched by their results.
     */
    public AppointmentService() {
    }

    /**
     * Chain: hospital lookup, then ticket-state check with the hospital's code, then
     * updateTicketCode, which completes every callback queued for this child.
     */
    public void loadTicketCode(Long childId, Long hospitalId, String appointmentCode, PendingRequest.Callback<String> callback) {
        // A null child id is reported at once with code 1000000 and no message; nothing is queued.
        if (childId == null) {
            callback.onError(1000000, null);
        } else {
            PendingRequest<String> listeners = ticketCodeCallbacks.get(childId);
            if (listeners == null) {
                listeners = new PendingRequest<>();
                ticketCodeCallbacks.put(childId, listeners);
            }
            listeners.addCallback(callback);
            // Only a caller that finds no request running starts one; later callers just wait on
            // the queue.
            if (!listeners.isRequesting()) {
                listeners.markRequesting();
                // The hospital is looked up first because the ticket check needs the hospital's
                // code, not its id.
                HospitalService.getInstance().getHospital(hospitalId, new HospitalResultListener(childId, appointmentCode));
            }
        }
    }

    /**
     * The child must be non-null. This only drops the callback; a request already running goes on
     * and completes the remaining callbacks.
     */
    public void removeTicketCodeListener(Child child, PendingRequest.Callback<String> listener) {
        PendingRequest<String> listeners = ticketCodeCallbacks.get(child.getId());
        if (listeners != null) {
            listeners.removeCallback(listener);
        }
    }

    /**
     * Every outcome of the ticket chain ends here. A failure anywhere arrives as a null ticket
     * code and is still passed through complete, not fail.
     */
    private void updateTicketCode(long childId, String appointmentCode, String ticketCode) {
        PendingRequest<String> listeners = ticketCodeCallbacks.get(childId);
        // Status 3 is written to database rows and cached appointments with this code only when a
        // ticket code was found.
        if (ticketCode != null) {
            updateStatusByCode(appointmentCode, 3);
        }
        if (listeners != null) {
            listeners.complete(ticketCode, false);
        }
    }

    /**
     * Static so it holds no reference to the service; it keeps the child id and code needed by the
     * next step.
     */
    private static class HospitalResultListener implements PendingRequest.Callback<Hospital> {
        private long childId;
        private String appointmentCode;

        HospitalResultListener(long childId, String appointmentCode) {
            this.childId = childId;
            this.appointmentCode = appointmentCode;
        }

        @Override
        public void onSuccess(int code, Hospital result, boolean fromCache) {
            // The ticket check is keyed by the appointment code and the hospital's code taken from
            // the loaded hospital.
            AdvertisementApi.checkTicketState(null, appointmentCode, result.getCode(), new CheckTicketStateListener(appointmentCode, childId));
        }

        @Override
        public void onError(int code, String msg) {
            // A failed hospital lookup ends the chain with a null ticket code.
            AppointmentService.getInstance().updateTicketCode(childId, appointmentCode, null);
        }

    }

    /**
     * Coalesces concurrent loads per child; the response is saved locally before the queued
     * callbacks are completed.
     */
    public void loadAppointment(Long childId, PendingRequest.Callback<Appointment> callback) {
        // An id of -1 is rejected like null, through PendingRequest.notifyParamError.
        if (childId != null && childId != -1) {
            PendingRequest<Appointment> listeners = appointmentCallbacks.get(childId);
            if (listeners == null) {
                listeners = new PendingRequest<>();
                appointmentCallbacks.put(childId, listeners);
            }
            listeners.addCallback(callback);
            if (!listeners.isRequesting()) {
                listeners.markRequesting();
                // The listener keeps the child id so it can find this child's queue when the
                // response arrives.
                AdvertisementApi.getChildAppointment(null, childId, new ChildAppointmentResponseListener(childId));
            }
        } else {
            PendingRequest.notifyParamError(callback);
        }
    }

    /**
     * The appointment table's key is the child id. A database exception is printed and swallowed,
     * and the cache entry is removed anyway.
     */
    public void deleteAppointment(Long childId) {
        try {
            DBFactory.sharedSessions().getDBAppointmentDao().deleteByKey(childId);
        } catch (Exception e) {
            e.printStackTrace();
        }
        appointmentCache.remove(childId);
    }

    /**
     * A null child id is ignored. A null appointment deletes the stored one, so an empty server
     * response clears local data.
     */
    public void saveAppointment(Long childId, Appointment appointment) {
        if (childId != null) {
            if (appointment == null) {
                deleteAppointment(childId);
            } else {
                appointment.setChildId(childId);
                // The cache is updated before the database write and keeps the new object even if
                // that write throws.
                appointmentCache.put(childId, appointment);
                try {
                    DBFactory.sharedSessions().getDBAppointmentDao().insertOrReplace(appointment);
                    // A null vaccine list leaves existing vaccine rows alone. A non-null list,
                    // even an empty one, first deletes every row for this appointment id, so the
                    // list replaces them.
                    if (appointment.getVaccList() != null) {
                        DBFactory.sharedSessions().getDBAppointmentVaccineDao().queryBuilder()
                                .where(DBAppointmentVaccineDao.Properties.AppointmentId.eq(appointment.getAppointmentId()))
                                .buildDelete().executeDeleteWithoutDetachingEntities();
                        // Each row is stamped with the appointment id so the query in
                        // getOrCreateAppointment finds it again.
                        for (DBAppointmentVaccine listVaccine : appointment.getVaccList()) {
                            listVaccine.setAppointmentId(appointment.getAppointmentId());
                        }
                        DBFactory.sharedSessions().getDBAppointmentVaccineDao().insertOrReplaceInTx(appointment.getVaccList());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Static listener for one child's appointment fetch; both success callbacks save and complete,
     * and both error callbacks fail the queue.
     */
    private static class ChildAppointmentResponseListener extends TypedApiCallback<Appointment> {

        private Long childId;

        ChildAppointmentResponseListener(Long childId) {
            this.childId = childId;
        }

        public void handleAppointment(ApiResponse<Appointment> response) {
            Appointment data = response.getData();
            // Null data goes to saveAppointment too, which then deletes the child's stored
            // appointment.
            AppointmentService.getInstance().saveAppointment(childId, response.getData());
            PendingRequest<Appointment> listeners = AppointmentService.getInstance().appointmentCallbacks.get(childId);
            if (listeners != null) {
                listeners.complete(data, false);
            }
        }

        @Override
        public void onSuccess(ApiResponse<Appointment> response) {
            handleAppointment(response);
        }

        /**
         * A result arriving after the activity is finishing is still saved and delivered, so the
         * cache stays current.
         */
        @Override
        public void onSuccessWhenActivityFinishing(ApiResponse<Appointment> response) {
            handleAppointment(response);
        }

        @Override
        public void onErrorWhenActivityFinishing(ApiException error) {
            // Both error paths fail the whole queue with a null argument; no retry is made.
            PendingRequest<Appointment> listeners = AppointmentService.getInstance().appointmentCallbacks.get(childId);
            if (listeners != null) {
                listeners.fail(null);
            }
        }

        @Override
        public void onError(ApiException error) {
            onErrorWhenActivityFinishing(error);
        }
    }

    /**
     * A null child gives a fresh, uncached empty appointment.
     */
    public Appointment getAppointment(Child child) {
        return getOrCreateAppointment(child == null ? null : child.getId());
    }

    /**
     * Looks in the cache, then the database by child id, then creates an empty placeholder. Never
     * returns null.
     */
    public Appointment getOrCreateAppointment(Long childId) {
        Appointment appointment = null;
        if (childId != null) {
            appointment = appointmentCache.get(childId);
            if (appointment == null) {

                try {
                    DBAppointment dbAppointment = DBFactory.sharedSessions().getDBAppointmentDao()
                            .load(childId);
                    if (dbAppointment != null) {
                        appointment = new Appointment();
                        appointment.fill(dbAppointment);
                        // Vaccine rows are loaded by appointment id, not by child id.
                        appointment.setVaccList(DBFactory.sharedSessions().getDBAppointmentVaccineDao()
                                .queryBuilder().where(DBAppointmentVaccineDao.Properties.AppointmentId.eq(appointment.getAppointmentId())).list());
                        appointmentCache.put(childId, appointment);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
            // The placeholder is cached, so later calls return the same object and skip the
            // database until saveAppointment replaces it.
            if (appointment == null) {
                appointment = new Appointment();
                appointment.setChildId(childId);
                appointmentCache.put(childId, appointment);
            }

        }
        // Only reached with a null child id; this object is not cached.
        if (appointment == null) {
            appointment = new Appointment();
        }
        return appointment;
    }

    /**
     * Status 4 is set on the object passed in, which may not be the cached instance, and then on
     * every row and cached appointment sharing its code.
     */
    public void cancelAppointment(Appointment appointment) {
        if (appointment != null) {
            appointment.setStatus(4);
            updateStatusByCode(appointment.getAppointmentCode(), 4);//删除已加入Appointment表里的预约单
        }
    }

    public void cancelAppointmentByCode(String code) {
        updateStatusByCode(code, 4);
    }

    /**
     * A null code does nothing. Otherwise, every database row and cached appointment with this
     * code gets the status.
     */
    private void updateStatusByCode(String code, int status) {
        if (code != null) {
            try {
                List<DBAppointment> appointments = DBFactory.sharedSessions().getDBAppointmentDao().queryBuilder()
                        .where(DBAppointmentDao.Properties.AppointmentCode.eq(code)).list();
                for (DBAppointment appointment : appointments) {
                    appointment.setStatus(status);
                }
                // All matching rows are written in one transaction; an empty match list writes
                // nothing.
                DBFactory.sharedSessions().getDBAppointmentDao().updateInTx(appointments);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // The cache is updated even if the database step threw, so in-memory state can differ
            // from the stored rows.
            for (int i = 0; i < appointmentCache.size(); i++) {
                Appointment appointment = appointmentCache.valueAt(i);
                if (appointment != null && code.equals(appointment.getAppointmentCode())) {
                    appointment.setStatus(status);
                }
            }
        }

    }

    /**
     * Final step of the ticket chain.
     */
    private static class CheckTicketStateListener extends TypedApiCallback<ResultTicketCheckIn> {

        private long childId;

        private String appointmentCode;

        CheckTicketStateListener(String appointmentCode, long childId) {
            this.childId = childId;
            this.appointmentCode = appointmentCode;
        }

        @Override
        public void onSuccess(ApiResponse<ResultTicketCheckIn> response) {
            // A response without data is treated like a missing ticket code.
            String targetTicketCode = response.getData() == null ? null : response.getData().ticketCode;
            AppointmentService.getInstance().updateTicketCode(childId, appointmentCode, targetTicketCode);
        }

        @Override
        public void onError(ApiException error) {
            AppointmentService.getInstance().updateTicketCode(childId, appointmentCode, null);
        }

    }

    /**
     * The schedule fields plus the appointment state chosen by buildAppointmentOptions.
     */
    public static class AppointmentPlan extends VaccineService.VaccineSchedule {

        /**
         * Returns true only when status is STATE_EFFECTIVE; nothing is parsed here.
         */
        public boolean ensureDateParsed() {
            return status == STATE_EFFECTIVE;
        }

        public int status;
    }

    /**
     * Copies the next vaccine schedule, then lets a stored effective appointment override its
     * vaccines and date.
     */
    public static AppointmentPlan buildAppointmentOptions(Child child) {
        AppointmentPlan plan = new AppointmentPlan();

        // A null child gets no vaccines, today's date as yyyy-MM-dd, no flag and
        // STATE_UNAVAILABLE.
        if (child == null) {
            plan.setVaccines(new ArrayList<DBVaccine>());
            plan.setDate(DateUtils2.formatDate(new Date(), "yyyy-MM-dd"));
            plan.setFlagged(false);
            plan.status = STATE_UNAVAILABLE;
        } else {
            VaccineService.VaccineSchedule schedule = VaccineService.getInstance().getNextVaccineSchedule(child.getId());
            Appointment appointment = AppointmentService.getInstance().getAppointment(child);
            // Flag and state always come from the schedule; vaccines and date may be replaced
            // below.
            plan.setFlagged(schedule.getFlagged());
            plan.setState(schedule.getState());
            plan.setVaccines(schedule.getVaccines());
            plan.setDate(schedule.getDate());
            if (appointment.isEffective()) {
                plan.status = STATE_EFFECTIVE;
                List<DBAppointmentVaccine> vaccList = appointment.getVaccList();
                // Appointment vaccine rows become DBVaccine objects, with the vaccine code stored
                // as the vaccine id.
                ArrayList<DBVaccine> vaccines = new ArrayList<>();
                if (vaccList != null) {
                    for (DBAppointmentVaccine vaccine : vaccList) {
                        DBVaccine vaccine1 = new DBVaccine();
                        vaccine1.setVccId(vaccine.getVaccCode());
                        vaccine1.setVccName(vaccine.getVaccName());
                        vaccine1.setFeeType(vaccine.getFeeType());
                        vaccines.add(vaccine1);
                    }
                }
                plan.setVaccines(vaccines);
                plan.setDate(DateUtils2.convertDateFormat(appointment.getDate(), "yyyy-MM-dd", "yyyy-MM-dd"));
            } else {
                // STATE_APPOINTABLE needs a synchronized child, a hospital that accepts
                // appointments, and at least one scheduled vaccine. For example, a synchronized
                // child at such a hospital with an empty schedule still gets STATE_UNAVAILABLE.
                if (child.isSynchronized() && child.getHospital() != null && child.getHospital().makeAppointmentable()) {
                    if (plan.hasVaccines()) {
                        plan.status = STATE_APPOINTABLE;
                    } else {
                        plan.status = STATE_UNAVAILABLE;
                    }
                } else {
                    plan.status = STATE_UNAVAILABLE;
                }
            }
        }
        return plan;
    }

    /**
     * Looks the child up among the current user's children; a null id does nothing.
     */
    public static void openAppointmentById(Activity activity, Long childId) {
        if (childId != null) {
            openAppointmentPage(activity, UserService.getInstance().getCurrentUser().getChild(childId));
        }
    }

    /**
     * Does nothing if the activity is null or finishing, or the child is null.
     */
    public static void openAppointmentPage(Activity activity, Child child) {
        if (activity != null && !activity.isFinishing() && child != null) {
            AppointmentPlan plan = buildAppointmentOptions(child);
            switch (plan.status) {
                case STATE_APPOINTABLE:
                // Appointable and unavailable plans share one path; only the hospital and sync
                // state pick the screen.
                case STATE_UNAVAILABLE: {
                    Hospital hospital = child.getHospital();
                    if (hospital == null) {
                        // A synchronized child without a hospital gets the no-hospital screen; an
                        // unsynchronized one is sent to choose a hospital.
                        if (child.isSynchronized()) {
                            ChildNoHospitalActivity.start(activity, child.getId());
                        } else {
                            HospitalRouter.openSelectVaccinationHospital(activity, child.getId());
                        }
                    } else {




                        // The analytics event is logged before the make-appointment screen opens.
                        AnalysisManager.onEventWithIdAndType("index_yuyue_c", child.getId(), hospital.getId());
                        AppointmentRouter.openMakeAppointment(activity, child.getId(), false);
                    }
                }
                break;
                case STATE_EFFECTIVE: {
                    // getAppointment always returns an object, built from the cache or database
                    // entry that made the plan effective.
                    Appointment appointment = AppointmentService.getInstance().getAppointment(child);
                    if (appointment != null) {
                        AnalysisManager.onEventWithIdAndType("index_yuyue_detail_c", appointment.getChildId(), appointment.getHospitalId());
                        AppointmentRouter.openAppointmentDetail(activity, appointment.getAppointmentId(), appointment.getChildId());
                    }
                }
                break;
            }
        }
    }

    /**
     * Not coalesced or cached. Success and failure are both reported with code 1000000; failure
     * passes the error detail as the message.
     */
    public void loadOptionalVaccines(Long childId, List<String> vaccCodes, Long hospitalId, final PendingRequest.Callback<List<AppointmentOptionalVaccine>> callback) {
        VaccineApi.findPlanList(childId, vaccCodes, hospitalId, new TypedApiCallback<List<AppointmentOptionalVaccine>>() {

            @Override
            public void onSuccess(ApiResponse<List<AppointmentOptionalVaccine>> response) {
                callback.onSuccess(1000000, response.getData(), false);
            }

            @Override
            public void onError(ApiException error) {
                callback.onError(1000000, error.getDetail());
            }
        });
    }

    /**
     * Slot n covers the half hour starting n*30 minutes after midnight. For example, slot 19
     * starts at 570 minutes, which is 9:30, giving "09:30-10:00".
     */
    public static String timeSlotLabel(int timeSlot) {
        String timeStamp = null;
        switch (timeSlot) {
            case 0:
                timeStamp = "00:00-00:30";
                break;
            case 1:
                timeStamp = "00:30-01:00";
                break;
            case 2:
                timeStamp = "01:00-01:30";
                break;
            case 3:
                timeStamp = "01:30-02:00";
                break;
            case 4:
                timeStamp = "02:00-02:30";
                break;
            case 5:
                timeStamp = "02:30-03:00";
                break;
            case 6:
                timeStamp = "03:00-03:30";
                break;
            case 7:
                timeStamp = "03:30-04:00";
                break;
            case 8:
                timeStamp = "04:00-04:30";
                break;
            case 9:
                timeStamp = "04:30-05:00";
                break;
            case 10:
                timeStamp = "05:00-05:30";
                break;
            case 11:
                timeStamp = "05:30-06:00";
                break;
            case 12:
                timeStamp = "06:00-06:30";
                break;
            case 13:
                timeStamp = "06:30-07:00";
                break;
            case 14:
                timeStamp = "07:00-07:30";
                break;
            case 15:
                timeStamp = "07:30-08:00";
                break;
            case 16:
                timeStamp = "08:00-08:30";
                break;
            case 17:
                timeStamp = "08:30-09:00";
                break;
            case 18:
                timeStamp = "09:00-09:30";
                break;
            case 19:
                timeStamp = "09:30-10:00";
                break;
            case 20:
                timeStamp = "10:00-10:30";
                break;
            case 21:
                timeStamp = "10:30-11:00";
                break;
            case 22:
                timeStamp = "11:00-11:30";
                break;
            case 23:
                timeStamp = "11:30-12:00";
                break;
            case 24:
                timeStamp = "12:00-12:30";
                break;
            case 25:
                timeStamp = "12:30-13:00";
                break;
            case 26:
                timeStamp = "13:00-13:30";
                break;
            case 27:
                timeStamp = "13:30-14:00";
                break;
            case 28:
                timeStamp = "14:00-14:30";
                break;
            case 29:
                timeStamp = "14:30-15:00";
                break;
            case 30:
                timeStamp = "15:00-15:30";
                break;
            case 31:
                timeStamp = "15:30-16:00";
                break;
            case 32:
                timeStamp = "16:00-16:30";
                break;
            case 33:
                timeStamp = "16:30-17:00";
                break;
            case 34:
                timeStamp = "17:00-17:30";
                break;
            case 35:
                timeStamp = "17:30-18:00";
                break;
            case 36:
                timeStamp = "18:00-18:30";
                break;
            case 37:
                timeStamp = "18:30-19:00";
                break;
            case 38:
                timeStamp = "19:00-19:30";
                break;
            case 39:
                timeStamp = "19:30-20:00";
                break;
            case 40:
                timeStamp = "20:00-20:30";
                break;
            case 41:
                timeStamp = "20:30-21:00";
                break;
            case 42:
                timeStamp = "21:00-21:30";
                break;
            case 43:
                timeStamp = "21:30-22:00";
                break;
            case 44:
                timeStamp = "22:00-22:30";
                break;
            case 45:
                timeStamp = "22:30-23:00";
                break;
            case 46:
                timeStamp = "23:00-23:30";
                break;
            case 47:
                timeStamp = "23:30-24:00";
                break;
        }
        // Any slot outside 0 to 47 matches no case and returns null.
        return timeStamp;
    }
}
