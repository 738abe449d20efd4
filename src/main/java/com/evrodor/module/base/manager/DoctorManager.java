/*
 * Keeps doctor records in the local DAO and fetches missing or fresh ones through ApiClient,
 * saving each fetched doctor with insertOrReplace before handing it to a DoctorLoadListener.
 * loadDoctorDetail reads the database first and calls the API only on a miss, while
 * fetchDoctorDetail and requestDoctorDetail always call it. Separately, the signed-in user's "ask
 * doctor" entry is cached in the ASK_DOCTOR preferences: ensureAskDoctor serves it from there
 * unless the user changed or no valid update time is stored, and AskDoctorCallback writes fetched
 * values back before reporting them.
 */
package com.evrodor.module.base.manager;

import com.evrodor.module.base.model.account.AccountManager;
import android.app.Activity;

import com.evrodor.common.storage.PrefixedPreferences;
import com.evrodor.module.base.api.TypedApiCallback;
import com.evrodor.module.base.api.ApiClient;
import com.evrodor.module.base.api.ApiException;
import com.evrodor.module.base.api.response.ApiResponse;
import com.evrodor.module.base.model.db.DBDoctor;
import com.evrodor.module.base.model.db.DBFactory;

import java.util.List;

/**
 * 医生管理类,主要是维护医生列表、医生详细信息的刷新，以及缓存管理
 */
public class DoctorManager {
    /**
     * Lazily created singleton; getInstance is synchronized so concurrent first calls still create
     * just one.
     */
    private static DoctorManager instance;

    public synchronized static DoctorManager getInstance() {
        if (instance == null) {
            instance = new DoctorManager();
        }
        return instance;
    }

    /**
     * 加载所有的医生
     *
     * @return 返回所有的医生
     */
    public List<DBDoctor> loadAllDoctors() {
        // Each returned doctor has its online flag set to false here, so callers always receive
        // the whole list marked offline whatever the stored value was.
        List<DBDoctor> doctors = DBFactory.sharedSessions().getDBDoctorDao().loadAll();
        for (DBDoctor doctor : doctors) {
            doctor.setIsOnline(false);
        }
        return doctors;
    }

    /**
     * 从库中加载医生
     *
     * @param docId
     */
    public DBDoctor loadDoctor(Long docId) {
        // A null id returns null without touching the DAO.
        if (docId != null) {
            return DBFactory.sharedSessions().getDBDoctorDao().load(docId);
        }
        return null;
    }

    /**
     * 替换所有的医生
     *
     * @param doctors
     */
    public void replaceAllDoctors(List<DBDoctor> doctors) {
        // deleteAll is a separate call from the transactional insert, so the table ends up holding
        // exactly the given list; an empty list leaves it empty.
        DBFactory.sharedSessions().getDBDoctorDao().deleteAll();
        DBFactory.sharedSessions().getDBDoctorDao().insertOrReplaceInTx(doctors);
    }

    /**
     * 先从库中查找医生信息，没有再向服务器查询
     *
     * @param activity
     * @param docId
     * @param listener
     */
    public void loadDoctorDetail(Activity activity, Long docId, DoctorLoadListener listener) {
        // Without a listener there is nobody to report to, so neither the database nor the API is
        // used.
        if (listener == null) {
            return;
        }
        DBDoctor doctor = loadDoctor(docId);
        // On a miss, queryDoctor gets a listener with callback2Main true, so a failed request also
        // goes through TypedApiCallback's default error handling before onNotFound.
        if (doctor != null) {
            listener.onDoctorLoaded(doctor, true);
        } else {
            // 查询医生API
            ApiClient.queryDoctor(activity, docId, new DoctorDetailResponseListener(listener, true));
        }
    }

    /**
     * 请求医生信息
     *
     * @param activity
     * @param docId
     * @param listener
     */
    public void fetchDoctorDetail(Activity activity, Long docId, DoctorLoadListener listener) {
        // Same as requestDoctorDetail with error true: always goes to the API and failures get the
        // default handling.
        requestDoctorDetail(activity, docId, listener, true);
    }

    // error 为 true 时，请求失败会走默认的错误处理
    public void requestDoctorDetail(Activity activity, Long docId, DoctorLoadListener listener, boolean error) {
        // 查询医生API
        ApiClient.queryDoctorDetail(activity, docId, new DoctorDetailResponseListener(listener, error));
    }

    /**
     * Removes all five keys the ask-doctor cache uses, userId included, so the next
     * ensureAskDoctor treats the stored user as different and requests again.
     */
    public void clearAskDoctorCache() {
        PrefixedPreferences spf = new PrefixedPreferences("ASK_DOCTOR");
        spf.remove("lastUpdateTime");
        spf.remove("name");
        spf.remove("doctorId");
        spf.remove("picUrl");
        spf.remove("userId");
    }

    /**
     * Removing only the update time forces ensureAskDoctor into its request branch while the old
     * values stay until the response overwrites them; the null callback means nobody is notified.
     */
    public void refreshAskDoctor() {
        new PrefixedPreferences("ASK_DOCTOR").remove("lastUpdateTime");
        ensureAskDoctor(null);
    }

    public void ensureAskDoctor(AskDoctorInfoCallback callback) {
        PrefixedPreferences spf = new PrefixedPreferences("ASK_DOCTOR");
        boolean clean = false;
        long userId = AccountManager.getInstance().getUser().getUserId();
        // A missing id reads as -1, which also counts as a switch; e.g. stored 42 and current 57
        // sets clean.
        if (spf.getLong("userId", -1) != userId) {
            //用户发生了切换,先清除之前的缓存
            clean = true;
        }
        long lastUpdateTime = spf.getLong("lastUpdateTime", -1);
        long duration = System.currentTimeMillis() - lastUpdateTime;
        // Apart from a user switch, a refresh happens when no time is stored or the stored time
        // is ahead of the clock.
        if (clean || lastUpdateTime < 0 || duration < 0) {
            if (clean) {
                // Clearing runs before userId is written below, because clearAskDoctorCache also
                // removes userId and would erase the new value if run after.
                clearAskDoctorCache();
            }
            spf.putLong("userId", userId);
            // error is false, so a failure skips the default error handling and only reaches
            // AskDoctorCallback.onNotFound, which then reports whatever is stored.
            requestDoctorDetail(null, AccountManager.getInstance().getUser().getUserId(),
                    new AskDoctorCallback(callback), false);
        } else {
            if (callback != null) {
                // Served from preferences; a missing key yields doctorId -1, name "" and picUrl
                // null.
                callback.onAskDoctorLoaded(spf.getLong("doctorId", -1),
                        spf.getString("name", ""), spf.getString("picUrl", null));
            }
        }
    }

    /**
     * Adapts a DoctorLoadListener result to AskDoctorInfoCallback, persisting a found doctor to
     * ASK_DOCTOR first.
     */
    private static class AskDoctorCallback implements DoctorLoadListener {
        private AskDoctorInfoCallback callback;

        private AskDoctorCallback(AskDoctorInfoCallback callback) {
            this.callback = callback;
        }

        @Override
        public void onDoctorLoaded(DBDoctor data, boolean fromDB) {
            if (data != null) {
                PrefixedPreferences spf = new PrefixedPreferences("ASK_DOCTOR");
                // The timestamp is written only for a non-null doctor, so after a not-found result
                // lastUpdateTime stays unset and the next ensureAskDoctor requests again.
                spf.putLong("lastUpdateTime", System.currentTimeMillis());
                spf.putString("name", data.getName());
                spf.putLong("doctorId", data.getId());
                spf.putString("picUrl", data.getPicUrl());
            }
            notifyCallback();
        }

        @Override
        public void onNotFound() {
            // Reports whatever the preferences still hold; right after a user switch that is -1,
            // "" and null.
            notifyCallback();
        }

        private void notifyCallback() {
            if (callback != null) {
                PrefixedPreferences spf = new PrefixedPreferences("ASK_DOCTOR");
                callback.onAskDoctorLoaded(spf.getLong("doctorId", -1),
                        spf.getString("name", ""), spf.getString("picUrl", null));
                // Nulling the callback makes the notification fire at most once.
                callback = null;
            }
        }
    }

    /**
     * Saves a returned doctor to the DAO and forwards it; callback2Main decides whether an error
     * also goes through the superclass's default onError.
     */
    private static class DoctorDetailResponseListener extends TypedApiCallback<DBDoctor> {
        private DoctorLoadListener callback;

        private boolean callback2Main;

        DoctorDetailResponseListener(DoctorLoadListener callback, boolean callback2Main) {
            this.callback = callback;
            this.callback2Main = callback2Main;
        }

        @Override
        public void onSuccess(ApiResponse<DBDoctor> response) {
            DBDoctor doctor = response.getData();
            if (doctor != null) {
                // Storing it means later loadDoctorDetail calls for this id are answered from the
                // database.
                DBFactory.sharedSessions().getDBDoctorDao().insertOrReplace(doctor);
                callback.onDoctorLoaded(doctor, false);
            } else {
                callback.onNotFound();
            }
            // The listener is dropped after the first response.
            callback = null;
        }

        @Override
        public void onError(ApiException error) {
            if (callback2Main) {
                super.onError(error);
            }
            // Errors reach the listener as onNotFound, the same as a response with no data.
            callback.onNotFound();
            callback = null;
        }
    }

    /**
     * 医生加载的回调
     */
    public interface DoctorLoadListener {
        /**
         * fromDB is true when served from the local table and false when it came from the API.
         */
        void onDoctorLoaded(DBDoctor doctor, boolean fromDB);

        void onNotFound();
    }

    public interface AskDoctorInfoCallback {
        /**
         * When served from cache, -1, "" and null stand for missing values.
         */
        void onAskDoctorLoaded(long docId, String docName, String docPic);
    }
}
