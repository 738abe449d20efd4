/*
 * Caches doctor records in the local database and keeps a small preference store ("ASK_DOCTOR")
 * holding the current user's doctor id, name, picture URL, owning user id and last fetch time.
 * Network fetches go through DoctorDetailResponseListener, which saves the returned doctor to the
 * database before notifying a DoctorListener. refreshDoctorWithCallback decides from the stored
 * user id and fetch time whether to answer from preferences or re-request; DoctorCacheListener
 * writes the result back and then reports the values read from the preferences.
 */
package com.evrodor.module.base.model.service;

import android.app.Activity;

import com.evrodor.common.storage.PrefixedPreferences;
import com.evrodor.module.base.model.askdoctor.AskDoctorApi;
import com.evrodor.module.base.api.TypedApiCallback;
import com.evrodor.module.base.api.ApiException;
import com.evrodor.module.base.api.response.ApiResponse;
import com.evrodor.module.base.model.db.DBDoctor;
import com.evrodor.module.base.model.db.DBFactory;

import java.util.List;

public class DoctorService {
    public static interface DoctorInfoCallback {
        void onDoctorInfo(long doctorId, String doctorName, String doctorPic);
    }

    private static DoctorService instance;

    public static synchronized DoctorService getInstance() {
        if (instance == null) {
            instance = new DoctorService();
        }
        return instance;
    }

    public List<DBDoctor> getAllDoctors() {
        // Only the returned objects are marked offline; nothing here writes that flag back to the
        // database.
        List<DBDoctor> doctors = DBFactory.sharedSessions().getDBDoctorDao().loadAll();
        for (DBDoctor doctor : doctors) {
            doctor.setIsOnline(false);
        }
        return doctors;
    }

    public DBDoctor getDoctor(Long doctorId) {
        if (doctorId != null) {
            return DBFactory.sharedSessions().getDBDoctorDao().load(doctorId);
        }
        return null;
    }

    public void saveDoctors(List<DBDoctor> doctors) {
        // Replaces the whole doctor table, so doctors missing from the list are dropped.
        DBFactory.sharedSessions().getDBDoctorDao().deleteAll();
        DBFactory.sharedSessions().getDBDoctorDao().insertOrReplaceInTx(doctors);
    }

    public interface DoctorListener {
        void onLoaded(DBDoctor doctor, boolean cache);

        void onFailed();
    }

    /**
     * 加载医生信息
     *
     * @param uid    医生Id
     */
    public void loadDoctor(Activity activity, Long uid, DoctorListener listener) {
        // Does nothing without a listener. A cached doctor is reported with cache=true; otherwise
        // the server is asked and errors are shown.
        if (listener != null) {
            DBDoctor doctor = getDoctor(uid);
            if (doctor != null) {
                listener.onLoaded(doctor, true);
            } else {
                AskDoctorApi.getDoctorByUserId(activity, uid, new DoctorDetailResponseListener(listener, true));
            }
        }
    }

    public void fetchDoctorDetail(Activity activity, Long uid, DoctorListener listener) {
        requestDoctorDetail(activity, uid, listener, true);
    }

    /**
     * The error flag decides whether the base callback's error handling runs on failure.
     */
    public void requestDoctorDetail(Activity activity, Long uid, DoctorListener listener, boolean error) {
        AskDoctorApi.getDoctorByUserId(activity, uid, new DoctorDetailResponseListener(listener, error));
    }

    private static class DoctorDetailResponseListener extends TypedApiCallback<DBDoctor> {

        private boolean showErrors;
        private DoctorListener listener;

        DoctorDetailResponseListener(DoctorListener listener, boolean errors) {
            this.listener = listener;
            this.showErrors = errors;
        }



        @Override
        public void onSuccess(ApiResponse<DBDoctor> response) {
            DBDoctor doctor = response.getData();
            // A response without data counts as a failure. A real doctor is cached before the
            // listener is told, with cache=false.
            if (doctor != null) {
                DBFactory.sharedSessions().getDBDoctorDao().insertOrReplace(doctor);
                listener.onLoaded(doctor, false);
            } else {
                listener.onFailed();
            }
            listener = null;
        }

        @Override
        public void onError(ApiException error) {
            if (showErrors) {
                super.onError(error);
            }
            listener.onFailed();
            listener = null;
        }
    }

    public void initDoctorPrefs() {
        // Removes the five cached keys; every later read falls back to its default.
        PrefixedPreferences prefStore = new PrefixedPreferences("ASK_DOCTOR");
        prefStore.remove("lastUpdateTime");
        prefStore.remove("name");
        prefStore.remove("doctorId");
        prefStore.remove("picUrl");
        prefStore.remove("userId");
    }

    public void refreshDoctor() {
        refreshDoctorWithCallback(null);
    }

    /**
     * 用户未切换且缓存未失效时直接返回缓存的医生信息，否则重新请求
     */
    public void refreshDoctorWithCallback(final DoctorInfoCallback callback) {
        PrefixedPreferences prefStore = new PrefixedPreferences("ASK_DOCTOR");
        long userId = UserService.getInstance().getUser().getUserId();
        boolean switchUser = false;
        boolean overDate = false;
        long lastUpdateTime = prefStore.getLong("lastUpdateTime", -1L);
        // A stored user id that differs from the current user counts as a user switch, and that
        // case takes priority over the age check.
        if (prefStore.getLong("userId", -1L) != userId) {
            switchUser = true;
        }
        else if (lastUpdateTime < 0 || System.currentTimeMillis() - lastUpdateTime < 0) {
            overDate = true;
        }

        if (!switchUser && !overDate) {
            if (callback != null) {
                callback.onDoctorInfo(prefStore.getLong("doctorId", -1L), prefStore.getString("name", ""),
                        prefStore.getString("picUrl", null));
            }
            return;
        }

        // After a switch the old doctor values are wiped before the new user id is stored. Because
        // lastUpdateTime is wiped too, the next call reads -1 and requests again until a fetch
        // succeeds.
        if (switchUser) {
            initDoctorPrefs();
        }
        prefStore.putLong("userId", userId);
        // The request passes a null Activity and false, so failures are not shown to the user.
        requestDoctorDetail(null, UserService.getInstance().getUser().getUserId(), new DoctorCacheListener(callback), false);
    }

    private static class DoctorCacheListener implements DoctorListener {
        private DoctorInfoCallback callback;

        private DoctorCacheListener(DoctorInfoCallback callback) {
            this.callback = callback;
        }

        @Override
        public void onLoaded(DBDoctor doctor, boolean cache) {
            // A successful fetch records the doctor's name, id and picture with the current time,
            // which is what later calls return without a request.
            if (doctor != null) {
                PrefixedPreferences prefStore = new PrefixedPreferences("ASK_DOCTOR");
                prefStore.putLong("lastUpdateTime", System.currentTimeMillis());
                prefStore.putString("name", doctor.getName());
                prefStore.putLong("doctorId", doctor.getId());
                prefStore.putString("picUrl", doctor.getPicUrl());
            }
            invokeCallback();
        }

        @Override
        public void onFailed() {
            invokeCallback();
        }

        /**
         * Always reports what is now in preferences, so after a failed fetch following a user
         * switch the caller gets -1, "" and null. The callback is cleared so it fires at most
         * once.
         */
        private void invokeCallback() {
            if (callback != null) {
                PrefixedPreferences prefStore = new PrefixedPreferences("ASK_DOCTOR");
                callback.onDoctorInfo(prefStore.getLong("doctorId", -1L), prefStore.getString("name", ""),
                        prefStore.getString("picUrl", null));
                this.callback = null;
            }
        }
    }
}
