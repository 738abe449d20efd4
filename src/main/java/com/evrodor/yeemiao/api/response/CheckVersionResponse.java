/*
 * Describes the result of a version check: the version name, introduction text, download URL, an
 * integer buildId and the int flags isForce and isLatest.
 */
package com.evrodor.yeemiao.api.response;

/**
 * 检查版本响应
 */

@SuppressWarnings("serial")
public class CheckVersionResponse extends JsonResponse<CheckVersionResponse.Result> {

    public static class Result {
        /**
         * Id
         */
        public String id;
        /**
         * 会不会强制更新
         */
        public int isForce;
        /**
         * 版本号
         */
        public String versionName;
        /**
         * 描述
         */
        public String introduce;
        /**
         * app地址
         */
        public String appUrl;

        /**
         * Unlike versionName, buildId is numeric, so it compares as an integer.
         */
        public int buildId;

        public int isLatest;

    }


}
