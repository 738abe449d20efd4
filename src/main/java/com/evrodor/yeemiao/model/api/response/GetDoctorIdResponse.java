/*
 * Response whose Result holds one boxed Long id, which may be null.
 */
package com.evrodor.yeemiao.model.api.response;

public class GetDoctorIdResponse extends JsonResponse<GetDoctorIdResponse.Result> {
    public static class Result {
        public Long id;
    }
}
