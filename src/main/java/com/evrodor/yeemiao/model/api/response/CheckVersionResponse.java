/*
 * Response describing the newest app version, its update flags and its download address.
 */
package com.evrodor.yeemiao.model.api.response;

public class CheckVersionResponse extends JsonResponse<CheckVersionResponse.Result> {

    public static class Result {

        // 版本信息id
        public String id;

        // 版本名
        public String versionName;

        // 版本号
        public int buildId;

        // 1强制更新，2不强制
        public int isForce;

        // 1最新，2不是最新
        public int isLatest;

        // 版本描述
        public String introduce;

        // 地址url-building
        public String appUrl;

    }
}
