/*
 * Returns a doctor id as a boxed Long, so it can be null.
 */
package com.evrodor.yeemiao.api.response;

public class GetDoctorIdResponse extends JsonResponse<GetDoctorIdResponse.Result> {
    public static class Result {
        public Long id;
    }
}
