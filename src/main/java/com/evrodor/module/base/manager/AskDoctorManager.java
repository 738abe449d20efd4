/*
 * Caches the current user's doctor (id, name and picture URL) in preferences under the
 * "ASK_DOCTOR" prefix, tied to the user id stored beside them. loadDoctor answers from these
 * stored values unless the user changed or no update time is saved, in which case it requests the
 * doctor and GetUserDoctorIdResponseListener writes the result back before calling back. On
 * failure the callback gets whatever is stored, or the defaults -1, "" and null.
 */
package com.evrodor.module.base.manager;

import com.evrodor.module.base.model.account.AccountManager;
import com.evrodor.common.storage.PrefixedPreferences;
import com.evrodor.module.base.model.askdoctor.AskDoctorApi;
import com.evrodor.module.base.api.ApiException;
import com.evrodor.module.base.api.ApiListener;
import com.evrodor.module.base.api.response.DoctorResponse;
import com.evrodor.module.base.model.db.DBDoctor;

public class AskDoctorManager {
    private static AskDoctorManager instance;

    public static AskDoctorManager getInstance() {
        if(instance==null){
            instance=new AskDoctorManager();
        }
        return instance;
    }

    /**
     * Also removes the stored userId, so the next loadDoctor treats the user as changed and sends
     * a request.
     */
    public void clearCachedDoctor() {
        PrefixedPreferences sharedPreferences = new PrefixedPreferences("ASK_DOCTOR");
        sharedPreferences.remove("lastUpdateTime");
        sharedPreferences.remove("name");
        sharedPreferences.remove("doctorId");
        sharedPreferences.remove("picUrl");
        sharedPreferences.remove("userId");
    }

    /**
     * With a null callback this only sends a request when loadDoctor decides the cache needs one;
     * otherwise it does nothing.
     */
    public void refreshDoctor() {
        loadDoctor(null);
    }

    public void loadDoctor(final DoctorCallback doctorCallback) {
        PrefixedPreferences sharedPreferences = new PrefixedPreferences("ASK_DOCTOR");
        long userId = AccountManager.getInstance().getUser().getUserId();
        boolean userChanged = sharedPreferences.getLong("userId", -1L) != userId;
        // 未保存更新时间或保存的更新时间晚于当前时间时重新请求
        long lastUpdateTime = sharedPreferences.getLong("lastUpdateTime", -1L);
        // Only a missing time (-1) or a time later than the current clock forces a request; any
        // saved time in the past keeps the cached doctor.
        boolean expired = lastUpdateTime < 0 || System.currentTimeMillis() - lastUpdateTime < 0;
        if (userChanged || expired) {
            if (userChanged) {
                clearCachedDoctor();
            }
            // The user id is saved before the request, and a user change has already removed
            // lastUpdateTime, so if the request fails the next call still sends a new one.
            sharedPreferences.putLong("userId", userId);
            AskDoctorApi.getDoctorByUserId(null, AccountManager.getInstance().getUser().getUserId(), new GetUserDoctorIdResponseListener(doctorCallback));
        } else {
            if (doctorCallback != null) {
                doctorCallback.onDoctorLoaded(sharedPreferences.getLong("doctorId", -1L), sharedPreferences.getString("name", ""), sharedPreferences.getString("picUrl", null));
            }
        }
    }

    private static class GetUserDoctorIdResponseListener extends ApiListener<DoctorResponse> {
        private DoctorCallback callback;

        private GetUserDoctorIdResponseListener(DoctorCallback doctorCallback) {
            this.callback = doctorCallback;
        }

        /**
         * A response without data leaves the stored values as they were, including lastUpdateTime.
         */
        public void processResponse(DoctorResponse response) {
            PrefixedPreferences sharedPreferences = new PrefixedPreferences("ASK_DOCTOR");
            if (response.getData() != null) {
                DBDoctor doctor = response.getData();
                sharedPreferences.putLong("lastUpdateTime", System.currentTimeMillis());
                sharedPreferences.putString("name", doctor.getName());
                sharedPreferences.putLong("doctorId", doctor.getId());
                sharedPreferences.putString("picUrl", doctor.getPicUrl());
            }
        }

        @Override
        public void onSuccess(DoctorResponse response) {
            processResponse(response);
            if (response.getData() != null) {
                DBDoctor doctor = response.getData();
                if (callback != null) {
                    callback.onDoctorLoaded(doctor.getId(), doctor.getName(), doctor.getPicUrl());
                    callback = null;
                }
            } else if (callback != null) {
                // No doctor in the response: the callback receives the same defaults used for an
                // empty cache.
                callback.onDoctorLoaded(-1L, "", null);
                callback = null;
            }
        }

        @Override
        public void onError(ApiException error) {
            // After a user change the stored values were cleared, so this reports -1, "" and null
            // instead of the previous user's doctor.
            if (callback != null) {
                PrefixedPreferences sharedPreferences = new PrefixedPreferences("ASK_DOCTOR");
                callback.onDoctorLoaded(sharedPreferences.getLong("doctorId", -1L), sharedPreferences.getString("name", ""), sharedPreferences.getString("picUrl", null));
                callback = null;
            }
        }
    }

    public interface DoctorCallback {

        void onDoctorLoaded(long doctorId, String doctorName, String doctorImage);
    }
}
