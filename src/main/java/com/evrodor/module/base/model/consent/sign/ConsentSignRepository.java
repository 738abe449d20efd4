/*
 * Fetches consent-signing data for children, hospitals and vaccines through VaccineConsentApi and
 * hands the results to ResultCallback instances. Most methods pass the caller's callback wrapped
 * in an ApiCallback, while getSignDetailInfo maps errors itself. getPaperInformedUrl and
 * getQrCodeUrl first check a per-key URL map. On a miss they register the caller with a per-key
 * CallbackDispatcher and send a request only when that dispatcher is not already loading. Their
 * static response classes reach the maps through getInstance(), so the single instance owns both
 * URL caches and both dispatcher maps.
 */
package com.evrodor.module.base.model.consent.sign;

import com.evrodor.module.base.api.ApiException;
import com.evrodor.module.base.api.TypedApiCallback;
import com.evrodor.module.base.api.response.ApiResponse;
import com.evrodor.module.base.api.response.result.ResultChildDetailOfInformed;
import com.evrodor.module.base.api.response.result.ResultSignDetail;
import com.evrodor.module.base.model.grow.ApiCallback;
import com.evrodor.module.base.model.grow.CallbackDispatcher;
import com.evrodor.module.base.model.grow.ResultCallback;
import com.evrodor.module.base.model.db.DBVaccineDetail;
import com.evrodor.module.base.model.vo.InformedConsentSignData;
import com.evrodor.module.base.model.vo.SaaSWaitSignData;
import com.evrodor.module.base.model.vo.WaitSignData;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class ConsentSignRepository {

    /**
     * Holder idiom: INSTANCE is created when getInstance first touches SingletonHolder, and JVM
     * class initialization runs that creation once.
     */
    private static class SingletonHolder {
        private static final ConsentSignRepository INSTANCE = new ConsentSignRepository();
    }

    public static ConsentSignRepository getInstance() {
        return SingletonHolder.INSTANCE;
    }


    /**
     * QR-code URLs keyed by the region id as text, with "" for a null region; only non-null
     * results are stored, and nothing in this class removes entries.
     */
    private final Map<String,String> qrCodeUrls=new ConcurrentHashMap<>();

    /**
     * Paper consent URLs keyed by region and dose, as built in getPaperInformedUrl; only non-null
     * URLs are stored.
     */
    private final Map<String,String> paperInformedUrls=new ConcurrentHashMap<>();

    public static final int MAX_CACHE_SIZE = 100;


    /**
     * The response and any failure go to the ApiCallback built around callback; the other plain
     * query methods here follow the same pattern.
     */
    public void querySignDataInfo(Long id,final ResultCallback<InformedConsentSignData> callback){
        VaccineConsentApi.querySignData(id, new ApiCallback<InformedConsentSignData>(callback) {

        });
    }

    public void getQrCodeSettingInfo(String hospitalCode,final ResultCallback<Boolean> callback){
        VaccineConsentApi.getQrCodeSetting(hospitalCode,new ApiCallback<Boolean>(callback) {

        });
    }

    /**
     * isCache is forwarded as getSignVaccine's isRelation, which sends needDelete 1 when true and
     * 0 when false.
     */
    public void getSignVaccineInfo(Long childId,String hospitalCode,boolean isCache, final ResultCallback<WaitSignData> callback){
        VaccineConsentApi.getSignVaccine(childId, hospitalCode, isCache, new ApiCallback<WaitSignData>(callback){

        });
    }

    public void getSaasDirectSignInfo(Long childId,final  ResultCallback<SaaSWaitSignData> callback){
        VaccineConsentApi.getSaasDirectSignData(childId, new ApiCallback<SaaSWaitSignData>(callback) {
        });
    }

    public void getSignDetailInfo(Long childId,String hospitalCode,final ResultCallback<ResultSignDetail> callback){
        // Unlike the plain query methods, this builds its own TypedApiCallback so it can choose
        // which code and message the caller gets on failure.
        VaccineConsentApi.getSignDetail(childId, hospitalCode, new TypedApiCallback<ResultSignDetail>() {
            @Override
            public void onSuccess(ApiResponse<ResultSignDetail> o) {
                handleSuccess((ApiResponse) o);
            }

            public void handleSuccess(ApiResponse<ResultSignDetail> response) {
                // A null callback is allowed here, and the response is then dropped.
                if (callback != null) {
                    callback.onSuccess(1000000, response.getData(), false);
                }
            }

            @Override
            public void onError(ApiException e) {
                if (callback != null) {
                    // Only error code "004" is passed on as the message, paired with code 100; any
                    // other code gives 1000000 and the exception's detail, so code "500" with
                    // detail "timeout" becomes onFail(1000000, "timeout").
                    if ("004".equals(e.getCode())) {
                        callback.onFail(100, "004");
                    } else {
                        callback.onFail(1000000, e.getDetail());
                    }
                }
            }
        });
    }

    /**
     * One dispatcher per paper-URL key collects every caller waiting on the same request.
     */
    private final ConcurrentHashMap<String, CallbackDispatcher<String>> paperCallbacks = new ConcurrentHashMap<>();
    public void getPaperInformedUrl(Long regionId,String hospitalCode,String doseId,final ResultCallback<String> callback){
        // The key joins the region id and dose id with an underscore: regionId 12 and doseId "A1"
        // give "12_A1", and a null regionId gives "_A1". hospitalCode is not part of the key, so
        // calls that differ only in hospital share one cached URL and one in-flight request.
        final String key = String.format("%1$s_%2$s", regionId == null ? "" : regionId.toString(), doseId);
        // A cache hit answers at once with true as the last argument, while results from the
        // network are dispatched with false.
        if(paperInformedUrls.containsKey(key)){
            callback.onSuccess(1000000, paperInformedUrls.get(key), true);
            return ;
        }

        CallbackDispatcher<String> dispatcher = paperCallbacks.get(key);
        if (dispatcher == null) {
            dispatcher = new CallbackDispatcher<>();
            paperCallbacks.put(key, dispatcher);
        }
        // The callback is registered before the loading check, so a caller arriving while a
        // request is in flight is answered by that request and does not start another.
        dispatcher.addCallback(callback);
        if (dispatcher.isLoading()) {
            return;
        }
        // The dispatcher is marked as loading before the request goes out; the request is sent
        // with a null Activity.
        dispatcher.startLoading();

        VaccineConsentApi.getVaccineDetail(null, regionId, hospitalCode, doseId, new PaperUrlCallback(key));
    }

    /**
     * Bound to one cache key. When the response arrives it looks up that key's dispatcher in
     * paperCallbacks, so the entry put there by getPaperInformedUrl must still exist.
     */
    private static class PaperUrlCallback extends TypedApiCallback<DBVaccineDetail> {
        private String cacheKey;

        @Override
        public void onSuccess(ApiResponse<DBVaccineDetail> o) {
            handleSuccess((ApiResponse) o);
        }

        PaperUrlCallback(String cacheKey) {
            super();
            this.cacheKey = cacheKey;
        }

        public void handleSuccess(ApiResponse<DBVaccineDetail> response) {
            DBVaccineDetail data = response.getData();
            // imgUrl stays null when the response has no data or no paper URL. Waiters then still
            // get a success carrying null, nothing is cached, and the next call asks the server
            // again.
            String imgUrl=null;
            if (data != null) {
                imgUrl=data.getPaperInformedUrl();
                if (imgUrl != null) {
                    ConsentSignRepository.getInstance().paperInformedUrls.put(cacheKey, imgUrl);
                }
            }
            ConsentSignRepository.getInstance().paperCallbacks.get(cacheKey).dispatchSuccess(imgUrl, false);
        }

        @Override
        public void onError(ApiException e) {
            // Failures are not cached; waiters get code 1000000 with the exception's detail.
            ConsentSignRepository.getInstance().paperCallbacks.get(cacheKey).dispatchFail(1000000, e.getDetail());
        }
    }


    /**
     * Same coalescing scheme as paperCallbacks, but keyed by the region id text alone.
     */
    private final ConcurrentHashMap<String, CallbackDispatcher<String>> qrCodeCallbacks = new ConcurrentHashMap<>();
    public void getQrCodeUrl(Long regionId,final ResultCallback<String> callback){
        // regionId 7 gives the key "7" and null gives "", so every null-region call shares one
        // entry.
        final String key=regionId==null? "" : regionId.toString();
        if(qrCodeUrls.containsKey(key)){
            callback.onSuccess(1000000, qrCodeUrls.get(key), true);
            return ;
        }

        CallbackDispatcher<String> dispatcher = qrCodeCallbacks.get(key);
        if (dispatcher == null) {
            dispatcher = new CallbackDispatcher<>();
            qrCodeCallbacks.put(key, dispatcher);
        }
        dispatcher.addCallback(callback);
        if (dispatcher.isLoading()) {
            return;
        }
        dispatcher.startLoading();
        // Only a caller that found no load in progress reaches this request.
        VaccineConsentApi.getPreCheckUrl(null, regionId, new QrCodeUrlCallback(key));
    }

    private static class QrCodeUrlCallback extends TypedApiCallback<String> {
        private String cacheKey;

        @Override
        public void onSuccess(ApiResponse<String> o) {
            handleSuccess((ApiResponse) o);
        }

        QrCodeUrlCallback(String cacheKey) {
            super();
            this.cacheKey = cacheKey;
        }

        public void handleSuccess(ApiResponse<String> response) {
            String data= response.getData();
            ConsentSignRepository repository=ConsentSignRepository.getInstance();
            // A null URL is still dispatched as a success but is not cached.
            if(data!=null){
                repository.qrCodeUrls.put(cacheKey,data);
            }
            repository.qrCodeCallbacks.get(cacheKey).dispatchSuccess(data,false);
        }

        @Override
        public void onError(ApiException e) {
            ConsentSignRepository.getInstance().qrCodeCallbacks.get(cacheKey).dispatchFail(1000000, e.getDetail());
        }
    }



    public  void getChildDetailOfInformedInfo(long childId,final ResultCallback<ResultChildDetailOfInformed> callback){
        VaccineConsentApi.getChildDetailOfInformed(childId, new ApiCallback<ResultChildDetailOfInformed>(callback){

        });
    }
}
