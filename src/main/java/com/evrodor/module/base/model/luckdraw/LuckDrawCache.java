/*
 * Keeps one process-wide cache of hospital configurations keyed by hospital id, so repeated
 * requests reuse a recent result or join a fetch already in flight. loadLuckDraw finds or creates
 * a CallbackDispatcher per hospital, answers from the cache inside a 60000 ms window, and
 * otherwise registers the callback and starts at most one fetch through LuckDrawApi while loading
 * is under way.
 */
package com.evrodor.module.base.model.luckdraw;

import com.evrodor.module.base.api.ApiException;
import com.evrodor.module.base.api.TypedApiCallback;
import com.evrodor.module.base.api.response.ApiResponse;
import com.evrodor.module.base.model.grow.CallbackDispatcher;
import com.evrodor.module.base.model.grow.ResultCallback;
import com.evrodor.module.base.model.vo.AppointmentLuckDraw;

import java.util.concurrent.ConcurrentHashMap;

public class LuckDrawCache {

    /**
     * Both maps are keyed by hospital id only, so regionId never affects which cached entry or
     * dispatcher is used.
     */
    private final ConcurrentHashMap<Long, CallbackDispatcher<AppointmentLuckDraw>> pendingLoaders = new ConcurrentHashMap<>();
    private final ConcurrentHashMap<Long, AppointmentLuckDraw> luckDraws = new ConcurrentHashMap<>();

    private LuckDrawCache(){

    }

    public static LuckDrawCache getInstance(){
        return LuckDrawCache.SingletonHolder.instance;
    }

    public void loadLuckDraw(Long hospitalId, Long regionId, ResultCallback<AppointmentLuckDraw> callback){
        // Null or -1 for either id fails at once with code 1000000 and a null message, without
        // touching either map.
        if (hospitalId == null || hospitalId == -1 || regionId == null || regionId == -1){
            if (callback != null){
                callback.onFail(1000000, null);
            }
            return;
        }
        //获取对应医院的cache
        CallbackDispatcher<AppointmentLuckDraw> dispatcher = pendingLoaders.get(hospitalId);
        if (dispatcher == null){
            dispatcher = new CallbackDispatcher<>();
            pendingLoaders.put(hospitalId, dispatcher);
        }

        //若现有有效时间内有结果缓存
        if (callback != null && System.currentTimeMillis() - dispatcher.getStartTime() < 60000L){
            callback.onSuccess(1000000, luckDraws.get(hospitalId), true);
            return;
        }
        //否则先加一个回调
        dispatcher.addCallback(callback);
        //正在加载则直接返回
        if (dispatcher.isLoading()){
            return;
        }

        dispatcher.startLoading();
        LuckDrawApi.fetchHospitalConfig(null, hospitalId, regionId, new TypedApiCallback<AppointmentLuckDraw>() {
            @Override
            public void onSuccess(ApiResponse<AppointmentLuckDraw> o) {
                onLuckDrawLoaded(o);
            }

            public void onLuckDrawLoaded(ApiResponse<AppointmentLuckDraw> response){
                //更新缓存
                AppointmentLuckDraw luckDraw = response.getData();
                if (luckDraw != null) {
                    // The response is stamped with the requested hospital id before caching, so
                    // the stored object carries the key it is stored under.
                    luckDraw.hospitalId = hospitalId;
                    luckDraws.put(hospitalId, luckDraw);
                }
                //回调
                CallbackDispatcher<AppointmentLuckDraw> dispatcher = pendingLoaders.get(hospitalId);
                if (dispatcher != null){
                    dispatcher.dispatchSuccess(luckDraw, true);
                }
            }

            @Override
            public void onError(ApiException error) {
                //回调失败
                CallbackDispatcher<AppointmentLuckDraw> dispatcher = pendingLoaders.get(hospitalId);
                if (dispatcher != null){
                    dispatcher.dispatchFail(1000000, error.getDetail());
                }
            }
        });
    }

    /**
     * The holder defers creating the instance until getInstance first touches it, and JVM class
     * initialisation runs that creation once.
     */
    private static class SingletonHolder {
        private static final LuckDrawCache instance = new LuckDrawCache();
    }
}
