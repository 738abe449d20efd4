/*
 * Asks the server whether a region is open and what its source type is, and reports the answer
 * through RegionInfoCallback. getRegionInfo does nothing without a callback and answers failure at
 * once for a null region id. Otherwise it passes the request to RegionApi, and the listener turns
 * data into a success with the server's values and missing data or an error into a failure with
 * zeros.
 */
package com.evrodor.module.base.manager;

import android.app.Activity;

import com.evrodor.module.base.api.TypedApiCallback;
import com.evrodor.module.base.model.region.RegionApi;
import com.evrodor.module.base.api.ApiException;
import com.evrodor.module.base.api.response.ApiResponse;
import com.evrodor.module.base.api.response.result.ResultRegionInfo;

/**
 * Description :地区信息管理
 */

public class RegionInfoManager {

    /**
     * 获取地区信息
     */
    public static void getRegionInfo(Activity activity, Long regionId, RegionInfoCallback callback) {
        if (callback == null) {
            return;
        }
        if (regionId == null) {
            callback.onRegionInfo(false, null, 0, 0);
            return;
        }
        RegionApi.requestPlatformInfo(regionId, new RegionInfoResponseListener(regionId, callback));
    }

    private static class RegionInfoResponseListener extends TypedApiCallback<ResultRegionInfo> {

        private Long regionId;
        private RegionInfoCallback callback;

        /**
         * Takes a primitive long; getRegionInfo has already ruled out a null id before it is
         * unboxed here.
         */
        RegionInfoResponseListener(long regionId, RegionInfoCallback callback) {
            this.regionId = regionId;
            this.callback = callback;
        }

        public void handleResult(ApiResponse<ResultRegionInfo> response) {
            ResultRegionInfo data = response.getData();
            if (data != null) {
                callback.onRegionInfo(true, regionId, data.isOpen, data.srcType);
            } else {
                // A success without data is reported the same way as an error: false with 0 and 0.
                callback.onRegionInfo(false, regionId, 0, 0);
            }
        }

        @Override
        public void onSuccess(ApiResponse<ResultRegionInfo> response) {
            handleResult(response);
        }

        @Override
        public void onError(ApiException error) {
            super.onError(error);
            callback.onRegionInfo(false, regionId, 0, 0);
        }
    }


    public interface RegionInfoCallback {
        void onRegionInfo(boolean isSuccess, Long regionId, int isOpened, int srcType);
    }
}
