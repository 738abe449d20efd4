/*
 * Caches one mark string per region id in prefixed preferences, with a save time stored beside it.
 * getMark always returns the stored value at once, possibly empty. When the value is over an hour
 * old or was never stored, getMark also starts a background request whose callback stores the new
 * mark and time for later calls.
 */
package com.evrodor.module.base.model.region;

import com.evrodor.common.storage.PrefixedPreferences;
import com.evrodor.module.base.api.ApiException;
import com.evrodor.module.base.api.TypedApiCallback;
import com.evrodor.module.base.api.response.ApiResponse;
import com.evrodor.module.base.api.response.result.ResultRegionMark;

public class RegionMarkCache {

    private PrefixedPreferences getStore() {
        // A new store object is built on every call, all with the REGIONMARK prefix.
        return new PrefixedPreferences("REGIONMARK");
    }

    private static RegionMarkCache instance;

    private RegionMarkCache() {
    }

    /**
     * Created lazily on the first call.
     */
    public static RegionMarkCache getInstance() {
        if (instance == null) {
            instance = new RegionMarkCache();
        }
        return instance;
    }

    /**
     * For region 7, the mark is stored under "7" and the time under "7_lastUpdateTime".
     */
    private void saveMark(Long regionId, String mark) {
        if (regionId == null) {
            return;
        }
        String key = String.valueOf(regionId);
        getStore().putString(key, mark);
        getStore().putLong(String.format("%s_lastUpdateTime", key), System.currentTimeMillis());
    }

    public String getMark(Long regionId) {
        if (regionId == null) {
            return "";
        }
        String key = String.valueOf(regionId);
        // The value returned is the one stored before any refresh. A refresh started below only
        // affects later calls.
        String cache = getStore().getString(key, "");
        if (isStale(regionId)) {
            RegionApi.requestRegionMark(null, regionId, new RegionMarkCallback(regionId));
        }
        return cache;
    }

    private boolean isStale(Long regionId) {
        if (regionId == null) {
            return true;
        }
        String key = String.valueOf(regionId);
        // A region never stored reads -1, so delta is roughly the current time and counts as
        // stale.
        long time = getStore().getLong(String.format("%s_lastUpdateTime", key), -1);
        long delta = System.currentTimeMillis() - time;
        // 超过一小时视为过期
        return delta > 3600000L;
    }

    private static class RegionMarkCallback extends TypedApiCallback<ResultRegionMark> {

        /**
         * getMark returns early on a null id, so unboxing into this long cannot receive null.
         */
        private long regionId;

        private RegionMarkCallback(Long regionId) {
            this.regionId = regionId;
        }

        @Override
        public void onSuccess(ApiResponse<ResultRegionMark> response) {
            handleMark(response);
        }

        public void handleMark(ApiResponse<ResultRegionMark> response) {
            if (response.getData() != null) {
                getInstance().saveMark(regionId, response.getData().mark);
            } else {
                // Storing an empty mark also stores a fresh time, which stops further requests for
                // an hour.
                getInstance().saveMark(regionId, "");
            }
        }

        @Override
        public void onError(ApiException e) {
            // Only error code "999" caches an empty mark. Other errors leave the time unchanged,
            // so the next getMark retries.
            if ("999".equals(e.getCode())) {
                getInstance().saveMark(regionId, "");
            }
        }
    }
}
