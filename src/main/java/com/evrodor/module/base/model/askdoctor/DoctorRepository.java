/*
 * Keeps doctor records in the local DBDoctor table and the signed-in user's own doctor summary in
 * ASK_DOCTOR preferences, fetching from AskDoctorApi when needed. loadDoctor reads the database
 * first and calls the server only on a miss, while fetchDoctor and fetchDoctorFromServer always go
 * to the server. Server replies pass through DoctorResponseCallback, which writes any returned
 * doctor into the table and then reports to a DoctorLoadCallback. syncCurrentDoctor builds on that
 * path with CacheSyncCallback, which copies the doctor into preferences before answering a
 * DoctorInfoCallback.
 */
package com.evrodor.module.base.model.askdoctor;

import android.app.Activity;

import com.evrodor.common.storage.PrefixedPreferences;
import com.evrodor.module.base.api.TypedApiCallback;
import com.evrodor.module.base.api.ApiException;
import com.evrodor.module.base.api.response.ApiResponse;
import com.evrodor.module.base.model.account.AccountManager;
import com.evrodor.module.base.model.db.DBDoctor;
import com.evrodor.module.base.model.db.DBFactory;

import java.util.List;

public class DoctorRepository {

    public static final String KEY_LAST_UPDATE_TIME = "lastUpdateTime";
    public static final String KEY_DOCTOR_NAME = "name";
    public static final String KEY_DOCTOR_ID = "doctorId";
    public static final String KEY_DOCTOR_PIC_URL = "picUrl";
    public static final String KEY_USER_ID = "userId";

    /**
     * Holder idiom: the instance is created when getInstance first touches this class, and class
     * initialisation makes that happen once.
     */
    private static class SingletonHolder {
        private static final DoctorRepository INSTANCE = new DoctorRepository();
    }

    public static DoctorRepository getInstance() {
        return DoctorRepository.SingletonHolder.INSTANCE;
    }

    public List<DBDoctor> loadAllDoctors() {
        // Every loaded doctor is marked offline before it is returned; nothing here writes the
        // change back to the table.
        List<DBDoctor> doctors = DBFactory.sharedSessions().getDBDoctorDao().loadAll();
        for (DBDoctor doctor : doctors) {
            doctor.setIsOnline(false);
        }
        return doctors;
    }


    public DBDoctor getDoctorFromDb(Long doctorId) {
        if (doctorId != null) {
            return DBFactory.sharedSessions().getDBDoctorDao().load(doctorId);
        }
        return null;
    }

    public void saveDoctors(List<DBDoctor> doctors) {
        // The table is emptied first, so after both calls it holds only the given doctors; an
        // empty list leaves it empty.
        DBFactory.sharedSessions().getDBDoctorDao().deleteAll();
        DBFactory.sharedSessions().getDBDoctorDao().insertOrReplaceInTx(doctors);

    }


    public void loadDoctor(Activity activity, Long doctorId, DoctorLoadCallback callback) {
        // Without a callback there is nobody to tell, so neither the database nor the server is
        // queried.
        if (callback == null) {
            return;
        }
        DBDoctor doctor = getDoctorFromDb(doctorId);
        if (doctor != null) {
            // A database hit answers synchronously with fromCache true; a miss answers later
            // through DoctorResponseCallback with fromCache false.
            callback.onLoaded(doctor, true);
            return;
        }
        AskDoctorApi.getDoctorById(activity, doctorId, new DoctorResponseCallback(callback, true));
    }

    public void fetchDoctor(Activity activity, Long doctorId, DoctorLoadCallback callback) {
        fetchDoctorFromServer(activity, doctorId, callback, true);
    }

    public void fetchDoctorFromServer(Activity activity, Long doctorId, DoctorLoadCallback callback, boolean showError) {
        // The value is passed as the userId of getDoctorByUserId. showError only decides whether
        // the base error handling runs; onNotFound is called on failure either way.
        AskDoctorApi.getDoctorByUserId(activity, doctorId, new DoctorResponseCallback(callback, showError));
    }

    public interface DoctorLoadCallback {
        void onLoaded(DBDoctor doctor, boolean fromCache);

        void onNotFound();
    }

    /**
     * Bridges a server reply to a DoctorLoadCallback and drops its listener after the first
     * answer.
     */
    private static class DoctorResponseCallback extends TypedApiCallback<DBDoctor> {
        private DoctorLoadCallback listener;
        private boolean showErrors;

        @Override
        public void onSuccess(ApiResponse<DBDoctor> response) {
            handleResponse(response);
        }

        DoctorResponseCallback(DoctorLoadCallback listener, boolean showErrors) {
            this.listener = listener;
            this.showErrors = showErrors;
        }

        public void handleResponse(ApiResponse<DBDoctor> response) {
            DBDoctor doctor = response.getData();
            if (doctor != null) {
                // Writing the doctor into the table lets a later loadDoctor for the same id answer
                // from the database.
                DBFactory.sharedSessions().getDBDoctorDao().insertOrReplace(doctor);
                listener.onLoaded(doctor, false);
            } else {
                listener.onNotFound();
            }
            listener = null;
        }

        @Override
        public void onError(ApiException exception) {
            // With showErrors false the base class's error handling is skipped, so the failure
            // shows only as onNotFound.
            if (showErrors) {
                super.onError(exception);
            }
            listener.onNotFound();
            listener = null;
        }
    }


    public void clearDoctorPrefs() {
        // All five keys are removed, so later reads fall back to their defaults: -1 for the ids
        // and time, an empty name and a null picture address.
        PrefixedPreferences prefs = new PrefixedPreferences("ASK_DOCTOR");
        prefs.remove(KEY_LAST_UPDATE_TIME);
        prefs.remove(KEY_DOCTOR_NAME);
        prefs.remove(KEY_DOCTOR_ID);
        prefs.remove(KEY_DOCTOR_PIC_URL);
        prefs.remove(KEY_USER_ID);
    }

    public void syncCurrentDoctor() {
        syncCurrentDoctor(null);
    }

    public void syncCurrentDoctor(DoctorInfoCallback callback) {
        PrefixedPreferences prefs = new PrefixedPreferences("ASK_DOCTOR");
        long accountUserId = AccountManager.getInstance().getUser().getUserId();
        long cacheUserId = prefs.getLong(KEY_USER_ID, -1);
        // A stored id of -1 means none was saved. For example, a first call for user 42 finds -1,
        // so userChanged is true and the doctor is fetched.
        boolean userChanged = cacheUserId != accountUserId;
        long lastUpdateTime = prefs.getLong(KEY_LAST_UPDATE_TIME, -1);
        // This is true when no time is stored (the default of -1: no doctor was stored yet) or
        // when the stored time is later than the current clock.
        boolean outdate = lastUpdateTime < 0 || System.currentTimeMillis() - lastUpdateTime < 0;
        if (!userChanged && !outdate) {
            if (callback != null) {
                // On a cache hit the callback is answered synchronously from preferences, with no
                // request.
                callback.onDoctorInfo(prefs.getLong(KEY_DOCTOR_ID, -1), prefs.getString(KEY_DOCTOR_NAME, ""), prefs.getString(KEY_DOCTOR_PIC_URL, null));
            }
        } else {
            if (userChanged) {
                // Clearing before saving the new user id keeps one user's doctor from being
                // reported for another. The time key is written only after a successful fetch.
                clearDoctorPrefs();
            }
            prefs.putLong(KEY_USER_ID, accountUserId);
            // Passes no Activity and showError false, so this refresh reports failures only
            // through onNotFound.
            fetchDoctorFromServer(null, AccountManager.getInstance().getUser().getUserId(), new CacheSyncCallback(callback), false);
        }
    }

    private static class CacheSyncCallback implements DoctorLoadCallback {

        private DoctorInfoCallback callback;


        private CacheSyncCallback(DoctorInfoCallback callback) {
            this.callback = callback;
        }

        @Override
        public void onLoaded(DBDoctor doctor, boolean fromCache) {
            // Only a found doctor refreshes the stored time and summary, so a failed fetch leaves
            // lastUpdateTime as it was.
            if (doctor != null) {
                PrefixedPreferences prefs = new PrefixedPreferences("ASK_DOCTOR");
                prefs.putLong(KEY_LAST_UPDATE_TIME, System.currentTimeMillis());
                prefs.putString(KEY_DOCTOR_NAME, doctor.getName());
                prefs.putLong(KEY_DOCTOR_ID, doctor.getId());
                prefs.putString(KEY_DOCTOR_PIC_URL, doctor.getPicUrl());
            }
            notifyCallback();
        }

        @Override
        public void onNotFound() {
            notifyCallback();
        }

        /**
         * Reads back from preferences rather than from the doctor, so onNotFound still yields the
         * last stored summary or, after a user change, the defaults. Nulling the callback makes it
         * fire at most once.
         */
        private void notifyCallback() {
            if (callback != null) {
                PrefixedPreferences prefs = new PrefixedPreferences("ASK_DOCTOR");
                callback.onDoctorInfo(prefs.getLong(KEY_DOCTOR_ID, -1), prefs.getString(KEY_DOCTOR_NAME, ""), prefs.getString(KEY_DOCTOR_PIC_URL, null));
                callback = null;
            }
        }
    }

    public interface DoctorInfoCallback {
        void onDoctorInfo(long doctorId, String doctorName, String picUrl);
    }


}
