/*
 * Response carrying a Result with a repeat flag and a record id.
 */
package com.evrodor.yeemiao.model.api.response;

public class AddArchiveResponse extends JsonResponse<AddArchiveResponse.Result> {

    public static class Result {

        public int repeatFlag;

        public String recordId;
    }
}
