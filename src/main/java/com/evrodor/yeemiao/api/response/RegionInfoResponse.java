/*
 * Describes one region's platform record, linking a regionId to a platform by id, name and
 * srcType, together with an isOpen flag.
 */
package com.evrodor.yeemiao.api.response;

/**
 * 开通城市响应
 * 
 */

@SuppressWarnings("serial")
public class RegionInfoResponse extends JsonResponse<RegionInfoResponse.Result> {

    public static class Result {


        /**
         * tb_mt_region_platform表主键Id
         */
        public long id;
        /**
         * 是否开通 1：开通 0：没开通
         */
        public int isOpen;
        /**
         * 平台名称
         */
        public String platformName;
        /**
         * 地区Id
         */
        public long regionId;
        /**
         * 平台标识 1：医苗 2:树榕 3:众妈
         */
        public int srcType;


    }
}
