/*
 * Requests platform info for one region and reports it to a listener. A successful response with
 * data yields the region id and four int fields. An empty response or an error yields a failure
 * message.
 */
package com.evrodor.module.base.model.region;

import com.evrodor.module.base.api.ApiException;
import com.evrodor.module.base.api.TypedApiCallback;
import com.evrodor.module.base.api.response.ApiResponse;
import com.evrodor.module.base.api.response.result.ResultRegionInfo;

public class RegionInfoLoader {

    public static void loadRegionInfo(Long regionId, RegionInfoListener listener) {
        // Without a listener, no request is sent at all.
        if (listener == null) {
            return;
        }
        RegionApi.requestPlatformInfo(regionId, new RegionInfoCallback(regionId, listener));
    }

    /**
     * Holds the region id so it can be echoed back to the listener along with the result.
     */
    private static class RegionInfoCallback extends TypedApiCallback<ResultRegionInfo> {
        private Long regionId;
        private RegionInfoListener listener;

        @Override
        public void onSuccessWhenActivityFinishing(ApiResponse<ResultRegionInfo> response) {
            handleRegionInfo(response);
        }

        @Override
        public void onSuccess(ApiResponse<ResultRegionInfo> response) {
            onRegionInfoResponse(response);
        }

        RegionInfoCallback(Long regionId, RegionInfoListener listener) {
            this.regionId = regionId;
            this.listener = listener;
        }

        public void onRegionInfoResponse(ApiResponse<ResultRegionInfo> response) {
            handleRegionInfo(response);
        }

        public void handleRegionInfo(ApiResponse<ResultRegionInfo> response) {
            ResultRegionInfo info = response.getData();
            if (info != null) {
                // srcType is reported as type, childMode as child, and nonDockingScanCodeStatus as
                // qrcodeStatus.
                listener.onRegionInfo(regionId, info.isOpen, info.srcType, info.childMode, info.nonDockingScanCodeStatus);
            } else {
                // A success with no data is reported as a failure with a fixed message.
                listener.onRegionInfoFailed("区域信息加载失败~");
            }
        }

        @Override
        public void onError(ApiException e) {
            listener.onRegionInfoFailed(e.getDetail());
        }
    }

    public interface RegionInfoListener {
        void onRegionInfo(Long regionId, int isOpen, int type, int child, int qrcodeStatus);

        void onRegionInfoFailed(String error);
    }
}
