/*
 * Response carrying a Result whose two fields start at -1 until something assigns them.
 */
package com.evrodor.yeemiao.model.api.response;

public class AddChildResponse extends JsonResponse<AddChildResponse.Result> {

    public static class Result {

        // 1可扫码2不可扫码
        public int canScanel = -1;

        public long id = -1;
    }
}
