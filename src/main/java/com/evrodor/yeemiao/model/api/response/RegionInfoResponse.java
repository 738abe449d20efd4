/*
 * Response describing a region's open flag, source type, platform name and ids.
 */
package com.evrodor.yeemiao.model.api.response;

public class RegionInfoResponse extends JsonResponse<RegionInfoResponse.Result> {

    public static class Result {

        public int isOpen;

        public long regionId;

        public int srcType;

        public String platformName;

        public long id;

    }

}
