/*
 * Caches each region's mark string in "REGIONMARK" preferences, together with a per-region
 * timestamp of the last save. getMark returns the stored string at once, which is empty if nothing
 * has been saved. When the timestamp is more than an hour old, getMark also starts a background
 * request. That request's listener overwrites the string and timestamp, so fresh data shows up on
 * a later call.
 */
package com.evrodor.module.base.model.service;

import com.evrodor.common.storage.PrefixedPreferences;
import com.evrodor.module.base.model.region.RegionApi;
import com.evrodor.module.base.api.TypedApiCallback;
import com.evrodor.module.base.api.ApiException;
import com.evrodor.module.base.api.response.ApiResponse;
import com.evrodor.module.base.api.response.result.ResultRegionMark;

/**
 * 地区特色
 */
public class RegionMarkService {

    private static RegionMarkService instance;

    /**
     * A new PrefixedPreferences is built on every access; all share the "REGIONMARK" name.
     */
    private PrefixedPreferences createStore() {
        return new PrefixedPreferences("REGIONMARK");
    }

    private RegionMarkService() {
    }

    public static RegionMarkService getInstance() {
        if (instance == null) {
            instance = new RegionMarkService();
        }
        return instance;
    }

    /**
     * For region 7, the mark is stored under "7" and the save time under "7_lastUpdateTime";
     * needsRefresh reads the second key.
     */
    private void saveMark(Long regionId, String mark) {
        if (regionId != null) {
            String regionIdStr = String.valueOf(regionId);
            createStore().putString(regionIdStr, mark);
            createStore().putLong(String.format("%s_lastUpdateTime", regionIdStr), System.currentTimeMillis());
        }
    }

    public String getMark(Long regionId) {
        String mark;
        if (regionId == null) {
            mark = "";
        } else {
            mark = createStore().getString(String.valueOf(regionId), "");
            // Until a response is saved, each call here issues another request.
            if (needsRefresh(regionId)) {
                RegionApi.requestRegionMark(null, regionId, new CRMListener(regionId));
            }
        }
        return mark;
    }

    private boolean needsRefresh(Long regionId) {
        if (regionId != null) {
            String key = String.valueOf(regionId);
            long curLastUpdateTime = createStore().getLong(String.format("%s_lastUpdateTime", key),-1L);
            // A region never saved reads the default -1, so the difference is huge and a refresh
            // starts. One saved 30 minutes ago gives about 1,800,000 ms, which does not exceed the
            // limit.
            return System.currentTimeMillis() - curLastUpdateTime > 3600000L; // 1 hour
        }
        return true;
    }

    private static class CRMListener extends TypedApiCallback<ResultRegionMark> {
        /**
         * The Long is unboxed in the constructor; getMark only creates this listener with a
         * non-null id.
         */
        private long regionId;

        private CRMListener(Long regionId) {
            this.regionId = regionId;
        }

        @Override
        public void onSuccess(ApiResponse<ResultRegionMark> response) {
            if (response.getData() != null) {
                RegionMarkService.getInstance().saveMark(regionId, response.getData().mark);
            } else {
                RegionMarkService.getInstance().saveMark(regionId,"");
            }
        }

        @Override
        public void onError(ApiException error) {
            // Only this error code stores an empty mark and a new timestamp. Other errors leave
            // the old timestamp, so the next getMark retries.
            if("999".equals(error.getCode())){
                RegionMarkService.getInstance().saveMark(regionId,"");
            }
        }
    }
}
