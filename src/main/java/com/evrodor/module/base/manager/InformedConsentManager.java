/*
 * Fetches and caches two kinds of URL: the paper consent URL for a vcc and scc pair, and the
 * self-check URL for an scc. Each fetch method answers at once from its in-memory URL map when the
 * key is present. Otherwise it queues the callback in a per-key ManagerCallbacks and sends an API
 * request only when that entry is not loading. The listeners store non-null URLs under the same
 * key and notify the entry; a null result is passed on but not cached, so the next call fetches
 * again.
 */
package com.evrodor.module.base.manager;

import com.evrodor.module.base.api.TypedApiCallback;
import com.evrodor.module.base.api.ApiClient;
import com.evrodor.module.base.api.ApiException;
import com.evrodor.module.base.api.response.ApiResponse;
import com.evrodor.module.base.model.db.DBVaccineDetail;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class InformedConsentManager {
    private static InformedConsentManager instance;
    public static synchronized InformedConsentManager getInstance() {
        if (instance == null) {
            instance = new InformedConsentManager();
        }
        return instance;
    }

    private Map<String,String /* scc 此key值 */> selfCheckUrls=new ConcurrentHashMap<>();
    private Map<String,String /* cacheKey，由vcc、scc 组成 */> consentUrls=new ConcurrentHashMap<>();

    /**
     * Pending-request entries per key; each listener looks its entry up by the key it was built
     * with.
     */
    private final ConcurrentHashMap<String, ManagerCallbacks<String>> consentRequests=new ConcurrentHashMap<>();
    private final ConcurrentHashMap<String, ManagerCallbacks<String>> selfCheckRequests=new ConcurrentHashMap<>();

    private InformedConsentManager(){}

    /**
     * 获取纸质知情同意书的地址
     */
    public void fetchConsentUrl(Long vcc, String scc, ManagerCallbacks.LoadCallback<String> callback) {
        // The key joins vcc and scc with an underscore, and a null vcc gives an empty first part.
        // For example, vcc 12 and scc "A" give "12_A"; a null scc is formatted as the text "null".
        String key = String.format("%1$s_%2$s", vcc == null ? "" : vcc.toString(), scc);
        if (consentUrls.containsKey(key)) {
            // Cached hits bypass the request entries and pass 1000000 and true along with the
            // stored URL.
            callback.onSuccess(1000000, consentUrls.get(key), true);
            return;
        }

        ManagerCallbacks<String> calls = consentRequests.get(key);
        if (calls == null) {
            calls = new ManagerCallbacks<String>();
            consentRequests.put(key, calls);
        }
        calls.addCallback(callback);
        if (calls.isLoading()) {
            return;
        }

        calls.startLoading();

        ApiClient.getVaccineDetail(null, vcc, scc, new ConsentUrlResponseListener(key));
    }

    /**
     * 获取自助检测的地址
     */
    public void fetchSelfCheckUrl(Long scc, ManagerCallbacks.LoadCallback<String> callback) {
        // A null scc maps to the empty key.
        String key = scc == null ? "" : scc.toString();
        if (selfCheckUrls.containsKey(key)) {
            callback.onSuccess(1000000, selfCheckUrls.get(key), true);
            return;
        }

        ManagerCallbacks<String> calls = selfCheckRequests.get(key);
        if (calls == null) {
            calls = new ManagerCallbacks<String>();
            selfCheckRequests.put(key, calls);
        }
        calls.addCallback(callback);
        if (calls.isLoading()) {
            return;
        }

        calls.startLoading();

        ApiClient.getSelfCheckingUrl(null, scc, new SelfCheckingUrlResponseListener(key));
    }

    private static class ConsentUrlResponseListener extends TypedApiCallback<DBVaccineDetail> {
        private String cacheKey;

        ConsentUrlResponseListener(String cacheKey) {
            this.cacheKey = cacheKey;
        }

        @Override
        public void onSuccess(ApiResponse<DBVaccineDetail> response) {
            DBVaccineDetail result = response.getData();
            String url=null;
            if (result != null) {
                url=result.getPaperInformedUrl();
                if(url!=null) {
                    InformedConsentManager.getInstance().consentUrls.put(cacheKey, url);
                }
            }
            // Queued callers are notified even when no URL was found, and they receive null.
            InformedConsentManager.getInstance().consentRequests.get(cacheKey).notifySuccess(url, false);
        }

        @Override
        public void onError(ApiException error) {
            // Errors reach every queued caller with code 1000000 and the exception's detail;
            // nothing is cached.
            InformedConsentManager.getInstance().consentRequests.get(cacheKey).notifyError(1000000, error.getDetail());
        }
    }

    private static class SelfCheckingUrlResponseListener extends TypedApiCallback<String> {
        private String cacheKey;

        SelfCheckingUrlResponseListener(String cacheKey) {
            this.cacheKey = cacheKey;
        }

        @Override
        public void onSuccess(ApiResponse<String> response) {
            String result = response.getData();
            InformedConsentManager manager=InformedConsentManager.getInstance();
            if (result != null) {
                manager.selfCheckUrls.put(cacheKey, result);
            }
            // As with consent URLs, a null result is delivered to callers without being stored.
            manager.selfCheckRequests.get(cacheKey).notifySuccess(result, false);
        }

        @Override
        public void onError(ApiException error) {
            InformedConsentManager.getInstance().selfCheckRequests.get(cacheKey).notifyError(1000000, error.getDetail());
        }
    }
}
