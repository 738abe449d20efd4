/*
 * Wraps the server calls for vaccine informed-consent signing and passes each result to a
 * PendingRequest.Callback. The first four loaders forward one response straight to one caller.
 * loadConsentUrl and loadSelfCheckingUrl add a per-key URL cache and a per-key PendingRequest, so
 * callers that ask for the same key while a request is in flight are queued on one shared request
 * instead of starting another. Their static response listeners reach the shared maps through
 * getInstance(), so every caller must go through that single instance. Cached results are reported
 * with the third argument true and fresh server results with false.
 */
package com.evrodor.module.base.model.service;

import com.evrodor.module.base.api.AdvertisementApi;
import com.evrodor.module.base.model.consent.sign.VaccineConsentApi;
import com.evrodor.module.base.api.TypedApiCallback;
import com.evrodor.module.base.api.ApiException;
import com.evrodor.module.base.api.response.ApiResponse;
import com.evrodor.module.base.api.response.result.ResultSignDetail;
import com.evrodor.module.base.api.response.result.ResultWaitSignVaccine;
import com.evrodor.module.base.model.db.DBVaccineDetail;
import com.evrodor.module.base.model.vo.InformedConsentSignData;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 知情同意书服务
 */
public class InformedConsentService {
    /**
     * 签约详情返回错误码 004 时回调的code
     */
    public static final int SPECIAL_ERROR_CODE = 100;
    /**
     * 当前对象
     */
    private static InformedConsentService instance;

    /**
     * 验证URL集合
     */
    private Map<String, String> selfCheckingUrls = new ConcurrentHashMap<>();
    /**
     * 知情同意书URL集合
     */
    private Map<String, String> consentUrls = new ConcurrentHashMap<>();


    /**
     * 所有待完成的知情同意URL回调
     */
    private final ConcurrentHashMap<String, PendingRequest<String>> pendingConsentUrlCallbacks = new ConcurrentHashMap<>();


    /**
     * 所有待完成的签约验证回调
     * 注：key值指代孩子id
     */
    private final ConcurrentHashMap<String, PendingRequest<String>> pendingSelfCheckingCallbacks = new ConcurrentHashMap<>();


    /**
     * Private so the only instance comes from getInstance(), which the static listeners also use
     * to find the cache and pending maps.
     */
    private InformedConsentService() {
    }

    /**
     * 单例模式实现
     *
     * @return
     */
    public synchronized static InformedConsentService getInstance() {
        // Created lazily on first use. The method is synchronized so two threads cannot each
        // create an instance with its own separate caches.
        if (instance == null) {
            instance = new InformedConsentService();
        }
        return instance;
    }

    /**
     * 加载签约信息
     *
     * @param childId
     * @param callback
     */
    public void loadSignData(final Long childId, final PendingRequest.Callback<InformedConsentSignData> callback) {
        // A null callback is allowed: both branches check it, so the request still runs and its
        // result is simply dropped.
        VaccineConsentApi.querySignData(childId, new TypedApiCallback<InformedConsentSignData>() {
            @Override
            public void onSuccess(ApiResponse<InformedConsentSignData> response) {
                if (callback != null) {
                    // 1000000 is the code these loaders pass on success and on ordinary failure;
                    // false marks a result that came from the server rather than from a cache.
                    callback.onSuccess(1000000, response.getData(), false);
                }
            }

            @Override
            public void onError(ApiException error) {
                if (callback != null) {
                    callback.onFail(1000000, error.getDetail());
                }
            }
        });
    }

    /**
     * 加载签约数据
     *
     * @param signId
     */
    public void loadSignStatus(final String signId, final PendingRequest.Callback<Boolean> callback) {
        // Same forwarding pattern as loadSignData, for the sign status of one signId.
        AdvertisementApi.getSignStatus(signId, new TypedApiCallback<Boolean>() {
            @Override
            public void onSuccess(ApiResponse<Boolean> response) {
                if (callback != null) {
                    callback.onSuccess(1000000, response.getData(), false);
                }
            }

            @Override
            public void onError(ApiException error) {
                if (callback != null) {
                    callback.onFail(1000000, error.getDetail());
                }
            }
        });
    }

    /**
     * 默认加载可签约疫苗
     *
     * @param childId
     */
    public void loadWaitSignVaccine(final Long childId, final String tagRelation, final PendingRequest.Callback<ResultWaitSignVaccine> callback) {
        // tagRelation is passed to the server unchanged, together with the child id.
        AdvertisementApi.getWaitSignVaccine(childId, tagRelation, new TypedApiCallback<ResultWaitSignVaccine>() {
            @Override
            public void onSuccess(ApiResponse<ResultWaitSignVaccine> response) {
                if (callback != null) {
                    callback.onSuccess(1000000, response.getData(), false);
                }
            }

            @Override
            public void onError(ApiException error) {
                if (callback != null) {
                    callback.onFail(1000000, error.getDetail());
                }
            }
        });
    }

    /**
     * 默认加载签约详情
     *
     * @param childId
     * @param vaccineCode
     */
    public void loadSignDetail(Long childId, final String vaccineCode, final PendingRequest.Callback<ResultSignDetail> callback) {
        // Unlike the other loaders, the error branch separates one server code from all others.
        VaccineConsentApi.getSignDetail(childId, vaccineCode, new TypedApiCallback<ResultSignDetail>() {
            @Override
            public void onSuccess(ApiResponse<ResultSignDetail> response) {
                if (callback != null) {
                    callback.onSuccess(1000000, response.getData(), false);
                }
            }

            @Override
            public void onError(ApiException error) {
                if (callback != null) {
                    // A server error code of "004" reaches the caller as onFail(100, "004")
                    // instead of the server detail text, so the caller can tell this case apart;
                    // any other code, such as "005", becomes onFail(1000000, detail).
                    if ("004".equals(error.getCode())) {
                        callback.onFail(SPECIAL_ERROR_CODE, "004");
                    } else {
                        callback.onFail(1000000, error.getDetail());
                    }
                }
            }
        });
    }

    /**
     * 获取知情同意书URL
     *
     * @param childId                  孩子id
     * @param vaccineInjectStatusOutId 签约信息里面的记录Id
     * @param vaccineCode              疫苗编码
     */
    public void loadConsentUrl(final Long childId, final String vaccineInjectStatusOutId, final String vaccineCode, final PendingRequest.Callback<String> callback) {
        // The cache key joins child id and vaccine code, e.g. child 42 with code "V01" gives
        // "42_V01"; a null child gives "_V01". vaccineInjectStatusOutId is not part of the key, so
        // two record ids for the same child and vaccine share one cached URL.
        final String key = String.format("%1$s_%2$s", childId == null ? "" : childId.toString(), vaccineCode);
        // On a cache hit the callback is invoked directly, with no null check, and with true as
        // the cached flag; no request is made.
        if (consentUrls.containsKey(key)) {
            callback.onSuccess(1000000, consentUrls.get(key), true);
        } else {
            // The first caller for a key creates the PendingRequest; later callers reuse it and
            // are only added to its callback list.
            PendingRequest<String> pendingRequest = pendingConsentUrlCallbacks.get(key);
            if (pendingRequest == null) {
                pendingRequest = new PendingRequest<>();
                pendingConsentUrlCallbacks.put(key, pendingRequest);
            }
            pendingRequest.addCallback(callback);

            // Only the caller that finds the request idle starts the network call; callers
            // arriving while it is still running just wait on the same PendingRequest.
            if (!pendingRequest.isRequesting()) {
                pendingRequest.markRequesting();
                // The listener carries the key so the response can be stored under it and
                // delivered to that key's pending callbacks.
                AdvertisementApi.getVaccineDetail(null, childId, vaccineInjectStatusOutId, vaccineCode, new ConsentUrlResponseListener(key));
            }
        }
    }

    /**
     * 获取验证URL
     *
     * @param childId
     */
    public void loadSelfCheckingUrl(final Long childId, final PendingRequest.Callback<String> callback) {
        // Keyed by child id alone, e.g. 42 gives "42"; a null child id uses "" as its key.
        final String key = childId == null ? "" : childId.toString();
        if (selfCheckingUrls.containsKey(key)) {
            callback.onSuccess(1000000, selfCheckingUrls.get(key), true);
        } else {
            PendingRequest<String> pendingRequest = pendingSelfCheckingCallbacks.get(key);
            if (pendingRequest == null) {
                pendingRequest = new PendingRequest<>();
                pendingSelfCheckingCallbacks.put(key, pendingRequest);
            }
            pendingRequest.addCallback(callback);

            if (!pendingRequest.isRequesting()) {
                pendingRequest.markRequesting();
                // Same queue-then-request flow as loadConsentUrl, but against the self-checking
                // URL endpoint.
                AdvertisementApi.getSelfCheckingUrl(null, childId, new SelfCheckingUrlResponseListener(key));
            }
        }
    }

    /**
     * 获取知情同意书URL返回
     */
    private static class ConsentUrlResponseListener extends TypedApiCallback<DBVaccineDetail> {
        /**
         * 导致返回的数据标识
         */
        private String key;

        ConsentUrlResponseListener(String key) {
            super();
            this.key = key;
        }

        @Override
        public void onSuccess(ApiResponse<DBVaccineDetail> response) {
            // The URL is taken from the paper informed-consent field of the vaccine detail; a null
            // detail leaves url null.
            DBVaccineDetail detail = response.getData();
            String url = null;
            if (detail != null) {
                url = detail.getPaperInformedUrl();
                // Only non-null URLs are cached, so a null result is still delivered but a later
                // loadConsentUrl for the same key does not get a cache hit.
                if (url != null) {
                    getInstance().consentUrls.put(key, url);
                }
            }

            // Looks up the PendingRequest by key, because the listener holds only the key and not
            // the callbacks themselves.
            PendingRequest<String> pendingRequest = getInstance().pendingConsentUrlCallbacks.get(key);
            pendingRequest.complete(url, false);
        }

        @Override
        public void onError(ApiException error) {
            PendingRequest<String> pendingRequest = getInstance().pendingConsentUrlCallbacks.get(key);
            // The failure goes to the whole pending request with code 1000000 and the server
            // detail; nothing is cached.
            pendingRequest.onError(1000000, error.getDetail());
        }
    }

    /**
     * 获取签约验证URL返回
     */
    private static class SelfCheckingUrlResponseListener extends TypedApiCallback<String> {
        /**
         * 导致返回的数据标识 (key值指代孩子id)
         */
        private String key;

        SelfCheckingUrlResponseListener(String key) {
            super();
            this.key = key;
        }

        @Override
        public void onSuccess(ApiResponse<String> response) {
            // The response data is the URL string itself, with no wrapping object.
            String url = response.getData();
            InformedConsentService consentService = getInstance();
            // As with consent URLs, a null URL is passed on but never cached.
            if (url != null) {
                consentService.selfCheckingUrls.put(key, url);
            }

            PendingRequest<String> pendingRequest = consentService.pendingSelfCheckingCallbacks.get(key);
            pendingRequest.complete(url, false);
        }

        @Override
        public void onError(ApiException error) {
            // The error path mirrors the consent listener: one onError call on the pending request
            // for this child key.
            PendingRequest<String> pendingRequest = getInstance().pendingSelfCheckingCallbacks.get(key);
            pendingRequest.onError(1000000, error.getDetail());
        }
    }
}
