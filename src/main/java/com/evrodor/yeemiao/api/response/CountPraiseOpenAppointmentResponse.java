/*
 * The like flag and the like count sit on the response itself, whose type parameter is its own
 * class.
 */
package com.evrodor.yeemiao.api.response;

import com.evrodor.yeemiao.model.api.response.JsonResponse;

public class CountPraiseOpenAppointmentResponse extends JsonResponse<CountPraiseOpenAppointmentResponse> {

    public int isClick;// 是否点过赞：1：是 0：否
    public int countClickLike;// 点赞总数
}
