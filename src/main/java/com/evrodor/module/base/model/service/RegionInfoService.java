/*
 * Requests a region's platform info and turns the response into the two-method RegionInfoCallback.
 * When no callback is given, no request is made. A response without data is reported as an error.
 * Success is handled the same way whether or not the activity is finishing.
 */
package com.evrodor.module.base.model.service;

import com.evrodor.module.base.model.region.RegionApi;
import com.evrodor.module.base.api.TypedApiCallback;
import com.evrodor.module.base.api.ApiException;
import com.evrodor.module.base.api.response.ApiResponse;
import com.evrodor.module.base.api.response.result.ResultRegionInfo;

public class RegionInfoService {
    public static void getRegionInfo(Long regionId, RegionInfoCallback callback) {
        if (callback != null) {
            RegionApi.requestPlatformInfo(regionId, new RegionInfoResponseListener(regionId, callback));
        }
    }

    /**
     * Keeps the requested region id so it can be reported back alongside the result.
     */
    private static class RegionInfoResponseListener extends TypedApiCallback<ResultRegionInfo> {
        private Long regionId;
        private RegionInfoCallback callback;

        RegionInfoResponseListener(Long regionId, RegionInfoCallback callback) {
            this.regionId = regionId;
            this.callback = callback;
        }

        @Override
        public void onSuccess(ApiResponse<ResultRegionInfo> response) {
            handleRegionInfo(response);
        }

        @Override
        public void onSuccessWhenActivityFinishing(ApiResponse<ResultRegionInfo> response) {
            handleRegionInfo(response);
        }

        public void handleRegionInfo(ApiResponse<ResultRegionInfo> response) {
            ResultRegionInfo result = response.getData();
            if (result != null) {
                this.callback.onRegionInfo(regionId, result.isOpen, result.srcType);
            } else {
                this.callback.onRegionInfoError("区域信息加载失败~");
            }
        }

        @Override
        public void onError(ApiException error) {
            callback.onRegionInfoError(error.getDetail());
        }
    }

    public interface RegionInfoCallback {
        void onRegionInfo(Long regionId, int isOpen, int srcType);

        void onRegionInfoError(String errorMessage);
    }

}
