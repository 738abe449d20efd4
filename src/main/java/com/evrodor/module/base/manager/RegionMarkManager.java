/*
 * Keeps one mark string per region in preferences prefixed with "REGIONMARK", keyed by the region
 * id, with a second key "<id>_lastUpdateTime" holding when it was stored. getMark answers from
 * storage at once and, when the stored value is more than an hour old or absent, requests a new
 * mark; the listener's save shows up only on a later call.
 */
package com.evrodor.module.base.manager;

import com.evrodor.common.storage.PrefixedPreferences;
import com.evrodor.module.base.api.TypedApiCallback;
import com.evrodor.module.base.model.region.RegionApi;
import com.evrodor.module.base.api.ApiException;
import com.evrodor.module.base.api.response.ApiResponse;
import com.evrodor.module.base.api.response.result.ResultRegionMark;

/**
 * Description :地区标记管理类
 */

public class RegionMarkManager {
    private PrefixedPreferences preferences() {
        return new PrefixedPreferences("REGIONMARK");
    }

    private RegionMarkManager() {
    }

    private static RegionMarkManager instance;

    public static RegionMarkManager getInstance() {
        if (instance == null) {
            instance = new RegionMarkManager();
        }
        return instance;
    }

    /**
     * 保存获取的地区标记
     */
    private void saveMark(Long regionId, String mark) {
        if (regionId == null) {
            return;
        }
        String uid = String.valueOf(regionId);
        preferences().putString(uid, mark);
        preferences().putLong(String.format("%s_lastUpdateTime", uid), System.currentTimeMillis());
    }

    /**
     * 获取地区标记
     */
    public String getMark(Long regionId) {
        if (regionId == null) {
            return "";
        }

        String savedMark = preferences().getString(String.valueOf(regionId), "");
        if (isMarkStale(regionId)) {
            RegionApi.requestRegionMark(null, regionId, new CRMListener(regionId));
        }
        return savedMark;
    }

    /**
     * 检查这个regionId的数据是不是需要更新
     */
    private boolean isMarkStale(Long regionId) {
        if (regionId == null) {
            return true;
        }
        String uid = String.valueOf(regionId);
        long lastUpdateTime = preferences().getLong(String.format("%s_lastUpdateTime", uid), (long) -1);
        // A missing timestamp reads as -1, which always counts as stale; a mark saved 61 minutes
        // ago is stale, one saved 59 minutes ago is not.
        return System.currentTimeMillis() - lastUpdateTime > 60 * 60 * 1000;
    }


    private static class CRMListener extends TypedApiCallback<ResultRegionMark> {

        /**
         * 地区id
         */
        private long regionId;

        private CRMListener(Long regionId) {
            this.regionId = regionId;
        }

        @Override
        public void onSuccess(ApiResponse<ResultRegionMark> response) {
            if (response.getData() != null) {
                RegionMarkManager.getInstance().saveMark(regionId, response.getData().mark);
            } else {
                // Empty data still saves an empty mark with a fresh timestamp, so no new request
                // is made for an hour.
                RegionMarkManager.getInstance().saveMark(regionId, "");
            }
        }

        @Override
        public void onError(ApiException error) {
            // Only error code "999" is stored, as an empty mark; other errors leave the timestamp
            // alone, so the next getMark retries.
            if ("999".equals(error.getCode())) {
                RegionMarkManager.getInstance().saveMark(regionId, "");
            }
        }
    }
}
