/*
 * Coordinates appointment data for children: it sends requests through AppointmentApi, keeps
 * appointments in an in-memory LongSparseArray keyed by child id and backed by greenDAO tables,
 * and reports results through ResultCallback and EventBus messages. Requests that several screens
 * may make at once (appointment detail, ticket code, in-line detail, hospital config) go through a
 * CallbackDispatcher per key. Every caller adds its callback, and only a caller that finds the
 * dispatcher not loading starts the network request. When the response arrives, the static
 * callback classes near the end look the dispatcher up again by key. Reads try the cache, then the
 * database, then a blank placeholder, and status changes are written by appointment code to both
 * stores.
 */
package com.evrodor.module.base.model.appointment;

import android.app.Activity;

import androidx.collection.LongSparseArray;

import com.evrodor.module.appointment.model.AppointmentDraft;
import com.evrodor.module.base.api.ApiException;
import com.evrodor.module.base.api.TypedApiCallback;
import com.evrodor.module.base.api.response.ApiResponse;
import com.evrodor.module.base.api.response.result.ResultAppointmentNotice;
import com.evrodor.module.base.api.response.result.ResultAppointmentVaccineList;
import com.evrodor.module.base.api.response.result.ResultMakeAppointment;
import com.evrodor.module.base.api.response.result.ResultTicketCheckIn;
import com.evrodor.module.base.model.event.ValueMessage;
import com.evrodor.module.base.model.grow.ApiCallback;
import com.evrodor.module.base.model.account.AccountManager;
import com.evrodor.module.base.model.grow.CallbackDispatcher;
import com.evrodor.module.base.model.grow.ResultCallback;
import com.evrodor.module.base.model.hospital.HospitalCache;
import com.evrodor.module.base.model.db.DBAppointment;
import com.evrodor.module.base.model.db.DBAppointmentVaccine;
import com.evrodor.module.base.model.db.DBFactory;
import com.evrodor.module.base.model.db.DBHospitalAppointmentConfig;
import com.evrodor.module.base.model.db.dao.DBAppointmentDao;
import com.evrodor.module.base.model.db.dao.DBAppointmentVaccineDao;
import com.evrodor.module.base.model.vo.Appointment;
import com.evrodor.module.base.model.vo.AppointmentInLineDetail;
import com.evrodor.module.base.model.vo.AppointmentOptionalVaccine;
import com.evrodor.module.base.model.vo.AppointmentTime;
import com.evrodor.module.base.model.vo.AppointmentVaccineGuide;
import com.evrodor.module.base.model.vo.Child;
import com.evrodor.module.base.model.vo.FreeVccInsurancesInfo;
import com.evrodor.module.base.model.vo.Hospital;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

import org.greenrobot.eventbus.EventBus;

public class AppointmentRepository {
    /**
     * Dispatchers for hospital config requests, keyed by hospital id; the dispatcher's start time
     * also drives the ten-minute database shortcut in fetchHospitalAppointmentConfig.
     */
    private final ConcurrentHashMap<Long, CallbackDispatcher<DBHospitalAppointmentConfig>> configCallbacks = new ConcurrentHashMap<>();
    /**
     * In-memory appointments keyed by child id, the same key DBAppointmentDao.load and deleteByKey
     * use; getAppointment fills it lazily and saveAppointment, updateAppointment and
     * deleteAppointment keep it in step with the database.
     */
    private final LongSparseArray<Appointment> appointmentCache = new LongSparseArray<>();
    /**
     * Dispatchers for appointment detail loads, keyed by child id; AppointmentDetailCallback reads
     * this map through getInstance when the response arrives.
     */
    private final ConcurrentHashMap<Long, CallbackDispatcher<Appointment>> appointmentCallbacks = new ConcurrentHashMap<>();
    /**
     * Dispatchers for ticket code lookups, keyed by child id; notifyTicketResult delivers to them.
     */
    private final ConcurrentHashMap<Long, CallbackDispatcher<String>> ticketCallbacks = new ConcurrentHashMap<>();
    /**
     * Dispatchers for in-line detail requests, keyed by appointment id rather than child id.
     */
    private final ConcurrentHashMap<Long, CallbackDispatcher<AppointmentInLineDetail>> inLineCallbacks = new ConcurrentHashMap<>();

    /**
     * Holder idiom: the JVM initializes this nested class, and so creates the single repository,
     * only on the first call to getInstance.
     */
    private static class SingletonHolder {
        private static final AppointmentRepository instance = new AppointmentRepository();
    }

    public static AppointmentRepository getInstance() {
        return SingletonHolder.instance;
    }

    /**
     * Gets a ticket code in two network steps: it resolves the hospital through HospitalCache to
     * obtain its code, then HospitalLookupCallback asks AppointmentApi for the ticket, and
     * TicketCodeCallback hands the outcome to notifyTicketResult. Callers for the same child share
     * one dispatcher, so a second call made while the first is loading only adds its callback and
     * waits for the same result. A null childId fails the callback at once.
     */
    public void fetchTicketCode(Long childId, Long hospitalId, String appointmentCode, ResultCallback<String> resultCallback) {
        if (childId != null) {
            CallbackDispatcher<String> callbackDispatcher = this.ticketCallbacks.get(childId);
            if (callbackDispatcher == null) {
                callbackDispatcher = new CallbackDispatcher<>();
                this.ticketCallbacks.put(childId, callbackDispatcher);
            }
            callbackDispatcher.addCallback(resultCallback);
            // Only the caller that finds the dispatcher idle starts the hospital lookup; later
            // callers for this child ride on the request already running.
            if (!callbackDispatcher.isLoading()) {
                callbackDispatcher.startLoading();
                HospitalCache.getInstance().fetchHospital(hospitalId, new HospitalLookupCallback(childId.longValue(), appointmentCode));
                return;
            }
            return;
        }
        resultCallback.onFail(1000000, null);
    }

    /**
     * Detaches a callback, for example when its screen goes away, so it gets no later ticket
     * result; the dispatcher itself stays in the map.
     */
    public void cancelTicketCallback(Child child, ResultCallback<String> resultCallback) {
        CallbackDispatcher<String> callbackDispatcher = this.ticketCallbacks.get(child.getId());
        if (callbackDispatcher != null) {
            callbackDispatcher.removeCallback(resultCallback);
        }
    }

    /**
     * Single exit point of the ticket flow, used by success, error and hospital-lookup failure
     * alike. Failures arrive here with a null ticketCode and are still passed on through
     * dispatchSuccess, so listeners see a successful call with a null value rather than onFail.
     */
    private void notifyTicketResult(long childId, String appointmentCode, String ticketCode) {
        CallbackDispatcher<String> callbackDispatcher = this.ticketCallbacks.get(Long.valueOf(childId));
        // A received ticket code marks the appointment as checked in (status 3)
        if (ticketCode != null) {
            // The status is written by appointment code before listeners are told, so a listener
            // that rereads the appointment sees the new status.
            updateAppointmentStatus(appointmentCode, 3);
        }
        if (callbackDispatcher != null) {
            callbackDispatcher.dispatchSuccess(ticketCode, false);
        }
    }

    /**
     * Loads the child's appointment from the server and stores it. A null child id or -1 fails the
     * callback at once without a request; otherwise concurrent loads for one child share a
     * dispatcher and a single request, whose result AppointmentDetailCallback saves and then
     * dispatches.
     */
    public void loadAppointment(Long childId, ResultCallback<Appointment> resultCallback) {
        if (childId != null && childId.longValue() != -1) {
            CallbackDispatcher<Appointment> callbackDispatcher = this.appointmentCallbacks.get(childId);
            if (callbackDispatcher == null) {
                callbackDispatcher = new CallbackDispatcher<>();
                this.appointmentCallbacks.put(childId, callbackDispatcher);
            }
            callbackDispatcher.addCallback(resultCallback);
            if (!callbackDispatcher.isLoading()) {
                callbackDispatcher.startLoading();
                AppointmentApi.loadAppointment((Activity) null, childId.longValue(), (TypedApiCallback) new AppointmentDetailCallback(childId));
            }
        } else {
            CallbackDispatcher.dispatchFail(resultCallback);
        }
    }

    /**
     * Static response handler for loadAppointment that holds only the child id and reaches the
     * repository through getInstance. Both the normal and the activity-finishing success paths end
     * in handleAppointmentResponse, and both error paths end in onErrorWhenActivityFinishing, so
     * the outcome is the same whichever entry point the base class calls.
     */
    private static class AppointmentDetailCallback extends TypedApiCallback<Appointment> {
        private Long childId;

        @Override
        public void onError(ApiException apiException) {
            onErrorWhenActivityFinishing(apiException);
        }

        @Override
        public void onSuccess(ApiResponse<Appointment> apiResponse) {
            onAppointmentSuccess(apiResponse);
        }

        AppointmentDetailCallback(Long childId) {
            this.childId = childId;
        }

        @Override
        public void onSuccessWhenActivityFinishing(ApiResponse<Appointment> apiResponse) {
            handleAppointmentResponse(apiResponse);
        }

        /**
         * Saving happens before dispatch, so listeners that call getAppointment get the fresh
         * value. A null payload is still saved, which makes saveAppointment delete the stored
         * appointment, and the null is then dispatched as a success.
         */
        public void handleAppointmentResponse(ApiResponse<Appointment> apiResponse) {
            Appointment data = apiResponse.getData();
            AppointmentRepository.getInstance().saveAppointment(this.childId, apiResponse.getData());
            // The dispatcher is fetched again by child id instead of being held by this callback,
            // so callbacks added after the request started are reached too.
            CallbackDispatcher callbackDispatcher = (CallbackDispatcher) AppointmentRepository.getInstance().appointmentCallbacks.get(this.childId);
            if (callbackDispatcher != null) {
                callbackDispatcher.dispatchSuccess(data, false);
            }
        }

        @Override
        public void onErrorWhenActivityFinishing(ApiException apiException) {
            CallbackDispatcher callbackDispatcher = (CallbackDispatcher) AppointmentRepository.getInstance().appointmentCallbacks.get(this.childId);
            if (callbackDispatcher != null) {
                callbackDispatcher.dispatchFail();
            }
        }

        public void onAppointmentSuccess(ApiResponse<Appointment> apiResponse) {
            handleAppointmentResponse(apiResponse);
        }
    }

    /**
     * Removes the child's row by key, then the cached entry; a database failure is only logged,
     * and the cache entry is removed anyway. childId is unboxed for the cache removal, so it must
     * not be null.
     */
    public void deleteAppointment(Long childId) {
        try {
            DBFactory.sharedSessions().getDBAppointmentDao().deleteByKey(childId);
        } catch (Exception e) {
            e.printStackTrace();
        }
        this.appointmentCache.remove(childId.longValue());
    }

    /**
     * Stores a server appointment under the child: a null appointment means the child has none, so
     * both stores are cleared. Otherwise the child id is stamped on the object, the cache is set
     * first so it reflects the new value even if the database write fails, then the row and its
     * vaccine rows are written.
     */
    public void saveAppointment(Long childId, Appointment appointment) {
        if (childId != null) {
            if (appointment == null) {
                deleteAppointment(childId);
                return;
            }
            appointment.setChildId(childId);
            this.appointmentCache.put(childId.longValue(), appointment);
            try {
                // Appointment is passed straight to DBAppointmentDao, so it is a DBAppointment
                // subtype and the same object is both cached and persisted.
                DBFactory.sharedSessions().getDBAppointmentDao().insertOrReplace(appointment);
                saveVaccines(appointment);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Refreshes an appointment that is already stored, looked up by appointment id rather than by
     * child. If no row has that appointment id, neither the database nor the cache changes, so a
     * fetched appointment never creates a new row here; exceptions are only logged.
     */
    private void updateAppointment(Long childId, Appointment appointment) {
        if (childId != null && appointment != null) {
            try {
                // Only update when the appointment is already stored
                List<DBAppointment> list = DBFactory.sharedSessions().getDBAppointmentDao().queryBuilder().where(DBAppointmentDao.Properties.AppointmentId.eq(Long.valueOf(appointment.getAppointmentId()))).limit(1).list();
                if (list != null && !list.isEmpty()) {
                    DBFactory.sharedSessions().getDBAppointmentDao().update(appointment);
                    saveVaccines(appointment);
                    this.appointmentCache.put(childId.longValue(), appointment);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Replaces the vaccine rows of one appointment: all rows with its appointment id are deleted,
     * each vaccine in the list is stamped with that id, and the list is inserted in one
     * transaction. A null list leaves existing rows untouched, while an empty list deletes them
     * and inserts nothing.
     */
    private void saveVaccines(Appointment appointment) {
        if (appointment.getVaccList() != null) {
            DBFactory.sharedSessions().getDBAppointmentVaccineDao().queryBuilder().where(DBAppointmentVaccineDao.Properties.AppointmentId.eq(Long.valueOf(appointment.getAppointmentId()))).buildDelete().executeDeleteWithoutDetachingEntities();
            // Stamping is needed because the vaccines arrive inside the appointment without the
            // link column that getAppointment later queries by.
            for (DBAppointmentVaccine dBAppointmentVaccine : appointment.getVaccList()) {
                dBAppointmentVaccine.setAppointmentId(appointment.getAppointmentId());
            }
            DBFactory.sharedSessions().getDBAppointmentVaccineDao().insertOrReplaceInTx(appointment.getVaccList());
        }
    }

    /**
     * Fetches one appointment by child and id and passes it straight to the caller, then applies
     * it to stored data through updateAppointment. The store update sits inside the null check, so
     * with no callback the result is neither reported nor stored.
     */
    public void fetchAppointment(final long childId, long id, final ResultCallback<Appointment> resultCallback) {
        AppointmentApi.fetchAppointment(childId, id, new TypedApiCallback<Appointment>() {
            @Override
            public void onSuccess(ApiResponse<Appointment> apiResponse) {
                handleResponse(apiResponse);
            }

            public void handleResponse(ApiResponse<Appointment> apiResponse) {
                ResultCallback resultCallback2 = resultCallback;
                if (resultCallback2 != null) {
                    resultCallback2.onSuccess(1000000, apiResponse.getData(), false);
                    AppointmentRepository.this.updateAppointment(Long.valueOf(childId), apiResponse.getData());
                }
            }

            @Override
            public void onError(ApiException apiException) {
                ResultCallback resultCallback2 = resultCallback;
                if (resultCallback2 != null) {
                    resultCallback2.onFail(1000000, apiException.getDetail());
                }
            }
        });
    }

    /**
     * A null child is mapped to a null id, which makes getAppointment return a new, uncached
     * Appointment.
     */
    public Appointment getAppointmentForChild(Child child) {
        return getAppointment(child == null ? null : child.getId());
    }

    /**
     * Never returns null. Lookup goes cache, then the DBAppointment row loaded by child id plus
     * its vaccines queried by appointment id, and finally a blank Appointment carrying only the
     * child id. Whatever is found, placeholder included, is put in the cache, so later calls skip
     * the database until saveAppointment or deleteAppointment replaces or removes the entry. For
     * example, a child with no stored row gets a blank object on the first call, and the same
     * object on the second.
     */
    public Appointment getAppointment(Long childId) {
        Appointment appointment = null;
        if (childId != null) {
            Appointment cached = this.appointmentCache.get(childId.longValue());
            if (cached == null) {
                try {
                    DBAppointment dbAppointment = DBFactory.sharedSessions().getDBAppointmentDao().load(childId);
                    if (dbAppointment != null) {
                        cached = new Appointment();
                        cached.fill(dbAppointment);
                        cached.setVaccList(DBFactory.sharedSessions().getDBAppointmentVaccineDao().queryBuilder().where(DBAppointmentVaccineDao.Properties.AppointmentId.eq(Long.valueOf(cached.getAppointmentId()))).list());
                        this.appointmentCache.put(childId.longValue(), cached);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // Reached when no row exists or loading threw; the placeholder keeps callers from
            // having to handle null.
            if (cached == null) {
                cached = new Appointment();
                cached.setChildId(childId);
                this.appointmentCache.put(childId.longValue(), cached);
            }
            appointment = cached;
        }
        return appointment == null ? new Appointment() : appointment;
    }

    /**
     * Thin pass-through: the empty ApiCallback subclass wraps the caller's callback and leaves the
     * result handling to ApiCallback.
     */
    public void fetchAppointmentNotice(long hospitalId, long regionId, ResultCallback<ResultAppointmentNotice> resultCallback) {
        AppointmentApi.fetchAppointmentNotice(hospitalId, regionId, new ApiCallback<ResultAppointmentNotice>(resultCallback) {
        });
    }

    /**
     * Sends the confirmation without a callback, so neither the result nor any failure reaches the
     * caller, and no local data changes.
     */
    public void confirmAppointment(long appointmentId, String appointmentCode) {
        AppointmentApi.confirmAppointment(appointmentId, appointmentCode);
    }

    /**
     * Completes an appointment on the server, sending the child's number and birthday taken from
     * the account; an unknown child sends both as null. On success the status becomes 4 on the
     * passed object and on every stored and cached appointment with this code, a ValueMessage is
     * posted for the child, and then the caller is told. The type argument is forwarded unchanged.
     */
    public void completeAppointment(final Appointment appointment, final String appointmentCode, final Long childId, int type, final ResultCallback<Void> resultCallback) {
        final Child child = AccountManager.getInstance().getUser().getChild(childId);
        String childNo = null;
        String birthday = null;
        if (child != null) {
            String fchildno = child.getFchildno();
            birthday = child.getBirthday();
            childNo = fchildno;
        }
        AppointmentApi.completeAppointment(appointmentCode, childNo, birthday, type, new TypedApiCallback<Void>() {
            @Override
            public void onSuccess(ApiResponse<Void> apiResponse) {
                handleResponse(apiResponse);
            }

            public void handleResponse(ApiResponse<Void> apiResponse) {
                Appointment appointment2 = appointment;
                if (appointment2 != null) {
                    // The passed object is updated as well because it may not be the instance held
                    // in the cache, which updateAppointmentStatus changes by code.
                    appointment2.setStatus(4);
                }
                AppointmentRepository.this.updateAppointmentStatus(appointmentCode, 4);
                Child child2 = child;
                if (child2 != null) {
                    EventBus.getDefault().post(new ValueMessage(3010, child2.getId()));
                }
                ResultCallback resultCallback2 = resultCallback;
                if (resultCallback2 != null) {
                    resultCallback2.onSuccess(1000000, apiResponse.getData(), false);
                }
            }

            @Override
            public void onError(ApiException apiException) {
                ResultCallback resultCallback2 = resultCallback;
                if (resultCallback2 != null) {
                    resultCallback2.onFail(1000000, apiException.getDetail());
                }
            }
        });
    }

    /**
     * Cancels on the server using the appointment's id, code, child and hospital. The child id is
     * unboxed when the request is built, so it must be non-null. On success the status becomes 5
     * locally in the same way completeAppointment writes 4, a ValueMessage is posted when the
     * child is found in the account, and then the caller is told.
     */
    public void cancelAppointment(final Appointment appointment, final ResultCallback<Void> resultCallback) {
        AppointmentApi.cancelAppointment(appointment.getAppointmentId(), appointment.getAppointmentCode(), appointment.getChildId().longValue(), appointment.getHospitalId(), new TypedApiCallback<Void>() {
            @Override
            public void onSuccess(ApiResponse<Void> apiResponse) {
                handleResponse(apiResponse);
            }

            public void handleResponse(ApiResponse<Void> apiResponse) {
                // The child is looked up when the response arrives, so a child removed from the
                // account meanwhile simply gets no event.
                Child child = AccountManager.getInstance().getUser().getChild(appointment.getChildId());
                appointment.setStatus(5);
                AppointmentRepository.this.updateAppointmentStatus(appointment.getAppointmentCode(), 5);
                if (child != null) {
                    EventBus.getDefault().post(new ValueMessage(3010, child.getId()));
                }
                ResultCallback resultCallback2 = resultCallback;
                if (resultCallback2 != null) {
                    resultCallback2.onSuccess(1000000, apiResponse.getData(), false);
                }
            }

            @Override
            public void onError(ApiException apiException) {
                ResultCallback resultCallback2 = resultCallback;
                if (resultCallback2 != null) {
                    resultCallback2.onFail(1000000, apiException.getDetail());
                }
            }
        });
    }

    /**
     * Books an appointment from the draft's hospital and date note, the chosen time slot and both
     * vaccine lists. On success it reloads the child's appointment and reports the booking result
     * to the caller at once, without waiting for the reload. Because loadAppointment shares a
     * dispatcher per child, a load already in flight for that child absorbs this reload.
     */
    public void makeAppointment(final AppointmentDraft appointmentDraft, String hospitalCode, String refDate, AppointmentTime appointmentTime, Appointment.ExtraInfo extraInfo, List<DBAppointmentVaccine> stockVaccines, List<DBAppointmentVaccine> vaccines, final ResultCallback<ResultMakeAppointment> resultCallback) {
        AppointmentApi.makeAppointment(appointmentDraft.hospital.getId(), hospitalCode, refDate, appointmentTime.hh, appointmentTime.startTime, appointmentTime.endTime, appointmentDraft.dateNote, extraInfo, stockVaccines, vaccines, new TypedApiCallback<ResultMakeAppointment>() {
            @Override
            public void onSuccess(ApiResponse<ResultMakeAppointment> apiResponse) {
                handleResponse(apiResponse);
            }

            public void handleResponse(ApiResponse<ResultMakeAppointment> apiResponse) {
                // Reload the child's appointment, then announce the change
                AppointmentRepository.this.loadAppointment(appointmentDraft.childId, new ResultCallback<Appointment>() {
                    @Override
                    public void onSuccess(int code, Appointment appointment, boolean fromCache) {
                        handleAppointmentResult(code, appointment, fromCache);
                    }

                    @Override
                    public void onFail(int code, String message) {
                    }

                    public void handleAppointmentResult(int code, Appointment appointment, boolean fromCache) {
                        EventBus.getDefault().post(new ValueMessage(3010, appointmentDraft.childId));
                    }
                });
                ResultCallback resultCallback2 = resultCallback;
                if (resultCallback2 != null) {
                    resultCallback2.onSuccess(1000000, apiResponse.getData(), false);
                }
            }

            @Override
            public void onError(ApiException apiException) {
                ResultCallback resultCallback2 = resultCallback;
                if (resultCallback2 != null) {
                    resultCallback2.onFail(1000000, apiException.getDetail());
                }
            }
        });
    }

    /**
     * Sets one status on every database row with this appointment code in one transaction, then on
     * every cached appointment with the same code. The cache loop runs even if the database step
     * throws, so memory and storage can differ after a failure. A null code changes nothing.
     */
    private void updateAppointmentStatus(String appointmentCode, int status) {
        if (appointmentCode != null) {
            try {
                List<DBAppointment> list = DBFactory.sharedSessions().getDBAppointmentDao().queryBuilder().where(DBAppointmentDao.Properties.AppointmentCode.eq(appointmentCode)).list();
                for (DBAppointment dBAppointment : list) {
                    dBAppointment.setStatus(status);
                }
                DBFactory.sharedSessions().getDBAppointmentDao().updateInTx(list);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // The cache is keyed by child id, so a status change by code has to scan all entries;
            // an index-based loop over LongSparseArray avoids building a key set.
            for (int i = 0; i < this.appointmentCache.size(); i++) {
                Appointment cached = this.appointmentCache.valueAt(i);
                if (cached != null && appointmentCode.equals(cached.getAppointmentCode())) {
                    cached.setStatus(status);
                }
            }
        }
    }

    /**
     * Converts the optional vaccines into DBAppointmentVaccine request items with only code, name,
     * class type and fee type filled, then relays the guide through ApiCallback. A null or empty
     * list sends an empty list, not null.
     */
    public void fetchVaccineGuide(Long childId, Long hospitalId, List<AppointmentOptionalVaccine> list, ResultCallback<List<AppointmentVaccineGuide>> resultCallback) {
        List<DBAppointmentVaccine> vaccines = new ArrayList<>();
        if (list != null && list.size() > 0) {
            for (AppointmentOptionalVaccine appointmentOptionalVaccine : list) {
                DBAppointmentVaccine dBAppointmentVaccine = new DBAppointmentVaccine();
                dBAppointmentVaccine.setVaccCode(appointmentOptionalVaccine.getVccId());
                dBAppointmentVaccine.setVaccName(appointmentOptionalVaccine.getVccName());
                dBAppointmentVaccine.setClsType(appointmentOptionalVaccine.getClsType());
                dBAppointmentVaccine.setFeeType(appointmentOptionalVaccine.getFeeType());
                vaccines.add(dBAppointmentVaccine);
            }
        }
        AppointmentApi.fetchVaccineGuide(childId, hospitalId, vaccines, new ApiCallback<List<AppointmentVaccineGuide>>(resultCallback) {
        });
    }

    /**
     * Plain relay of the vaccine list response. Unlike the methods above, resultCallback is called
     * without a null check, so callers must pass one.
     */
    public void fetchAppointmentVaccineList(Long childId, List<String> list, Long hospitalId, final ResultCallback<ResultAppointmentVaccineList> resultCallback) {
        AppointmentApi.fetchAppointmentVaccineList(childId, list, hospitalId, new TypedApiCallback<ResultAppointmentVaccineList>() {
            @Override
            public void onSuccess(ApiResponse<ResultAppointmentVaccineList> apiResponse) {
                handleResponse(apiResponse);
            }

            public void handleResponse(ApiResponse<ResultAppointmentVaccineList> apiResponse) {
                resultCallback.onSuccess(1000000, apiResponse.getData(), false);
            }

            @Override
            public void onError(ApiException apiException) {
                resultCallback.onFail(1000000, apiException.getDetail());
            }
        });
    }

    /**
     * Same relay pattern as fetchAppointmentVaccineList, with the same need for a non-null
     * callback.
     */
    public void fetchFreeVaccineInsurance(long id, List<String> list, final ResultCallback<FreeVccInsurancesInfo> resultCallback) {
        AppointmentApi.fetchFreeVaccineInsurance(id, list, new TypedApiCallback<FreeVccInsurancesInfo>() {
            @Override
            public void onSuccess(ApiResponse<FreeVccInsurancesInfo> apiResponse) {
                handleResponse(apiResponse);
            }

            public void handleResponse(ApiResponse<FreeVccInsurancesInfo> apiResponse) {
                resultCallback.onSuccess(1000000, apiResponse.getData(), false);
            }

            @Override
            public void onError(ApiException apiException) {
                resultCallback.onFail(1000000, apiException.getDetail());
            }
        });
    }

    /**
     * Gets queue details for one appointment, sending its hospital, ids, code, child and current
     * status. Concurrent callers for the same appointment id share one dispatcher and one request.
     * The response handlers look the dispatcher up again by id, so every callback added before
     * delivery is reached.
     */
    public void fetchInLineDetail(final Appointment appointment, ResultCallback<AppointmentInLineDetail> resultCallback) {
        CallbackDispatcher<AppointmentInLineDetail> callbackDispatcher = this.inLineCallbacks.get(appointment.getAppointmentId());
        if (callbackDispatcher == null) {
            callbackDispatcher = new CallbackDispatcher<>();
            this.inLineCallbacks.put(appointment.getAppointmentId(), callbackDispatcher);
        }
        callbackDispatcher.addCallback(resultCallback);
        if (!callbackDispatcher.isLoading()) {
            callbackDispatcher.startLoading();
            AppointmentApi.fetchInLineDetail(appointment.getHospitalId(), appointment.getAppointmentId(), appointment.getAppointmentCode(), appointment.getChildId(), appointment.getStatus(), new TypedApiCallback<AppointmentInLineDetail>() {
                @Override
                public void onSuccess(ApiResponse<AppointmentInLineDetail> apiResponse) {
                    handleResponse(apiResponse);
                }

                public void handleResponse(ApiResponse<AppointmentInLineDetail> apiResponse) {
                    CallbackDispatcher callbackDispatcher2 = (CallbackDispatcher) AppointmentRepository.this.inLineCallbacks.get(appointment.getAppointmentId());
                    if (callbackDispatcher2 != null) {
                        callbackDispatcher2.dispatchSuccess(apiResponse.getData(), false);
                    }
                }

                @Override
                public void onError(ApiException apiException) {
                    CallbackDispatcher callbackDispatcher2 = (CallbackDispatcher) AppointmentRepository.this.inLineCallbacks.get(appointment.getAppointmentId());
                    if (callbackDispatcher2 != null) {
                        callbackDispatcher2.dispatchFail(apiException.getDetail());
                    }
                }
            });
        }
    }

    /**
     * Sends the id to AppointmentApi.checkHospitalAppointment and relays the outcome through
     * ApiCallback; it does not touch the local cache or database.
     */
    public void deleteAppointmentRemote(Long id, ResultCallback<Void> resultCallback) {
        AppointmentApi.checkHospitalAppointment(id, new ApiCallback<Void>(resultCallback) {
        });
    }

    /**
     * Returns a hospital's appointment config, preferring the stored row when the dispatcher
     * started within the last ten minutes. For example, a start 300,000 ms ago is inside the
     * window and a stored row is served with fromCache true; at 660,000 ms, or with a zero or
     * negative difference, the request goes to the network. A missing row or a null callback also
     * falls through to the network. A null id or -1 fails at once.
     */
    public void fetchHospitalAppointmentConfig(Long hospitalId, ResultCallback<DBHospitalAppointmentConfig> resultCallback) {
        DBHospitalAppointmentConfig dBHospitalAppointmentConfig;
        if (hospitalId != null && hospitalId.longValue() != -1) {
            CallbackDispatcher<DBHospitalAppointmentConfig> callbackDispatcher = this.configCallbacks.get(hospitalId);
            if (callbackDispatcher == null) {
                callbackDispatcher = new CallbackDispatcher<>();
                this.configCallbacks.put(hospitalId, callbackDispatcher);
            }
            // Serve the stored config if the last request is less than ten minutes old
            long currentTimeMillis = System.currentTimeMillis() - callbackDispatcher.getStartTime();
            if (currentTimeMillis < 600000 && currentTimeMillis > 0) {
                try {
                    dBHospitalAppointmentConfig = DBFactory.sharedSessions().getDBHospitalAppointmentConfigDao().load(hospitalId);
                } catch (Exception e) {
                    e.printStackTrace();
                    dBHospitalAppointmentConfig = null;
                }
                // Returning here skips addCallback, so a config served from storage never joins
                // the pending network dispatch.
                if (dBHospitalAppointmentConfig != null && resultCallback != null) {
                    CallbackDispatcher.dispatchSuccess(resultCallback, dBHospitalAppointmentConfig, true);
                    return;
                }
            }
            // Callers that reach this point share one request per hospital, and
            // AppointmentConfigCallback stores and dispatches its result.
            callbackDispatcher.addCallback(resultCallback);
            if (!callbackDispatcher.isLoading()) {
                callbackDispatcher.startLoading();
                AppointmentApi.fetchHospitalAppointmentConfig((Activity) null, hospitalId, (TypedApiCallback) new AppointmentConfigCallback(hospitalId));
            }
        } else {
            CallbackDispatcher.dispatchFail(resultCallback);
        }
    }

    /**
     * Final step of the ticket flow. A response without data yields a null ticket code, and an
     * error does the same, so notifyTicketResult treats both the same way. Its constructor takes
     * the appointment code first and the child id second, the reverse of HospitalLookupCallback.
     */
    private static class TicketCodeCallback extends TypedApiCallback<ResultTicketCheckIn> {
        private long childId;
        private String appointmentCode;

        @Override
        public void onSuccess(ApiResponse<ResultTicketCheckIn> apiResponse) {
            handleTicketResponse(apiResponse);
        }

        TicketCodeCallback(String appointmentCode, long childId) {
            this.childId = childId;
            this.appointmentCode = appointmentCode;
        }

        public void handleTicketResponse(ApiResponse<ResultTicketCheckIn> apiResponse) {
            String ticketCode;
            if (apiResponse.getData() == null) {
                ticketCode = null;
            } else {
                ticketCode = apiResponse.getData().ticketCode;
            }
            AppointmentRepository.getInstance().notifyTicketResult(this.childId, this.appointmentCode, ticketCode);
        }

        @Override
        public void onError(ApiException apiException) {
            AppointmentRepository.getInstance().notifyTicketResult(this.childId, this.appointmentCode, null);
        }
    }

    /**
     * Middle step of the ticket flow: it receives the hospital resolved by HospitalCache and uses
     * its code to request the ticket. A failed lookup ends the flow with a null ticket code
     * through notifyTicketResult.
     */
    private static class HospitalLookupCallback implements ResultCallback<Hospital> {
        private long childId;
        private String appointmentCode;

        HospitalLookupCallback(long childId, String appointmentCode) {
            this.childId = childId;
            this.appointmentCode = appointmentCode;
        }

        @Override
        public void onSuccess(int code, Hospital hospital, boolean fromCache) {
            onHospitalResult(code, hospital, fromCache);
        }

        @Override
        public void onFail(int code, String message) {
            AppointmentRepository.getInstance().notifyTicketResult(this.childId, this.appointmentCode, null);
        }

        public void onHospitalResult(int code, Hospital hospital, boolean fromCache) {
            AppointmentApi.fetchTicketCode(null, this.appointmentCode, hospital.getCode(), new TicketCodeCallback(this.appointmentCode, this.childId));
        }
    }

    /**
     * Static response handler for fetchHospitalAppointmentConfig, keyed by hospital id and
     * reaching the repository through getInstance. Both success entry points end in
     * handleConfigResponse, and both error entry points end in onErrorWhenActivityFinishing.
     */
    private static class AppointmentConfigCallback extends TypedApiCallback<DBHospitalAppointmentConfig> {
        private Long hospitalId;

        @Override
        public void onError(ApiException apiException) {
            onErrorWhenActivityFinishing(apiException);
        }

        @Override
        public void onSuccess(ApiResponse<DBHospitalAppointmentConfig> apiResponse) {
            onConfigSuccess(apiResponse);
        }

        AppointmentConfigCallback(Long hospitalId) {
            this.hospitalId = hospitalId;
        }

        @Override
        public void onSuccessWhenActivityFinishing(ApiResponse<DBHospitalAppointmentConfig> apiResponse) {
            handleConfigResponse(apiResponse);
        }

        public void onConfigSuccess(ApiResponse<DBHospitalAppointmentConfig> apiResponse) {
            handleConfigResponse(apiResponse);
        }

        /**
         * A non-null config is written to the table that the ten-minute shortcut reads, before
         * listeners are told. A null payload is not stored but is still dispatched as a success
         * with null data, and a failed write is only logged, so listeners are told either way.
         */
        public void handleConfigResponse(ApiResponse<DBHospitalAppointmentConfig> apiResponse) {
            DBHospitalAppointmentConfig data = apiResponse.getData();
            if (data != null) {
                try {
                    DBFactory.sharedSessions().getDBHospitalAppointmentConfigDao().insertOrReplace(data);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            CallbackDispatcher callbackDispatcher = (CallbackDispatcher) AppointmentRepository.getInstance().configCallbacks.get(this.hospitalId);
            if (callbackDispatcher != null) {
                callbackDispatcher.dispatchSuccess(data, false);
            }
        }

        @Override
        public void onErrorWhenActivityFinishing(ApiException apiException) {
            CallbackDispatcher callbackDispatcher = (CallbackDispatcher) AppointmentRepository.getInstance().configCallbacks.get(this.hospitalId);
            if (callbackDispatcher != null) {
                callbackDispatcher.dispatchFail(apiException.getDetail());
            }
        }
    }
}
